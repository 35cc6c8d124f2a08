/*
 * Binds course rows given as JSON objects to row_course views. Each row shows an avatar loaded
 * with Picasso, a name, a course title, a class title with student count, and a two-part progress
 * bar. The bar's widths are the layout weights finishedcount/sumcount and its remainder. getView
 * reuses recycled views and caches their children in a ViewHolder stored as the view's tag.
 * Missing JSON keys are caught one by one, so a partial row still binds with empty or default
 * values.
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

public class CourseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's own list object, so later changes
     * the caller makes to it are what the adapter reads.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();

    public CourseAdapter(Context context, List<JSONObject> list) {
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
        // An out-of-range position yields null, and getView then leaves the row's old contents in
        // place.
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
        TextView name, coursetitle, clasztitle;
        TextView processlabel, processbarforground, processbarbackground;
        LinearLayout list_item_layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled view; attachToRoot is false because the
            // ListView adds the row itself.
            convertView = inflater.inflate(R.layout.row_course, parent, false);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A holder is built once per inflated view and kept as its tag, so recycled rows skip the
        // findViewById lookups.
        if (holder == null) {
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.coursetitle = (TextView) convertView.findViewById(R.id.coursetitle);
            holder.clasztitle = (TextView) convertView.findViewById(R.id.clasztitle);
            holder.processlabel = (TextView) convertView.findViewById(R.id.processlabel);
            holder.processbarforground = (TextView) convertView.findViewById(R.id.processbarforground);
            holder.processbarbackground = (TextView) convertView.findViewById(R.id.processbarbackground);
            holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
        JSONObject row = (JSONObject) getItem(position);
        if (row != null) {
            // optString returns an empty string for a missing key, which sends the row to the
            // default-avatar branch.
            String avatar = row.optString("avatar");
            if (avatar!=null && avatar.length()>0) {
                Picasso.with(context).load(avatar).placeholder(R.drawable.default_avatar).into(holder.avatar);
            } else {
                Picasso.with(context).load(R.drawable.default_avatar).into(holder.avatar);
            }
            String name = null;
            try {
                // getString throws when the key is absent; the exception is swallowed and null is
                // passed to setText.
                name = row.getString("usertruename");
            } catch (JSONException e) {
            }
            holder.name.setText(name);

            String coursetitle = null;
            try {
                coursetitle = row.getString("coursename");
            } catch (JSONException e) {
            }
            holder.coursetitle.setText(coursetitle);

            String clasztitle = null;
            try {
                clasztitle = row.getString("claszname");
            } catch (JSONException e) {
            }
            try {
                // If claszname was missing, the concatenation starts with the text "null"; if
                // stucount is missing, the exception fires before assignment and the title stays
                // as it was.
                clasztitle += " 人数(" + (row.getString("stucount")) + ")";
            } catch (JSONException e) {
            }
            holder.clasztitle.setText(clasztitle);

            // Defaults of 1 and 0 give an empty bar when the counts are missing.
            int sumcount = 1, finishedcount = 0;
            try {
                sumcount = row.getInt("sumcount");
            } catch (JSONException e) {
            }
            try {
                finishedcount = row.getInt("finishedcount");
            } catch (JSONException e) {
            }
            float fweight=0, bweight=1;
            // Guards the division: with sumcount 0 or below the weights stay 0 and 1, a bar that
            // is all background. For 3 of 12 done, fweight is 0.25 and bweight 0.75.
            if (sumcount > 0) {
                fweight = (float) finishedcount / sumcount;
                bweight = 1- fweight;
            }
            holder.processbarforground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, fweight));
            holder.processbarbackground.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, bweight));
            // the count label goes on the wider bar; the other bar is cleared for recycled rows
            if(fweight>0.5f) {
                // Exactly half done, such as 6/12 with fweight 0.5, falls to the else branch and
                // labels the background bar.
                holder.processbarforground.setText(finishedcount + "/" + sumcount);
                holder.processbarbackground.setText("");
            } else {
                holder.processbarbackground.setText(finishedcount + "/" + sumcount);
                holder.processbarforground.setText("");
            }
        }

        return convertView;
    }
}
