/*
 * Lists live broadcasts held as JSONObjects in row_live rows, showing a picture, title, applicant,
 * start time and a type badge. getView compares the date part of each start time with today's date
 * to choose one of three badge texts and to tint the row background. Row views are cached in a
 * ViewHolder on the row's tag, and a missing or empty picture URL falls back to a bundled default
 * image.
 */
package cn.evberel.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LivesAdapter  extends BaseAdapter {

	private Context context;
	
	private LayoutInflater inflater;
	
	private List<JSONObject> list = new ArrayList<JSONObject>();
	
	public LivesAdapter(Context context, List<JSONObject> list) {
		
		this.context = context;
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
		
		// The item is fetched before the view is prepared; null from an out-of-range position
		// leaves the row unbound.
		JSONObject row = (JSONObject)getItem(position);
		
		ViewHolder holder = null;
		
		// a null convertView throws here and a new row is inflated
		try {
			holder = (ViewHolder) convertView.getTag();
		} catch (Exception e) {
			
			convertView = inflater.inflate(R.layout.row_live, parent, false);
			
		}
		
		// A non-null convertView without a tag also gets a fresh holder here, built from its
		// existing child views.
		if (holder == null) {
			holder = new ViewHolder();
			
			holder.livepic = (ImageView) convertView.findViewById(R.id.livepic);
			
			holder.livetitle = (TextView) convertView.findViewById(R.id.livetitle); 
			
			holder.owner = (TextView) convertView.findViewById(R.id.owner);			
			
			holder.livetime = (TextView) convertView.findViewById(R.id.livetime);
			
			holder.livetype = (TextView) convertView.findViewById(R.id.livetype);
			
			holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);

			convertView.setTag(holder);
		}

		if (row != null) {
			// optString returns an empty string for a missing picurl, which selects
			// default_image2; a real URL shows default_image while Picasso loads it.
			String livepic = row.optString("picurl");
			if (livepic != null && livepic.length() > 0) {
				Picasso.with(context).load(livepic).placeholder(R.drawable.default_image).into(holder.livepic);
			} else {
				
				Picasso.with(context).load(R.drawable.default_image2).into(holder.livepic);
				
			}
			
			String livetitle = null;
			try {
				livetitle = row.getString("livetitle");
			} catch (JSONException e) {}
			holder.livetitle.setText(livetitle);
			
			if (livetitle != null && livetitle.length() > 0) {
				holder.livetitle.setText(livetitle);
			} else {
				holder.livetitle.setText("暂无节目");
			}
			
			String speaker = null;
			try {
				// If owner is missing the prefix is dropped too, since speaker stays null and the
				// view shows nothing.
				speaker = "申请人：" + row.getString("owner");
			} catch (JSONException e) {}
			holder.owner.setText(speaker);
			
			String livetime = null;
			String starttime = "";
			try {
				starttime = row.getString("starttime");
				
				livetime = "开始时间：" + starttime;
			} catch (JSONException e) {}
			holder.livetime.setText(livetime);
			
			// Today's date is formatted in the device's default time zone as yyyy-MM-dd.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			String date = sdf.format(new Date());
			
			if (starttime != null && starttime.length() > 0) {
				
				// compare the date part of the start time with today
				starttime = starttime.substring(0,  10);
				
				// Zero-padded yyyy-MM-dd strings sort in date order, so compareTo works as a date
				// comparison: a later day gives "节目预告" with a faint yellow tint (alpha 20), the
				// same day "正在直播" with a faint green tint (alpha 10), and an earlier day "视频点播" on
				// opaque light gray.
				if (starttime.compareTo(date) > 0) {
					holder.livetype.setText("节目预告");				
					holder.list_item_layout.setBackgroundColor(Color.argb(20,250, 250, 0));
				} else if (starttime.compareTo(date) == 0) {
					holder.livetype.setText("正在直播");
					holder.list_item_layout.setBackgroundColor(Color.argb(10, 0, 250, 0));
				} else {
					holder.livetype.setText("视频点播");
					holder.list_item_layout.setBackgroundColor(Color.rgb(245, 245, 245));
				}
				
				holder.livetype.setVisibility(View.VISIBLE);
				holder.livetype.setTextColor(Color.WHITE);
			} else {
				// Without a start time the badge is hidden with GONE, removing its space from the
				// row.
				holder.livetype.setVisibility(View.GONE);
			}
			
			
		}
		
        return convertView;
	}
	
	class ViewHolder {
		
		TextView livetitle;
		TextView owner;
		TextView livetime;
		TextView livetype;
		
		ImageView livepic;
		
		LinearLayout list_item_layout;
	}

}
