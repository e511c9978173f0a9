/*
 * Drives the signed-in dashboard under Robolectric. Most tests sign in a fresh student through
 * TestSupport, open StartActivity from the launcher intent and follow it to MainActivity. They
 * then tap drawer items, menu items and buttons and check which fragment or activity comes up.
 * Server effects are read from Standin.state(), and local effects from AllDB and the AppSettings
 * preferences. Replies are awaited with waitFor, which idles the main looper until a condition
 * holds. Failures are produced by clearing the active network, by pointing AppURL at an
 * unreachable port, or by swapping the TLS socket factory.
 */
package dravadex.geosurvey.dashboard;

import static dravadex.geosurvey.TestSupport.context;
import static dravadex.geosurvey.TestSupport.follow;
import static dravadex.geosurvey.TestSupport.waitFor;
import static dravadex.geosurvey.TestSupport.waitForStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import dravadex.geosurvey.Activities.Dashboard.AboutUsActivity;
import dravadex.geosurvey.Activities.Dashboard.DeleteAccountActivity;
import dravadex.geosurvey.Activities.Dashboard.ExportAppDataActivity;
import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.StartActivity;
import dravadex.geosurvey.Activities.Dashboard.UpdateTeacherOTPActivity;
import dravadex.geosurvey.Activities.Help.HelpActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.Activities.Notification.NotificationList;
import dravadex.geosurvey.Activities.Respondent.RespondentList;
import dravadex.geosurvey.Activities.Respondent.RespondentSyncActivity;
import dravadex.geosurvey.Activities.Respondent.SyncResponsestatusActivity;
import dravadex.geosurvey.Activities.Settings.URLChangeActivity;
import dravadex.geosurvey.Activities.Survey.QueTextActivity;
import dravadex.geosurvey.Activities.Survey.RespondentActivity;
import dravadex.geosurvey.Activities.ViewPractical.BookLangActivity;
import dravadex.geosurvey.Activities.ViewPractical.ViewBookActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.ShadowPdfRenderer;
import dravadex.geosurvey.Standin;
import dravadex.geosurvey.TestSupport;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.AppUpdateUnSch;
import dravadex.geosurvey.ui.Profile.ProfileFragment;
import dravadex.geosurvey.ui.Questionnaire.QuestionnaireFragment;
import dravadex.geosurvey.ui.export.ExportFragment;
import dravadex.geosurvey.ui.home.HomeFragment;
import dravadex.geosurvey.ui.settings.SettingsFragment;

