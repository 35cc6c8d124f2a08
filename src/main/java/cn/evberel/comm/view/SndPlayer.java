/*
 * Builds a self-contained audio player row (title, play/pause button, seek bar, elapsed and total
 * time) around a MediaPlayer that streams from a URL and is created only on first play. The button
 * calls play or pause. The first play builds the player and prepares it asynchronously, and
 * onPrepared calls play again to start it. A one-second timer posts to a Handler, which reads
 * position and duration into the bar and time labels, while buffering percent fills the secondary
 * progress. The flags ispreparing and isprepared track player state; stop, reset and onError clear
 * them, and reset and onDestroy release the player and timer so the next play rebuilds both.
 */
package cn.evberel.comm.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.student.R;

import java.util.Timer;
import java.util.TimerTask;

public class SndPlayer implements MediaPlayer.OnBufferingUpdateListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {

	/**
	 * Null until the first play and again after reset or onDestroy; play checks it to decide
	 * whether a new player must be built.
	 */
	private MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private ImageButton item_sndplay_bn;
	private TextView tv_alltime, tv_filename, tv_nowtime;
	private String url;
	private String title;
	private View mView;
	private Context context;

	private Timer mTimer = new Timer();
	/**
	 * ispreparing is true from prepareAsync until onPrepared, and isprepared from onPrepared until
	 * stop, reset or an error; together they keep play from calling start too early or preparing
	 * twice.
	 */
	private boolean ispreparing = false, isprepared = false;
	/**
	 * Set by every play call and never cleared, so each finished preparation starts playback at
	 * once.
	 */
	private boolean preparedandstart = false;

