package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Items: a lesson's items of one catdir ("20" preview, "21" in class, "22" after class) with the
 * student's answers (the in-class ones also with the class's progress), the student's answer sheet
 * ("scores": one per user, lesson and catdir; status 0 open, 1 submitted; its answers kept by itemId),
 * submitting a sheet, and the audit of one answer.
 */
final class Items {
    private static final String[] ANSWER_FIELDS = { "useranswer", "confidence", "endtime", "total1", "total2",
            "correct", "auditId", "auditor", "audit", "audittime" };
    private static final String[] SCORE_FIELDS = { "starttime", "endtime", "total1", "total2", "correct1",
            "correct2" };

    private Items() {
    }

    static void register(StubServer server) {
        // the list of one catdir's items; the app never pages it, so every item comes at once
        server.on("stuPreviewItems", (form, data) -> {
            if (form.get("uId") == null || form.get("lessonId") == null || form.get("catdirId") == null) {
                return StubServer.fail("参数错误!");
            }
            JsonObject sheet = sheet(data, form.get("uId"), form.get("lessonId"), form.get("catdirId"));
            return StubServer.ok(items(data, sheet, form.get("lessonId"), form.get("catdirId")));
        });
        // the same items in the same order, with the student's sheet (opened on first use)
        server.on("stuItems", (form, data) -> {
            String uId = form.get("uId");
            String lessonId = form.get("lessonId");
            String catdirId = form.get("catdirId");
            if (uId == null || lessonId == null || catdirId == null) {
                return StubServer.fail("参数错误!");
            }
            JsonObject sheet = sheet(data, uId, lessonId, catdirId);
            if (sheet == null) {
                sheet = openSheet(data, uId, lessonId, catdirId);
            }
            JsonObject score = sheet.deepCopy();
            score.remove("answers");
            JsonObject reply = new JsonObject();
            reply.add("score", score);
            reply.add("items", items(data, sheet, lessonId, catdirId));
            return StubServer.ok(reply);
        });
        // the in-class items, paged after the last item's id, each with the class's progress on it
        server.on("stuLessonItems", (form, data) -> {
            String uId = form.get("uId");
            String lessonId = form.get("lessonId");
            String catdirId = form.get("catdirId");
            if (uId == null || lessonId == null || catdirId == null) {
                return StubServer.fail("参数错误!");
            }
            JsonObject sheet = sheet(data, uId, lessonId, catdirId);
            if (sheet == null) {
                sheet = openSheet(data, uId, lessonId, catdirId);
            }
            JsonObject score = sheet.deepCopy();
            score.remove("answers");
            JsonObject lesson = data.find("lessons", "lessonId", lessonId);
            int students = lesson == null ? 0 : Claszs.students(data, Data.text(lesson, "chatgroupId"));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : items(data, sheet, lessonId, catdirId)) {
                JsonObject row = e.getAsJsonObject();
                row.addProperty("stusfinished", finished(data, lessonId, catdirId, Data.text(row, "id")));
                row.addProperty("stustotal", students);
                rows.add(row);
            }
            JsonObject reply = new JsonObject();
            reply.add("score", score);
            reply.add("items", Data.page(rows, "id", form.get("firstId")));
            return StubServer.ok(reply);
        });
        // submits a sheet: its totals and the changed answers; the sheet then counts as submitted
        server.on("stuPostScoreAnswers", (form, data) -> {
            JsonObject score;
            JsonArray answers;
            try {
                score = JsonParser.parseString(form.get("score")).getAsJsonObject();
                answers = JsonParser.parseString(form.get("answers")).getAsJsonArray();
            } catch (RuntimeException e) {
                return StubServer.fail("参数错误!");
            }
            JsonObject sheet = data.find("scores", "id", Data.text(score, "scoreId"));
            if (sheet == null) {
                return StubServer.fail("答题卡不存在!");
            }
            for (String field : SCORE_FIELDS) {
                if (score.has(field)) {
                    sheet.add(field, score.get(field));
                }
            }
            sheet.addProperty("status", 1);
            for (JsonElement e : answers) {
                JsonObject posted = e.getAsJsonObject();
                JsonObject answer = answer(sheet, Data.text(posted, "itemId"));
                for (String field : ANSWER_FIELDS) {
                    if (posted.has(field)) {
                        answer.add(field, posted.get(field));
                    }
                }
            }
            return StubServer.ok(null);
        });
        // the audit of one answer (StuAuditDataJob): {itemId, scoreId, auditId, auditor, audit}
        server.on("stuAudit", (form, data) -> {
            JsonObject info;
            try {
                info = JsonParser.parseString(form.get("info")).getAsJsonObject();
            } catch (RuntimeException e) {
                return StubServer.fail("参数错误!");
            }
            JsonObject sheet = data.find("scores", "id", Data.text(info, "scoreId"));
            if (sheet == null) {
                return StubServer.fail("答题卡不存在!");
            }
            JsonObject answer = answer(sheet, Data.text(info, "itemId"));
            answer.addProperty("auditId", Data.text(info, "auditId"));
            answer.addProperty("auditor", Data.text(info, "auditor"));
            answer.addProperty("audit", Data.text(info, "audit"));
            answer.addProperty("audittime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return StubServer.ok(null);
        });
    }

