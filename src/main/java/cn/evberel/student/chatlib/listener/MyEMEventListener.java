package cn.evberel.student.chatlib.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Toast;

import cn.evberel.comm.model.ItemBase;
import cn.evberel.student.MyApplication;
import cn.evberel.student.R;
import cn.evberel.student.chatlib.DemoHXSDKHelper;
import cn.evberel.student.chatlib.controller.HXSDKHelper;
import cn.evberel.student.event.EvtRcvItemsData;
import cn.evberel.student.event.EvtRcvPostAnswerData;
import cn.evberel.student.event.EvtUpdateUnreadData;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.ypy.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles chat SDK events. Group messages are routed by their "action" attribute to EventBus, and
 * the receiver for command broadcasts is registered lazily.
 */
public class MyEMEventListener implements EMEventListener {
	private BroadcastReceiver broadCastReceiver = null;

	private static String TAG = "MyEMEventListener";

	@SuppressWarnings("unchecked")
	@Override
	public void onEvent(EMNotifierEvent event) {
		// message stays null unless the event data is an EMMessage. The new-message, command and
		// ack branches dereference it, so they rely on the SDK passing an EMMessage for those
		// events.
		EMMessage message = null;
		if (event.getData() instanceof EMMessage) {
			message = (EMMessage) event.getData();
			EMLog.d(TAG,
					"receive the event : " + event.getEvent() + ",id : "
							+ message.getMsgId());
		}

		switch (event.getEvent()) {
		case EventNewMessage:
			// 应用在后台，不需要刷新UI,通知栏提示新消息
			if (((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).getActivitySize() <= 0) {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}

			// Only group chats are routed. action defaults to "", so equals() never sees null and
			// unknown actions fall through untouched.
			if(message.getChatType() == EMMessage.ChatType.GroupChat){
				String action =  message.getStringAttribute("action", "");
				if(action.equals("kt10")){
					ItemBase item = getItem(message.getStringAttribute("data", ""));
					if(item != null){
						String chatgroupId = message.getTo();
						// post() reaches only current subscribers, while postSticky() keeps the
						// unread update for subscribers that register later.
						EventBus.getDefault().post(new EvtRcvItemsData(chatgroupId, item));
						EventBus.getDefault().postSticky(new EvtUpdateUnreadData(chatgroupId,item.getLessonId(), item.getCatdirId()));
					}
				}else if(action.equals("yx00")){
					String chatgroupId = message.getTo();
					String lessonId = message.getStringAttribute("lessonId", "");
					EventBus.getDefault().postSticky(new EvtUpdateUnreadData(chatgroupId,lessonId,"20"));
				}else if(action.equals("zy00")){
					String chatgroupId = message.getTo();
					String lessonId = message.getStringAttribute("lessonId", "");
					EventBus.getDefault().postSticky(new EvtUpdateUnreadData(chatgroupId,lessonId,"22"));
				}
			}
			break;
		case EventOfflineMessage: {
			// For this event the data is cast to a List of EMMessage. Every message in the batch
			// is routed, not just the last.
			List<EMMessage> messages = (List<EMMessage>) event.getData();
			if (((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).getActivitySize() <= 0) {
				EMLog.d(TAG, "received offline messages");
				HXSDKHelper.getInstance().getNotifier().onNewMesg(messages);
			}

			for(EMMessage m:messages){
				if(m.getChatType() == EMMessage.ChatType.GroupChat){
					String action =  m.getStringAttribute("action", "");
					if(action.equals("kt10")){
						// only items sent within the last two hours
						if(m.getMsgTime() > System.currentTimeMillis() - 60*60*1000*2){
							ItemBase item = getItem(m.getStringAttribute("data", ""));
							if(item != null){
								String chatgroupId = m.getTo();	
								EventBus.getDefault().post(new EvtRcvItemsData(chatgroupId, item));
								EventBus.getDefault().postSticky(new EvtUpdateUnreadData(chatgroupId, item.getLessonId(), item.getCatdirId()));
							}
						}
					}else if(action.equals("yx00")){
						String chatgroupId = m.getTo();
						String lessonId = m.getStringAttribute("lessonId", "");
						EventBus.getDefault().postSticky(new EvtUpdateUnreadData(chatgroupId,lessonId,"20"));
					}else if(action.equals("zy00")){
						String chatgroupId = m.getTo();
						String lessonId = m.getStringAttribute("lessonId", "");
						EventBus.getDefault().postSticky(new EvtUpdateUnreadData(chatgroupId,lessonId,"22"));
					}
				}
			}
			break;
		}

		case EventNewCMDMessage: {
			EMLog.d(TAG, "收到透传消息");
			// 获取消息body
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			final String action = cmdMsgBody.action;// 获取自定义action

			// Any failure here, such as a missing "data" attribute, is printed and swallowed, so
			// the broadcast below still runs.
			if (action.equals("kt11")) {
				try{
				JSONObject jo = message.getJSONObjectAttribute("data");
				// The group id is added into the same JSONObject before posting, so subscribers
				// get it together with the answer data.
				jo.put("chatgroupId", message.getTo());
				EventBus.getDefault().post(new EvtRcvPostAnswerData(jo));
				Toast.makeText(DemoHXSDKHelper.getInstance().getAppContext(),
						"有同学提交答案！", Toast.LENGTH_SHORT).show();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}

			EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action, message.toString()));
			final String str = DemoHXSDKHelper.getInstance().getAppContext()
					.getString(R.string.receive_the_passthrough);

			final String CMD_TOAST_BROADCAST = "easemob.demo.cmd.toast";
			IntentFilter cmdFilter = new IntentFilter(CMD_TOAST_BROADCAST);

			// Registered once per listener instance on the application context; its onReceive does
			// nothing.
			if (broadCastReceiver == null) {
				broadCastReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
					}
				};

				// 注册广播接收者
				DemoHXSDKHelper.getInstance().getAppContext()
						.registerReceiver(broadCastReceiver, cmdFilter);
			}

			// 发送一个无序广播
			Intent broadcastIntent = new Intent(CMD_TOAST_BROADCAST);
			// The extra is the localized prefix followed directly by the raw action.
			broadcastIntent.putExtra("cmd_value", str + action);
			DemoHXSDKHelper.getInstance().getAppContext()
					.sendBroadcast(broadcastIntent, null);
			break;
		}
		case EventDeliveryAck:
			// The acknowledged message comes from the event data; only its flag is set here.
			message.setDelivered(true);
			break;
		case EventReadAck:
			message.setAcked(true);
			break;
		default:
			break;
		}

	}

	/**
	 * Parses an item and saves its answer parameters in "item21params", keyed by item id. Returns
	 * null if parsing fails. If a later step throws, the parsed item is still returned but nothing
	 * is saved.
	 */
	private ItemBase getItem(String data){
		ItemBase item = null;
		try{
			JSONObject j = new JSONObject(data);
			item = ItemBase.getInstance(j, 0, null);

			SharedPreferences mySharedPreferences = MyApplication
					.getInstance()
					.getSharedPreferences("item21params",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			long current = System.currentTimeMillis();
			Map<String, ?> map = mySharedPreferences.getAll();
			Set<String> keyset = map.keySet();
			// drop stored params older than one day
			for(String k:keyset){
				// Every stored value must be a JSON string. One bad entry throws, which skips the
				// remaining entries and the save of the new one.
				String jstr = (String) map.get(k);
				JSONObject a = new JSONObject(jstr);
				long timestamp = a.optLong("timestamp",0L);
				// 24*3600*1000 = 86,400,000 ms, which fits in int. Entries without a timestamp
				// read as 0 and are always removed.
				if(timestamp < current - 24*3600*1000){
					// Removals are only staged on the editor; they are written by the same
					// commit() as the new entry.
					editor.remove(k);
				}
			}

			JSONObject p = new JSONObject();
			p.put("objectusers", item.getObjectusers());
			p.put("groups", item.genGroups());
			p.put("answertype",item.getAnswertype());
			p.put("limitsecond",item.getLimitsecond());
			p.put("audittype", item.getAudittype());
			p.put("timestamp", current);
			// A repeated item id overwrites the earlier entry and its timestamp.
			editor.putString(item.getId(), p.toString());
			// commit() writes synchronously on the calling thread.
			editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return item;
	}

}