	public SndPlayer(Context _context, String _url, String _title) {
		this.context = _context;
		this.url = _url;
		this.title = _title;

		mView = LayoutInflater.from(context).inflate(
				R.layout.fragment_item_sndplayer, null);
		tv_filename = (TextView) mView.findViewById(R.id.item_filename);
		tv_filename.setText(title);

		item_sndplay_bn = (ImageButton) mView
				.findViewById(R.id.item_sndplay_bn);
		tv_nowtime = (TextView) mView.findViewById(R.id.item_sndplay_nowtime);
		tv_alltime = (TextView) mView.findViewById(R.id.item_sndplay_alltime);
		skbProgress = (SeekBar) mView.findViewById(R.id.item_sndplay_seekbar);

		item_sndplay_bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a prepared player is toggled; in any other state play is called, which
				// builds, re-prepares or waits on the pending preparation.
				if (mediaPlayer != null && isprepared) {
					if (!mediaPlayer.isPlaying()) {
						play();
					} else {
						pause();
					}
				} else {
					play();
				}
			}
		});

	}

	private void initPlayer() {
		skbProgress.setOnSeekBarChangeListener(this);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);

			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);

			mediaPlayer.setDataSource(url);
			// Returns at once; onPrepared later calls play, which now takes the isprepared branch
			// and starts playback.
			mediaPlayer.prepareAsync();

			// If setDataSource or prepareAsync throws, these flags keep their old values, but the
			// timer below is still scheduled.
			isprepared = false;
			ispreparing = true;
		} catch (Exception e) {
			Log.e("mediaPlayer", "error", e);
		}
		// setting progress bar: on a new timer, since reset() cancels the last one, and through a
		// new task, since a TimerTask can be scheduled only once
		mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The field task is never scheduled itself, only run from this wrapper, so the
				// same progress logic serves every new timer.
				mTimerTask.run();
			}
		}, 0, 1000);
	}

	public View getMdiaPlayerView() {
		return mView;
	}

	public void setUrl(String _url) {
		url = _url;
		// reset releases the player, so the next play builds a new one that reads this url.
		reset();
	}

	public void setTitle(String _title) {
		title = _title;
		tv_filename.setText(title);
	}

	public void play() {

		try {
			preparedandstart = true;
			// No player: build and prepare it. Prepared: start. Preparing: do nothing, since the
			// pending onPrepared will call play.
			if (mediaPlayer == null) {
				initPlayer();
			} else if (isprepared) {
				mediaPlayer.start();
				item_sndplay_bn.setImageResource(cn.evberel.commlib.R.drawable.item_mplayer_stop);
			} else if (!ispreparing) {
				// Reached after stop, when the player exists but is neither prepared nor
				// preparing; reset returns it to idle so a new source can be set.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepareAsync();
				ispreparing = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void playUrl(String url) {
		this.url = url;
		play();
	}

	public void pause() {
		try {
			// Any exception, including one from a player that does not exist yet, is swallowed and
			// the icon is still switched back.
			mediaPlayer.pause();
		} catch (Exception e) {
		}
		item_sndplay_bn.setImageResource(cn.evberel.commlib.R.drawable.item_mplayer_start);
	}

	public void stop() {
		try {
			mediaPlayer.stop();
		} catch (Exception e) {
		}
		// Cleared so the next play takes the reset-and-prepare branch instead of calling start on
		// a stopped player.
		isprepared = false;
		ispreparing = false;
		item_sndplay_bn.setImageResource(cn.evberel.commlib.R.drawable.item_mplayer_start);
	}

	public void reset() {
		// onDestroy also cancels the progress timer; the next play goes through initPlayer, which
		// schedules a fresh one.
		onDestroy();
		isprepared = false;
		ispreparing = false;
		item_sndplay_bn.setImageResource(cn.evberel.commlib.R.drawable.item_mplayer_start);
	}

	// it would be called when the preparing complete
	public void onPrepared(MediaPlayer mp) {
		ispreparing = false;

		isprepared = true;
		if (preparedandstart) {
			play();
		}

	}

	// it would be called when the play complete
	public void onCompletion(MediaPlayer mp) {

		try {
			// Rewinds bar and player to zero while isprepared stays true, so the next press calls
			// start directly and replays from the beginning.
			skbProgress.setProgress(0);
			mediaPlayer.seekTo(0);
		} catch (Exception e) {
		}
		item_sndplay_bn.setImageResource(cn.evberel.commlib.R.drawable.item_mplayer_start);
	}

	// it would be called when seekbar updates total progress
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		skbProgress.setSecondaryProgress(percent);
	}

	// setting progress bar
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer thread. It skips ticks while paused or while the user holds the
			// bar, so a drag isn't overwritten, and hands UI work to the Handler.
			if (mediaPlayer != null && mediaPlayer.isPlaying()
					&& skbProgress.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	// setting progress bar
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message still queued when reset() or onDestroy() dropped the player is ignored.
			if (mediaPlayer == null)
				return;
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();

			// The duration is not positive when it is unknown, and then neither the bar nor the
			// labels change.
			if (duration > 0) {
				// Scales milliseconds to the bar range, e.g. max 100, position 30000 and duration
				// 120000 give 100*30000/120000 = 25.
				long pos = skbProgress.getMax() * position / duration;
				skbProgress.setProgress((int) pos);
				tv_alltime.setText(getMusicTime(duration));
				tv_nowtime.setText(getMusicTime(position));
			}
		}
	};

	// adjust by touch
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mediaPlayer != null) {
			// Inverse of the Handler's scaling: progress 25 of max 100 on a 120000 ms track seeks
			// to 30000 ms.
			mediaPlayer.seekTo(seekBar.getProgress() * mediaPlayer.getDuration()
					/ skbProgress.getMax());
		}
	}

	// it worked when using seekto()
	public void onSeekComplete(MediaPlayer mp) {
		skbProgress.setProgress(mp.getCurrentPosition());
	}

	// when encountering an error

	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true tells MediaPlayer the error is handled, so onCompletion is not called for
		// it.
		reset();
		isprepared = false;
		ispreparing = false;

		Toast.makeText(context,
				context.getString(R.string.failed_to_load_data),
				Toast.LENGTH_SHORT).show();

		return true;
	}

	protected void finalize() throws Throwable {
		this.onDestroy();
		super.finalize();
	}

	private String getMusicTime(int time) {
		// Whole minutes and leftover seconds, without zero padding: 125000 ms gives "2:5".
		int min = (time / 1000) / 60;
		int sec = (time / 1000) % 60;
		return min + ":" + sec;
	}

	public void onDestroy() {
		if (mTimer != null)
			mTimer.cancel();

		// Stop and release each sit in their own try, so a missing or already released player does
		// not skip the steps after them.
		try {
			mediaPlayer.stop();
			
		} catch (Exception e) {

		}

		try {
			mediaPlayer.release();
		} catch (Exception e) {
		}
		// Nulling the field makes the next play rebuild the player through initPlayer.
		mediaPlayer = null;
	}

}
