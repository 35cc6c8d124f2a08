/*
 * Models a multiple-choice question shown as a column of check boxes built in code. Parsing
 * follows the single-choice form: a standalone item reads its content and useranswer strings,
 * while a child item reads the fields from its own JSON object. In edit mode each box toggles its
 * option code in a_selection and calls onAnswerChanged. genUseranswer saves the set as a JSON
 * array string and scores it by set equality with the answer. Two static helpers pick each box's
 * normal or error image by option index.
 */
package cn.evberel.comm.model;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.evberel.student.R;

import com.easemob.util.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item12 extends ItemBase implements CompoundButton.OnCheckedChangeListener {

	private static final long serialVersionUID = 1L;
	
	private String c_content = null;
	private List<String> c_contents = null;		//试题内容字符串列表，每单元一行
	private Set<String> c_answer = null;		//试题答案
	private String c_tip2 = null;

	private List<String> c_selection = null;
	
	/**
	 * Insertion-ordered and holding each code at most once, so codes are saved in the order they
	 * were first checked.
	 */
	private Set<String> a_selection = null;

	public Item12(JSONObject jObj) {
		super(jObj);
		parser();
	}
	
	public Item12(JSONObject jObj, int subidx, ItemBase parent) {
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
			
			// An absent "answer" array leaves the set holding one empty string.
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
			Log.e(Item12.class.getName(), e.getMessage());
		}
		
		this.a_selection = new LinkedHashSet<String>();
		if(this.useranswer!=null && this.useranswer.length()>0){
			try {
				JSONArray jArr = new JSONArray(this.useranswer);
				if(jArr!=null)
					for(int i=0;i<jArr.length();i++){
						String value = jArr.optString(i);
						// Empty entries are skipped, so they never count as an answer.
						if(value!=null && value.length()>0)
							this.a_selection.add(value);
					}
			} catch (JSONException e) {
				Log.e(Item12.class.getName(), e.getMessage());
			}	
		}
		
		markAnswerState();
	}	
	
	/**
	 * Reads fields directly from a child item's JSON; an exception is logged and leaves fields set
	 * before it in place.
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
			array = object.optJSONArray("useranswer");
			// Unlike the single-choice form, a missing or non-array "useranswer" leaves the
			// selection empty rather than holding an empty string.
			if(array!=null){
				for(int i=0;i<array.length();i++){
					String c = array.optString(i);
					this.a_selection.add(c);
				}
			}
			
			markAnswerState();
		} catch (Exception e) {
			Log.e(Item12.class.getName(), e.getMessage());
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
	 * total1 is always 1 and total2 is 1 only when answered. Partial answers score 0: with answer
	 * codes for options 0 and 2, choosing only option 0, or options 0, 1 and 2, scores 0, while
	 * choosing 2 then 0 scores 1 because order does not matter.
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
	 * state bit 8 enables editing, and bit 2 gives a checked box whose code is not in the answer
	 * set the error image. Each box's tag holds its index for onCheckedChanged.
	 */
	@Override
	public View getAnwserView(Fragment fragment,int state){
		Context ctx = fragment.getActivity();
		LinearLayout layout = new LinearLayout(ctx);		
		layout.setOrientation(LinearLayout.VERTICAL);
		
		boolean isEditing = false;
		if((state&8)>0) 
			isEditing = true;
		
		// Side margins are 10dp converted to pixels, while top and bottom are 10 raw pixels.
		int margin = DensityUtil.dip2px(ctx, 10); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(margin, 10, margin, 10);
		layout.setLayoutParams( params);
		
		//选择题的选项内容
		if(this.c_selection!=null){ 
			int i = 0;
			for(String txt : this.c_selection){
				CheckBox checkBox = new CheckBox(ctx);
				checkBox.setPadding(50,  0, 0, 0);
				checkBox.setTextSize(16);
				checkBox.setText(txt);
				// The default button image is cleared first, so an index with no case in
				// setCheckBoxIcon shows no button image.
				checkBox.setButtonDrawable(null);
				layout.addView(checkBox);
				checkBox.setTag(i);
				setCheckBoxIcon(i,checkBox);
				
				if(a_selection.contains(ItemBase.optionchars[i])){
					checkBox.setChecked(true);
					if((state&2)>0){
						if(this.c_answer.contains(ItemBase.optionchars[i]))
							;
						else
							setErrorCheckBoxIcon(i,checkBox);
					}
				}
				else
					checkBox.setChecked(false);
				
				// The listener is added after setChecked, so restoring the saved state does not
				// call onCheckedChanged; read-only boxes are made unclickable instead.
				if(isEditing==true){
					checkBox.setOnCheckedChangeListener(this);
				}
				else{
					checkBox.setClickable(false);
				}
				
				i += 1;
			}		
		}		
		
		return layout;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		try {
			int i = (Integer) buttonView.getTag();
			
			if(isChecked)
				this.a_selection.add(ItemBase.optionchars[i]);
			else
				this.a_selection.remove(ItemBase.optionchars[i]);

			onAnswerChanged();
			
		} catch (Exception e) {
		}
	}

	@Override
	public void onAnswerChanged(){
		// answerstate is recomputed before the base handler runs, so that handler sees the current
		// state.
		this.markAnswerState();
		super.onAnswerChanged();
	}
	
	/**
	 * answerstate is 2 once any non-empty code is chosen and falls back to 0 when the last box is
	 * cleared.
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
	
	/**
	 * Indices 0 to 6 each get their own selector drawable; any other index is left unchanged.
	 */
	private static void setCheckBoxIcon(int i, CheckBox checkBox){
		if(i==0){
			checkBox.setButtonDrawable(R.drawable.fragment_radiobutton_a_selector);
		}
		else if(i==1){
			checkBox.setButtonDrawable(R.drawable.fragment_radiobutton_b_selector);
		}
		else if(i==2){
			checkBox.setButtonDrawable(R.drawable.fragment_radiobutton_c_selector);
		}
		else if(i==3){
			checkBox.setButtonDrawable(R.drawable.fragment_radiobutton_d_selector);
		}
		else if(i==4){
			checkBox.setButtonDrawable(R.drawable.fragment_radiobutton_e_selector);
		}
		else if(i==5){
			checkBox.setButtonDrawable(R.drawable.fragment_radiobutton_f_selector);
		}
		else if(i==6){
			checkBox.setButtonDrawable(R.drawable.fragment_radiobutton_g_selector);
		}		
	}
	
	/**
	 * Swaps in the error drawable for indices 0 to 6 from the shared library's resources; other
	 * indices keep their current image.
	 */
	private static void setErrorCheckBoxIcon(int i, CheckBox checkBox){
		if(i==0){
			checkBox.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_a_error);
		}
		else if(i==1){
			checkBox.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_b_error);
		}
		else if(i==2){
			checkBox.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_c_error);
		}
		else if(i==3){
			checkBox.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_d_error);
		}
		else if(i==4){
			checkBox.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_e_error);
		}
		else if(i==5){
			checkBox.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_f_error);
		}
		else if(i==6){
			checkBox.setButtonDrawable(cn.evberel.commlib.R.drawable.exercise_radio_g_error);
		}
	}
}
