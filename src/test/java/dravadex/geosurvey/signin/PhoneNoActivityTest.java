/*
 * Checks PhoneNoActivity, reached from the app's launch intent. The first test lets StartActivity
 * move on to the phone screen, confirms the typed number in a dialog, and expects OTPActivity to
 * open. That screen must carry the number and a four-digit OTP equal to the one held for that
 * mobile. The second test checks the message shown for each bad number, and that Edit closes the
 * confirm dialog without navigating.
 */
package dravadex.geosurvey.signin;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.held;
import static dravadex.geosurvey.TestSupport.idleFor;
import static dravadex.geosurvey.TestSupport.newMobile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dravadex.geosurvey.Activities.Dashboard.StartActivity;
import dravadex.geosurvey.Activities.Login.OTPActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.Standin;

/** S1: the phone number screen, its checks, the confirm dialog and SendOTP.php. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNoActivityTest {

    @Test
    public void launcherAsksTheNumberAndSendsAnOtp() {
        Standin.start();
        // The package manager's launch intent is used so the test starts from the activity the app
        // declares as its launcher.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // idleFor(1000) lets StartActivity hand over to PhoneNoActivity, which follow() then
        // requires.
        idleFor(1000);
        PhoneNoActivity phone = follow(start, PhoneNoActivity.class);
        String mobile = newMobile();
        ((EditText) phone.findViewById(R.id.editPhoneNo)).setText(mobile);
        phone.findViewById(R.id.buttonNext).performClick();
        // The latest dialog after Next is the confirmation, which must echo the typed number.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(mobile, ((TextView) confirm.findViewById(R.id.dialogTextPhoneNo)).getText().toString());
        confirm.findViewById(R.id.dialogButtonOK).performClick();

        OTPActivity otp = follow(phone, OTPActivity.class);
        String sent = otp.getIntent().getStringExtra("OTP");
        // The OTP is passed as the assertion message, so a failure shows the value that was
        // actually sent.
        assertTrue(sent, sent.matches("\\d{4}"));
        assertEquals(mobile, otp.getIntent().getStringExtra("phoneNo"));
        assertEquals(sent, held("otps", "Mobile", mobile).optString("OTP"));
    }

    @Test
    public void badNumbersAreExplainedAndEditGoesBack() {
        PhoneNoActivity phone = Robolectric.buildActivity(PhoneNoActivity.class).setup().get();
        // "" is empty, "98765" has only five digits, and "0987654321" has ten digits but starts
        // with zero; each gets its own message.
        assertEquals("Please enter your phone number", reason(phone, ""));
        assertEquals("The phone number you entered is too short for India.", reason(phone, "98765"));
        assertEquals("Mobile No Should not start with zero.", reason(phone, "0987654321"));

        ((EditText) phone.findViewById(R.id.editPhoneNo)).setText(newMobile());
        phone.findViewById(R.id.buttonNext).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Edit only dismisses the dialog; after idling 500 ms no activity has been started.
        confirm.findViewById(R.id.dialogButtonEdit).performClick();
        assertFalse(confirm.isShowing());
        idleFor(500);
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    /**
     * Types the number, presses Next, reads the message from the latest dialog and closes it with
     * OK. The test fails if OK leaves it showing.
     */
    private static String reason(PhoneNoActivity phone, String typed) {
        ((EditText) phone.findViewById(R.id.editPhoneNo)).setText(typed);
        phone.findViewById(R.id.buttonNext).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.dialogTextMsg)).getText().toString();
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(dialog.isShowing());
        return text;
    }
}
