/*
 * Screen that loads a lesson's follow-up questions and pages through them with a position counter
 * and an elapsed-time clock. onCreate subscribes to the event bus and queues a data job. The job's
 * result event fills the shared list, sets up the adapter and clock on first arrival, and jumps to
 * the page given in the intent. An answer-card popup reads this activity's public list, pager and
 * score, and submits through a job whose result arrives as a second event.
 */
package cn.evberel.student.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.model.Score;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.adapter.AfterItemAdapter;
import cn.evberel.student.event.EvtGetAfterItemData;
import cn.evberel.student.event.EvtPostAfterAnswersData;
import cn.evberel.student.job.AfterItemDataJob;

import com.ypy.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AfterItemActivity extends BaseActivity implements
		OnPageChangeListener {

	/**
	 * Shared by reference with the adapter and the popup, so it is refilled in place rather than
	 * replaced.
	 */
	public List<ItemBase> list = null;
	public AfterItemAdapter mAdapter;
	public ViewPager mPager;
	public TextView tv_position, tv_time, tv_title;
	private TextView answer_card;
	private Runnable mTicker;
	private Handler stepTimeHandler;
	AfterAnswerCardPopWindow menuWindow;
	long startTime = 0;
	int position = 0;
	public Score score;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_afteritem);

		tv_time = (TextView) findViewById(R.id.time);
		tv_position = (TextView) findViewById(R.id.position);
		tv_title = (TextView) findViewById(R.id.title);

		String lessonId = getIntent().getStringExtra("lessonId");
		String uId = getIntent().getStringExtra("uId");

		// Sticky registration also delivers an event already posted before this activity
		// subscribed.
		EventBus.getDefault().registerSticky(this);

		list = new ArrayList<ItemBase>();

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		MyApplication.getInstance().getJobManager()
				.addJob(new AfterItemDataJob(lessonId, uId));
		answer_card = (TextView) findViewById(R.id.answer_card);

		answer_card.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				popWindow();
			}
		});
	}

	private void ticktime() {
		tv_time.setText("00:00:00");
		stepTimeHandler = new Handler();
		startTime = System.currentTimeMillis();
		/* Initialize the Runnable that will be used to update the time */
		mTicker = new Runnable() {
			public void run() {
				long curTime = System.currentTimeMillis();
				String content = showTimeCount(curTime - startTime);
				tv_time.setText(content);
				long now = SystemClock.uptimeMillis();
				// Schedules the next tick on the next whole second of the uptime clock. For
				// example, now = 12345 gives next = 13000, so ticks stay aligned to second
				// boundaries.
				long next = now + (1000 - now % 1000);
				stepTimeHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}

	// 得到格式化时间 HH:mm:ss
	private String showTimeCount(long time) {
		String timeCount = "";
		long hourc = 0;
		long minuec = 0;
		long secc = 0;
		String hour = "";
		String minue = "";
		String sec = "";
		// 360000000 ms is 100 hours, which two hour digits cannot show, so the clock reads zero
		// from then on.
		if (time >= 360000000) {
			timeCount = "00:00:00";
		} else {

			// Example: 3723000 ms gives 1 hour, 2 minutes and 3 seconds, shown as "01:02:03".
			// Prefixing "0" and keeping the last two characters zero-pads each single digit.
			hourc = time / (60 * 60 * 1000);
			hour = "0" + hourc;
			hour = hour.substring(hour.length() - 2, hour.length());

			minuec = (time - hourc * 60 * 60 * 1000) / (60 * 1000);
			minue = "0" + minuec;
			minue = minue.substring(minue.length() - 2, minue.length());

			secc = (time - hourc * 60 * 60 * 1000 - minuec * 60 * 1000) / 1000;
			sec = "0" + secc;
			sec = sec.substring(sec.length() - 2, sec.length());
			timeCount = hour + ":" + minue + ":" + sec;
		}
		return timeCount;
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	public void onPageSelected(int position) {
		this.position = position;
		StringBuilder s = new StringBuilder();
		// Shown one-based, for example page index 2 of 10 reads "3/10".
		s.append(position + 1).append("/").append(list.size());
		tv_position.setText(s);
	}

	public void onEventMainThread(EvtGetAfterItemData e) {
		if (e.getResult_code().equals("0")) {
			score = e.getScore();
			if (e.getList().size() == 0) {
				Toast.makeText(this, "没有数据.", Toast.LENGTH_SHORT).show();
			} else {
				list.clear();
				for (ItemBase o : e.getList()) {
					list.add(o);
				}
				// The adapter and clock are created only on the first successful result; later
				// results reuse them and only refresh the pager.
				if (mAdapter == null) {
					mAdapter = new AfterItemAdapter(getSupportFragmentManager(),
							list, this);
					mPager.setAdapter(mAdapter);
					ticktime();
				} else {
					mAdapter.notifyDataSetChanged();
				}
				
				int mposition=this.getIntent().getIntExtra("position", 0);
				mPager.setCurrentItem(mposition);
				// Called directly so the counter is set even if setCurrentItem raises no
				// page-change callback.
				this.onPageSelected(mposition);
			}
		} else {
			Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT).show();
		}
	}

	public void onEventMainThread(EvtPostAfterAnswersData e) {

		Toast.makeText(this, e.getResult_error(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (stepTimeHandler != null) {
			// Stops the ticker from rescheduling itself after the views are gone.
			stepTimeHandler.removeCallbacks(mTicker);
		}

		super.onDestroy();
	}

	public String getStarttime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Until data has loaded and the clock started, startTime is 0, so this formats the epoch
		// instant in local time.
		return dateFormat.format(new Date(startTime));
	}

	public String getEndtime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	public void popWindow() {
		// A new popup is built on each tap, so it reflects the latest answer states.
		menuWindow = new AfterAnswerCardPopWindow(this);
		menuWindow.showAtLocation((View) findViewById(R.id.answer_card), Gravity.TOP
				| Gravity.RIGHT, 0, 142);
	}
}
