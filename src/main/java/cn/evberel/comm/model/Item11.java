/*
 * Models a single-choice question shown as a radio group. Standalone items read their content and
 * saved answer from the content and useranswer strings; child items read the same fields straight
 * from their own JSON object. getAnwserView draws one radio button per option, and in edit mode
 * onCheckedChanged replaces the selection with the chosen option's code and calls onAnswerChanged.
 * genUseranswer writes the selection back as a JSON array string and scores it against the answer
 * set.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.evberel.student.R;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item11 extends ItemBase implements RadioGroup.OnCheckedChangeListener{

	private static final long serialVersionUID = 1L;
	
	private String c_content = null;
	private List<String> c_contents = null;		//试题内容字符串列表，每单元一行
	private Set<String> c_answer = null;		//试题答案
	private String c_tip2 = null;

	private List<String> c_selection = null;
	
	/**
	 * Option codes the user has chosen, taken from ItemBase.optionchars by option index; empty
	 * strings count as no answer.
	 */
	private Set<String> a_selection = null;
	
	
	public Item11(JSONObject jObj) {
		super(jObj);
		parser();
	}
	
	public Item11(JSONObject jObj, int subidx, ItemBase parent) {
		super(jObj, subidx, parent);
		if (parent==null){
			parser();
		}
		else{
			parser(jObj);
		}
	}
	
	public void parser(){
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
			
			this.c_tip2 = object.optString("tip2");
			this.c_selection = new ArrayList<String>();
			array = object.optJSONArray("selection");
			if(array!=null)
			for(int i=0;i<array.length();i++){
				String c = array.optString(i);
				this.c_selection.add(c);
			}
			
			// Without an "answer" array the answer set holds one empty string, so it is never
			// empty after parsing.
			this.c_answer = new LinkedHashSet<String>();
			array = object.optJSONArray("answer");
			if(array!=null)
				for(int i=0;i<array.length();i++){
					String c = array.optString(i);
					this.c_answer.add(c);
				}
			else
				this.c_answer.add("");
		} catch (JSONException e) {
			Log.e(Item11.class.getName(), e.getMessage());
		}
		
		this.a_selection = new LinkedHashSet<String>();
		if(this.useranswer!=null && this.useranswer.length()>0){
			try {
				JSONArray jArr = new JSONArray(this.useranswer);
				if(jArr!=null)
					for(int i=0;i<jArr.length();i++){
						String value = jArr.optString(i);
						// Blank entries are dropped, so a saved array of only empty strings parses
						// to an empty selection.
						if(value!=null && value.length()>0)
						this.a_selection.add(value);
					}
			} catch (JSONException e) {
				Log.e(Item11.class.getName(), e.getMessage());
			}	
		}
		markAnswerState();
	}	
	
	/**
	 * Used for children of a composite item, whose JSON already holds the parent-supplied
	 * "useranswer"; any exception is logged, and fields set before it keep their values.
	 */
	public void parser(JSONObject object){
		try {
			this.c_content = object.optString("content");

			JSONArray array = object.optJSONArray("contents");
			if(array!=null){
				this.c_contents = new ArrayList<String>();
				for(int i=0;i<array.length();i++){
					String c = array.optString(i);
					this.c_contents.add(c);
				}
			}
			
			this.c_tip2 = object.optString("tip2");
			this.c_selection = new ArrayList<String>();
			array = object.optJSONArray("selection");
			if(array!=null)
			for(int i=0;i<array.length();i++){
				String c = array.optString(i);
				this.c_selection.add(c);
			}
			
			this.c_answer = new LinkedHashSet<String>();
			array = object.optJSONArray("answer");
			if(array!=null)
				for(int i=0;i<array.length();i++){
					String c = array.optString(i);
					this.c_answer.add(c);
				}
			else
				this.c_answer.add("");
			this.a_selection = new LinkedHashSet<String>();
			// When "useranswer" is missing or not an array, the selection holds one empty string,
			// which markAnswerState treats as unanswered.
			array = object.optJSONArray("useranswer");
			if(array!=null){
				for(int i=0;i<array.length();i++){
					String c = array.optString(i);
					this.a_selection.add(c);
				}
			}
			else{
				this.a_selection.add("");
			}				
			markAnswerState();
		} catch (Exception e) {
			Log.e(Item11.class.getName(), e.getMessage());
		}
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
	 * @return the c_answer
	 */
	public Set<String> getC_answer() {
		return c_answer;
	}
	
	/**
	 * @param c_answer the c_answer to set
	 */
	public void setC_answer(Set<String> c_answer) {
		this.c_answer = c_answer;
	}
	
	/**
	 * @return the c_tip2
	 */
	public String getC_tip2() {
		return c_tip2;
	}
	
	/**
	 * @param c_tip2 the c_tip2 to set
	 */
	public void setC_tip2(String c_tip2) {
		this.c_tip2 = c_tip2;
	}
	
	/**
	 * @return the c_selection
	 */
	public List<String> getC_selection() {
		return c_selection;
	}
	
	/**
	 * @param c_selection the c_selection to set
	 */
	public void setC_selection(List<String> c_selection) {
		this.c_selection = c_selection;
	}
	
	/**
	 * @return the a_selection
	 */
	public Set<String> getA_selection() {
		return a_selection;
	}
	
	/**
	 * @param a_selection the a_selection to set
	 */
	public void setA_selection(Set<String> a_selection) {
		this.a_selection = a_selection;
	}


	/**
	 * total1 is always 1 and total2 is 1 only when answered. Scoring is set equality: the chosen
	 * codes must match the answer codes exactly, e.g. answer {code 0} with selection {code 0}
	 * scores 1, and with a non-empty answer set an empty selection scores 0. A null set makes
	 * containsAll throw, which also scores 0. Returns the live selection set itself.
	 */
	@Override
	public Set<String> genUseranswer() {
		if(a_selection!=null){
			JSONArray array = new JSONArray(a_selection);
			this.setUseranswer(array.toString());
		}
		
		//根据用户答案判断试题对错
		try {
			this.total1 = 1;
			this.total2 = (this.answerstate>0?1:0);

			if(this.c_answer.containsAll(this.a_selection) && this.a_selection.containsAll(this.c_answer))
				this.correct = 1;
			else
				this.correct = 0;

		} catch (Exception e) {	
			this.correct = 0;	
		}
		
		return this.a_selection;
	}
	
	/**
	 * state bit 8 turns on editing, and bit 2 marks chosen options missing from the answer with an
	 * error icon. Each button is tagged with its index so onCheckedChanged can look up the option
	 * code.
	 */
	@Override
	public View getAnwserView(Fragment fragment,int state){
		Context ctx = fragment.getActivity();
		RadioGroup rgr = (RadioGroup) LayoutInflater.from(ctx).inflate(R.layout.fragment_item_radiogroup,null);		
		rgr.setOrientation(RadioGroup.VERTICAL);
		
		boolean isEditing = false;
		if((state&8)>0) 
			isEditing = true;
		
		// Side margins are 10dp converted to pixels, while top and bottom are 10 raw pixels.
		int margin = DensityUtil.dip2px(ctx, 10); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 10, margin, 10);
		rgr.setLayoutParams( params);
		
		//选择题的选项内容
		if(this.c_selection!=null){ 
			int i = 0;
			for(String txt : this.c_selection){
				RadioButton rdo = new RadioButton(ctx);
				rdo.setPadding(50,  0, 0, 0);
				rdo.setTextSize(16);
				rdo.setText(txt);
				rdo.setButtonDrawable(null);
				rgr.addView(rdo);
				rdo.setTag(i);
				setRadioButtonIcon(i,rdo);
				
				if(a_selection.contains(ItemBase.optionchars[i])){
					rdo.setChecked(true);
					if((state&2)>0){
						if(this.c_answer.contains(ItemBase.optionchars[i]))
							;
						else
							setErrorButtonIcon(i,rdo);
					}
				}
				else
					rdo.setChecked(false);
				
				if(isEditing==false){
					rdo.setClickable(false);
				}
				
				i += 1;
			}		
		}
		
		// The listener is attached only after every button's initial checked state is set, so
		// building the view does not fire onCheckedChanged or mark the item changed.
		if(isEditing==true){
			rgr.setOnCheckedChangeListener(this);
		}
		else{
			rgr.setClickable(false);
		}
		
		return rgr;
	}	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {
			RadioButton rdo =(RadioButton)group.findViewById(checkedId);
			int i = (Integer) rdo.getTag();
			
			if(a_selection==null)
				a_selection = new LinkedHashSet<String>();
			else
				a_selection.clear();
			
			a_selection.add(ItemBase.optionchars[i]);
			
			this.onAnswerChanged();
			
		} catch (Exception e) {
			
		}		
	}
	
	@Override
	public void onAnswerChanged(){
		this.markAnswerState();
		super.onAnswerChanged();
	}
	
	/**
	 * Sets answerstate to 2 when any chosen code is non-empty, else 0; a single question never
	 * reports the partial state 1.
	 */
	private void markAnswerState(){
		this.answerstate = 0;
		if(this.a_selection!=null){
			for(String cs : this.a_selection){
				if(cs!=null && cs.length()>0)
					this.answerstate = 2;
			}
		}
	}
	
}
