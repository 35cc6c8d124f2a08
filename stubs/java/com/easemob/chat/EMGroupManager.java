/*
 * Calls go to the program's ChatService, not to the SDK's servers. Joining, applying and leaving
 * send the signed-in user and throw EaseMobException when nobody is signed in, while
 * getGroupFromServer sends only the group id.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's group manager: reads groups from the chat service and joins, applies
 * to and leaves them as the signed-in user. A members-only group takes an application, not a join.
 */
public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        JSONObject data = ChatService.call("group", form(groupId, false)).optJSONObject("DATA");
        JSONArray array = data.optJSONArray("members");
        List<String> members = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(array.optString(i));
        }
        return new EMGroup(groupId, data.optString("name"), data.optBoolean("membersOnly"), members);
    }

    public void joinGroup(String groupId) throws EaseMobException {
        ChatService.call("join", form(groupId, true));
    }

    public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        Map<String, String> form = form(groupId, true);
        form.put("reason", reason);
        ChatService.call("apply", form);
    }

    public void exitFromGroup(String groupId) throws EaseMobException {
        ChatService.call("exit", form(groupId, true));
    }

    private static Map<String, String> form(String groupId, boolean asUser) throws EaseMobException {
        Map<String, String> form = new HashMap<String, String>();
        form.put("groupId", groupId);
        if (asUser) {
            String user = EMChatManager.getInstance().getCurrentUser();
            if (user == null) {
                throw new EaseMobException("not signed in");
            }
            form.put("user", user);
        }
        return form;
    }
}
