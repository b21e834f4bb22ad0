/*
 * Drives each setup screen under Robolectric against SmsServer and checks the routing between
 * screens, what they write to the shared preferences, the toasts they give and the accounts the
 * server ends up holding. Work that calls the server is asynchronous, so those cases poll with
 * waitFor, waitForToast and waitForStart instead of asserting at once. Each case writes the
 * preference entries it needs before it creates the activity, because the screens read them while
 * starting.
 */
package com.evbenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evbenex.service.BootUpReceiver;
import com.evbenex.stub.SmsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Launch routing, phone entry, account creation, email verification and boot. */
public class AccountTest extends TestSupport {

    @Test
    public void launchOpensTheFirstMissingStepOnly() {
        // With nothing stored, launch opens phone entry alone and MainActivity finishes itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList(PhoneAuthActivity.class.getName()), started());
        assertTrue(main.isFinishing());

        // Once a phone is stored, the next step opened is email verification, not account
        // creation.
        prefs().edit().putString("userphone", PHONE).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList(VerifyEmailActivity.class.getName()), started());

        // With the validated email stored too, MainActivity starts nothing, stays open and records
        // the Firebase token under "fcmtoken".
        prefs().edit().putString("useremailvalidated", EMAIL).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(started().isEmpty());
        assertFalse(main.isFinishing());
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), prefs().getString("fcmtoken", ""));
    }

    @Test
    public void phoneEntryStoresTheNumberAndOpensAccountCreation() {
        PhoneAuthActivity phone = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
        // An empty field gives its toast and opens nothing.
        phone.findViewById(R.id.phonebutton).performClick();
        assertEquals(context.getString(R.string.phoneauth_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(started().isEmpty());

        ((EditText) phone.findViewById(R.id.userphone)).setText(PHONE);
        phone.findViewById(R.id.phonebutton).performClick();
        assertEquals(PHONE, prefs().getString("userphone", ""));
        assertEquals(Arrays.asList(RegisterActivity.class.getName()), started());

        // A later launch with the number already stored skips the form and opens account creation
        // straight away.
        Robolectric.buildActivity(PhoneAuthActivity.class).setup();
        assertEquals(Arrays.asList(RegisterActivity.class.getName()), started());
    }

    /**
     * Stores the phone before the screen is created, fills email and both password fields, then
     * taps register; any server answer comes later, so callers wait for it.
     */
    private RegisterActivity register(String phone, String email, String password, String password2) {
        prefs().edit().putString("userphone", phone).commit();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.useremail)).setText(email);
        ((EditText) register.findViewById(R.id.userpassword)).setText(password);
        ((EditText) register.findViewById(R.id.userpassword2)).setText(password2);
        register.findViewById(R.id.registerbutton).performClick();
        return register;
    }

    @Test
    public void accountCreationStoresTheEmailAndOpensVerification() throws Exception {
        register(PHONE, EMAIL, "secret1", "secret1");
        // The email is stored and verification opened only after the server accepts, so both are
        // polled.
        waitFor(() -> EMAIL.equals(prefs().getString("useremail", "")));
        waitForStart(VerifyEmailActivity.class);
        assertEquals(EMAIL, SmsServer.accounts.get(PHONE).email);
    }

    @Test
    public void accountCreationRefusalsGiveTheirToasts() throws Exception {
        // Each of these three gives its toast and, as checked below, leaves SmsServer with no
        // account.
        register("+4477009", EMAIL, "secret1", "secret1");
        waitForToast(context.getString(R.string.register_numbershort));
        register("447700900123", EMAIL, "secret1", "secret1");
        waitForToast("Phone number format is incorrect. Please make sure to provide your real number on international format");
        register(PHONE, "ann.example.com", "secret1", "secret1");
        waitForToast(context.getString(R.string.register_emailformat));
        assertTrue(SmsServer.accounts.isEmpty());

        // After signedIn, registering the same phone still reaches verification.
        signedIn();
        register(PHONE, EMAIL, "secret1", "secret1");
        waitForStart(VerifyEmailActivity.class);

        // With the server stopped the call fails and the unavailable toast shows.
        SmsServer.stop();
        register(PHONE, EMAIL, "secret1", "secret1");
        waitForToast(context.getString(R.string.serverunavailable));
    }

    @Test
    public void accountFieldChecksGiveToastsWithoutACall() throws Exception {
        // These checks give their toast right after the click; the pause below gives any call time
        // to reach the server before its accounts are checked empty.
        register(PHONE, "", "secret1", "secret1");
        assertEquals("Please check inputs!", ShadowToast.getTextOfLatestToast());
        register(PHONE, EMAIL, "secret1", "secret2");
        assertEquals("Passwords do not match. Please check!", ShadowToast.getTextOfLatestToast());
        register(PHONE, EMAIL, "short", "short");
        assertEquals("You must have at least 6 characters in your password", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(SmsServer.accounts.isEmpty());
    }

    private VerifyEmailActivity verify(String phone) {
        prefs().edit().putString("userphone", phone).putString("useremail", EMAIL).commit();
        return Robolectric.buildActivity(VerifyEmailActivity.class).setup().get();
    }

    @Test
    public void emailCheckStoresTheValidationAndOpensTheList() throws Exception {
        // Creates the account directly through the server's handler, so only the validation state
        // changes below.
        new SmsServer.Handler().create_account_swumberlight(PHONE, "secret1", EMAIL, "", "en", "");
        // A phone with no account gives the not-validated toast.
        verify("+447700900999").findViewById(R.id.checkvalidation).performClick();
        waitForToast(context.getString(R.string.verify_notvalidated));

        VerifyEmailActivity verify = verify(PHONE);
        // The account exists but its link is not yet opened, which gives verify_issue.
        verify.findViewById(R.id.checkvalidation).performClick();
        waitForToast(context.getString(R.string.verify_issue));

        // After the validation link is opened, the check stores the email as validated, returns to
        // MainActivity and finishes.
        SmsServer.openValidationLink(PHONE);
        verify.findViewById(R.id.checkvalidation).performClick();
        waitForStart(MainActivity.class);
        assertEquals(EMAIL, prefs().getString("useremailvalidated", ""));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void resendAnswersWithAToast() throws Exception {
        new SmsServer.Handler().create_account_swumberlight(PHONE, "secret1", EMAIL, "", "en", "");
        VerifyEmailActivity verify = verify(PHONE);
        // Resending for a known account answers with the account-created toast.
        verify.findViewById(R.id.resendemail).performClick();
        waitForToast(context.getString(R.string.register_accountcreated));

        ((EditText) verify.findViewById(R.id.useremail)).setText("ann@");
        // A malformed email in the field gives the format toast instead.
        verify.findViewById(R.id.resendemail).performClick();
        waitForToast(context.getString(R.string.register_emailformat));
    }

    @Test
    public void bootOpensPhoneEntry() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest must route BOOT_COMPLETED to BootUpReceiver.
        assertEquals(BootUpReceiver.class.getName(),
                context.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);
        context.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(PhoneAuthActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts phone entry from outside an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
