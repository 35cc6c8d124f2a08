/*
 * Binds a list of JSON objects, one per preview question, to list rows showing the question type,
 * two correctness percentages, a done or not-done status and a plain-text snippet of the question
 * body. getView gets each object through getItem and caches the row's child views in a ViewHolder
 * stored as the row tag. It then fills each field on its own, swallowing JSON errors so a
 * malformed entry leaves only the affected fields blank or unchanged.
 */
package cn.evberel.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewItemsAdapter extends BaseAdapter {
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private Context context;
    private LayoutInflater inflater;

    public PreviewItemsAdapter(Context context, List<JSONObject> argList) {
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
     * Out-of-range positions return null rather than throwing, and getView then returns the row
     * without touching its views.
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
        TextView typename, previewcorrect, status, content;
        LinearLayout list_item_layout;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (null == convertView)
            convertView = inflater.inflate(R.layout.row_previewitem, parent, false);
        // A recycled row already carries its ViewHolder as tag, so the findViewById lookups below
        // run only once per inflated row.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        if (null == holder) {
            holder = new ViewHolder();
            holder.typename = (TextView) convertView.findViewById(R.id.typename);
            holder.previewcorrect = (TextView) convertView.findViewById(R.id.previewcorrect);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.list_item_layout = (LinearLayout) convertView.findViewById(R.id.list_item_layout);
            convertView.setTag(holder);
        }
        JSONObject item = (JSONObject) getItem(position);
        if (item != null) {
            String typename = null;
            try {
                typename = item.getString("stype");
            } catch (JSONException ex) {
            }
            holder.typename.setText(typename + "题");
            Double correct = null, stucorrect = null;
            try {
                correct = item.optDouble("correct");
            } catch (Exception ex) {
            }
            try {
                stucorrect = item.optDouble("stucorrect");
            } catch (Exception ex) {
            }
            // The percent format multiplies by 100 and rounds to whole percents, e.g. 0.856 shows
            // as 86%; the first value is labelled personal and the second class-wide.
            NumberFormat percentFormat = NumberFormat.getPercentInstance();
            String previewcorrect = "正确率：" + percentFormat.format(correct) + "(个人）" + percentFormat.format(stucorrect)
                    + "（全班）";
            holder.previewcorrect.setText(previewcorrect);
            String status = null;
            try {
                // optString yields an empty string for a missing endtime, so any non-empty endtime
                // marks the item done and anything else marks it not done.
                status = item.optString("endtime");
                if (status != null && status.length() > 0)
                    status = "完成";
                else
                    status = "未完成";
            } catch (Exception ex) {
            }
            holder.status.setText(status);

            try {
                // The content field is itself a JSON string and is parsed a second time; if that
                // parse fails, the rest is skipped and the snippet view keeps its previous text.
                JSONObject contentObj = new JSONObject(item.optString("content"));
                String content = contentObj.optString("content", "");
                // Image and audio tags become placeholders before the generic pass strips the
                // remaining tags, HTML entities of one to ten letters and all whitespace; e.g.
                // "<p>Hi&nbsp;there <img src=x></p>" becomes "Hithere[图]".
                content = content.replaceAll("(?i)<img.*?>", "[图]").replaceAll("(?i)<audio.*?>", "[声音]")
                        .replaceAll("\\<.*?>|\\&[a-zA-Z]{1,10};|\\s", "");

                // When the flat content field leaves nothing, the contents array is used instead;
                // only the first key of each element is checked, and each recognised element
                // overwrites content, so the last one wins.
                if (content == null || content.length() == 0) {
                    JSONArray cArray = contentObj.optJSONArray("contents");
                    if (cArray != null) {
                        for (int i = 0; i < cArray.length(); i++) {
                            JSONObject cobj = cArray.optJSONObject(i);
                            Iterator<String> iter = cobj.keys();
                            String key = iter.next();
                            if (key.equals("text")) {
                                content = cobj.getString(key).replaceAll("\\<.*?>|\\&[a-zA-Z]{1,10};|\\s", "");
                            } else if (key.equals("img")) {
                                content = "[图]";
                            } else if (key.equals("audio")) {
                                content = "[声音]";
                            }
                        }
                    }
                }
                // Caps the snippet at 70 characters plus an ellipsis, so a 100-character text
                // shows its first 70 characters followed by "...".
                if (content.length() > 70) {
                    content = content.substring(0, 70) + "...";
                }

                holder.content.setText(content);
            } catch (JSONException e) {
            }
        }
        return convertView;
    }
}
