package com.easemob;

/** Stand-in for the chat SDK's pushed event: its kind and what it carries (a message or a list of them). */
public class EMNotifierEvent {
    public enum Event {
        EventNewMessage, EventOfflineMessage, EventNewCMDMessage, EventDeliveryAck, EventReadAck,
        EventConversationListChanged
    }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
