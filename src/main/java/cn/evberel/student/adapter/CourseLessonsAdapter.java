/*
 * Binds lesson rows given as JSON objects to row_lesson views, reusing recycled views through a
 * ViewHolder kept in the view's tag. Each row gets an avatar set through UserUtils by username, a
 * name, a catalog title and a start time. A status label and row background come from the
 * startingon and closed flags. Three labels (attendance, preview and homework) count students
 * against the shared stutotal. Each JSON read is caught on its own, so a missing key blanks only
 * that field.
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
import cn.evberel.student.chat.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseLessonsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor stores the caller's list object in place of this empty one, so the adapter
     * reads the caller's later changes.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();

    public CourseLessonsAdapter(Context context, List<JSONObject> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        // An out-of-range position yields null, and getView then leaves the recycled row
        // unchanged.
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

    class ViewHolder {
        ImageView avatar;
        TextView name, catalogtitle, startingon;
        TextView attendelabel, prefinishedlabel, aftfinishedlabel;
        TextView starttime;
        LinearLayout list_item_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_lesson, parent, false); // parent is the listview
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Built once per inflated view and stored as its tag, so rebinding a recycled row skips
        // findViewById.
        if (holder == null) {
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.catalogtitle = (TextView) convertView.findViewById(R.id.catalogtitle);
            holder.startingon = (TextView) convertView.findViewById(R.id.startingon);
            holder.attendelabel = (TextView) convertView.findViewById(R.id.attendelabel);
            holder.prefinishedlabel = (TextView) convertView.findViewById(R.id.prefinishedlabel);
            holder.aftfinishedlabel = (TextView) convertView.findViewById(R.id.aftfinishedlabel);
            holder.starttime = (TextView) convertView.findViewById(R.id.starttime);
            holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
        JSONObject row = (JSONObject) getItem(position);
        if (row != null) {
            String username = null;
            try {
                // If the key is absent, username stays null and is handed to UserUtils as is.
                username = row.getString("username");
            } catch (JSONException e) {
            }
            UserUtils.setUserAvatar(getContext(), username, holder.avatar);  
            
            String name = null;
            try {
                name = row.getString("usertruename");
            } catch (JSONException e) {
            }
            // A missing usertruename leaves null here, and null is what setText receives.
            holder.name.setText(name);

            String coursetitle = null;
            try {
                coursetitle = row.getString("catalogname");
            } catch (JSONException e) {
            }
            holder.catalogtitle.setText(coursetitle);

            String startingon = null, closed = null;
            // Looked up once per bind and used below for both the status colours and the row
            // backgrounds.
            Resources re = getContext().getResources();
            try {
                startingon = row.getString("startingon");
            } catch (JSONException e) {
            }
            try {
                closed = row.getString("closed");
            } catch (JSONException e) {
            }
            // The flags are compared as exact strings. startingon "1" with closed "0" means in
            // progress; closed "1" means ended whatever startingon is; any other pair, or a
            // missing flag, clears the label.
            if ("1".equals(startingon) && "0".equals(closed)) {
                holder.startingon.setText("正上课");
                holder.startingon.setTextColor(re.getColor(R.color.main_green));
                // Every branch sets the background because rows are recycled.
                convertView.setBackgroundDrawable(re.getDrawable(R.drawable.listview_lessons_pink));
            } else if ("1".equals(closed)) {
                holder.startingon.setText("已结束");
                holder.startingon.setTextColor(re.getColor(R.color.gray_text));
                convertView.setBackgroundDrawable(re.getDrawable(R.drawable.listview_background_white));
            } else {
                holder.startingon.setText("");
                convertView.setBackgroundDrawable(re.getDrawable(R.drawable.listview_background_white));
            }

            // Empty-string defaults, unlike the null used for the text fields above, keep absent
            // counts out of the labels. stutotal is the denominator of all three labels.
            String stutotal = "", stuattended = "";
            try {
                stutotal = row.getString("stutotal");
            } catch (JSONException e) {
            }
            try {
                stuattended = row.getString("stuattended");
            } catch (JSONException e) {
            }
            // Missing counts are concatenated as empty, e.g. "出席：/30".
            String attendelabel = "出席：" + stuattended + "/" + stutotal;
            holder.attendelabel.setText(attendelabel);

            String prefinishedcount = "";
            try {
                prefinishedcount = row.getString("prefinishedcount");
            } catch (JSONException e) {
            }
            // For prefinishedcount "12" and stutotal "30" this gives "预习：12/30".
            String prefinishedlabel = "预习：" + prefinishedcount + "/" + stutotal;
            holder.prefinishedlabel.setText(prefinishedlabel);

            String aftfinishedcount = "";
            try {
                aftfinishedcount = row.getString("aftfinishedcount");
            } catch (JSONException e) {
            }
            // Same pattern for homework: aftfinishedcount "8" over stutotal "30" gives "作业：8/30".
            String aftfinishedlabel = "作业：" + aftfinishedcount + "/" + stutotal;
            holder.aftfinishedlabel.setText(aftfinishedlabel);

            String starttime = null;
            try {
                starttime = row.getString("starttime");
            } catch (JSONException e) {
            }
            // The start time is shown exactly as the server sent it, with no parsing, or as null
            // when the key is absent.
            holder.starttime.setText(starttime);

        }
        return convertView;
    }
}
