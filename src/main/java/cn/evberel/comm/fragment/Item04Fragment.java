/*
 * Shows a dialogue's lines in a list and lets the learner hear each line synthesized, be scored
 * while reading it aloud, or replay their own recording; a continuous mode walks the list from the
 * top. initData copies the item's sounds into soundlist and the adapter, and a single click
 * listener, onclick, routes every button. Evaluation results are parsed into per-word marked text
 * stored back on the shared Sound objects, and the item is told the answer changed. Listener
 * callbacks share currentPosition, isGlobal and isGlobalPlaying to decide whether to advance, and
 * they post all icon changes through mHandler.
 */
package cn.evberel.comm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import cn.evberel.comm.adapter.DialogAdapter;
import cn.evberel.comm.ifly.AudioParam;
import cn.evberel.comm.ifly.AudioPlayer;
import cn.evberel.comm.ifly.PlayState;
import cn.evberel.comm.ifly.Result;
import cn.evberel.comm.ifly.Sentence;
import cn.evberel.comm.ifly.Sound;
import cn.evberel.comm.ifly.Word;
import cn.evberel.comm.ifly.XmlResultParser;
import cn.evberel.comm.model.Item04;
import cn.evberel.student.R;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课文朗读器
 * 
 */
public class Item04Fragment extends ItemFragment {
	/**
	 * Item04实体类
	 */
	private Item04 myItem;
	/**
	 * 数据适配器
	 */
	private DialogAdapter mAdapter;

	/**
	 * Preferences file whose keys setEvalParams reads; any key it lacks falls back to that
	 * method's defaults.
	 */
	private static final String PREFER_NAME = "ise_settings";
	/**
	 * What-codes handled by mHandler; arg1 carries the drawable resource to show on the row button
	 * concerned.
	 */
	private static final int SINGLE_EVAL_STATE = 908;
	private static final int SINGLE_TTS_STATE = 990;
	private static final int GLOBAL_PLAY_STATE = 993;
	/**
	 * 控件
	 */
	private ListView listView;
	/**
	 * Bound in onCreateView, so they stay null until the view exists and initData must run after
	 * that.
	 */
	private ImageButton btnplay = null;
	private CheckBox btnactor0 = null;
	private CheckBox btnactor1 = null;
	/**
	 * 判断是否是点击主播朗读
	 */
	public boolean isGlobal = true;
	/**
	 * 判断是否连读
	 */
	public boolean isGlobalPlaying = false;
	/**
	 * 所有条目ITEM内控件
	 */
	private View vSingleEval;
	/**
	 * The row button last clicked for each action, kept so mHandler can swap its icon when a
	 * callback reports a state change.
	 */
	private View vSingleTts = null;
	private View vSinglePlayer = null;
	/**
	 * Index space for currentPosition; it holds the same Sound objects as the item, so edits made
	 * here show in the item.
	 */
	private List<Sound> soundlist = null;
	/**
	 * Row being handled, or -1 for none; result writers check for -1 before touching a row.
	 */
	public int currentPosition = -1;
	public String currentActor = null;
	/**
	 * 弹出音频提示框
	 */
	private Toast mToast = null;
	/**
	 * Updated only from AudioPlayer state messages; the player button reads it to choose between
	 * pause and play.
	 */
	private int mPlayerState = PlayState.MPS_UNINIT;
	// 合成状态
	private Boolean mTtsState = false;
	/**
	 * Raw result text of the last finished evaluation, parsed by setTextCount; cleared before each
	 * single evaluation starts.
	 */
	private String mLastResult;

	/**
	 * Created in onActivityCreated, so both are null before that and the stop helpers check for
	 * null.
	 */
	private SpeechEvaluator mSpeechEvaluator;

