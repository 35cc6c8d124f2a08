/*
 * Binds lesson records, held as JSON objects, to list rows. Each row shows the teacher's avatar
 * and name, the lesson and catalog names, a running or ended status, and attendance, preview and
 * homework counts set against the class size, plus the start time. getView inflates a row only
 * when no recycled view is passed in and caches its child views in a ViewHolder tag. It then
 * refills every field from the record on each call. Because rows are recycled, each call sets
 * every text and the row background again, so nothing carries over from the record shown before.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaszLessonsAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;

	public ClaszLessonsAdapter(Context context, List<JSONObject> list) {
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
		// An out-of-range position yields null, and getView then skips filling the row.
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
			convertView = inflater.inflate(R.layout.row_lesson, parent, false);
		}
		// A freshly inflated row has no tag yet, so the holder is built once for each inflated
		// view and reused after that.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.catalogtitle = (TextView) convertView
					.findViewById(R.id.catalogtitle);
			holder.catalogname = (TextView) convertView
					.findViewById(R.id.catalogname);
			holder.startingon = (TextView) convertView.findViewById(R.id.startingon);
			holder.attendelabel = (TextView) convertView.findViewById(R.id.attendelabel);
			
			holder.prefinishedlabel = (TextView) convertView.findViewById(R.id.prefinishedlabel);
			holder.aftfinishedlabel = (TextView) convertView.findViewById(R.id.aftfinishedlabel);

			holder.starttime = (TextView) convertView.findViewById(R.id.starttime);		
			holder.list_item_layout = (LinearLayout) convertView
					.findViewById(R.id.list_item_layout);
			convertView.setTag(holder);
		}
		JSONObject row = (JSONObject) getItem(position);
		if (row != null) {
			// A non-empty URL loads with the default avatar as placeholder. Otherwise the default
			// drawable is loaded explicitly, replacing any picture left from a recycled row.
			String avatar = row.optString("avatar");
			if (avatar != null && avatar.length() > 0)
				Picasso.with(context).load(avatar)
						.placeholder(R.drawable.default_avatar)
						.into(holder.avatar);
			else
				Picasso.with(context).load(R.drawable.default_avatar)
						.into(holder.avatar);
			String name = null;
			try {
				name = row.getString("usertruename");
			} catch (JSONException e) {
			}
			holder.name.setText(name);
			String lessontitle = null;
			try {
				lessontitle = row.getString("lessonname");
			} catch (JSONException e) {
			}
			holder.catalogtitle.setText(lessontitle);
			String catalogname = null;
			try {
				catalogname = row.getString("catalogname");
			} catch (JSONException e) {
			}
			holder.catalogname.setText(catalogname);
			String startingon = null;
			String closed = null;
			// Resources supply the colours and backgrounds of the status cell below.
			Resources re = getContext().getResources();
			try {
				startingon = row.getString("startingon");
			} catch (JSONException e) {
			}
			try {
				closed = row.getString("closed");
			} catch (JSONException e) {
			}
			// startingon "1" with closed "0" marks the lesson as running, with green text on a
			// pink row. closed "1" marks it as ended, with grey text, whatever startingon holds.
			// Any other combination, including missing keys, leaves the status blank. The
			// background is set in every branch because a recycled row may still carry the pink
			// one.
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

			// stutotal is the shared denominator of the attendance, preview and homework labels.
			// For example, stutotal "30" with prefinishedcount "18" gives "预习：18/30".
			String stutotal = "";
			String stuattended = "";
			try {
				stutotal = row.getString("stutotal");
			} catch (JSONException e) {
			}
			try {
				stuattended = row.getString("stuattended");
			} catch (JSONException e) {
			}
			// A missing count prints as empty, e.g. "出席：/30".
			String attendelabel = "出席：" + stuattended + "/" + stutotal;
			holder.attendelabel.setText(attendelabel);
			
			String prefinishedcount = "";
			try {
				prefinishedcount = row.getString("prefinishedcount");
			} catch (JSONException e) {
			}  
			String prefinishedlabel = "预习：" + prefinishedcount + "/" + stutotal;
			holder.prefinishedlabel.setText(prefinishedlabel);
			
			String aftfinishedcount = "";
			try {
				aftfinishedcount = row.getString("aftfinishedcount");
			} catch (JSONException e) {
			}  
			String aftfinishedlabel = "作业：" + aftfinishedcount + "/" + stutotal;
			holder.aftfinishedlabel.setText(aftfinishedlabel); 

			
			// The start time is shown as sent, without parsing. A missing key leaves it null,
			// which clears the view.
			String starttime=null;
			try {
				starttime = row.getString("starttime");
			} catch (JSONException e) {
			} 
			holder.starttime.setText(starttime);		
			
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, so findViewById runs only when the holder is
	 * first built.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView catalogtitle;
		TextView catalogname;
		TextView startingon;
		TextView attendelabel;
		TextView prefinishedlabel;
		TextView aftfinishedlabel;
		TextView starttime; 
		LinearLayout list_item_layout;
	}

}
