/*
 * Follows the dashboard's questionnaire-download button through DownloadQuestionnaireActivity and
 * back to MainActivity. A student is registered with year 2021, stored locally with AllDB, and put
 * into the settings as the signed-in user. MainActivity should then show the download button. The
 * download screen is opened with no network, and the connection is restored before its button is
 * tapped. The test expects 13 stored questions afterwards and the dashboard button hidden.
 */
package dravadex.geosurvey.signin;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.register;
import static dravadex.geosurvey.TestSupport.settings;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.DownloadQues.DownloadQuestionnaireActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

/** S6: the dashboard offers the questionnaire download while none is stored; a connection that returns is used. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQuestionnaireActivityTest {

    @Test
    public void dashboardOffersTheDownloadUntilAQuestionnaireIsStored() throws Exception {
        String mobile = newMobile();
        int uid = register(mobile, "dev-download", "2021");
        // The local student row for uid is needed because the dashboard is built straight from the
        // settings, without passing through registration.
        new AllDB(context()).InsertStudent(uid, mobile, "TEST SURVEYOR", 1, 2, "7", "t@example.org", "A", "", 1);
        // commit() writes synchronously, so SP_UID and SP_ACYear are already in place when
        // MainActivity reads them during setup().
        settings().edit()
                .putInt("SP_UID", uid).putInt("SP_ACYear", 2021).commit();
        // Both permissions are granted before MainActivity is built, so its setup runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("StudId", uid)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View offer = main.findViewById(R.id.btndownloadques);
        // No questionnaire is stored yet, so the download offer has to be visible.
        assertEquals(View.VISIBLE, offer.getVisibility());
        offer.performClick();

        // Offline when the screen opens; the connection returns before the tap.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the exact same connection can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device offline while follow() creates
        // DownloadQuestionnaireActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        DownloadQuestionnaireActivity download = follow(main, DownloadQuestionnaireActivity.class);
        // The connection is restored only after creation, so the tap must check the network again
        // rather than reuse what it saw on opening.
        shadowOf(cm).setActiveNetworkInfo(online);
        download.findViewById(R.id.btndownload).performClick();
        MainActivity after = follow(download, MainActivity.class);
        // 13 is the same question count that InitializeActivityTest expects for question set 1.
        assertEquals(Integer.valueOf(13), new AllDB(context()).ChkQuestionnaire());
        shadowOf(Looper.getMainLooper()).idle();
        // The idle lets the new dashboard finish its setup, after which the offer is GONE because
        // a questionnaire now exists.
        assertEquals(View.GONE, after.findViewById(R.id.btndownloadques).getVisibility());
    }
}
