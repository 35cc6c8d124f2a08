package com.easemob.chat;

/** Stand-in for the chat SDK's message body: the common type of every body a message carries. */
public abstract class MessageBody {
}
