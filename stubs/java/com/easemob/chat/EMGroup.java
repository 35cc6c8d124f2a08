/*
 * Keeps only the id, name, members-only flag and members, without the SDK group's owner and
 * description.
 */
package com.easemob.chat;

import java.util.List;

/** Stand-in for the chat SDK's group, as the chat service describes it. */
public class EMGroup {
    private final String groupId;
    private final String groupName;
    private final boolean membersOnly;
    private final List<String> members;

    EMGroup(String groupId, String groupName, boolean membersOnly, List<String> members) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.membersOnly = membersOnly;
        this.members = members;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }

    public List<String> getMembers() {
        return members;
    }
}
