package weiv.player.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import weiv.player.com.activity.auth.ResendEmailActivity;
import weiv.player.com.activity.auth.SignUpActivity;
import weiv.player.com.activity.auth.SnappCodeVerifyActivity;
import weiv.player.com.activity.auth.WaitingActivity;
import weiv.player.com.activity.media.HomeActivity;
import weiv.player.com.utils.SharePrefUtil;

public class AuthTest extends AppTestCase {

    /**
     * The step by which the tests advance time so that the next per-minute status check falls due.
     */
    private static final Duration MINUTE = Duration.ofMinutes(1);

    /**
     * Each call opens a fresh sign-up screen with no intent, so earlier screens stay open. The
     * caller reads what the click led to (a dialog or the next screen) from the returned activity.
     */
    private static SignUpActivity signUpWith(String email) {
        SignUpActivity activity = open(SignUpActivity.class, null);
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        activity.findViewById(R.id.btn_sign).performClick();
        return activity;
    }

    private static void typeCode(Activity activity, String code) {
        // The six single-character fields, in order. A shorter code leaves the remaining fields
        // empty: "WV4K2" fills five of them and clears the sixth, which keeps a previous sixth
        // character from lingering.
        int[] ids = {R.id.edt_snapp_code1, R.id.edt_snapp_code2, R.id.edt_snapp_code3,
                R.id.edt_snapp_code4, R.id.edt_snapp_code5, R.id.edt_snapp_code6};
        for (int i = 0; i < ids.length; i++) {
            // Robolectric's getCurrentFocus answers only what the test sets; a device answers the focused view
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
            ((EditText) activity.findViewById(ids[i])).setText(i < code.length() ? code.substring(i, i + 1) : "");
        }
    }

