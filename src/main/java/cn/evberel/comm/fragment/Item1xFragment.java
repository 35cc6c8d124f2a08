/*
 * Builds the screen for a composite question (Item1x) whose Item11 children are its numbered
 * sub-questions. onCreateView inflates the base layout and keeps the inflater and six container
 * layouts. onActivityCreated then calls inflaterItemView, which needs those set and needs item to
 * already hold an Item1x. inflaterItemView fills the containers in order: a title in the head, the
 * content entries and HTML body in the body, one vertical block per Item11 child in the answer
 * area, and last the confirm view. When bit 2 of flag is set, it also fills the reference-answer
 * area with a heading and, for each Item11 child, its number, answer list and tip2.
 */
package cn.evberel.comm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item11;
import cn.evberel.comm.model.Item1x;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.view.InputView;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.student.R;

import org.json.JSONObject;

public class Item1xFragment extends ItemFragment{
    /**
     * Set in onCreate and used later to build child layouts and the confirm view.
     */
    private Context context;
    private Item1x myItem;

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public Item1xFragment() {
    }

    /**
     * getItemFragment builds the fragment reflectively through this constructor; bit 2 of flag
     * turns on the reference-answer section here.
     */
    public Item1xFragment(int flag) {
        super(flag);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here so it is ready before onActivityCreated builds any views.
        context=getActivity();
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Kept because inflaterItemView inflates more layouts after this method returns.
        this.inflater=inflater;
        // attachToRoot is false because the fragment system attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        item_container_head=(LinearLayout)view.findViewById(R.id.item_container_head);
        item_container_body=(LinearLayout)view.findViewById(R.id.item_container_body);
        item_container_answer=(LinearLayout)view.findViewById(R.id.item_container_answer);
        item_container_makesure=(LinearLayout)view.findViewById(R.id.item_container_makesure);
        item_container_audit=(LinearLayout)view.findViewById(R.id.item_container_audit);
        item_container_rightanswer=(LinearLayout)view.findViewById(R.id.item_container_rightanswer);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the inflater and the container fields are already assigned.
        inflaterItemView();
    }

    public void inflaterItemView(){
        // item must really be an Item1x, or this cast throws ClassCastException.
        myItem=(Item1x)item;
        View v_title= inflater.inflate(R.layout.fragment_item_title, null);
        TextView tv_title=(TextView) v_title.findViewById(R.id.item_title);
        tv_title.setText(item.getStype());
        item_container_head.addView(v_title);

        if(myItem.getC_contents()!=null&&myItem.getC_contents().size()>0){
            // Every c_contents entry goes into this one view. Each entry is a JSON object whose
            // first key picks text, img or audio. Entries that fail to parse (their error printed),
            // or that have another key, are skipped.
            ItemInputView iv=new ItemInputView(this, 0, 0, false);
            // Reused for each entry; only the key of the current entry matters.
            String key;
            for(String s:myItem.getC_contents()){
                JSONObject j;
                try {
                    j=new JSONObject(s);
                    key=j.keys().next();
                    if(key.equals("text")){
                        iv.setText(j.getString(key));
                    }else if(key.equals("img")){
                        // Image and audio values go through InputView.makeUrl before reaching the
                        // view; text is passed unchanged.
                        iv.setImage(InputView.makeUrl(j.getString(key)));
                    }else if(key.equals("audio")){
                        iv.setVoice(InputView.makeUrl(j.getString(key)), "播放录音");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The view is added and registered in v_inputs once, after the loop, even if every
            // entry was skipped.
            item_container_body.addView(iv);
            v_inputs.add(iv);
        }
        if(myItem.getC_content()!=null&&myItem.getC_content().length()>0){
            View v_body = inflater.inflate(R.layout.fragment_item_wbody, null);
            WebView tv_body=(WebView) v_body.findViewById(R.id.item_wbody);
            try {
                // Relative links in the HTML resolve against this base URL, so img src="a.png"
                // loads from that host's /a.png.
                tv_body.loadDataWithBaseURL("http://www.learning-portal.example", myItem.getC_content(), "text/html", "utf-8", "");
                // Only the main body gets the single-column layout; the child bodies below keep
                // the default.
                tv_body.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item_container_body.addView(v_body);

        }

        // Tests bit 2: flag 3 gives 3&2=2 and shows the heading, while flag 1 gives 0 and hides
        // it.
        if((flag&2)>0){
            View v_title6= inflater.inflate(R.layout.fragment_item_title, null);
            TextView tv_title6=(TextView) v_title6.findViewById(R.id.item_title);
            tv_title6.setText(getActivity().getString(R.string.item_rightanser));
            item_container_rightanswer.addView(v_title6);
        }
        // q is increased for every child, including ones that are not Item11, so children [Item11,
        // other, Item11] are numbered 1 and 3.
        int q=0;//题号。
        for(ItemBase subItem:myItem.getChildren()){
            q++;
            if(subItem instanceof Item11){
                Item11 subItem11 = (Item11) subItem;
                LinearLayout layout=new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                if(subItem11.getC_content()!=null&&subItem11.getC_content().length()>0){
                    View v_body = inflater.inflate(R.layout.fragment_item_wbody, null);
                    WebView tv_body=(WebView) v_body.findViewById(R.id.item_wbody);
                    try {
                        // The question number is put in front of the child's HTML, for example
                        // "第2题. " followed by its content.
                        tv_body.loadDataWithBaseURL("http://www.learning-portal.example","第"+q+"题. " + subItem11.getC_content(), "text/html", "utf-8", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    layout.addView(v_body);
                }
                // The child builds its own answer view, and the same flag decides what that view
                // shows.
                layout.addView(subItem11.getAnwserView(this,flag));

                item_container_answer.addView(layout);

                if((flag&2)>0){//显示参考答案。
                    // The reference-answer area is made visible only here, so it stays hidden
                    // unless at least one Item11 child exists.
                    item_container_rightanswer.setVisibility(LinearLayout.VISIBLE);
                    if(q>0){
                        View v_text= inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text=(TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText("第"+q+"题:");
                        item_container_rightanswer.addView(v_text);
                    }
                    if(subItem11.getC_answer()!=null&&subItem11.getC_answer().size()>0){
                        View v_text= inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text=(TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem11.getC_answer().toString());
                        item_container_rightanswer.addView(v_text);
                    }
                    if(subItem11.getC_tip2()!=null&&subItem11.getC_tip2().length()>0){
                        View v_text= inflater.inflate(R.layout.fragment_item_text, null);
                        TextView tv_text=(TextView) v_text.findViewById(R.id.item_text);
                        tv_text.setText(subItem11.getC_tip2());
                        item_container_rightanswer.addView(v_text);
                    }
                }
            }

        }

        // Added last, after all children, whether or not any of them were Item11.
        item_container_makesure.addView(myItem.getMakeSureView(context,flag));
    }


}
