/*
 * Drives StartActivity through a cold launch in Robolectric for a student already stored in AllDB
 * and in the settings' SP_UID and SP_ACYear, and checks where the launch ends and what it
 * refreshes. Each case sets the device id, registers a mobile through TestSupport, seeds local
 * rows, then calls launch. Results are read from the intents StartActivity started, from AllDB,
 * from the settings and from TestSupport.requested. One case swaps the process-wide default HTTPS
 * socket factory and puts it back in a finally block, so later requests in the same JVM are not
 * left failing.
 */
package dravadex.geosurvey.signin;

import static dravadex.geosurvey.TestSupport.androidId;
import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.idleFor;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.register;
import static dravadex.geosurvey.TestSupport.settings;
import static dravadex.geosurvey.TestSupport.requested;
import static dravadex.geosurvey.TestSupport.waitFor;
import static dravadex.geosurvey.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import dravadex.geosurvey.Standin;
import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.StartActivity;
import dravadex.geosurvey.Activities.Login.ACYearActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.AppUpdateUnSch;

/** L1: a relaunch when signed in: the dashboard, the device check, GetQsetData and UpdateStudentData. */
@RunWith(RobolectricTestRunner.class)
public class RelaunchTest {

    @Test
    public void relaunchOpensTheDashboardAndRefreshesInTheBackground() throws Exception {
        // The same id is passed to register, so the device check compares matching ids and the
        // later assertion expects DeviceID=dev-relaunch in the query.
        androidId("dev-relaunch");
        String mobile = newMobile();
        int uid = register(mobile, "dev-relaunch", "2021");
        signedInHere(uid, mobile, 2021);
        // Changed on the server since sign-in: the teacher code, and a finished respondent the
        // server was asked about and never received.
        Standin.post("/GS2021/UpdateTeacherCode.php?TCode=ZPWAGHOLI01&StudId=" + uid + "&AppVersion=1.0", "");
        // The first respondent of a student is numbered uid * 100 + 1, so uid 42 gives 4201.
        // Status 2 is written after the insert so the relaunch has a finished respondent to ask
        // the server about.
        int respondent = uid * 100 + 1;
        new AllDB(context()).InsertRespondent(respondent, "ASHA PATIL", "9876543210", 1);
        new AllDB(context()).UpdateResponseStatus(respondent, 2);
        // A set stored from before: GetQsetData still adds the server's set 1.
        new AllDB(context()).InsertQueSet(2, "Village survey", "गाव सर्वेक्षण", 1, 1, 5);
        Standin.post("/GS2021/getrespondentstatus.php?AppVersion=1.0&RespondentId=" + respondent, "");
        // Posting to getrespondentstatus before launching means the relaunch's check for this
        // respondent finds an entry registered for it.
        StartActivity start = launch();
        // waitFor polls until the condition holds, so the assertions below run only after both
        // background refreshes have written to AllDB. Set 1's name appearing next to the stored
        // set 2 shows GetQsetData added its set rather than replacing the table.
        waitFor("the question sets of GetQsetData", () -> "Household survey".equals(new AllDB(context()).GetQsetName(1)));
        // UpdateStudentData applies the server's profile and reopens what the server lacks.
        waitFor("the profile of UpdateStudentData", () -> "ZPWAGHOLI01".equals(new AllDB(context()).GetTeacherCode(uid)));
        // started waits for at least one start but drains every pending one, so the size check
        // below also catches a second start.
        List<Intent> started = started(start, 1);
        // The dashboard, once, for this student, when the device check passed.
        assertEquals(1, started.size());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(uid, started.get(0).getIntExtra("StudId", 0));
        assertTrue(requested("GET geosurvey.example/GS2021/VerifyDeviceStatus?UserID=" + uid + "&DeviceID=dev-relaunch&App_Version=1.0"));
        // Column 6 of the respondent row is expected to read 1 again after UpdateResponseStatus
        // wrote 2 above.
        android.database.Cursor details = new AllDB(context()).getRespondentdetails(respondent);
        details.moveToFirst();
        assertEquals(1, details.getInt(6));
        details.close();
    }

