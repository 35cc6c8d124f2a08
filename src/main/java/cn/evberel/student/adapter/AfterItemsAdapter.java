package cn.evberel.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterItemsAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;

	public AfterItemsAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			o = list.get(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_afteritem, parent,
					false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.typename = (TextView) convertView.findViewById(R.id.typename);
			holder.previewcorrect = (TextView) convertView
					.findViewById(R.id.previewcorrect);
			holder.status = (TextView) convertView
					.findViewById(R.id.status);		
			holder.content = (TextView) convertView.findViewById(R.id.content); 
			holder.list_item_layout = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}
		JSONObject row = (JSONObject) getItem(position);
		if (row != null) {
			String typename = "";
			// A missing "stype" leaves typename empty, and the label then reads "题".
			try {
				typename = row.getString("stype");
			} catch (JSONException e) {
			}
			holder.typename.setText(typename + "题");
			Double correct = null;
			Double stucorrect = null;
			try {
				// optDouble yields its fallback rather than throwing when the key is missing, so
				// these catches never fire and a missing rate shows as 0%.
				correct = row.optDouble("correct", 0);
			} catch (Exception e) {
			}
			try {
				stucorrect = row.optDouble("stucorrect", 0);
			} catch (Exception e) {
			}
			// Percent format multiplies by 100, so the fields are fractions: 0.85 shows as "85%".
			NumberFormat nf = NumberFormat.getPercentInstance();
			String previewcorrect = "正确率：" + nf.format(correct) + "（个人）"
					+ nf.format(stucorrect) + "（全班）";
			holder.previewcorrect.setText(previewcorrect);
			 
			String status=null;
			try {
				status = row.optString("endtime");
				// Only the presence of a non-empty "endtime" decides the status; its value is
				// never parsed.
				if (status!=null && status.length()>0){
					status="完成";
				}else{
					status="未完成";
				}
			} catch (Exception e) {
			}
			holder.status.setText(status);
			try {
				// "content" is itself a JSON string; if it does not parse, the content view is
				// cleared of the text of the previously recycled row.
				JSONObject content=new JSONObject(row.optString("content"));
				// replace images and audio with placeholders, strip other tags, entities and whitespace
				String c=content.optString("content","").replaceAll("(?i)<img.*?>","[图]").replaceAll("(?i)<audio.*?>","[声音]")
										.replaceAll("\\<.*?>|\\&[a-zA-Z]{1,10};|\\s", "");
				if(c==null || c.length()==0){
					// Fallback when the HTML body is empty: each entry in "contents" overwrites c,
					// so the last text, image or audio entry wins.
					JSONArray a=content.optJSONArray("contents");	
					if (a!=null){
						for(int i=0;i<a.length();i++){
							JSONObject o=a.optJSONObject(i);
							// Only the first key of each entry is read; entries are expected to
							// hold a single key, and one that is no object or has no key is skipped.
							if(o==null || o.length()==0) continue;
							String key=o.keys().next();
							if("text".equals(key)){
								c=o.getString(key).replaceAll("\\<.*?>|\\&[a-zA-Z]{1,10};|\\s", "");
							}else if("img".equals(key)){
								c="[图]";
							}else if("audio".equals(key)){
								c="[声音]";
							}
						}
					}
					
				}
				// Previews longer than 70 characters are cut to 70 and given "..." (100 chars show
				// as 70 + "...").
				if(c.length()>70){
					 holder.content.setText(c.substring(0, 70)+"...");
				}else{
					holder.content.setText(c);
				}

			} catch (JSONException e) { 
				holder.content.setText("");
			}			
		}
		return convertView;
	}

	/**
	 * Cached child views, stored as the row's tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView typename;
		TextView previewcorrect;
		TextView status;
		TextView content;
		LinearLayout list_item_layout;
	}

}
