package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lives: the live and recorded sessions a student may watch, those of the student's classes and the
 * open ones, in the seed's order (newest first). The list pages after the {@code starttime} of the
 * last row.
 */
final class Lives {
    private Lives() {
    }

    static void register(StubServer server) {
        server.on("teaLives", (form, data) -> {
            JsonObject user = data.find("users", "id", form.get("uId"));
            if (user == null) {
                return StubServer.fail("用户不存在!");
            }
            Set<String> claszIds = new HashSet<String>();
            for (JsonObject clasz : Claszs.of(data, user)) {
                claszIds.add(Data.text(clasz, "claszId"));
            }
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : data.array("lives")) {
                JsonObject live = e.getAsJsonObject();
                if ("1".equals(Data.text(live, "isopen")) || claszIds.contains(Data.text(live, "claszId"))) {
                    rows.add(live);
                }
            }
            return StubServer.ok(Data.page(rows, "starttime", form.get("firstId")));
        });
    }
}