    /** The user's sheet for the lesson's catdir, or null. */
    static JsonObject sheet(Data data, String uId, String lessonId, String catdirId) {
        for (JsonObject sheet : data.where("scores", "uId", uId)) {
            if (lessonId.equals(Data.text(sheet, "lessonId")) && catdirId.equals(Data.text(sheet, "catdirId"))) {
                return sheet;
            }
        }
        return null;
    }

    private static JsonObject openSheet(Data data, String uId, String lessonId, String catdirId) {
        int id = 7000;
        for (JsonElement e : data.array("scores")) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject user = data.find("users", "id", uId);
        JsonObject sheet = new JsonObject();
        sheet.addProperty("id", id + 1);
        sheet.addProperty("lessonId", lessonId);
        sheet.addProperty("catdirId", catdirId);
        sheet.addProperty("uId", uId);
        sheet.addProperty("name", user == null ? "" : Data.text(user, "truename"));
        sheet.addProperty("status", 0);
        sheet.addProperty("starttime", "");
        sheet.addProperty("endtime", "");
        sheet.addProperty("total1", 0);
        sheet.addProperty("total2", 0);
        sheet.addProperty("correct1", 0);
        sheet.addProperty("correct2", 0);
        sheet.add("answers", new JsonArray());
        data.array("scores").add(sheet);
        return sheet;
    }

    /** The number of students whose sheet of the lesson's catdir holds a submitted answer to the item. */
    private static int finished(Data data, String lessonId, String catdirId, String itemId) {
        int n = 0;
        for (JsonObject sheet : data.where("scores", "lessonId", lessonId)) {
            JsonObject answer = find(sheet, itemId);
            if (catdirId.equals(Data.text(sheet, "catdirId")) && answer != null && answer.has("endtime")) {
                n++;
            }
        }
        return n;
    }

    /** The sheet's answer to the item, or null. */
    private static JsonObject find(JsonObject sheet, String itemId) {
        if (sheet.has("answers")) {
            for (JsonElement e : sheet.getAsJsonArray("answers")) {
                if (itemId.equals(Data.text(e.getAsJsonObject(), "itemId"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The sheet's answer to the item, added empty when there is none yet. */
    private static JsonObject answer(JsonObject sheet, String itemId) {
        JsonObject answer = find(sheet, itemId);
        if (answer != null) {
            return answer;
        }
        if (!sheet.has("answers")) {
            sheet.add("answers", new JsonArray());
        }
        answer = new JsonObject();
        answer.addProperty("itemId", itemId);
        sheet.getAsJsonArray("answers").add(answer);
        return answer;
    }

    /**
     * The lesson's items of the catdir in their order, each with the sheet's answer to it (correct 0
     * when unanswered) and the class's mean correct over all sheets as stucorrect.
     */
    static JsonArray items(Data data, JsonObject sheet, String lessonId, String catdirId) {
        JsonArray rows = new JsonArray();
        for (JsonObject item : data.where("items", "lessonId", lessonId)) {
            if (!catdirId.equals(Data.text(item, "catdirId"))) {
                continue;
            }
            String itemId = Data.text(item, "id");
            JsonObject row = item.deepCopy();
            row.addProperty("correct", 0);
            if (sheet != null) {
                row.add("scoreId", sheet.get("id"));
            }
            JsonObject answer = sheet == null ? null : find(sheet, itemId);
            if (answer != null) {
                for (String field : ANSWER_FIELDS) {
                    if (answer.has(field)) {
                        row.add(field, answer.get(field));
                    }
                }
            }
            row.addProperty("stucorrect", stucorrect(data.where("scores", "lessonId", lessonId), itemId));
            rows.add(row);
        }
        return rows;
    }

    private static double stucorrect(List<JsonObject> sheets, String itemId) {
        double sum = 0;
        int n = 0;
        for (JsonObject sheet : sheets) {
            if (!sheet.has("answers")) {
                continue;
            }
            for (JsonElement e : sheet.getAsJsonArray("answers")) {
                JsonObject answer = e.getAsJsonObject();
                if (itemId.equals(Data.text(answer, "itemId")) && answer.has("correct")) {
                    sum += answer.get("correct").getAsDouble();
                    n++;
                }
            }
        }
        return n == 0 ? 0 : sum / n;
    }
}
