/*
 * Drives the respondent list and the screens around it under Robolectric: resuming, discarding,
 * viewing and submitting answers, downloading after a wipe, and both status checks against the
 * server. Each test signs in a fresh user and seeds respondents through
 * TestSupport.answeredRespondent. The status passed there matches the list labels incomplete (1),
 * finished (2) and submitted (3), with 9 marking a discarded respondent. Screens are reached
 * through the dashboard helpers, and results are read back from the list rows, from AllDB with the
 * status helper, and from the upload record through SurveyTest.upload. The daily-sync tests rely
 * on the "UploadTime" stamp in MyPref.
 */
package dravadex.geosurvey.respondent;

import static dravadex.geosurvey.TestSupport.answeredRespondent;
import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.signIn;
import static dravadex.geosurvey.TestSupport.submit;
import static dravadex.geosurvey.survey.SurveyTest.address;
import static dravadex.geosurvey.survey.SurveyTest.checked;
import static dravadex.geosurvey.survey.SurveyTest.click;
import static dravadex.geosurvey.survey.SurveyTest.started;
import static dravadex.geosurvey.survey.SurveyTest.text;
import static dravadex.geosurvey.survey.SurveyTest.texts;
import static dravadex.geosurvey.survey.SurveyTest.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.UpdateTeacherOTPActivity;
import dravadex.geosurvey.Activities.Respondent.RespondentList;
import dravadex.geosurvey.Activities.Respondent.RespondentSyncActivity;
import dravadex.geosurvey.Activities.Respondent.ResponseViewActivity;
import dravadex.geosurvey.Activities.Respondent.SyncResponsestatusActivity;
import dravadex.geosurvey.Activities.Survey.QueTextActivity;
import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.TestSupport;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.AppUpdateUnSch;

