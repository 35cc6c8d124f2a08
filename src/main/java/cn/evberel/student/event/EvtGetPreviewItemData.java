/*
 * Bundles a result code, an error text, a list of ItemBase and a Score, all supplied at
 * construction and never changed. Each getter returns the stored reference, so edits to the list
 * are shared with every holder.
 */
package cn.evberel.student.event;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;

import java.util.List;

public class EvtGetPreviewItemData {
	private String result_code;
	private String result_error;
	private List<ItemBase> list = null;
	private Score score;
	public EvtGetPreviewItemData(String result_code, String result_error,
			List<ItemBase> list, Score score) {
		super();
		this.list = list;
		this.result_code = result_code;
		this.result_error = result_error;
		this.score = score;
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
	public Score getScore() {
		return score;
	}
	
	
}
