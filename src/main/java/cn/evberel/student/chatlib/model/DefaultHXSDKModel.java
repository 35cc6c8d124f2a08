package cn.evberel.student.chatlib.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.evberel.student.chat.db.UserDao;
import cn.evberel.student.chatlib.utils.HXPreferenceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings and profile values backed by SharedPreferences. Setting getters load once into
 * valueCache, and setters write to both storage and cache. Nothing here puts the profile keys into
 * valueCache, so the profile getters read preferences on every call.
 */
public class DefaultHXSDKModel extends HXSDKModel {

	UserDao dao = null;
	protected Context context = null;
	/**
	 * A missing entry means the value has not been loaded yet; it is filled on first read.
	 */
	protected Map<Key, Object> valueCache = new HashMap<Key, Object>();

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
		// Must run before any accessor below calls HXPreferenceUtils.getInstance().
		HXPreferenceUtils.init(context);
	}

	@Override
	public void setSettingMsgNotification(boolean enabled) {
		HXPreferenceUtils.getInstance().setSettingMsgNotification(enabled);
		// The cache is updated after storage, so the next getter returns the new value without a
		// reread.
		valueCache.put(Key.VibrateAndPlayToneOn, enabled);
	}

	@Override
	public boolean getSettingMsgNotification() {
		Object val = valueCache.get(Key.VibrateAndPlayToneOn);

		if (val == null) {
			val = HXPreferenceUtils.getInstance().getSettingMsgNotification();
			valueCache.put(Key.VibrateAndPlayToneOn, val);
		}

		// When no value is available, the setting counts as enabled.
		return (val == null ? true : (Boolean) val);
	}

	@Override
	public void setSettingMsgSound(boolean enabled) {
		HXPreferenceUtils.getInstance().setSettingMsgSound(enabled);
		valueCache.put(Key.PlayToneOn, enabled);

	}

	@Override
	public boolean getSettingMsgSound() {
		Object val = valueCache.get(Key.PlayToneOn);

		if (val == null) {
			val = HXPreferenceUtils.getInstance().getSettingMsgSound();
			valueCache.put(Key.PlayToneOn, val);
		}

		return (val == null ? true : (Boolean) val);
	}

	@Override
	public void setSettingMsgVibrate(boolean enabled) {
		HXPreferenceUtils.getInstance().setSettingMsgVibrate(enabled);
		valueCache.put(Key.VibrateOn, enabled);

	}

	@Override
	public boolean getSettingMsgVibrate() {
		Object val = valueCache.get(Key.VibrateOn);

		if (val == null) {
			val = HXPreferenceUtils.getInstance().getSettingMsgVibrate();
			valueCache.put(Key.VibrateOn, val);
		}

		return (val == null ? true : (Boolean) val);
	}

	@Override
	public void setSettingMsgSpeaker(boolean enabled) {
		HXPreferenceUtils.getInstance().setSettingMsgSpeaker(enabled);
		valueCache.put(Key.SpakerOn, enabled);
	}

	@Override
	public boolean getSettingMsgSpeaker() {
		Object val = valueCache.get(Key.SpakerOn);

		if (val == null) {
			val = HXPreferenceUtils.getInstance().getSettingMsgSpeaker();
			valueCache.put(Key.SpakerOn, val);
		}

		return (val == null ? true : (Boolean) val);
	}

	@Override
	public boolean getUseHXRoster() {
		return false;
	}

	/**
	 * Keys in the default SharedPreferences file. Renaming one makes values saved under the old
	 * name unreadable.
	 */
	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";
	private static final String PREF_UID = "uId";
	private static final String PREF_TRUENAME = "truename";
	private static final String PREF_SEX = "sex";
	private static final String PREF_MOBILE = "mobile";
	private static final String PREF_MAIL = "mail";
	private static final String PREF_TYPE = "type";
	private static final String PREF_ORGID = "orgId";
	private static final String PREF_ORGPATH = "orgpath";
	private static final String PREF_NICKNAME = "nickname";
	private static final String PREF_LASTLOGTIME = "lastlogtime";
	private static final String PREF_TEAREG = "teareg";

	@Override
	public boolean saveUsername(String username) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit() returns whether the write reached storage, and callers receive that result.
		return preferences.edit().putString(PREF_USERNAME, username).commit();
	}

	@Override
	public String getUsername() {
		// Returns null when no username has been saved.
		Object val = valueCache.get(Key.username);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_USERNAME, null);
		}
		return (String) val;
	}

	@Override
	public boolean savePassword(String pwd) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_PWD, pwd).commit();
	}

	@Override
	public String getPwd() {
		// Read straight from preferences; the password is never cached.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREF_PWD, null);
	}
	
	/**
	 * 环信帐号统一使用同一个密码
	 */
	@Override
	public String getHXPwd(){
		return DEF_HXPWD;
	}

	private static final String DEF_HXPWD = "<HX_PASSWORD>";

	public void setDisabledGroups(List<String> groups) {
		// The DAO is fetched lazily on first use.
		if (dao == null)
			dao = UserDao.getInstance();
		dao.setDisabledGroups(groups);

		// The caller's list is cached by reference, so later changes to it show up in
		// getDisabledGroups().
		valueCache.put(Key.DisabledGroups, groups);
	}

	@SuppressWarnings("unchecked")
	public List<String> getDisabledGroups() {
		Object val = valueCache.get(Key.DisabledGroups);

		if (dao == null)
			dao = UserDao.getInstance();
		// If the DAO returns null, nothing usable is cached and the next call queries it again.
		if (val == null) {
			val = dao.getDisabledGroups();
			valueCache.put(Key.DisabledGroups, val);
		}
		return (List<String>) val;
	}
	
	@Override
	public String getAppProcessName() {
		return null;
	}

	public void setDisabledIds(List<String> ids) {
		if (dao == null)
			dao = UserDao.getInstance();
		dao.setDisabledIds(ids);
		valueCache.put(Key.DisabledIds, ids);

	}

	@SuppressWarnings("unchecked")
	public List<String> getDisabledIds() {
		Object val = valueCache.get(Key.DisabledIds);

		if (dao == null)
			dao = UserDao.getInstance();

		if (val == null) {
			// Same as the group list: a null result is looked up again on the next call.
			val = dao.getDisabledIds();
			valueCache.put(Key.DisabledIds, val);
		}
		return (List<String>) val;
	}

	/**
	 * Not cached, unlike the notification settings; every read goes to preferences.
	 */
	public void allowChatroomOwnerLeave(boolean value) {
		HXPreferenceUtils.getInstance().setSettingAllowChatroomOwnerLeave(value);
	}

	public boolean isChatroomOwnerLeaveAllowed() {
		return HXPreferenceUtils.getInstance().getSettingAllowChatroomOwnerLeave();
	}

	@Override
	public void setGroupsSynced(boolean synced) {
		HXPreferenceUtils.getInstance().setGroupsSynced(synced);
	}

	@Override
	public boolean isGroupsSynced() {
		return HXPreferenceUtils.getInstance().isGroupsSynced();
	}

	@Override
	public void setContactSynced(boolean synced) {
		HXPreferenceUtils.getInstance().setContactSynced(synced);
	}

	@Override
	public boolean isContactSynced() {
		return HXPreferenceUtils.getInstance().isContactSynced();
	}

	@Override
	public void setBlacklistSynced(boolean synced) {
		HXPreferenceUtils.getInstance().setBlacklistSynced(synced);
	}

	@Override
	public boolean isBacklistSynced() {
		return HXPreferenceUtils.getInstance().isBacklistSynced();
	}



	@Override
	public boolean saveuId(String uId) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_UID, uId).commit();
	}
	
	@Override
	public String getuId() {
		Object val = valueCache.get(Key.uId);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_UID, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveTruename(String truename) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_TRUENAME, truename).commit();
	}

	@Override
	public String getTruename() {
		Object val = valueCache.get(Key.truename);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_TRUENAME, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveSex(String sex) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_SEX, sex).commit();
	}

	@Override
	public String getSex() {
		Object val = valueCache.get(Key.sex);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_SEX, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveMobile(String mobile) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_MOBILE, mobile).commit();
	}

	@Override
	public String getMobile() {
		Object val = valueCache.get(Key.mobile);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_MOBILE, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveMail(String mail) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_MAIL, mail).commit();
	}

	@Override
	public String getMail() {
		Object val = valueCache.get(Key.mail);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_MAIL, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveType(String type) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_TYPE, type).commit();
	}

	@Override
	public String getType() {
		Object val = valueCache.get(Key.type);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_TYPE, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveOrgId(String orgId) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_ORGID, orgId).commit();
	}

	@Override
	public String getOrgId() {
		Object val = valueCache.get(Key.orgId);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_ORGID, null);
		}
		return (String) val;
	}


	@Override
	public boolean saveOrgpath(String orgpath) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_ORGPATH, orgpath).commit();
	}

	@Override
	public String getOrgpath() {
		Object val = valueCache.get(Key.orgpath);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_ORGPATH, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveNickname(String nickname) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putString(PREF_NICKNAME, nickname).commit();
	}

	@Override
	public String getNickname() {
		Object val = valueCache.get(Key.nickname);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_NICKNAME, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveLastlogtime(String lastlogtime) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit()
				.putString(PREF_LASTLOGTIME, lastlogtime).commit();
	}

	@Override
	public String getLastlogtime() {
		Object val = valueCache.get(Key.lastlogtime);
		if (val == null) {
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREF_LASTLOGTIME, null);
		}
		return (String) val;
	}

	@Override
	public boolean saveTeareg(boolean teareg) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return preferences.edit().putBoolean(PREF_TEAREG, teareg).commit();
	}

	@Override
	public boolean isTeareg() {
		Object val = valueCache.get(Key.teareg);
		if (val == null) {
			// Defaults to false when the flag was never saved.
			val = PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean(PREF_TEAREG, false);
		}
		
		return (val == null ? false : (Boolean) val);
	}

	/**
	 * Cache keys. Only the notification settings and disabled lists are written to valueCache in
	 * this class.
	 */
	enum Key {
		VibrateAndPlayToneOn, VibrateOn, PlayToneOn, SpakerOn, DisabledGroups, DisabledIds, uId, username, password,
		truename, sex, mobile, mail, type, orgId, 
		orgpath, nickname, lastlogtime, teareg
	}

}
