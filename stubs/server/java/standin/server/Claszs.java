package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Class groups: a student's classes and a class's lessons, searching classes, adding and removing
 * members, a chat group's class. A student belongs to a class when its chat group (the class's
 * {@code chatgroupId}) has the student's username among its members; a class with {@code stumax} takes
 * no more students than that.
 */
final class Claszs {
    private Claszs() {
    }

    static void register(StubServer server) {
        server.on("stuClaszs", (form, data) -> {
            JsonObject user = data.find("users", "id", form.get("uId"));
            if (user == null) {
                return StubServer.fail("用户不存在!");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject clasz : of(data, user)) {
                List<JsonObject> lessons = data.where("lessons", "claszId", Data.text(clasz, "claszId"));
                int finished = 0;
                for (JsonObject lesson : lessons) {
                    if ("1".equals(Data.text(lesson, "closed"))) {
                        finished++;
                    }
                }
                JsonObject row = clasz.deepCopy();
                row.addProperty("stucount", students(data, Data.text(clasz, "chatgroupId")));
                row.addProperty("SumCount", lessons.size());
                row.addProperty("finishedcount", finished);
                rows.add(row);
            }
            return StubServer.ok(Data.page(rows, "claszId", form.get("firstId")));
        });
        server.on("stuClaszLessons", (form, data) -> {
            if (data.find("claszs", "claszId", form.get("claszId")) == null) {
                return StubServer.fail("班群不存在!");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject lesson : data.where("lessons", "claszId", form.get("claszId"))) {
                rows.add(Lessons.row(data, lesson));
            }
            return StubServer.ok(Data.page(rows, "lessonId", form.get("firstId")));
        });
        server.on("stuSearchClaszGroup", (form, data) -> {
            // classes whose id or chat group id is the text, or whose name has it
            String text = form.get("searchclaszgroup");
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : data.array("claszs")) {
                JsonObject clasz = e.getAsJsonObject();
                if (text != null && (text.equals(Data.text(clasz, "claszId"))
                        || text.equals(Data.text(clasz, "chatgroupId"))
                        || String.valueOf(Data.text(clasz, "claszname")).contains(text))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", Data.text(clasz, "claszId"));
                    row.addProperty("chatgroupId", Data.text(clasz, "chatgroupId"));
                    row.addProperty("name", Data.text(clasz, "claszname"));
                    row.addProperty("master", Data.text(clasz, "usertruename"));
                    row.addProperty("comment", Data.text(clasz, "comment"));
                    rows.add(row);
                }
            }
            return StubServer.ok(Data.page(rows, "id", form.get("firstId")));
        });
        server.on("teaAddClaszMembers", (form, data) -> {
            JsonObject info;
            JsonArray newmembers;
            try {
                info = JsonParser.parseString(form.get("info")).getAsJsonObject();
                newmembers = info.get("newmembers").getAsJsonArray();
            } catch (RuntimeException e) {
                return StubServer.fail("参数错误!");
            }
            JsonObject clasz = data.find("claszs", "chatgroupId", Data.text(info, "chatgroupId"));
            JsonObject group = clasz == null ? null : data.find("chatgroups", "id", Data.text(clasz, "chatgroupId"));
            if (group == null) {
                return StubServer.fail("班群不存在!");
            }
            JsonArray members = group.getAsJsonArray("members").deepCopy();
            for (JsonElement member : newmembers) {
                if (!members.contains(member)) {
                    members.add(member);
                }
            }
            String stumax = Data.text(clasz, "stumax");
            if (stumax != null
                    && members.size() - (members.contains(group.get("owner")) ? 1 : 0) > Integer.parseInt(stumax)) {
                return StubServer.fail("班群人数已满，不能加入!");
            }
            group.add("members", members);
            return StubServer.ok(null);
        });
        server.on("teaDeleteClaszMember", (form, data) -> {
            // the member leaves the class's chat group next (DeleteClaszMemberDataJob), which ends the membership
            JsonObject clasz = data.find("claszs", "chatgroupId", form.get("chatgroupId"));
            JsonObject group = clasz == null ? null : data.find("chatgroups", "id", form.get("chatgroupId"));
            if (group == null) {
                return StubServer.fail("班群不存在!");
            }
            if (form.get("name") == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(form.get("name")))) {
                return StubServer.fail("不是该班群的成员!");
            }
            return StubServer.ok(null);
        });
        server.on("allGetClaszByGroupId", (form, data) -> {
            JsonObject clasz = data.find("claszs", "chatgroupId", form.get("chatGroupId"));
            return clasz == null ? StubServer.fail("班群不存在!") : StubServer.ok(clasz);
        });
    }

    /** The user's classes: those whose chat group has the user as a member. */
    static List<JsonObject> of(Data data, JsonObject user) {
        JsonPrimitive username = new JsonPrimitive(Data.text(user, "username"));
        List<JsonObject> claszs = new ArrayList<JsonObject>();
        for (int i = 0; i < data.array("claszs").size(); i++) {
            JsonObject clasz = data.array("claszs").get(i).getAsJsonObject();
            JsonObject group = data.find("chatgroups", "id", Data.text(clasz, "chatgroupId"));
            if (group != null && group.getAsJsonArray("members").contains(username)) {
                claszs.add(clasz);
            }
        }
        return claszs;
    }

    /** The number of students in a class: its chat group's members but the owner (the teacher). */
    static int students(Data data, String chatgroupId) {
        JsonObject group = data.find("chatgroups", "id", chatgroupId);
        if (group == null) {
            return 0;
        }
        JsonArray members = group.getAsJsonArray("members");
        return members.size() - (members.contains(group.get("owner")) ? 1 : 0);
    }
}
