/*
 * Only TXT and CMD messages exist here, where the SDK also has image, voice, video, location and
 * file messages. setAttribute here takes only a JSONObject, where the SDK also takes strings,
 * numbers and booleans.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the chat SDK's message: type, chat type, receiver, body and attributes, and the
 * delivery state the chat service reports back.
 */
public class EMMessage {
    public enum Type {
        TXT, CMD
    }

    public enum ChatType {
        Chat, GroupChat
    }

    final Type type;
    ChatType chatType = ChatType.Chat;
    String from;
    String to;
    String msgId = UUID.randomUUID().toString();
    long msgTime = System.currentTimeMillis();
    MessageBody body;
    final Map<String, Object> attributes = new HashMap<String, Object>();
    boolean delivered;
    boolean acked;

    EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        try {
            if (value instanceof JSONObject) {
                return (JSONObject) value;
            }
            if (value != null) {
                return new JSONObject(value.toString());
            }
        } catch (JSONException e) {
            throw new EaseMobException("attribute " + key + " is no JSON object");
        }
        throw new EaseMobException("no attribute " + key);
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", type:" + type + ", attributes:" + attributes + "}";
    }
}