/** Issue 4: the dashboard (drawer, options menu, profile and teacher code, settings, about, URLs, version check). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Set by launch() or by the version-check test and read by student(). JUnit makes a new
     * instance for each test, so the value never carries over between tests.
     */
    private int uid;

    /**
     * A signed-in student launched from the launcher intent up to the dashboard, which StartActivity
     * opens on the device check's reply.
     */
    private MainActivity launch() throws Exception {
        // signIn leaves SP_UID, SP_ACYear and the downloaded questionnaire in place, which is why
        // StartActivity routes to the dashboard and not to the phone screen.
        uid = TestSupport.signIn(TestSupport.newMobile());
        StartActivity start = start();
        MainActivity main = follow(start, MainActivity.class);
        // getIntExtra falls back to 0 when StudId is missing, so a missing or wrong extra fails
        // here.
        assertEquals(uid, main.getIntent().getIntExtra("StudId", 0));
        return main;
    }

    private static StartActivity start() {
        Application app = (Application) context();
        // Permissions are granted before the activity is built, so any checks it makes during
        // setup find them already granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // One second of looper time lets StartActivity's delayed work run; callers then wait for
        // whatever it started.
        TestSupport.idleFor(1000);
        return start;
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shows(MainActivity main, Class<? extends Fragment> fragment, String title) {
        // The fragment is compared by exact class, so a subclass would not match.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(fragment, shown.getClass());
        assertEquals(title, main.getSupportActionBar().getTitle().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches Standin's students list for this test's uid. getJSONArray and getInt throw
     * JSONException when a list or field is missing, and that fails the test.
     */
    private JSONObject student() throws Exception {
        JSONArray students = Standin.state().getJSONArray("students");
        for (int i = 0; i < students.length(); i++) {
            if (students.getJSONObject(i).getInt("StudentId") == uid) {
                return students.getJSONObject(i);
            }
        }
        throw new AssertionError("the stand-in holds no student " + uid);
    }

    @Test
    public void drawerOpensEachScreenWithItsTitleAndBackReturnsHome() throws Exception {
        MainActivity main = launch();
        shadowOf(Looper.getMainLooper()).idle();
        shows(main, HomeFragment.class, "Home");
        // A fresh student is allowed five surveys and has taken none. Set 1 was already downloaded
        // by signIn, so the download button stays hidden.
        assertEquals("Surveys allowed : 5", text(main, R.id.tvsurveycnt));
        assertEquals("0", text(main, R.id.tvtotal));
        assertEquals(View.GONE, main.findViewById(R.id.btndownloadques).getVisibility());
        click(main, R.id.btnnewsurvey);
        // waitForStarted pops the started intent from the queue, so each later check sees only
        // newer starts. The started activity is never built, so main stays the screen in use.
        assertEquals(RespondentActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        click(main, R.id.btnrespondents);
        assertEquals(RespondentList.class.getName(), waitForStarted(main).getComponent().getClassName());

        drawer(main, R.id.nav_gallery);
        shows(main, ProfileFragment.class, "Profile");
        drawer(main, R.id.nav_slideshow);
        shows(main, QuestionnaireFragment.class, "Questionnaire");
        RecyclerView sets = main.findViewById(R.id.recycler_view);
        // Exactly one questionnaire set is listed: the one signIn downloaded.
        assertEquals(1, sets.getAdapter().getItemCount());
        drawer(main, R.id.nav_tools);
        shows(main, SettingsFragment.class, "Settings");
        drawer(main, R.id.nav_share);
        shows(main, ExportFragment.class, "Data Management");
        click(main, R.id.btnexportdata);
        assertEquals(ExportAppDataActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

        drawer(main, R.id.nav_noti);
        // Notifications and Help are separate activities, not fragments in the nav host.
        assertEquals(NotificationList.class.getName(), waitForStarted(main).getComponent().getClassName());
        drawer(main, R.id.nav_help);
        assertEquals(HelpActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

        // Back from another destination returns to HomeFragment with the title "Home".
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        shows(main, HomeFragment.class, "Home");
    }

    @Test
    public void logoutTellsServerClearsSettingsAndNextLaunchAsksForPhone() throws Exception {
        MainActivity main = launch();
        // The preferences are checked right after the click without idling, which shows that
        // logout clears them synchronously.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        SharedPreferences settings = context().getSharedPreferences("AppSettings", 0);
        assertFalse(settings.contains("SP_UID"));
        assertFalse(settings.contains("SP_ACYear"));
        assertFalse(settings.contains("SurveyMedium"));
        assertTrue(main.isFinishing());
        assertEquals(PhoneNoActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        // The server call finishes later, so the test polls statusLog for an entry with this
        // StudentId and Status 2.
        waitFor("the logout on the stand-in", () -> {
            try {
                JSONArray log = Standin.state().getJSONArray("statusLog");
                for (int i = 0; i < log.length(); i++) {
                    if (log.getJSONObject(i).getInt("StudentId") == uid && log.getJSONObject(i).getInt("Status") == 2) {
                        return true;
                    }
                }
                return false;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a JSONException is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        // A new launch, with the settings now cleared, routes to the phone number screen.
        assertEquals(PhoneNoActivity.class.getName(), waitForStarted(start()).getComponent().getClassName());
    }

    @Test
    public void optionsMenuOpensEachScreenAndAboutLeadsToUrls() throws Exception {
        MainActivity main = launch();
        // items and screens are parallel arrays: index i pairs a menu id with the activity it must
        // start.
        int[] items = {R.id.action_expdata, R.id.action_getdata, R.id.action_deleteAcc, R.id.action_UpdateStatus};
        Class<?>[] screens = {ExportAppDataActivity.class, RespondentSyncActivity.class, DeleteAccountActivity.class,
                SyncResponsestatusActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), waitForStarted(main).getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.action_AboutUs);
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        assertEquals("GeoSurvey", text(about, R.id.tvappname));
        // The version shown is the manifest versionName, "1.0", with the same prefix Help uses for
        // the id.
        assertEquals("Version : 1.0", text(about, R.id.tvversion));
        assertEquals("Student Id : " + uid, text(about, R.id.tvuid));
        click(about, R.id.btnurl);
        URLChangeActivity urls = follow(about, URLChangeActivity.class);
        // Back on the URL screen starts AboutUsActivity explicitly rather than only finishing.
        urls.onBackPressed();
        assertEquals(AboutUsActivity.class.getName(), waitForStarted(urls).getComponent().getClassName());
    }

    @Test
    public void urlScreenRevealsFormAfterFiveTapsAndListsAddedUrl() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_AboutUs);
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        click(about, R.id.btnurl);
        URLChangeActivity urls = follow(about, URLChangeActivity.class);
        ListView list = urls.findViewById(R.id.listView1);
        // Two URLs are listed before anything is added.
        assertEquals(2, list.getAdapter().getCount());
        // Four taps on the toolbar icon leave the form hidden; the fifth reveals it and shows the
        // "Step 5" toast.
        for (int i = 0; i < 4; i++) {
            click(urls, R.id.toolbar_icon);
        }
        assertEquals(View.GONE, urls.findViewById(R.id.rout).getVisibility());
        click(urls, R.id.toolbar_icon);
        assertEquals(View.VISIBLE, urls.findViewById(R.id.rout).getVisibility());
        assertEquals("Step 5", ShadowToast.getTextOfLatestToast());
        ((EditText) urls.findViewById(R.id.edurl)).setText("https://geosurvey.example/GS2021/");
        click(urls, R.id.btnAdd);
        // The added URL becomes the third entry, index 2, both in the list's adapter and in
        // AllDB.getServerUrls.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("https://geosurvey.example/GS2021/", ((TextView) row.findViewById(R.id.tvurlname)).getText().toString());
        assertEquals("https://geosurvey.example/GS2021/", new AllDB(context()).getServerUrls().get(2).getURLName());
    }

    /** The profile opened while offline; once the network is back, the code is checked and saved, after a failed try. */
    @Test
    public void profileShowsStudentAndSavesVerifiedTeacherCode() throws Exception {
        MainActivity main = launch();
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back once the profile has opened with
        // no network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        drawer(main, R.id.nav_gallery);
        // The network is restored before any verify tap, so the checks below reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals("TEST SURVEYOR", text(main, R.id.edName));
        assertEquals("Arts", text(main, R.id.edStream));
        assertEquals("English", text(main, R.id.edMedium));
        EditText code = main.findViewById(R.id.edOTP);
        code.setText("ZPWAGHOLI02");
        click(main, R.id.tvverify);
        // The first code is refused, and the confirmation checkbox stays hidden.
        waitFor("the refusal", () -> text(main, R.id.tvschool).equals("Invalid Teacher's Code"));
        assertEquals(View.GONE, main.findViewById(R.id.chkconfirmschool).getVisibility());
        code.setText("ZPWAGHOLI01");
        click(main, R.id.tvverify);
        waitFor("the school", () -> text(main, R.id.tvschool).equals("Zilla Parishad Primary School, Wagholi"));
        click(main, R.id.chkconfirmschool);
        // Ticking the confirmation is what reveals the Next button.
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonNext).getVisibility());
        // The update's connection fails (the Apache client's TLS handshake finds nothing to trust).
        SSLSocketFactory https = SSLSocketFactory.getSocketFactory();
        // The private socketfactory field of Apache's shared default SSLSocketFactory is saved so
        // it can be restored afterwards.
        Object working = ReflectionHelpers.getField(https, "socketfactory");
        SSLContext refusing = SSLContext.getInstance("TLS");
        // An SSLContext with an empty TrustManager array trusts no certificate, so every handshake
        // through it fails.
        refusing.init(null, new TrustManager[0], null);
        ReflectionHelpers.setField(https, "socketfactory", refusing.getSocketFactory());
        try {
            click(main, R.id.buttonNext);
            waitFor("the failure", () -> "Unable to Update Teacher Code...".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so that the second Next below connects normally, even if the
            // wait above failed.
            ReflectionHelpers.setField(https, "socketfactory", working);
        }
        // The failed update leaves the local teacher code empty.
        assertEquals("", new AllDB(context()).GetTeacherCode(uid));
        click(main, R.id.buttonNext);
        waitFor("the update", () -> "Teacher Code Updated Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ZPWAGHOLI01", new AllDB(context()).GetTeacherCode(uid));
        // After success, the code is stored both in AllDB and in Standin's student record.
        assertEquals("ZPWAGHOLI01", student().getString("TeacherOTP"));
    }

    @Test
    public void teacherCodeScreenRefusedCodeChangesNothingThenKnownCodeIsSaved() throws Exception {
        MainActivity main = launch();
        click(main, R.id.btnrespondents);
        RespondentList respondents = follow(main, RespondentList.class);
        // The da tap in RespondentList starts UpdateTeacherOTPActivity, which is built below while
        // offline.
        click(respondents, R.id.da);
        // Offline when the screen opens; the connection returns before the taps.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        UpdateTeacherOTPActivity screen = follow(respondents, UpdateTeacherOTPActivity.class);
        shadowOf(cm).setActiveNetworkInfo(online);
        EditText code = screen.findViewById(R.id.edOTP);
        code.setText("NMVPUNE2021");
        click(screen, R.id.tvverify);
        waitFor("the school", () -> text(screen, R.id.tvschool).equals("Nutan Marathi Vidyalaya, Pune"));
        click(screen, R.id.chkconfirmschool);
        code.setText("NMVPUNE2022");
        // Drops any starts queued by verify and confirm, so the null peek later only reflects the
        // failed updates.
        shadowOf(screen).clearNextStartedActivities();
        // The server cannot be reached: the update is reported as failed.
        ReflectionHelpers.setField(screen, "AppURL", "https://geosurvey.example:1/GS2021/");
        click(screen, R.id.buttonNext);
        waitFor("the failure", () -> "Unable to Update Teacher Code...".equals(ShadowToast.getTextOfLatestToast()));
        ReflectionHelpers.setField(screen, "AppURL", "https://geosurvey.example/GS2021/");
        // The earlier failure toast is cleared so that the wait below can only be satisfied by a
        // new toast.
        ShadowToast.reset();
        click(screen, R.id.buttonNext);
        // With the real URL, the changed code is refused by the server and shows the same toast as
        // the connection failure.
        waitFor("the refusal", () -> "Unable to Update Teacher Code...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", new AllDB(context()).GetTeacherCode(uid));
        assertEquals("", student().getString("TeacherOTP"));
        // peekNextStartedActivity does not remove from the queue; null means neither failed update
        // left the screen.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        code.setText("NMVPUNE2021");
        click(screen, R.id.buttonNext);
        waitFor("the update", () -> "Teacher Code Updated Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NMVPUNE2021", new AllDB(context()).GetTeacherCode(uid));
        assertEquals("NMVPUNE2021", student().getString("TeacherOTP"));
        // A successful update returns to MainActivity.
        assertEquals(MainActivity.class.getName(), waitForStarted(screen).getComponent().getClassName());
    }

    @Test
    public void settingsMediumIsStoredAndQuestionScreenFollowsIt() throws Exception {
        MainActivity main = launch();
        drawer(main, R.id.nav_tools);
        RadioGroup medium = main.findViewById(R.id.radioGroup1);
        // signIn stored SurveyMedium 1, so the second radio button starts checked; index and
        // stored value match.
        assertTrue(((RadioButton) medium.getChildAt(1)).isChecked());
        medium.getChildAt(0).performClick();
        click(main, R.id.buttonSave);
        // Choosing the first button stores 0. The -1 default tells a missing key apart from a
        // stored 0.
        assertEquals(0, context().getSharedPreferences("AppSettings", 0).getInt("SurveyMedium", -1));
        // Saving starts a new MainActivity, which must idle before its home buttons are usable.
        MainActivity home = follow(main, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        click(home, R.id.btnnewsurvey);
        RespondentActivity respondent = follow(home, RespondentActivity.class);
        // With medium 0, the set title is shown in Devanagari, and the question text puts
        // Devanagari first and English on a second line.
        assertEquals("घरगुती सर्वेक्षण", text(respondent, R.id.tvQSet));
        ((EditText) respondent.findViewById(R.id.editName)).setText("RAMESH PATIL");
        ((EditText) respondent.findViewById(R.id.editPhoneNo)).setText("9876543210");
        click(respondent, R.id.buttonStart);
        QueTextActivity question = follow(respondent, QueTextActivity.class);
        assertEquals("कुटुंबप्रमुखाचे नाव\nName of the head of the household", text(question, R.id.tvQues));
    }

    @Test
    public void helpShowsStudentIdAndLoadsHelpPage() throws Exception {
        MainActivity main = launch();
        drawer(main, R.id.nav_help);
        HelpActivity help = follow(main, HelpActivity.class);
        assertEquals("Student Id : " + uid, text(help, R.id.tvmsg));
        // The help page URL is the server base followed by AppHelp.html.
        assertEquals("https://geosurvey.example/GS2021/AppHelp.html",
                shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void bookPagesThroughTheChosenLanguagesBook() throws Exception {
        MainActivity main = launch();
        drawer(main, R.id.nav_help);
        HelpActivity help = follow(main, HelpActivity.class);
        click(help, R.id.btnbook);
        BookLangActivity lang = follow(help, BookLangActivity.class);
        click(lang, R.id.btndev);
        // btndev passes lang 1. The intent is popped here, so the next wait sees only the English
        // choice.
        assertEquals(1, waitForStarted(lang).getIntExtra("lang", 0));
        click(lang, R.id.btneng);
        ActivityController<ViewBookActivity> shown = Robolectric.buildActivity(ViewBookActivity.class, waitForStarted(lang)).setup();
        ViewBookActivity book = shown.get();
        // The chosen book is copied byte for byte from assets into the cache directory before it
        // is rendered.
        assertArrayEquals(asset("Engbook.pdf"), Files.readAllBytes(new File(context().getCacheDir(), "Engbook.pdf").toPath()));
        assertTrue(((ImageView) book.findViewById(R.id.pdf_image)).getDrawable() instanceof BitmapDrawable);
        assertPage(book, 0, false, true);
        click(book, R.id.button_next_doc);
        assertPage(book, 1, true, false);
        // A full stop and restart cycle keeps the reader on page 1, with previous enabled and next
        // disabled.
        shown.pause().stop().restart().start().resume();
        assertPage(book, 1, true, false);
        click(book, R.id.button_pre_doc);
        assertPage(book, 0, false, true);
    }

    /** Help's own book screen (nothing opens it yet) also comes back on its page after a stop. */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void helpBookComesBackOnItsPageAfterAStop() {
        ActivityController<dravadex.geosurvey.Activities.Help.ViewBookActivity> shown =
                Robolectric.buildActivity(dravadex.geosurvey.Activities.Help.ViewBookActivity.class).setup();
        click(shown.get(), R.id.button_next_doc);
        shown.pause().stop().restart().start().resume();
        assertPage(shown.get(), 1, true, false);
    }

    /** A copy in the cache that was cut short cannot be opened: both book screens start and stop without it. */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void bookCutShortInTheCacheStartsAndStopsWithoutIt() throws Exception {
        for (String name : new String[] {"DevBook.pdf", "Engbook.pdf"}) {
            byte[] pdf = asset(name);
            // Cutting each cached copy to half its length makes it unopenable. Both screens must
            // then start and stop with no drawable shown.
            Files.write(new File(context().getCacheDir(), name).toPath(), Arrays.copyOf(pdf, pdf.length / 2));
        }
        // Help's ViewBookActivity is built with no intent and taken through pause and stop.
        Robolectric.buildActivity(dravadex.geosurvey.Activities.Help.ViewBookActivity.class).setup().pause().stop();
        BookLangActivity lang = Robolectric.buildActivity(BookLangActivity.class).setup().get();
        click(lang, R.id.btneng);
        ActivityController<ViewBookActivity> shown = Robolectric.buildActivity(ViewBookActivity.class, waitForStarted(lang)).setup();
        assertNull(((ImageView) shown.get().findViewById(R.id.pdf_image)).getDrawable());
        shown.pause().stop();
    }

    private static void assertPage(Activity book, int index, boolean previous, boolean next) {
        // currentPage is read by reflection. Both ViewBookActivity classes keep a field under that
        // name.
        PdfRenderer.Page page = ReflectionHelpers.getField(book, "currentPage");
        assertEquals(index, page.getIndex());
        assertEquals(previous, book.findViewById(R.id.button_pre_doc).isEnabled());
        assertEquals(next, book.findViewById(R.id.button_next_doc).isEnabled());
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = context().getAssets().open(name)) {
            // Reads the whole asset so it can be compared with the cached copy.
            return in.readAllBytes();
        }
    }

    @Test
    public void launchWithOlderAppVersionOpensUpdateScreen() throws Exception {
        uid = TestSupport.signIn(TestSupport.newMobile());
        // Lowers the installed versionName, so StartActivity's version check finds the app out of
        // date.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
        StartActivity start = start();
        final Intent[] update = new Intent[1];
        // Keeps popping started intents until one names AppUpdateUnSch, skipping any others
        // started first.
        waitFor("the update screen", () -> {
            Intent next = shadowOf(start).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(AppUpdateUnSch.class.getName())) {
                update[0] = next;
            }
            return update[0] != null;
        });
        // The flags must be exactly CLEAR_TOP and NEW_TASK, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, update[0].getFlags());
        assertEquals("New Version Available", ShadowToast.getTextOfLatestToast());
        AppUpdateUnSch screen = Robolectric.buildActivity(AppUpdateUnSch.class, update[0]).setup().get();
        assertEquals("A new version of the app is available", text(screen, R.id.tvmsg));
        click(screen, R.id.btnclose);
        // Tapping close finishes the update screen.
        assertTrue(screen.isFinishing());
    }
}
