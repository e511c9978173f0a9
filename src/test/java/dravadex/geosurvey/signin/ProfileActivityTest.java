/*
 * Tests registration on ProfileActivity. `open` starts Standin, stores the mobile under
 * SP_MobileNo and builds the screen; `fill` sets every field, with the spinners given as
 * positions. A plain registration must reach InitializeActivity and store the uppercased name,
 * year and device id in both the held record and the local database. A teacher code is first
 * looked up and shown as a school name, which must be confirmed with a checkbox; any change to the
 * code triggers a new lookup. Invalid names, an unchosen stream and refused codes keep the student
 * on the screen, and no record is held.
 */
package dravadex.geosurvey.signin;

import static dravadex.geosurvey.TestSupport.androidId;
import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.held;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.waitFor;
import static dravadex.geosurvey.TestSupport.waitForStarted;
import static dravadex.geosurvey.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.Activities.Profile.ProfileActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.Standin;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.GetSetMobileNo;

/** S3: registration on ProfileActivity, with and without a teacher code (GetSchool.php), SaveStudentReg.php. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** The screen opened while offline; once the network is back, Next registers. */
    @Test
    public void newStudentRegistersAndMovesOn() {
        // The device id set here must appear in the saved student record.
        androidId("dev-profile");
        String mobile = newMobile();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ProfileActivity profile = open(mobile);
        // The offline warning is shown as a toast while the screen is being created.
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Arguments: stream position 3, medium 1, year position 2, and an empty teacher code, so
        // no school lookup is needed.
        fill(profile, "Asha Patil", 3, 1, "12", "asha@example.org", "B", 2, "");
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals(InitializeActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());

        // The new student id is read back from SP_UID and must match the record held for this
        // mobile.
        int uid = settings().getInt("SP_UID", 0);
        JSONObject student = held("students", "Mobile", mobile);
        assertEquals(uid, student.optInt("StudentId"));
        // "Asha Patil" is stored as "ASHA PATIL" both on the held record and locally.
        assertEquals("ASHA PATIL", student.optString("Name"));
        assertEquals(3, student.optInt("Stream"));
        assertEquals(2021, student.optInt("ACYear"));
        assertEquals("dev-profile", student.optString("AndroidDeviceId"));
        assertEquals("ASHA PATIL", new AllDB(context()).getStudentName(uid));
        // Medium position 1 is expected to leave SurveyMedium at 0.
        assertEquals(0, settings().getInt("SurveyMedium", -1));
        // Year position 2 is saved as 2021; the teacher-code test below uses position 1 and gets
        // 2020.
        assertEquals(2021, settings().getInt("SP_ACYear", 0));
    }

    @Test
    public void teacherCodeShowsTheSchoolToConfirm() {
        String mobile = newMobile();
        ProfileActivity profile = open(mobile);
        // The code is typed in lower case; the held record keeps it as "ZPWAGHOLI01".
        fill(profile, "Ravi More", 1, 2, "4", "ravi@example.org", "A", 1, "zpwagholi01");
        TextView school = profile.findViewById(R.id.tvschool);
        CheckBox confirm = profile.findViewById(R.id.chkconfirmschool);
        profile.findViewById(R.id.buttonNext).performClick();
        // Right after Next, the label already reads "Verifying Teacher Code", before the lookup
        // answers.
        assertEquals("Verifying Teacher Code", school.getText().toString());
        waitFor("the school name", () -> school.getText().toString().equals("Zilla Parishad Primary School, Wagholi"));
        assertEquals(View.VISIBLE, confirm.getVisibility());

        // A code changed after the school was confirmed is checked anew: an unknown one is refused.
        confirm.setChecked(true);
        // edOTP is the teacher-code field here, despite its id.
        EditText code = profile.findViewById(R.id.edOTP);
        code.setText("NOSUCH99");
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals("Verifying Teacher Code", school.getText().toString());
        waitFor("the refusal of the code", () -> school.getText().toString().equals("Invalid Teacher's Code"));
        assertNull(shadowOf(profile).getNextStartedActivity());
        code.setText("zpwagholi01");
        // The box is cleared, so the school has to be confirmed again after the repeated lookup.
        confirm.setChecked(false);
        profile.findViewById(R.id.buttonNext).performClick();
        waitFor("the school name", () -> school.getText().toString().equals("Zilla Parishad Primary School, Wagholi"));

        // Next with the school shown but the box unchecked only prompts for confirmation and does
        // not navigate.
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals("Check This is my school to confirm.", ((TextView) profile.findViewById(R.id.conschool)).getText().toString());
        confirm.setChecked(true);
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals(InitializeActivity.class.getName(), waitForStarted(profile).getComponent().getClassName());
        JSONObject student = held("students", "Mobile", mobile);
        assertEquals("ZPWAGHOLI01", student.optString("TeacherOTP"));
        // Year position 1 is stored as 2020.
        assertEquals(2020, student.optInt("ACYear"));
    }

    @Test
    public void formChecksAndBadTeacherCodesKeepTheStudentHere() {
        String mobile = newMobile();
        ProfileActivity profile = open(mobile);
        EditText name = profile.findViewById(R.id.edName);
        TextView school = profile.findViewById(R.id.tvschool);
        // "Asha 2" contains a digit, so it fails with the special-characters error; the two-letter
        // "Al" below fails with the name prompt instead.
        fill(profile, "Asha 2", 1, 1, "3", "asha@example.org", "A", 1, "");
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals("Special Characters,Numbers and blank fields are not allowed here", String.valueOf(name.getError()));
        fill(profile, "Al", 1, 1, "3", "asha@example.org", "A", 1, "");
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals("Please Enter Name of the Student", String.valueOf(name.getError()));
        // Stream position 0 counts as no stream chosen and is reported by a toast, not a field
        // error.
        fill(profile, "Asha Patil", 0, 1, "3", "asha@example.org", "A", 1, "");
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals("Please Select Stream of the Student", ShadowToast.getTextOfLatestToast());

        // "SCHOOL" is refused at once with no wait, while "NOSUCH99" below is refused only after
        // the lookup, hence the waitFor.
        fill(profile, "Asha Patil", 1, 1, "3", "asha@example.org", "A", 1, "SCHOOL");
        profile.findViewById(R.id.buttonNext).performClick();
        assertEquals("Invalid Teacher's Code", school.getText().toString());
        fill(profile, "Asha Patil", 1, 1, "3", "asha@example.org", "A", 1, "NOSUCH99");
        profile.findViewById(R.id.buttonNext).performClick();
        waitFor("the refusal of the code", () -> school.getText().toString().equals("Invalid Teacher's Code"));
        // After a refusal the confirm checkbox stays hidden, so no school can be confirmed.
        assertEquals(View.GONE, profile.findViewById(R.id.chkconfirmschool).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(profile).getNextStartedActivity());
        // None of these attempts may create a held student record for the mobile.
        assertNull(held("students", "Mobile", mobile));
    }

    /**
     * The activity is built without extras, so the mobile reaches it through the SP_MobileNo
     * setting written just before.
     */
    private static ProfileActivity open(String mobile) {
        Standin.start();
        new GetSetMobileNo().setMobileNo(context(), "SP_MobileNo", mobile);
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /**
     * stream, medium and year are spinner positions, not stored values; teacherCode goes into
     * edOTP.
     */
    private static void fill(ProfileActivity p, String name, int stream, int medium, String roll, String mail,
                             String division, int year, String teacherCode) {
        ((EditText) p.findViewById(R.id.edName)).setText(name);
        ((Spinner) p.findViewById(R.id.spinner1)).setSelection(stream);
        ((Spinner) p.findViewById(R.id.spinner2)).setSelection(medium);
        ((EditText) p.findViewById(R.id.edRollNo)).setText(roll);
        ((EditText) p.findViewById(R.id.edMailId)).setText(mail);
        ((EditText) p.findViewById(R.id.edDivision)).setText(division);
        ((Spinner) p.findViewById(R.id.spinnerACYear)).setSelection(year);
        ((EditText) p.findViewById(R.id.edOTP)).setText(teacherCode);
    }

}
