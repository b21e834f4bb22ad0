/*
 * Decides whether the user may proceed past email verification and drives the two server calls
 * that verification needs. On start it reads the shared "com.evbenex" preferences, sends a user
 * with no stored phone to phone authentication and a user who already has a validated email to the
 * main screen. Otherwise each button reads the stored phone from the same preferences and makes an
 * asynchronous XML-RPC call to the server URL held in resources. Every outcome is posted through
 * the activity's Handler to show a toast. A check that is answered "OK" stores the email under
 * "useremailvalidated", and that key is what lets onCreate skip straight to the main screen on the
 * next start.
 */
package com.evbenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.net.URL;
import java.util.Locale;

public class VerifyEmailActivity extends Activity implements View.OnClickListener{
    private EditText useremail;
    private Button checkvalidation;
    private Button resendemail;
    private SharedPreferences sp;
    /**
     * This Handler is created while the activity is being constructed, so it is bound to the main
     * thread's looper. Every XML-RPC callback posts its toast or screen change through it instead
     * of touching the UI directly.
     */
    private Handler mHandler = new Handler();

    // Activity method
//************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verifyemail);
        // The three files use this same preferences name, so keys written by the FCM services
        // ("fcmtoken") and keys written here ("useremailvalidated") are visible to each other.
        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);

        // Calling finish() does not end this method, so the views below are still looked up and
        // bound before the redirected activity closes.
        if(!sp.contains("userphone")){
            startActivity(new Intent(this, PhoneAuthActivity.class));
            finish();
        }
        else {
            if(sp.contains("userphone") && sp.contains("useremailvalidated")){
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }

        useremail = findViewById(R.id.useremail);

        // The stored "useremail" is used first, then "firebaseuseremail", and an empty field if
        // neither key is present.
        useremail.setText(sp.getString("useremail", sp.getString("firebaseuseremail", "")));

        checkvalidation = findViewById(R.id.checkvalidation);
        checkvalidation.setOnClickListener(this);

        resendemail = findViewById(R.id.resendemail);
        resendemail.setOnClickListener(this);
    }

    /**
     * Both buttons re-read the preferences on each click, so a phone or token stored after
     * onCreate is still picked up; a missing key is sent as an empty string.
     */
    @Override
    public void onClick(View v) {
        SharedPreferences mysp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
        switch (v.getId()) {
            case R.id.checkvalidation:
                CheckEmailValidation(mysp.getString("userphone", ""),
                        useremail.getText().toString(),
                        mysp.getString("fcmtoken", ""));
                break;

            case R.id.resendemail:
                SendEmailValidation(mysp.getString("userphone", ""),
                        useremail.getText().toString());
                break;
        }
    }

    /**
     * Asks the server whether the email is validated for this phone, passing the FCM token saved
     * by the instance-ID service. The call returns at once, and the answer arrives later in the
     * listener's callbacks.
     */
    public void CheckEmailValidation(String userphone, final String email, String token) {
        // Network failures, server faults and setup exceptions all end here.
        final Runnable runNotReachable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.serverunavailable),
                        Toast.LENGTH_LONG).show();
            } };
        try {
            // A malformed URL resource makes the URL constructor throw here, and that lands in the
            // catch below as a "server unavailable" toast.
            XMLRPCClient client = new XMLRPCClient(new URL(this.getApplicationContext().getString(R.string.wizard_url_swumbersms)));
            XMLRPCCallback listener = new XMLRPCCallback() {
                final Runnable runNotOk = new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.register_issue),
                                Toast.LENGTH_LONG).show();
                    } };
                final Runnable runNOTREGISTERED = new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.verify_notvalidated),
                                Toast.LENGTH_LONG).show();
                    } };
                final Runnable runERROR_EMAIL_NOTVALIDATED = new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.verify_issue),
                                Toast.LENGTH_LONG).show();
                    } };
                final Runnable runOk = new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.verify_ok),
                                Toast.LENGTH_LONG).show();
                        startActivity(new Intent(VerifyEmailActivity.this, MainActivity.class));
                        finish();
                    } };
                // The answer is matched in order: the two error markers are found by substring,
                // "OK" only by exact equality, and any other text, including "OK" with extra
                // characters, falls through to the generic register_issue toast.
                public void onResponse(long id, Object result) {
                    String answer = (String) result;
                    Log.d("VerifyEmail", answer);
                    if (answer.contains("NOTREGISTERED")) {
                        mHandler.post(runNOTREGISTERED);
                    }
                    else if(answer.contains("ERROR_EMAIL_NOTVALIDATED")){
                        mHandler.post(runERROR_EMAIL_NOTVALIDATED);
                    }
                    else if (answer.equals("OK")) {
                        // The validated email is written before runOk is posted, and commit()
                        // writes synchronously, so the key is already saved when the main screen
                        // opens.
                        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("useremailvalidated", email);
                        editor.commit();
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
                    Log.d("VerifyEmail", "onServerError");
                    mHandler.post(runNotReachable);
                }
            };
            // The arguments are sent in the order phone, email, token. Each one comes from the
            // click handler and may be an empty string.
            client.callAsync(listener, "CheckEmailValidation", userphone, email, token);
        }
        catch (Exception e) {
             mHandler.post(runNotReachable);
        }
    }

    /**
     * Asks the server to send the validation email again for this phone and address. Unlike the
     * check, it only shows a toast and never changes preferences or the screen.
     */
    public void SendEmailValidation(String userphone, final String email) {
        final Runnable runNotReachable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.serverunavailable),
                        Toast.LENGTH_LONG).show();
            } };
        try {
            XMLRPCClient client = new XMLRPCClient(new URL(this.getApplicationContext().getString(R.string.wizard_url_swumbersms)));
            XMLRPCCallback listener = new XMLRPCCallback() {
                final Runnable runNotOk = new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.verify_issue),
                                Toast.LENGTH_LONG).show();
                    } };
                final Runnable runERROR_EMAIL_FORMAT = new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.register_emailformat),
                                Toast.LENGTH_LONG).show();
                    } };
                final Runnable runOk = new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.register_accountcreated),
                                Toast.LENGTH_LONG).show();
                    } };

                public void onResponse(long id, Object result) {
                    String answer = (String) result;
                    Log.d("SendEmailValidation", answer);
                    // For example, an answer of "ERROR_EMAIL_FORMAT" shows register_emailformat,
                    // "OK" shows register_accountcreated, and anything else shows verify_issue.
                    if(answer.contains("ERROR_EMAIL_FORMAT")){
                        mHandler.post(runERROR_EMAIL_FORMAT);
                    }
                    else if (answer.equals("OK")) {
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
                    Log.d("SendEmailValidation", "onServerError");
                    mHandler.post(runNotReachable);
                }
            };
            // The device's language code (for example "fr" for a French locale) is sent as the
            // fourth argument after the phone and email.
            client.callAsync(listener, "SendEmailValidation", userphone, email, Locale.getDefault().getLanguage());
        }
        catch (Exception e) {
            mHandler.post(runNotReachable);
        }
    }
}
