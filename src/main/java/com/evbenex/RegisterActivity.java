/*
 * Handles account registration: the user enters an email and the password twice, and after local
 * checks the app sends an XML-RPC create-account call with the stored phone number and FCM token.
 * onCreate first sends users elsewhere: to PhoneAuthActivity when no phone is stored, or to
 * MainActivity when the email is already validated. The server's reply string picks one of several
 * Runnables, posted through mHandler so they run on the main thread. A success reply stores the
 * email and opens VerifyEmailActivity, and an existing account opens that screen too.
 */
package com.evbenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

public class RegisterActivity extends Activity implements View.OnClickListener{

    private Button apply;
    private EditText userpassword;
    private EditText userpassword2;
    private EditText useremail;

    private SharedPreferences sp;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // This local shadows the sp field and is the one used below.
        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);

        // finish() does not return from onCreate, so the layout and click listener below are still
        // set up before the activity closes.
        if(!sp.contains("userphone")){
            startActivity(new Intent(this, PhoneAuthActivity.class));
            finish();
        }
        else if (sp.contains("userphone") && sp.contains("useremailvalidated")) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        userpassword=findViewById(R.id.userpassword);
        userpassword2 =findViewById(R.id.userpassword2);
        useremail=findViewById(R.id.useremail);

        apply = findViewById(R.id.registerbutton);
        apply.setOnClickListener(this);

        // Pre-fills the email from "firebaseuseremail", or leaves it empty when that key is
        // absent.
        useremail.setText(sp.getString("firebaseuseremail",""));

    }


    @Override
    public void onClick(View view) {
        SharedPreferences mysp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
        switch(view.getId()){
            case R.id.registerbutton:
                // All three fields must be non-empty before the match and length checks run.
                if(!useremail.getText().toString().equals("") && !userpassword.getText().toString().equals("") && !userpassword2.getText().toString().equals(""))
                {
                    if (!userpassword.getText().toString().equals(userpassword2.getText().toString()))
                    {
                        Toast.makeText(getApplicationContext(),"Passwords do not match. Please check!", Toast.LENGTH_LONG).show();
                        break;
                    }
                    else if (!TextUtils.isEmpty(userpassword.getText().toString()) && userpassword.getText().toString().length() >= 6) {
                        // The stored phone is sent as the username along with the FCM token, and
                        // each becomes an empty string if it is not stored.
                        Register(mysp.getString("userphone",""),userpassword.getText().toString(),useremail.getText().toString(),mysp.getString("fcmtoken",""));
                    } else {
                        Toast.makeText(getApplicationContext(),"You must have at least 6 characters in your password", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Please check inputs!", Toast.LENGTH_LONG).show();
                    break;
                }
                break;
        }

    }



    /**
     * Builds one Runnable per possible outcome and then starts the asynchronous call; the callback
     * only chooses which Runnable to post.
     */
    public void Register(String username,String password,String email,String token){
        //Let us apply or Create Account
        final Runnable runOk = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.register_accountcreated),
                        Toast.LENGTH_LONG).show();

                startActivity(new Intent(RegisterActivity.this,VerifyEmailActivity.class));
                finish();
            }};

        final Runnable runNotOk = new Runnable() {

            @Override
            public void run() {

                Toast.makeText(getApplicationContext(),
                        getString(R.string.register_issue),
                        Toast.LENGTH_LONG).show();
            }};

        final Runnable runERROR_NUMBER_TOOSHORT = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.register_numbershort),
                        Toast.LENGTH_LONG).show();
            }};

        final Runnable runERROR_NUMBER_FORMAT = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        "Phone number format is incorrect. Please make sure to provide your real number on international format",
                        Toast.LENGTH_LONG).show();
            }};

        final Runnable runERROR_EMAIL_FORMAT = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.register_emailformat),
                        Toast.LENGTH_LONG).show();
            }};


        // An existing account leads to the same verification screen as success, but shows no toast
        // and saves no email.
        final Runnable runERROR_ACCOUNT_EXISTS = new Runnable() {

            @Override
            public void run() {
                // Start verify email activity here.
                startActivity(new Intent(RegisterActivity.this,VerifyEmailActivity.class));
                finish();
            }};

        final Runnable runNotReachable = new Runnable() {

            // Network and server failures and a failed call set-up end here.
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.serverunavailable),
                        Toast.LENGTH_LONG).show();
            }};

        try {
            XMLRPCClient client = new XMLRPCClient(new URL(getApplicationContext().getString(R.string.wizard_url_swumbersms)));
            XMLRPCCallback listener = new XMLRPCCallback() {
                public void onResponse(long id, Object result) {
                    // The reply is cast to String, so a non-string result throws a
                    // ClassCastException on the callback thread.
                    String answer = (String) result;
                    Log.d("Register", answer);

                    // Any reply containing "ERROR" is a failure. Known codes get their own message
                    // and other codes get the generic issue message, while any reply without
                    // "ERROR" counts as success.
                    if (answer.contains("ERROR")) {
                        // Something went wrong
                        if (answer.equals("ERROR_NUMBER_TOOSHORT"))
                        {
                           Log.d("Register","ERROR_NUMBER_TOOSHORT");
                           mHandler.post(runERROR_NUMBER_TOOSHORT);
                        }

                        else if (answer.equals("ERROR_NUMBER_FORMAT"))
                           mHandler.post(runERROR_NUMBER_FORMAT);

                        else if (answer.equals("ERROR_ACCOUNT_EXISTS"))
                           mHandler.post(runERROR_ACCOUNT_EXISTS);

                       else if (answer.equals("ERROR_EMAIL_FORMAT"))
                           mHandler.post(runERROR_EMAIL_FORMAT);

                       else
                           mHandler.post(runNotOk);
                    }
                    else {
                        SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);

                        // commit() writes synchronously on the callback thread, so the email is
                        // stored before runOk is posted and the next screen starts.
                        SharedPreferences.Editor editor =sp.edit();
                        editor.putString("useremail", email);
                        editor.commit();

                        mHandler.post(runOk);
                    }
                }

                public void onError(long id, XMLRPCException error) {
                    mHandler.post(runNotReachable);

                }
                public void onServerError(long id, XMLRPCServerException error) {
                    Log.d("ResgisterActivity", "onServerError");
                    mHandler.post(runNotReachable);

                }

            };
            // The arguments go in this order: phone as username, password, email, device
            // description, language code, token. currentVersion runs inside the try, so a parse
            // failure there also ends as server unavailable.
            client.callAsync(listener, "create_account_swumberlight", username,password,email,currentVersion(),Locale.getDefault().getLanguage(),token);

        } catch (Exception ex) {
            mHandler.post(runNotReachable);
        }

    }

    /**
     * Keeps the leading "major.minor" of the release string: "7.1.2" becomes 7.1, which gives
     * "Nougat v7.1, API Level: 25" on API 25. A release with no dot, such as "10", does not match
     * the regex, parses whole to 10.0 and gives "Unsupported v10.0". Text that is not numeric
     * makes parseDouble throw a NumberFormatException.
     */
    private static String currentVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        double relVersion = Double.parseDouble(release.replaceAll("(\\d+[.]\\d+)(.*)","$1"));
        String codeName = "Unsupported";//above Oreo
        if (relVersion >= 4.1 && relVersion < 4.4) codeName = "Jelly Bean";
        else if (relVersion < 5.0) codeName = "Kit Kat";
        else if (relVersion < 6.0) codeName = "Lollipop";
        else if (relVersion < 7.0) codeName = "Marshmallow";
        else if (relVersion < 8.0) codeName = "Nougat";
        else if (relVersion < 9.0) codeName = "Oreo";
        return codeName+" v"+relVersion+", API Level: "+sdkVersion;
    }
}
