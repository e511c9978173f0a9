package dravadex.geosurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;
import dravadex.geosurvey.Activities.Survey.SubmittoServerActivity;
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

    /** Location on, with a GPS fix at 18.52, 73.85 (Pune). */
    public static void gpsFix() {
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * The geocoder's answer for every Geocoder the app makes (ShadowGeocoder keeps its list per
     * instance, and the app makes its own): two address lines, locality, postal code, country.
     * Use with {@code @Config(shadows = TestSupport.KnownAddress.class)}.
     */
    @Implements(Geocoder.class)
    public static class KnownAddress {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "12 Station Road");
            address.setAddressLine(1, "Shivaji Nagar");
            address.setLocality("Pune");
            address.setPostalCode("411005");
            address.setCountryName("India");
            return List.of(address);
        }
    }

    /** A small JPEG at file, as the camera writes it (a real one under @GraphicsMode(NATIVE)). */
    public static void jpeg(File file) throws IOException {
        jpeg(file, 64, 48);
    }

    /** A width x height JPEG at file. */
    public static void jpeg(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * A respondent of the student stored as the survey screens leave it: every question of set 1
     * answered (one table member), a photo under GeoSurvey_Images and its location (LocId 1), then
     * the given status. Returns its id (UID followed by 01, 02, ...).
     */
    public static int answeredRespondent(int uid, String name, int status) throws IOException {
        AllDB db = new AllDB(context());
        int last = db.maxRespondentId(uid);
        int rid = last == 0 ? uid * 100 + 1 : last + 1;
        db.InsertRespondent(rid, name, "9822012345", 1);
        String[] answers = {"RAMESH PATIL", "4", "3", "1,3", "WADGAON", "45", null, "1", "2,4", "2", "1", "RURAL HOSPITAL", "1"};
        for (int q = 1; q <= answers.length; q++) {
            if (answers[q - 1] != null) {
                db.InsertResponses(rid, q, answers[q - 1]);
            }
        }
        String[] member = {"ASHA", "12", "2", "1,3"};
        for (int n = 1; n <= member.length; n++) {
            db.InsertTResponses(rid, 7, 1, n, member[n - 1]);
        }
        File photo = new File(Environment.getExternalStorageDirectory(), "GeoSurvey_Images/" + rid + "20240101_120000.jpg");
        jpeg(photo);
        db.UpdateRespondentselfie(rid, photo.getPath());
        db.InsertGeoLocations(uid, rid, 1, 18.52, 73.85, "Pune");
        db.UpdateResponseStatus(rid, status);
        return rid;
    }

    /** Submits a finished respondent as FinishQuesActivity hands it on; returns the result screen. */
    public static SubmitResponseMsgActivity submit(int rid, String name) {
        Intent intent = new Intent(context(), SubmittoServerActivity.class)
                .putExtra("intResName", name).putExtra("RespondentId", rid).putExtra("resStatus", 2);
        SubmittoServerActivity submit = Robolectric.buildActivity(SubmittoServerActivity.class, intent).setup().get();
        submit.findViewById(R.id.btnsubmit).performClick();
        return follow(submit, SubmitResponseMsgActivity.class);
    }
}
