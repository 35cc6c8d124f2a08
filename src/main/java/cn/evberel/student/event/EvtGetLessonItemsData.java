/*
 * Carries a result code, an error text, a Score, a list of ItemBase and a refresh flag, all fixed
 * at construction and read back through getters.
 */
package cn.evberel.student.event;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;

import java.util.List;

public class EvtGetLessonItemsData {
	private String result_code;
	private String result_error;
	private List<ItemBase> list = null;
	private Score score;
	private boolean refresh;
	/**
	 * Unlike the single-item events, this constructor takes the Score before the list. Because the
	 * two are different types, a wrong order fails to compile instead of mixing the values.
	 */
	public EvtGetLessonItemsData(String result_code, String result_error,
			Score score,List<ItemBase> list,boolean refresh) {
		super();
		this.score = score;
		this.list = list;
		this.result_code = result_code;
		this.result_error = result_error;
		this.refresh = refresh;
	}
	public Score getScore() {
		return score;
	}
	public List<ItemBase> getList() {
		return list;
	}
	public String getResult_code() {
		return result_code;
	}
	public String getResult_error() {
		return result_error;
	}
	public boolean isRefresh() {
		return refresh;
	}
	
	
}
