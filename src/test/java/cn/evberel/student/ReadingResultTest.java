/*
 * Checks the reading evaluator's parser and the text colouring used for weak words.
 * XmlResultParser turns a read_sentence XML result into a ReadSentenceResult whose chapter
 * attributes fill the result, with sentences holding words and words holding syllables. A
 * FinalResult document gives only a return value and a score, and XML cut off mid-tag yields null.
 * ColorPhrase drops the separator characters and colours the enclosed parts with the inner colour
 * and the rest with the outer colour.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.evberel.comm.ifly.FinalResult;
import cn.evberel.comm.ifly.ReadSentenceResult;
import cn.evberel.comm.ifly.Result;
import cn.evberel.comm.ifly.Word;
import cn.evberel.comm.ifly.XmlResultParser;
import cn.evberel.comm.utils.ColorPhrase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: the evaluator's XML result read into Result/Sentence/Word, and the colouring of the weak words. */
@RunWith(RobolectricTestRunner.class)
public class ReadingResultTest {

    @Test
    public void parsesTheEvaluatorsXmlResult() {
        // The chapter's attributes become the result's fields, with "&amp;" decoded; "morning" has
        // dp_message 16, and the second sentence's word has global index 2.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><xml_result><read_sentence lan=\"en\" type=\"study\">"
                + "<rec_paper><read_chapter content=\"Good morning, Tom &amp; Ann.\" total_score=\"3.4\" time_len=\"120\""
                + " is_rejected=\"false\" except_info=\"0\">"
                + "<sentence index=\"0\" content=\"Good morning\" total_score=\"3.5\" word_count=\"2\" beg_pos=\"0\" end_pos=\"80\">"
                + "<word index=\"0\" global_index=\"0\" content=\"good\" beg_pos=\"0\" end_pos=\"40\" dp_message=\"0\" total_score=\"4.5\">"
                + "<syll content=\"g uh d\" symbol=\"guhd\" beg_pos=\"0\" end_pos=\"40\" dp_message=\"0\"/></word>"
                + "<word index=\"1\" global_index=\"1\" content=\"morning\" dp_message=\"16\" total_score=\"0.8\"/></sentence>"
                + "<sentence index=\"1\" content=\"Tom and Ann\" total_score=\"3\"><word index=\"0\" global_index=\"2\" content=\"tom\""
                + " total_score=\"4\"/></sentence></read_chapter></rec_paper></read_sentence></xml_result>";
        Result result = new XmlResultParser().parse(xml);

        assertTrue(result instanceof ReadSentenceResult);
        assertEquals("read_sentence", result.category);
        assertEquals("en", result.language);
        assertEquals("Good morning, Tom & Ann.", result.content);
        assertEquals(3.4f, result.total_score, 0);
        assertEquals(120, result.time_len);
        assertEquals(2, result.sentences.size());
        Word good = result.sentences.get(0).words.get(0);
        Word morning = result.sentences.get(0).words.get(1);
        assertEquals("good", good.content);
        assertEquals(40, good.end_pos);
        assertEquals(4.5f, good.total_score, 0);
        assertEquals("guhd", good.sylls.get(0).symbol);
        assertEquals(16, morning.dp_message);
        assertEquals(0.8f, morning.total_score, 0);
        assertEquals(2, result.sentences.get(1).words.get(0).global_index);
        // The result's text is given as the failure message; dp_message 16 is shown as "漏读" next
        // to the word's score.
        assertTrue(result.toString(), result.toString().contains("morning，得分：0.8，漏读"));

        FinalResult plain = (FinalResult) new XmlResultParser().parse(
                "<?xml version=\"1.0\"?><FinalResult><ret value=\"0\"/><total_score value=\"87.5\"/></FinalResult>");
        assertEquals(87.5f, plain.total_score, 0);
        assertEquals("返回值：0，总分：87.5", plain.toString());

        // XML cut off inside a tag gives null rather than an exception.
        assertNull(new XmlResultParser().parse("<xml_result><read_sentence"));
    }

    @Test
    public void colorsTheTextBetweenTheSeparators() {
        // "{" opens and "}" closes an inner part; the braces are dropped from the text.
        CharSequence text = ColorPhrase.from("{Good} morning, {everybody} ").withSeparator("{}")
                .innerColor(0xffe6454a).outerColor(0xff666666).format();

        assertEquals("Good morning, everybody ", text.toString());
        Spanned spanned = (Spanned) text;
        ForegroundColorSpan[] spans = spanned.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(4, spans.length);
        // "Good" spans 0 to 4 (inner), " morning, " 4 to 14 (outer), "everybody" 14 to 23 (inner)
        // and the last space 23 to 24 (outer), four spans in all.
        int[][] expected = {{0, 4, 0xffe6454a}, {4, 14, 0xff666666}, {14, 23, 0xffe6454a}, {23, 24, 0xff666666}};
        // Spans are compared in the order getSpans returns them.
        for (int i = 0; i < spans.length; i++) {
            assertEquals(expected[i][0], spanned.getSpanStart(spans[i]));
            assertEquals(expected[i][1], spanned.getSpanEnd(spans[i]));
            assertEquals(expected[i][2], spans[i].getForegroundColor());
        }
    }
}
