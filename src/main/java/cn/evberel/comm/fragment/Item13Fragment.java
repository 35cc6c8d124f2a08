/*
 * Builds the screen for a single question of type Item13. onCreateView inflates the shared layout
 * and stores the inflater and six containers in inherited fields. onActivityCreated then calls
 * inflaterItemView, which fills them in this order: type title, parsed stem entries, HTML body,
 * answer view, confirm view and, when flag has bit value 2, the right-answer section.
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

import cn.evberel.comm.model.Item13;
import cn.evberel.comm.view.InputView;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.student.R;

import org.json.JSONObject;

public class Item13Fragment extends ItemFragment{
	/**
	 * The inherited item cast to Item13 in inflaterItemView; the cast throws ClassCastException
	 * for any other item type.
	 */
	private Item13 myItem;
    /**
     * The activity, captured in onCreate and passed when building the confirm view.
     */
    private Context context;

	public Item13Fragment() {
	}

	/**
	 * flag is forwarded to the answer and confirm views; this class tests only its bit value 2.
	 */
	public Item13Fragment(int flag) {
		super(flag);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);                                      
		context = getActivity();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Stored because inflaterItemView inflates its views later, from onActivityCreated.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		item_container_head = (LinearLayout)view.findViewById(R.id.item_container_head);
		item_container_body = (LinearLayout)view.findViewById(R.id.item_container_body);
		item_container_answer = (LinearLayout)view.findViewById(R.id.item_container_answer);
		item_container_makesure = (LinearLayout)view.findViewById(R.id.item_container_makesure);
		item_container_audit = (LinearLayout)view.findViewById(R.id.item_container_audit);
		item_container_rightanswer = (LinearLayout)view.findViewById(R.id.item_container_rightanswer);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after onCreateView, whose inflater and containers it uses.
		inflaterItemView();
	}

	public void inflaterItemView() {
		myItem = (Item13)item;

		//标题
		View v_title = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title = (TextView)v_title.findViewById(R.id.item_title);
			tv_title.setText(item.getStype());
		item_container_head.addView(v_title);

		//题干
		if(myItem.getC_contents()!=null && myItem.getC_contents().size()>0) {
			ItemInputView iv = new ItemInputView(this, 0, 0, false);
				// Each entry is JSON whose first key chooses text, img or audio; other keys are
				// ignored, and entries that fail to parse are skipped with their error printed.
				for(String s:myItem.getC_contents()){
					try {
						JSONObject j = new JSONObject(s);
						String key = j.keys().next();
						if (key.equals("text")) {
							iv.setText(j.getString(key));
						}else if (key.equals("img")) {
							iv.setImage(InputView.makeUrl(j.getString(key)));
						}else if (key.equals("audio")) {
							iv.setVoice(InputView.makeUrl(j.getString(key)),"播放录音");
						} 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			item_container_body.addView(iv);
            // The stem view is registered in v_inputs; the answer view built below is not added to
            // that list here.
            v_inputs.add(iv);
		}

		//正文
		if(myItem.getC_content()!=null && myItem.getC_content().length()>0){
			View v_body = inflater.inflate(R.layout.fragment_item_wbody, null);
			WebView tv_body = (WebView)v_body.findViewById(R.id.item_wbody);
			try {
				// Relative links and images in the HTML resolve against the fixed base URL.
				// SINGLE_COLUMN lays the content out as one column the width of the view.
				tv_body.loadDataWithBaseURL("http://www.learning-site.example", myItem.getC_content(), "text/html", "utf-8", "");
				tv_body.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			} catch (Exception e) {
				e.printStackTrace();
			}
			item_container_body.addView(v_body);
		}

		//回答
		item_container_answer.addView(myItem.getAnwserView(this, flag));

		//确定按钮
		item_container_makesure.addView(myItem.getMakeSureView(context,flag));
		
		//正确答案
        if((flag & 2)>0){
        	// With bit value 2 set, the right-answer container is shown and gets a heading. The
        	// answer and the second tip follow, each only when non-empty.
        	item_container_rightanswer.setVisibility(View.VISIBLE);
				View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
					TextView tv_title6 = (TextView)v_title6.findViewById(R.id.item_title);
					tv_title6.setText(getActivity().getString(R.string.item_rightanser));
				item_container_rightanswer.addView(v_title6);
				if(myItem.getC_answer()!=null && myItem.getC_answer().size()>0){
					View v_text = inflater.inflate(R.layout.fragment_item_text, null);
					TextView tv_text = (TextView)v_text.findViewById(R.id.item_text);
					// c_answer is shown through its toString; if it is a standard Java list,
					// entries A and B appear as [A, B].
					tv_text.setText(myItem.getC_answer().toString());
					item_container_rightanswer.addView(v_text);
				}
				if(myItem.getC_tip2()!=null && myItem.getC_tip2().length()>0){
					View v_text = inflater.inflate(R.layout.fragment_item_text, null);
					TextView tv_text = (TextView)v_text.findViewById(R.id.item_text);
					tv_text.setText(myItem.getC_tip2());
					item_container_rightanswer.addView(v_text);
				}
        }
	}
}
