/*
 * Relays chat SDK notifications to the app's EventBus. New-message, offline-message and
 * conversation-list-change events each post an unread-label update and a chat-history refresh, and
 * a new message is first handed to the helper's notifier.
 */
package cn.evberel.student.listener;

import cn.evberel.comm.event.EvtChatHisRefresh;
import cn.evberel.comm.event.EvtUpdateUnreadLabel;
import cn.evberel.student.chatlib.controller.HXSDKHelper;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMMessage;
import com.ypy.eventbus.EventBus;

public class MainEmEventListener implements EMEventListener {

	@Override
	public void onEvent(EMNotifierEvent event) {
		// Event types other than these three match no case and are ignored.
		switch (event.getEvent()) {
		case EventNewMessage:
			// 获取到message
			EMMessage message = (EMMessage) event.getData();
			// 调用sdk的相关方法
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			EventBus.getDefault().post(new EvtUpdateUnreadLabel());
			EventBus.getDefault().post(new EvtChatHisRefresh());
			break;
		case EventOfflineMessage:
			EventBus.getDefault().post(new EvtUpdateUnreadLabel());
			EventBus.getDefault().post(new EvtChatHisRefresh());
			break;
		case EventConversationListChanged:
			EventBus.getDefault().post(new EvtUpdateUnreadLabel());
			EventBus.getDefault().post(new EvtChatHisRefresh());
			break;
		}
	}

}
