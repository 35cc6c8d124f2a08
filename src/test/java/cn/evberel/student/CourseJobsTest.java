/*
 * Queues the course and lesson jobs straight on the app's job manager, as a screen would, and
 * checks what they return. The course-list and course-lessons jobs answer through events. The
 * lesson-entry job answers through a callback. For the event-based jobs, a Backend.Events listener
 * is created before the first job, and its answers are read in the order the jobs were queued.
 */
package cn.evberel.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.evberel.student.event.EvtGetCourseLessonsData;
import cn.evberel.student.event.EvtGetCoursesData;
import cn.evberel.student.job.CourseLessonsDataJob;
import cn.evberel.student.job.CoursesDataJob;
import cn.evberel.student.job.GetLessonEnterDataJob;

import com.google.gson.JsonObject;
import com.path.android.jobqueue.Job;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** J19: entering a lesson, my courses and a course's lessons, queued as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * addJobInBackground returns at once; each result arrives later as an event or a callback.
	 */
	private static void queue(Job job) {
		MyApplication.getInstance().getJobManager().addJobInBackground(job);
	}

	@Test
	public void coursesOfTheStudentPageAfterTheLastCourse() throws Exception {
		Backend.Events<EvtGetCoursesData> events = new Backend.Events<EvtGetCoursesData>(EvtGetCoursesData.class);
		// A null last course id asks for a first page, so isRefresh is true. User 1001 has three
		// courses.
		queue(new CoursesDataJob("1001", "2016001", null, null));
		EvtGetCoursesData first = events.next();
		assertEquals("0", first.getResult_code());
		assertTrue(first.isRefresh());
		assertEquals(3, first.getList().length());
		assertEquals("初一语文", first.getList().getJSONObject(0).getString("coursename"));

		// Passing the last course seen, 7002, pages after it: only 7003 follows, and isRefresh is
		// false.
		queue(new CoursesDataJob("1001", "2016001", null, "7002"));
		EvtGetCoursesData more = events.next();
		assertFalse(more.isRefresh());
		assertEquals(1, more.getList().length());
		assertEquals("7003", more.getList().getJSONObject(0).getString("courseId"));

		queue(new CoursesDataJob("1002", "2016002", null, null));
		JSONArray other = events.next().getList();
		assertEquals(1, other.length());
		assertEquals("7002", other.getJSONObject(0).getString("courseId"));

		// An unknown user answers code "1" with the error text.
		queue(new CoursesDataJob("9999", null, null, null));
		EvtGetCoursesData refused = events.next();
		assertEquals("1", refused.getResult_code());
		assertEquals("用户不存在!", refused.getResult_error());
		events.close();
	}

	@Test
	public void lessonsOfACourse() throws Exception {
		Backend.Events<EvtGetCourseLessonsData> events = new Backend.Events<EvtGetCourseLessonsData>(
				EvtGetCourseLessonsData.class);
		// A course's lessons come back in order; course 7001 has two.
		queue(new CourseLessonsDataJob("7001", null, null));
		EvtGetCourseLessonsData lessons = events.next();
		assertEquals("0", lessons.getResult_code());
		assertEquals(2, lessons.getList().length());
		assertEquals("第一课 春", lessons.getList().getJSONObject(0).getString("catalogname"));

		queue(new CourseLessonsDataJob("7999", null, null));
		EvtGetCourseLessonsData refused = events.next();
		assertEquals("1", refused.getResult_code());
		assertEquals("课程不存在!", refused.getResult_error());
		events.close();
	}

	@Test
	public void enteringALessonAnswersItsRowOrCallsOnError() throws Exception {
		JsonObject lesson = new JsonObject();
		lesson.addProperty("lessonId", "5901");
		lesson.addProperty("lessonname", "第一课 春");
		// The add holds the data object's lock, so it can't overlap another thread that uses the
		// store under the same lock.
		synchronized (backend.server.data()) {
			backend.server.data().array("lessons").add(lesson);
		}
		// An AtomicReference lets the job thread set the answer while the test thread polls it.
		final AtomicReference<String> result = new AtomicReference<String>();
		GetLessonEnterDataJob.CallBack callback = new GetLessonEnterDataJob.CallBack() {
			@Override
			public void onSuccess(String lesson) {
				result.set(lesson);
			}

			@Override
			public void onError() {
				result.set("error");
			}
		};
		queue(new GetLessonEnterDataJob("5901", callback));
		Backend.waitFor(() -> result.get() != null);
		// onSuccess receives the lesson row as JSON text.
		assertEquals("第一课 春", new JSONObject(result.get()).getString("lessonname"));

		// Resetting to null before each case makes the wait below see only the new answer.
		result.set(null);
		queue(new GetLessonEnterDataJob("5999", callback));
		Backend.waitFor(() -> result.get() != null);
		assertEquals("error", result.get());

		result.set(null);
		// When the reply is not JSON, even a known lesson ends in onError.
		backend.reply("<html>");
		queue(new GetLessonEnterDataJob("5901", callback));
		Backend.waitFor(() -> result.get() != null);
		assertEquals("error", result.get());
	}
}
