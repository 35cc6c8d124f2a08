/*
 * Base fragment for one exam item: onCreate restores the item, its list position and display flags
 * from the arguments, subclasses build views into the containers, and input views call the
 * set*Result methods, which route each edit to the item's answer or audit hook. Input views
 * registered in v_inputs are destroyed together with the fragment so their sound players stop.
 */
package cn.evberel.comm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.comm.view.ItemInputView;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目界面的基类。ItemFragmentManager按题型创建，参数为item(题目)、position(在列表中的位置)和flag，
 * flag为显示方式：8 可作答，4 显示点评，2 显示参考答案。参数都在arguments中，界面重建时用无参构造再读回
 */
public class ItemFragment extends Fragment {

	protected int flag;

	protected int position;

	protected LayoutInflater inflater;

	protected ItemBase item;

	protected LinearLayout item_container_head, item_container_body, item_container_answer,
			item_container_makesure, item_container_audit, item_container_rightanswer;

	/**
	 * 界面中的输入/显示区，界面销毁时停止其中的录音播放
	 */
	protected List<ItemInputView> v_inputs = new ArrayList<ItemInputView>();

	public ItemFragment() {
	}

	public ItemFragment(int flag) {
		this.flag = flag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set before the fragment is added; getArguments() is null otherwise
		// and this line throws.
		item = (ItemBase) getArguments().getSerializable("item");
		position = getArguments().getInt("position");
		// After a rebuild the no-arg constructor leaves flag at 0, so only the stored "flag"
		// argument keeps the display mode.
		flag = getArguments().getInt("flag", flag);
	}

	/**
	 * 输入区的文字改了：index为子题序号，type 0为回答，其它为点评
	 */
	public void setInputTextResult(int index, int type, String content) {
		// The index and content are not used in any of these three callbacks; only type decides
		// which hook runs.
		inputChanged(type);
	}

	public void setInputPictureResult(int index, int type, String imageUrl) {
		inputChanged(type);
	}

	public void setInputVoiceResult(int index, int type, String voiceUrl) {
		inputChanged(type);
	}

	/**
	 * 告诉题目回答或点评改了。有子题的题目，界面告诉的是子题，子题再传给父题
	 */
	private void inputChanged(int type) {
		// An item with a non-null children list is not notified here, so the hooks below fire only
		// for items without children.
		if (item.getChildren() != null) {
			return;
		}
		// Type 0 comes from an answer area; any other value, such as 1 from an audit area, counts
		// as an audit change.
		if (type == 0) {
			item.onAnswerChanged();
		} else {
			item.onAuditChanged();
		}
	}

	@Override
	public void onDestroy() {
		// Stops playback in each registered input view before the fragment goes away.
		for (ItemInputView v : v_inputs) {
			v.onDestroy();
		}
		super.onDestroy();
	}
}
