/*
 * Reads the "lesson" JSON extra for the title and wires four tab TextViews to showTab. showTab
 * creates a tab's fragment in lesson_content the first time that tab is shown. After that it only
 * hides and shows fragments, so each keeps its state. current remembers the visible tab.
 */
package cn.evberel.student.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.student.R;
import cn.evberel.student.fragment.AfterItemsFragment;
import cn.evberel.student.fragment.DocsFragment;
import cn.evberel.student.fragment.LessonItemsFragment;
import cn.evberel.student.fragment.PreviewItemsFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一节课：标签页 0 课前预习，1 课堂，2 课后作业，3 讲义，打开时显示 tabIndex 页（没有时为0）。
 * 各页的界面自己读取 lesson 参数
 */
public class LessonActivity extends BaseActivity implements OnClickListener {

	/**
	 * 各标签页的界面，为null的页暂时什么也不显示
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { PreviewItemsFragment.class, LessonItemsFragment.class,
			AfterItemsFragment.class, DocsFragment.class };

	/**
	 * The order must match TAB_FRAGMENTS, since a tab's index in this array is its page index.
	 */
	private TextView[] tabs;

	private Fragment[] fragments = new Fragment[TAB_FRAGMENTS.length];

	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson);
		// An extra that fails to parse as JSON is ignored, and the layout's own title stays.
		try {
			JSONObject lesson = new JSONObject(getIntent().getStringExtra("lesson"));
			((TextView) findViewById(R.id.title)).setText(lesson.optString("lessonname"));
		} catch (JSONException e) {
		}
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_preview), (TextView) findViewById(R.id.tab_lesson),
				(TextView) findViewById(R.id.tab_after), (TextView) findViewById(R.id.tab_docs) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// The index must be 0 to 3; any other value goes past the arrays.
		showTab(getIntent().getIntExtra("tabIndex", 0));
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				showTab(i);
			}
		}
	}

	/**
	 * 显示第index页：第一次显示时创建它的界面，之后只隐藏、显示，各页保留自己的数据
	 */
	private void showTab(int index) {
		// Clicking the tab that is already shown starts no transaction.
		if (index == current) {
			return;
		}
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		if (current >= 0 && fragments[current] != null) {
			t.hide(fragments[current]);
		}
		if (fragments[index] != null) {
			t.show(fragments[index]);
		} else if (TAB_FRAGMENTS[index] != null) {
			fragments[index] = Fragment.instantiate(this, TAB_FRAGMENTS[index].getName());
			t.add(R.id.lesson_content, fragments[index]);
		}
		t.commit();
		for (int i = 0; i < tabs.length; i++) {
			// The selected state drives the tab highlight, so exactly the shown tab is marked.
			tabs[i].setSelected(i == index);
		}
		current = index;
	}
}
