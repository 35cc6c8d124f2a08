/*
 * Adds no fields: both constructors call parser() without a parent or parser(JSONObject) with one,
 * and both are empty.
 */
package cn.evberel.comm.model;

import org.json.JSONObject;

public class Item10 extends ItemBase {

	private static final long serialVersionUID = 1L;
	

	public Item10(JSONObject jObj) {
		super(jObj);
		parser();
	}

	public Item10(JSONObject jObj, int subidx, ItemBase parent) {
		super(jObj, subidx, parent);
		if (parent==null){
			parser();
		}
		else{
			parser(jObj);
		}
	}

	public void parser(){
	}	
	
	public void parser(JSONObject object){
	}
	
}
