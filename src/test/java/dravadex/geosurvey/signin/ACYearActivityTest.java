/*
 * Exercises ACYearActivity under Robolectric, from the year list to its Next button. `open` calls
 * Standin.start() and builds the activity for a given student id. `pick` fills the list, taps a
 * row's radio button, checks that row's label and presses Next. One test registers a student with
 * no year and expects row 1 to be saved as 2021, in the settings and in the student record, before
 * InitializeActivity starts. The other opens with id 0 and expects messages and no navigation.
 */
package dravadex.geosurvey.signin;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.held;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.register;
import static dravadex.geosurvey.TestSupport.settings;
import static dravadex.geosurvey.TestSupport.waitFor;
import static dravadex.geosurvey.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dravadex.geosurvey.Activities.Login.ACYearActivity;
import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.Standin;

/** S4: the academic year list and ACYear1.php. */
@RunWith(RobolectricTestRunner.class)
public class ACYearActivityTest {

    @Test
    public void chosenYearIsStoredAndTheDownloadStarts() throws Exception {
        // The empty third argument leaves the student without an academic year, so this student is
        // one who still has to choose a year.
        int uid = register(newMobile(), "dev-year", "");
        ACYearActivity year = open(uid);
        pick(year, 1);
        Intent next = waitForStarted(year);
        assertEquals(InitializeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("Downloadresponse", 0));
        // Row 1 is labelled "2021-22", and the stored value is 2021, the first year of that label.
        assertEquals(2021, settings().getInt("SP_ACYear", 0));
        // The chosen year must also reach the student record that held reads, not only the local
        // settings.
        assertEquals(2021, held("students", "StudentId", uid).optInt("ACYear"));
    }

    @Test
    public void refusedYearStaysWithAMessage() {
        ACYearActivity year = open(0);
        // Next before any year is chosen asks for one and sends nothing.
        shadowOf((ListView) year.findViewById(R.id.listviewACYear)).populateItems();
        // buttonNext is reached as a static field of ACYearActivity rather than through
        // findViewById.
        ACYearActivity.buttonNext.performClick();
        assertEquals("Please Select Academic Year", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(year).getNextStartedActivity());
        pick(year, 0);
        waitFor("the refusal", () -> "Academic Year not updated please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Reading with default -1 and expecting 0 shows that a 0 is actually written under
        // SP_ACYear even though the year was refused.
        assertEquals(0, settings().getInt("SP_ACYear", -1));
        // Draining the main looper first means any start queued by the refusal would already be
        // recorded when the null is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(year).getNextStartedActivity());
    }

    /**
     * Standin.start() runs before the activity is built; the student id travels as the "StudId"
     * extra.
     */
    private static ACYearActivity open(int uid) {
        Standin.start();
        Intent intent = new Intent(context(), ACYearActivity.class).putExtra("StudId", uid);
        return Robolectric.buildActivity(ACYearActivity.class, intent).setup().get();
    }

    private static void pick(ACYearActivity year, int row) {
        ListView list = year.findViewById(R.id.listviewACYear);
        shadowOf(list).populateItems();
        list.getChildAt(row).findViewById(R.id.radio_button).performClick();
        // Idling after the radio click lets the selection handlers run before the label is read
        // and Next is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 must read "2020-21" and row 1 "2021-22", so a change in row order fails here
        // before Next is pressed.
        assertEquals(row == 0 ? "2020-21" : "2021-22",
                ((TextView) list.getChildAt(row).findViewById(R.id.txtACYear)).getText().toString());
        ACYearActivity.buttonNext.performClick();
    }
}
