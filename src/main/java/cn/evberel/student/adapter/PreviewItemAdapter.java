/*
 * Supplies one fragment per ItemBase for a view pager, built by ItemFragmentManager with a mode
 * taken from the hosting PreviewItemActivity's score status.
 */
package cn.evberel.student.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.evberel.comm.fragment.ItemFragmentManager;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.student.activity.PreviewItemActivity;

import com.umeng.common.message.Log;

import java.util.List;

public class PreviewItemAdapter extends FragmentStatePagerAdapter{

	private List<ItemBase> list;
	private Activity activity;
	public PreviewItemAdapter(FragmentManager fm, List<ItemBase> list, Activity activity) {
		super(fm);
		this.list = list;
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Status stays 0 when the activity is not a PreviewItemActivity or its score cannot be
		// read, which selects mode 9.
		int status = 0;
		
		try {
			status = ((PreviewItemActivity)activity).score.getStatus();
		} catch (Exception e1) {
		
		}
		
		Fragment result = null;

		// fragment mode depends on the score status
		int mode;
		
		// Any nonzero status, e.g. 1 or 2, selects mode 7.
		if (status == 0) {
			mode = 9;
		} else {
			mode = 7;
		}
		
		
		try {
			// On failure the message is logged and the page is left empty: the pager cannot take
			// a null fragment.
			result = ItemFragmentManager.getItemFragment(list.get(position), position, mode);
		} catch (Exception e) {
			Log.e(PreviewItemAdapter.class.getName(), e.getMessage());
			result = new Fragment();
		}
		
		return result;
	}

	@Override
	public int getCount() {
		
		// The page count follows the list's current size.
		return list.size();
	}
}