    @Test
    public void deviceCheckAndYearDecideWhereARelaunchEnds() throws Exception {
        androidId("dev-here");
        String mobile = newMobile();
        // The student is registered for dev-elsewhere while the device reports dev-here, and no
        // student row exists locally yet. The check therefore fails, the launch ends at
        // PhoneNoActivity and SP_UID is reset to 0.
        int uid = register(mobile, "dev-elsewhere", "2021");
        settings().edit().putInt("SP_UID", uid).putInt("SP_ACYear", 2021).commit();
        assertEquals(PhoneNoActivity.class.getName(), waitForStarted(launch()).getComponent().getClassName());
        assertEquals(0, settings().getInt("SP_UID", 0));

        // Failed check, but the student is registered on this device: the dashboard.
        signedInHere(uid, mobile, 2021);
        Intent knownHere = waitForStarted(launch());
        assertEquals(MainActivity.class.getName(), knownHere.getComponent().getClassName());
        assertEquals(uid, knownHere.getIntExtra("StudId", 0));
        assertEquals(uid, settings().getInt("SP_UID", 0));

        // The check cannot be made (no secure connection): a notice, and the dashboard.
        org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(); // the other launch calls' client keeps a working factory
        // The current default factory is kept so the finally block can restore it; otherwise every
        // later HttpsURLConnection in the process would fail.
        SSLSocketFactory online = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLContext untrusted = SSLContext.getInstance("TLS");
        // An SSLContext initialised with an empty TrustManager array accepts no server
        // certificate, so each handshake on the device check fails and the check cannot be made.
        untrusted.init(null, new TrustManager[0], null);
        HttpsURLConnection.setDefaultSSLSocketFactory(untrusted.getSocketFactory());
        try {
            Intent unchecked = waitForStarted(launch());
            assertEquals(MainActivity.class.getName(), unchecked.getComponent().getClassName());
            assertEquals(uid, unchecked.getIntExtra("StudId", 0));
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(online);
        }

        // With the device check working again, year 0 sends the relaunch to ACYearActivity, still
        // carrying the student's id as StudId.
        settings().edit().putInt("SP_ACYear", 0).commit();
        Intent year = waitForStarted(launch());
        assertEquals(ACYearActivity.class.getName(), year.getComponent().getClassName());
        assertEquals(uid, year.getIntExtra("StudId", 0));
    }

    @Test
    public void olderAppVersionIsSentToTheUpdateScreen() throws Exception {
        // UpdateStudentData's reply says "reload" when the app is older than the server's version.
        String mobile = newMobile();
        int uid = register(mobile, "dev-old", "2021");
        signedInHere(uid, mobile, 2021);
        // The package's versionName is lowered to 0.9, below the 1.0 sent as AppVersion in the
        // other cases, which is what makes the reply ask for a reload.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        StartActivity start = launch();
        // Each poll consumes one started intent and drops any that are not the update screen, so
        // an earlier start such as the dashboard does not end the wait.
        waitFor("the update screen", () -> {
            Intent next = shadowOf(start).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AppUpdateUnSch.class.getName());
        });
        assertEquals("New Version Available", ShadowToast.getTextOfLatestToast());
    }

    /**
     * getLaunchIntentForPackage returns the manifest's launcher intent, so StartActivity is built
     * as a real launch would build it. setup runs it through create, start and resume.
     * idleFor(1000) then gives the launch's background work time to finish before callers assert.
     */
    private static StartActivity launch() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        idleFor(1000);
        return start;
    }

    /** The next count activities started, ordered by class name (Robolectric hands out the latest first). */
    private static List<Intent> started(StartActivity from, int count) {
        List<Intent> started = new ArrayList<>();
        waitFor(count + " started activities", () -> {
            // The list lives outside the lambda, so intents drained on earlier polls are kept and
            // count towards the total.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
                started.add(next);
            }
            return started.size() >= count;
        });
        // Sorting by class name makes index 0 independent of the order in which Robolectric hands
        // the starts out.
        started.sort(Comparator.comparing(intent -> intent.getComponent().getClassName()));
        return started;
    }

    private static void signedInHere(int uid, String mobile, int year) {
        // Only uid and mobile vary; the other student fields are fixed. commit rather than apply
        // writes the settings before the next launch reads them.
        new AllDB(context()).InsertStudent(uid, mobile, "TEST SURVEYOR", 1, 2, "7", "t@example.org", "A", "", 1);
        settings().edit().putInt("SP_UID", uid).putInt("SP_ACYear", year).commit();
    }

}
