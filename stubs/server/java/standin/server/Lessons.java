package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lessons: a student's lessons (those of the student's classes) and works, the preview (catdir 20)
 * and homework (catdir 22) each lesson sets, listed in its {@code works}. Both lists page after the
 * {@code courseId} of the last row the screen shows.
 */
final class Lessons {
    private Lessons() {
    }

    static void register(StubServer server) {
        server.on("stuLessons", (form, data) -> {
            JsonObject user = data.find("users", "id", form.get("uId"));
            if (user == null) {
                return StubServer.fail("用户不存在!");
            }
            return StubServer.ok(Data.page(of(data, user), "courseId", form.get("firstId")));
        });
        server.on("stuWorks", (form, data) -> {
            JsonObject user = data.find("users", "id", form.get("uId"));
            if (user == null) {
                return StubServer.fail("用户不存在!");
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject lesson : of(data, user)) {
                for (JsonElement catdirId : lesson.getAsJsonArray("works")) {
                    boolean preview = "20".equals(catdirId.getAsString());
                    JsonObject row = lesson.deepCopy();
                    row.addProperty("catdirId", catdirId.getAsString());
                    row.addProperty("catdir", preview ? "课前预习" : "课后作业");
                    row.add("stucount", row.get("stutotal"));
                    row.add("finishstucount", row.get(preview ? "prefinishedcount" : "aftfinishedcount"));
                    rows.add(row);
                }
            }
            return StubServer.ok(Data.page(rows, "courseId", form.get("firstId")));
        });
    }

    /** The lessons of the user's classes, as the lists show them. */
    static List<JsonObject> of(Data data, JsonObject user) {
        List<JsonObject> lessons = new ArrayList<JsonObject>();
        for (JsonObject clasz : Claszs.of(data, user)) {
            for (JsonObject lesson : data.where("lessons", "claszId", Data.text(clasz, "claszId"))) {
                lessons.add(row(data, lesson));
            }
        }
        return lessons;
    }

    /** A lesson with the number of its class's students. */
    static JsonObject row(Data data, JsonObject lesson) {
        JsonObject row = lesson.deepCopy();
        row.addProperty("stutotal", Claszs.students(data, Data.text(lesson, "chatgroupId")));
        return row;
    }
}