    /**
     * A key never saved reads as "", so a code that was never stored compares equal to the empty
     * string.
     */
    private static String pref(String key) {
        return SharePrefUtil.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /** Waits until the answer of a check has queued the next one, a minute on. */
    private static void waitForNextCheck() {
        // The next task lying more than 50 s ahead of uptime means the current check has answered
        // and queued its successor a minute on. The margin keeps short posted delays from
        // satisfying the wait.
        waitUntil(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 50000);
    }

    /**
     * Opens a screen as another screen would when it asks for a code. With true, a verified code
     * only finishes the screen instead of opening home, as the KeepState tests show.
     */
    private static <T extends Activity> T start(Class<T> type, boolean keepState) {
        return open(type, new Intent().putExtra("KeepState", keepState));
    }

    @Test
    public void signUpChecksTheEmailThenWaitsForTheLink() {
        // Two spaces count as an empty field, not as a malformed address.
        signUpWith("  ");
        assertEquals("Please enter the email.", messageOf(waitForDialog("Empty Error")));
        // A well-formed name with a bare domain still fails the format check.
        signUpWith("viewer@weiv");
        assertEquals("Please enter the correct email.", messageOf(waitForDialog("Invalid Email")));

        // An address the server does not know yet moves on to the resend screen, which closes
        // sign-up and saves the address under EmailAddress.
        SignUpActivity activity = signUpWith("new@weiv.test");
        ResendEmailActivity resend = startNext(activity, ResendEmailActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("new@weiv.test", pref("EmailAddress"));
        assertEquals("Sent to new@weiv.test", ((TextView) resend.findViewById(R.id.txt_sub_title)).getText().toString());

        // the first check comes a minute later; unverified, it keeps waiting
        passTime(MINUTE);
        waitForNextCheck();
        // The check has run and found the address unverified, so nothing was started.
        assertNull(shadowOf(resend).getNextStartedActivity());
        assertTrue(server.followEmailLink("new@weiv.test"));
        passTime(MINUTE);
        // The check after the link finds the address verified. Home opens, and the code the server
        // assigned is saved both in preferences and on the app instance.
        Intent home = waitForStarted(resend);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(server.snappCode("new@weiv.test"), pref("SnappCode"));
        assertEquals(pref("SnappCode"), WeivPlayerApp.getmInstance().getSnappCode());
        assertTrue(resend.isFinishing());
    }

    @Test
    public void resendAndForgottenDeviceGoBackToSignUp() {
        ResendEmailActivity resend = startNext(signUpWith("new@weiv.test"), ResendEmailActivity.class);
        // Resend does not send again from here; it returns to sign-up and finishes the resend
        // screen.
        resend.findViewById(R.id.btn_resend).performClick();
        SignUpActivity again = startNext(resend, SignUpActivity.class);
        assertTrue(resend.isFinishing());
        // the sign-up screen offers the e-mail given before
        assertEquals("new@weiv.test", ((EditText) again.findViewById(R.id.edt_email)).getText().toString());

        // A second address replaces the saved one. Once the server forgets this device, the next
        // check sends the screen back to sign-up instead of waiting on.
        resend = startNext(signUpWith("other@weiv.test"), ResendEmailActivity.class);
        server.forgetDevice(WeivPlayerApp.getmInstance().getDevice_id());
        passTime(MINUTE);
        startNext(resend, SignUpActivity.class);
        assertTrue(resend.isFinishing());
    }

    @Test
    public void knownEmailEntersTheCode() {
        // An address the server already knows skips the link and asks for the code. KeepState is
        // read with a default of true, so a missing extra would fail the check as well as a true
        // one.
        SnappCodeVerifyActivity code = startNext(signUpWith("viewer@weiv.test"), SnappCodeVerifyActivity.class);
        assertFalse(code.getIntent().getBooleanExtra("KeepState", true));

        // typing moves on field by field
        ((EditText) code.findViewById(R.id.edt_snapp_code1)).setText("W");
        // A single character moves focus to the next field without any explicit request.
        assertEquals(R.id.edt_snapp_code2, code.getWindow().getDecorView().findFocus().getId());
        typeCode(code, "WV4K2");
        code.findViewById(R.id.btn_snappcode_submit).performClick();
        // Only five characters are filled, so submit is rejected with the input-error dialog.
        assertEquals("Please enter the correct snapp code.", messageOf(waitForDialog("Input Error")));

        typeCode(code, "WV4K2Q");
        // With all six fields filled, focus moves on to the submit button.
        assertEquals(R.id.btn_snappcode_submit, code.getWindow().getDecorView().findFocus().getId());
        code.findViewById(R.id.btn_snappcode_submit).performClick();
        // The mismatch dialog uses its own layout with title and message views, so the wait looks
        // for that message view rather than a standard dialog title.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.txt_message) != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sorry, that didn't seem to match", ((TextView) dialog.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Double check your Weiv Code for viewer@weiv.test at " + API.HOST_URL,
                ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // A code the server rejects is not saved.
        assertEquals("", pref("SnappCode"));

        typeCode(code, "WV4K2P");
        code.findViewById(R.id.btn_snappcode_submit).performClick();
        assertEquals(HomeActivity.class.getName(), waitForStarted(code).getComponent().getClassName());
        assertEquals("WV4K2P", pref("SnappCode"));
        // Besides the code, a verified login stores the user type and the VPN user name the server
        // returns for it.
        assertEquals("free", WeivPlayerApp.getmInstance().getUserType());
        assertEquals("viewer-vpn", WeivPlayerApp.getVPN_UserName());
        assertTrue(code.isFinishing());
    }

    @Test
    public void unverifiedCodeWaitsAndKeepStateOnlyFinishes() {
        // This code exists on the server, but its e-mail is not verified yet. The screen opens
        // waiting, passes KeepState on to it, and saves the code already.
        SnappCodeVerifyActivity code = start(SnappCodeVerifyActivity.class, true);
        typeCode(code, "PD7Q1M");
        code.findViewById(R.id.btn_snappcode_submit).performClick();
        WaitingActivity waiting = startNext(code, WaitingActivity.class);
        assertTrue(waiting.getIntent().getBooleanExtra("KeepState", false));
        assertEquals("PD7Q1M", pref("SnappCode"));
        assertEquals("Waiting for activation", ((TextView) waiting.findViewById(R.id.txt_title)).getText().toString());

        passTime(MINUTE);
        waitForNextCheck();
        // The first check found the address still pending, so the waiting screen stays.
        assertFalse(waiting.isFinishing());
        assertTrue(server.followEmailLink("pending@weiv.test"));
        passTime(MINUTE);
        // With KeepState true, a verified check finishes the waiting screen without opening home,
        // leaving whatever screen started the flow.
        waitUntil(waiting::isFinishing);
        assertNull(shadowOf(waiting).getNextStartedActivity());

        // a verified code with KeepState goes back to the screen that asked for it
        code = start(SnappCodeVerifyActivity.class, true);
        // An already verified code with KeepState true finishes at once, without passing through
        // waiting.
        typeCode(code, "WV4K2P");
        code.findViewById(R.id.btn_snappcode_submit).performClick();
        waitUntil(code::isFinishing);
        assertNull(shadowOf(code).getNextStartedActivity());
        assertEquals("WV4K2P", pref("SnappCode"));
    }

    @Test
    public void waitingOpensHomeOrGoesBackToSignUp() {
        // With KeepState false, the same pending code leads to home once the link is followed.
        SnappCodeVerifyActivity code = start(SnappCodeVerifyActivity.class, false);
        typeCode(code, "PD7Q1M");
        code.findViewById(R.id.btn_snappcode_submit).performClick();
        WaitingActivity waiting = startNext(code, WaitingActivity.class);
        server.followEmailLink("pending@weiv.test");
        passTime(MINUTE);
        assertEquals(HomeActivity.class.getName(), waitForStarted(waiting).getComponent().getClassName());
        assertTrue(waiting.isFinishing());

        // A waiting screen opened directly, whose device the server then forgets, goes back to
        // sign-up at its next check.
        waiting = start(WaitingActivity.class, false);
        server.forgetDevice(WeivPlayerApp.getmInstance().getDevice_id());
        passTime(MINUTE);
        startNext(waiting, SignUpActivity.class);
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void backOnEachRootScreenAsksToExit() {
        // Each of these screens answers back with an exit confirmation instead of simply closing.
        Class<?>[] screens = {SignUpActivity.class, ResendEmailActivity.class, SnappCodeVerifyActivity.class, WaitingActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = open(screen.asSubclass(Activity.class), null);
            activity.onBackPressed();
            AlertDialog dialog = waitForDialog("Exit");
            assertEquals("Do you want to exit?", messageOf(dialog));
            // Only the waiting screen is confirmed, which must finish it. On the others the dialog
            // is cancelled, which must close the dialog and keep the screen open.
            if (screen == WaitingActivity.class) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitUntil(activity::isFinishing);
            } else {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
                waitUntil(() -> !dialog.isShowing());
                assertFalse(activity.isFinishing());
            }
        }
    }
}
