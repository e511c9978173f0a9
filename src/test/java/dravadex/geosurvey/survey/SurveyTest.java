/*
 * Walks survey respondents through the survey screens in Robolectric by building each activity,
 * typing into fields, clicking buttons and following the activity it starts. The results are
 * checked against AllDB, the toasts, the dialogs and the JSON that Standin.state keeps under
 * "requests" and "uploads". The long case chains screens from the dashboard to the upload. The
 * other cases build single screens through question, with QueSetId 1 and a QueId, after seeding
 * AllDB rows and the "AppSettings" preferences directly, with respondent ids of the form uid * 100
 * + n. The helpers at the end find views by id and flatten view trees into text or into checked
 * labels, and withoutConnection swaps the JVM-wide ProxySelector and restores it in finally.
 */
package dravadex.geosurvey.survey;

import static dravadex.geosurvey.TestSupport.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.content.Context;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.UpdateTeacherOTPActivity;
import dravadex.geosurvey.Activities.Survey.AddTQuestionActivity;
import dravadex.geosurvey.Activities.Survey.FinishQuesActivity;
import dravadex.geosurvey.Activities.Survey.QueCheckboxActivity;
import dravadex.geosurvey.Activities.Survey.QueNumberActivity;
import dravadex.geosurvey.Activities.Survey.QueRadioActivity;
import dravadex.geosurvey.Activities.Survey.QueTextActivity;
import dravadex.geosurvey.Activities.Survey.RespondentActivity;
import dravadex.geosurvey.Activities.Survey.SelfieActivity;
import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;
import dravadex.geosurvey.Activities.Survey.SubmittoServerActivity;
import dravadex.geosurvey.Activities.Survey.TQueActivity;
import dravadex.geosurvey.Activities.Survey.UpdateRemoveActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.Standin;
import dravadex.geosurvey.TestSupport;
import dravadex.geosurvey.comman.AllDB;

