package cn.evberel.comm.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;

/** The answer and audit JSON each item model reads from the server and gives back. */
@RunWith(RobolectricTestRunner.class)
public class ItemAnswerTest {

    private static JSONObject item(String typeId, String content, String useranswer, String audit) throws Exception {
        JSONObject json = new JSONObject().put("id", "1").put("typeId", typeId).put("content", content).put("correct", 0);
        if (useranswer != null) {
            json.put("useranswer", useranswer);
        }
        if (audit != null) {
            json.put("audit", audit);
        }
        return json;
    }

    @Test
    public void openAnswerKeepsOneKindOfAnswerAndItsAudit() throws Exception {
        Item00 item = (Item00) ItemBase.getInstance(item("00", "{\"content\":\"q\",\"answer\":\"a\",\"tip2\":\"t\"}",
                "{\"text\":\"mine\"}", "{\"audio\":\"p.amr\"}"), 0, null);
        assertEquals("mine", item.getA_text());
        assertNull(item.getA_img());
        assertEquals("a", item.getC_answer());
        assertEquals(2, item.getAnswerstate());

        item.setA_text(null);
        item.setA_img("a.png");
        item.onAnswerChanged();
        Map<String, String> answer = item.genUseranswer();
        assertEquals("{\"img\":\"a.png\"}", item.getUseranswer());
        assertEquals(1, answer.size());
        assertEquals(1, item.getTotal1());
        assertEquals(1, item.getTotal2());
        assertTrue(item.isAnswerchanged());
        assertFalse(item.getEndtime().isEmpty());
        item.genAudit();
        assertEquals("{\"audio\":\"p.amr\"}", item.getAudit());

        Item00 empty = (Item00) ItemBase.getInstance(item("00", "{\"content\":\"q\"}", null, null), 0, null);
        assertNull(empty.getA_text());
        assertEquals(0, empty.getAnswerstate());
        empty.genUseranswer();
        assertEquals("{}", empty.getUseranswer());
        assertEquals(0, empty.getTotal2());
    }

    @Test
    public void compoundOpenAnswerGivesOneMapPerChild() throws Exception {
        String content = "{\"children\":[{\"typeId\":\"00\",\"content\":\"q1\",\"answer\":\"a1\"},"
                + "{\"typeId\":\"00\",\"content\":\"q2\",\"answer\":\"a2\"}]}";
        Item0x item = new Item0x(item("0x", content, "[{\"text\":\"x\"},{}]", "[{},{\"text\":\"good\"}]"));
        Item00 first = (Item00) item.getChildren().get(0);
        Item00 second = (Item00) item.getChildren().get(1);
        assertEquals("x", first.getA_text());
        assertEquals("q2", second.getC_content());
        assertEquals("a2", second.getC_answer());
        assertEquals(1, item.getAnswerstate());

        second.setA_text("y");
        second.onAnswerChanged();
        assertEquals(2, item.getAnswerstate());
        assertTrue(item.isAnswerchanged());
        item.genUseranswer();
        assertEquals(new JSONArray("[{\"text\":\"x\"},{\"text\":\"y\"}]").toString(), item.getUseranswer());
        assertEquals(2, item.getTotal1());
        assertEquals(2, item.getTotal2());
        item.genAudit();
        assertEquals("[{},{\"text\":\"good\"}]", item.getAudit());
    }

    @Test
    public void choicesScoreOnlyTheExactSetOfLetters() throws Exception {
        Item11 single = new Item11(item("11", "{\"selection\":[\"a\",\"b\"],\"answer\":[\"B\"]}", "[\"B\"]", null));
        single.genUseranswer();
        assertEquals("[\"B\"]", single.getUseranswer());
        assertEquals(1.0, single.getCorrect(), 0);
        assertEquals(1, single.getTotal2());

        Item12 multi = new Item12(item("12", "{\"selection\":[\"a\",\"b\",\"c\"],\"answer\":[\"A\",\"C\"]}", "[\"A\"]", null));
        multi.genUseranswer();
        assertEquals(0.0, multi.getCorrect(), 0);
        multi.getA_selection().add("C");
        multi.genUseranswer();
        assertEquals("[\"A\",\"C\"]", multi.getUseranswer());
        assertEquals(1.0, multi.getCorrect(), 0);

        Item13 unanswered = new Item13(item("13", "{\"selection\":[\"a\",\"b\"],\"answer\":[\"A\"]}", null, null));
        unanswered.genUseranswer();
        assertEquals("[]", unanswered.getUseranswer());
        assertEquals(0, unanswered.getTotal2());
        assertEquals(0.0, unanswered.getCorrect(), 0);
    }

