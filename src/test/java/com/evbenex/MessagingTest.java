/*
 * Exercises the new message screen and the chat against SmsServer: where sender numbers come from,
 * the checks made before sending, the hand-over to the chat, and what the chat stores and shows. A
 * valid message is not sent by the new message screen; it opens MessengerActivity with the key and
 * text as extras, and the chat sends it. Bubbles are read from the chat's layout, and each text's
 * gravity gives its side.
 */
package com.evbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbenex.stub.SmsServer;
import com.github.bassaer.chatmessageview.model.Message;
import com.github.bassaer.chatmessageview.view.ChatView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Writing a new message (NewMessengerActivity) and the chat (MessengerActivity). */
public class MessagingTest extends TestSupport {
    private NewMessengerActivity compose() {
        return Robolectric.buildActivity(NewMessengerActivity.class).setup().get();
    }

    /** A new message screen once the server's sender numbers are in its spinner. */
    private NewMessengerActivity composeWithSenders() throws Exception {
        NewMessengerActivity compose = compose();
        Spinner from = compose.findViewById(R.id.spinner_sender);
        // Sender numbers arrive from an asynchronous server call, so the spinner gets its adapter
        // later.
        waitFor(() -> from.getAdapter() != null);
        return compose;
    }

    /**
     * Fills recipient and text and taps send; the checks and their toasts happen during the click.
     */
    private static void send(NewMessengerActivity compose, String to, String text) {
        ((EditText) compose.findViewById(R.id.inputToAuto)).setText(to);
        ((EditText) compose.findViewById(R.id.inputBox)).setText(text);
        compose.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void senderNumbersComeFromTheServer() throws Exception {
        // As the assertions show, each sender gains a leading + and loses everything from "|" on.
        signedIn("447700900111", "447700900222|extra");
        Spinner from = composeWithSenders().findViewById(R.id.spinner_sender);
        assertEquals(2, from.getAdapter().getCount());
        assertEquals("+447700900111", from.getAdapter().getItem(0));
        assertEquals("+447700900222", from.getAdapter().getItem(1));
    }

    @Test
    public void noNumberYetShowsTheOrderFirstScreen() throws Exception {
        // With no number on the account, the screen toasts and locks the message box, the
        // recipient field and the send button.
        signedIn();
        NewMessengerActivity compose = compose();
        waitForToast(context.getString(R.string.newmsg_orderfirst));
        EditText message = compose.findViewById(R.id.inputBox);
        assertEquals(context.getString(R.string.newmsg_orderfirst), message.getText().toString());
        assertFalse(message.isEnabled());
        assertEquals(View.INVISIBLE, compose.findViewById(R.id.sendButton).getVisibility());
        assertFalse(compose.findViewById(R.id.inputToAuto).isEnabled());
    }

    @Test
    public void unreachableServerGivesAToastAndNoSender() throws Exception {
        signedIn("447700900111");
        // The server is stopped before the screen asks for senders, so no sender is chosen and
        // send complains of that.
        SmsServer.stop();
        NewMessengerActivity compose = compose();
        waitForToast(context.getString(R.string.serverunavailable));
        send(compose, "+447700900456", "hi");
        assertEquals(context.getString(R.string.newmsgerrorfromempty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedSuggestionWritesNameAndNumber() throws Exception {
        signedIn("447700900111");
        AutoCompleteTextView to = compose().findViewById(R.id.inputToAuto);
        waitFor(() -> to.getAdapter() != null);
        // A ListView over the same adapter serves as the click's parent, so position 0 names a
        // suggestion.
        ListView suggestions = new ListView(context);
        suggestions.setAdapter(to.getAdapter());
        // Both test contacts are offered before any filtering, with the type label from the
        // contacts task.
        assertEquals(2, to.getAdapter().getCount());
        assertEquals("Mobile", ((Map<?, ?>) to.getAdapter().getItem(0)).get("Type"));

        // Each name narrows the suggestions to one, and picking it writes name<number>; the last
        // pick decides what the field holds.
        for (String name : new String[]{"Bob", "Ann"}) {
            to.setText(name);
            waitFor(() -> to.getAdapter().getCount() == 1);
            to.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        }
        assertEquals(context.getString(R.string.newmsgerrorformat), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann<+447700900456>", to.getText().toString());
    }

    @Test
    public void sendChecksGiveTheirToasts() throws Exception {
        signedIn("447700900111");
        NewMessengerActivity compose = composeWithSenders();
        // Each case is recipient, text and expected toast; for "+12" and "+Ann<>" the toast starts
        // with "Cleaned Issue" and the digits kept, 12 and none.
        String[][] cases = {{"+447700900456", "", context.getString(R.string.newmsgerrormsgempty)},
                {"", "hi", context.getString(R.string.newmsgerrortoempty)},
                {"447700900456", "hi", context.getString(R.string.newmsgerrorformat)},
                {"+12", "hi", "Cleaned Issue12" + context.getString(R.string.newmsgerrorformat)},
                {"Ann<", "hi", context.getString(R.string.newmsgerrorformat)},
                {"+Ann<>", "hi", "Cleaned Issue" + context.getString(R.string.newmsgerrorformat)}};
        for (String[] c : cases) {
            send(compose, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // No case opens the chat.
        assertTrue(started().isEmpty());
    }

    @Test
    public void validMessageOpensTheChatWhichSendsIt() throws Exception {
        // An older STRANGER conversation and an open list let the test check that KEY moves to the
        // top once the message is stored.
        ConversationListTest.store(context, ConversationListTest.STRANGER, 1000, "older");
        MainActivity main = conversationList(PackageManager.PERMISSION_GRANTED);
        signedIn("447700900111");
        NewMessengerActivity compose = composeWithSenders();
        // A name<number> recipient becomes the key from the selected sender and that number, KEY
        // here.
        send(compose, "Ann<+447700900456>", "hello Ann");
        Intent chat = shadowOf(context).getNextStartedActivity();
        assertEquals(KEY, chat.getStringExtra("conversationkey"));
        assertEquals("hello Ann", chat.getStringExtra("newmessage"));

        MessengerActivity messenger = Robolectric.buildActivity(MessengerActivity.class, chat).setup().get();
        // The chat sends the handed-over text on creation; its bubble appears only after the
        // server answers and the message is stored.
        waitFor(() -> bubbles(messenger).size() == 1);
        assertEquals("R:hello Ann", bubbles(messenger).get(0));
        SmsServer.SentSms sms = SmsServer.sent.get(0);
        // The server received the user's phone, the sender, the recipient and the text, in that
        // order.
        assertEquals(PHONE + " +447700900111 +447700900456 hello Ann", sms.phone + " " + sms.from + " " + sms.to + " " + sms.text);
        Message stored = AppData.getMessageList(context, KEY).get(0);
        // The stored copy keeps the server's id, sits on the right and has status 1 until it is
        // acknowledged.
        assertEquals(sms.id + " true 1", stored.getMsgId() + " " + stored.isRight() + " " + stored.getStatus());
        // The chat's broadcast reaches the list screen, which puts KEY above the older STRANGER
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KEY + " (Ann): hello Ann", ConversationListTest.rows(main).get(0));
    }

    @Test
    public void orderNumberOpensTheAccountPage() {
        signedIn();
        prefs().edit().putString("fcmtoken", "token1").commit();
        compose().findViewById(R.id.ordernumber).performClick();
        // Order number opens the account link built with the stored token.
        assertEquals(context.getString(R.string.link_myaccount, "token1"), shadowOf(context).getNextStartedActivity().getDataString());
    }

    private MessengerActivity chat(String key) {
        return Robolectric.buildActivity(MessengerActivity.class, new Intent().putExtra("conversationkey", key)).setup().get();
    }

    /** The chat's messages in order, "R:" on the right and "L:" on the left. */
    static List<String> bubbles(MessengerActivity messenger) {
        List<String> bubbles = new ArrayList<String>();
        // Only texts aligned END or START count as bubbles, and END marks the right side.
        for (TextView text : texts(messenger.findViewById(R.id.chat_view))) {
            int gravity = ((LinearLayout.LayoutParams) text.getLayoutParams()).gravity;
            if (gravity == Gravity.END || gravity == Gravity.START) {
                bubbles.add((gravity == Gravity.END ? "R:" : "L:") + text.getText());
            }
        }
        return bubbles;
    }

    private static void type(MessengerActivity messenger, String text) {
        ChatView chat = messenger.findViewById(R.id.chat_view);
        chat.setInputText(text);
        // Clicks each Button found among the chat's texts to send what was set.
        for (TextView view : texts(chat)) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
    }

    @Test
    public void chatShowsTheConversationAndSendsTypedText() throws Exception {
        signedIn("447700900111");
        ConversationListTest.store(context, KEY, 1000, "hi there");
        MessengerActivity messenger = chat(KEY);
        // The stored message shows on the left; once stored, the typed one follows on the right.
        assertEquals(List.of("L:hi there"), bubbles(messenger));
        type(messenger, "hello");
        waitFor(() -> bubbles(messenger).size() == 2);
        assertEquals(List.of("L:hi there", "R:hello"), bubbles(messenger));
        assertEquals(2, AppData.getMessageList(context, KEY).size());
    }

    @Test
    public void refusedOrUnsentMessageGivesAToastAndIsNotStored() throws Exception {
        // This number's send gives the send-error toast, and after the server is stopped the next
        // send gives the unavailable toast.
        signedIn("447700900222");
        MessengerActivity messenger = chat(KEY);
        type(messenger, "hello");
        waitForToast(context.getString(R.string.sendsms_error));
        SmsServer.stop();
        type(messenger, "hello again");
        waitForToast(context.getString(R.string.serverunavailable));
        // Neither failure stores anything, so AppData has no conversation for KEY.
        assertNull(AppData.getMessageList(context, KEY));
        assertTrue(bubbles(messenger).isEmpty());
    }

    @Test
    public void chatIsRebuiltOnNewMessageAndAcknowledgement() {
        MessengerActivity messenger = chat(KEY);
        // Both actions rebuild the chat from storage; each store replaces the single message, so
        // only one bubble shows.
        for (String action : new String[]{"newmessagereceived", "acquittementsms"}) {
            ConversationListTest.store(context, KEY, 1000, action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("L:" + action), bubbles(messenger));
        }
    }
}
