/*
 * Models a dialogue reading item. parser builds the actor list and one Sound per dialogue line,
 * giving each a voice type and its own recording path, then restores saved per-line results from
 * useranswer. answerstate follows how many lines have a result, and genUseranswer writes the
 * results back as a JSON array in line order.
 */
package cn.evberel.comm.model;

import android.os.Environment;
import android.util.Log;

import cn.evberel.comm.ifly.Sound;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话朗读题：content为 {"actors":[{"actor":角色}],"dialog":[{"actor":角色,"content":句子}]}；
 * 作答为每句的评测得分，未读的句子为""
 */
public class Item04 extends ItemBase {

	private static final long serialVersionUID = 1L;

	private List<String> actors = new ArrayList<String>();

	private List<Sound> soundlist = new ArrayList<Sound>();

	public Item04(JSONObject jObj) {
		super(jObj);
		parser();
	}

	public void parser(){
		try {
			JSONObject object = new JSONObject(this.content);
			JSONArray array = object.optJSONArray(ItemParam.I_ACTORS);
			if(array!=null)
				for(int i=0;i<array.length();i++){
					// Actor order matters, because a line's voice type is later taken from its
					// actor's index here.
					actors.add(array.getJSONObject(i).optString(ItemParam.I_ACTOR));
				}
			array = object.optJSONArray(ItemParam.I_DIALOG);
			if(array!=null)
				for(int i=0;i<array.length();i++){
					JSONObject line = array.getJSONObject(i);
					Sound sound = new Sound();
					sound.setName(line.optString(ItemParam.I_ACTOR));
					// An actor missing from the actors list gives indexOf -1, which is clamped to
					// type 0; with actors [A, B], B's lines get type 1.
					sound.setScontent(line.optString(ItemParam.I_CONTENT));
					// 第二个角色用另一种合成声音
					sound.setType(Math.max(actors.indexOf(sound.getName()), 0));
					// 每句的评测录音
					sound.setRecordspath(Environment.getExternalStorageDirectory() + "/xer/ise/" + id + "_" + i + ".pcm");
					soundlist.add(sound);
				}
		} catch (JSONException e) {
			Log.e(Item04.class.getName(), e.getMessage());
		}

		if(this.useranswer!=null && this.useranswer.length()>0){
			try {
				JSONArray jArr = new JSONArray(this.useranswer);
				// Saved entries beyond the dialogue length are ignored, and empty entries leave
				// that line unread.
				for(int i=0;i<jArr.length() && i<soundlist.size();i++){
					String result = jArr.optString(i);
					if(result.length()>0)
						soundlist.get(i).setResult(result);
				}
			} catch (JSONException e) {
				Log.e(Item04.class.getName(), e.getMessage());
			}
		}
		markAnswerState();
	}

	public List<String> getActors() {
		return actors;
	}

	public List<Sound> getSoundlist() {
		return soundlist;
	}

	/**
	 * 每句的得分写回useranswer；整题计1题，读过一句即算已答
	 */
	@Override
	public Object genUseranswer() {
		// State is refreshed first so total2 below matches the current results.
		markAnswerState();
		JSONArray array = new JSONArray();
		for(Sound sound : soundlist){
			// Unread lines are written as empty strings so positions still match dialogue indexes.
			array.put(sound.getResult()==null?"":sound.getResult());
		}
		this.setUseranswer(array.toString());
		this.total1 = 1;
		this.total2 = (this.answerstate>0?1:0);
		return array;
	}

	@Override
	public void onAnswerChanged(){
		this.markAnswerState();
		super.onAnswerChanged();
	}

	/**
	 * 0 一句未读，1 读了部分，2 全部读过
	 */
	private void markAnswerState(){
		int read = 0;
		for(Sound sound : soundlist){
			if(sound.getResult()!=null && sound.getResult().length()>0)
				read++;
		}
		// E.g. 2 of 5 lines read gives 1; an item with no lines always gives 0.
		this.answerstate = read==0 ? 0 : (read<soundlist.size() ? 1 : 2);
	}
}
