/*
 * Binds lesson summaries held as JSONObjects to row_lessons rows, caching each row's views in a
 * ViewHolder on its tag. For each row getView loads the teacher avatar with Picasso, shows an
 * unread marker when UserDao reports a matching stored notice, derives a status text and row
 * background from the startingon and closed flags, and builds attendance, preview and homework
 * counts against the student total. Fields missing from the JSON leave their views empty rather
 * than failing the row.
 */
package cn.evberel.student.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;
import cn.evberel.student.chat.db.UserDao;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonsAdapter extends BaseAdapter {


	private Context context;
	private LayoutInflater inflater;

	private List<JSONObject> list = new ArrayList<JSONObject>();

	public LessonsAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		// The list is held by reference; getCount reads its current size, so changes show after
		// the adapter is notified.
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

		// Out-of-range positions give null, which makes getView skip binding and leave the row's
		// old content.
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
			convertView = inflater.inflate(R.layout.row_lessons, parent, false);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();

			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);

			holder.unread = (TextView) convertView
					.findViewById(R.id.unread_number);

			holder.catalogtitle = (TextView) convertView
					.findViewById(R.id.catalogtitle);

			holder.catalogname = (TextView) convertView
					.findViewById(R.id.catalogname);

			holder.startingon = (TextView)convertView.findViewById(R.id.startingon);

			holder.attendelabel = (TextView) convertView
					.findViewById(R.id.attendelabel);

			holder.prefinishedlabel = (TextView) convertView
					.findViewById(R.id.prefinishedlabel);

			holder.aftfinishedlabel = (TextView) convertView
					.findViewById(R.id.aftfinishedlabel);

			holder.starttime = (TextView)convertView.findViewById(R.id.starttime);
			
			holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);

			convertView.setTag(holder);
		}

		JSONObject row = (JSONObject)this.getItem(position);

		if (row != null) {

			// optString gives an empty string for a missing key, so the default avatar path is
			// taken; Picasso replaces any earlier load aimed at this recycled ImageView.
			String avatar = row.optString("avatar");

			if (avatar != null && avatar.length() > 0) {
				Picasso.with(context).load(avatar).placeholder(R.drawable.default_avatar).into(holder.avatar);
			} else {
				Picasso.with(context).load(R.drawable.default_avatar).into(holder.avatar);
			}

			String name = null;
			try {
				name = row.getString("usertruename");
			} catch (JSONException e) {}
			holder.name.setText(name);

			// show the unread marker when a stored notice of type "21" exists for this lesson
			String chatgroupId = row.optString("chatgroupId");
			String lessonId = row.optString("lessonId");
			boolean hasnotice = UserDao.getInstance().isExist(chatgroupId, lessonId, "21");

			// INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
			// shift between read and unread lessons.
			if (hasnotice) {
				holder.unread.setVisibility(View.VISIBLE);
			} else {
				holder.unread.setVisibility(View.INVISIBLE);
			}

			String lessonname = null;
			try {
				lessonname = row.getString("lessonname");
			} catch (JSONException e) {}
			holder.catalogtitle.setText(lessonname);

			String startingon = null;
			String closed = null;
			
			Resources re = this.getContext().getResources();
			
			// Each missing field stays null (the counts below stay empty, not "null" in their
			// labels), and setText with null shows an empty view.
			try {
				startingon = row.getString("startingon");
			} catch (JSONException e) {}

			try {
				closed = row.getString("closed");
			} catch (JSONException e) {}
			
			
			// Flags are compared as strings: startingon "1" with closed "0" gives "正上课" in green
			// on the pink background, any closed "1" gives "已结束" in gray, and every other pair,
			// such as both missing, clears the text. Each branch sets the background too, so a
			// recycled row never keeps another lesson's colour.
			if ("1".equals(startingon) && "0".equals(closed)) {				
				holder.startingon.setText("正上课");
				holder.startingon.setTextColor(re.getColor(R.color.main_green));
				
				convertView.setBackgroundDrawable(re.getDrawable(R.drawable.listview_lessons_pink));
			} else if ("1".equals(closed)) {
				holder.startingon.setText("已结束");
				holder.startingon.setTextColor(re.getColor(R.color.gray_text));
				
				convertView.setBackgroundDrawable(re.getDrawable(R.drawable.listview_background_white));
			} else {
				holder.startingon.setText("");
				
				convertView.setBackgroundDrawable(re.getDrawable(R.drawable.listview_background_white));
			}

			String catalogname = null;
			try {
				catalogname = row.getString("catalogname");
			} catch (JSONException e) {}
			holder.catalogname.setText(catalogname);

			// Starting from empty strings, a missing count appears blank, e.g. stuattended missing
			// and stutotal 30 yields "出席：/30"; the same total is used by all three labels.
			String stutotal = "";
			String stuattended = "";

			try {
				stutotal = row.getString("stutotal");
			} catch (JSONException e) {}
			try {
				stuattended = row.getString("stuattended");
			} catch (JSONException e) {}
			String attendelabel = "出席：" + stuattended + "/" + stutotal;
			holder.attendelabel.setText(attendelabel);

			String prefinishedcount = "";
			try {
				prefinishedcount = row.getString("prefinishedcount");
			} catch (JSONException e) {}
			String prefinishedlabel  = "预习：" + prefinishedcount + "/" + stutotal;
			holder.prefinishedlabel.setText(prefinishedlabel);

			String aftfinishedcount = "";
			try {
				aftfinishedcount = row.getString("aftfinishedcount");
			} catch (JSONException e) {}
			String aftfinishedlabel = "作业：" +aftfinishedcount + "/" + stutotal;
			holder.aftfinishedlabel.setText(aftfinishedlabel);


			String starttime = null;
			try {
				starttime = row.getString("starttime");
			} catch (JSONException e) {}
			holder.starttime.setText(starttime);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views so each is looked up only once per inflated row.
	 */
	class ViewHolder {

		TextView name;
		TextView unread;
		TextView catalogtitle;
		TextView catalogname;
		TextView startingon;
		TextView attendelabel;
		TextView prefinishedlabel;
		TextView aftfinishedlabel;
		TextView starttime;
		ImageView avatar;
		LinearLayout list_item_layout;
	}
}
