package com.evbenex;

import com.github.bassaer.chatmessageview.model.Message;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One conversation's messages, oldest first, as AppData stores them in Gson JSON. A message keeps
 * its fields in the order below: MyFirebaseMessagingService.acquitMessage finds a sent message by
 * the text "mMsgId":"<id>","mRightMessage":true,"mStatus":1 and rewrites its status.
 */
public class MessageList {
    private ArrayList<StoredMessage> mMessages = new ArrayList<StoredMessage>();

    public int size() {
        return mMessages.size();
    }

    public Message get(int i) {
        StoredMessage stored = mMessages.get(i);
        Calendar sendTime = Calendar.getInstance();
        sendTime.setTimeInMillis(stored.mSendTime);
        return new Message.Builder()
                .setMsgId(stored.mMsgId)
                .setUser(new User(stored.mUserId, stored.mUserName, null))
                .setRight(stored.mRightMessage)
                .setText(stored.mText)
                .setStatus(stored.mStatus)
                .setSendTime(sendTime)
                .build();
    }

    public void add(Message message) {
        StoredMessage stored = new StoredMessage();
        stored.mMsgId = message.getMsgId();
        stored.mRightMessage = message.isRight();
        stored.mStatus = message.getStatus();
        stored.mText = message.getText();
        stored.mSendTime = message.getSendTime().getTimeInMillis();
        stored.mUserId = message.getUser().getId();
        stored.mUserName = message.getUser().getName();
        mMessages.add(stored);
    }

    private static class StoredMessage {
        String mMsgId;
        boolean mRightMessage;
        int mStatus;
        String mText;
        long mSendTime;
        String mUserId;
        String mUserName;
    }
}
