/*
 * Handles incoming FCM data messages according to their "kind" field. Received SMS and missed-call
 * notices are added to a per-conversation MessageList kept through AppData, the last text is
 * stored under "newmsg", and a "newmessagereceived" local broadcast goes out. Delivery
 * acknowledgements instead rewrite the status of a sent message inside a conversation string held
 * in shared preferences, then broadcast "acquittementsms". The remaining helpers build a system
 * notification, schedule MyJobService, or resolve a phone number to a contact ID and photo bitmap,
 * with the default user icon as the fallback.
 */
package com.evbenex.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.github.bassaer.chatmessageview.model.Message;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evbenex.AppData;
import com.evbenex.MainActivity;
import com.evbenex.MessageList;
import com.evbenex.R;
import com.evbenex.User;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            String kind = remoteMessage.getData().get("kind").toString();
            // The kinds are tested with separate ifs, but each value matches at most one of them,
            // so at most one handler runs per message.
            if(kind.equals("receptionsms")) {
                Log.d(TAG, "receptionsms");

                String sender = remoteMessage.getData().get("sender").toString();
                Log.d(TAG, "sender" + sender);

                String virtualnumber = remoteMessage.getData().get("virtualnumber").toString();
                Log.d(TAG, "virtualnumber" + virtualnumber);

                String body = remoteMessage.getData().get("body").toString();

                receiveMessage(body,
                        sender,
                        virtualnumber,
                        false);
            }

            if(kind.equals("acquittementsms")) {
                Log.d(TAG, "acquittementsms");

                String to = remoteMessage.getData().get("to").toString();
                String virtualnumber = remoteMessage.getData().get("virtualnumber").toString();
                String body = remoteMessage.getData().get("body").toString();
                String msgid = remoteMessage.getData().get("msgid").toString();

                acquitMessage(body,
                        to,
                        virtualnumber,
                        msgid
                );
            }

            if(kind.equals("receptionappel")) {
                Log.d(TAG, "receptionappel");

                String sender = remoteMessage.getData().get("sender").toString();
                Log.d(TAG, "sender" + sender);

                String messageBody = remoteMessage.getData().get("body").toString();

                String virtualnumber = remoteMessage.getData().get("virtualnumber").toString();
                Log.d(TAG, "virtualnumber" + virtualnumber);

                // A missed call is turned into chat text from the missedcall resource, formatted
                // with the sender and the virtual number. The flag true makes receiveMessage
                // attribute it to the bot user with status 2.
                receiveMessage(getString(R.string.missedcall, sender, virtualnumber),
                        sender,
                        virtualnumber,
                        true);
            }
        }
    }

    /**
     * Builds a job that runs MyJobService, tagged "my-job-tag", and hands it to the
     * Play-services-backed dispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Tapping the notification reopens MainActivity, clearing the activities above it. Request
     * code 0 and notification ID 0 are fixed, so each new notification replaces the previous one
     * and reuses the same pending intent slot.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle("FCM Message")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not create a duplicate, so it is safe to
            // call this on every notification.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * The conversation key joins the virtual number and the recipient, for example virtualnumber
     * "33600" and to "33611" give "CONVERSATIONID+33600/+33611". The stored value is edited as
     * plain text rather than parsed.
     */
    private void acquitMessage(String sendText, String to, String virtualnumber, String msgid){

        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        //Stored conversation
        String MyConversationId = "CONVERSATIONID+" + virtualnumber + "/+" + to;
        String Conversation = sp.getString(MyConversationId, "");

        // If nothing is stored under that key, the acknowledgement is dropped and no broadcast is
        // sent.
        if (!Conversation.equals("")) {
            Log.d(TAG, "acquitMessage not empty");

            //Mark the sent message as acknowledged (status 1 -> 2)
            String NewConversation = Conversation.replace("\"mMsgId\":\"" + msgid + "\",\"mRightMessage\":true,\"mStatus\":1",
                    "\"mMsgId\":\"" + msgid + "\",\"mRightMessage\":true,\"mStatus\":2");

            Log.d(TAG, "Conversation " + NewConversation);

            //Store new Conversation in SharedPreferences
            editor.remove(MyConversationId);
            editor.putString(MyConversationId, NewConversation);
            editor.commit();

            // Any screen that has registered for "acquittementsms" with LocalBroadcastManager is
            // told to reload the stored conversation.
            Intent intent = new Intent("acquittementsms");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else{
            Log.d(TAG, "acquitMessage IS empty");
        }

    }

    /**
     * Appends one incoming message to the conversation keyed "+virtualnumber/+sender", for example
     * "33600" and "33611" give "+33600/+33611". Despite the names, "me" holds the sender's number
     * and "you" holds the virtual number.
     */
    private void receiveMessage(String sendText, String sender, String virtualnumber, Boolean IsEvbenexBot) {

        String MyConversationId = "+" + virtualnumber + "/+" + sender;
        ArrayList<User> mUsers = new ArrayList<>();

        //Setting Bitmap using resource
        Bitmap UserIcon = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.ic_user);

        //Setting User Id
        String myId = "+" + sender;

        //Setting User Name
        String myName = "+" + sender;
        User me = new User(myId, myName, UserIcon);

        User you = new User("+"+virtualnumber,
                "+"+virtualnumber,
                BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.ic_user));

        mUsers.add(me);
        mUsers.add(you);

        // A null list means nothing is stored for this conversation yet, so the message starts a
        // new empty list.
        MessageList mMessages = AppData.getMessageList(this.getApplicationContext(), MyConversationId);
        if(mMessages == null){
            mMessages = new MessageList();
        }

        //Message Text
        Message message = null;

        // A normal SMS gets an empty message ID, the sender as its user, and status 1. A bot
        // message gets a separate "evbenex" user, no message ID, and status 2. Both are shown on
        // the left side.
        if(IsEvbenexBot == false) {

            message = new Message.Builder()
                    .setMsgId("")
                    .setUser(mUsers.get(0))
                    .setRight(false)
                    .setText(sendText)
                    .hideIcon(true)
                    .setPicture(UserIcon)
                    .setStatusStyle(Message.Companion.getSTATUS_ICON())
                    .setStatus(1)
                    .build();

            // Add a Message
            mMessages.add(message);
        }
        else{
            //Setting User Id
            String Id = "evbenex";

            Bitmap Icon = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.rsz_masks);

            //Setting User Name
            String Name = "Evbenex Bot";
            User evbenex = new User(Id, Name, Icon);

            message = new Message.Builder()
                    .setUser(evbenex)
                    .setRight(false)
                    .setText(sendText)
                    .hideIcon(true)
                    .setPicture(UserIcon)
                    .setStatusStyle(Message.Companion.getSTATUS_ICON())
                    .setStatus(2)
                    .build();

            // Add a Message
            mMessages.add(message);
        }

        // Receive message
        AppData.putMessageList(this.getApplicationContext(), mMessages, MyConversationId);

        Log.d(TAG, "receiveMessage done");

        // Notify the interface
        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only the latest text is kept in "newmsg", so each new message overwrites the previous
        // one before the broadcast tells listeners to refresh.
        editor.putString("newmsg", sendText);
        editor.commit();

        Intent intent = new Intent("newmessagereceived");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns the _ID of the first row that matches the URI-encoded number, or 0 when the cursor
     * is null or has no rows. Data._ID and PhoneLookup._ID are both the "_id" column, so the
     * lookup reads the projected ID.
     */
    private int getContactIDByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        int phoneContactID = 0;
        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {

            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                phoneContactID = contactLookup.getInt(contactLookup.getColumnIndex(ContactsContract.Data._ID));
            }
        } finally {
            if (contactLookup != null) {
                // The cursor is closed in finally, so it is released even if reading the row
                // throws.
                contactLookup.close();
            }
        }

        return phoneContactID;
    }

    /**
     * Uses getContactIDByNumber only to test whether the number matches a contact, then looks the
     * ID up again through getContactIDFromNumber, which takes the last matching row, and opens
     * that contact's photo.
     */
    private Bitmap GetIconByNumber(String number){
        Bitmap icon;

        int Contactid = getContactIDByNumber(number);

        if (Contactid != 0) {
            InputStream inputStream = openPhoto(getContactIDFromNumber(number,this.getApplicationContext()));
            if (inputStream != null) {
                Log.i("MainActivity", "GetProfilePicture is found:" + number);
                icon = BitmapFactory.decodeStream(inputStream);
            } else {
                Log.i("MainActivity", "GetProfilePicture NOT found:" + number);
                // A matched contact with no stored photo gets the same default ic_user bitmap as
                // an unknown number.
                icon = BitmapFactory.decodeResource(
                        getResources(),
                        R.drawable.ic_user);
            }

        } else {
            icon = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.ic_user);
        }

        return icon;
    }

    /**
     * The number is URI-encoded once, so "+" becomes "%2B". With no rows the result stays 0, which
     * matches no contact, and with several rows the last one wins.
     */
    private static int getContactIDFromNumber(String contactNumber, Context context)
    {
        String UriContactNumber = Uri.encode(contactNumber);
        int phoneContactID = 0;
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, UriContactNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        while (contactLookupCursor.moveToNext())
            phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

        contactLookupCursor.close();
        return phoneContactID;
    }

    /**
     * Reads the photo blob from the first row of the contact's photo subdirectory and wraps it in
     * an in-memory stream. It returns null when the query gives no cursor, no row, or a null blob,
     * and the finally block closes the cursor even on the early return.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    byte[] data = cursor.getBlob(0);
                    if (data != null) {
                        return new ByteArrayInputStream(data);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
