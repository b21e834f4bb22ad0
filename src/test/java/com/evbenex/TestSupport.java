/*
 * Sets up every test the same way: before each one it starts the local SmsServer, empties it and
 * registers a fixed contacts provider. Subclasses build the state they need with signedIn or
 * conversationList. They wait for asynchronous results with waitFor, which pumps the main looper,
 * or with its wrappers for toasts and started screens.
 */
package com.evbenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenex.stub.SmsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the stand-in server, the phone's contacts and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    static final String PHONE = "+447700900123";
    static final String EMAIL = "ann@example.com";
    /** The conversation of the virtual number +447700900111 with Ann, a contact. */
    static final String KEY = "+447700900111/+447700900456";

    Application context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The port comes from the server URL the app uses, so the app's calls reach this stub.
        // start does nothing when the server is already running, and reset then empties the
        // accounts and sent messages.
        SmsServer.start(Uri.parse(context.getString(R.string.wizard_url_swumbersms)).getPort());
        SmsServer.reset();
        // Contact queries under com.android.contacts now reach the Contacts class below.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    SharedPreferences prefs() {
        return context.getSharedPreferences("com.evbenex", Context.MODE_PRIVATE);
    }

    /** An account on the server and on the phone, validated, with the given virtual numbers. */
    void signedIn(String... numbers) {
        // Called as a plain Java method, not over XML-RPC. Its answer is not checked, and on the
        // server the account starts with an empty token and is not validated.
        new SmsServer.Handler().create_account_swumberlight(PHONE, "secret1", EMAIL, "", "en", "");
        for (String number : numbers) {
            // Numbers are digits without '+', the form that send_sms compares its sender with
            // after removing '+'.
            SmsServer.orderNumber(PHONE, number);
        }
        // commit writes at once, so an activity built next reads the signed-in phone.
        prefs().edit().putString("userphone", PHONE).putString("useremailvalidated", EMAIL).commit();
    }

    ActivityController<MainActivity> mainScreen;

    /** The conversation list as the app opens it for a signed-in user, with READ_CONTACTS answered. */
    MainActivity conversationList(int permission) {
        signedIn();
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // Calls the permission callback directly with request code 0 and the given grant result,
        // since no dialog is answered in a test.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{permission});
        return main;
    }

    /** Runs the main looper until the condition holds: the server answers on its own thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds from now; once it passes, the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs the tasks that the server's answers posted to the main thread, and the
            // sleep gives the server thread time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void waitForToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screens started since the last call, newest first (the permission dialog left out). */
    static List<String> started() {
        List<String> classes = new ArrayList<String>();
        // getNextStartedActivity removes each intent it returns, so each call drains the queue,
        // and waitForStart also discards the other screens it reads.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                classes.add(intent.getComponent().getClassName());
            }
        }
        return classes;
    }

    static void waitForStart(Class<?> screen) throws Exception {
        waitFor(() -> started().contains(screen.getName()));
    }

    /** The texts of every TextView under the view, in order. */
    static List<TextView> texts(View view) {
        // Goes depth first, so each child's subtree is listed completely before the next child's.
        List<TextView> found = new ArrayList<TextView>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The phone's contacts: Ann with an international mobile number, Bob with a local one. */
    public static class Contacts extends ContentProvider {
        static final String[][] PEOPLE = {{"1", "Ann", "+44 7700 900456", "2"}, {"2", "Bob", "07700 900789", "1"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                // A phone lookup returns only the contact whose number, reduced to digits, equals
                // the last path segment: "+44 7700 900456" becomes 447700900456. Photo queries get
                // an empty cursor, and other queries list both people.
                boolean lookup = uri.getPath().startsWith("/phone_lookup/");
                if (uri.getPath().endsWith("/photo")
                        || lookup && !person[2].replaceAll("[^0-9]", "").equals(uri.getLastPathSegment())) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Projection columns map to the PEOPLE positions by name, and any other column
                    // gets null.
                    int column = java.util.Arrays.asList("_id", "display_name", "data1", "data2").indexOf(projection[i]);
                    row[i] = column < 0 ? null : person[column];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
