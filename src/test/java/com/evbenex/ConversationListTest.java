/*
 * Checks MainActivity's conversation list by writing conversations straight into AppData and
 * reading back the rows the list shows. store and rows are package-visible statics because the
 * messaging tests use them too. Each row reads as "conversation: last text", and the conversation
 * part carries a contact's name in brackets when the other number belongs to a test contact.
 */
package com.evbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.evbenex.sms.OneSMS;
import com.github.bassaer.chatmessageview.model.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The conversation list that MainActivity shows once READ_CONTACTS is granted. */
public class ConversationListTest extends TestSupport {
    /**
     * A key whose other party matches no contact, so its row shows no name.
     */
    static final String STRANGER = "+447700900111/+15550100999";

    /**
     * Replaces the conversation under key with one left-side message from "+1" sent at time;
     * setRight is never called and the id is empty.
     */
    static void store(Context context, String key, long time, String text) {
        MessageList messages = new MessageList();
        Calendar sendTime = Calendar.getInstance();
        sendTime.setTimeInMillis(time);
        messages.add(new Message.Builder().setMsgId("").setUser(new User("+1", "+1", null))
                .setText(text).setSendTime(sendTime).build());
        AppData.putMessageList(context, messages, key);
    }

    static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.menu_list);
        List<String> rows = new ArrayList<String>();
        // Starts after the header views, which are not conversation rows.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            OneSMS sms = (OneSMS) list.getItemAtPosition(i);
            rows.add(sms.conversation + ": " + sms.lastsms);
        }
        return rows;
    }

    @Test
    public void listsConversationsNewestFirstWithContactNameAndLastText() {
        store(context, KEY, 1000, "older");
        store(context, STRANGER, 2000, "newer");
        // STRANGER was sent later, so it comes first; KEY's row adds the contact's name.
        assertEquals(List.of(STRANGER + ": newer", KEY + " (Ann): older"), rows(conversationList(PackageManager.PERMISSION_GRANTED)));
    }

    @Test
    public void welcomeRowWhenNoConversation() {
        MainActivity main = conversationList(PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of(context.getString(R.string.main_welcome) + ": " + context.getString(R.string.main_welcome_desc)), rows(main));
        ListView list = main.findViewById(R.id.menu_list);
        // Position 1 is the first row below the header; tapping the welcome row only gives a
        // toast.
        list.performItemClick(null, 1, 1);
        assertEquals(context.getString(R.string.main_welcome_alert), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPermissionClosesTheList() {
        MainActivity main = conversationList(PackageManager.PERMISSION_DENIED);
        // A refused READ_CONTACTS gives the rationale toast and closes the screen.
        assertEquals(context.getString(R.string.permission_rationale), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void tappedRowOpensItsConversation() {
        // A key whose other party is a name with a spaced number must reach the chat unchanged.
        String spaced = "+447700900111/Ann Lee <+44 7700 900456>";
        store(context, KEY, 1000, "hello");
        store(context, spaced, 2000, "hi");
        ListView list = conversationList(PackageManager.PERMISSION_GRANTED).findViewById(R.id.menu_list);
        // Position 0 is the header and cannot be tapped.
        assertFalse(list.getAdapter().isEnabled(0));
        String[] newestFirst = {spaced, KEY};
        // Row r opens the conversation r-th from newest, so row 1 is the spaced key stored last.
        for (int row = 1; row <= newestFirst.length; row++) {
            list.performItemClick(null, row, row);
            Intent intent = shadowOf(context).getNextStartedActivity();
            assertEquals(MessengerActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(newestFirst[row - 1], intent.getStringExtra("conversationkey"));
        }
    }

    @Test
    public void toolbarClearsOpensNewMessageAndAccount() {
        store(context, KEY, 1000, "hello");
        MainActivity main = conversationList(PackageManager.PERMISSION_GRANTED);
        // Runs any main-thread work still queued before the toolbar is used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Drains the starts so far, so the checks below see only those the toolbar makes.
        started();

        // Each action's click goes to the inner button of its action view; the clean action
        // empties the list back to the welcome row.
        toolbar.getMenu().findItem(R.id.action_clean_msg).getActionView().findViewById(R.id.action_clean_msg1).performClick();
        assertEquals(List.of(context.getString(R.string.main_welcome) + ": " + context.getString(R.string.main_welcome_desc)), rows(main));

        toolbar.getMenu().findItem(R.id.action_send_msg).getActionView().findViewById(R.id.action_send_msg1).performClick();
        assertEquals(List.of(NewMessengerActivity.class.getName()), started());

        // The account action opens a browser at the account link built with the stored Firebase
        // token.
        toolbar.getMenu().findItem(R.id.action_sign_out).getActionView().findViewById(R.id.action_sign_out1).performClick();
        Intent browser = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(context.getString(R.string.link_myaccount, prefs().getString("fcmtoken", "")), browser.getDataString());

        // Selecting the item through the menu rather than its action view also opens a new
        // message.
        toolbar.getMenu().performIdentifierAction(R.id.action_send_msg, 0);
        assertEquals(List.of(NewMessengerActivity.class.getName()), started());
    }

    @Test
    public void newMessageBroadcastRebuildsTheList() {
        MainActivity main = conversationList(PackageManager.PERMISSION_GRANTED);
        store(context, KEY, 1000, "hello");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("newmessagereceived"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(KEY + " (Ann): hello"), rows(main));

        // Once mainScreen is destroyed the broadcast no longer reaches the list, so it keeps the
        // earlier row.
        mainScreen.destroy();
        store(context, STRANGER, 2000, "newer");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("newmessagereceived"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(KEY + " (Ann): hello"), rows(main));
    }
}
