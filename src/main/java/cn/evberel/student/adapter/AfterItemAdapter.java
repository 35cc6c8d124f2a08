package cn.evberel.student.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.evberel.comm.fragment.ItemFragmentManager;
import cn.evberel.comm.model.ItemBase;
import cn.evberel.student.activity.AfterItemActivity;

import com.umeng.common.message.Log;

import java.util.List;

public class AfterItemAdapter extends FragmentStatePagerAdapter {
	private List<ItemBase> list;
	private Activity activity;

	public AfterItemAdapter(FragmentManager fm, List<ItemBase> list,Activity activity) {
		super(fm);
		this.list = list; 
		this.activity=activity;
	}
	@Override
	public Fragment getItem(int position) { 
		Fragment f = null;
		int status = 0;
		// The status lookup is best-effort: a non-AfterItemActivity host or a null score leaves
		// status at 0.
		try {
			status = ((AfterItemActivity)activity).score.getStatus();
		} catch (Exception e) { 
		}		
		// display mode passed to the item fragment, depends on the score status
		int opt=7;
		// Status 0, including a failed lookup, selects mode 9; any other status selects mode 7.
		if(status==0){
			opt=9; 
		}    
		 
		try { 
			f =  ItemFragmentManager.getItemFragment(list.get(position), position,opt); 
		} catch (Exception e) {
			// Any failure is logged and the page is left empty: the pager cannot take a null
			// fragment.
			Log.e(AfterItemAdapter.class.getName(),e.getMessage());
			f = new Fragment();
		}
		return f;
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