	private SpeechSynthesizer mTts;
	/**
	 * 音频播放器
	 */
	private AudioPlayer mAudioPlayer;
	/**
	 * TTS settings file opened in initSpeech; setTtsParam reads it, so initSpeech must run before
	 * any synthesis.
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * Callbacks from the speech engines and the audio player post here instead of touching views,
	 * so every icon change runs on the thread that created the fragment.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case SINGLE_EVAL_STATE:
				if (null != vSingleEval) {
					vSingleEval.setBackgroundResource(message.arg1);
				}
				break;
			case SINGLE_TTS_STATE:
				if (null != vSingleTts) {
					vSingleTts.setBackgroundResource(message.arg1);
				}
				break;
			// Refreshes the play icon from isGlobalPlaying and redraws the list so row
			// highlighting follows currentPosition.
			case GLOBAL_PLAY_STATE:
				if (isGlobalPlaying) {
					btnplay.setImageResource(R.drawable.adio_player_light);
				} else {
					btnplay.setImageResource(R.drawable.adio_player);
				}
				mAdapter.notifyDataSetChanged();
				break;

			// 音频播放器状态变化
			case AudioPlayer.STATE_MSG_ID:
				// The player sends its new state as an Integer in obj; the state is kept before
				// the icon changes so the next click sees it.
				mPlayerState = (Integer) message.obj;
				switch (mPlayerState) {
				case PlayState.MPS_PAUSE:
					vSinglePlayer.setBackgroundResource(R.drawable.adio_horn);
					break;
				case PlayState.MPS_STOP:
					vSinglePlayer.setBackgroundResource(R.drawable.adio_horn);
					break;
				case PlayState.MPS_PLAYING:
					vSinglePlayer.setBackgroundResource(R.drawable.adio_horn_light);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 语音评测的监听器
	 */
	private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
		@Override
		public void onResult(EvaluatorResult result, boolean isLast) {
			// A result that comes after continuous reading was stopped (stopping ends the recording
			// and still returns a result) is dropped: the run stays stopped and no row gets it.
			if (isLast && (isGlobalPlaying || !isGlobal)) {
				// currentPosition still points at the row just read, so setTextCount writes the
				// result to that row before the step below moves on.
				String resultString = result.getResultString();
				mLastResult = "" + resultString;
				setTextCount(result);
				if (isGlobal) {
					currentPosition++;
					gotoRead();
				}
			}
		}

		// A failed evaluation marks the row wrong with score 0, then steps forward; in single mode
		// gotoRead starts nothing, because whoRead acts only when isGlobal is set, but it still
		// refreshes the list, and past the last row it resets to -1.
		@Override
		public void onError(SpeechError error) {
			if (error != null) {
				showTip("\u8bc4\u6d4b\u9519\u8bef:" + error.getErrorDescription());
			}
			setErrorSpeech();
			currentPosition++;
			gotoRead();
		}

		@Override
		public void onBeginOfSpeech() {
			// Continuous mode only refreshes the play button and list; single mode lights the
			// record icon of the clicked row.
			if (isGlobal) {
				Message msg = mHandler.obtainMessage(GLOBAL_PLAY_STATE);
				msg.sendToTarget();
			} else {
				Message msg = mHandler.obtainMessage(SINGLE_EVAL_STATE);
				msg.arg1 = R.drawable.adio_record_light;
				msg.sendToTarget();
			}
		}

		@Override
		public void onEndOfSpeech() {

		}

