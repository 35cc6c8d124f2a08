/*
 * Models a free-answer item whose answer and audit are each held as optional text, image and audio
 * strings. A standalone item parses its own content, useranswer and audit strings; a child item
 * parses the JSON object given by its parent. genUseranswer and genAudit write the fields back as
 * JSON maps, and the view methods build ItemInputViews filled from the same fields. answerstate is
 * recomputed on parse and on each answer change.
 */
package cn.evberel.comm.model;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import cn.evberel.comm.fragment.ItemFragment;
import cn.evberel.comm.view.InputView;
import cn.evberel.comm.view.ItemInputView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答题：学生的回答和点评各为文字、图片或录音中的一种，
 * 作答为 {"text"|"img"|"audio": …}，点评同样
 */
public class Item00 extends ItemBase {

	private static final long serialVersionUID = 1L;

	private String c_content = null;
	private List<String> c_contents = null;		//试题内容字符串列表，每单元一行
	private String c_answer = null;		//参考答案
	private String c_tip2 = null;

	private String a_text = null;		//回答
	private String a_img = null;
	private String a_audio = null;

	private String p_text = null;		//点评
	private String p_img = null;
	private String p_audio = null;

	public Item00(JSONObject jObj) {
		super(jObj);
		parser();
	}

	/**
	 * With a null parent this behaves like the one-argument constructor; otherwise content, answer
	 * and audit are read straight from jObj.
	 */
	public Item00(JSONObject jObj, int subidx, ItemBase parent) {
		super(jObj, subidx, parent);
		if (parent==null){
			parser();
		}
		else{
			parser(jObj);
		}
	}

	/**
	 * 独立的题目：题目来自content串，回答和点评来自useranswer、audit串
	 */
	public void parser(){
		try {
			// A malformed content string is only logged; the answer and audit are still parsed
			// afterwards.
			parserContent(new JSONObject(this.content));
		} catch (JSONException e) {
			Log.e(Item00.class.getName(), e.getMessage());
		}
		// Empty or unparseable useranswer and audit strings become null here, which leaves the
		// answer and audit fields untouched.
		parserAnswer(toObject(this.useranswer));
		parserAudit(toObject(this.audit));
		markAnswerState();
	}

	/**
	 * 作为子题：题目、回答和点评都在父题给出的JSON中
	 */
	public void parser(JSONObject object){
		parserContent(object);
		// optJSONObject returns null when the key is missing or not an object, which parserAnswer
		// treats as no answer.
		parserAnswer(object.optJSONObject("useranswer"));
		parserAudit(object.optJSONObject("audit"));
		markAnswerState();
	}

	private void parserContent(JSONObject object){
		// optString gives an empty string, not null, for a missing key, so c_content, c_answer and
		// c_tip2 are never null after parsing.
		this.c_content = object.optString("content");
		JSONArray array = object.optJSONArray("contents");
		// c_contents stays null when the contents array is absent, so callers must check it.
		if(array!=null){
			this.c_contents = new ArrayList<String>();
			for(int i=0;i<array.length();i++){
				this.c_contents.add(array.optString(i));
			}
		}
		this.c_answer = object.optString(ItemParam.I_ANSWER);
		this.c_tip2 = object.optString(ItemParam.I_TIP2);
	}

	private void parserAnswer(JSONObject object){
		// A null object keeps the current values instead of clearing them.
		if(object!=null){
			this.a_text = object.optString(ItemParam.A_INPUT_TEXT, null);
			this.a_img = object.optString(ItemParam.A_INPUT_IMG, null);
			this.a_audio = object.optString(ItemParam.A_INPUT_AUDIO, null);
		}
	}

	private void parserAudit(JSONObject object){
		if(object!=null){
			this.p_text = object.optString(ItemParam.A_INPUT_TEXT, null);
			this.p_img = object.optString(ItemParam.A_INPUT_IMG, null);
			this.p_audio = object.optString(ItemParam.A_INPUT_AUDIO, null);
		}
	}

