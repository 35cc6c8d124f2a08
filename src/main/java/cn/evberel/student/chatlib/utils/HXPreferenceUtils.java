package cn.evberel.student.chatlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天设置的保存（SharedPreferences）
 */
public class HXPreferenceUtils {
	private static final String PREFERENCE_NAME = "saveInfo";
	private static final String SHARED_KEY_SETTING_NOTIFICATION = "shared_key_setting_notification";
	private static final String SHARED_KEY_SETTING_SOUND = "shared_key_setting_sound";
	private static final String SHARED_KEY_SETTING_VIBRATE = "shared_key_setting_vibrate";
	private static final String SHARED_KEY_SETTING_SPEAKER = "shared_key_setting_speaker";
	private static final String SHARED_KEY_SETTING_CHATROOM_OWNER_LEAVE = "shared_key_setting_chatroom_owner_leave";
	private static final String SHARED_KEY_SETTING_GROUPS_SYNCED = "SHARED_KEY_SETTING_GROUPS_SYNCED";
	private static final String SHARED_KEY_SETTING_CONTACT_SYNCED = "SHARED_KEY_SETTING_CONTACT_SYNCED";
	private static final String SHARED_KEY_SETTING_BALCKLIST_SYNCED = "SHARED_KEY_SETTING_BALCKLIST_SYNCED";

	private static HXPreferenceUtils mPreferenceUtils;
	private final SharedPreferences mSharedPreferences;

	private HXPreferenceUtils(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		mPreferenceUtils = new HXPreferenceUtils(context);
	}

	public static HXPreferenceUtils getInstance() {
		return mPreferenceUtils;
	}

	private void put(String key, boolean value) {
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void setSettingMsgNotification(boolean enabled) {
		put(SHARED_KEY_SETTING_NOTIFICATION, enabled);
	}

	public boolean getSettingMsgNotification() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_NOTIFICATION, true);
	}

	public void setSettingMsgSound(boolean enabled) {
		put(SHARED_KEY_SETTING_SOUND, enabled);
	}

	public boolean getSettingMsgSound() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SOUND, true);
	}

	public void setSettingMsgVibrate(boolean enabled) {
		put(SHARED_KEY_SETTING_VIBRATE, enabled);
	}

	public boolean getSettingMsgVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_VIBRATE, true);
	}

	public void setSettingMsgSpeaker(boolean enabled) {
		put(SHARED_KEY_SETTING_SPEAKER, enabled);
	}

	public boolean getSettingMsgSpeaker() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_SPEAKER, true);
	}

	public void setSettingAllowChatroomOwnerLeave(boolean value) {
		put(SHARED_KEY_SETTING_CHATROOM_OWNER_LEAVE, value);
	}

	public boolean getSettingAllowChatroomOwnerLeave() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_CHATROOM_OWNER_LEAVE, true);
	}

	public void setGroupsSynced(boolean synced) {
		put(SHARED_KEY_SETTING_GROUPS_SYNCED, synced);
	}

	public boolean isGroupsSynced() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_GROUPS_SYNCED, false);
	}

	public void setContactSynced(boolean synced) {
		put(SHARED_KEY_SETTING_CONTACT_SYNCED, synced);
	}

	public boolean isContactSynced() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_CONTACT_SYNCED, false);
	}

	public void setBlacklistSynced(boolean synced) {
		put(SHARED_KEY_SETTING_BALCKLIST_SYNCED, synced);
	}

	public boolean isBacklistSynced() {
		return mSharedPreferences.getBoolean(SHARED_KEY_SETTING_BALCKLIST_SYNCED, false);
	}
}
