/*
 * Pairs a group id string with one ItemBase. Both are set by the constructor and have no setters.
 */
package cn.evberel.student.event;

import cn.evberel.comm.model.ItemBase;

public class EvtRcvItemsData {
	
	private String groupId;
	private ItemBase item;
	
	public EvtRcvItemsData(String groupId, ItemBase item) {
		this.groupId = groupId;
		this.item = item;
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public ItemBase getItem() {
		return item;
	}

}
