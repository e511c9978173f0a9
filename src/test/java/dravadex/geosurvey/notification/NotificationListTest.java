/*
 * Checks the notification list against stored messages. Rows come from the Notifications table,
 * filled either by a direct insert or through NotificationService.onMessageReceived, and are shown
 * newest first in a RecyclerView. Tapping a row opens ViewNotificationActivity, and Back returns
 * to the list. With no messages the list shows a notice, and Back goes to ACYearActivity when no
 * SP_ACYear is saved and to MainActivity once one is. push builds the FCM data bundle and title
 * reads one row's title view.
 */
package dravadex.geosurvey.notification;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Login.ACYearActivity;
import dravadex.geosurvey.Activities.Notification.NotificationList;
import dravadex.geosurvey.Activities.Notification.NotificationService;
import dravadex.geosurvey.Activities.Notification.ViewNotificationActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

/** N2 and N3: the stored messages, newest first, one message read, the empty list and Back. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    @Test
    public void listShowsNewestFirstAndOpensAMessage() {
        // A message kept from an earlier month (stored as the app stores its date: dd-MM-yyyy HH:mm:ss).
        new AllDB(context()).getWritableDatabase().execSQL("insert into Notifications values (?,?,?,?,?)",
                new Object[]{1, "Welcome", "Your account is ready.", "31-01-2020 09:15:00", 1});
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onMessageReceived(push("Exam week", "Surveys pause during exams."));
        service.onMessageReceived(push("Survey week", "Finish five surveys by Friday."));

        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Measuring and laying out the RecyclerView by hand makes it create child views for the
        // rows, so getChildAt can reach them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Survey week", title(rows, 0));
        assertEquals("Exam week", title(rows, 1));
        assertEquals("Welcome", title(rows, 2));
        // The stored "31-01-2020 09:15:00" is shown with a short month name and the time on a
        // second line.
        assertEquals("31-Jan-2020\n 09:15:00", ((TextView) rows.getChildAt(2).findViewById(R.id.tvdatetime)).getText().toString());

        rows.getChildAt(2).performClick();
        ViewNotificationActivity one = follow(list, ViewNotificationActivity.class);
        assertEquals("Welcome", ((TextView) one.findViewById(R.id.tvnotificationtitle)).getText().toString());
        assertEquals("Your account is ready.", ((TextView) one.findViewById(R.id.tvnotificationMsg)).getText().toString());
        assertEquals("31-Jan-2020\n 09:15:00", ((TextView) one.findViewById(R.id.tvdatetime)).getText().toString());
        // Back from a single message returns to the list.
        one.onBackPressed();
        follow(one, NotificationList.class);
    }

    @Test
    public void emptyListSaysSoAndBackGoesToTheYearOrTheDashboard() {
        NotificationList list = Robolectric.buildActivity(NotificationList.class).setup().get();
        TextView none = list.findViewById(R.id.tvmsgsw);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No notifications yet.", none.getText().toString());
        list.onBackPressed();
        // No SP_ACYear is saved yet, so Back goes to year selection.
        follow(list, ACYearActivity.class);
        // With a year saved, both Back and the toolbar icon go to MainActivity.
        settings().edit().putInt("SP_ACYear", 2021).commit();
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.toolbar_icon).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    private static RemoteMessage push(String title, String message) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        // The subtitle selects where the notification leads; "1" is the ordinary message kind used
        // in both tests.
        data.putString("subtitle", "1");
        return new RemoteMessage(data);
    }

    private static String title(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tvtitle)).getText().toString();
    }
}
