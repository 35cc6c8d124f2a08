package com.ypy.eventbus;

/**
 * Stand-in for the repackaged "com.ypy.eventbus" EventBus: hands on to the real greenrobot 2.4 bus
 * (same API), with its own process-wide default instance.
 */
public class EventBus extends de.greenrobot.event.EventBus {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
