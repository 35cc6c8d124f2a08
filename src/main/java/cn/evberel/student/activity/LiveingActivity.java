/*
 * Fills the live details from the "live" JSON extra, where missing keys read as empty strings. It
 * creates the AliVc player on the surface and starts the liveurl stream. The loading spinner hides
 * when the player is prepared or on an error, and an error also shows a toast. onDestroy stops and
 * releases the player.
 */
package cn.evberel.student.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evberel.comm.activity.BaseActivity;
import cn.evberel.student.R;

import com.alivc.player.AliVcMediaPlayer;
import com.alivc.player.MediaPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 正在直播：显示直播的信息，用阿里云播放器（MyApplication.AliVideo 初始化）播放 "live" 中 liveurl 的直播流，
 * 关闭界面时停止。
 */
public class LiveingActivity extends BaseActivity {
	private AliVcMediaPlayer player;
	private ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveing);
		// Starting from an empty object keeps the optString calls below working after a failed
		// parse; every field then shows "".
		JSONObject live = new JSONObject();
		try {
			live = new JSONObject(getIntent().getStringExtra("live"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.livetitle)).setText(live.optString("livetitle"));
		((TextView) findViewById(R.id.owner)).setText(live.optString("owner"));
		((TextView) findViewById(R.id.claszname)).setText(live.optString("claszName"));
		((TextView) findViewById(R.id.livestrattime)).setText(live.optString("starttime"));
		((TextView) findViewById(R.id.content)).setText(live.optString("content"));

		loading = (ProgressBar) findViewById(R.id.live_loading);
		player = new AliVcMediaPlayer(this, (SurfaceView) findViewById(R.id.live_surface));
		player.setPreparedListener(new MediaPlayer.MediaPlayerPreparedListener() {
			@Override
			public void onPrepared() {
				loading.setVisibility(View.GONE);
			}
		});
		player.setErrorListener(new MediaPlayer.MediaPlayerErrorListener() {
			@Override
			public void onError(int what, int extra) {
				// Hides the spinner on failure too, or it would keep spinning over a stream that
				// never starts.
				loading.setVisibility(View.GONE);
				Toast.makeText(LiveingActivity.this, R.string.live_failed, Toast.LENGTH_SHORT).show();
			}
		});
		player.prepareAndPlay(live.optString("liveurl"));
	}

	@Override
	protected void onDestroy() {
		// Stops before destroying and releases the player before the activity is torn down.
		player.stop();
		player.destroy();
		super.onDestroy();
	}
}
