/*
 * Lets the user start a conversation by choosing one of their own numbers as sender, entering or
 * picking a recipient, and typing a first message, then hands all three to MessengerActivity.
 * onCreate reads the stored user phone, gives an empty contact list to ContactsListTask, and asks
 * the server for the user's numbers through GetVirtualNumbers. The asynchronous XML-RPC reply goes
 * either to _handlerGetVirtualNumbers, which fills the sender spinner, or to Runnables posted on
 * mHandler, which show errors or lock the form. The static sActivity reference lets the static
 * UpdateTextViewData reach this screen's recipient field. The send button reduces the recipient
 * text to digits and checks it before anything is sent on.
 */
package com.evbenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.VisibleForTesting;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.bassaer.chatmessageview.view.ChatView;
import com.evbenex.UITasks.ContactsListTask;

import de.timroes.axmlrpc.XMLRPCCallback;
import de.timroes.axmlrpc.XMLRPCClient;
import de.timroes.axmlrpc.XMLRPCException;
import de.timroes.axmlrpc.XMLRPCServerException;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewMessengerActivity extends Activity {

    @VisibleForTesting
    protected static final int BACKGROUND_COLOR = R.color.blueGray400;

    @VisibleForTesting
    protected static final int LEFT_BUBBLE_COLOR = R.color.gray300;

    @VisibleForTesting
    protected static final int LEFT_MESSAGE_TEXT_COLOR = Color.BLACK;

    @VisibleForTesting
    protected static final int RIGHT_BUBBLE_COLOR = R.color.colorPrimaryDark;

    @VisibleForTesting
    protected static final int RIGHT_MESSAGE_TEXT_COLOR = Color.WHITE;

    @VisibleForTesting
    protected static final int MESSAGE_STATUS_TEXT_COLOR = Color.WHITE;

    @VisibleForTesting
    protected static final int DATA_SEPARATOR_COLOR = Color.WHITE;

    @VisibleForTesting
    protected static final int SEND_ICON = R.drawable.ic_action_send;

    @VisibleForTesting
    protected static final int SEND_BUTTON_COLOR = R.color.blueGray500;

    @VisibleForTesting
    protected static final int OPTION_BUTTON_COLOR = R.color.teal500;

    @VisibleForTesting
    protected static final int SEND_TIME_TEXT_COLOR = Color.WHITE;

    @VisibleForTesting
    protected static final String INPUT_TEXT_HINT = "New message..";

    @VisibleForTesting
    protected static final int MESSAGE_MARGIN = 5;

    @VisibleForTesting
    protected static final int USERNAME_TEXT_COLOR = Color.WHITE;

    /**
     * Set in onCreate so the static helpers can reach this screen; until the first onCreate it is
     * null, and getContext would then throw a NullPointerException.
     */
    private static Activity sActivity;

    private Spinner mFrom;
    private EditText mTo;
    private EditText mMessage;

    private ChatView mChatView;
    private MessageList mMessageList;
    private int mReplyDelay = -1;
    private ImageButton mStatusBtn;
    private ArrayList<User> mUsers;
    /**
     * Signed-in user's phone from preferences, or an empty string when none is stored; it is
     * passed as-is to the server.
     */
    private String Userphone = "";
    /**
     * Created during construction on the main thread, so Runnables the XML-RPC callbacks post here
     * run on the thread that may touch views.
     */
    private Handler mHandler = new Handler();
    private Button ordernumber;

    private static final int READ_REQUEST_CODE = 100;
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    /**
     * Rows keyed "Name", "Phone" and "Type", which are the keys UpdateTextViewData binds to the
     * contact row layout.
     */
    private ArrayList<Map<String, String>> arrayListMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        setContentView(R.layout.activity_newmessenger);

        // Same preferences file that RegisterActivity reads and writes.
        SharedPreferences sp = this.getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
        Userphone= sp.getString("userphone", "");

        arrayListMap = new ArrayList<Map<String, String>>();
        new ContactsListTask(this,arrayListMap).execute();

        // Called before mFrom, mTo, mMessage and mStatusBtn are assigned, which is fine because
        // the Runnables that use them are posted to the main loop and run only after onCreate
        // returns.
        GetVirtualNumbers(Userphone);

        mStatusBtn  = findViewById(R.id.sendButton);
        mFrom       = findViewById(R.id.spinner_sender);
        mTo         = findViewById(R.id.inputToAuto);
        mMessage    = findViewById(R.id.inputBox);


        mStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays empty until the server reply arrives, so the selection can be
                // null and is then treated as an empty sender.
                Object selectedFrom = mFrom.getSelectedItem();
                String mFromText = selectedFrom == null ? "" : selectedFrom.toString();
                String mFromMessage=mMessage.getText().toString();
                String mFromTo=mTo.getText().toString();
                String mFromToCleaned = mFromTo;
                // Picked contacts look like "Office<+1 555-0123>": splitting on "<" and then ">"
                // leaves "+1 555-0123", and stripping everything but digits and dots gives
                // "15550123".
                if (mFromToCleaned.contains("<")) {
                    String mysplit[] = mFromToCleaned.split("\\<", -1);
                    String idmyphone[] = mysplit[1].split("\\>", -1);
                    mFromToCleaned = idmyphone[0].replaceAll("[^0-9.]", "");
                }
                else
                {
                    // Typed text is cleaned the same way, so "+1 555-0123" also becomes
                    // "15550123".
                    mFromToCleaned = mFromTo.replaceAll("[^0-9.]","");
                }

                // Checks run in order and only the first failure is reported; the plus-sign check
                // looks at the raw text because cleaning removes the "+".
                if (mFromMessage.equals(""))
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.newmsgerrormsgempty), Toast.LENGTH_LONG).show();
                }
                else if (mFromText.equals(""))
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.newmsgerrorfromempty), Toast.LENGTH_LONG).show();
                }
                else if (mFromTo.equals(""))
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.newmsgerrortoempty), Toast.LENGTH_LONG).show();
                }
                else if (!mFromTo.contains("+"))
                {
                    Toast.makeText(getApplicationContext(),getString(R.string.newmsgerrorformat), Toast.LENGTH_LONG).show();
                }
                else if (!isInteger(mFromToCleaned))
                {
                    Toast.makeText(getApplicationContext(),"Cleaned Issue"+mFromToCleaned+getString(R.string.newmsgerrorformat), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Okey, we have all inputs. Jump into chat screen
                    Intent intent = new Intent(NewMessengerActivity.this, MessengerActivity.class);
                    // The key joins the sender, which already carries its "+", with the cleaned
                    // recipient, for example "+4412345/+15550123".
                    intent.putExtra("conversationkey", mFromText+"/+"+mFromToCleaned);
                    intent.putExtra("newmessage", mFromMessage);
                    Log.d("NewMessengerActivity","newmessage"+mFromMessage);
                    intent.putExtra("Tocleaned", mFromToCleaned);
                    intent.putExtra("From", mFromText);

                    Toast.makeText(getApplicationContext(),getString(R.string.newmsgsendmessage)+"+"+mFromToCleaned, Toast.LENGTH_LONG).show();
                    startActivity(intent);
                    // Finishing means Back from the chat screen does not return to this form.
                    finish();
                }
            }
        });

        ordernumber=findViewById(R.id.ordernumber);
        ordernumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);

                // The account link is a format string that takes the stored FCM token, or an empty
                // string if none is stored.
                Uri uriUrl = Uri.parse(getString(R.string.link_myaccount,sp.getString("fcmtoken","")));
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    // Fills the sender spinner with the virtual numbers returned by the server
    public Handler _handlerGetVirtualNumbers = new Handler() {
        // A reply such as "123|a;456|b" becomes the spinner entries "+123" and "+456".
        public void handleMessage(Message msg) {
            Object response = msg.obj;
            Log.i("NewMessengerActivity", "_handlerGetVirtualNumbers");
            Log.i("NewMessengerActivity",response.toString());

            List<String> myNumbers = new ArrayList<String>();
            String answer=response.toString();
            String mNumbers[] = answer.split(";");
            for (String s : mNumbers) {
                Log.i("NewMessengerActivity", "s=>"+s);
                // An entry with no "|" is kept whole, because split then returns the original text
                // as its single element.
                String splitNumbers[] = s.split("\\|");
                myNumbers.add("+"+splitNumbers[0]);
                Log.i("NewMessengerActivity", "myNumbers=>"+splitNumbers[0]);
            }

            Spinner dropdown = findViewById(R.id.spinner_sender);
            // Each reply replaces the spinner's adapter rather than adding to it.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, myNumbers);
            dropdown.setAdapter(adapter);

            super.handleMessage(msg);
        }
    };


    /**
     * Results arrive on a callback thread, so every UI change is posted to mHandler or sent to
     * _handlerGetVirtualNumbers rather than made directly.
     */
    public void GetVirtualNumbers(String userphone ){
        final Runnable runOk = new Runnable() {

            @Override
            public void run() {

            }};

        final Runnable runNotReachable = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.serverunavailable),
                        Toast.LENGTH_LONG).show();
            }};

        // Used when the server returns no numbers: shows an ordering prompt in the message box and
        // disables and hides the sender, recipient and send controls, leaving the order-number
        // button as the way forward.
        final Runnable runNotOk = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),getString(R.string.newmsg_orderfirst), Toast.LENGTH_LONG).show();
                mMessage.setEnabled(false);
                mMessage.setTextColor(Color.BLACK);
                mMessage.setText(getString(R.string.newmsg_orderfirst));
                mMessage.setGravity(Gravity.CENTER);
                mFrom.setEnabled(false);
                mFrom.setVisibility(View.GONE);
                mFrom.setVisibility(View.INVISIBLE);
                mTo.setText(getString(R.string.newmsg_orderfirst));
                mTo.setTextColor(Color.BLACK);
                mTo.setEnabled(false);
                mTo.setVisibility(View.GONE);
                mTo.setVisibility(View.INVISIBLE);
                mStatusBtn.setEnabled(false);
                mStatusBtn.setVisibility(View.GONE);
                mStatusBtn.setVisibility(View.INVISIBLE);

            }};

        try {
            // A malformed URL throws here and ends in the catch below, reported as server
            // unavailable.
            XMLRPCClient client = new XMLRPCClient(new URL(getApplicationContext().getString(R.string.wizard_url_swumbersms)));
            XMLRPCCallback listener = new XMLRPCCallback() {
                public void onResponse(long id, Object result) {
                    // String.valueOf turns a null result into "null", so only a literal empty
                    // reply takes the runNotOk path.
                    String answer = String.valueOf(result);

                    Log.i("onResponse", answer);
                    if (answer.equals("")) {
                        // No virtual number came back
                        Log.i("onResponse", "runNotOk");
                        mHandler.post(runNotOk);
                    }
                    else
                    {
                        Message msg = _handlerGetVirtualNumbers.obtainMessage();
                        msg.obj = answer;
                        Log.d("FindNumber", "SendingMessage");
                        _handlerGetVirtualNumbers.sendMessage(msg);
                    }
                }

                public void onError(long id, XMLRPCException error) {
                    mHandler.post(runNotReachable);
                }
                public void onServerError(long id, XMLRPCServerException error) {
                    Log.i("CheckEmailValidated", "onServerError");
                    mHandler.post(runNotReachable);
                }
            };

            // Returns a semicolon separated list of entries; the first '|' field of each entry is a number
            client.callAsync(listener, "get_calleridlist",userphone );

        } catch (Exception ex) {
            // Any exception while building the client or starting the call is shown as server
            // unavailable.
            mHandler.post(runNotReachable);
        }

    }

    public static Activity getActivity() {
        return sActivity;
    }


    /**
     * Throws if no instance of this screen has been created yet, since getActivity would return
     * null.
     */
    public static Context getContext(){
        return getActivity().getApplicationContext();
    }


    /**
     * Binds the given contact rows to the recipient autocomplete, mapping Name, Phone and Type to
     * the row views. It touches views, so it must run on the main thread.
     */
    public static void UpdateTextViewData(ArrayList<Map<String, String>> arrayListMap) {
        final AutoCompleteTextView autoCompleteTextView = getActivity().findViewById(R.id.inputToAuto);

        final SimpleAdapter simpleAdapter = new SimpleAdapter(getContext(), arrayListMap, R.layout.custcontview,
                new String[] { "Name", "Phone","Type" }, new int[] { R.id.ccontName, R.id.ccontNo, R.id.ccontType });

        autoCompleteTextView.setAdapter(simpleAdapter);

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?>av, View arg1, int index,long arg3) {

                // The adapter's data is the list of maps, so each item is one contact row.
                Map<String, String> map = (Map<String, String>)av.getItemAtPosition(index);

                String name = map.get("Name");

                String number = map.get("Phone");

                // Numbers without a leading "+" are rejected and the field is cleared. Otherwise
                // separators are removed, keeping digits, dots and "+", so "+1 555-0123" shows as
                // "Office<+15550123>", the form the send handler parses back out.
                if (!number.startsWith("+"))
                {
                    autoCompleteTextView.setText("");
                    Toast.makeText(getContext(),getContext().getString(R.string.newmsgerrorformat), Toast.LENGTH_LONG).show();
                }
                else
                {
                    number=number.replaceAll("[^0-9.+]","");
                    autoCompleteTextView.setText(name+"<"+number+">");
                }
            }
        });
    }

    /**
     * Returns true only for text that is all ASCII digits and at least three characters long:
     * "12", "" and "1.5" give false. Nothing is parsed as a number, so very long digit strings
     * cannot overflow.
     */
    public static boolean isInteger(String s) {
        if (s.matches("[0-9]+") && s.length() > 2)
            return true;
        return false;
    }
}
