package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/** Courses: a student's courses, a course's lessons, and entering a lesson. */
final class Courses {
    private Courses() {
    }

    static void register(StubServer server) {
        server.on("stuCourses", (form, data) -> {
            if (data.find("users", "id", form.get("uId")) == null) {
                return StubServer.fail("用户不存在!");
            }
            return StubServer.ok(Data.page(mine(data, form.get("uId")), "courseId", form.get("firstId")));
        });
        server.on("stuCourseLessons", (form, data) -> {
            if (data.find("courses", "courseId", form.get("courseId")) == null) {
                return StubServer.fail("课程不存在!");
            }
            return StubServer.ok(Data.page(data.where("courselessons", "courseId", form.get("courseId")), "lessonId",
                    form.get("firstId")));
        });
        server.on("stuGetLessonEnter", (form, data) -> {
            JsonObject lesson = data.find("lessons", "lessonId", form.get("lessonId"));
            return lesson == null ? StubServer.fail("课不存在!") : StubServer.ok(lesson);
        });
    }

    /** The courses whose students ({@code uIds}) include the user. */
    private static List<JsonObject> mine(Data data, String uId) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : data.array("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.getAsJsonArray("uIds").contains(new JsonPrimitive(uId))) {
                rows.add(course);
            }
        }
        return rows;
    }
}
