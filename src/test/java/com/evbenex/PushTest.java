/*
 * Plays the host's part for pushes: each test starts MyFirebaseMessagingService or
 * MyFirebaseInstanceIDService through Robolectric with an Intent whose string extras become the
 * push data, then checks AppData, the preferences, the conversation list or SmsServer's accounts.
 * Steps that go through the server wait with waitFor, because its answers come on another thread.
 */
package com.evbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.evbenex.fcm.MyFirebaseInstanceIDService;
import com.evbenex.fcm.MyFirebaseMessagingService;
import com.evbenex.sms.OneSMS;
import com.evbenex.stub.SmsServer;
import com.github.bassaer.chatmessageview.model.Message;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Pushes (received SMS, missed call, acknowledgement) and the token refresh, as the host starts them. */
public class PushTest extends TestSupport {
    /**
     * Takes key/value pairs, so an odd count makes data[i + 1] run past the end of the array.
     */
    private static void push(String... data) {
        Intent intent = new Intent();
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // startCommand runs onStartCommand at once, so the push is handled before push returns.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void receivedSmsIsStoredAndListed() {
        MainActivity main = conversationList(PackageManager.PERMISSION_GRANTED);
        push("kind", "receptionsms", "sender", "447700900456", "virtualnumber", "447700900111", "body", "hi");
        shadowOf(Looper.getMainLooper()).idle();

        Message message = AppData.getMessageList(context, KEY).get(0);
        // The expected string ends in a space, so the message id must be empty.
        assertEquals("hi false 1 ", message.getText() + " " + message.isRight() + " " + message.getStatus() + " " + message.getMsgId());
        assertEquals("hi", prefs().getString("newmsg", ""));
        ListView list = main.findViewById(R.id.menu_list);
        // Ann's name comes from the Contacts provider: her "+44 7700 900456" reduces to the
        // sender's digits 447700900456.
        assertEquals(KEY + " (Ann)", ((OneSMS) list.getItemAtPosition(1)).conversation);
    }

    @Test
    public void missedCallIsStoredFromTheServiceUser() {
        push("kind", "receptionappel", "sender", "447700900456", "virtualnumber", "447700900111", "body", "");
        Message message = AppData.getMessageList(context, KEY).get(0);
        // The text is built from the missedcall string with caller and virtual number, so the
        // empty body does not appear in it.
        assertEquals(context.getString(R.string.missedcall, "447700900456", "447700900111"), message.getText());
        assertEquals("evbenex 2", message.getUser().getId() + " " + message.getStatus());
    }

    @Test
    public void acknowledgementMarksTheSentMessage() throws Exception {
        // send_sms only accepts a sender that is among the account's numbers.
        signedIn("447700900111");
        Robolectric.buildActivity(MessengerActivity.class,
                new Intent().putExtra("conversationkey", KEY).putExtra("newmessage", "hello")).setup();
        waitFor(() -> AppData.getMessageList(context, KEY) != null);
        String id = AppData.getMessageList(context, KEY).get(0).getMsgId();

        push("kind", "acquittementsms", "to", "447700900456", "virtualnumber", "447700900111", "body", "hello", "msgid", id);
        assertEquals(2, AppData.getMessageList(context, KEY).get(0).getStatus());

        // An acknowledgement naming another recipient must not create that conversation.
        push("kind", "acquittementsms", "to", "447700900789", "virtualnumber", "447700900111", "body", "hello", "msgid", id);
        assertNull(AppData.getMessageList(context, "+447700900111/+447700900789"));
    }

    @Test
    public void refreshedTokenGoesToTheServerOnceThePhoneIsKnown() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(token, prefs().getString("fcmtoken", ""));

        signedIn();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        // signedIn left the account's token empty, so a match shows that the service sent the new
        // one.
        waitFor(() -> token.equals(SmsServer.accounts.get(PHONE).token));
    }
}
