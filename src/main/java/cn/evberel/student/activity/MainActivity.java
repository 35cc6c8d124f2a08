package cn.evberel.student.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.student.R;
import cn.evberel.student.chat.db.UserDao;
import cn.evberel.student.event.EvtUpdateUnreadData;
import cn.evberel.student.fragment.ClaszsFragment;
import cn.evberel.student.fragment.LessonsFragment;
import cn.evberel.student.fragment.LivesFragment;
import cn.evberel.student.fragment.WorksFragment;

import com.ypy.eventbus.EventBus;

import java.util.Arrays;

/**
 * 主界面：我的班群、课程、作业、直播四个页签，课程和作业页签上显示未读标记
 */
public class MainActivity extends BaseActivity {
	private Button[] mTabs;
	private Fragment[] fragments;
	private WorksFragment worksFragment;
	private TextView unreadLessonLabel;
	private TextView unreadWorkLabel;
	private int currentTabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mTabs = new Button[] { (Button) findViewById(R.id.btn_claszs), (Button) findViewById(R.id.btn_lessons),
				(Button) findViewById(R.id.btn_works), (Button) findViewById(R.id.btn_lives) };
		unreadLessonLabel = (TextView) findViewById(R.id.unread_lesson_number);
		unreadWorkLabel = (TextView) findViewById(R.id.unread_work_number);

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			fragments = new Fragment[] { new ClaszsFragment(), new LessonsFragment(), new WorksFragment(),
					new LivesFragment() };
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < fragments.length; i++) {
				// Each page is tagged with its tab index as a string, and the restore branch looks
				// pages up by these same tags.
				ft.add(R.id.fragment_container, fragments[i], String.valueOf(i));
				// currentTabIndex is still 0 here, so the first tab starts visible.
				if (i != currentTabIndex) {
					ft.hide(fragments[i]);
				}
			}
			ft.commit();
		} else {
			// 界面重建时，页签的页面已由FragmentManager恢复
			fragments = new Fragment[mTabs.length];
			for (int i = 0; i < fragments.length; i++) {
				fragments[i] = fm.findFragmentByTag(String.valueOf(i));
				// The one page left visible marks the current tab. If all are hidden, the index
				// stays 0.
				if (!fragments[i].isHidden()) {
					currentTabIndex = i;
				}
			}
		}
		// Index 2 must be the WorksFragment, matching the order in which the pages were created.
		worksFragment = (WorksFragment) fragments[2];
		mTabs[currentTabIndex].setSelected(true);

		updateUnreadLessonLabel();
		updateUnreadWorkLabel();
		// Sticky registration also delivers an EvtUpdateUnreadData posted before this activity
		// existed.
		EventBus.getDefault().registerSticky(this);
	}

	/**
	 * 切换页签
	 */
	public void onTabClicked(View view) {
		// The view must be one of mTabs; otherwise index is -1 and the array access throws.
		int index = Arrays.asList(mTabs).indexOf(view);
		if (index == currentTabIndex) {
			return;
		}
		getSupportFragmentManager().beginTransaction().hide(fragments[currentTabIndex]).show(fragments[index])
				.commit();
		mTabs[currentTabIndex].setSelected(false);
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/**
	 * 课程页签：有课堂（目录21）的未读标记时显示
	 */
	public void updateUnreadLessonLabel() {
		// INVISIBLE keeps the label's space so the tab layout does not shift.
		unreadLessonLabel.setVisibility(UserDao.getInstance().hasUnread("21") ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 作业页签：有预习（目录20）或作业（目录22）的未读标记时显示
	 */
	public void updateUnreadWorkLabel() {
		unreadWorkLabel.setVisibility(UserDao.getInstance().hasUnread("20", "22") ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 收到未读标记：保存到本地，更新页签上的标记，重新加载作业列表
	 */
	public void onEventMainThread(EvtUpdateUnreadData e) {
		// 已保存的标记不再留作粘性事件，否则读过后界面重建时又被保存
		EventBus.getDefault().removeStickyEvent(e);
		UserDao.getInstance().saveUnread(e);
		updateUnreadLessonLabel();
		updateUnreadWorkLabel();
		worksFragment.reload();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
