/*
 * Saves objects as Gson JSON in the private SharedPreferences file named after the package, under
 * keys made by putting "CONVERSATIONID" before the caller's key, and reads them back the same way.
 * putMessageList and getMessageList wrap the generic pair for MessageList, and reset clears the
 * stored conversations.
 */
package com.evbenex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

public class AppData {
    public enum Key {
        MessageList
    }



    public static void putObjectData(Context c, String key, Object object ){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(object);
        // The prefix is added here and again in getObjectData, so callers always pass the bare
        // conversation key.
        spe.putString("CONVERSATIONID"+key, json);
        spe.apply();
    }



    public static Object getObjectData(Context c, String key, Class classOfT ){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString("CONVERSATIONID"+key, "");
        // A missing key reads as the empty default and returns null. Otherwise Gson builds an
        // instance of classOfT, which the caller casts.
        return (json.equals("")) ? null : gson.fromJson(json, classOfT);


    }


    public static void putMessageList(Context c,MessageList messages, String ConversationId){
        putObjectData(c, ConversationId, messages);
    }

    public static MessageList getMessageList(Context c, String ConversationId){
        return  (MessageList)getObjectData(c, ConversationId, MessageList.class);
    }

    public static void reset(Context c){
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();

        Map<String,?> keys = sp.getAll();

        for(Map.Entry<String,?> entry : keys.entrySet()){
            Log.d("AppData",entry.getKey() );
            // Matching "CONVERSATION" covers every prefixed key. The loop only queues removals on
            // one editor, and commit writes them together before returning.
            if (entry.getKey().contains("CONVERSATION")) {
                Log.d("AppData",entry.getKey() );
                spe.remove(entry.getKey());
            }
        }
        spe.commit();

    }

}
