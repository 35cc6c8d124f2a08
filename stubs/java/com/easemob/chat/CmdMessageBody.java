package com.easemob.chat;

/** Stand-in for the chat SDK's command body: a message that carries an action instead of text. */
public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
