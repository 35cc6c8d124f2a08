/*
 * Renders class records, held as JSON objects, into list rows of two kinds. A record with a
 * non-empty "addnewitem" string becomes an "add" row that shows only that text. Any other record
 * becomes a class row with an avatar, a teacher name, the class name, head counts, lesson progress
 * and a description. getView picks the row kind for each position and reuses a recycled view only
 * when its tag holder has the matching type; otherwise it inflates the layout for that kind.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaszAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this default with the caller's list by reference, so getCount and
	 * getItem read that list as it stands at each call.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;

	public ClaszAdapter(Context context, List<JSONObject> list) {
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
		// An out-of-range position yields null instead of throwing.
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
		JSONObject row = (JSONObject) getItem(position);
		// optString returns an empty string for a missing key, so a record without "addnewitem"
		// falls through to the class-row branch.
		String addnewitem=row.optString("addnewitem");
		if(addnewitem!=null && addnewitem.length()>0){
			AddNewHolder holder =null;
			// a null or differently typed recycled view makes this throw, so a fresh row is inflated
			try {
				holder = (AddNewHolder) convertView.getTag();
			} catch (Exception e) {
				convertView = inflater.inflate(R.layout.row_add_clasz, parent,
						false);
			}
			// The holder is null after a fresh inflate or when the reused view has no tag. In
			// either case the child views are looked up on the current convertView and cached in
			// its tag for later reuse.
			if (holder == null) {
				holder = new AddNewHolder();
				holder.addnewitem = (TextView) convertView
						.findViewById(R.id.addnewitem); 
				holder.list_item_layout = (LinearLayout) convertView
						.findViewById(R.id.list_item_layout);
				convertView.setTag(holder);
			} 
			if (row != null) {  
				holder.addnewitem.setText(addnewitem);			 
			} 	
		}else{
			ViewHolder holder =null;
			try {
				holder = (ViewHolder) convertView.getTag();
			} catch (Exception e) {
				convertView = inflater.inflate(R.layout.row_clasz, parent,
						false);
			}
			if (holder == null) {
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.clasztitle = (TextView) convertView
						.findViewById(R.id.clasztitle);
				holder.total = (TextView) convertView
						.findViewById(R.id.total);
				holder.lessontotal = (TextView) convertView
						.findViewById(R.id.lessontotal);			
				holder.comment = (TextView) convertView.findViewById(R.id.comment);	
				holder.list_item_layout = (LinearLayout) convertView
						.findViewById(R.id.list_item_layout);
				convertView.setTag(holder);
			} 
			if (row != null) { 
				// A non-empty URL loads with the default avatar shown until it arrives. Otherwise
				// the default drawable is loaded directly, so a recycled row never keeps the
				// previous record's picture.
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
				String claszname = null;
				try {
					claszname = row.getString("claszname");
				} catch (JSONException e) {
				}
				holder.clasztitle.setText(claszname);
				// Each label is built in one expression, so one missing key leaves the whole label
				// null and the view cleared. For example, stucount "25" and teacount "2" give
				// "学生:25人    老师:2人".
				String total = null;
				try {
					total = "学生:"+row.getString("stucount")+"人    "+"老师:"+ row.getString("teacount")+"人";
				} catch (JSONException e) {
				}
				holder.total.setText(total);
				String lessontotal=null;
				// For example, finishedcount "3" and SumCount "10" give "课程：3/10".
				try {
					lessontotal = "课程：" + row.getString("finishedcount") + "/" + row.getString("SumCount");
				} catch (JSONException e) {
				}
				holder.lessontotal.setText(lessontotal); 
				String comment = null;
				try {
					comment = "简介："+ row.getString("comment");
				} catch (JSONException e) {
				}
				holder.comment.setText(comment);	
				
			}			
		}
		 
		return convertView; 
	}

	class ViewHolder {
		TextView processbarbackground;
		TextView processbarforground; 
		ImageView avatar;
		TextView name;
		TextView clasztitle;
		TextView total;
		TextView lessontotal;
		TextView comment;
		LinearLayout list_item_layout;
	} 
	class AddNewHolder {
		TextView addnewitem; 
		LinearLayout list_item_layout;
	} 

}
