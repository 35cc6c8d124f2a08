/*
 * Declares the account and chat settings that a concrete subclass must store and return: profile
 * strings such as nickname, username, password, mail, org, mobile and sex, one boolean flag, and
 * four message-notification switches. Every save method returns a boolean to its caller. The
 * non-abstract methods return fixed values, so a subclass only has to override them when it needs
 * a different behaviour. The three synced setters store nothing and their getters always return
 * false, so a subclass that wants sync state must override each setter and its getter together.
 */
package cn.evberel.student.chatlib.model;

public abstract class HXSDKModel {
	public abstract String getNickname();

	public abstract boolean saveNickname(String nick);

	public abstract String getHXPwd();

	public abstract String getUsername();

	public abstract boolean saveUsername(String username);

	public abstract boolean savePassword(String pwd);

	public abstract String getPwd();

	public abstract boolean saveTruename(String truename);

	public abstract String getTruename();

	public abstract boolean saveMail(String mail);

	public abstract String getMail();

	public abstract boolean saveOrgId(String orgId);

	public abstract String getOrgId();

	public abstract boolean saveOrgpath(String orgpath);

	public abstract String getOrgpath();

	public abstract boolean saveuId(String uId);

	public abstract String getuId();

	public abstract boolean saveMobile(String mobile);

	public abstract String getMobile();

	public abstract boolean saveLastlogtime(String lastlogtime);

	public abstract String getLastlogtime();

	public abstract boolean saveSex(String sex);

	public abstract String getSex();

	public abstract boolean saveType(String type);

	public abstract String getType();

	/**
	 * This is the only save method that takes a boolean rather than a String; it pairs with
	 * isTeareg below.
	 */
	public abstract boolean saveTeareg(boolean teareg);

	public abstract boolean isTeareg();

	public abstract String getAppProcessName();

	/**
	 * Defaults to false, as does getAcceptInvitationAlways below.
	 */
	public boolean getUseHXRoster() {
		return false;
	}

	public boolean getAcceptInvitationAlways(){
		return false;
	}
	
	public abstract boolean getSettingMsgNotification();

	public abstract boolean getSettingMsgSound();

	public abstract boolean getSettingMsgVibrate();
	
	public abstract boolean getSettingMsgSpeaker();

	public abstract void setSettingMsgNotification(boolean enabled);

	public abstract void setSettingMsgSound(boolean enabled);

	public abstract void setSettingMsgVibrate(boolean enabled);

	public abstract void setSettingMsgSpeaker(boolean enabled);
	
	/**
	 * Read acks default to true while delivery acks default to false, so the two must be
	 * overridden separately.
	 */
	public boolean getRequireReadAck() {
		return true;
	}

	public boolean getRequireDeliveryAck(){
		return false;
	}
	
	public boolean isSandboxMode(){
		return false;
	}
	
	/**
	 * Debug mode defaults to true, while sandbox mode above defaults to false.
	 */
	public boolean isDebugMode(){
		return true;
	}

	/**
	 * Ignores its argument, so isGroupsSynced keeps returning false unless both methods are
	 * overridden.
	 */
	public void setGroupsSynced(boolean synced){}
	
	public boolean isGroupsSynced(){
		return false;
	}
	
	public void setContactSynced(boolean synced){}
	
	public boolean isContactSynced(){
		return false;
	}
	
	/**
	 * Pairs with isBacklistSynced, which is spelled that way and so must be overridden by that
	 * exact name.
	 */
	public void setBlacklistSynced(boolean synced){}
	
	public boolean isBacklistSynced(){
		return false;
	}
}