		@Override
		public void onVolumeChanged(int volume) {

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Handles the header buttons and the per-row buttons; each row button carries its row index as
	 * an Integer tag.
	 */
	public View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 全局播放
			case R.id.dialog_btn_play:
				// Any press stops current output first; a press while running ends the run, and a
				// press while idle starts it at row 0.
				stopAllPlayEffect();
				isGlobal = true;
				currentPosition = 0;
				if (isGlobalPlaying) {
					isGlobalPlaying = false;
					btnplay.setImageResource(R.drawable.adio_player);
					Message msg = mHandler.obtainMessage(GLOBAL_PLAY_STATE);
					msg.sendToTarget();
				} else {
					isGlobalPlaying = true;
					btnplay.setImageResource(R.drawable.adio_player_light);
					currentPosition = 0;
					gotoRead();
				}
				break;
			// 角色0播放
			case R.id.dialog_btn_actor0:
				stopAllPlayEffect();
				// The two role boxes act as one choice: checking one unchecks the other, and
				// whoRead reads their checked state, so with neither checked every line is
				// synthesized.
				currentActor = myItem.getActors().get(0);
				if (btnactor0.isChecked()) {
					btnactor1.setChecked(false);
				}
				break;
			// 角色1播放
			case R.id.dialog_btn_actor1:
				stopAllPlayEffect();
				currentActor = myItem.getActors().get(1);
				if (btnactor1.isChecked()) {
					btnactor0.setChecked(false);
				}
				break;
			// 单项评测
			case R.id.dialog_single_eval:
				// A second click while recording stops the evaluator, which still reports a final
				// result; with isGlobal false that result is accepted and scored.
				isGlobal = false;
				vSingleEval = v;
				currentPosition = (Integer) v.getTag();

				if (null == mSpeechEvaluator || currentPosition == -1) {
					break;
				}
				stopmAudioPlayer();
				stopmTtsPlayer();
				Sound sound = soundlist.get(currentPosition);
				if (mSpeechEvaluator.isEvaluating()) {
					mSpeechEvaluator.stopEvaluating();

				} else {
					mLastResult = null;
					// The recording is saved to the row's path so the player button can replay it
					// afterwards.
					mSpeechEvaluator.setParameter("ise_audio_path", sound.getRecordspath());
					mSpeechEvaluator.startEvaluating(sound.getScontent(), null, mEvaluatorListener);
					showTip("\u8bf7\u6717\u8bfb\u6b64\u6761\u82f1\u8bed!!!");
				}
				break;

			// 单项TTS
			case R.id.dialog_single_tts:
				// Three cases: speaking and not paused pauses it, speaking and paused resumes it,
				// and not speaking starts it; mTtsState true means paused.
				isGlobal = false;
				vSingleTts = v;
				currentPosition = (Integer) v.getTag();

				if (currentPosition == -1) {
					break;
				}
				stopmAudioPlayer();
				stopmSpeechEvaluator();
				Sound sound1 = soundlist.get(currentPosition);
				if (mTts.isSpeaking()) {// 如果正在播放
					if (!mTtsState) { // 正播放，且是播放状态，则转为暂停播放
						mTts.pauseSpeaking();
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage(SINGLE_TTS_STATE);
							msg.arg1 = R.drawable.adio_player;
							msg.sendToTarget();
						}
						mTtsState = true;
					} else { // 正播放，且是暂停状态，则转为播放
						mTts.resumeSpeaking();
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage(SINGLE_TTS_STATE);
							msg.arg1 = R.drawable.adio_player_light;
							msg.sendToTarget();
						}
						mTtsState = false;
					}
				} else {// 否则是初始播放状态
					// Sound type 0 selects the first voice and any other type selects the second.
					String voice = "henry";
					if (sound1.getType() != 0) {
						voice = "catherine";
					}
					setTtsParam(voice);
					// A non-zero return code means synthesis did not start, and the code is shown
					// to the user.
					int code = mTts.startSpeaking(sound1.getScontent(), mTtsListener);
					if (code != 0) {
						showTip("\u8bed\u97f3\u5408\u6210\u5931\u8d25,\u9519\u8bef\u7801: " + code);
					}
				}
				// Reset once the request is issued, so result writers that check for -1 touch no
				// row and a list tap on any row counts as a change.
				currentPosition = -1;
				break;

			// 单项播放
			case R.id.dialog_single_player:
				// Replays the row's saved recording: pause if it is playing, otherwise reload the
				// file and play from the start.
				isGlobal = false;
				vSinglePlayer = v;
				currentPosition = (Integer) v.getTag();

				if (currentPosition == -1) {
					break;
				}
				stopmTtsPlayer();
				stopmSpeechEvaluator();
				Sound sound2 = soundlist.get(currentPosition);
				// 状态2为正在播放
				if (mPlayerState == PlayState.MPS_PLAYING) {
					mAudioPlayer.pause();
				} else {
					getPlayerData(mAudioPlayer, sound2.getRecordspath());
					mAudioPlayer.play();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 语音合成监听事件
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {

		// Lights vSingleTts in both modes; in continuous mode it may still be null, and mHandler
		// skips it then.
		@Override
		public void onSpeakBegin() {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(SINGLE_TTS_STATE);
				msg.arg1 = R.drawable.adio_player_light;
				msg.sendToTarget();
			}
		}

		@Override
		public void onSpeakPaused() {
			showTip("\u6682\u505c\u64ad\u653e");
		}

		@Override
		public void onSpeakResumed() {
			showTip("\u7ee7\u7eed\u64ad\u653e");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {

		}

		// Runs on normal end and on failure, where error is non-null; continuous mode moves to the
		// next row either way.
		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				showTip(error.getPlainDescription(true));
			}

			if (mHandler != null) {
				if (isGlobal) {
					currentPosition++;
					gotoRead();
				} else {
					Message msg = mHandler.obtainMessage(SINGLE_TTS_STATE);
					msg.arg1 = R.drawable.adio_player;
					msg.sendToTarget();
				}
			}
			mTtsState = false;
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

		}
	};

	/**
	 * Public no-argument constructor so the framework can recreate the fragment.
	 */
	public Item04Fragment() {
	}

	public Item04Fragment(int flag) {
		super(flag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Stored in the inherited field before the layout is built.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_dailog, container, false);
		listView = (ListView) view.findViewById(R.id.list_dialog);
		btnactor0 = (CheckBox) view.findViewById(R.id.dialog_btn_actor0);
		btnactor1 = (CheckBox) view.findViewById(R.id.dialog_btn_actor1);
		btnplay = (ImageButton) view.findViewById(R.id.dialog_btn_play);
		// 全局播放的图标（默认不播放）
		btnplay.setImageResource(R.drawable.adio_player);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 保持屏幕常亮
		this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Order matters: initData needs the views from onCreateView and the item from the parent,
		// and the player needs mHandler, which is already built as a field.
		initData();
		mSpeechEvaluator = SpeechEvaluator.createEvaluator(getActivity(), null);
		setEvalParams();

	    initmAudioPlayer();
		initSpeech();
	}

	private void initData() {
		// The parent's item must be an Item04, or the cast throws.
		myItem = (Item04) this.item;
		// 初始化角色按钮
		if (myItem.getActors().size() > 0) {
			btnactor0.setText(myItem.getActors().get(0));
			btnactor0.setChecked(false);
		}
		if (myItem.getActors().size() > 1) {
			btnactor1.setText(myItem.getActors().get(1));
			btnactor1.setChecked(false);
		}
		// 适配ListView
		soundlist = new ArrayList<Sound>();
		soundlist.addAll(myItem.getSoundlist());
		// The adapter is built once; a second call only refreshes it.
		if (mAdapter == null) {
			mAdapter = new DialogAdapter(this, soundlist);
			listView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping a different row is ignored while recording; otherwise all output stops,
				// the phone vibrates for 40 ms, single mode is entered and the row becomes
				// current.
				if (currentPosition != position) {
					if (mSpeechEvaluator.isEvaluating())
						return;
					stopAllPlayEffect();
					Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(40);
					isGlobal = false;
					currentPosition = position;
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		// 初始化被点选条目样式
		listView.post(new Runnable() {
			public void run() {
				listView.setItemChecked(0, true);
			}
		});
		btnactor0.setOnClickListener(onclick);
		btnactor1.setOnClickListener(onclick);
		btnplay.setOnClickListener(onclick);

	}

    /**
     * 初始化音频播放器
     * 
     */
    public void initmAudioPlayer() {
        // 获取音频初始化参数
        AudioParam audioParam = new AudioParam();
        // The player gets raw PCM with no header, so these values decide how the bytes are read:
        // 8000 Hz × 2 channels × 2 bytes is 32000 bytes per second.
        audioParam.mFrequency = 8000;
        audioParam.mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        audioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;

        // 初始化音频播放器
        mAudioPlayer = new AudioPlayer(mHandler, audioParam);
        mAudioPlayer.setCompleteListener(new AudioPlayer.OnCompleteListener() {
            @Override
            public void onPlayCompletel(AudioTrack audioTrack) {
            }
        });
    }

	/**
	 * 获取本地pcm数据
	 * 
	 * @param player
	 * @param filePath
	 */
	private void getPlayerData(AudioPlayer player, String filePath) {
		// A null array means the file could not be read; the player is given it anyway and the tip
		// is the only feedback.
		byte[] data = player.getPCMData(filePath);
		player.setDataSource(data);
		player.prepare();
		if (null == data) {
			showTip("\u64ad\u653e\u5931\u8d25\u6587\u4ef6\u635f\u574f\u6216\u4e0d\u5b58\u5728!");
		}
	}

	/**
	 * Applied once after the evaluator is created; only ise_audio_path is set again later, per
	 * evaluation. Values are passed on as strings unchanged.
	 */
	private void setEvalParams() {
		SharedPreferences pref = getActivity().getSharedPreferences(PREFER_NAME, Activity.MODE_PRIVATE);
		String language = pref.getString("language", "en_us");
		String category = pref.getString("category", "read_sentence");
		String result_level = pref.getString("result_level", "complete");
		String vad_bos = pref.getString("vad_bos", "5000");
		String vad_eos = pref.getString("vad_eos", "1800");
		String speech_timeout = pref.getString("speech_timeout", "-1");

		mSpeechEvaluator.setParameter("language", language);
		mSpeechEvaluator.setParameter("category", category);
		mSpeechEvaluator.setParameter("text_encoding", "utf-8");
		mSpeechEvaluator.setParameter("vad_bos", vad_bos);
		mSpeechEvaluator.setParameter("vad_eos", vad_eos);
		mSpeechEvaluator.setParameter("speech_timeout", speech_timeout);
		mSpeechEvaluator.setParameter("result_level", result_level);
	}

	/**
	 * 评测结束后设置评测文本
	 * 
	 * @param result
	 */
	private void setTextCount(EvaluatorResult result) {
		// Single mode resets the row's record icon; continuous mode leaves icons to the
		// GLOBAL_PLAY_STATE refresh.
		if (!isGlobal) {
			Message msg = new Message();
			msg.arg1 = R.drawable.adio_record;
			msg.what = SINGLE_EVAL_STATE;
			mHandler.sendMessage(msg);
		}
		XmlResultParser resultParser = new XmlResultParser();
		Result parsedResult = resultParser.parse(mLastResult);
		ArrayList<Sentence> sentences = parsedResult.sentences;

		// Each scored word is searched for in the text not yet matched, so a repeated word matches
		// its next occurrence. Words scoring at most 1 (ceil below 2) are braced. Example: text
		// "Hi, Tom." with words hi 4.2 and tom 0.8 gives "Hi " and then "{Tom} ", so "Hi {Tom} ".
		// Words not found are skipped, and punctuation is dropped.
		if (currentPosition != -1) {
			Sound sound = soundlist.get(currentPosition);
			String sContent = sound.getScontent();

			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < sentences.size(); i++) {
				ArrayList<Word> words = sentences.get(i).words;
				for (int j = 0; j < words.size(); j++) {
					// Matching runs against a lower-cased copy of the remaining text, so the word
					// content is assumed to be lower case; the original casing is then cut out of
					// sContent at the same offset.
					int t = sContent.toLowerCase().indexOf(words.get(j).content);
					if (t != -1) {
						if (Math.ceil(words.get(j).total_score) < 2) {
							builder.append("{");
							builder.append(sContent.substring(t, words.get(j).content.length() + t));
							builder.append("}");
							builder.append(" ");
						} else {
							builder.append(sContent.substring(t, words.get(j).content.length() + t) + " ");
						}
						sContent = sContent.substring(words.get(j).content.length() + t, sContent.length());

					}
				}
			}
			// Written to the shared Sound, so the item sees the marked text and the total score as
			// a string.
			sound.setErContent(builder.toString());
			sound.setResult(parsedResult.total_score + "");
			myItem.onAnswerChanged();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 评测失败写入{}
	 */
	private void setErrorSpeech() {
		// Always resets the record icon, even in continuous mode.
		Message msg = new Message();
		msg.arg1 = R.drawable.adio_record;
		msg.what = SINGLE_EVAL_STATE;
		mHandler.sendMessage(msg);

		if (currentPosition != -1) {
			Sound sound = soundlist.get(currentPosition);
			// Uses the same brace marking as low-scoring words, here spanning the whole line.
			String erContent = "{" + sound.getScontent() + "}";
			sound.setErContent(erContent);
			sound.setResult("0");
			myItem.onAnswerChanged();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 连续会话
	 */
	private void gotoRead() {

		// Scrolls to the current row, then starts it if it is in range; otherwise the run ends.
		// Example: with 3 rows, finishing row 2 makes currentPosition 3, so it becomes -1 and
		// isGlobalPlaying false. Any exception is ignored.
		try {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {// 在UI线程中更新
					listView.setSelection(currentPosition);
				}
			});
			int count = soundlist.size();
			if (count > 0 && currentPosition < count) {
				Sound sound = soundlist.get(currentPosition);
				whoRead(sound);
			} else {
				currentPosition = -1;
				isGlobalPlaying = false;
			}
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(GLOBAL_PLAY_STATE);
				msg.sendToTarget();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Acts only in continuous mode. If a role is checked and this row's speaker name equals it,
	 * the learner reads and is scored; any other row is synthesized. Either listener then
	 * advances. A synthesis start failure advances at once by calling gotoRead again.
	 */
	private void whoRead(Sound sound) {
		if (isGlobal) {
			if (btnactor0.isChecked()) {
				// 主播和选中角色一致时，开启评测，否则启动TTS
				String actor0 = myItem.getActors().get(0);
				if (actor0.equals(sound.getName())) {
					if (mSpeechEvaluator != null) {
						mSpeechEvaluator.setParameter("ise_audio_path", sound.getRecordspath());
					}
					mSpeechEvaluator.startEvaluating(sound.getScontent(), null, mEvaluatorListener);
				} else {
					if (mTts != null) {
						String voice = "henry";
						if (sound.getType() != 0) {
							voice = "catherine";
						}
						setTtsParam(voice);
						int code = mTts.startSpeaking(sound.getScontent(), mTtsListener);
						if (code != 0) {
							showTip("\u8bed\u97f3\u5408\u6210\u5931\u8d25,\u9519\u8bef\u7801: " + code);
							currentPosition++;
							gotoRead();
						}
					}
				}
			} else if (btnactor1.isChecked()) {
				// 主播和选中角色一致时，开启评测，否则启动TTS
				String actor1 = myItem.getActors().get(1);
				if (actor1.equals(sound.getName())) {
					if (mSpeechEvaluator != null) {
						mSpeechEvaluator.setParameter("ise_audio_path", sound.getRecordspath());
					}
					mSpeechEvaluator.startEvaluating(sound.getScontent(), null, mEvaluatorListener);
				} else {
					if (mTts != null) {
						String voice = "henry";
						if (sound.getType() != 0) {
							voice = "catherine";
						}
						setTtsParam(voice);
						int code = mTts.startSpeaking(sound.getScontent(), mTtsListener);
						if (code != 0) {
							showTip("\u8bed\u97f3\u5408\u6210\u5931\u8d25,\u9519\u8bef\u7801: " + code);
							currentPosition++;
							gotoRead();
						}
					}
				}
			} else {
				// 未选中角色时，全部使用TTS朗读
				if (mTts != null) {
					String voice = "henry";
					if (sound.getType() != 0) {
						voice = "catherine";
					}
					setTtsParam(voice);
					int code = mTts.startSpeaking(sound.getScontent(), mTtsListener);
					if (code != 0) {
						showTip("\u8bed\u97f3\u5408\u6210\u5931\u8d25,\u9519\u8bef\u7801: " + code);
						currentPosition++;
						gotoRead();
					}
				}
			}

		}
	}

	/**
	 * The init result code is not examined; mTts is used as soon as it is created.
	 */
	private void initSpeech() {
		// 使用SpeechSynthesizer合成语音，不弹出合成Dialog
		InitListener mTtsInitListener = new InitListener() {
			@Override
			public void onInit(int code) {
			}
		};
		mTts = SpeechSynthesizer.createSynthesizer(getActivity(), mTtsInitListener);
		// A file separate from PREFER_NAME; setTtsParam uses defaults 50 for speed, pitch and
		// volume and 3 for stream type when keys are absent.
		mSharedPreferences = getActivity().getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
	}

	/**
	 * 语音合成参数设置
	 * 
	 * @param actor 发音人
	 */
	private void setTtsParam(String actor) {
		// 清空参数
		mTts.setParameter("params", null);
		// 根据合成引擎设置相应参数
		mTts.setParameter("engine_type", "cloud");
		// 设置在线合成发音人
		mTts.setParameter("voice_name", actor);

		// 设置合成语速
		mTts.setParameter("speed", mSharedPreferences.getString("speed_preference", "50"));
		// 设置合成音调
		mTts.setParameter("pitch", mSharedPreferences.getString("pitch_preference", "50"));
		// 设置合成音量
		mTts.setParameter("volume", mSharedPreferences.getString("volume_preference", "50"));
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", mSharedPreferences.getString("stream_preference", "3"));
		// 设置播放合成音频打断音乐播放
		mTts.setParameter("request_audio_focus", "true");
	}

	/**
	 * Stopping the evaluator may still deliver a final result, so callers that end a run also
	 * clear isGlobalPlaying.
	 */
	private void stopAllPlayEffect() {
		stopmTtsPlayer();
		stopmAudioPlayer();
		stopmSpeechEvaluator();
	}

	/**
	 * The TTS icon is reset even when nothing was speaking.
	 */
	private void stopmTtsPlayer() {

		if (mTts != null) {
			mTts.stopSpeaking();
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(SINGLE_TTS_STATE);
			msg.arg1 = R.drawable.adio_player;
			msg.sendToTarget();
		}
	}

	private void stopmAudioPlayer() {
		if (mAudioPlayer != null) {
			mAudioPlayer.stop();
		}
	}

	private void stopmSpeechEvaluator() {

		if (mSpeechEvaluator != null) {
			mSpeechEvaluator.stopEvaluating();
		}
	}

	@Override
	public void onPause() {
		// Stop all output when the page leaves the screen so nothing keeps playing or recording
		// behind it, and end continuous reading, so the result the stopped evaluation still
		// delivers is dropped instead of moving the run on.
		stopAllPlayEffect();
		isGlobalPlaying = false;
		btnplay.setImageResource(R.drawable.adio_player);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Output is stopped before the engines are destroyed and the player released.
		stopAllPlayEffect();
		// The synthesizer and the evaluator are destroyed and the audio player released here.
		if (mTts != null) {
			mTts.destroy();
		}
		if (mSpeechEvaluator != null) {
			mSpeechEvaluator.destroy();
		}
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * 以toast方式 显示提示信息
	 */
	private void showTip(final String tip) {	
		// One Toast is reused, so a new tip replaces the text on screen instead of queuing; any
		// exception while showing is ignored.
		try {
			if (mToast == null) {
				mToast = Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(tip);
			}
			mToast.show();
		} catch (Exception e) {

		}
	}
}
