/*
 * Lists document records, held as JSON objects. Each row shows the file extension, the title
 * prefixed by its category, the creation time, a description and a view count. getView reuses
 * recycled rows through a ViewHolder tag and refills every field on each call. The creation time
 * is parsed from text into a Date and handed to DateUtils.getTimestampString for display.
 */
package cn.evberel.student.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;
import cn.evberel.student.chat.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the lint warning about building a SimpleDateFormat without an explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class DocsAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;

	public DocsAdapter(Context context, List<JSONObject> list) {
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
		// An out-of-range position yields null, and getView then leaves the row unfilled.
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_doc, parent, false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.ext = (TextView) convertView.findViewById(R.id.ext);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.createtime = (TextView) convertView.findViewById(R.id.createtime);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.browsecount = (TextView) convertView.findViewById(R.id.browsecount);
			
			holder.list_item_layout = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}
		JSONObject row = (JSONObject) getItem(position);
		if (row != null) {
			String ext = null;
			try {
				ext = row.getString("ext");
			} catch (JSONException e) {
			}
			holder.ext.setText(ext);
			String name = null;
			String catdir = null;
			try {
				name = row.getString("title");
			} catch (JSONException e) {
			}
			try {
				catdir = row.getString("catdir");
			} catch (JSONException e) {
			}
			// The category goes in brackets before the title, so catdir "Math" and title "Notes"
			// give "[Math]Notes". A missing key is concatenated as the text "null".
			String title = "[" + catdir + "]" + name;			
			holder.title.setText(title);
			String createtime = null;
			// The formatter is built on every call and accepts only text in the "yyyy-MM-dd HH:mm"
			// form.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// The date starts as the current time, so a missing or unparsable createtime shows the
			// time the row was drawn.
			Date date=new Date();
			try {
				createtime = row.getString("createtime");
			} catch (JSONException e) {
			}
			if (createtime != null) {
				try {
					date=sdf.parse(createtime);
				} catch (ParseException e) {
				}
			}
			holder.createtime.setText(DateUtils.getTimestampString(date));
			
			String description = null;
			try {
				description = row.getString("description");
			} catch (JSONException e) {
			}
			holder.description.setText(description);
			
			String browsecount = null;
			try {
				// For example, a browsecount of 42 gives "浏览：42". A missing key leaves the label
				// null, which clears the view.
				browsecount =  "浏览："+ row.getString("browsecount");
			} catch (JSONException e) {
			}
			holder.browsecount.setText(browsecount);
		}
		return convertView;
	}

	class ViewHolder {
		TextView ext;  
		TextView title;
		TextView createtime;
		TextView description;
		TextView browsecount;
		LinearLayout list_item_layout;
	}

}
