/*
 * Binds lesson records held as JSONObjects to row_lessons rows for a simpler list than
 * LessonsAdapter, showing only the avatar, teacher name, catalog name, attendance, preview and
 * homework counts and start time. Views of the layout that getView does not touch, such as the
 * unread marker and status text, keep whatever the layout defines. Row views are cached in a
 * ViewHolder on each row's tag, and out-of-range positions leave a row unbound.
 */
package cn.evberel.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;
import cn.evberel.student.chat.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsListAdapter extends BaseAdapter {


	private Context context;

	private LayoutInflater inflater;

	private List<JSONObject> list = new ArrayList<JSONObject>();

	public LessonsListAdapter(Context context, List<JSONObject> list) {

		this.context = context;
		// Keeps the caller's list by reference; changes show once the adapter is notified.
		this.list = list;
		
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
					.inflate(R.layout.row_lessons, parent, false);
			
		}

		// The holder is created once per new row and kept as its tag, so later binds skip
		// findViewById.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			
			holder.catalogtitle = (TextView) convertView.findViewById(R.id.catalogtitle);
			
			holder.attendelabel = (TextView) convertView.findViewById(R.id.attendelabel);
			
			holder.prefinishedlabel = (TextView)convertView.findViewById(R.id.prefinishedlabel);
			
			holder.aftfinishedlabel = (TextView) convertView.findViewById(R.id.aftfinishedlabel);
			
			holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
			
			holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);

			convertView.setTag(holder);
		}

		JSONObject row = (JSONObject) this.getItem(position);

		if (row != null) {

			String username = null; 
			try {
				username = row.getString("username");
			} catch (JSONException e) {}
			
			// The avatar is set from the username through UserUtils; a missing username is passed
			// on as null.
			UserUtils.setUserAvatar(getContext(), username, holder.avatar);
			
			String name = null; 
			try {
				name = row.getString("usertruename");
			} catch (JSONException e) {}
			
			holder.name.setText(name);
			
			String catalogtitle = null;
			// The catalogtitle view is filled from the catalogname field, not from lessonname as
			// in LessonsAdapter.
			try {
				catalogtitle = row.getString("catalogname");
			} catch (JSONException e) {}
			holder.catalogtitle.setText(catalogtitle);
			
			// These defaults are null, and string concatenation turns a null into the text "null",
			// so a missing count shows as e.g. "出席：null/30" where LessonsAdapter would show
			// "出席：/30".
			String stutotal = null;
			String stuattended = null;
			
			try {
				stutotal = row.getString("stutotal");
			} catch (JSONException e) {}
			try {
				stuattended = row.getString("stuattended");
			} catch (JSONException e) {}
			String attendelabel = "出席：" + stuattended + "/" + stutotal;
			holder.attendelabel.setText(attendelabel);
			
			
			
			String prefinishedcount = null;
			try {
				prefinishedcount = row.getString("prefinishedcount");
			} catch (JSONException e) {}
			String prefinishedlabel  = "预习：" + prefinishedcount + "/" + stutotal;			
			holder.prefinishedlabel.setText(prefinishedlabel);
			
			String aftfinishedcount = null;
			try {
				aftfinishedcount = row.getString("aftfinishedcount");
			} catch (JSONException e) {}
			String aftfinishedlabel = "作业：" +aftfinishedcount + "/" + stutotal;
			holder.aftfinishedlabel.setText(aftfinishedlabel);
			
			
			String starttime = null;
			try {
				starttime = row.getString("starttime");
			} catch (JSONException e) {}
			// starttime stays null when absent, which clears the view on a recycled row.
			holder.starttime.setText(starttime);
		}

		return convertView;
	}

	class ViewHolder {

		TextView name; 
		TextView catalogtitle;
		TextView attendelabel;
		TextView prefinishedlabel;
		TextView aftfinishedlabel;
		TextView starttime;
		ImageView avatar;
		LinearLayout list_item_layout;
	}
}
