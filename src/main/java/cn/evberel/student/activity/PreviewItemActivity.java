/*
 * Starts PreviewItemDataJob for the lessonId and uId extras and waits for EvtGetPreviewItemData.
 * On success it refills the shared item list, sets up the pager adapter once, records the start
 * time and jumps to the "position" extra. submit gathers the changed answers and a score summary
 * and queues PreviewAnswerCardPostJob. That job's EvtPostPreviewAnswersData is only shown as a
 * toast.
 */
package cn.evberel.student.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.adapter.PreviewItemAdapter;
import cn.evberel.student.event.EvtGetPreviewItemData;
import cn.evberel.student.event.EvtPostPreviewAnswersData;
import cn.evberel.student.job.PreviewAnswerCardPostJob;
import cn.evberel.student.job.PreviewItemDataJob;

import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课前预习：逐题作答，提交改过的答案。已提交的预习只能查看
 */
public class PreviewItemActivity extends BaseActivity implements
		OnPageChangeListener {

	/**
	 * Handed to the adapter, so it is cleared and refilled in place, never replaced.
	 */
	public List<ItemBase> list = null;
	public PreviewItemAdapter mAdapter;
	public ViewPager mPager;
	public TextView tv_position;
	private Button btn_submit;
	/**
	 * Milliseconds when the pager first got its adapter; submit sends it as starttime.
	 */
	long startTime = 0;
	public Score score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewitem);

		tv_position = (TextView) findViewById(R.id.position);

		String lessonId = getIntent().getStringExtra("lessonId");
		String uId = getIntent().getStringExtra("uId");

		// Sticky registration also delivers the last sticky event of each subscribed type posted
		// before this call.
		EventBus.getDefault().registerSticky(this);

		list = new ArrayList<ItemBase>();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		MyApplication.getInstance().getJobManager()
				.addJob(new PreviewItemDataJob(lessonId, uId));
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				submit();
			}
		});
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int position) {
		StringBuilder s = new StringBuilder();
		// Page 0 of 5 items shows "1/5".
		s.append(position + 1).append("/").append(list.size());
		tv_position.setText(s);
	}

	public void onEventMainThread(EvtGetPreviewItemData e) {
		if (e.getResult_code().equals("0")) {
			score = e.getScore();
			// 已提交的预习不能再提交
			btn_submit.setEnabled(score.getStatus() != 1);
			if (e.getList().size() == 0) {
				Toast.makeText(this, "没有数据.", Toast.LENGTH_SHORT).show();
			} else {
				// Refilled in place because the adapter holds this same list.
				list.clear();
				for (ItemBase o : e.getList()) {
					list.add(o);
				}
				if (mAdapter == null) {
					mAdapter = new PreviewItemAdapter(getSupportFragmentManager(),
							list, this);
					mPager.setAdapter(mAdapter);
					startTime = System.currentTimeMillis();
				} else {
					mAdapter.notifyDataSetChanged();
				}

				// The position extra is applied again on every successful load.
				int mposition = this.getIntent().getIntExtra("position", 0);
				mPager.setCurrentItem(mposition);
				// Called directly so the counter is set even when the page does not change.
				this.onPageSelected(mposition);
			}
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onEventMainThread(EvtPostPreviewAnswersData e) {

		// Shows result_error whatever the result code is.
		Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 提交改过的答案和这次预习的统计，和课后作业的答题卡一样
	 */
	public void submit() {
		JSONObject jsonScore = new JSONObject();
		JSONArray answers = new JSONArray();
		int total1 = 0, total2 = 0, type1 = 0, type2 = 0;
		float correct1 = 0, correct2 = 0;
		for (ItemBase b : list) {
			// Called on every item before its change flag is read.
			b.genUseranswer();
			if (b.isAnswerchanged()) {
				try {
					JSONObject answer = new JSONObject();
					answer.put("itemId", b.getId());
					answer.put("scoreId", score.getId());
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
			// Totals and correctness cover all items, not just the changed ones.
			total1 += b.getTotal1();
			total2 += b.getTotal2();
			// Items whose typeId starts with "0" go to the type2 average, and all others go to
			// type1.
			if (b.getTypeId().startsWith("0")) {
				correct2 += b.getCorrect();
				type2++;
			} else {
				correct1 += b.getCorrect();
				type1++;
			}
		}
		// With nothing changed, no job is queued and no statistics are sent.
		if (answers.length() == 0) {
			Toast.makeText(this, "没有要提交的答案.", Toast.LENGTH_SHORT).show();
			return;
		}
		// Averages per group: three type2 items scoring 1, 0, 1 give 2/3, about 0.667. A group
		// with no items keeps 0.
		if (type2 > 0)
			correct2 = correct2 / type2;
		if (type1 > 0)
			correct1 = correct1 / type1;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			jsonScore.put("scoreId", score.getId());
			jsonScore.put("starttime", dateFormat.format(new Date(startTime)));
			jsonScore.put("endtime", dateFormat.format(new Date()));
			jsonScore.put("total1", total1);
			jsonScore.put("total2", total2);
			jsonScore.put("correct2", correct2);
			jsonScore.put("correct1", correct1);
		} catch (Exception e) {
		}
		MyApplication.getInstance().getJobManager()
				.addJob(new PreviewAnswerCardPostJob(jsonScore.toString(), answers.toString()));
	}
}
