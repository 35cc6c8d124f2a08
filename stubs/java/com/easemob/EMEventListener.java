package com.easemob;

/** Stand-in for the chat SDK's listener of what the chat server pushes. */
public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
