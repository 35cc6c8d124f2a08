/*
 * Plain record of one student's answer sheet for one lesson section, with start and end times,
 * question counts and two accuracy values; it has only getters and setters, with no checks.
 */
package cn.evberel.comm.model;

/**
 * 学生一节课一个栏目的答题卡：status 0 未提交，1 已提交
 */
public class Score {

	private int id;

	private String lessonId;

	private String catdirId;

	private String uId;

	private String name;

	/**
	 * Nothing here limits status to the two documented values.
	 */
	private int status;

	/**
	 * Start and end times are kept as plain strings; no format is enforced by this class.
	 */
	private String starttime;

	private String endtime;

	private int total1;//题目总数

	private int total2;//已答题数

	/**
	 * The accuracy fields are stored as given; this class fixes neither their range nor their
	 * unit.
	 */
	private double correct1;//选择题正确率

	private double correct2;//问答题正确率

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getCatdirId() {
		return catdirId;
	}

	public void setCatdirId(String catdirId) {
		this.catdirId = catdirId;
	}

	public String getuId() {
		return uId;
	}

	public void setuId(String uId) {
		this.uId = uId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getTotal1() {
		return total1;
	}

	public void setTotal1(int total1) {
		this.total1 = total1;
	}

	public int getTotal2() {
		return total2;
	}

	public void setTotal2(int total2) {
		this.total2 = total2;
	}

	public double getCorrect1() {
		return correct1;
	}

	public void setCorrect1(double correct1) {
		this.correct1 = correct1;
	}

	public double getCorrect2() {
		return correct2;
	}

	public void setCorrect2(double correct2) {
		this.correct2 = correct2;
	}
}
