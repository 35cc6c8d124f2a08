/*
 * Supplies the pages of a ViewPager, one page per ItemBase in the list. Each page is a fragment
 * built by ItemFragmentManager.getItemFragment from the item, its position and display option 9.
 */
package cn.evberel.student.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.evberel.comm.fragment.ItemFragmentManager;
import cn.evberel.comm.model.ItemBase;

import com.umeng.common.message.Log;

import java.util.List;

public class LessonItemAdapter extends FragmentStatePagerAdapter {  
	private List<ItemBase> list;
	private Activity activity;

	public LessonItemAdapter(FragmentManager fm, List<ItemBase> list,Activity activity) {
		super(fm);
		this.list = list;
		this.activity=activity;
	}
	@Override
	public Fragment getItem(int position) {   
		// FragmentStatePagerAdapter may call getItem again for a page whose fragment it has
		// dropped, so the fragment is rebuilt from the list entry on each call.
		Fragment f = null;
		int opt = 9;
		try { 		
			if (position%2==0)
				opt = 9;   
			f =  ItemFragmentManager.getItemFragment(list.get(position), position,opt);
		} catch (Exception e) {
			// Failure is logged, and the page is left empty: the pager cannot take a null fragment.
			Log.e(LessonItemAdapter.class.getName(),e.getMessage());
			f = new Fragment();
		}		
		return f;
	}

	@Override
	public int getCount() {
		return list.size();
	} 
}
