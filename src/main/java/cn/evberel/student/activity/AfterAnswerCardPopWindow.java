/*
 * Full-screen popup over AfterItemActivity that shows one numbered button per question, coloured
 * by answer state and laid out five per row. Tapping a number turns the activity's pager to that
 * question and closes the popup. Submit gathers the answers that changed together with per-type
 * averages from the activity's shared list and score. It then queues a post job, unless the score
 * is already marked submitted. The constructor builds the whole view at once, so the popup shows
 * the list as it was when it was opened.
 */
package cn.evberel.student.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.job.AfterAnswerCardPostJob;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfterAnswerCardPopWindow extends PopupWindow {
	LayoutInflater inflater;
	private AfterItemActivity activity;
	private View mMenuView;
	private LinearLayout answers_card;

	public AfterAnswerCardPopWindow(Context context) {
		super(context);
		// Precondition: the host must be an AfterItemActivity, or this cast throws; the popup
		// reads that activity's public list, pager and score.
		activity = (AfterItemActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		mMenuView = inflater.inflate(R.layout.answercard_popwindow, null);
		answers_card = (LinearLayout) mMenuView.findViewById(R.id.answers_card);

		setAnswerCardView();
		setbtnsubmit();
		setbtncancel();
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个ColorDrawable颜色
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public void setAnswerCardView() {
		LinearLayout layout_row = null;
		List<ItemBase> list = activity.list;
		for (int i = 0; i < list.size(); i++) {

			int answerstate = list.get(i).getAnswerstate();

			View view = LayoutInflater.from(activity).inflate(
					R.layout.answer_card_btn, null);
			Button btn = (Button) view.findViewById(R.id.button);
			btn.setText(i + 1 + "");

			// States other than 0, 1 and 2 keep the layout's default button background.
			if (answerstate == 0) {

				btn.setBackgroundResource(R.drawable.answer_card_bg0);
			} else if (answerstate == 1) {

				btn.setBackgroundResource(R.drawable.answer_card_bg1);
			} else if (answerstate == 2) {

				btn.setBackgroundResource(R.drawable.answer_card_bg2);
			}
			final int idx = i;
			btn.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					activity.mPager.setCurrentItem(idx);
					dismiss();
				}
			});

			// 每行五个按钮
			if (i % 5 == 0) {
				layout_row = new LinearLayout(activity);
				layout_row.setOrientation(LinearLayout.HORIZONTAL);
				answers_card.addView(layout_row);
				layout_row.addView(view);
			} else {
				layout_row.addView(view);
			}
		}
	}

	public void setbtnsubmit() {
		Button btn_submit = (Button) mMenuView.findViewById(R.id.btn_submit);
		int status = 0;
		try {
			// If score is still null before data has loaded, the exception is swallowed and status
			// stays 0, so submit stays enabled.
			status = activity.score.getStatus();
		} catch (Exception e) {
			
		}
		// A status of 1 disables submit for the lifetime of this popup.
		if(status==1){
			btn_submit.setEnabled(false);
			return;
		}
		
		btn_submit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				JSONObject score = new JSONObject();
				JSONArray answers = new JSONArray();
				int scoreId = 0, total1 = 0, total2 = 0, type1 = 0, type2 = 0;
				float correct1 = 0, correct2 = 0;
				List<ItemBase> list = activity.list;
				for (ItemBase b : list) {
					// Called for each item before isAnswerchanged and getUseranswer are read, so
					// the posted answer reflects the item's current state.
					b.genUseranswer();
					scoreId = b.getScoreId();

					// Only changed answers go into the answers array, but the totals and averages
					// below count every item.
					if (b.isAnswerchanged()) {
						try {
							JSONObject answer = new JSONObject();
							answer.put("itemId", b.getId());
							answer.put("scoreId", scoreId);
							answer.put("endtime", b.getEndtime());
							answer.put("useranswer", b.getUseranswer());
							answer.put("confidence", b.getConfidence());
							answer.put("total1", b.getTotal1());
							answer.put("total2", b.getTotal2());
							answer.put("correct", b.getCorrect());
							answers.put(answer);
						} catch (Exception e) {
						}
					}
					total1 += b.getTotal1();
					total2 += b.getTotal2();
					// A type id starting with "0" counts toward group 2, and any other id counts
					// toward group 1. For example, two such items with correct 1 and 0.5 give
					// correct2 = 0.75.
					if (b.getTypeId().startsWith("0")) {
						correct2 += b.getCorrect();
						type2++;
					} else {
						correct1 += b.getCorrect();
						type1++;
					}

				}

				if (type2 > 0)
					correct2 = correct2 / type2;
				if (type1 > 0)
					correct1 = correct1 / type1;
				try {
					// scoreId is taken from the last item in the list; with an empty list it stays
					// 0 and both averages stay 0.
					score.put("scoreId", scoreId);
					score.put("starttime", activity.getStarttime());
					score.put("endtime", activity.getEndtime());
					score.put("total1", total1);
					score.put("total2", total2);
					score.put("correct2", correct2);
					score.put("correct1", correct1);
				} catch (Exception e) {
				}
				MyApplication
						.getInstance()
						.getJobManager()
						.addJob(
								new AfterAnswerCardPostJob(score.toString(),
										answers.toString()));

				dismiss();
			}
		});
	}

	public void setbtncancel() {
		Button btncancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btncancel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
