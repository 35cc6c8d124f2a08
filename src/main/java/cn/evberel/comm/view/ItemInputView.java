/*
 * Vertical layout for one answer or audit area. The constructor optionally adds an editable text
 * box whose watcher reports each edit to the owning ItemFragment with this view's index and type,
 * and setText, setImage and setVoice append content in call order. Voice players are kept so
 * onDestroy can release them when the fragment is destroyed.
 */
package cn.evberel.comm.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evberel.comm.fragment.ItemFragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目中的一块输入/显示区：依次显示文字、图片、录音。
 * 可编辑时学生在输入框中作答，内容交给题目界面的setInputTextResult
 */
public class ItemInputView extends LinearLayout {

	private ItemFragment fragment;

	private int index;//子题序号

	private int type;//0 回答，其它 点评

	private EditText et_input;

	/**
	 * Holds each player created by setVoice; onDestroy walks this list.
	 */
	private List<SndPlayer> players = new ArrayList<SndPlayer>();

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires after each change, so typing a word sends one callback per keystroke with the
			// full current text.
			fragment.setInputTextResult(index, type, s.toString());
		}
	};

	public ItemInputView(ItemFragment fragment, int index, int type, boolean editable) {
		// The fragment must be attached, since its activity becomes this view's context.
		super(fragment.getActivity());
		this.fragment = fragment;
		this.index = index;
		this.type = type;
		setOrientation(VERTICAL);
		if (editable) {
			et_input = new EditText(getContext());
			// Type 0 gets the answer hint; any other type gets the audit hint.
			et_input.setHint(type == 0 ? "请输入答案" : "请输入点评");
			et_input.setMinLines(3);
			et_input.setGravity(Gravity.TOP);
			addView(et_input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			et_input.addTextChangedListener(watcher);
		}
	}

	/**
	 * 可编辑时放进输入框（不算作答），否则显示一段文字
	 */
	public void setText(String text) {
		if (et_input != null) {
			// The watcher is detached while saved text is loaded, so restoring an answer does not
			// report a change.
			et_input.removeTextChangedListener(watcher);
			et_input.setText(text);
			et_input.addTextChangedListener(watcher);
		} else {
			// In read-only mode each call appends a new TextView rather than replacing earlier
			// text.
			TextView tv = new TextView(getContext());
			tv.setTextSize(16);
			tv.setText(text);
			addView(tv);
		}
	}

	public void setImage(String url) {
		ImageView iv = new ImageView(getContext());
		iv.setAdjustViewBounds(true);
		addView(iv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Picasso loads the address asynchronously into the image view.
		Picasso.with(getContext()).load(url).into(iv);
	}

	public void setVoice(String url, String title) {
		SndPlayer player = new SndPlayer(getContext(), url, title);
		players.add(player);
		// The player's own view is appended below the content added so far.
		addView(player.getMdiaPlayerView());
	}

	/**
	 * 停止并释放录音播放
	 */
	public void onDestroy() {
		for (SndPlayer player : players) {
			player.onDestroy();
		}
	}
}
