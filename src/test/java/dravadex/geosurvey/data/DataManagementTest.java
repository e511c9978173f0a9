/*
 * Drives the drawer's Data Management screen and its related activities under Robolectric, then
 * checks their effects in several places: files written under external storage, the local AllDB
 * database, toasts, and the requests and uploads recorded in Standin.state(). Each test first
 * calls signIn and seeds respondents with finished. It then opens the screen with dataManagement
 * and follows each started activity with TestSupport.follow. The helpers readCsv, table, request
 * and find read results back out of the written files and the recorded server state. Dropped
 * becomes the default HTTPS socket factory for one test, and that test restores the previous
 * factory in a finally block so later HTTPS requests work again.
 */
package dravadex.geosurvey.data;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import dravadex.geosurvey.Activities.Dashboard.DeleteAccountActivity;
import dravadex.geosurvey.Activities.Dashboard.ExportAppDataActivity;
import dravadex.geosurvey.Activities.Dashboard.GenKMLActivity;
import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.UploadAllResponsesActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.Standin;
import dravadex.geosurvey.TestSupport;
import dravadex.geosurvey.comman.AllDB;

/** Issue 5: Data Management (D5-D8, D12) from the drawer's "Data Management" screen. */
@RunWith(RobolectricTestRunner.class)
public class DataManagementTest {

