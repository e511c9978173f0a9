package dravadex.geosurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.GetSetACYear;

/** Shared steps of the tests: waiting for background replies, following screens, signing in. */
public final class TestSupport {
    private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until the condition holds (AsyncTask and Retrofit replies land there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets delayed posts (splash and download delays) run. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Waits until the activity starts another one and returns its intent. */
    public static Intent waitForStarted(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next started activity, checks its class and brings it up as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = waitForStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A ten-digit mobile number no other test uses. */
    public static String newMobile() {
        return "9" + String.format("%09d", (serial.incrementAndGet() * 7919L + System.nanoTime() % 1000) % 1000000000L);
    }

    /**
     * A student registered on the stand-in only (SaveStudentReg.php) with that device and academic
     * year ("" leaves the year 0), as ProfileActivity registers one. Returns the id.
     */
    public static int register(String mobile, String androidId, String acYear) throws Exception {
        Standin.start();
        JSONObject student = new JSONObject().put("Name", "TEST SURVEYOR").put("Mobile", mobile)
                .put("Stream", 1).put("Medium", 2).put("RollNo", "7").put("Mail", "t@example.org")
                .put("Division", "A").put("TeacherOTP", "").put("StudToken", "").put("AndroidDeviceId", androidId);
        if (!acYear.isEmpty()) {
            student.put("ACYear", acYear);
        }
        return Integer.parseInt(Standin.post("/GS2021/SaveStudentReg.php?AppVersion=1.0",
                new JSONArray().put(student).toString()).trim());
    }

    /** The app's "AppSettings" preferences (SP_UID, SP_ACYear, SP_MobileNo, SurveyMedium, ...). */
    public static SharedPreferences settings() {
        return context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    /** Gives this device that ANDROID_ID (read by the device checks). */
    public static void androidId(String id) {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** The last entry of one of the stand-in's state lists whose key holds value, or null. */
    public static JSONObject held(String list, String key, Object value) {
        JSONArray entries = Standin.state().optJSONArray(list);
        JSONObject found = null;
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && String.valueOf(value).equals(entry.optString(key))) {
                found = entry;
            }
        }
        return found;
    }

    /** Whether the stand-in logged that request line, e.g. "GET geosurvey.example/GS2021/pk.php/...". */
    public static boolean requested(String line) {
        JSONArray requests = Standin.state().optJSONArray("requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            if (line.equals(requests.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * A student registered on the stand-in and signed in on this device as OTPActivity.doLogin
     * leaves it, with the questionnaire downloaded through InitializeActivity. Returns the id.
     */
    public static int signIn(String mobile) throws Exception {
        Standin.start();
        JSONObject student = new JSONObject().put("Name", "TEST SURVEYOR").put("Mobile", mobile)
                .put("Stream", 1).put("Medium", 2).put("RollNo", "7").put("Mail", "t@example.org")
                .put("Division", "A").put("TeacherOTP", "").put("StudToken", "").put("AndroidDeviceId", "")
                .put("ACYear", "2021");
        int uid = Integer.parseInt(Standin.post("/GS2021/SaveStudentReg.php?AppVersion=1.0",
                new JSONArray().put(student).toString()).trim());
        new AllDB(context()).InsertStudent(uid, mobile, "TEST SURVEYOR", 1, 2, "7", "t@example.org", "A", "", 1);
        context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit()
                .putInt("SP_UID", uid).putInt("SurveyMedium", 1).commit();
        new GetSetACYear().setACYear(context(), "SP_ACYear", 2021);
        InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        idleFor(1500);
        Intent main = waitForStarted(init);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNotNull(new AllDB(context()).GetQsetName(1));
        return uid;
    }
}
