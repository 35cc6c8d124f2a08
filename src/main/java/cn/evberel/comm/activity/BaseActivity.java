/*
 * Base activity whose back handler, for a title-bar button's onClick, closes the current screen.
 */
package cn.evberel.comm.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 标题栏的返回按钮
	 */
	public void back(View view) {
		finish();
	}
}
