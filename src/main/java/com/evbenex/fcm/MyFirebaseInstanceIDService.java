/*
 * Receives FCM registration-token refreshes and sends each new token on according to the phone
 * number stored in the shared "com.evbenex" preferences. If a phone is present, the token is sent
 * with it to the server by asynchronous XML-RPC. If not, it is saved under "fcmtoken", which the
 * email-verification screen later sends to the server. Server answers and failures are only logged
 * or ignored; no user-visible state changes.
 */
package com.evbenex.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.evbenex.R;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.net.URL;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";
    /**
     * The Handler is created when the service is constructed, and callback results are posted
     * through it; each of those runnables only logs or does nothing.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        // The token is forwarded immediately; there is no retry if it cannot be delivered.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
        // An empty stored phone counts the same as a missing one. When a phone exists, the token
        // goes straight to the server and "fcmtoken" is left unchanged.
        if(!sp.getString("userphone", "").equals("")){
            sendFcmTokenToEvbenex(sp.getString("userphone", ""), token);
        }
        else{
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fcmtoken", token);
            editor.commit();

            Log.d(TAG, "sendRegistrationToServer Userphone not set");
        }
    }

    public void sendFcmTokenToEvbenex(String userphone, String token) {
        // This runnable has an empty body, so network errors, server faults and setup exceptions
        // are all discarded without any log.
        final Runnable runNotReachable = new Runnable() {
            @Override
            public void run() {
            } };
        try {
            XMLRPCClient client = new XMLRPCClient(new URL(this.getApplicationContext().getString(R.string.wizard_url_swumbersms)));
            XMLRPCCallback listener = new XMLRPCCallback() {
                final Runnable runNotOk = new Runnable() {
                    public void run() {
                        Log.d("sendFcmTokenToEvbenex", "runNotOk");
                    } };
                final Runnable runOk = new Runnable() {
                    public void run() {
                        Log.d("sendFcmTokenToEvbenex", "runOk");
                    } };
                public void onResponse(long id, Object result) {
                    String answer = (String) result;
                    Log.d("sendFcmTokenToEvbenex", answer);
                    // Only an exact "OK" answer counts as success; both branches only write to the
                    // log.
                    if (answer.equals("OK")) {
                        mHandler.post(runOk);
                    }
                    else {
                        mHandler.post(runNotOk);
                    }
                }
                public void onError(long id, XMLRPCException error) {
                    mHandler.post(runNotReachable);
                }
                public void onServerError(long id, XMLRPCServerException error) {
                    Log.d("sendFcmTokenToEvbenex", "onServerError");
                    mHandler.post(runNotReachable);
                }
            };
            // The remote method name and the arguments phone, token must match what the server
            // expects; an empty token is sent unchanged.
            client.callAsync(listener, "sendFcmTokenToEvbenex", userphone, token);
        }
        catch (Exception e) {
            mHandler.post(runNotReachable);
        }
    }
}
