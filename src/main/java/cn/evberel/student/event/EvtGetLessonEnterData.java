/*
 * Wraps a single lesson string, set once and read through getLesson.
 */
package cn.evberel.student.event;

public class EvtGetLessonEnterData {
	private String lesson;

	public String getLesson() {
		return lesson;
	}

	public EvtGetLessonEnterData(String lesson) {
		this.lesson = lesson;
	}
	
	
}
