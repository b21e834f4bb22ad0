/*
 * Stand-in for the ChatMessageView library (com.github.bassaer.chatmessageview, not served by a
 * registry): a small working chat view. Sent messages stand on the right, received ones on the
 * left, above an input box and a send button. Only the members that the project calls.
 */
package com.github.bassaer.chatmessageview.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.bassaer.chatmessageview.model.Message;

public class ChatView extends LinearLayout {
    private final LinearLayout mMessages;
    private final EditText mInput;
    private final Button mSendButton;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        mMessages = new LinearLayout(context);
        mMessages.setOrientation(VERTICAL);
        scroll.addView(mMessages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        mInput = new EditText(context);
        inputBar.addView(mInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSendButton = new Button(context);
        mSendButton.setText("Send");
        inputBar.addView(mSendButton);
        addView(inputBar);
    }

    /** Shows a message that the user sent, on the right. */
    public void send(Message message) {
        show(message, Gravity.END, Color.rgb(0x30, 0x3F, 0x9F), Color.WHITE);
    }

    /** Shows a message that the user received, on the left. */
    public void receive(Message message) {
        show(message, Gravity.START, Color.rgb(0xE0, 0xE0, 0xE0), Color.BLACK);
    }

    private void show(Message message, int gravity, int background, int textColor) {
        TextView bubble = new TextView(getContext());
        bubble.setText(message.getText());
        bubble.setBackgroundColor(background);
        bubble.setTextColor(textColor);
        bubble.setPadding(16, 8, 16, 8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        params.setMargins(8, 8, 8, 8);
        mMessages.addView(bubble, params);
    }

    public void clearMessages() {
        mMessages.removeAllViews();
    }

    public String getInputText() {
        return mInput.getText().toString();
    }

    public void setInputText(String text) {
        mInput.setText(text);
    }

    public void setOnClickSendButtonListener(OnClickListener listener) {
        mSendButton.setOnClickListener(listener);
    }
}
