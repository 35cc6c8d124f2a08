/*
 * Shows an item that has no parsed body: onCreateView inflates the shared item layout and keeps
 * only the head and confirmation containers, then onActivityCreated fills them with a title and
 * the item's sure/unsure choice view. Filling waits until then because it needs the inflater saved
 * here, the item that ItemFragment.onCreate read from the arguments, and getActivity().
 */
package cn.evberel.comm.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.student.R;

/**
 * Item10题目界面：题目没有内容可解析，只显示标题和“有把握/较模糊/没把握”的选择，没有答题区
 */
public class Item10Fragment extends ItemFragment {

	public Item10Fragment() {
	}

	/**
	 * The flag given here is only a fallback; ItemFragment.onCreate prefers a "flag" value stored
	 * in the arguments.
	 */
	public Item10Fragment(int flag) {
		super(flag);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_item, container, false);
		item_container_head = (LinearLayout) view.findViewById(R.id.item_container_head);
		item_container_makesure = (LinearLayout) view.findViewById(R.id.item_container_makesure);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflaterItemView();
	}

	/**
	 * Must run after onCreateView and onCreate, or the inflater, containers and item are still
	 * null; the body and answer containers of the shared layout are never looked up and stay
	 * empty.
	 */
	public void inflaterItemView() {
		//标题
		View v_title = inflater.inflate(R.layout.fragment_item_title, null);
		TextView tv_title = (TextView) v_title.findViewById(R.id.item_title);
		// The title text is the item's getStype value, not any parsed item content.
		tv_title.setText(item.getStype());
		item_container_head.addView(v_title);

		//确定按钮
		item_container_makesure.addView(item.getMakeSureView(getActivity(), flag));
	}
}
