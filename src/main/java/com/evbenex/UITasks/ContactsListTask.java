/*
 * Runs one query for phone-number rows of the contacts provider off the main thread, appends one
 * map per row to the list it was given, and passes that same list to a static method of the new
 * message screen on the main thread. The caller's list is filled in place and also returned, so a
 * reference the caller kept sees the contacts as well.
 */
package com.evbenex.UITasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.evbenex.NewMessengerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the phone's contacts that have a number in the background, one map each with "Name",
 * "Phone" and "Type" (the label of the number's type), and hands them to
 * NewMessengerActivity.UpdateTextViewData for the recipient suggestions.
 */
public class ContactsListTask extends AsyncTask<Void, Void, ArrayList<Map<String, String>>> {
    private Context mContext;
    private ArrayList<Map<String, String>> mArrayListMap;

    public ContactsListTask(Context context, ArrayList<Map<String, String>> arrayListMap) {
        // Keeps the application context, which outlives the activity that starts the task.
        mContext = context.getApplicationContext();
        mArrayListMap = arrayListMap;
    }

    @Override
    protected ArrayList<Map<String, String>> doInBackground(Void... params) {
        Cursor cursor = mContext.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL}, null, null, null);
        // With no provider the list goes on unchanged, so the suggestions get only what it already
        // held.
        if (cursor == null) {
            Log.d("ContactsListTask", "no contacts provider");
            return mArrayListMap;
        }
        try {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Name", cursor.getString(0));
                map.put("Phone", cursor.getString(1));
                // getTypeLabel turns the numeric type into its localized name and uses the row's
                // own label only for a custom type; a mobile number gives "Mobile".
                map.put("Type", Phone.getTypeLabel(mContext.getResources(), cursor.getInt(2), cursor.getString(3)).toString());
                mArrayListMap.add(map);
            }
        } finally {
            cursor.close();
        }
        return mArrayListMap;
    }

    @Override
    protected void onPostExecute(ArrayList<Map<String, String>> arrayListMap) {
        NewMessengerActivity.UpdateTextViewData(arrayListMap);
    }
}
