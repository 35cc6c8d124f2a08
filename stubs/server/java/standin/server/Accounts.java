package standin.server;

import com.google.gson.JsonObject;

/** Accounts: login, registration and the profile. */
final class Accounts {
    private Accounts() {
    }

    static void register(StubServer server) {
        server.on("stuLogin", (form, data) -> {
            JsonObject user = data.find("users", "username", form.get("uname"));
            if (user == null) {
                return StubServer.fail("用户不存在!");
            }
            if (!user.get("pwd").getAsString().equals(form.get("pwd"))) {
                return StubServer.fail("密码错误!");
            }
            return StubServer.ok(publicUser(user));
        });
    }

    /** The user as the app sees it: everything but the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("pwd");
        return copy;
    }
}
