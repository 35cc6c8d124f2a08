/*
 * A bottom control bar for a MediaPlayer with a play/pause button, a seek bar, an elapsed/total
 * time label and a full/half screen button. Both controls stay disabled until the owner calls
 * OnPrepareSeekBar once the player is ready. That call sizes the bar to the duration and starts a
 * self-reposting runnable that redraws the position each second while the player plays. Drags on
 * the bar seek the player, and screen clicks go to the ChangeScreenListener. The owner must call
 * onDestroy to stop the runnable.
 */
package cn.evberel.comm.view;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.evberel.student.R;
import cn.evberel.student.listener.ChangeScreenListener;
import cn.evberel.student.listener.PlayerCompleteListener;

/**
 * 视频播放器底部控制条：播放/暂停、进度条、全屏切换。
 * It fills the surface's frame and keeps its bar at the bottom, so it sits over the video in
 * whichever frame the activity moves it to. The seek bar follows the player once a second after
 * OnPrepareSeekBar.
 */
public class PlayerBottomView extends LinearLayout implements PlayerCompleteListener {

	private MediaPlayer player;
	private boolean full;
	private Button btnPlay;
	private Button btnScreen;
	private SeekBar seekBar;
	private TextView tvTime;
	private ChangeScreenListener changeScreenListener;
	private Handler handler = new Handler();

	/**
	 * Reposts itself every second whether or not the player is playing, so the loop only ends when
	 * onDestroy removes it. The position is redrawn only while playing, so a paused player leaves
	 * the bar still.
	 */
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (player.isPlaying()) {
				showProgress(player.getCurrentPosition());
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * The full argument only sets the first screen-button label; onAttachedToWindow replaces it
	 * from the current orientation.
	 */
	public PlayerBottomView(Context context, MediaPlayer player, boolean full) {
		super(context);
		this.player = player;
		this.full = full;
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(context).inflate(R.layout.player_bottom, this);
		btnPlay = (Button) findViewById(R.id.player_play);
		btnScreen = (Button) findViewById(R.id.player_screen);
		seekBar = (SeekBar) findViewById(R.id.player_seekbar);
		tvTime = (TextView) findViewById(R.id.player_time);
		btnScreen.setText(full ? R.string.player_half : R.string.player_full);
		// 装载完成前不能播放和拖动
		btnPlay.setEnabled(false);
		seekBar.setEnabled(false);

		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayerBottomView.this.player.isPlaying()) {
					PlayerBottomView.this.player.pause();
					btnPlay.setText(R.string.player_play);
					// Redraws at once so the label shows the paused position rather than the last
					// tick, which can be up to a second old.
					showProgress(PlayerBottomView.this.player.getCurrentPosition());
				} else {
					PlayerBottomView.this.player.start();
					btnPlay.setText(R.string.player_pause);
				}
			}
		});
		btnScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the screen button does nothing.
				if (changeScreenListener != null) {
					if (PlayerBottomView.this.full) {
						changeScreenListener.changeToHalfScreen();
					} else {
						changeScreenListener.changeToFullScreen();
					}
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// showProgress calls setProgress, which also fires this callback; without the
				// fromUser check every tick would seek the player to its own position.
				if (fromUser) {
					PlayerBottomView.this.player.seekTo(progress);
					showProgress(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}

	/**
	 * 每次切换屏幕都被移到新的外框里：按此时的横竖屏定全屏与否，也跟上传感器转的屏
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Landscape counts as full screen, so a sensor rotation picks the right label the next
		// time the view is attached.
		full = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		btnScreen.setText(full ? R.string.player_half : R.string.player_full);
	}

	public void setChangeScreenListener(ChangeScreenListener listener) {
		this.changeScreenListener = listener;
	}

	/**
	 * 视频装载完成：进度条的长度取视频时长，之后每秒跟随播放位置
	 */
	public void OnPrepareSeekBar() {
		seekBar.setMax(player.getDuration());
		btnPlay.setEnabled(true);
		seekBar.setEnabled(true);
		btnPlay.setText(R.string.player_pause);
		showProgress(player.getCurrentPosition());
		// Removing first keeps a second prepare from starting a second loop that would tick twice
		// a second.
		handler.removeCallbacks(updateProgress);
		handler.postDelayed(updateProgress, 1000);
	}

	/**
	 * 播放完毕：回到开头，等待再次播放
	 */
	@Override
	public void onPlayerComplete() {
		btnPlay.setText(R.string.player_play);
		// Only the bar and label go back to zero; the player itself is not seeked here.
		showProgress(0);
	}

	public void onDestroy() {
		handler.removeCallbacks(updateProgress);
	}

	/**
	 * Seek bar units are milliseconds, because its maximum is the duration from getDuration.
	 */
	private void showProgress(int position) {
		seekBar.setProgress(position);
		tvTime.setText(time(position) + "/" + time(seekBar.getMax()));
	}

	/**
	 * Whole seconds, with minutes not capped at 60: 125400 ms gives s = 125 and "02:05", and
	 * 3725000 ms gives "62:05".
	 */
	private static String time(int ms) {
		int s = ms / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
