package cn.evberel.student.chatlib.controller;

import android.content.Context;

import cn.evberel.comm.model.User;
import cn.evberel.student.chatlib.model.HXSDKModel;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信SDK的帮助类（单例）：初始化聊天SDK，保存登录用户，退出登录
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXSDKModel hxModel = null;

	protected HXNotifier notifier = null;

	private User user = null;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized boolean onInit(Context context) {
		appContext = context;
		hxModel = createModel();
		notifier = createNotifier();
		notifier.init(appContext);
		initListener();
		return true;
	}

	/**
	 * 创建保存设置和帐号的Model
	 */
	protected abstract HXSDKModel createModel();

	protected HXNotifier createNotifier() {
		return new HXNotifier();
	}

	/**
	 * 注册聊天事件的监听
	 */
	protected abstract void initListener();

	public Context getAppContext() {
		return appContext;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public String getUserName() {
		return hxModel.getUsername();
	}

	public void setUsername(String username) {
		hxModel.saveUsername(username);
	}

	public String getPassword() {
		return hxModel.getPwd();
	}

	public void setPassword(String password) {
		hxModel.savePassword(password);
	}

	public String getHXPwd() {
		return hxModel.getHXPwd();
	}

	/**
	 * 登录用户，应用重启后从Model中恢复
	 */
	public synchronized User getUser() {
		if (user == null && hxModel.getuId() != null) {
			user = new User();
			user.setId(hxModel.getuId());
			user.setTruename(hxModel.getTruename());
			user.setNickname(hxModel.getNickname());
			user.setSex(hxModel.getSex());
			user.setOrgId(hxModel.getOrgId());
			user.setOrgpath(hxModel.getOrgpath());
		}
		return user;
	}

	public synchronized void setUser(User u) {
		user = u;
		hxModel.saveuId(u == null ? null : u.getId());
		hxModel.saveTruename(u == null ? null : u.getTruename());
		hxModel.saveNickname(u == null ? null : u.getNickname());
		hxModel.saveSex(u == null ? null : u.getSex());
		hxModel.saveOrgId(u == null ? null : u.getOrgId());
		hxModel.saveOrgpath(u == null ? null : u.getOrgpath());
	}

	/**
	 * 退出登录：退出聊天服务器，清除保存的用户
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				setPassword(null);
				setUser(null);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
