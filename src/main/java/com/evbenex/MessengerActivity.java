package com.evbenex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.bassaer.chatmessageview.model.Message;
import com.github.bassaer.chatmessageview.view.ChatView;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.net.URL;

/**
 * One conversation, under its key "+<virtual number>/+<other party's digits>": shows the stored
 * messages (sent ones on the right) and sends new ones from the virtual number through the server.
 */
public class MessengerActivity extends Activity {

    private ChatView mChatView;
    private String mConversationKey;
    private Handler mHandler = new Handler();

    // A received or sent SMS, or an acknowledgement, changes the stored conversation, so it is
    // shown anew.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MessengerActivity", "BroadcastReceiver " + intent.getAction());
            RefreshMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger);

        mConversationKey = getIntent().getStringExtra("conversationkey");
        mChatView = findViewById(R.id.chat_view);
        mChatView.setOnClickSendButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mChatView.getInputText();
                if (!text.equals("")) {
                    mChatView.setInputText("");
                    SendMessage(text);
                }
            }
        });

        IntentFilter filter = new IntentFilter("newmessagereceived");
        filter.addAction("acquittementsms");
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);

        RefreshMessages();

        // NewMessengerActivity hands over the first message of the conversation.
        String newmessage = getIntent().getStringExtra("newmessage");
        if (newmessage != null) {
            SendMessage(newmessage);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void RefreshMessages() {
        mChatView.clearMessages();
        MessageList messages = AppData.getMessageList(this, mConversationKey);
        for (int i = 0; messages != null && i < messages.size(); i++) {
            Message message = messages.get(i);
            if (message.isRight()) {
                mChatView.send(message);
            } else {
                mChatView.receive(message);
            }
        }
    }

    /**
     * Sends the text from the key's virtual number to its other party. The server answers with the
     * new message's id, which is stored with the message until the acknowledgement comes.
     */
    public void SendMessage(final String text) {
        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
        final String userphone = sp.getString("userphone", "");
        String numbers[] = mConversationKey.split("/");

        final Runnable runNotOk = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.sendsms_error), Toast.LENGTH_LONG).show();
            }};

        final Runnable runNotReachable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.serverunavailable), Toast.LENGTH_LONG).show();
            }};

        try {
            XMLRPCClient client = new XMLRPCClient(new URL(getApplicationContext().getString(R.string.wizard_url_swumbersms)));
            XMLRPCCallback listener = new XMLRPCCallback() {
                public void onResponse(long id, Object result) {
                    final String answer = String.valueOf(result);
                    Log.d("MessengerActivity", answer);
                    if (answer.contains("ERROR")) {
                        mHandler.post(runNotOk);
                        return;
                    }
                    // Stored on the main thread, like the pushes that change the same conversation.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MessageList messages = AppData.getMessageList(getApplicationContext(), mConversationKey);
                            if (messages == null) {
                                messages = new MessageList();
                            }
                            messages.add(new Message.Builder()
                                    .setMsgId(answer)
                                    .setUser(new User(userphone, userphone, null))
                                    .setRight(true)
                                    .setText(text)
                                    .setStatus(1)
                                    .build());
                            AppData.putMessageList(getApplicationContext(), messages, mConversationKey);
                            // This chat and the conversation list below follow, as for a received one.
                            LocalBroadcastManager.getInstance(getApplicationContext())
                                    .sendBroadcast(new Intent("newmessagereceived"));
                        }});
                }

                public void onError(long id, XMLRPCException error) {
                    mHandler.post(runNotReachable);
                }

                public void onServerError(long id, XMLRPCServerException error) {
                    Log.d("MessengerActivity", "onServerError");
                    mHandler.post(runNotReachable);
                }
            };
            // Arguments are positional: the user's phone, the virtual number, the recipient, the text.
            client.callAsync(listener, "send_sms", userphone, numbers[0], numbers[1], text);
        } catch (Exception ex) {
            mHandler.post(runNotReachable);
        }
    }
}
