package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Objects;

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
        server.on("stuCheckPhone", (form, data) -> {
            if (form.get("phString") == null) {
                return StubServer.fail("请输入手机号!");
            }
            if (data.find("users", "mobile", form.get("phString")) != null) {
                return StubServer.fail("该手机号已注册!");
            }
            return StubServer.ok(new JsonPrimitive(form.get("phString")));
        });
        server.on("stuRegister", (form, data) -> {
            String uname = form.get("uname");
            if (uname == null || form.get("pwd") == null || form.get("phone") == null) {
                return StubServer.fail("请填写用户名、手机号和密码!");
            }
            if (data.find("users", "username", uname) != null) {
                return StubServer.fail("用户名已存在!");
            }
            if (data.find("users", "mobile", form.get("phone")) != null) {
                return StubServer.fail("该手机号已注册!");
            }
            long id = 0;
            for (JsonElement e : data.array("users")) {
                id = Math.max(id, Long.parseLong(Data.text(e.getAsJsonObject(), "id")));
            }
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(id + 1));
            user.addProperty("username", uname);
            user.addProperty("pwd", form.get("pwd"));
            user.addProperty("truename", "");
            user.addProperty("nickname", "");
            user.addProperty("sex", "");
            user.addProperty("mobile", form.get("phone"));
            user.addProperty("mail", "");
            user.addProperty("type", form.get("type"));
            user.addProperty("orgId", "");
            user.addProperty("orgpath", "");
            user.addProperty("reghx", "0");
            data.array("users").add(user);
            return StubServer.ok(publicUser(user));
        });
        // the user's chat account is made: registration is complete
        server.on("stuEidtReghx", (form, data) -> {
            JsonObject user = data.find("users", "username", form.get("uname"));
            if (user == null) {
                return StubServer.fail("用户不存在!");
            }
            user.addProperty("reghx", "1");
            return StubServer.ok(user.get("reghx"));
        });
        server.on("resetPassWord", (form, data) -> {
            JsonObject user = data.find("users", "username", form.get("name"));
            if (user == null || !Objects.equals(form.get("phone"), Data.text(user, "mobile"))) {
                return StubServer.fail("用户名与手机号不符!");
            }
            if (form.get("pwd") == null) {
                return StubServer.fail("请输入新密码!");
            }
            user.addProperty("pwd", form.get("pwd"));
            return StubServer.ok(null);
        });
        server.on("teaUpdateAvatar", (form, data) -> update(data, form.get("username"), "avatar", form.get("avatar")));
        server.on("teaUpdateTrueName", (form, data) -> update(data, form.get("username"), "truename", form.get("truename")));
    }

    private static JsonObject update(Data data, String username, String field, String value) {
        JsonObject user = data.find("users", "username", username);
        if (user == null) {
            return StubServer.fail("用户不存在!");
        }
        user.addProperty(field, value == null ? "" : value);
        return StubServer.ok(null);
    }

    /** The user as the app sees it: everything but the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("pwd");
        return copy;
    }
}
