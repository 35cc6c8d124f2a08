/*
 * Runs a countdown on a button, disabling it and showing the remaining seconds on each tick, then
 * re-enabling it with a retry label when the timer ends; the inherited CountDownTimer start()
 * begins the countdown.
 */
package cn.evberel.student.chat.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

@SuppressLint("SuspiciousImport")
public class TimeCountUtil extends CountDownTimer {
	private Button btn;
	private Activity mActivity;

	public TimeCountUtil(Activity mActivity, long millisInFuture, long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = mActivity;
		this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Seconds come from integer division, e.g. 59999 ms shows 59; the red span below covers
		// the first two characters, which are both digits only while ten or more seconds remain.
		btn.setText(millisUntilFinished / 1000 + "秒后可重新获取");
		btn.setBackgroundResource(android.R.drawable.btn_default);
		Spannable span = new SpannableString(btn.getText().toString()); // 获取按钮的文字
		span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);// 讲倒计时的时间显示为红色
		btn.setText(span);
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() {
		btn.setText("重新获取验证码");
		btn.setClickable(true);
		btn.setBackgroundResource(android.R.color.background_dark);
	}
}
