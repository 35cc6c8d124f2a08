package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * Class groups: a student's classes and a class's lessons. A student belongs to a class when its chat
 * group (the class's {@code chatgroupId}) has the student's username among its members.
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
