/*
 * Binds a list of JSON objects, one per assigned work, to list rows showing an avatar image, a
 * name, an unread marker, a bracketed catalogue title, the catalogue name, a finished/total
 * progress count and a start time. getView reuses inflated rows through a ViewHolder kept as the
 * view tag, then reads each field on its own, so a missing key leaves only that field null while
 * the others still fill. The unread marker is the one value not taken from the JSON: it comes from
 * a UserDao lookup made each time a row is bound.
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
import cn.evberel.student.chat.db.UserDao;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorksAdapter extends BaseAdapter {
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private Context context;
    private LayoutInflater inflater;

    public WorksAdapter(Context context, List<JSONObject> argList) {
        super();
        this.context = context;
        list = argList;
        inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Out-of-range positions return null, which makes getView return the row without touching its
     * views.
     */
    @Override
    public Object getItem(int position) {
        JSONObject result = null;
        try {
            result = list.get(position);
        } catch (IndexOutOfBoundsException ex) {
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView catalogname;
        TextView catalogtitle;
        TextView processlabel;
        TextView starttime;
        TextView unread;
        LinearLayout list_item_layout;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (null == convertView)
            convertView = inflater.inflate(R.layout.row_work, parent, false);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (null == holder) {
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unread = (TextView) convertView.findViewById(R.id.unread_number);
            holder.catalogtitle = (TextView) convertView.findViewById(R.id.catalogtitle);
            holder.catalogname = (TextView) convertView.findViewById(R.id.catalogname);
            holder.processlabel = (TextView) convertView.findViewById(R.id.processlabel);
            holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
            holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);

            convertView.setTag(holder);
        }

        JSONObject item = (JSONObject) getItem(position);
        if (item != null) {
            // optString gives an empty string when avatar is absent, so absent and empty values
            // both get the default avatar drawable; a URL loads asynchronously with that drawable
            // shown until the image arrives.
            String avatar = item.optString("avatar");
            if (avatar != null && avatar.length() > 0)
                Picasso.with(context).load(avatar).placeholder(R.drawable.default_avatar).into(holder.avatar);
            else
                Picasso.with(context).load(R.drawable.default_avatar).into(holder.avatar);

            String name = null;
            try {
                name = item.getString("usertruename");
            } catch (JSONException ex) {
            }
            holder.name.setText(name);

            String catdirId;
            // The catdir text picks one of two ids passed to the record lookup below; any catdir
            // other than the exact preview string, including a missing one, maps to "22".
            if (item.optString("catdir").equals("课前预习")) {
                catdirId = "20";
            } else {
                catdirId = "22";
            }
            // 是否存在与此群组相关的记录，存在则显示未读标记
            boolean isExistRecord = UserDao.getInstance().isExist(item.optString("chatgroupId"),
                    item.optString("lessonId"), catdirId);

            // INVISIBLE rather than GONE keeps the marker's space, so rows keep the same layout
            // whether or not a record exists.
            if (isExistRecord) {
                holder.unread.setVisibility(View.VISIBLE);
            } else {
                holder.unread.setVisibility(View.INVISIBLE);
            }

            String catitlelab = null;
            String catdir = null;
            try {
                catdir = item.getString("catdir");
            } catch (JSONException ex) {
            }
            try {
                // Builds "[catdir]lessonname", e.g. catdir "课前预习" with lessonname "Unit 1" gives
                // "[课前预习]Unit 1"; if lessonname is missing, the title stays null.
                catitlelab = "[" + catdir + "]" + item.getString("lessonname");
            } catch (JSONException ex) {
            }
            holder.catalogtitle.setText(catitlelab);

            String catalogname = null;
            try {
                catalogname = item.getString("catalogname");
            } catch (JSONException ex) {
            }
            holder.catalogname.setText(catalogname);

            String stucount = null, finishstucount = null;
            try {
                stucount = item.getString("stucount");
            } catch (JSONException ex) {
            }
            try {
                finishstucount = item.getString("finishstucount");
            } catch (JSONException ex) {
            }
            // Both counts are read as strings and joined as finished/total, e.g. finishstucount 12
            // and stucount 30 give "进度：12/30".
            String processlabel = "进度：" + finishstucount + "/" + stucount;
            holder.processlabel.setText(processlabel);

            String starttime = null;
            try {
                starttime = item.getString("starttime");
            } catch (JSONException ex) {
            }
            holder.starttime.setText(starttime);
        }
        return convertView;
    }
}