    @Test
    public void choiceGroupsGiveOneArrayPerChildAndTheMeanScore() throws Exception {
        String children = "\"children\":[{\"typeId\":\"11\",\"selection\":[\"a\",\"b\"],\"answer\":[\"A\"]},"
                + "{\"typeId\":\"11\",\"selection\":[\"a\",\"b\"],\"answer\":[\"B\"]}]";
        Item1x group = new Item1x(item("1x", "{" + children + "}", "[[\"A\"],[\"A\"]]", null));
        group.genUseranswer();
        assertEquals("[[\"A\"],[\"A\"]]", group.getUseranswer());
        assertEquals(2, group.getTotal1());
        assertEquals(0.5, group.getCorrect(), 0);

        Item1x0 cloze = new Item1x0(item("1x0", "{\"content\":\"I ___ you ___\"," + children + "}", "[[\"A\"]]", null));
        assertEquals(1, cloze.getAnswerstate());
        ((Item11) cloze.getChildren().get(1)).setA_selection(new LinkedHashSet<String>(Arrays.asList("B")));
        cloze.getChildren().get(1).onAnswerChanged();
        assertEquals(2, cloze.getAnswerstate());
        cloze.genUseranswer();
        assertEquals("[[\"A\"],[\"B\"]]", cloze.getUseranswer());
        assertEquals(1.0, cloze.getCorrect(), 0);
    }

    @Test
    public void dialogueKeepsTheScoreOfEachLineAndTheNoAnswerItemNone() throws Exception {
        String content = "{\"actors\":[{\"actor\":\"Tom\"},{\"actor\":\"Mary\"}],"
                + "\"dialog\":[{\"actor\":\"Tom\",\"content\":\"Hi\"},{\"actor\":\"Mary\",\"content\":\"Hello\"}]}";
        Item04 dialogue = (Item04) ItemBase.getInstance(item("04", content, "[\"\",\"4.5\"]", null), 0, null);
        assertEquals(Arrays.asList("Tom", "Mary"), dialogue.getActors());
        assertEquals("Hello", dialogue.getSoundlist().get(1).getScontent());
        assertEquals(1, dialogue.getSoundlist().get(1).getType());
        assertNull(dialogue.getSoundlist().get(0).getResult());
        assertEquals(1, dialogue.getAnswerstate());
        dialogue.getSoundlist().get(0).setResult("3.0");
        dialogue.genUseranswer();
        assertEquals("[\"3.0\",\"4.5\"]", dialogue.getUseranswer());
        assertEquals(2, dialogue.getAnswerstate());

        ItemBase review = ItemBase.getInstance(item("10", "{}", null, null), 0, null);
        assertTrue(review instanceof Item10);
        assertNull(review.genUseranswer());
        assertEquals(0, review.getAnswerstate());
    }

    @Test
    public void anItemWithoutItsSelectionOrChildrenIsStillBuilt() throws Exception {
        Item12 multi = new Item12(item("12", "{\"answer\":[\"A\"]}", "[\"A\"]", null));
        assertEquals(2, multi.getAnswerstate());
        Item0x open = new Item0x(item("0x", "{\"content\":\"q\"}", null, null));
        assertEquals(0, open.getChildren().size());
    }

    @Test
    public void savedAnswersGoToTheChildrenBuiltAfterAnUnknownOne() throws Exception {
        String children = "\"children\":[{\"typeId\":\"99\"},{\"typeId\":\"11\",\"selection\":[\"a\",\"b\"]},"
                + "{\"typeId\":\"11\",\"selection\":[\"a\",\"b\"]}]";
        ItemBase[] groups = { new Item1x(item("1x", "{" + children + "}", "[[\"A\"],[\"B\"]]", null)),
                new Item1x0(item("1x0", "{" + children + "}", "[[\"A\"],[\"B\"]]", null)),
                new Item0x(item("0x", "{" + children.replace("11", "00") + "}", "[{\"text\":\"x\"},{\"text\":\"y\"}]", null)) };
        String[] answers = { "[[\"A\"],[\"B\"]]", "[[\"A\"],[\"B\"]]", "[{\"text\":\"x\"},{\"text\":\"y\"}]" };
        for (int i = 0; i < groups.length; i++) {
            groups[i].genUseranswer();
            assertEquals(answers[i], groups[i].getUseranswer());
        }
    }

    @Test
    public void aSentItemCarriesItsKnowledgePoints() throws Exception {
        JSONObject json = item("10", "{}", null, null).put("knowledges", new JSONArray("[{\"id\":\"k1\",\"content\":\"时态\"}]"));
        JSONObject sent = new JSONObject(ItemBase.getInstance(json, 0, null).toSendJsonString());
        assertEquals("时态", sent.getJSONArray("knowledges").getJSONObject(0).getString("content"));
    }
}
