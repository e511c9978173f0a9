/*
 * Feeds FCM messages and tokens straight into NotificationService and checks every effect. An
 * incoming message is stored in AllDB, opens NotificationList while the app is in the foreground,
 * and is posted on the "Sesame" channel. Tapping a notification goes through StartActivity, which
 * routes after a delay; a "logout" subtitle routes to PhoneNoActivity and clears SP_UID. A new
 * token is kept in NotiSettings and is then sent with the device id when OTP sign-in completes.
 */
package dravadex.geosurvey.notification;

import static dravadex.geosurvey.TestSupport.androidId;
import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.held;
import static dravadex.geosurvey.TestSupport.idleFor;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.register;
import static dravadex.geosurvey.TestSupport.settings;
import static dravadex.geosurvey.TestSupport.waitFor;
import static dravadex.geosurvey.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dravadex.geosurvey.Activities.Dashboard.StartActivity;
import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.Activities.Login.OTPActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.Activities.Notification.NotificationList;
import dravadex.geosurvey.Activities.Notification.NotificationService;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

/** N1: a push message as FCM delivers it, and a new FCM token that sign-in then sends. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void pushShowsANotificationThatOpensTheList() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(push("Survey week", "Finish five surveys by Friday.", "1"));

        Cursor stored = new AllDB(context()).getnotifications();
        stored.moveToFirst();
        // Column 1 holds the title and column 2 holds the message of the first stored
        // notification.
        assertEquals("Survey week", stored.getString(1));
        assertEquals("Finish five surveys by Friday.", stored.getString(2));
        // The app is in the foreground here, so the list opens at once.
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertEquals(NotificationList.class.getName(), opened.getComponent().getClassName());

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service creates the "Sesame" channel and posts exactly one notification on it.
        assertNotNull(notifications.getNotificationChannel("Sesame"));
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sesame", shown.getChannelId());
        assertEquals("Survey week", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Finish five surveys by Friday.", shown.extras.getString(Notification.EXTRA_TEXT));

        // Tapping goes through StartActivity to the list. The list now holds the stored message,
        // so the empty notice is hidden.
        NotificationList list = follow(tap(shown), NotificationList.class);
        assertEquals(View.GONE, list.findViewById(R.id.tvmsgsw).getVisibility());
    }

    @Test
    public void logoutPushSignsThisDeviceOut() {
        // Signs in user 321 with a year, so the logout has something to clear.
        settings().edit()
                .putInt("SP_UID", 321).putInt("SP_ACYear", 2021).commit();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // An earlier message, not yet tapped, keeps its own destination.
        service.onMessageReceived(push("Survey week", "Finish five surveys by Friday.", "1"));
        service.onMessageReceived(push("Signed in on another device", "This device is signed out.", "logout"));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the logout notification is tapped; it is found by title among all posted
        // notifications and must end at PhoneNoActivity.
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            if ("Signed in on another device".equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                follow(tap(shown), PhoneNoActivity.class);
            }
        }
        assertEquals(0, settings().getInt("SP_UID", 0));
    }

    private static RemoteMessage push(String title, String message, String subtitle) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        data.putString("subtitle", subtitle);
        return new RemoteMessage(data);
    }

    /** Taps the notification: its intent must open StartActivity, which routes after its second. */
    private static StartActivity tap(Notification shown) {
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        // Idling for one second lets StartActivity's delayed routing start the next activity.
        idleFor(1000);
        return start;
    }

    @Test
    public void newTokenIsKeptAndSentAtSignIn() throws Exception {
        String mobile = newMobile();
        // onNewToken stores the token under SP_Token in NotiSettings, before any user is signed
        // in.
        Robolectric.buildService(NotificationService.class).create().get().onNewToken("fcm-token-" + mobile);
        assertEquals("fcm-token-" + mobile,
                context().getSharedPreferences("NotiSettings", Context.MODE_PRIVATE).getString("SP_Token", ""));

        // Sets the device's Android id and registers the same mobile with that id and year 2021,
        // so the OTP step can sign in.
        androidId("dev-token");
        int uid = register(mobile, "dev-token", "2021");
        // The expected OTP comes in as an extra, and the same code is typed in.
        Intent intent = new Intent(context(), OTPActivity.class).putExtra("phoneNo", mobile).putExtra("OTP", "7788");
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        ((EditText) otp.findViewById(R.id.editOTP)).setText("7788");
        otp.findViewById(R.id.buttonNext).performClick();
        assertEquals(InitializeActivity.class.getName(), waitForStarted(otp).getComponent().getClassName());
        // The token is sent asynchronously after sign-in moves on, so waitFor polls the held
        // tokens until one for uid appears.
        waitFor("UpdateStudentToken.php on the stand-in", () -> held("tokens", "StudentId", uid) != null);
        JSONObject token = held("tokens", "StudentId", uid);
        assertEquals("fcm-token-" + mobile, token.optString("Token"));
        assertEquals("dev-token", token.optString("AndroidDeviceId"));
    }
}
