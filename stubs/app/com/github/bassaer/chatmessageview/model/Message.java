/*
 * Stand-in for the ChatMessageView library (com.github.bassaer.chatmessageview, not served by a
 * registry): one chat message and its Builder. Only the members that the project calls.
 */
package com.github.bassaer.chatmessageview.model;

import android.graphics.Bitmap;

import java.util.Calendar;

/**
 * Holds a chat message that its Builder fills field by field, writing straight into the one
 * Message that build returns. The icon, picture and status-style setters drop their argument.
 */
public class Message {
    public static final Companion Companion = new Companion();

    private String msgId;
    private IChatUser user;
    private boolean right;
    private String text;
    private int status;
    private Calendar sendTime = Calendar.getInstance();

    public String getMsgId() {
        return msgId;
    }

    public IChatUser getUser() {
        return user;
    }

    public boolean isRight() {
        return right;
    }

    public String getText() {
        return text;
    }

    public int getStatus() {
        return status;
    }

    public Calendar getSendTime() {
        return sendTime;
    }

    public static class Companion {
        private static final int STATUS_ICON = 0;

        public int getSTATUS_ICON() {
            return STATUS_ICON;
        }
    }

    public static class Builder {
        private final Message message = new Message();

        public Builder setMsgId(String msgId) {
            message.msgId = msgId;
            return this;
        }

        public Builder setUser(IChatUser user) {
            message.user = user;
            return this;
        }

        public Builder setRight(boolean right) {
            message.right = right;
            return this;
        }

        public Builder setText(String text) {
            message.text = text;
            return this;
        }

        public Builder hideIcon(boolean hide) {
            // ChatView shows no icons.
            return this;
        }

        public Builder setPicture(Bitmap picture) {
            // ChatView shows no pictures.
            return this;
        }

        public Builder setStatusStyle(int statusStyle) {
            // ChatView shows no status icons.
            return this;
        }

        public Builder setStatus(int status) {
            message.status = status;
            return this;
        }

        public Builder setSendTime(Calendar sendTime) {
            message.sendTime = sendTime;
            return this;
        }

        public Message build() {
            return message;
        }
    }
}
