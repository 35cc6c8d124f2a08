/*
 * A BaseAdapter over a list of JSONObject rows. Each row inflates row_claszgroup and fills name,
 * master and comment with optString, so missing keys show as empty. A ViewHolder on the view's tag
 * caches the lookups.
 */
package cn.evberel.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evberel.student.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索到的班群：群名、群主、简介
 */
public class SeachClaszGroupsAdapter extends BaseAdapter {
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private LayoutInflater inflater;

	public SeachClaszGroupsAdapter(Context context, List<JSONObject> list) {
		// Keeps the caller's list object, so changes to it show after notifyDataSetChanged.
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		try {
			// A position out of range returns null instead of throwing.
			o = list.get(position);
		} catch (IndexOutOfBoundsException e) {
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_claszgroup, parent, false);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Checking the tag also covers a recycled view that was never given a holder.
		if (holder == null) {
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.master = (TextView) convertView.findViewById(R.id.master);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			convertView.setTag(holder);
		}
		JSONObject row = (JSONObject) getItem(position);
		// A null row leaves the recycled view's old texts in place.
		if (row != null) {
			holder.name.setText(row.optString("name"));
			holder.master.setText(row.optString("master"));
			holder.comment.setText(row.optString("comment"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView name;
		TextView master;
		TextView comment;
	}

}