/** Issue 7: a respondent from the dashboard's new survey through every question type to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.KnownAddress.class)
public class SurveyTest {

    @Before
    public void permissionsGranted() {
        // The permissions are granted before every case so the camera, photo and location steps
        // find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** V1-V6: respondent, the 13 questions in NextQueId order, table, photo and location, review, submission. */
    @Test
    public void respondentGoesFromDashboardThroughEveryQuestionToTheServer() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        TestSupport.gpsFix();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("the dashboard home", () -> main.findViewById(R.id.btnnewsurvey) != null);
        click(main, R.id.btnnewsurvey);
        RespondentActivity respondent = follow(main, RespondentActivity.class);
        type(respondent, R.id.editName, "Sunita Patil");
        type(respondent, R.id.editPhoneNo, "9876543210");
        click(respondent, R.id.buttonStart);
        // The student's first respondent is uid * 100 + 1, for example 3701 for uid 37. This id is
        // later used to read the saved address, the selfie path and the upload.
        int rid = uid * 100 + 1;
        QueTextActivity q1 = follow(respondent, QueTextActivity.class);
        assertEquals("Question 1 of 13", text(q1, R.id.tvquenum));
        type(q1, R.id.editText, "ramesh patil");
        // Switching the language shows the Marathi text of question 1. Going back to the
        // respondent and starting again must keep both that language and the saved answer, now
        // upper-cased.
        click(q1, R.id.btnswitch);
        assertEquals("कुटुंबप्रमुखाचे नाव", text(q1, R.id.tvQues));
        click(q1, R.id.buttonPrevious);
        respondent = follow(q1, RespondentActivity.class);
        assertEquals("SUNITA PATIL", text(respondent, R.id.editName));
        // The phone number is changed on the second visit, so the upload later has to carry
        // 9876543211 rather than the first number.
        type(respondent, R.id.editPhoneNo, "9876543211");
        click(respondent, R.id.buttonStart);
        q1 = follow(respondent, QueTextActivity.class);
        assertEquals("RAMESH PATIL", text(q1, R.id.editText));
        assertEquals("कुटुंबप्रमुखाचे नाव", text(q1, R.id.tvQues));
        click(q1, R.id.btnswitch);
        click(q1, R.id.buttonNext);
        QueNumberActivity q2 = follow(q1, QueNumberActivity.class);
        assertEquals("Number of family members", text(q2, R.id.tvQues));
        // answer returns the same screen, so follow can pick up the activity that its Next
        // started.
        Activity q = answer(q2, "5");
        q = answer(follow(q, QueRadioActivity.class), 2);
        q = answer(follow(q, QueCheckboxActivity.class), 0, 2);
        q = answer(follow(q, QueTextActivity.class), "Wadgaon");
        q = answer(follow(q, QueNumberActivity.class), "45");

        // Question 7 is the member table. Asha is added with gender 2 and schemes 1 and 3; Ravi is
        // added with gender 1 and scheme 2.
        TQueActivity table = follow(q, TQueActivity.class);
        table = addMember(table, "Asha", "12", 2, 1, 3);
        table = addMember(table, "Ravi", "40", 1, 2);
        rows(table).getChildAt(0).performClick();
        UpdateRemoveActivity edit = follow(table, UpdateRemoveActivity.class);
        assertEquals("ASHA", text(edit, 101));
        type(edit, 101, "Asha Devi");
        ((CheckBox) edit.findViewById(40104)).setChecked(true);
        click(edit, R.id.buttonSubmit);
        table = follow(edit, TQueActivity.class);
        // Row 1 is Ravi, the second member added. Removing him leaves the single edited row
        // checked below.
        rows(table).getChildAt(1).performClick();
        UpdateRemoveActivity remove = follow(table, UpdateRemoveActivity.class);
        click(remove, R.id.buttonRemove);
        table = follow(remove, TQueActivity.class);
        assertEquals(1, rows(table).getChildCount());
        assertEquals("ASHA DEVI\n12\nFemale\nRation card", texts(rows(table)));
        click(table, R.id.buttonNext);

        q = answer(follow(table, QueRadioActivity.class), 0);
        q = answer(follow(q, QueCheckboxActivity.class), 1);
        q = answer(follow(q, QueNumberActivity.class), "2");
        q = answer(follow(q, QueRadioActivity.class), 0);
        q = answer(follow(q, QueTextActivity.class), "Rural Hospital");
        q = answer(follow(q, QueRadioActivity.class), 0);

        Intent toSelfie = TestSupport.waitForStarted(q);
        assertEquals(SelfieActivity.class.getName(), toSelfie.getComponent().getClassName());
        // The selfie screen is built through a controller, not follow, so that it can be recreated
        // while the camera result is outstanding.
        ActivityController<SelfieActivity> selfieScreen = Robolectric.buildActivity(SelfieActivity.class, toSelfie).setup();
        SelfieActivity selfie = selfieScreen.get();
        click(selfie, R.id.btnSelfie);
        Intent camera = shadowOf(selfie).getNextStartedActivityForResult().intent;
        // The camera intent's EXTRA_OUTPUT Uri names the file the screen expects. A 1600 by 1600
        // JPEG is written there before the result is delivered.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        TestSupport.jpeg(photo, 1600, 1600); // a full-size square photo
        // Android may rebuild the screen while the camera app has the foreground.
        selfie = selfieScreen.recreate().get();
        // The result reaches the recreated instance, so the photo's path must survive the
        // recreation. The following getNextStartedActivity discards any start made while handling
        // the result, so the next follow sees the one started by Finish.
        shadowOf(selfie).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(selfie).getNextStartedActivity();
        assertNotNull(((ImageView) selfie.findViewById(R.id.imgselfie)).getDrawable());
        assertEquals("Latitude : 18.52", text(selfie, R.id.tvlat));
        // LocId 1 is the address row this respondent's location was stored under. It is read
        // straight from the GeoLocations table through the address helper.
        assertEquals("12 Station Road\nShivaji Nagar\nPune\n411005\nIndia", address(rid, 1));
        assertEquals(photo.getPath(), new AllDB(selfie).getRespondentSelfoePath(rid));
        click(selfie, R.id.btnfinish);

        FinishQuesActivity review = follow(selfie, FinishQuesActivity.class);
        View answers = review.findViewById(R.id.lvqueset);
        // The review list holds one child per question, 13 in all. Its flattened text must include
        // the single table member left after the edit and the removal.
        assertEquals(13, ((ViewGroup) answers).getChildCount());
        assertTrue(texts(answers).contains("RAMESH PATIL\n"));
        assertTrue(texts(answers).contains("Name\nAge\nGender\nGovernment schemes availed\nASHA DEVI\n12\nFemale\nRation card"));
        assertEquals("[Pucca, Tap, Hand pump, LPG gas, Refrigerator, Own toilet, Yes]", checked(answers));
        assertNotNull(((ImageView) review.findViewById(R.id.imgselfie)).getDrawable());
        click(review, R.id.buttonFinish);
        SubmittoServerActivity submit = follow(review, SubmittoServerActivity.class);
        // Finish counts the respondent as finished before any upload. The visible rl panel then
        // opens UpdateTeacherOTPActivity, and started consumes that start so the next follow finds
        // the submit result.
        assertEquals(1, (int) new AllDB(review).GetfinishedResponsesCount(uid));
        assertEquals(View.VISIBLE, submit.findViewById(R.id.rl).getVisibility());
        click(submit, R.id.rl);
        assertEquals(UpdateTeacherOTPActivity.class.getName(), started(submit));
        click(submit, R.id.btnsubmit);

        SubmitResponseMsgActivity result = follow(submit, SubmitResponseMsgActivity.class);
        assertEquals(1, (int) new AllDB(result).GetserversubmitedResponsesCount(uid));
        assertEquals("You have submited Response to server,go to collect new response.", text(result, R.id.tvfinmsg));
        // upload finds the stored upload by RespondentId. The counts fix the upload's shape: 12
        // responses, 8 table responses, 2 locations, and an image entry naming the photo file with
        // a non-zero byte count.
        JSONObject upload = upload(rid);
        assertEquals("SUNITA PATIL", upload.getJSONObject("respondent").getString("RespondentName"));
        assertEquals("9876543211", upload.getJSONObject("respondent").getString("RespondentMobile"));
        assertEquals(12, upload.getJSONArray("responses").length());
        assertEquals(8, upload.getJSONArray("tresponses").length());
        assertEquals(2, upload.getJSONArray("locations").length());
        JSONObject image = upload.getJSONArray("images").getJSONObject(0);
        assertEquals(photo.getName(), image.getString("lImage"));
        assertTrue(image.getLong("bytes") > 0);
        // Both buttons are tapped on the same result screen: btnnew leads to a new respondent and
        // btnclose back to the dashboard.
        click(result, R.id.btnnew);
        follow(result, RespondentActivity.class);
        click(result, R.id.btnclose);
        follow(result, MainActivity.class);
    }

    /** V1 rules: a name of at least 3 letters; no new respondent once the set's survey count (5) is used up. */
    @Test
    public void newRespondentNeedsANameAndAFreeSurvey() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        RespondentActivity start = Robolectric.buildActivity(RespondentActivity.class).setup().get();
        // "Ab" is below the three-letter minimum and sets an error on the field. "Ravi 2" has
        // three letters but also a digit and a space, so it is refused by a toast instead. Neither
        // attempt stores a respondent or starts a screen.
        type(start, R.id.editName, "Ab");
        click(start, R.id.buttonStart);
        assertEquals("Please Enter Name of the Respondent", ((EditText) start.findViewById(R.id.editName)).getError());
        type(start, R.id.editName, "Ravi 2");
        click(start, R.id.buttonStart);
        assertEquals("Special Characters,Numbers and blank fields are not allowed here", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) new AllDB(start).GetResponsesCount(uid));
        assertNull(shadowOf(start).getNextStartedActivity());

        // Five respondents use up the set's survey count of 5, with ids uid * 100 + 1 to uid * 100
        // + 5. A new respondent screen then starts the dashboard at once and finishes itself.
        for (int n = 1; n <= 5; n++) {
            new AllDB(start).InsertRespondent(uid * 100 + n, "RESPONDENT", "9822012345", 1);
        }
        RespondentActivity full = Robolectric.buildActivity(RespondentActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started(full));
        assertTrue(full.isFinishing());
        // resStatus 2 hides the button for a new respondent and shows the shorter message without
        // the prompt to collect another response.
        SubmitResponseMsgActivity done = Robolectric.buildActivity(SubmitResponseMsgActivity.class,
                new Intent().putExtra("resStatus", 2)).setup().get();
        assertEquals(View.GONE, done.findViewById(R.id.btnnew).getVisibility());
        assertEquals("You have submited Response to server.", text(done, R.id.tvfinmsg));
    }

    /**
     * V2 rules: text length, the minimum of 1 without limits, number range, a complete table
     * member, also of a table with more than 127 columns.
     */
    @Test
    public void answersMustFitTheQuestionsLimits() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        int rid = uid * 100 + 1;
        new AllDB(TestSupport.context()).InsertRespondent(rid, "SUNITA", "9876543210", 1);
        // Question screens read the current respondent from ShRespondentId in AppSettings, so the
        // seeded respondent is made current before the screens are built.
        TestSupport.context().getSharedPreferences("AppSettings", 0).edit().putInt("ShRespondentId", rid).commit();
        QueTextActivity name = question(QueTextActivity.class, 1);
        // error returns String.valueOf of the field's error, so an accepted answer would read
        // "null" rather than a message.
        assertEquals("Minimum allowed length is 2", error(name, "A"));
        assertEquals("Maximum allowed length is 40", error(name, "A".repeat(41)));
        type(name, R.id.editText, "Ram3");
        click(name, R.id.buttonNext);
        assertEquals("Special Characters,Numbers and blank fields are not allowed here.", ShadowToast.getTextOfLatestToast());
        QueTextActivity village = question(QueTextActivity.class, 5);
        type(village, R.id.editText, "Wadgaon");
        click(village, R.id.btnswitch);
        // Question 5 has a minimum length of 1, so only an empty answer is refused. The language
        // is switched first, and the limit message still applies.
        assertEquals("Minimum allowed length is 1", error(village, ""));
        QueNumberActivity members = question(QueNumberActivity.class, 2);
        assertEquals("Minimum allowed is 1", error(members, "0"));
        assertEquals("Maximum allowed is 20", error(members, "21"));
        // QueId 7 opens the member form of the table question, and 101 is its first answer field.
        AddTQuestionActivity member = Robolectric.buildActivity(AddTQuestionActivity.class,
                new Intent().putExtra("QueSetId", 1).putExtra("QueId", 7)).setup().get();
        type(member, 101, "Asha1");
        click(member, R.id.buttonSubmit);
        assertEquals("Please enter only Alphabets for Answer of Question No. 1", ShadowToast.getTextOfLatestToast());
        type(member, 101, "Asha");
        click(member, R.id.buttonSubmit);
        assertEquals("Please fill all valid details for Answer of Question No. 2,3,4", ShadowToast.getTextOfLatestToast());
        AllDB db = new AllDB(member);
        // After both refused submits, no table response is stored, the member count of question 7
        // stays 0 and no screen is started.
        assertEquals(0, (int) db.GetsubmitedResqueCount(rid));
        assertEquals(0, (int) db.totalfamilymember(rid, 7));
        assertNull(shadowOf(member).getNextStartedActivity());

        // Question 20 of set 1 gets 128 columns, one more than 127. The form's fields are then
        // typed at ids n * 100 + 1, from 101 up to 12801 for the last column.
        for (int n = 1; n <= 128; n++) {
            db.InsertTableQuestions(1, 20, n, "Name " + n, "नाव " + n, 1, "", "", 0, 1);
        }
        AddTQuestionActivity wide = Robolectric.buildActivity(AddTQuestionActivity.class,
                new Intent().putExtra("QueSetId", 1).putExtra("QueId", 20)).setup().get();
        for (int n = 1; n <= 128; n++) {
            type(wide, n * 100 + 1, "Asha");
        }
        click(wide, R.id.buttonSubmit);
        assertEquals(TQueActivity.class.getName(), started(wide));
        // pnum 1 opens the first member, the one just saved. Rebuilding the screen from the same
        // intent reads the edited last column back from storage, upper-cased to RAVI.
        UpdateRemoveActivity wideEdit = Robolectric.buildActivity(UpdateRemoveActivity.class,
                new Intent().putExtra("QueSetId", 1).putExtra("QueId", 20).putExtra("pnum", 1)).setup().get();
        type(wideEdit, 12801, "Ravi");
        click(wideEdit, R.id.buttonSubmit);
        assertEquals(TQueActivity.class.getName(), started(wideEdit));
        assertEquals("RAVI", text(Robolectric.buildActivity(UpdateRemoveActivity.class, wideEdit.getIntent()).setup().get(), 12801));
    }

    /**
     * V2 language switch: the hint panel follows the hint of the language shown; ticks not yet
     * saved stay; table rows still open their member; the member screen changes language.
     */
    @Test
    public void languageSwitchKeepsEachScreenWorking() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        int rid = uid * 100 + 1;
        AllDB db = new AllDB(TestSupport.context());
        db.InsertRespondent(rid, "SUNITA", "9876543210", 1);
        // One member of table question 7 is seeded across its four columns as ASHA, 12, 2 and 1,
        // so the table screen has a row to open.
        for (int n = 1; n <= 4; n++) {
            db.InsertTResponses(rid, 7, 1, n, new String[]{"ASHA", "12", "2", "1"}[n - 1]);
        }
        // Question 20 has an English hint and an empty second hint, so the hint panel has text in
        // only one of the two languages. SwitchId 1 is stored before any screen opens.
        db.InsertQuestions(1, 20, 20, "Nearby landmark", "जवळची खूण", 1, "A temple or a school", "", 0, 1, "0", "0");
        TestSupport.settings().edit().putInt("ShRespondentId", rid).putInt("SwitchId", 1).commit();

        QueTextActivity landmark = question(QueTextActivity.class, 20);
        View hint = landmark.findViewById(R.id.linearlayout5);
        assertEquals(View.GONE, hint.getVisibility());
        click(landmark, R.id.btnswitch);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("A temple or a school", text(landmark, R.id.tvQueshint));
        click(landmark, R.id.btnswitch);
        click(landmark, R.id.btnswitch);
        assertEquals(View.GONE, hint.getVisibility());

        QueCheckboxActivity water = question(QueCheckboxActivity.class, 4);
        ((CheckBox) ((ViewGroup) water.findViewById(R.id.lvchkbxes)).getChildAt(1)).setChecked(true);
        click(water, R.id.btnswitch);
        assertEquals("[Well]", checked(water.findViewById(R.id.lvchkbxes)));
        click(water, R.id.buttonNext);
        assertEquals(QueTextActivity.class.getName(), started(water));
        assertEquals("2", db.getResponses(rid, 4));

        TQueActivity table = question(TQueActivity.class, 7);
        click(table, R.id.btnswitch);
        rows(table).getChildAt(0).performClick();
        UpdateRemoveActivity edit = follow(table, UpdateRemoveActivity.class);
        // Before the member screen's own switch, each question is listed in both languages; after
        // it, in Marathi only and followed by the stored answer.
        assertTrue(texts(edit.findViewById(R.id.lvqueset)).startsWith("1. Name\n    नाव\n"));
        click(edit, R.id.btnswitch);
        assertTrue(texts(edit.findViewById(R.id.lvqueset)).startsWith("1. नाव\nASHA\n2. वय"));
    }

    /** V3 rules: location off asks for the settings; Finish lists the unanswered questions. */
    @Test
    public void finishIsRefusedWhileQuestionsAreUnanswered() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        int rid = uid * 100 + 1;
        AllDB db = new AllDB(TestSupport.context());
        db.InsertRespondent(rid, "SUNITA", "9876543210", 1);
        db.InsertResponses(rid, 1, "RAMESH");
        db.InsertResponses(rid, 2, "4");
        TestSupport.context().getSharedPreferences("AppSettings", 0).edit().putInt("ShRespondentId", rid).commit();
        LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        // With both GPS and network providers off, the selfie screen asks through an alert dialog
        // to open the location settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        SelfieActivity selfie = Robolectric.buildActivity(SelfieActivity.class, new Intent().putExtra("QueSetId", 1)).setup().get();
        assertEquals("Location is not enabled. Do you want to go to the settings menu?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(selfie, R.id.btnfinish);
        // Only questions 1 and 2 were answered. Seeding the table member of question 7 removes 7
        // from the second list and leaves the rest in the same order.
        assertEquals("Incomplete Response - Please Answer Que No 7,3,4,5,6,8,9,10,11,12,13", ShadowToast.getTextOfLatestToast());
        for (int n = 1; n <= 4; n++) {
            db.InsertTResponses(rid, 7, 1, n, new String[]{"ASHA", "12", "2", "1"}[n - 1]);
        }
        click(selfie, R.id.btnfinish);
        assertEquals("Incomplete Response - Please Answer Que No 3,4,5,6,8,9,10,11,12,13", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selfie).getNextStartedActivity());
    }

    /**
     * V5/V6: the upload's connection fails ("-2"): GetRespondentStatus asks getrespondentstatus.php;
     * not held, so the respondent stays finished and Retry is offered; Retry uploads it; when a post
     * fails after the server got it ("true"), the respondent counts as submitted.
     */
    @Test
    public void failedUploadAsksTheServerAndRetrySubmits() throws Exception {
        int uid = TestSupport.signIn(TestSupport.newMobile());
        TestSupport.gpsFix();
        // answeredRespondent stores a respondent whose answers are complete under the name MEERA.
        // submit runs offline inside withoutConnection, so its upload connection fails.
        int rid = TestSupport.answeredRespondent(uid, "MEERA", 2);
        SubmitResponseMsgActivity failed = withoutConnection(() -> TestSupport.submit(rid, "MEERA"));
        assertTrue(Standin.state().getJSONArray("requests").toString()
                .contains("getrespondentstatus.php?AppVersion=1.0&RespondentId=" + rid));
        assertEquals(1, (int) new AllDB(failed).GetfinishedResponsesCount(uid));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.btnRetry).getVisibility());
        assertTrue(text(failed, R.id.tvfinmsg).startsWith("Unable to Submit your response now"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.rl).getVisibility());
        click(failed, R.id.rl);
        assertEquals(UpdateTeacherOTPActivity.class.getName(), started(failed));

        click(failed, R.id.btnRetry);
        SubmitResponseMsgActivity done = follow(failed, SubmitResponseMsgActivity.class);
        assertEquals(1, (int) new AllDB(done).GetserversubmitedResponsesCount(uid));
        assertEquals(12, upload(rid).getJSONArray("responses").length());
        assertEquals("You have submited Response to server,go to collect new response.", text(done, R.id.tvfinmsg));

        // The status is set back to 2 (finished) after the successful upload. An offline retry
        // must then still count the respondent as submitted, because the server already holds it,
        // and hide Retry.
        new AllDB(done).UpdateResponseStatus(rid, 2);
        SubmitResponseMsgActivity held = withoutConnection(() -> {
            click(failed, R.id.btnRetry);
            return follow(failed, SubmitResponseMsgActivity.class);
        });
        assertEquals(1, (int) new AllDB(held).GetserversubmitedResponsesCount(uid));
        assertEquals(View.GONE, held.findViewById(R.id.btnRetry).getVisibility());
    }

    /** Runs step with HttpURLConnection's connections failing (a proxy that refuses them), as offline. */
    private static <T> T withoutConnection(Supplier<T> step) {
        // ProxySelector.of sends every connection to port 1 on the loopback address, where
        // connections are refused. The default is JVM-wide, so finally restores it even when step
        // throws.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            return step.get();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /**
     * Opens a question screen of set 1 with the given QueId in the extras, the same extras the
     * survey's own screens pass along.
     */
    private static <T extends Activity> T question(Class<T> screen, int queId) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("QueSetId", 1).putExtra("QueId", queId)).setup().get();
    }

    /** Types value, taps Next and returns the field's error. */
    private static String error(Activity question, String value) {
        type(question, R.id.editText, value);
        click(question, R.id.buttonNext);
        return String.valueOf(((EditText) question.findViewById(R.id.editText)).getError());
    }

    public static String started(Activity from) {
        // getNextStartedActivity consumes the start, so a second call returns the start after it.
        // With no start pending it returns null and this call fails.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    public static JSONObject upload(int rid) throws Exception {
        // Returns the first upload whose RespondentId matches and fails the test when none does.
        JSONArray uploads = Standin.state().getJSONArray("uploads");
        for (int i = 0; i < uploads.length(); i++) {
            if (uploads.getJSONObject(i).getLong("RespondentId") == rid) {
                return uploads.getJSONObject(i);
            }
        }
        throw new AssertionError("the stand-in holds no upload of respondent " + rid);
    }

    public static String address(int rid, int locId) {
        // The query is parameterised with the respondent and location ids. It returns null when no
        // row matches, and try-with-resources closes the cursor either way.
        try (Cursor c = new AllDB(TestSupport.context()).getReadableDatabase().rawQuery(
                "select LocAddress from GeoLocations where RespondentId = ? and LocId = ?",
                new String[]{String.valueOf(rid), String.valueOf(locId)})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }


    /**
     * Field ids follow the form's layout: 101 name, 202 age, 303 the gender group checked by the
     * given id, and (400 + scheme) * 100 + 4 for each scheme box, for example 40304 for scheme 3.
     */
    private static TQueActivity addMember(TQueActivity table, String name, String age, int gender, int... schemes) {
        click(table, R.id.btnAdd);
        AddTQuestionActivity add = follow(table, AddTQuestionActivity.class);
        type(add, 101, name);
        type(add, 202, age);
        ((RadioGroup) add.findViewById(303)).check(gender);
        for (int scheme : schemes) {
            ((CheckBox) add.findViewById((400 + scheme) * 100 + 4)).setChecked(true);
        }
        click(add, R.id.buttonSubmit);
        return follow(add, TQueActivity.class);
    }

    private static LinearLayout rows(TQueActivity table) {
        return table.findViewById(R.id.llView);
    }

    /** Types into a text or number question and taps Next. */
    private static Activity answer(Activity question, String value) {
        type(question, R.id.editText, value);
        click(question, R.id.buttonNext);
        return question;
    }

    /** Picks options (0-based) of a choice question and taps Next. */
    private static Activity answer(Activity question, int... options) {
        // RadioGroup.check takes a view id, so a radio question's options are picked through ids
        // equal to their 0-based positions. Check boxes are picked by their position among the
        // children of lvchkbxes.
        for (int option : options) {
            if (question instanceof QueRadioActivity) {
                ((RadioGroup) question.findViewById(R.id.radioGroup1)).check(option);
            } else {
                ((CheckBox) ((ViewGroup) question.findViewById(R.id.lvchkbxes)).getChildAt(option)).setChecked(true);
            }
        }
        click(question, R.id.buttonNext);
        return question;
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the TextViews under view, one a line. */
    public static String texts(View view) {
        // The tree is flattened depth first, with a newline only between non-empty pieces. A group
        // holding "A", an empty view and "B" gives "A\nB". Check boxes and radio buttons are
        // TextViews but are skipped, so their labels show only through checked.
        if (view instanceof ViewGroup) {
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                all.append(all.length() > 0 && !child.isEmpty() ? "\n" : "").append(child);
            }
            return all.toString();
        }
        return view instanceof TextView && !(view instanceof CompoundButton) ? ((TextView) view).getText().toString() : "";
    }

    /** The labels of the checked radio buttons and check boxes under view. */
    public static String checked(View view) {
        List<String> labels = new ArrayList<>();
        collectChecked(view, labels);
        return labels.toString();
    }

    private static void collectChecked(View view, List<String> labels) {
        // Checked labels are collected in depth-first tree order, which keeps the expected list in
        // the order the options appear on screen.
        if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
            labels.add(((CompoundButton) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectChecked(((ViewGroup) view).getChildAt(i), labels);
        }
    }
}
