/*
 * Plays the video whose address is the "urled" field of the JSON passed in the "live" intent
 * extra, shows that JSON's text fields, and switches between a half-size and a full-screen surface
 * as the device turns. The MediaPlayer and its PlayerBottomView controls are built the first time
 * a surface is created; each later surface, made when onConfigurationChanged swaps views, only has
 * the player re-attached, and restarted if already prepared. An orientation listener maps sensor
 * angles to requested orientations, and flags it shares with changeToFullScreen and
 * changeToHalfScreen keep a button's choice until the device is turned to match it. onStop pauses
 * and records the position, and onResume seeks back to it.
 */
package cn.evberel.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evberel.comm.view.PlayerBottomView;
import cn.evberel.student.R;
import cn.evberel.student.listener.ChangeScreenListener;
import cn.evberel.student.listener.PlayerCompleteListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoSurfaceActivity extends Activity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		ChangeScreenListener {

	private static final String TAG = "VideoSurfaceActivity";
	private Context context;
	private SurfaceHolder holder;
	private SurfaceHolder holderFull;
	private MediaPlayer player;
	private SurfaceView surfaceView;
	private SurfaceView surfaceViewFull;
	private int vWidth;
	private int vHeight;
	private RelativeLayout container;
	private PlayerBottomView bottom;
	private FrameLayout fullFrame;
	private FrameLayout halfFrame;
	/**
	 * Set by onStop only when it paused a playing video; onResume uses it to resume and then
	 * clears it.
	 */
	private boolean pausedOnStop = false;
	/**
	 * Playback position in milliseconds saved by onStop.
	 */
	private int position;
	private OrientationEventListener mOrientationListener;
	/**
	 * Whether landscape is the orientation last requested, as tracked by the listener and the
	 * screen buttons.
	 */
	private boolean mIsLand = false;
	/**
	 * True after a screen button was pressed, until the sensor reaches an angle matching that
	 * choice.
	 */
	private boolean mClick = false;
	/**
	 * Set false by changeToFullScreen and back to true when the sensor reaches a landscape angle;
	 * while false, an upright reading cannot undo the full-screen choice.
	 */
	private boolean mClickLand = true;
	/**
	 * Counterpart of mClickLand for changeToHalfScreen: while false, a landscape reading cannot
	 * undo the half-screen choice.
	 */
	private boolean mClickPort = true;
	public JSONObject liveObj = null;
	public TextView title;
	public TextView owner;
	public TextView claszName;
	public TextView starttime;
	public TextView content;
	public String url = "";
	/**
	 * Tells surfaceCreated whether a re-attached player can be started.
	 */
	private boolean prepared = false;
	private SurfaceHolder.Callback mSurfaceHolderCB = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder surfaceholder) {
			// A player already exists when this surface replaces an earlier one after a rotation,
			// so it only needs the new display.
			if (player != null) {
				player.setDisplay(surfaceholder);
				// Still preparing, the player cannot start yet: onPrepared starts it.
				if (prepared)
					player.start();
			} else {
				// First surface: build the player, give it the url and this surface, and prepare
				// in the background so playback begins in onPrepared. Failures are only printed,
				// leaving the player unprepared.
				try {
					// 初始化播放器和bottom各个控件
					initPlayerAndBottom();
					player.setDataSource(url);
					player.setDisplay(surfaceholder);
					player.setScreenOnWhilePlaying(true);
					// 异步装载视频资源
					player.prepareAsync();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
			Log.v("Surface Change:::", "surfaceChanged called");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceholder) {
			Log.v("Surface Destory:::", "surfaceDestroyed called");
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_surface);

		String live = getIntent().getStringExtra("live");
		
		try {
			 // If parsing fails, url stays "" and liveObj keeps whatever value it had.
			 liveObj = new JSONObject(live);
			 url = liveObj.getString("urled");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		fullFrame = (FrameLayout) findViewById(R.id.FullScreenViewContainer);
		halfFrame = (FrameLayout) findViewById(R.id.halfsize);

		container = (RelativeLayout) findViewById(R.id.container);
		holder = surfaceView.getHolder();
		holder.addCallback(mSurfaceHolderCB);
		// 在android 3.0以前需要自己设置缓冲类型
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		getContent(liveObj);
	}
	
	public void getContent(JSONObject j){
		title = (TextView) findViewById(R.id.livetitle);
		owner = (TextView) findViewById(R.id.owner);
		claszName = (TextView) findViewById(R.id.claszname);
		starttime = (TextView) findViewById(R.id.livestrattime);
		content = (TextView) findViewById(R.id.content);
		
		// optString returns an empty string for a missing key, so absent fields show blank.
		String livetitle = j.optString("livetitle");
		title.setText(livetitle);
		
		String own = j.optString("owner");
		owner.setText(own);
		
		String claszname = j.optString("claszName");
		claszName.setText(claszname);
		
		String stime = j.optString("starttime");
		starttime.setText(stime);
		
		String contentText = j.optString("content");
		content.setText(contentText);
		
	}

	/**
	 * The half-size surface is child 0 of container and the controls are child 1; the same index
	 * layout is rebuilt in fullFrame. Playback pauses here and is restarted by surfaceCreated once
	 * the new surface exists.
	 */
	private void changeToFullScreenView() {
		if (player.isPlaying()) {
			player.pause();
		}
		// Removing the callback first keeps the old holder from calling back into the shared
		// callback.
		holder.removeCallback(mSurfaceHolderCB);
		container.removeViewAt(0);
		container.removeView(bottom);
		halfFrame.setVisibility(View.GONE);
		surfaceView = null;
		holder = null;
		fullFrame.setVisibility(View.VISIBLE);
		surfaceViewFull = new SurfaceView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		surfaceViewFull.setLayoutParams(params);
		fullFrame.addView(surfaceViewFull, 0);
		fullFrame.addView(bottom, 1);
		holderFull = surfaceViewFull.getHolder();
		holderFull.addCallback(mSurfaceHolderCB);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holderFull.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Reverse of changeToFullScreenView, rebuilding the surface at child 0 and the controls at
	 * child 1 of container.
	 */
	private void changeToHalfScreenView() {
		if (player.isPlaying()) {
			player.pause();
		}
		holderFull.removeCallback(mSurfaceHolderCB);
		fullFrame.removeViewAt(0);
		fullFrame.removeView(bottom);
		fullFrame.setVisibility(View.GONE);
		surfaceViewFull = null;
		holderFull = null;
		halfFrame.setVisibility(View.VISIBLE);
		surfaceView = new SurfaceView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceView.setLayoutParams(params);
		// Sizes the container to the video before the new surface is added to it.
		resize();
		container.addView(surfaceView, 0);
		container.addView(bottom, 1);
		holder = surfaceView.getHolder();
		holder.addCallback(mSurfaceHolderCB);
		// 在android 3.0以前需要自己设置缓冲类型
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Must run before setDataSource; the controls go in at index 1 so the surface stays at index
	 * 0.
	 */
	private void initPlayerAndBottom() {
		player = new MediaPlayer();
		// 设置PLAYER类型
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		// bottom部分代码
		bottom = new PlayerBottomView(this, player, false);
		bottom.setChangeScreenListener(this);
		container.addView(bottom, 1);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v("Video Size Change", "onVideoSizeChanged called");

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.v("Seek Completion", "onSeekComplete called");
	}

	/**
	 * 计算视频宽高<br/>
	 * 如果视频的宽高大于容纳它的外框，那么将其按比例缩小宽高，知道宽高都小于外框
	 */
	private void resize() {
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		Log.e("wwww", "vWidth:" + vWidth + " vHeight:" + vHeight);
		int width = container.getMeasuredWidth();
		int height = container.getMeasuredHeight();
		Log.e("wwww", "lp:" + width + " vHeight:" + height);
		if (vWidth > width || vHeight > height) {
			float wRatio = (float) vWidth / (float) width;
			float hRatio = (float) vHeight / (float) height;
			// The larger ratio is used so both sides fit while the aspect is kept: a 1280×720
			// video in a 640×480 container gives ratios 2 and 1.5, so it is divided by 2 to
			// 640×360. A video that already fits leaves the layout unchanged.
			float ratio = Math.max(wRatio, hRatio);
			width = (int) Math.ceil((float) vWidth / ratio);
			height = (int) Math.ceil((float) vHeight / ratio);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			container.setLayoutParams(params);
		}
	}

	private void refreshProgress() {
		// Posts to the UI thread so the seek bar is set up there whatever thread calls this.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bottom.OnPrepareSeekBar();
			}
		});
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		// Recorded before starting, so any later surface re-attach restarts playback.
		prepared = true;
		resize();
		refreshProgress();
		player.start();
	}

	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {
		switch (whatInfo) {
		default:
			break;
		}
		// Returning false marks the info as not handled.
		return false;
	}

	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		Log.v("Play Error:::", "onError called");
		// Both listed errors reset the player to its idle state, where it needs a data source and
		// a new prepare before it can play again.
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
			player.reset();
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
			player.reset();
			break;
		default:
			break;

		}
		// Returning false means the error was not handled, so MediaPlayer then calls onCompletion.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		Log.v("Play Over:::", "onComletion called");
		// 资源释放参见ondestory
		if (bottom != null) {
			if (bottom instanceof PlayerCompleteListener) {
				bottom.onPlayerComplete();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "@@@ on start");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 播放在pause是被记录的状态
		if (player != null && pausedOnStop && position > 0) {
			player.seekTo(position);
			player.start();
			pausedOnStop = false;
		}
		// A new orientation listener is created on every resume; onStop disables the current one.
		startListener();
		Log.i(TAG, "@@@ on resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "@@@ on pause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a playing video is paused and its position saved; a video already paused stays
		// paused after resume.
		if (player.isPlaying()) {
			pausedOnStop = true;
			player.pause();
			// 记录当前的播放位置，用以恢复播放
			position = player.getCurrentPosition();
		}
		mOrientationListener.disable();
		Log.i(TAG, "@@@ on stop");
	}

	@Override
	protected void onDestroy() {
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		bottom.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 横屏切全屏，竖屏切半屏
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			changeToFullScreenView();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			changeToHalfScreenView();
		}
	}

	private final void startListener() {
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {

				Log.i("www", "onOrientationChanged" + rotation);

				// 设置竖屏
				if (((rotation >= 0) && (rotation <= 30))
						|| (rotation >= 330)) {
					// After a button press the sensor only clears mClick. For example, after
					// changeToHalfScreen (mIsLand false) an upright reading sets mClickPort back
					// to true and ends the press.
					if (mClick) {
						if (!mIsLand) {
							mClickPort = true;
							mClick = false;
							mIsLand = false;
						} else if (mClickLand) {
							mClickPort = true;
							mClick = false;
							mIsLand = false;
						}
					} else {
						// With no pending press, an upright reading switches from landscape to
						// portrait.
						if (mIsLand) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							mIsLand = false;
							mClick = false;
						}
					}
				}

				else {
					if (((rotation <= 190) && (rotation >= 170))) {
						if (mClick) {
							if (!mIsLand) {
								mClickPort = true;
								mClick = false;
								mIsLand = false;
							} else if (mClickLand) {
								mClickPort = true;
								mClick = false;
								mIsLand = false;
							}
						} else {
							if (mIsLand) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								mIsLand = false;
								mClick = false;
							}
						}
					}

					else {
						// 设置横屏
						if ((rotation >= 230) && (rotation <= 310)) {
							// Example: after changeToFullScreen, mClick and mIsLand are true and
							// mClickLand is false. Upright readings then change nothing, and the
							// first reading in 230–310 sets mClickLand true and clears mClick,
							// handing control back to the sensor.
							if (mClick) {
								if (mIsLand) {
									mClickLand = true;
									mClick = false;
									mIsLand = true;
								} else if (mClickPort) {
									mClickLand = true;
									mClick = false;
									mIsLand = true;
								}
							} else {
								if (!mIsLand) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									mIsLand = true;
									mClick = false;
								}
							}
						}

						// 设置反向横屏
						else {
							if ((rotation >= 80) && (rotation <= 100)) {
								if (mClick) {
									if (mIsLand) {
										mClickLand = true;
										mClick = false;
										mIsLand = true;
									} else if (mClickPort) {
										mClickLand = true;
										mClick = false;
										mIsLand = true;
									}
								} else {
									if (!mIsLand) {
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
										mIsLand = true;
										mClick = false;
									}
								}
							}

						}
					}
				}

			}
		};
		mOrientationListener.enable();
	}

	@Override
	public void changeToFullScreen() {
		// Requests landscape and marks the press, so the listener does not undo it while the
		// device is still upright.
		mClick = true;
		mIsLand = true;
		mClickLand = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void changeToHalfScreen() {
		// Marks the press, so landscape readings do not undo the portrait request until the device
		// is turned upright.
		mClick = true;
		mIsLand = false;
		mClickPort = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
