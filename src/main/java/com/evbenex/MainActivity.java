/*
 * Shows the home list of stored conversations, newest first, with toolbar actions to compose,
 * clear stored conversations, or open the account page in a browser. onCreate asks for contact
 * permission, registers for the local "newmessagereceived" broadcast, and sends the user to phone
 * or email setup when those preference values are empty. RefreshData rebuilds the list when
 * permission is granted, a broadcast arrives or data is cleared from the menu. For each
 * conversation key in the package preferences it reads the stored MessageList for its last text
 * and time, and looks up a contact name and photo from the number in the key. Tapping a row opens
 * MessengerActivity with that conversation key.
 */
package com.evbenex;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.bassaer.chatmessageview.model.Message;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.evbenex.sms.OneSMS;
import com.evbenex.sms.SMSAdapter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class MainActivity extends AppCompatActivity {


    private Toolbar toolbar;

    private SMSAdapter adapter;
    public static final int MESSENGER = 0;
    public static final int RESET_DATA = 1;

    private ArrayList<User> mUsers;

    ListView menuList;

    private String[] mMenu  = { "Simple Chat", "Messenger", "Reset Data" };

    AppCompatButton buttonsend;
    AppCompatButton buttondel;

    /**
     * Exposes the fixed menu labels so tests can read them.
     */
    @VisibleForTesting
    protected String[] getMenu(){
        return mMenu;

    }

    /**
     * Rebuilds the list on each local broadcast. It is registered in onCreate and unregistered in
     * onDestroy, so it only fires while this activity exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainActivity", "BroadcastReceiver");

            RefreshData();
        }
    };

    /**
     * The same request code is passed to requestPermissions in mayRequestContacts, which is how
     * the callback below recognises the answer.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // Only one granted result refreshes the list. A denial shows the rationale and closes
            // the activity, because RefreshData queries contacts for each row's name and photo.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                RefreshData();


            }else {
                Log.d("MainActivity", "onRequestPermissionsResult not granted");
                Toast.makeText(getApplicationContext(),
                        getString(R.string.permission_rationale),
                        Toast.LENGTH_LONG)
                        .show();
                finish();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The list is not filled directly here. It is first built from the permission callback, so
        // the request must come before any refresh.
        mayRequestContacts();



        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // with the "newmessagereceived" action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("newmessagereceived"));


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to call only after setSupportActionBar, which makes the toolbar the support action
        // bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        final AppCompatButton buttonsend = toolbar.findViewById(R.id.action_send_msg);
        final AppCompatButton buttondel = toolbar.findViewById(R.id.action_clean_msg);
        final AppCompatButton signout = toolbar.findViewById(R.id.action_sign_out);


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Toast.makeText(getApplicationContext(),
                        "your menu was clicked",
                        Toast.LENGTH_SHORT)
                        .show();



                // This listener replaces the action bar's own dispatch, so after the toast the
                // click is handed on to onOptionsItemSelected.
                return onOptionsItemSelected(item);
            }
        });


        // Holds the same three actions as the menu: compose, clear and restart, or open the
        // account page with the stored token.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(),
                        "your icon was clicked",
                        Toast.LENGTH_SHORT)
                        .show();

                if(v==buttonsend) {
                    final Intent intent = new Intent(MainActivity.this, NewMessengerActivity.class);
                    MainActivity.this.startActivity(intent);
                }else if(v==buttondel){
                    AppData.reset(MainActivity.this);
                    finish();
                    // finish followed by startActivity(getIntent()) restarts the screen, so
                    // onCreate runs again against the cleared preferences and asks for permission
                    // again, which refreshes the list.
                    startActivity(getIntent());
                }else if(v==signout) {
                    final SharedPreferences sp = getSharedPreferences("com.evbenex",
                            Context.MODE_PRIVATE);

                    // The token saved under "fcmtoken" fills the placeholder of link_myaccount.
                    // When none is stored, an empty string is used.
                    Uri uriUrl = Uri.parse(getString(R.string.link_myaccount, sp.getString("fcmtoken", "")));
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                    MainActivity.this.startActivity(launchBrowser);

                }
            }
        });





        toolbar.showOverflowMenu();



        final ListView menuList = findViewById(R.id.menu_list);
        final View header = getLayoutInflater().inflate(R.layout.listview_header_row, null);
        // The header is added before any adapter is set. Passing false keeps it from being
        // selectable, and getItemAtPosition still maps later positions to adapter rows.
        menuList.addHeaderView(header, null, false);





        // Setup state and the messaging token come from the file named "com.evbenex", while
        // conversations are read from the file named by getPackageName().
        final SharedPreferences sp = getSharedPreferences(
                "com.evbenex",
                Context.MODE_PRIVATE);

        // A missing phone or unverified email opens that setup screen and finishes this one.
        // Only the first missing step opens: phone entry leads on to the email check itself.
        if (sp.getString("userphone", "").equals("") ){
            startActivity(new Intent(this, PhoneAuthActivity.class));
            finish();
        }

        else if (sp.getString("useremailvalidated", "").equals("") ){
            startActivity(new Intent(this, VerifyEmailActivity.class));
            finish();
        }

        // A token is fetched on every create but stored only when none is saved yet, so the first
        // token stored is kept and later ones are not written.
        final String token = FirebaseInstanceId.getInstance().getToken();

        if (sp.getString("fcmtoken", "").equals("") ){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fcmtoken", token);

            // commit writes synchronously, so the token is readable by the menu handlers as soon
            // as this method returns.
            editor.commit();

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Get the ActionBar here to configure the way it behaves.
        final ActionBar ab = getActionBar();
        // The framework bar is only adjusted when present. The toolbar set up in onCreate serves
        // as the support bar either way.
        if (ab != null) {
            ab.setHomeButtonEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);




        // Each lookup assumes the inflated toolbar_menu defines these three IDs. If one is absent,
        // findItem returns null.
        MenuItem itemclean = menu.findItem(R.id.action_clean_msg);
        itemclean.setIcon(android.R.drawable.ic_menu_delete);

        MenuItem itemsendmsg = menu.findItem(R.id.action_send_msg);
        itemsendmsg.setIcon(android.R.drawable.ic_menu_send);

        MenuItem itemsignout = menu.findItem(R.id.action_sign_out);
        itemsignout.setIcon(android.R.drawable.ic_menu_info_details);

        // Clicks on a custom action view go to that view's own listener, not to
        // onOptionsItemSelected. So each TextView gets a handler that repeats the matching menu
        // action, and each item must have an action view containing the named TextView.
        TextView ivclean = itemclean.getActionView().findViewById(R.id.action_clean_msg1);
        ivclean.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                // Unlike the menu path, clearing here rebuilds the list in place with RefreshData
                // instead of restarting the activity.
                AppData.reset(MainActivity.this);
                RefreshData();
            } });


        TextView ivprofile = itemsignout.getActionView().findViewById(R.id.action_sign_out1);
        ivprofile.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {

                final SharedPreferences sp = getSharedPreferences("com.evbenex",
                        Context.MODE_PRIVATE);

                Uri uriUrl = Uri.parse(getString(R.string.link_myaccount, sp.getString("fcmtoken", "")));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                MainActivity.this.startActivity(launchBrowser);
            } });

        TextView ivsend = itemsendmsg.getActionView().findViewById(R.id.action_send_msg1);
        ivsend.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                final Intent intent = new Intent(MainActivity.this, NewMessengerActivity.class);
                MainActivity.this.startActivity(intent);
            } });




        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dispatches on the item ID. Every path then falls through to the superclass, and its
        // result is what gets returned.
        int id = item.getItemId();
        Log.i("MainActivity", "onOptionsItemSelected");

        final SharedPreferences sp = getSharedPreferences(
                "com.evbenex",
                Context.MODE_PRIVATE);


        switch ( id ){
            case R.id.action_clean_msg:
                // Clears the stored conversations and restarts the screen, the same as the
                // toolbar's clear action.
                AppData.reset(MainActivity.this);
                finish();
                startActivity(getIntent());
                break;
            case R.id.action_send_msg:
                final Intent intent = new Intent(MainActivity.this, NewMessengerActivity.class);
                MainActivity.this.startActivity(intent);

                break;
            case R.id.action_sign_out:
                Uri uriUrl = Uri.parse(getString(R.string.link_myaccount, sp.getString("fcmtoken", "")));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                MainActivity.this.startActivity(launchBrowser);
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver cannot call RefreshData on a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    //-----------------------------
    private String GetLastSMS(String Conversation){
        // Conversation is the full stored key, prefix included, as RefreshData passes it. The
        // value must be MessageList JSON. The method returns the text of the last message, or ""
        // when the list is empty.
        Gson gson = new Gson();
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String json = sp.getString(Conversation, "");
        MessageList mMessageList = gson.fromJson(json, MessageList.class);


        String text ="";
        if(mMessageList.size()>0) {
            Message LastMessage = mMessageList.get(mMessageList.size() - 1);
            text = LastMessage.getText();
        }
        return text;

    }

    /**
     * Rebuilds the adapter from scratch on each call, so rows never accumulate across refreshes.
     */
    private void RefreshData(){

        ArrayList<OneSMS> sms_data = new ArrayList<OneSMS>();
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);


        Map<String,?> keys = sharedPreferences.getAll();
        Boolean HasConversation = false;
        for(Map.Entry<String,?> entry : keys.entrySet()){

            Log.i("map values", entry.getKey() + ": " + entry.getValue().toString());

                // Only keys written by AppData carry this prefix. Setup values stored elsewhere
                // are skipped.
                if(entry.getKey().contains("CONVERSATIONID")){
                    String LastSMS = GetLastSMS(entry.getKey());
                    Long CreationDateLastSMS = GetCreationDateLastSMS(entry.getKey());
                    // The key must contain a "/". Only the part between the first and any second
                    // "/" is used as the recipient. Example: "CONVERSATIONIDa/Some One <15550100>"
                    // gives "Some One <15550100>".
                    String NumberTo = entry.getKey().split("/")[1];
                    if (NumberTo.contains("<")) {
                        // With angle brackets, only the text inside them is kept, then everything
                        // but digits and dots is removed. Continuing the example, "Some One
                        // <15550100>" becomes "15550100". Without brackets, "+1 555-0100" becomes
                        // "15550100".
                        NumberTo = NumberTo.split("\\<")[1].split("\\>")[0].replaceAll("[^0-9.]", "");
                    }else{
                        NumberTo = NumberTo.replaceAll("[^0-9.]", "");
                    }
                    Log.i("MainActivity", "GetProfilePicture number is:" + NumberTo);
                    String ContactName =  getContactDisplayNameByNumber(NumberTo);
                    Bitmap UserIcon = GetProfilePicture(NumberTo);

                    Drawable d = new BitmapDrawable(getResources(), UserIcon);


                    // The row title is the key without its prefix followed by ContactName, which
                    // is " (Name)" or "". The click handler relies on that " (" separator to
                    // recover the key.
                    sms_data.add(new OneSMS(d, entry.getKey().replace("CONVERSATIONID","") + ContactName, LastSMS, CreationDateLastSMS, true));
                    HasConversation = true;


                }



            }
        //Ordering Array
        Collections.sort(sms_data, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                // The raw Comparator needs casts because the sort is declared without a type
                // parameter.
                OneSMS p1 = (OneSMS) o1;
                OneSMS p2 = (OneSMS) o2;


                // Comparing p2 to p1 puts the newest time first. If the trial comparison throws,
                // for example on a null time, the pair counts as equal. Otherwise the comparison
                // is repeated for the result.
                try {
                    p2.timelastsms.compareTo(p1.timelastsms);

                }catch (Exception e){

                    return 0;
                }
                return p2.timelastsms.compareTo(p1.timelastsms);
            }
        });

        // With no conversations, a single welcome row with a null time is shown, and its click
        // listener below only shows a toast.
        if (!HasConversation){

            Bitmap UserIcon =  BitmapFactory.decodeResource(getResources(), R.drawable.rsz_masks);
            Drawable d = new BitmapDrawable(getResources(), UserIcon);
            sms_data.add(new OneSMS(d,
                    getString(R.string.main_welcome) , getString(R.string.main_welcome_desc), null, true));
        }

         adapter =  new SMSAdapter(MainActivity.this, R.layout.listview_item_row, sms_data);
        // The field is assigned here because the click listener reads menuList when mapping a
        // position to its row.
        menuList = findViewById(R.id.menu_list);
        menuList.setAdapter(adapter);




        if(HasConversation){
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    OneSMS Clickedsms = (OneSMS) menuList.getItemAtPosition(position);
                    // The row title is the key without "CONVERSATIONID" plus " (Name)", so the
                    // text before the first " (" is the conversation key, spaces included.
                    // Example: "a/Some One <15550100> (Name)" gives "a/Some One <15550100>". The
                    // value is passed without the prefix, which is the form AppData adds back.
                    String ClickedConversation = Clickedsms.conversation.split(" \\(")[0];

                    Log.i("MainActivity", "onItemClick:" + ClickedConversation);

                    Intent intent = new Intent(MainActivity.this, MessengerActivity.class);
                    Bundle b = new Bundle();
                    b.putString("conversationkey", ClickedConversation);
                    intent.putExtras(b);
                    MainActivity.this.startActivity(intent);

                }
            });
        }else{
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.main_welcome_alert),
                            Toast.LENGTH_LONG)
                            .show();
                }
            });

        }

    }

    /**
     * Reads the same stored list as GetLastSMS and returns the last message's send time in epoch
     * milliseconds, or null for an empty list.
     */
    private Long GetCreationDateLastSMS(String Conversation){
        Gson gson = new Gson();
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String json = sp.getString(Conversation, "");
        MessageList mMessageList = gson.fromJson(json, MessageList.class);


        Long l = null;
        if(mMessageList.size()>0) {
            Message  LastMessage = mMessageList.get(mMessageList.size() - 1);

            l=LastMessage.getSendTime().getTimeInMillis();
        }
        return l;
    }


    /**
     * PhoneLookup matches the encoded number against stored phone numbers. Only the first row's
     * _ID is read, and 0 is returned when the cursor is null or empty. GetProfilePicture uses it
     * only to test whether any contact matches.
     */
    private int getContactIDByNumber(String number) {


        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        int phoneContactID = 0;
        ContentResolver contentResolver = getContentResolver();
        // The display name is projected but not read here. Only _ID is used.
        Cursor contactLookup = contentResolver.query(uri, new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                phoneContactID = contactLookup.getInt(contactLookup.getColumnIndex(BaseColumns._ID));

            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return phoneContactID;
    }

    /**
     * Static variant that takes a Context. Unlike getContactIDByNumber, it returns the last
     * matching row's ID and needs a non-null cursor.
     */
    private static int getContactIDFromNumber(String contactNumber, Context c) {
        contactNumber = Uri.encode(contactNumber);
        int phoneContactID = 0;
        Cursor contactLookupCursor = c.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        // Each row overwrites the ID, so the last matching contact wins. With no rows, the result
        // stays 0, which matches no contact.
        while (contactLookupCursor.moveToNext()) {
            phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();

        return phoneContactID;
    }

    /**
     * Reads the stored photo blob from the contact's photo subdirectory. It returns a stream over
     * those bytes, or null when the cursor is null, has no row, or the blob is null. The byte
     * array stays usable after the cursor closes in finally.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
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
        return null;
    }



    /**
     * Always returns a bitmap. The ic_user drawable is used when no contact matches the number or
     * the matched contact has no photo.
     */
    private Bitmap GetProfilePicture(String number) {

        Bitmap bitmap =null;

        int Contactid= getContactIDByNumber(number);

        if(Contactid!=0)
        {
            // The photo is opened by the ID from getContactIDFromNumber, the last match. This can
            // differ from the first-match ID tested above when several contacts share the number.
            InputStream is = openPhoto(getContactIDFromNumber(number, this.getApplicationContext()));
            if (is != null) {

                Log.i("MainActivity", "GetProfilePicture is found:" + number );
                bitmap = BitmapFactory.decodeStream(is);
            }else{
                Log.i("MainActivity", "GetProfilePicture NOT found:" + number );
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user);
            }
        }else{
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user);
        }



        return bitmap;
    }





    /**
     * Returns the first matching contact's name wrapped as " (Name)", or "" when none matches. For
     * example, "15550100" matching a contact named Some One gives " (Some One)", which RefreshData
     * appends to the row title.
     */
    public String getContactDisplayNameByNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String name = "";
        ContentResolver contentResolver = getContentResolver();
        Cursor contactLookup = contentResolver.query(uri, new String[] {BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);

        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        if (name!="") {
            name = " (" + name + ")";
        }
        return name;
    }






    /**
     * The checks above only log. Both branches of this test request READ_CONTACTS with the same
     * code, so a request is made on every call, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void mayRequestContacts() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d("MainActivity", "mayRequestContacts Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
        }
        if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Log.d("MainActivity", "PackageManager.PERMISSION_GRANTED");
        }
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
            Log.d("MainActivity", "shouldShowRequestPermissionRationale(READ_CONTACTS)");
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            Log.d("MainActivity", "PERMISSIONS_REQUEST_READ_CONTACTS");
        }
        return;
    }



}
