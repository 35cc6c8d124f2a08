/*
 * Builds the screen for a composite question whose children are sub-questions, and writes the
 * learner's text, picture or voice input back into those children. onCreateView inflates the
 * shared layout and stores the inflater and six containers in inherited fields. onActivityCreated
 * then calls inflaterItemView, which fills the head, the body, one answer row (plus an optional
 * audit row) per Item00 child, the right-answer list and the confirm view. The setInput*Result
 * callbacks find a child by index in the same children list and update its answer or audit fields
 * before passing the call to the superclass.
 */
package cn.evberel.comm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.model.Item0x;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.view.InputView;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.student.R;

import java.util.List;

import org.json.JSONObject;

public class Item0xFragment extends ItemFragment{
	/**
	 * The inherited item cast to Item0x. It is assigned in inflaterItemView and read by the three
	 * setInput*Result callbacks, which throw a NullPointerException if they run before the views
	 * are built.
	 */
	private Item0x myItem;
    /**
     * The activity, captured in onCreate. It is used to create the vertical layout that groups
     * each child's views.
     */
    private Context context;

	public Item0xFragment() {
	}

	/**
	 * flag is read as a bit mask in inflaterItemView: value 2 adds the right-answer section and
	 * value 4 adds an audit row under each Item00 child. It is also forwarded to the child views
	 * and the confirm view.
	 */
	public Item0xFragment(int flag) {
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
		// Kept in the inherited field because the item views are inflated later, from
		// onActivityCreated.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		item_container_head = (LinearLayout)view.findViewById(R.id.item_container_head);
		item_container_body = (LinearLayout)view.findViewById(R.id.item_container_body);
		item_container_answer = (LinearLayout)view.findViewById(R.id.item_container_answer);
		item_container_makesure = (LinearLayout)view.findViewById(R.id.item_container_makesure);
		item_container_audit = (LinearLayout)view.findViewById(R.id.item_container_audit);
		item_container_rightanswer = (LinearLayout)view.findViewById(R.id.item_container_rightanswer);
		// Keeps the soft keyboard hidden when the screen opens, even though the answer rows hold
		// input views.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after onCreateView, because inflaterItemView uses the inflater and containers
		// stored there.
		inflaterItemView();
	}

