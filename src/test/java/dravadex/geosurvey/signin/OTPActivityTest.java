/*
 * Drives OTPActivity from the OTP check to wherever the entered number leads. `open` starts
 * Standin and builds the screen with the number and the OTP that was sent. `enter` types an OTP
 * and presses Next. The tests cover these cases: a new number goes to ProfileActivity; a known
 * number on the same device goes to InitializeActivity, after its settings and a login status are
 * recorded; a known number without a year goes to ACYearActivity; and a known number on another
 * device asks first, then takes the student over and records a notification. Wrong OTPs stay on
 * the screen, and resend or change-number navigates.
 */
package dravadex.geosurvey.signin;

import static dravadex.geosurvey.TestSupport.androidId;
import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.held;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.register;
import static dravadex.geosurvey.TestSupport.settings;
import static dravadex.geosurvey.TestSupport.waitFor;
import static dravadex.geosurvey.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dravadex.geosurvey.Activities.Login.ACYearActivity;
import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.Activities.Login.OTPActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.Activities.Profile.ProfileActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.Standin;
import dravadex.geosurvey.comman.AllDB;

/** S2: the OTP check on the device, then ChkStudentRegistered.php and its three answers. */
@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    @Test
    public void newNumberGoesOnToRegistration() {
        String mobile = newMobile();
        // Sent and typed OTPs match, so the device check passes and the outcome rests on the
        // number alone.
        OTPActivity otp = enter(mobile, "4821", "4821");
        follow(otp, ProfileActivity.class);
        assertEquals(mobile, settings().getString("SP_MobileNo", ""));
        // An unknown number stores the mobile but leaves SP_UID at its default 0.
        assertEquals(0, settings().getInt("SP_UID", 0));
    }

    @Test
    public void knownNumberOnThisDeviceSignsIn() throws Exception {
        // The device id set here equals the one passed to register, which makes this the same
        // device.
        androidId("dev-otp-same");
        String mobile = newMobile();
        int uid = register(mobile, "dev-otp-same", "2021");
        OTPActivity otp = enter(mobile, "1357", "1357");
        Intent next = waitForStarted(otp);
        assertEquals(InitializeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Downloadresponse", 0));
        assertEquals(uid, settings().getInt("SP_UID", 0));
        assertEquals(2021, settings().getInt("SP_ACYear", 0));
        // The default -1 proves SurveyMedium was written, with 1 as its value.
        assertEquals(1, settings().getInt("SurveyMedium", -1));
        assertEquals(Integer.valueOf(1), new AllDB(context()).CheckStudRegistered(uid));
        // The login status is awaited because it may land after InitializeActivity has already
        // been started.
        waitFor("the login status on the stand-in", () -> held("statusLog", "StudentId", uid) != null);
        assertEquals(1, held("statusLog", "StudentId", uid).optInt("Status"));
    }

    @Test
    public void knownNumberWithoutYearGoesToTheYearChoice() throws Exception {
        androidId("dev-otp-year");
        String mobile = newMobile();
        int uid = register(mobile, "dev-otp-year", "");
        OTPActivity otp = enter(mobile, "2468", "2468");
        Intent next = waitForStarted(otp);
        assertEquals(ACYearActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getIntExtra("StudId", 0));
        // Reading with default -1 shows that 0 is written as the year for a student who has none.
        assertEquals(0, settings().getInt("SP_ACYear", -1));
    }

    @Test
    public void knownNumberOnAnotherDeviceAsksBeforeTakingOver() throws Exception {
        // The device id "dev-otp-new" differs from "dev-otp-old" used at registration, so the
        // number is known from another device.
        androidId("dev-otp-new");
        String mobile = newMobile();
        int uid = register(mobile, "dev-otp-old", "2021");
        OTPActivity otp = enter(mobile, "9753", "9753");
        // Passing null accepts the first dialog that has a cancel button.
        Dialog ask = waitForDialog(null);
        // Cancel sends the user back to PhoneNoActivity and stores no SP_UID.
        ask.findViewById(R.id.dialogButtonCancel).performClick();
        follow(otp, PhoneNoActivity.class);
        assertEquals(0, settings().getInt("SP_UID", 0));

        // The same OTPActivity still holds the typed OTP, so Next repeats the check and asks
        // again.
        otp.findViewById(R.id.buttonNext).performClick();
        // Passing the earlier dialog makes the wait accept only a new dialog instance.
        waitForDialog(ask).findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(InitializeActivity.class.getName(), waitForStarted(otp).getComponent().getClassName());
        assertEquals(uid, settings().getInt("SP_UID", 0));
        waitFor("sendnotification.php on the stand-in", () -> held("notifications", "StudentId", uid) != null);
        // The notification carries the old device id, while the student record now holds the new
        // one.
        assertEquals("dev-otp-old", held("notifications", "StudentId", uid).optString("AndroidDeviceId"));
        JSONObject student = held("students", "StudentId", uid);
        assertEquals("dev-otp-new", student.optString("AndroidDeviceId"));
    }

    @Test
    public void wrongOtpIsRefusedOnTheDevice() {
        // Two typed digits fail the length check before any comparison with the sent OTP.
        OTPActivity otp = enter(newMobile(), "4821", "48");
        EditText typed = otp.findViewById(R.id.editOTP);
        assertEquals("Please Enter Four Digit OTP", String.valueOf(typed.getError()));
        // "4812" has four digits but differs from "4821", so it reaches and fails the match check.
        typed.setText("4812");
        otp.findViewById(R.id.buttonNext).performClick();
        assertEquals("OTP Not Matched", String.valueOf(typed.getError()));
        // Idling first makes sure no navigation was merely queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void resendSendsANewOtpAndChangeNumberGoesBack() {
        String mobile = newMobile();
        // The screen is only opened; no OTP is typed before the resend.
        OTPActivity otp = open(mobile, "1111");
        otp.findViewById(R.id.textResend).performClick();
        OTPActivity again = follow(otp, OTPActivity.class);
        // The resent OTP is passed to the new OTPActivity and must be four digits equal to the one
        // held for this mobile.
        String resent = again.getIntent().getStringExtra("OTP");
        assertTrue(resent.matches("\\d{4}"));
        assertEquals(resent, held("otps", "Mobile", mobile).optString("OTP"));
        again.findViewById(R.id.textChangeNo).performClick();
        follow(again, PhoneNoActivity.class);
    }

    private static OTPActivity open(String mobile, String sentOtp) {
        Standin.start();
        Intent intent = new Intent(context(), OTPActivity.class).putExtra("phoneNo", mobile).putExtra("OTP", sentOtp);
        return Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    private static OTPActivity enter(String mobile, String sentOtp, String typed) {
        OTPActivity otp = open(mobile, sentOtp);
        ((EditText) otp.findViewById(R.id.editOTP)).setText(typed);
        otp.findViewById(R.id.buttonNext).performClick();
        return otp;
    }

    /**
     * `before` lets a caller wait for a dialog other than one already seen; the cancel-button
     * check skips dialogs of other kinds.
     */
    private static Dialog waitForDialog(Dialog before) {
        waitFor("the other-device dialog", () -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonCancel) != null);
        return ShadowDialog.getLatestDialog();
    }

}
