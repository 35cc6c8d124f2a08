package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The chat service behind the chat SDK stand-in: groups with their members, joining, applying to a
 * members-only group, leaving, and the messages members send to a group.
 */
final class Chat {
    private Chat() {
    }

    static void register(StubServer server) {
        server.on("chat/group", (form, data) -> {
            JsonObject group = data.find("chatgroups", "id", form.get("groupId"));
            return group == null ? StubServer.fail("group not found") : StubServer.ok(group);
        });
        server.on("chat/join", (form, data) -> {
            JsonObject group = data.find("chatgroups", "id", form.get("groupId"));
            if (group == null) {
                return StubServer.fail("group not found");
            }
            if (group.get("membersOnly").getAsBoolean()) {
                return StubServer.fail("members only: apply to join");
            }
            JsonArray members = group.getAsJsonArray("members");
            JsonPrimitive user = new JsonPrimitive(form.get("user"));
            if (!members.contains(user)) {
                members.add(user);
            }
            return StubServer.ok(null);
        });
        server.on("chat/apply", (form, data) -> {
            JsonObject group = data.find("chatgroups", "id", form.get("groupId"));
            if (group == null) {
                return StubServer.fail("group not found");
            }
            JsonObject application = new JsonObject();
            application.addProperty("groupId", form.get("groupId"));
            application.addProperty("user", form.get("user"));
            application.addProperty("reason", form.get("reason"));
            data.array("chatapplications").add(application);
            return StubServer.ok(null);
        });
        server.on("chat/exit", (form, data) -> {
            JsonObject group = data.find("chatgroups", "id", form.get("groupId"));
            if (group == null || !group.getAsJsonArray("members").remove(new JsonPrimitive(form.get("user")))) {
                return StubServer.fail("not a member of the group");
            }
            return StubServer.ok(null);
        });
        server.on("chat/send", (form, data) -> {
            JsonObject group = data.find("chatgroups", "id", form.get("groupId"));
            if (group == null || !group.getAsJsonArray("members").contains(new JsonPrimitive(form.get("user")))) {
                return StubServer.fail("not a member of the group");
            }
            JsonObject message = new JsonObject();
            for (String key : form.keySet()) {
                message.addProperty(key, form.get(key));
            }
            data.array("chatmessages").add(message);
            return StubServer.ok(null);
        });
    }

}
