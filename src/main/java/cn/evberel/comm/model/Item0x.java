/*
 * Models a composite question whose children are built from the "children" array of its content
 * JSON. parser first turns the stored useranswer and audit JSON arrays into lists of string maps.
 * It then hands the map at each child's position to that child before ItemBase.getInstance builds
 * it, and finally derives answerstate from the children. genUseranswer and genAudit run the other
 * way, rebuilding both lists from the children and writing them back as JSON array strings.
 */
package cn.evberel.comm.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item0x extends ItemBase {

	private static final long serialVersionUID = 1L;
	
	private String c_content = null;
	private List<String> c_contents = null;		//试题内容字符串列表，每单元一行
	
	private List<Map<String,String>> a_answer = null;		//用户答题结果，每个试题一条JSON记录
	private List<Map<String,String>> a_audit = null;		//流水记录，每个试题一条JSON记录

	public Item0x(JSONObject jObj) {
		super(jObj);
		parser();
	}
	
	/**
	 * Must run after the base constructor has filled useranswer, audit and content. Both lists are
	 * built before the children because each child reads its entry from them by position.
	 */
	public void parser(){
		// The list is created even for empty input, so children then get no "useranswer" key; a
		// parse failure also leaves it empty, because only the JSONArray constructor can throw
		// here.
		a_answer = new ArrayList<Map<String,String>>();
		
		if(this.useranswer!=null && this.useranswer.length()>0){
			try {
				JSONArray jArr = new JSONArray(this.useranswer);
				if(jArr!=null){
					for(int i=0;i<jArr.length();i++){
						JSONObject jitem = jArr.optJSONObject(i);
						if(jitem!=null){
							Iterator<String> keys = jitem.keys();
							Map<String,String> amap = new HashMap<String,String>();
							while(keys.hasNext()){
								String key = keys.next();
								// Every value is stored in its string form, so nested objects or
								// numbers come back as text.
								String value = jitem.optString(key);
								amap.put(key, value);
							}
							
							a_answer.add(amap);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(Item0x.class.getName(), e.getMessage());
			}	
		}
		
		a_audit = new ArrayList<Map<String,String>>();
		
		if(this.audit!=null && this.audit.length()>0){
			try {
				JSONArray jArr = new JSONArray(this.audit);
				if(jArr!=null){
					for(int i=0;i<jArr.length();i++){
						JSONObject jitem = jArr.optJSONObject(i);
						if(jitem!=null){
							Iterator<String> keys = jitem.keys();
							Map<String,String> amap = new HashMap<String,String>();
							while(keys.hasNext()){
								String key = keys.next();
								String value = jitem.optString(key);
								amap.put(key, value);
							}
							
							a_audit.add(amap);
						}
					}
				}
			} catch (JSONException e) {
				Log.e(Item0x.class.getName(), e.getMessage());
			}	
		}
		
		try {
			JSONObject object = new JSONObject(this.content);
			
			this.c_content = object.optString("content");

			JSONArray array = object.optJSONArray("contents");
			if(array!=null){
				this.c_contents = new ArrayList<String>();
				for(int i=0;i<array.length();i++){
					String c = array.optString(i);
					this.c_contents.add(c);
				}
			}
			
			// children is replaced only after the content JSON parses; if parsing fails, the
			// earlier list is kept.
			this.children = new ArrayList<ItemBase>();
			JSONArray items = object.optJSONArray("children");
			if(items!=null)
			for(int i=0;i<items.length();i++){
				JSONObject item = items.optJSONObject(i);
				if(item!=null){
					//将用户答案作为子作业的答案
					if(this.a_answer!=null && this.a_answer.size()>this.children.size()){
						Map<String,String> tmp = this.a_answer.get(this.children.size());
						item.put("useranswer", new JSONObject(tmp));
					}
					
					//将流水记录作为子作业的流水
					if(this.a_audit!=null && this.a_audit.size()>this.children.size()){
						Map<String,String> tmp = this.a_audit.get(this.children.size());
						item.put("audit", new JSONObject(tmp));
					}
					
					// Entries that getInstance returns null for are not added, so a child's index
					// in children can differ from i; the saved answer and audit lists hold one
					// entry per built child, so they are read by the child's index in children.
					ItemBase subItem = ItemBase.getInstance(item,i,this);
					if(subItem!=null){
						this.children.add(subItem);
					}
				}
			}
		} catch (JSONException e) {
			Log.e(Item1x.class.getName(), e.getMessage());
		}
		
		markAnswerState();
	}
	
	/**
	 * @return the c_content
	 */
	public String getC_content() {
		return c_content;
	}

	/**
	 * @param c_content the c_content to set
	 */
	public void setC_content(String c_content) {
		this.c_content = c_content;
	}

	/**
	 * @return the c_contents
	 */
	public List<String> getC_contents() {
		return c_contents;
	}

	/**
	 * @param c_contents the c_contents to set
	 */
	public void setC_contents(List<String> c_contents) {
		this.c_contents = c_contents;
	}
	
	/**
	 * @return the a_answer
	 */
	public List<Map<String,String>> getA_answer() {
		return a_answer;
	}

	/**
	 * @param a_answer the a_answer to set
	 */
	public void setA_answer(List<Map<String,String>> a_answer) {
		this.a_answer = a_answer;
	}

	/**
	 * @return the a_audit
	 */
	public List<Map<String, String>> getA_audit() {
		return a_audit;
	}

	/**
	 * @param a_audit the a_audit to set
	 */
	public void setA_audit(List<Map<String, String>> a_audit) {
		this.a_audit = a_audit;
	}

	/**
	 * Rebuilds a_answer from each child's result and sums the children's counts; correct ends as
	 * the mean of the children's scores, e.g. scores 1, 0, 1 with total1 3 give 2/3. A child whose
	 * result throws, including at the Map cast, is skipped along with its counts. The return value
	 * is always null; the JSON is saved through setUseranswer.
	 */
	@Override
	public Object genUseranswer() {
		
		if(this.a_answer!=null) this.a_answer.clear();
		else {
			this.a_answer = new ArrayList<Map<String,String>>();
		}
		
		this.total1 = 0;
		this.total2 = 0;
		this.correct = 0.0;
		
		for(ItemBase item : this.children){
			try {
				this.a_answer.add((Map<String, String>) item.genUseranswer());
				this.total1 += item.total1;
				this.total2 += item.total2;
				this.correct += item.correct;
			} catch (Exception e) {
				
			}
		}
		
		// With total1 at 0 the division is skipped and correct stays 0.
		if(this.total1>0) this.correct /= this.total1;
		this.setUseranswer(this.getUseranswerString());
		
		return null;
	}

	private String getUseranswerString() {
		JSONArray array = new JSONArray();
		for(Map<String,String> amap :this.a_answer){
			JSONObject ajobj = new JSONObject(amap);
			array.put(ajobj);
		}
		return array.toString();
	}
	
	/**
	 * Collects each child's audit map in child order, matching the position parser hands back to
	 * each child; a child that throws is left out, which shifts later entries. Always returns
	 * null.
	 */
	@Override
	public Map<String, String> genAudit() {
		
		if(this.a_audit!=null) this.a_audit.clear();
		else {
			this.a_audit = new ArrayList<Map<String,String>>();
		}
		
		for(ItemBase item : this.children){
			try {
				this.a_audit.add(item.genAudit());
			} catch (Exception e) {
				
			}
		}
		
		JSONArray ajarr = new JSONArray(this.a_audit);
		this.setAudit(ajarr.toString());
		return null;
	}
	
	@Override
	public void onAnswerChanged(){
		this.markAnswerState();
		super.onAnswerChanged();
	}
	
	/**
	 * answerstate becomes 0 when no child is answered or there are no children, 1 when some but
	 * not all are, and 2 when every child is; e.g. children with states 2 and 0 give 1.
	 */
	private void markAnswerState(){
		this.answerstate = 0;
		boolean hasnotdone = false;
		if(this.children!=null){
			for(ItemBase item : this.children){
				if(item.answerstate>0)
					this.answerstate = 1;
				else
					hasnotdone = true;
			}
		}
		if(hasnotdone==false && this.answerstate>0)
			this.answerstate = 2;
	}
}