	/**
	 * Returns null for null, empty or invalid JSON; only the invalid case is logged.
	 */
	private static JSONObject toObject(String s){
		if(s!=null && s.length()>0){
			try {
				return new JSONObject(s);
			} catch (JSONException e) {
				Log.e(Item00.class.getName(), e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Null parts are left out, so an item answered only with an image gives a map holding just the
	 * image key.
	 */
	private static Map<String, String> toMap(String text, String img, String audio){
		Map<String, String> map = new HashMap<String, String>();
		if(text!=null) map.put(ItemParam.A_INPUT_TEXT, text);
		if(img!=null) map.put(ItemParam.A_INPUT_IMG, img);
		if(audio!=null) map.put(ItemParam.A_INPUT_AUDIO, audio);
		return map;
	}

	/**
	 * 回答写回useranswer；每题计1题，有回答算已答。问答题的对错由点评的人给出，correct不在这里改
	 */
	@Override
	public Map<String, String> genUseranswer() {
		// The map uses the same key constants that parserAnswer reads, so the stored useranswer
		// can be parsed again.
		Map<String, String> answer = toMap(a_text, a_img, a_audio);
		this.setUseranswer(new JSONObject(answer).toString());
		// total1 counts this as one question; total2 uses answerstate as last set by parsing or
		// onAnswerChanged, because the setters do not refresh it.
		this.total1 = 1;
		this.total2 = (this.answerstate>0?1:0);
		return answer;
	}

	/**
	 * 点评写回audit
	 */
	@Override
	public Map<String, String> genAudit() {
		Map<String, String> audit = toMap(p_text, p_img, p_audio);
		// Unlike genUseranswer, this leaves the counters and answerstate unchanged.
		this.setAudit(new JSONObject(audit).toString());
		return audit;
	}

	/**
	 * Type 0 makes edits come back to the fragment as answer changes; the view is editable only
	 * when bit 8 of auth is set, e.g. auth 12 gives 12&8=8 (editable) and auth 4 gives 0
	 * (read-only).
	 */
	@Override
	public View getAnwserView(Fragment fragment, int auth) {
		// auth的8位：可以作答
		ItemInputView v = new ItemInputView((ItemFragment) fragment, this.subIdx, 0, (auth&8)>0);
		fill(v, a_text, a_img, a_audio);
		return v;
	}

	@Override
	public View getAuditView(Fragment fragment, int auth) {
		// Type 1 routes edits to the audit hook; bit 8 of auth again decides editing.
		ItemInputView v = new ItemInputView((ItemFragment) fragment, this.subIdx, 1, (auth&8)>0);
		fill(v, p_text, p_img, p_audio);
		return v;
	}

	private static void fill(ItemInputView v, String text, String img, String audio){
		// Present parts are appended in the order text, image, audio; stored file names become
		// full addresses through makeUrl.
		if(text!=null) v.setText(text);
		if(img!=null) v.setImage(InputView.makeUrl(img));
		if(audio!=null) v.setVoice(InputView.makeUrl(audio), "播放录音");
	}

	@Override
	public void onAnswerChanged(){
		// State is refreshed first so the superclass hook runs with the current answerstate.
		this.markAnswerState();
		super.onAnswerChanged();
	}

	/**
	 * 有文字、图片或录音中的一种即为已答(2)，否则为0
	 */
	private void markAnswerState(){
		// Empty strings count as unanswered; e.g. an empty a_text with a_audio set still gives 2.
		this.answerstate = 0;
		for(String s : new String[]{a_text, a_img, a_audio}){
			if(s!=null && s.length()>0)
				this.answerstate = 2;
		}
	}

	public String getC_content() {
		return c_content;
	}

	public List<String> getC_contents() {
		return c_contents;
	}

	public String getC_answer() {
		return c_answer;
	}

	public String getC_tip2() {
		return c_tip2;
	}

	public String getA_text() {
		return a_text;
	}

	/**
	 * Changing an answer part does not touch answerstate; it is updated only by onAnswerChanged or
	 * a new parse.
	 */
	public void setA_text(String a_text) {
		this.a_text = a_text;
	}

	public String getA_img() {
		return a_img;
	}

	public void setA_img(String a_img) {
		this.a_img = a_img;
	}

	public String getA_audio() {
		return a_audio;
	}

	public void setA_audio(String a_audio) {
		this.a_audio = a_audio;
	}

	public void setP_text(String p_text) {
		this.p_text = p_text;
	}

	public void setP_img(String p_img) {
		this.p_img = p_img;
	}

	public void setP_audio(String p_audio) {
		this.p_audio = p_audio;
	}
}
