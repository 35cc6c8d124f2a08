/*
 * Renders one question from an Item00 model into a fixed layout. onCreateView finds the section
 * containers and keeps the inflater. onActivityCreated then fills them with a title, mixed
 * content, an HTML body, an answer input and a confirm view, plus audit and right-answer sections
 * when flag bits allow. The input callbacks store the user's text, image or recording into either
 * the answer (a_) or the p_ fields, keeping one kind at a time, and then hand the call to the
 * superclass.
 */
package cn.evberel.comm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.model.Item00;
import cn.evberel.comm.view.InputView;
import cn.evberel.comm.view.ItemInputView;
import cn.evberel.student.R;

import org.json.JSONObject;

public class Item00Fragment extends ItemFragment {

	/**
	 * The framework re-creates fragments through this public no-arg constructor; it passes no flag
	 * to the superclass.
	 */
	public Item00Fragment() {
	}

	public Item00Fragment(int flag) {
		super(flag);
	}

	private Item00 myItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		// Kept because inflaterItemView inflates the section views after this method returns.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_item, container, false);	
		
		item_container_head 	= (LinearLayout) view.findViewById(R.id.item_container_head);
		item_container_body 	= (LinearLayout) view.findViewById(R.id.item_container_body);
		
		item_container_answer 	= (LinearLayout) view.findViewById(R.id.item_container_answer);
		item_container_makesure = (LinearLayout) view.findViewById(R.id.item_container_makesure);
		item_container_audit 	= (LinearLayout) view.findViewById(R.id.item_container_audit);
		item_container_rightanswer 	= (LinearLayout) view.findViewById(R.id.item_container_rightanswer);

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the containers exist; item must already be set, since it is
		// cast to Item00 here.
		inflaterItemView();
	}
	
	public void inflaterItemView() {
		myItem = (Item00) item;
		
		View v_title = inflater.inflate(R.layout.fragment_item_title, null);
		TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
		tv_title.setText(item.getStype());
		item_container_head.addView(v_title);

		// Each content string is a JSON object whose first key picks the kind, e.g.
		// {"img":"a.png"} adds an image from makeUrl("a.png"). Other keys are ignored, and a
		// malformed entry is logged and skipped so the rest still load into the one shared view.
		if (myItem.getC_contents()!=null && myItem.getC_contents().size()>0) {
			ItemInputView iv = new ItemInputView(this, 0, 0, false);
			for(String s:myItem.getC_contents()) {
				try {
					JSONObject j = new JSONObject(s);
					String key = j.keys().next();
					if (key.equals("text")) {
						iv.setText(j.getString(key));
					} else if (key.equals("img")) { 
						iv.setImage(InputView.makeUrl(j.getString(key)));
					} else if (key.equals("audio")) {
						iv.setVoice(InputView.makeUrl(j.getString(key)),
								"播放录音");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			item_container_body.addView(iv);
			v_inputs.add(iv);
		}
		
		if(myItem.getC_content()!=null && myItem.getC_content().length()>0){
			View v_body = inflater.inflate(R.layout.fragment_item_wbody, null);
			WebView tv_body = (WebView) v_body.findViewById(R.id.item_wbody);
			try {
				// The HTML is given a fixed base URL so relative links and images resolve against
				// it, then laid out in a single column.
				tv_body.loadDataWithBaseURL("http://www.lessons.example",myItem.getC_content(), "text/html", "utf-8", "");
				tv_body.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			} catch (Exception e) {
				e.printStackTrace();
			}
			item_container_body.addView(v_body);
		}

		// The answer view joins v_inputs; its divider line shows only when an answer text, image
		// or audio already exists.
		ItemInputView v_answer =  (ItemInputView) myItem.getAnwserView(this,flag);
		item_container_answer.addView(v_answer);
		v_inputs.add(v_answer);
		if (myItem.getA_text()!=null || myItem.getA_img()!=null || myItem.getA_audio()!=null) {
			item_container_answer.findViewById(R.id.item_container_answer_line).setVisibility(View.VISIBLE);
		}
		
		//make sure
		item_container_makesure.addView(myItem.getMakeSureView(getActivity(),flag));
		
		//audit
		if ((flag&4)>0) {
			// The 4 bit of flag enables the audit section and the 2 bit the right-answer section,
			// e.g. flag 6 shows both and flag 2 only the right answer.
			item_container_audit.setVisibility(View.VISIBLE);
			View v_title5 = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title5 = (TextView) v_title5.findViewById(R.id.item_title);
			tv_title5.setText(getActivity().getString(R.string.item_audit));
			item_container_audit.addView(v_title5);
			ItemInputView v_audit =  (ItemInputView) myItem.getAuditView(this,flag);
			item_container_audit.addView(v_audit);
			v_inputs.add(v_audit);
		}

		//right answer
		if ((flag&2)>0) {
			item_container_rightanswer.setVisibility(View.VISIBLE);
			View v_title6 = inflater.inflate(R.layout.fragment_item_title, null);
			TextView tv_title6 = (TextView) v_title6.findViewById(R.id.item_title);
			tv_title6.setText(getActivity().getString(R.string.item_rightanser));
			item_container_rightanswer.addView(v_title6);
			// The answer and the second tip are each added only when non-empty, so either may
			// appear alone.
			if(myItem.getC_answer()!=null && myItem.getC_answer().length()>0) {
				View v_text = inflater.inflate(R.layout.fragment_item_text, null);
				TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
				tv_text.setText(myItem.getC_answer());
				item_container_rightanswer.addView(v_text);	
			}
			if(myItem.getC_tip2()!=null && myItem.getC_tip2().length()>0) {
				View v_text = inflater.inflate(R.layout.fragment_item_text, null);
				TextView tv_text = (TextView) v_text.findViewById(R.id.item_text);
				tv_text.setText(myItem.getC_tip2());
				item_container_rightanswer.addView(v_text);	
			}
		}
		
	}
	
	@Override
	public void setInputTextResult(int index,int type,String content) {
		// Type 0 writes the a_ fields and any other type the p_ fields; the other two fields of
		// that set are cleared, so only one of text, image or audio is kept.
		if(type==0) {
			myItem.setA_text(content);
			myItem.setA_img(null);
			myItem.setA_audio(null);
		}
		else {
			myItem.setP_text(content);
			myItem.setP_img(null);
			myItem.setP_audio(null);			
		}
		super.setInputTextResult(index,type,content);
	}
	
	@Override
	public void setInputPictureResult(int index,int type,String imageUrl) {
		// Same rule as for text: entering text and then an image leaves only the image in that
		// set.
		if(type==0) {
			myItem.setA_text(null);
			myItem.setA_img(imageUrl);
			myItem.setA_audio(null);
		}
		else {
			myItem.setP_text(null);
			myItem.setP_img(imageUrl);
			myItem.setP_audio(null);			
		}
		super.setInputPictureResult(index,type,imageUrl);
	}
	
	@Override
	public void setInputVoiceResult(int index,int type,String voiceUrl) {
		// Storing a recording clears the text and image of the chosen set before the superclass is
		// called.
		if(type==0) {
			myItem.setA_text(null);
			myItem.setA_img(null);
			myItem.setA_audio(voiceUrl);			
		}
		else {
			myItem.setP_text(null);
			myItem.setP_img(null);
			myItem.setP_audio(voiceUrl);			
		}
		super.setInputVoiceResult(index,type,voiceUrl);
	}
	
	
}
