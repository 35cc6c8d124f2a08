/*
 * Carries three id strings (group, lesson and catdir), given in that order to the constructor.
 * Each has a setter, so a holder can change them later, and every other reference to the instance
 * sees the change.
 */
package cn.evberel.student.event;

public class EvtUpdateUnreadData {
	
	private String groupId;
	private String lessonId;
	private String catdirId;
	
	/**
	 * All three parameters are Strings, so a swapped argument order still compiles.
	 */
	public EvtUpdateUnreadData(String groupId, String lessonId, String catdirId) {
		this.groupId = groupId;
		this.lessonId = lessonId;
		this.catdirId = catdirId;
	}
	
	public String getCatdirId() {
		return catdirId;
	}
	
	public String getLessonId() {
		return lessonId;
	}
	
	public String getGroupId() {
		return groupId;
	}
	
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public void setCatdirId(String catdirId) {
		this.catdirId = catdirId;
	}
	
	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}
}
