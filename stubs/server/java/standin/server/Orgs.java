package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Organisations: the area tree, new organisations and the profile's organisation. The seed's "areas"
 * ({id, name, parentId}) are the tree: a root, provinces, cities, districts; its "orgs" ({id, name,
 * parentId}) hang under districts. An organisation's path is the names from its province down to it.
 */
final class Orgs {
    private Orgs() {
    }

    static void register(StubServer server) {
        // the children (areas, then organisations) of the area parentId, with the area and its parent
        server.on("allGetAreaOrg", (form, data) -> {
            JsonObject area = data.find("areas", "id", form.get("parentId"));
            if (area == null) {
                return StubServer.fail("地区不存在!");
            }
            JsonArray list = new JsonArray();
            for (String key : new String[] { "areas", "orgs" }) {
                for (JsonObject child : data.where(key, "parentId", Data.text(area, "id"))) {
                    list.add(node(child));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("current", node(area));
            reply.addProperty("parentId", Data.text(area, "parentId"));
            reply.add("list", list);
            return StubServer.ok(reply);
        });
        // a new organisation named orgname under the area parentId; DATA is its id
        server.on("stuCreateOrg", (form, data) -> {
            if (data.find("areas", "id", form.get("parentId")) == null) {
                return StubServer.fail("地区不存在!");
            }
            if (form.get("orgname") == null) {
                return StubServer.fail("请输入机构名称");
            }
            long last = 0;
            for (JsonElement org : data.array("orgs")) {
                last = Math.max(last, Long.parseLong(Data.text(org.getAsJsonObject(), "id")));
            }
            JsonObject org = new JsonObject();
            org.addProperty("id", String.valueOf(last + 1));
            org.addProperty("name", form.get("orgname"));
            org.addProperty("parentId", form.get("parentId"));
            data.array("orgs").add(org);
            return StubServer.ok(new JsonPrimitive(Data.text(org, "id")));
        });
        // the profile: true name, sex and organisation of the user uId, returned by the next login
        server.on("stuUpdateUserOrg", (form, data) -> {
            JsonObject user = data.find("users", "id", form.get("uId"));
            if (user == null) {
                return StubServer.fail("用户不存在!");
            }
            JsonObject org = data.find("orgs", "id", form.get("orgId"));
            if (org == null) {
                return StubServer.fail("机构不存在!");
            }
            if (form.get("truename") == null || form.get("sex") == null) {
                return StubServer.fail("请填写真实姓名和性别");
            }
            user.addProperty("truename", form.get("truename"));
            user.addProperty("nickname", form.get("truename"));
            user.addProperty("sex", form.get("sex"));
            user.addProperty("orgId", Data.text(org, "id"));
            user.addProperty("orgpath", path(data, org));
            return StubServer.ok(null);
        });
    }

    private static JsonObject node(JsonObject row) {
        JsonObject node = new JsonObject();
        node.addProperty("id", Data.text(row, "id"));
        node.addProperty("name", Data.text(row, "name"));
        return node;
    }

    /** The names from the province down to the organisation, joined by "/" (the root has no parent and no place in it). */
    private static String path(Data data, JsonObject org) {
        String path = Data.text(org, "name");
        JsonObject area = data.find("areas", "id", Data.text(org, "parentId"));
        while (area != null && data.find("areas", "id", Data.text(area, "parentId")) != null) {
            path = Data.text(area, "name") + "/" + path;
            area = data.find("areas", "id", Data.text(area, "parentId"));
        }
        return path;
    }
}
