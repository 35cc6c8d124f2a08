/*
 * Sign-in, sending and the group checks go to the program's ChatService, not to the SDK's servers.
 * deliverFromServer has no SDK counterpart: the program calls it to act as the server's push.
 * Pushed messages are only text or command group messages, and any that waited while nobody was
 * signed in are kept only for groups the next user to sign in belongs to.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the chat SDK's chat manager: sign-in (a plain stand-in: any user with a password),
 * sending messages through the chat service, downloading files, and handing what the chat server
 * pushes to the registered listeners on the main thread. Messages pushed while nobody is signed in
 * wait and arrive as offline messages at the next sign-in.
 */
public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();
    private final List<EMMessage> offline = new ArrayList<EMMessage>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(String user, String password, EMCallBack callBack) {
        if (user == null || user.length() == 0 || password == null || password.length() == 0) {
            callBack.onError(-1, "user name or password is empty");
            return;
        }
        currentUser = user;
        // the messages that waited are taken before the caller hears of the sign-in (and may sign out again)
        List<EMMessage> waiting = new ArrayList<EMMessage>();
        synchronized (offline) {
            for (EMMessage message : offline) {
                if (isMember(message.to)) {
                    waiting.add(message);
                }
            }
            offline.clear();
        }
        callBack.onSuccess();
        if (!waiting.isEmpty()) {
            notifyListeners(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, waiting));
        }
    }

    public void logout(EMCallBack callBack) {
        currentUser = null;
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void registerEventListener(EMEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void sendMessage(final EMMessage message, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (currentUser == null) {
                        throw new EaseMobException("not signed in");
                    }
                    message.from = currentUser;
                    Map<String, String> form = new HashMap<String, String>();
                    form.put("user", currentUser);
                    form.put("groupId", message.to);
                    form.put("msgId", message.msgId);
                    form.put("type", message.type.name());
                    if (message.body instanceof CmdMessageBody) {
                        form.put("action", ((CmdMessageBody) message.body).action);
                    }
                    form.put("attributes", new org.json.JSONObject(message.attributes).toString());
                    ChatService.call("send", form);
                    message.delivered = true;
                    callBack.onSuccess();
                } catch (EaseMobException e) {
                    callBack.onError(-1, e.getMessage());
                }
            }
        }).start();
    }

    public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers,
                             final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callBack.onError(code, "download failed: HTTP " + code);
                        return;
                    }
                    long length = conn.getContentLength();
                    File file = new File(localUrl);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] b = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(b)) != -1) {
                        out.write(b, 0, n);
                        done += n;
                        if (length > 0) {
                            callBack.onProgress((int) (done * 100 / length), null);
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    callBack.onSuccess();
                } catch (Exception e) {
                    callBack.onError(-1, e.toString());
                }
            }
        }).start();
    }

    /**
     * What the chat server pushes to this client, as it would: a message from {@code from} to the
     * group {@code groupId}, a command message when {@code cmdAction} is given, with its attributes.
     * Only a member of the group receives it; while nobody is signed in it waits for the next sign-in.
     */
    public void deliverFromServer(String from, String groupId, String cmdAction, Map<String, Object> attributes) {
        EMMessage message = new EMMessage(cmdAction == null ? EMMessage.Type.TXT : EMMessage.Type.CMD);
        message.from = from;
        message.to = groupId;
        message.chatType = EMMessage.ChatType.GroupChat;
        if (cmdAction != null) {
            message.body = new CmdMessageBody(cmdAction);
        }
        message.attributes.putAll(attributes);
        if (currentUser == null) {
            synchronized (offline) {
                offline.add(message);
            }
            return;
        }
        if (!isMember(groupId)) {
            return;
        }
        notifyListeners(new EMNotifierEvent(cmdAction == null ? EMNotifierEvent.Event.EventNewMessage
                : EMNotifierEvent.Event.EventNewCMDMessage, message));
    }

    private boolean isMember(String groupId) {
        try {
            return EMGroupManager.getInstance().getGroupFromServer(groupId).getMembers().contains(currentUser);
        } catch (EaseMobException e) {
            return false;
        }
    }

    private void notifyListeners(final EMNotifierEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (EMEventListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        });
    }
}
