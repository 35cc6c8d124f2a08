/*
 * Shows a lesson's items one per page in a ViewPager, taking the item list, score, parent
 * parameters and chat group id from the static LessonItemsFragment.fragment instance, so that
 * instance must already be set before this activity is created. A one-second ticker shows the time
 * elapsed since the activity opened. The submit button queues a background job that posts the
 * current item's answer and recomputed score totals. A success event comes back over EventBus,
 * marks the matching item submitted and folds its correctness into a running average; if that item
 * is on screen, its submit button is disabled.
 */
package cn.evberel.student.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.adapter.LessonItemAdapter;
import cn.evberel.student.event.EvtPostLessonAnswersData;
import cn.evberel.student.event.EvtRcvPostEmChat;
import cn.evberel.student.fragment.LessonItemsFragment;
import cn.evberel.student.job.LessonAnswerCardPostJob;

import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonItemActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {
	public ViewPager mPager;
	public LessonItemAdapter mAdapter;

	public List<ItemBase> list = null;
	public TextView tv_time;
	public TextView tv_position;
	public TextView tv_title;

	public JSONObject mParentParam;
	public Score score;
	public String chatgroupId;
	private Handler stepTimeHandler; // 用来进行计时的handler
	long startTime = 0;
	int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lessonitem);
		tv_time = (TextView) findViewById(R.id.time);
		tv_position = (TextView) findViewById(R.id.position);
		tv_title = (TextView) findViewById(R.id.title);

		// These fields are assigned from the fragment, not rebuilt, so items marked submitted here
		// are the same objects the fragment holds.
		score = LessonItemsFragment.fragment.score;
		list = LessonItemsFragment.fragment.mListItems;
		mParentParam = LessonItemsFragment.fragment.mParentParam;
		chatgroupId = LessonItemsFragment.fragment.chatgroupId;
		// Index of the page to open first; 0 when the extra is absent.
		position = getIntent().getIntExtra("position", 0);
		// A sticky registration also delivers, right away, the most recent sticky event of each
		// type handled here.
		EventBus.getDefault().registerSticky(this);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		mAdapter = new LessonItemAdapter(getSupportFragmentManager(), list,
				this);
		mPager.setAdapter(mAdapter);

		mPager.setCurrentItem(position);
		// Called directly so the position label and submit button are set for the starting page,
		// whether or not setCurrentItem reported a selection.
		onPageSelected(position);
		ticktime();
		setbtnsubmit();
		setbtncancel();
	}

	/**
	 * Resets the label and records startTime, which is used both for the elapsed display and by
	 * getStarttime. The runnable then reschedules itself on stepTimeHandler each second until
	 * onDestroy removes it.
	 */
	private void ticktime() {
		tv_time.setText("00:00:00");
		final int delay = 1000; // 计时间隔为一秒
		stepTimeHandler = new Handler();
		startTime = System.currentTimeMillis();
		mTicker = new Runnable() {
			public void run() {
				String time = showTimeCount(System.currentTimeMillis()
						- startTime);
				tv_time.setText(time);

				// 对齐到下一个整秒
				long now = SystemClock.uptimeMillis();
				// Schedules on the uptime clock at the next whole second, e.g. now 12345 gives
				// 12345 + (1000 - 345) = 13000. The shown text still comes from wall-clock time
				// minus startTime.
				long next = now + (delay - now % delay);
				stepTimeHandler.postAtTime(mTicker, next);
			}
		};
		// The first run executes synchronously, so the label updates at once and the chain of
		// posts begins.
		mTicker.run();
	}

	private Runnable mTicker;

	/**
	 * Formats milliseconds as HH:MM:SS, zero-padding each part by prefixing "0" and keeping the
	 * last two characters. For example, 3723000 gives hour 1, minute (3723000-3600000)/60000 = 2
	 * and second 3, so "01:02:03".
	 */
	private String showTimeCount(long time) {
		String timeCount = "00:00:00";
		// 360000000 ms is 100 hours, the first value whose hour would need three digits.
		if (time >= 360000000) {// 100个小时时归零
			return timeCount;
		}
		long hourl = time / 1000 / 3600;
		String hour = "0" + hourl;
		hour = hour.substring(hour.length() - 2, hour.length());

		long minuel = (time - hourl * 3600 * 1000) / 1000 / 60;
		String minue = "0" + minuel;
		minue = minue.substring(minue.length() - 2, minue.length());

		long secl = (time - hourl * 3600 * 1000 - minuel * 60 * 1000) / 1000;
		String sec = "0" + secl;
		sec = sec.substring(sec.length() - 2, sec.length());
		timeCount = hour + ":" + minue + ":" + sec;

		return timeCount;
	}

	// pager滑动监听器

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Stores the current index, which the submit button and the result handler both read.
		this.position = position;
		StringBuilder s = new StringBuilder();
		// The label is 1-based, so index 2 of 5 items shows "3/5".
		s.append(position + 1).append("/").append(list.size());
		tv_position.setText(s);

		setbtnsubmitstate();

	}

	// eventbus POST异常事件返回
	public void onEventMainThread(EvtPostLessonAnswersData event) {
		// Shows the error text carried by a failed post.
		Toast.makeText(this, event.getResult_error(), Toast.LENGTH_SHORT).show();
	}

	// eventbus POST 试题回答信息和答题卡返回
	public void onEventMainThread(EvtRcvPostEmChat event) {
		// Only result code "0" changes state; any other code is ignored here.
		if (event.getResult_code().equals("0")) {

			int i = 0;
			for (ItemBase e : list) {
				if (e.getId().equals(event.getItemId())) {
					e.setSubmitstate(true);
					double stucorrect = 0;
					// A NaN average is treated as 0 so it does not spread into the new value.
					if (Double.isNaN(e.getStucorrect())) {
						stucorrect = 0;
					} else {
						stucorrect = e.getStucorrect();
					}
					// Running mean over finished students. For example, 0.5 over 3 students plus a
					// new correct of 1 gives (1.5 + 1) / 4 = 0.625, and the count then becomes 4.
					e.setStucorrect((stucorrect * e.getStusfinished() + e
							.getCorrect()) / (e.getStusfinished() + 1));
					e.setStusfinished(e.getStusfinished() + 1);

					// i counts the list index, so the button is refreshed only when the updated
					// item is the page shown.
					if (i == position) {
						setbtnsubmitstate();
					}
					// Stops at the first item whose id matches.
					return;
				}
				i++;
			}
		}
	}

	// 页面关闭事件
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Stops the self-rescheduling ticker so it does not keep posting after the activity is
		// gone.
		stepTimeHandler.removeCallbacks(mTicker);
		super.onDestroy();
	}

	// 设置状态
	public void setbtnsubmitstate() {
		// Reads the item at the current position, so the list must not be empty.
		boolean submitstate = list.get(position).isSubmitstate();
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		if (submitstate) {
			btn_submit.setEnabled(false);
		} else {
			btn_submit.setEnabled(true);
		}
	}

	// 设置提交按钮
	public void setbtnsubmit() {
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a one-element answers array for the shown item, plus a score summary, and
				// queues both for posting. The item is not marked submitted here; that waits for
				// the success event.
				try {
					JSONArray answers = new JSONArray();
					JSONObject answer = new JSONObject();
					ItemBase item = list.get(position);
					// Called before any answer field is read, so the values put below are those it
					// produces.
					item.genUseranswer();

					answer.put("itemId", item.getId());
					answer.put("scoreId", item.getScoreId());
					answer.put("endtime", item.getEndtime());
					answer.put("useranswer", item.getUseranswer());
					answer.put("confidence", item.getConfidence());
					answer.put("total1", item.getTotal1());
					answer.put("total2", item.getTotal2());
					answer.put("correct", item.getCorrect());
					answers.put(answer);

					// total1 sums every item. total2 and the correctness averages count only items
					// already submitted plus this one, so the score matches the card as it will be
					// after this submission.
					int total1 = 0;
					int total2 = 0;
					float correct2 = 0;
					float correct1 = 0;
					int type2 = 0;
					int type1 = 0;
					for (ItemBase e : list) {
						total1 += e.getTotal1();
						if (e.isSubmitstate() || e == item) {
							total2 += e.getTotal2();
							// Type ids starting with "0" count toward correct2, all others toward
							// correct1; each is averaged over the items submitted, this one included,
							// while total1 sums every item.
							if (e.getTypeId().startsWith("0")) {
								correct2 += e.getCorrect();
								type2++;
							} else {
								correct1 += e.getCorrect();
								type1++;
							}
						}
					}
					// The guards keep an average at 0 when no item of that kind is counted,
					// instead of dividing by zero.
					if (type2 > 0) {
						correct2 = correct2 / type2;
					}
					if (type1 > 0) {
						correct1 = correct1 / type1;
					}

					// The start is when this activity opened; the end is the moment of this click.
					score.setStarttime(getStarttime());
					score.setEndtime(getEndtime());
					score.setTotal1(total1);
					score.setTotal2(total2);
					score.setCorrect2(correct2);
					score.setCorrect1(correct1);
					JSONObject jscore = new JSONObject();
					jscore.put("scoreId", score.getId());
					jscore.put("starttime",
							score.getStarttime());
					jscore.put("endtime", score.getEndtime());
					jscore.put("total1", score.getTotal1());
					jscore.put("total2", score.getTotal2());
					jscore.put("correct2", score.getCorrect2());
					jscore.put("correct1", score.getCorrect1());
					MyApplication.getInstance().getJobManager().addJob(
							new LessonAnswerCardPostJob(jscore.toString(),
									answers.toString(), chatgroupId, score
											.getLessonId()));

				} catch (Exception e) {

					Toast.makeText(LessonItemActivity.this, "提交失败",
							Toast.LENGTH_SHORT).show();

				}

			}
		});
	}

	public void setbtncancel() {
		Button btncancel = (Button) findViewById(R.id.btn_cancel);
		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	public String getStarttime() {
		// Formats startTime in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(startTime));
	}

	public String getEndtime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

}
