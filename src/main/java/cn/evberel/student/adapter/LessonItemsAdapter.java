/*
 * Adapts a list of ItemBase question records for a ListView, inflating row_lessonitem rows and
 * caching their views in a ViewHolder stored as each row's tag. getView reads each item through
 * getItem, then fills in the type label, a percent correct rate, a finished/total count, a
 * plain-text preview of the question body parsed from its JSON content, and the creation time. The
 * list is kept by reference, so the caller changes it and then notifies the adapter.
 */
package cn.evberel.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.student.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonItemsAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private List<ItemBase> list = new ArrayList<ItemBase>();

	public LessonItemsAdapter(Context context, List<ItemBase> mListItems) {

		this.context = context;
		// The caller's list object is kept, not copied; getCount reads its size on every call.
		list = mListItems;
		
		inflater = LayoutInflater.from(context);
	}

	public Context getContext() {
		return this.context;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// An out-of-range position yields null instead of throwing, and getView then leaves the
		// row's previous texts in place.
		Object item = null;
		try {
			item = list.get(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.row_lessonitem, parent, false);
			
		}

		// The holder is built once per inflated row, so findViewById runs only for new rows and
		// recycled rows reuse the cached views.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();

			holder.typename = (TextView) convertView.findViewById(R.id.typename);
			
			holder.stucorrect = (TextView) convertView.findViewById(R.id.stucorrect);
			
			holder.count = (TextView) convertView.findViewById(R.id.count);
			
			holder.content = (TextView) convertView.findViewById(R.id.content);
			
			holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			
			holder.list_item_layout = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout);

			convertView.setTag(holder);
		}

		ItemBase row = (ItemBase) this.getItem(position);

		if (row != null) {
		
			String stype = row.getStype();
			holder.typename.setText(stype+"题");
			
			double stucorrect = row.getStucorrect();
			// NaN is shown as 0%; otherwise the percent format scales the fraction, e.g. 0.5 is
			// shown as 50% in common locales.
			if (Double.isNaN(stucorrect)) {
				stucorrect = 0;
			}
			String correc = "正确率：" + NumberFormat.getPercentInstance().format(stucorrect);
			holder.stucorrect.setText(correc);
			
			int stustotal = row.getStustotal();
			int stusfinished = row.getStusfinished();
			String count = "完成人数：" + stusfinished + "/"+ stustotal;
			holder.count.setText(count);

			// A JSON parse failure clears the content view, which a recycled row may still fill.
			JSONObject content;
			try {
				content = new JSONObject(row.getContent());	
				
				// optString gives an empty string for a missing content key, which leads to the
				// contents array below.
				String c = content.optString("content", "");
				
				// replace media tags with placeholders, then strip remaining tags, entities and whitespace
				c = c.replaceAll("(?i)<img.*?>", "[图]").replaceAll("(?i)<audio.*?>", "[声音]").replaceAll("\\<.*?>|\\&[a-zA-Z]{1,10};|\\s","");
				
				// Each recognized entry overwrites c, so the last text, img or audio entry decides
				// the preview, and entries with other keys leave c unchanged.
				if (c == null || c.length()==0) {
					
					JSONArray a = content.optJSONArray("contents");
					if (a != null) {
						for (int i=0; i<a.length(); i++) {
							JSONObject o = a.optJSONObject(i);	
							// Only the first key of each entry is read; an entry that is no object
							// or has no key is skipped.
							if (o == null || o.length() == 0) continue;
							String key = o.keys().next();
							
							if (key.equals("text")) {
								c = o.getString(key).replaceAll("\\<.*?>|\\&[a-zA-Z]{1,10};|\\s","");
							} else if (key.equals("img")) {
								c = "[图]";
							} else if (key.equals("audio")) {
								c = "[声音]";
							}
						}
					}
				}
				
				// A preview longer than 70 characters is cut to its first 70 plus "...", so at
				// most 73 characters are shown.
				if (c.length() > 70) {
					c = c.substring(0, 70) + "...";
					
					holder.content.setText(c);
				} else {
					holder.content.setText(c);					
				}
				
			} catch (JSONException e) {
				holder.content.setText("");
			}

			String createtime = row.getCreatetime();
			holder.createtime.setText(createtime);

		}

		return convertView;
	}

	class ViewHolder {

		TextView typename;
		TextView stucorrect;
		TextView count;
		TextView content;
		TextView createtime;
		LinearLayout list_item_layout;
	}

}
