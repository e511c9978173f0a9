/*
 * Covers InitializeActivity's first download and GetQuestionnaire2Activity's JSON download.
 * `signedUp` registers a student with year 2021 and stores SP_UID. `assertQuestionnaireStored`
 * checks the same set-1 contents for both paths. The first test expects the dashboard, empty hint
 * texts, no question after 13, and a request for the student's dynamic questions. The second test
 * uploads the student's own question and a respondent through Standin.post, then starts
 * InitializeActivity with Downloadresponse 1. It expects both MainActivity and
 * RespondentSyncActivity to start and question 14 to follow 13.
 */
package dravadex.geosurvey.signin;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.idleFor;
import static dravadex.geosurvey.TestSupport.newMobile;
import static dravadex.geosurvey.TestSupport.register;
import static dravadex.geosurvey.TestSupport.settings;
import static dravadex.geosurvey.TestSupport.requested;
import static dravadex.geosurvey.TestSupport.waitFor;
import static dravadex.geosurvey.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Login.GetQuestionnaire2Activity;
import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.Activities.Respondent.RespondentSyncActivity;
import dravadex.geosurvey.Standin;
import dravadex.geosurvey.comman.AllDB;

/** S5: the first download (SOAP GetQuestion, dynamic questions, the server's respondent count) and its JSON fallback. */
@RunWith(RobolectricTestRunner.class)
public class InitializeActivityTest {

    @Test
    public void firstDownloadFillsTheQuestionnaireAndOpensTheDashboard() throws Exception {
        int uid = signedUp();
        // The activity is built without extras, so Downloadresponse is absent here, unlike the
        // sign-in test below.
        InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class).setup().get();
        // idleFor(1000) gives the download time to run before the started activity is looked for.
        idleFor(1000);
        assertEquals(MainActivity.class.getName(), waitForStarted(init).getComponent().getClassName());
        assertQuestionnaireStored();
        // Question 5 and the table's column 1 have no hint: the empty element reads as
        // "anyType{}" and is stored as "".
        assertEquals("", new AllDB(context()).getQue(1, 5).getHintText());
        // try-with-resources closes the cursor. Joining the two columns gives "" only if both are
        // empty, because a null column would join as the text "null".
        try (android.database.Cursor hint = new AllDB(context()).getReadableDatabase().rawQuery(
                "select HintText, HintTextDev from TQuestions where QueSetId = 1 and QueId = 7 and QueNo = 1", null)) {
            assertTrue(hint.moveToFirst());
            assertEquals("", hint.getString(0) + hint.getString(1));
        }
        // Question 13 is the last of the set, so no next question exists for it.
        assertNull(new AllDB(context()).getNextQue(1, 13));
        // The logged request carries the student id and "1.0" as its last path parts.
        assertTrue(requested("GET geosurvey.example/GS2021/pk.php/GetDyQuestionnaireData/" + uid + "/1.0"));
    }

    @Test
    public void ownQuestionsAndServerRespondentsComeDownAfterSignIn() throws Exception {
        int uid = signedUp();
        // QueId and QueNo 14 put the student's own question right after the 13 standard ones.
        JSONObject own = new JSONObject().put("StudentId", uid).put("QueSetId", 1).put("QueId", 14).put("QueNo", 14)
                .put("QueText", "Distance to the bus stop").put("QueTextDev", "बस थांब्याचे अंतर").put("QueTpyeId", 1)
                .put("HintText", "").put("HintTextDev", "").put("NextQueId", 0).put("Status", 2).put("MinVal", "0").put("MaxVal", "0");
        // Seven inner arrays: the first holds one respondent, the fourth its location and the
        // sixth the own question; the rest are empty. The respondent id is uid * 100 + 1, so uid 7
        // gives 701.
        JSONArray upload = new JSONArray()
                .put(new JSONArray().put(new JSONObject().put("RespondentId", uid * 100 + 1).put("QueSetId", 1)
                        .put("RespondentName", "Sunita Jadhav").put("RespondentMobile", "9822000001").put("Status", 3)))
                .put(new JSONArray()).put(new JSONArray())
                .put(new JSONArray().put(new JSONObject().put("StudentId", uid).put("RespondentId", uid * 100 + 1).put("LocId", 1)
                        .put("Latitude", "18.52").put("Longitude", "73.85").put("LocAddress", "Pune")))
                .put(new JSONArray()).put(new JSONArray().put(own)).put(new JSONArray());
        // The upload must answer "1" once surrounding whitespace is trimmed, or the download below
        // would have nothing of the student's to fetch.
        assertEquals("1", Standin.post("/GS2021/SaveResponsesnew.php?AppVersion=1.0&RespondentId=" + (uid * 100 + 1),
                upload.toString()).trim());

        Intent intent = new Intent(context(), InitializeActivity.class).putExtra("Downloadresponse", 1);
        InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class, intent).setup().get();
        idleFor(1000);
        // The two started activities can arrive in either order. Each poll consumes one intent
        // from getNextStartedActivity, so they are collected by class name until both are present.
        Map<String, Intent> started = new HashMap<>();
        waitFor("the dashboard and the respondent download", () -> {
            Intent next = shadowOf(init).getNextStartedActivity();
            if (next != null) {
                started.put(next.getComponent().getClassName(), next);
            }
            return started.size() == 2;
        });
        assertTrue(started.containsKey(MainActivity.class.getName()));
        // The respondent download must be started with ResDVal set to 1.
        assertEquals(1, started.get(RespondentSyncActivity.class.getName()).getIntExtra("ResDVal", 0));
        AllDB db = new AllDB(context());
        assertEquals("Distance to the bus stop", db.getQue(1, 14).getQueText());
        // The downloaded own question is linked in, so the question after 13 is now 14 instead of
        // none.
        assertEquals(Integer.valueOf(14), db.getNextQue(1, 13).getQueId());
    }

    @Test
    public void soapFallbackDownloadsTheQuestionnaireAsJson() {
        Standin.start();
        // Only Standin.start() precedes this activity; no student is registered for the JSON path.
        GetQuestionnaire2Activity fallback = Robolectric.buildActivity(GetQuestionnaire2Activity.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitForStarted(fallback).getComponent().getClassName());
        assertQuestionnaireStored();
    }

    /**
     * Registers with year "2021" and commits SP_UID so InitializeActivity finds a signed-in
     * student.
     */
    private static int signedUp() throws Exception {
        int uid = register(newMobile(), "dev-init", "2021");
        settings().edit().putInt("SP_UID", uid).commit();
        return uid;
    }

    /**
     * Set 1 must be named "Household survey" with 13 questions. Question 3 has 3 options. Question
     * 7 is a table with 4 rows, and its column 3 has 3 options.
     */
    private static void assertQuestionnaireStored() {
        AllDB db = new AllDB(context());
        assertEquals("Household survey", db.GetQsetName(1));
        assertEquals(Integer.valueOf(13), db.QuesCount());
        assertEquals("Type of house", db.getQue(1, 3).getQueText());
        assertEquals(3, db.getQueOptions(1, 3).size());
        assertEquals(4, db.getTQues(1, 7).size());
        assertEquals(3, db.getTQueOptions(1, 7, 3).size());
    }
}