    /** D5: every table of the database goes to one XML file under external storage. */
    @Test
    public void exportAppDataWritesEveryTable() throws Exception {
        // signIn also records today's sync time, so the daily status sync does not turn this
        // finished respondent back into an incomplete one before the export reads it.
        int uid = signIn();
        finished(uid, 1, "ASHA PATIL");
        MainActivity main = dataManagement();
        main.findViewById(R.id.btnexportdata).performClick();
        ExportAppDataActivity export = follow(main, ExportAppDataActivity.class);
        export.findViewById(R.id.btnexport).performClick();
        // The toast carries the absolute file path after a fixed prefix, so the path is recovered
        // by cutting off exactly that prefix's length.
        String shown = ShadowToast.getTextOfLatestToast();
        assertTrue(shown, shown.startsWith("Data exported to "));
        File file = new File(shown.substring("Data exported to ".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Survey_Export"), file.getParentFile());
        // A GONE progress bar right after the click shows the export had already finished when
        // performClick returned.
        assertEquals(View.GONE, export.findViewById(R.id.progressBar1).getVisibility());
        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        // 13 rows in Questions matches the 13 question ids (1 to 13) of set 1 that the spreadsheet
        // test answers.
        assertEquals(13, table(xml, "Questions").getElementsByTagName("row").getLength());
        assertEquals(4, table(xml, "QueTypeMaster").getElementsByTagName("row").getLength());
        Element respondent = (Element) table(xml, "RespondentDetails").getElementsByTagName("row").item(0);
        assertEquals("ASHA PATIL", respondent.getAttribute("RespondentName"));
        // Attributes hold column values as strings, so the finished status set by finished() reads
        // back as "2".
        assertEquals("2", respondent.getAttribute("Status"));
    }

    /**
     * D12: one CSV row per respondent (also one without answers; not a discarded one), choice
     * answers as option texts in the survey medium, the table's members joined; another set
     * with the same question ids mixes nothing in.
     */
    @Test
    public void spreadsheetExportHasAnswersAndTableMembers() throws Exception {
        int uid = signIn();
        int rid = finished(uid, 1, "RAMESH PATIL");
        AllDB db = new AllDB(context());
        // A second set whose question ids overlap set 1's: its questions and options stay out.
        db.InsertQueSet(2, "Village survey", "गाव सर्वेक्षण", 1, 1, 5);
        // Question id 2 also exists in set 1, so the export must select questions by set and not
        // by question id alone.
        db.InsertQuestions(2, 2, 2, "Type of main crop", "मुख्य पिकाचा प्रकार", 3, "", "", 3, 1, "0", "0");
        db.InsertQueOptions(2, 3, 2, "Tin roof", "पत्र्याचे छप्पर", 1);
        // Table question 7 and its option 3 also exist in set 1, which puts the overlap check on
        // the table-member columns as well.
        db.InsertTableQuestions(2, 7, 1, "Crop", "पीक", 1, "", "", 0, 1);
        db.InsertTableQueOptions(2, 7, 3, 1, "Kharif", "खरीप", 1);
        // Answers are indexed by question id minus one. Index 0 stays empty because finished()
        // already stored the name as question 1's answer, and question 7 is skipped because it is
        // the table question answered per member below. Choice answers hold comma-separated option
        // ids: "1,3" for question 4 is expected as "Tap,Hand pump".
        String[] answers = {"", "5", "2", "1,3", "Wagholi", "52", "", "1", "2,4", "2", "1", "PHC Wagholi", "1"};
        for (int q = 2; q <= 13; q++) {
            if (q != 7) db.InsertResponses(rid, q, answers[q - 1]);
        }
        // Each member has four columns: name, age, gender option id and comma-separated scheme
        // ids. The expected row joins the members column by column with " | ", so ages 34 and 12
        // give "34 | 12".
        String[][] members = {{"Sita", "34", "2", "1,2"}, {"Ravi", "12", "1", "1"}};
        for (int m = 0; m < 2; m++) {
            for (int col = 0; col < 4; col++) db.InsertTResponses(rid, 7, m + 1, col + 1, members[m][col]);
        }
        // Id uid*100+2 follows finished()'s numbering but gets no answers and no status change, so
        // it checks that a respondent without answers still gets a row.
        db.InsertRespondent(uid * 100 + 2, "NO ANSWERS YET", "9822000022", 1);
        // finished(uid, 3, ...) makes id uid*100+3, then status 9 marks it discarded. Only two
        // data rows are expected, so readCsv is called with 2 and the file has 3 lines including
        // the header.
        db.UpdateResponseStatus(finished(uid, 3, "DISCARDED"), 9);
        MainActivity main = dataManagement();
        main.findViewById(R.id.btnexcel).performClick();
        String[] lines = readCsv(main, 2);
        assertTrue(lines[0].startsWith("RespondentId,RespondentName,RespondentMobile,\"Name of the head of the household\","));
        assertTrue(lines[0].endsWith(",\"Willing to take part in a follow-up survey?\",\"Name\",\"Age\",\"Gender\",\"Government schemes availed\""));
        assertEquals(rid + ",\"RAMESH PATIL\",\"9822000011\",\"RAMESH PATIL\",\"5\",\"Semi-pucca\",\"Tap,Hand pump\","
                + "\"Wagholi\",\"52\",\"LPG gas\",\"Refrigerator,Smartphone\",\"2\",\"Own toilet\",\"PHC Wagholi\",\"Yes\","
                + "\"Sita | Ravi\",\"34 | 12\",\"Female | Male\",\"Ration card,Health insurance | Ration card\"", lines[1]);
        // With no answers, the first question column after the mobile is empty, which gives the
        // ",," right after the quoted mobile.
        assertTrue(lines[2].startsWith((uid * 100 + 2) + ",\"NO ANSWERS YET\",\"9822000022\",,"));
        assertEquals(3, lines.length);

        // SurveyMedium 0 switches headers and option texts to the second text passed to
        // InsertQuestions and InsertQueOptions. A new MainActivity is then built so the export
        // reads the changed setting.
        context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).edit().putInt("SurveyMedium", 0).commit();
        main = dataManagement();
        main.findViewById(R.id.btnexcel).performClick();
        lines = readCsv(main, 2);
        assertTrue(lines[0].contains(",\"घराचा प्रकार\","));
        // The gender ids 2 and 1 now map to the second-medium option texts, still joined with " |
        // ".
        assertTrue(lines[1].contains(",\"अर्धपक्के\",\"नळ,हातपंप\",") && lines[1].contains(",\"स्त्री | पुरुष\","));
    }

    /** D6: the KML button shows once a location was submitted; the file has a placemark per submitted location; a failed write says so. */
    @Test
    public void kmlHasOnePlacemarkPerSubmittedLocation() throws Exception {
        int uid = signIn();
        int asha = finished(uid, 1, "ASHA PATIL");
        int ravi = finished(uid, 2, "RAVI JOSHI");
        // No geo location is stored yet, so the KML button starts hidden.
        assertEquals(View.GONE, dataManagement().findViewById(R.id.btnkml).getVisibility());
        AllDB db = new AllDB(context());
        // Three rows are inserted but two placemarks are expected, and the first placemark carries
        // the Pune coordinates. So only the rows whose third argument is 2 count as submitted
        // locations, and the row marked 1 is left out.
        db.InsertGeoLocations(uid, asha, 1, 18.1, 73.1, "photo");
        db.InsertGeoLocations(uid, asha, 2, 18.5204, 73.8567, "Pune");
        db.InsertGeoLocations(uid, ravi, 2, 19.076, 72.8777, "Mumbai");
        MainActivity main = dataManagement();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnkml).getVisibility());
        main.findViewById(R.id.btnkml).performClick();
        GenKMLActivity kml = follow(main, GenKMLActivity.class);
        File folder = new File(Environment.getExternalStorageDirectory(), "Survey_KMLFiles");
        // The parent directory is created first so that createNewFile can put a plain file where
        // the KML folder belongs.
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the folder should be: the KML cannot be written
        kml.findViewById(R.id.btnkml).performClick();
        assertEquals("Unable to write KML file", ShadowToast.getTextOfLatestToast());
        // Removing the blocking file lets the second click create the folder and write the file.
        assertTrue(folder.delete());
        kml.findViewById(R.id.btnkml).performClick();
        assertEquals("kmlf", ShadowToast.getTextOfLatestToast());
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // Expected name: "Survey", eight digits, an underscore, six digits, ".kml".
        assertTrue(files[0].getName().matches("Survey\\d{8}_\\d{6}\\.kml"));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(files[0]);
        assertEquals("http://www.opengis.net/kml/2.2", doc.getDocumentElement().getAttribute("xmlns"));
        NodeList placemarks = doc.getElementsByTagName("Placemark");
        assertEquals(2, placemarks.getLength());
        Element first = (Element) placemarks.item(0);
        // The placemark name is the surveyor's name and the description is the respondent's name.
        assertEquals("TEST SURVEYOR", first.getElementsByTagName("name").item(0).getTextContent());
        assertEquals("ASHA PATIL", first.getElementsByTagName("description").item(0).getTextContent());
        // KML writes coordinates as longitude then latitude, so the Pune fix 18.5204, 73.8567
        // reads back as "73.8567,18.5204".
        assertEquals("73.8567,18.5204", first.getElementsByTagName("coordinates").item(0).getTextContent());
    }

    /** D7: a finished respondent is uploaded with its answers and the GPS fix, marked submitted, and the result shown. */
    @Test
    public void uploadAllSendsFinishedRespondent() throws Exception {
        int uid = signIn();
        int rid = finished(uid, 1, "ASHA PATIL");
        LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled with a last known fix so the upload has a location to
        // attach. Its latitude is checked in the uploaded locations at the end of the test.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.5204);
        fix.setLongitude(73.8567);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = dataManagement();
        main.findViewById(R.id.btnuploadall).performClick();
        UploadAllResponsesActivity upload = follow(main, UploadAllResponsesActivity.class);
        // The upload activity starts the result screen by itself, so it is followed from the
        // upload activity and not from main.
        SubmitResponseMsgActivity result = follow(upload, SubmitResponseMsgActivity.class);
        assertTrue(((TextView) result.findViewById(R.id.tvfinmsg)).getText().toString().startsWith("You have submited Response to server"));
        AllDB db = new AllDB(context());
        // A successful upload moves the respondent from the finished count to the server-submitted
        // count.
        assertEquals(1, (int) db.GetserversubmitedResponsesCount(uid));
        assertEquals(0, (int) db.GetfinishedResponsesCount(uid));
        // Matches the upload whose RespondentId equals rid, so uploads held from other tests in
        // the same state do not interfere.
        JSONObject held = find(Standin.state().getJSONArray("uploads"), "RespondentId", rid);
        // The first response's answer is the name that finished() stored as question 1's answer.
        assertEquals("ASHA PATIL", held.getJSONArray("responses").getJSONObject(0).getString("Answer"));
        assertEquals(18.5204, held.getJSONArray("locations").getJSONObject(0).getDouble("Latitude"), 1e-6);
    }

    /** D8: delete account uploads what is finished, asks the server to delete the student, wipes the app, back to sign-in. */
    @Test
    public void deleteAccountUploadsThenDeletesAndSignsOut() throws Exception {
        int uid = signIn();
        int rid = finished(uid, 1, "ASHA PATIL");
        // Delete account is an options-menu item, so MainActivity is built directly rather than
        // through the drawer.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_deleteAcc);
        DeleteAccountActivity delete = follow(main, DeleteAccountActivity.class);
        assertEquals("TEST SURVEYOR", ((TextView) delete.findViewById(R.id.tvname)).getText().toString());
        delete.findViewById(R.id.btndelete).performClick();
        follow(delete, PhoneNoActivity.class);
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        JSONObject state = Standin.state();
        // The pattern requires uid to be bounded by "[" or "," on the left and "," or "]" on the
        // right, so uid 12 does not match inside 112 or 120.
        assertTrue(state.getJSONArray("deletedStudents").toString().matches(".*[\\[,]" + uid + "[,\\]].*"));
        // request returns -1 when nothing matches, so uploaded >= 0 proves the upload was sent,
        // and the comparison proves it came before the DeleteStudent request.
        int uploaded = request(state, "SaveResponsesnew.php", "RespondentId=" + rid);
        assertTrue(uploaded >= 0 && uploaded < request(state, "pk.php/DeleteStudent/" + uid + "/", ""));
        // The wipe resets SP_UID to 0 and empties the question table, which is what sends the user
        // back to sign-in.
        assertEquals(0, context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("SP_UID", 0));
        assertEquals(0, (int) new AllDB(context()).QuesCount());
    }

    /** Nothing finished: nothing is sent. A failed upload: the status check keeps it finished, the retry page shows, and the account is not deleted. */
    @Test
    public void nothingToUploadAndFailedUpload() throws Exception {
        int uid = signIn();
        // No respondent is finished yet, so after one second of idling the upload screen has
        // started no activity.
        UploadAllResponsesActivity idle = Robolectric.buildActivity(UploadAllResponsesActivity.class).setup().get();
        TestSupport.idleFor(1000);
        assertNull(shadowOf(idle).getNextStartedActivity());

        int rid = finished(uid, 1, "ASHA PATIL");
        org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(); // the status check's client keeps a working factory
        // The current factory is saved so the finally block can restore it. Without the restore,
        // every later HTTPS request in the same JVM would fail.
        SSLSocketFactory online = HttpsURLConnection.getDefaultSSLSocketFactory();
        // From here every HTTPS request made through HttpsURLConnection fails with an IOException
        // when it opens a socket.
        HttpsURLConnection.setDefaultSSLSocketFactory(new Dropped());
        try {
            UploadAllResponsesActivity upload = Robolectric.buildActivity(UploadAllResponsesActivity.class).setup().get();
            SubmitResponseMsgActivity result = follow(upload, SubmitResponseMsgActivity.class);
            // The retry button is visible only on the failed-upload result.
            assertEquals(View.VISIBLE, result.findViewById(R.id.btnRetry).getVisibility());
            DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
            delete.findViewById(R.id.btndelete).performClick();
            // Deletion runs asynchronously, so waitFor polls until the refusal toast appears.
            waitFor("the refusal", () -> "Unable to delete account,try again later.".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(delete).getNextStartedActivity());
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(online);
        }
        // After the factory is restored the respondent is still finished and the user is still
        // signed in.
        assertEquals(1, (int) new AllDB(context()).GetfinishedResponsesCount(uid));
        assertEquals(uid, context().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("SP_UID", 0));
        JSONObject state = Standin.state();
        // The status check reached the server, but neither the upload nor the DeleteStudent
        // request did (both report -1).
        assertTrue(request(state, "getrespondentstatus.php", "RespondentId=" + rid) >= 0);
        assertEquals(-1, request(state, "SaveResponsesnew.php", "RespondentId=" + rid));
        assertEquals(-1, request(state, "pk.php/DeleteStudent/" + uid + "/", ""));
    }

    /**
     * A signed-in student who allowed camera and storage, and whose daily status sync already ran
     * today (that sync turns finished respondents the server does not hold back into incomplete).
     */
    private static int signIn() throws Exception {
        // Registers and signs in a fresh mobile number so tests do not share a user id.
        int uid = TestSupport.signIn(TestSupport.newMobile());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // UploadTime holds the current time formatted with a full month name.
        context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("UploadTime", new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss").format(new Date())).commit();
        return uid;
    }

    /** The drawer's "Data Management" screen. */
    private static MainActivity dataManagement() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The screen's views appear only after the click is processed, so waitFor polls until
        // btnexcel exists.
        waitFor("Data Management", () -> main.findViewById(R.id.btnexcel) != null);
        assertEquals("Data Management", main.getSupportActionBar().getTitle().toString());
        return main;
    }

    /** A finished respondent (status 2) of set 1 with the first answer, as the survey screens store it. */
    private static int finished(int uid, int n, String name) {
        AllDB db = new AllDB(context());
        // Respondent ids are uid*100+n: with uid 7, n 1 gives 701 and n 2 gives 702. The scheme
        // stays distinct only while n is below 100.
        int id = uid * 100 + n;
        // With n 1 the mobile is "9822000011", the value expected in the CSV row.
        db.InsertRespondent(id, name, "98220000" + n + n, 1);
        // The name is stored as question 1's answer, which is why it appears both as
        // RespondentName and as the first question column.
        db.InsertResponses(id, 1, name);
        db.UpdateResponseStatus(id, 2);
        return id;
    }

    private static String[] readCsv(MainActivity main, int rows) throws IOException {
        // The screen reports the row count and the file path in tvmsg, and both are checked before
        // reading.
        String shown = ((TextView) main.findViewById(R.id.tvmsg)).getText().toString();
        assertTrue(shown, shown.startsWith(rows + " Respondents exported to "));
        File file = new File(shown.substring((rows + " Respondents exported to ").length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Survey_ExcelFiles"), file.getParentFile());
        // Any byte-order mark U+FEFF is removed before splitting on CRLF, so the first header
        // field compares as "RespondentId".
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("\ufeff", "").split("\r\n");
    }

    /**
     * Scans every table element for the matching name attribute and fails with an AssertionError
     * if none matches.
     */
    private static Element table(Document xml, String name) {
        NodeList tables = xml.getElementsByTagName("table");
        for (int i = 0; i < tables.getLength(); i++) {
            if (name.equals(((Element) tables.item(i)).getAttribute("name"))) {
                return (Element) tables.item(i);
            }
        }
        throw new AssertionError("no table " + name);
    }

    /** The index of the first request the stand-in received that has this part and ending; -1 if none. */
    private static int request(JSONObject state, String part, String end) throws Exception {
        JSONArray requests = state.getJSONArray("requests");
        for (int i = 0; i < requests.length(); i++) {
            // An empty end matches every request, so request(state, part, "") finds the first
            // request containing part.
            if (requests.getString(i).contains(part) && requests.getString(i).endsWith(end)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first object whose key equals value. optLong reads a missing key as 0.
     */
    private static JSONObject find(JSONArray list, String key, long value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optLong(key) == value) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("the stand-in holds no " + key + " " + value);
    }

    /** The network drops: every HTTPS connection of HttpURLConnection fails. */
    private static final class Dropped extends SSLSocketFactory {
        /**
         * No cipher suites are reported, and every createSocket overload throws, including the one
         * that layers TLS over an existing socket.
         */
        public String[] getDefaultCipherSuites() { return new String[0]; }
        public String[] getSupportedCipherSuites() { return new String[0]; }
        public Socket createSocket(Socket s, String host, int port, boolean close) throws IOException { throw new IOException("connection lost"); }
        public Socket createSocket(String host, int port) throws IOException { throw new IOException("connection lost"); }
        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException { throw new IOException("connection lost"); }
        public Socket createSocket(InetAddress host, int port) throws IOException { throw new IOException("connection lost"); }
        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException { throw new IOException("connection lost"); }
    }
}