/** Issue 8: the respondent list, resume, discard, view and upload, download, status checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestSupport.KnownAddress.class)
public class RespondentsTest {

    /**
     * Runs before each test, so the survey screens find camera, storage and location permissions
     * already granted.
     */
    @Before
    public void permissionsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** R1: each respondent with its status; only an incomplete one can be discarded; the banner leads to the teacher code. */
    @Test
    public void listShowsTheRespondentsWithTheirStatus() throws Exception {
        int uid = signIn(newMobile());
        MainActivity main = dashboard();
        answeredRespondent(uid, "ASHA", 1);
        answeredRespondent(uid, "BABU", 2);
        answeredRespondent(uid, "CHITRA", 3);
        RespondentList list = respondents(main);
        assertEquals("ASHA", cell(row(list, 0), R.id.tvResName));
        assertEquals("9822012345", cell(row(list, 0), R.id.tvResMobile));
        // The labels are in the order of statuses 1, 2, 3, the same order in which the rows were
        // seeded.
        String[] status = {list.getString(R.string.strincomplete), list.getString(R.string.strfinished), list.getString(R.string.strsubmited)};
        for (int i = 0; i < 3; i++) {
            assertEquals(status[i], cell(row(list, i), R.id.tvResStatus));
            // Only the incomplete respondent in row 0 shows a delete button.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.btndelete).getVisibility());
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.da).getVisibility());
        click(list, R.id.da);
        assertEquals(UpdateTeacherOTPActivity.class.getName(), started(list));
    }

    /** R2: an incomplete respondent resumes at the first question with its answers. */
    @Test
    public void incompleteRespondentResumesAtTheFirstQuestion() throws Exception {
        int uid = signIn(newMobile());
        MainActivity main = dashboard();
        int rid = answeredRespondent(uid, "ASHA", 1);
        RespondentList list = respondents(main);
        // Tapping an incomplete row resumes its survey.
        row(list, 0).findViewById(R.id.mainrlout).performClick();
        QueTextActivity first = follow(list, QueTextActivity.class);
        assertEquals("Question 1 of 13", text(first, R.id.tvquenum));
        assertEquals("ASHA", text(first, R.id.textRespondent));
        assertEquals("RAMESH PATIL", text(first, R.id.editText));
        // Resuming also makes this respondent the current one for the survey screens.
        assertEquals(rid, context().getSharedPreferences("AppSettings", 0).getInt("ShRespondentId", 0));
    }

    /** R3: discarding sets status 9 and the respondent leaves the list. */
    @Test
    public void discardedRespondentLeavesTheList() throws Exception {
        int uid = signIn(newMobile());
        MainActivity main = dashboard();
        int rid = answeredRespondent(uid, "ASHA", 1);
        answeredRespondent(uid, "BABU", 1);
        RespondentList list = respondents(main);
        // Discarding restarts the list, which is why the next line follows a new RespondentList.
        row(list, 0).findViewById(R.id.btndelete).performClick();
        list = follow(list, RespondentList.class);
        assertEquals(9, status(rid));
        // The list now holds one row, so the status-9 respondent is left out.
        assertEquals(1, ((ListView) list.findViewById(R.id.listView1)).getCount());
        assertEquals("BABU", cell(row(list, 0), R.id.tvResName));
    }

    /** R4: a finished respondent's answers, option texts, table and photo; Submit uploads it. */
    @Test
    public void finishedRespondentIsViewedAndSubmitted() throws Exception {
        int uid = signIn(newMobile());
        MainActivity main = dashboard();
        // A GPS fix is set before answering so that locations are stored with the respondent.
        TestSupport.gpsFix();
        int rid = answeredRespondent(uid, "BABU", 2);
        RespondentList list = respondents(main);
        row(list, 0).findViewById(R.id.mainrlout).performClick();
        ResponseViewActivity view = follow(list, ResponseViewActivity.class);
        View answers = view.findViewById(R.id.lvqueset);
        assertEquals(13, ((ViewGroup) answers).getChildCount());
        assertTrue(texts(answers).contains("RAMESH PATIL\n"));
        // The table answer reads as its header cells followed by the row values, each on its own
        // line.
        assertTrue(texts(answers).contains("Name\nAge\nGender\nGovernment schemes availed\nASHA\n12\nFemale\nRation card,Pension"));
        assertEquals("[Pucca, Tap, Hand pump, LPG gas, Refrigerator, Smartphone, Own toilet, Yes]", checked(answers));
        assertNotNull(((ImageView) view.findViewById(R.id.imgselfie)).getDrawable());
        click(view, R.id.buttonSubmit);
        SubmitResponseMsgActivity result = follow(view, SubmitResponseMsgActivity.class);
        // Submitting moves the respondent from 2 to 3.
        assertEquals(3, status(rid));
        assertEquals(12, upload(rid).getJSONArray("responses").length());
        assertEquals("12 Station Road\nShivaji Nagar\nPune\n411005\nIndia", address(rid, 2));
        click(result, R.id.btnclose);
        assertEquals(RespondentList.class.getName(), started(result));
    }

    /** R5: nothing to download at first; after a reinstall the uploaded respondent comes back with answers and photo. */
    @Test
    public void respondentsComeBackAfterAReinstall() throws Exception {
        String mobile = newMobile();
        int uid = signIn(mobile);
        RespondentSyncActivity sync = download(dashboard());
        // A new user has nothing on the server, so the first download reports 0.
        assertEquals("0 Respondents found on the server", text(sync, R.id.tvmsg));
        TestSupport.gpsFix();
        int rid = answeredRespondent(uid, "CHITRA", 2);
        submit(rid, "CHITRA");
        // The photo's file name and size are taken from the upload so that the restored file can
        // be checked against them.
        String photo = upload(rid).getJSONArray("images").getJSONObject(0).getString("lImage");
        long bytes = upload(rid).getJSONArray("images").getJSONObject(0).getLong("bytes");

        // The database, both preference files and the image folder are all cleared, so everything
        // checked afterwards must come from the download.
        context().deleteDatabase("balsurvey.db");
        for (String prefs : new String[]{"AppSettings", "MyPref"}) {
            context().getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        File images = new File(Environment.getExternalStorageDirectory(), "GeoSurvey_Images");
        for (File f : images.listFiles()) {
            assertTrue(f.delete());
        }
        assertEquals(uid, signIn(mobile));
        sync = download(dashboard());
        File restored = new File(images, photo);
        // The photo is restored in the background, so the test waits until the file reaches the
        // uploaded byte count.
        TestSupport.waitFor("the photo", () -> restored.length() == bytes);
        assertTrue(text(sync, R.id.tvmsg).contains("Respondent " + rid + " downloaded"));
        AllDB db = new AllDB(context());
        assertEquals(3, status(rid));
        assertEquals(12, (int) db.GetsubmitedResqueCount(rid));
        assertEquals(1, (int) db.totalfamilymember(rid, 7));
        try (Cursor locations = db.getRespondentGeoLocations(rid)) {
            // Two locations come back for the respondent.
            assertEquals(2, locations.getCount());
        }
    }

    /** R6: a submitted respondent the server holds stays submitted; one it lacks goes back to finished. */
    @Test
    public void statusCheckFollowsWhatTheServerHolds() throws Exception {
        int uid = signIn(newMobile());
        MainActivity main = dashboard();
        TestSupport.gpsFix();
        int held = answeredRespondent(uid, "DEEPA", 2);
        submit(held, "DEEPA");
        int lost = answeredRespondent(uid, "EKTA", 3);
        shadowOf(main).clickMenuItem(R.id.action_UpdateStatus);
        SyncResponsestatusActivity check = follow(main, SyncResponsestatusActivity.class);
        // Waits for the second respondent's message, then checks that the first one's is also
        // present.
        TestSupport.waitFor("both checks", () -> text(check, R.id.tvmsg).contains("Status Updated for  " + lost));
        assertTrue(text(check, R.id.tvmsg).contains("No Need To update for  " + held));
        assertEquals(3, status(held));
        // The server lacks this respondent, so it drops from 3 back to 2.
        assertEquals(2, status(lost));
    }

    /** R7: the dashboard's daily sync asks about every submitted or finished respondent, one at a time. */
    @Test
    public void dailySyncStoresTheServersLinkAndReopensWhatItLacks() throws Exception {
        int uid = signIn(newMobile());
        TestSupport.gpsFix();
        int held = answeredRespondent(uid, "FARAH", 2);
        submit(held, "FARAH");
        int lost = answeredRespondent(uid, "GITA", 3);
        int unsent = answeredRespondent(uid, "HEMA", 2);
        // Only building the dashboard is needed, since the daily sync starts when no UploadTime
        // stamp is stored yet.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The stamp is written when the sync ends, so its presence means the sync has run.
        TestSupport.waitFor("the sync's stamp", () -> !uploadTime().isEmpty());
        assertEquals(3, status(held));
        // A status-3 respondent the server lacks goes back to 1 here, not to 2 as in the menu
        // check above.
        assertEquals(1, status(lost));
        // The finished but unsent respondent also ends at 1.
        assertEquals(1, status(unsent));
        try (Cursor c = new AllDB(context()).getReadableDatabase().rawQuery(
                "select DownloadLink, DocCheckSum from UpdStatus where RespondentId = ?", new String[]{String.valueOf(held)})) {
            assertTrue(c.moveToFirst());
            // The stored link ends with a path built from the respondent id and "1.0".
            assertTrue(c.getString(0).endsWith("pk.php/GetRespondentDetails/" + held + "/1.0"));
            // The checksum is stored as 32 lowercase hex digits.
            assertTrue(c.getString(1).matches("[0-9a-f]{32}"));
        }
    }

    /** R7 rules: no sync within a day of the last; an app older than the server's sends the user to update. */
    @Test
    public void dailySyncWaitsADayAndSendsAnOldAppToUpdate() throws Exception {
        int uid = signIn(newMobile());
        int rid = answeredRespondent(uid, "INDU", 3);
        // The stamp is written in this pattern, so it can be compared as a string.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");
        // One hour ago is within the last day, so no sync should run.
        String recent = format.format(new Date(System.currentTimeMillis() - 3600_000L));
        context().getSharedPreferences("MyPref", 0).edit().putString("UploadTime", recent).commit();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleFor(1000);
        // After a second of idling the stamp is unchanged and the status stays 3, which shows the
        // sync did not run.
        assertEquals(recent, uploadTime());
        assertEquals(3, status(rid));

        // 25 hours ago is more than a day old, so the sync is due again.
        String old = format.format(new Date(System.currentTimeMillis() - 25 * 3600_000L));
        context().getSharedPreferences("MyPref", 0).edit().putString("UploadTime", old).commit();
        // Lowers the installed version to "0.9", so the server reports a newer version.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent update = TestSupport.waitForStarted(main);
        assertEquals(AppUpdateUnSch.class.getName(), update.getComponent().getClassName());
        assertTrue(ShadowToast.showedToast("New Version Available"));
        // The sync still runs and writes a new stamp, even though the user is sent to the update
        // screen.
        TestSupport.waitFor("the sync's stamp", () -> !uploadTime().equals(old));
        assertEquals(3, status(rid));
    }

    private static MainActivity dashboard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home buttons appear asynchronously, so the helpers wait for btnrespondents before
        // clicking.
        TestSupport.waitFor("the dashboard home", () -> main.findViewById(R.id.btnrespondents) != null);
        return main;
    }

    private static RespondentList respondents(MainActivity main) {
        click(main, R.id.btnrespondents);
        return follow(main, RespondentList.class);
    }

    /**
     * btnfin becomes visible only when the download has finished.
     */
    private static RespondentSyncActivity download(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_getdata);
        RespondentSyncActivity sync = follow(main, RespondentSyncActivity.class);
        TestSupport.waitFor("the download's end", () -> sync.findViewById(R.id.btnfin).getVisibility() == View.VISIBLE);
        return sync;
    }

    private static View row(RespondentList list, int position) {
        ListView view = list.findViewById(R.id.listView1);
        // Robolectric's ListView creates no row views without layout; populateItems builds them so
        // that getChildAt works.
        shadowOf(view).populateItems();
        return view.getChildAt(position);
    }

    private static String cell(View view, int id) {
        return texts(view.findViewById(id));
    }

    private static String uploadTime() {
        // An empty string means no sync has stamped a time yet.
        return context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("UploadTime", "");
    }

    private static int status(int rid) {
        try (Cursor c = new AllDB(context()).getRespondentdetails(rid)) {
            // Column 6 of the respondent row holds the status; -1 means no such respondent exists.
            return c.moveToFirst() ? c.getInt(6) : -1;
        }
    }
}