	public void inflaterItemView() {
		// Throws ClassCastException if the inherited item is not an Item0x.
		myItem = (Item0x)item;

		//标题
		View v_title = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title = (TextView)v_title.findViewById(R.id.item_title);
			tv_title.setText(item.getStype());
		item_container_head.addView(v_title);

		//题干
		if(myItem.getC_contents()!=null && myItem.getC_contents().size()>0) {
			ItemInputView iv = new ItemInputView(this, 0, 0, false);
				// Each entry is a JSON object whose first key picks the media type, e.g.
				// {"img":"a.png"} becomes an image. Unknown keys are ignored, and entries that
				// fail to parse are skipped with their error printed.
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
            // The stem view is the first entry this method adds to v_inputs; the answer and audit
            // views of the children follow it in child order.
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

        // The right-answer heading is added once, before the loop, so each child's label and
        // answer are appended beneath it in order.
        if((flag & 2)>0){
			View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
			tv_title6.setText(getActivity().getString(R.string.item_rightanser));
			item_container_rightanswer.addView(v_title6);
		}

		//子题目
		int q = 0;
		List<ItemBase> children = myItem.getChildren();
		for(ItemBase subItem:children){
			if(subItem instanceof Item00){
				Item00 subItem00 = (Item00)subItem;
				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);

				//题干
				if(subItem00.getC_content()!=null && subItem00.getC_content().length()>0) {
					View v_body = inflater.inflate(R.layout.fragment_item_wbody, null);
					WebView tv_body = (WebView) v_body.findViewById(R.id.item_wbody);
					try {
						// The child's HTML is prefixed with its 1-based number; for example, q = 0
						// puts "第1题. " before the content.
						tv_body.loadDataWithBaseURL("http://www.learning-site.example","第"+(q+1)+"题. "+subItem00.getC_content(), "text/html", "utf-8", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					layout.addView(v_body);
				}

				//回答
				ItemInputView v_answer = (ItemInputView)subItem00.getAnwserView(this, flag);

				v_inputs.add(v_answer);
				layout.addView(v_answer);

                // The separator line in the answer container becomes visible once any child
                // already holds a text, image or audio answer. Nothing here hides it again.
                if(subItem00.getA_text()!=null || subItem00.getA_img()!=null || subItem00.getA_audio()!=null ) {
					item_container_answer.findViewById(R.id.item_container_answer_line).setVisibility(View.VISIBLE);
				}

				//检查
				if((flag & 4)>0){
					View v_title5 = inflater.inflate(R.layout.fragment_item_title, null);
						TextView tv_title5 = (TextView)v_title5.findViewById(R.id.item_title);
						tv_title5.setText(getActivity().getString(R.string.item_audit));
					layout.addView(v_title5);
					ItemInputView v_audit = (ItemInputView)subItem00.getAuditView(this, flag);

					v_inputs.add(v_audit);
					layout.addView(v_audit);
				}
				item_container_answer.addView(layout);

				//正确答案
                if((flag & 2)>0){
					// The container becomes visible only when an Item00 child is reached. With no
					// such child, the heading added above keeps whatever visibility the layout
					// gives it.
					item_container_rightanswer.setVisibility(View.VISIBLE);
					if(q>-1){
						View v_text = inflater.inflate(R.layout.fragment_item_text, null);
						TextView tv_text = (TextView)v_text.findViewById(R.id.item_text);
						tv_text.setText("第"+(q+1)+"题:");
						item_container_rightanswer.addView(v_text);
					}
					if(subItem00.getC_answer()!=null && subItem00.getC_answer().length()>0){
						View v_text = inflater.inflate(R.layout.fragment_item_text, null);
						TextView tv_text = (TextView)v_text.findViewById(R.id.item_text);
						tv_text.setText(subItem00.getC_answer().toString());
						item_container_rightanswer.addView(v_text);
					}
					if(subItem00.getC_tip2()!=null && subItem00.getC_tip2().length()>0){
						View v_text = inflater.inflate(R.layout.fragment_item_text, null);
						TextView tv_text = (TextView)v_text.findViewById(R.id.item_text);
						tv_text.setText(subItem00.getC_tip2());
						item_container_rightanswer.addView(v_text);
					}
				}
			}
            q++;
		}
		//确定按钮
		item_container_makesure.addView(myItem.getMakeSureView(getActivity(),flag));
	}

	@Override
	public void setInputTextResult(int index, int type, String content) {
		// index is a position in the children list, so a value outside it throws
		// IndexOutOfBoundsException. Type 0 writes the answer (A_) fields and any other type
		// writes the audit (P_) fields. Storing text clears the image and audio, so each side
		// keeps only one kind of input.
		ItemBase subitem = myItem.getChildren().get(index);
		if(subitem instanceof Item00){
			Item00 subitem00 = (Item00)subitem;
			if(type==0){
				subitem00.setA_text(content);
                subitem00.setA_img(null);
				subitem00.setA_audio(null);
				subitem00.onAnswerChanged();
            }else{
				subitem00.setP_text(content);
                subitem00.setP_img(null);
				subitem00.setP_audio(null);
				subitem00.onAuditChanged();
            }
		}
		// Called after the model is updated, so the superclass sees the new value.
		super.setInputTextResult(index, type, content);
	}

	@Override
	public void setInputPictureResult(int index, int type, String imageUrl) {
		// Uses the same lookup and type rule as for text; the picture URL replaces any text or
		// audio on that side.
		ItemBase subitem = myItem.getChildren().get(index);
		if(subitem instanceof Item00){
			Item00 subitem00 = (Item00)subitem;
			if(type==0){
                subitem00.setA_text(null);
				subitem00.setA_img(imageUrl);
                subitem00.setA_audio(null);
				subitem00.onAnswerChanged();
            }else{
                subitem00.setP_text(null);
				subitem00.setP_img(imageUrl);
                subitem00.setP_audio(null);
				subitem00.onAuditChanged();
            }
		}
		super.setInputPictureResult(index, type, imageUrl);
	}

	@Override
	public void setInputVoiceResult(int index, int type, String voiceUrl) {
		// Uses the same lookup and type rule; the voice URL replaces any text or image. Children
		// that are not Item00 are left unchanged before the superclass call.
		ItemBase subitem = myItem.getChildren().get(index);
		if(subitem instanceof Item00){
			Item00 subitem00 = (Item00)subitem;
			if(type==0){
                subitem00.setA_text(null);
                subitem00.setA_img(null);
				subitem00.setA_audio(voiceUrl);
				subitem00.onAnswerChanged();
            }else{
                subitem00.setP_text(null);
                subitem00.setP_img(null);
				subitem00.setP_audio(voiceUrl);
				subitem00.onAuditChanged();
            }
		}
		super.setInputVoiceResult(index, type, voiceUrl);
	}
}
