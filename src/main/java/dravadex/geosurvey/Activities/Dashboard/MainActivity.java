/*
 * Runs the dashboard screen. A navigation drawer sets the static navItemIndex and CURRENT_TAG, and
 * loadHomeFragment then swaps the matching fragment into nav_host_fragment. The toolbar menu opens
 * other screens. Its logout item tells the server when online, clears the AppSettings preferences
 * and returns to phone-number entry. On creation it requests camera and storage permission and
 * reads the app version and base URL. It runs a status update when datediffsatus reports at least
 * one whole day since the stored upload time, or finds no stored time. Because navItemIndex and
 * CURRENT_TAG are static, they outlive recreation. The menu, the title array and getHomeFragment
 * must all agree on the same index numbering.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import dravadex.geosurvey.Activities.Help.HelpActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.Activities.Notification.NotificationList;
import dravadex.geosurvey.Activities.Respondent.RespondentSyncActivity;
import dravadex.geosurvey.Activities.Respondent.SyncResponsestatusActivity;
import dravadex.geosurvey.Interfaces.Updatelogout;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.Globals;
import dravadex.geosurvey.comman.StatusUpdateSch;
import dravadex.geosurvey.ui.Notification.NotificationFragment;
import dravadex.geosurvey.ui.Profile.ProfileFragment;
import dravadex.geosurvey.ui.Questionnaire.QuestionnaireFragment;
import dravadex.geosurvey.ui.export.ExportFragment;
import dravadex.geosurvey.ui.home.HomeFragment;
import dravadex.geosurvey.ui.settings.SettingsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends AppCompatActivity {

    DrawerLayout drawer;
    NavigationView navigationView;
    Intent mIntent;
    Connectivity connectivity;
    Boolean conn;
    Integer lUID=0;
    /**
     * Starts at 1 so that if datediffsatus fails before assigning, the value it returns still
     * triggers the status update in onCreate.
     */
    long differenceindays=1;

    /**
     * Static, so it survives activity recreation; onCreate resets it to 0 only when there is no
     * saved state.
     */
    public static int navItemIndex = 0;

    // tags used to attach the fragments
    private static final String TAG_HOME = "Balbharati GeoSurvey";
    private static final String TAG_Profile = "Profile";
    private static final String TAG_Questionnaire = "Questionnaire";
    private static final String TAG_Settings = "Settings";
    private static final String TAG_Noti = "Notifications";
    private static final String TAG_Help = "Help";

    private static final String TAG_Data = "Data Management";

    /**
     * Serves both as the fragment tag used for the duplicate check in loadHomeFragment and as the
     * title restored in onCreate after recreation.
     */
    public static String CURRENT_TAG = TAG_HOME;


    // toolbar titles respected to selected nav menu item
    private String[] activityTitles;

    private Handler mHandler;
    private Toolbar toolbar;
    private View navHeader;
    // flag to load home fragment when user presses back key
    private boolean shouldLoadHomeFragOnBackPress = true;
    private AppBarConfiguration mAppBarConfiguration;
    String AppVersion="",AppURL="",Uploaddatetime="";
    StatusUpdateSch StatusUpdateTimer=new StatusUpdateSch();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mIntent = getIntent();
        Integer lUID = mIntent.getIntExtra("StudId",0);
        mHandler = new Handler();

        // The camera and storage permissions are requested together, but only when camera
        // permission is missing, so a granted camera skips the whole request.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[] {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }



        AppVersion=new GetAppVersion().getversioninformation(MainActivity.this);
        Globals g = new Globals(this);
        AppURL = g.app_url;


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button is hidden as soon as its listener is set, so the placeholder snackbar appears
        // only if something shows the button again.
        fab.hide();
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);


        navHeader = navigationView.getHeaderView(0);
        // setToolbarTitle indexes this array by navItemIndex, so it needs an entry for every index
        // the drawer can set (0 to 4 here).
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);
        setUpNavigationView();
        // On a fresh start the activity resets to home and loads it. On recreation the fragment
        // manager restores the fragment, so only the title is set. Bundle.getBoolean returns false
        // for a missing key, so the title is set unless the saved state says the drawer was open.
        if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }
        else
        {
            if (!savedInstanceState.getBoolean("isDrawerOpen")) {
                setTitle(CURRENT_TAG);
            }
        }
        connectivity = new Connectivity();
        conn = connectivity.isConnected(MainActivity.this);

        Uploaddatetime=getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getString("UploadTime","");
        differenceindays=datediffsatus();

        // A value of 1 or more means at least 86,400,000 ms since the last upload, no stored
        // upload time, or a failed parse; any of these runs the status update.
        if(differenceindays>0)
        {
            new StatusUpdateSch().ExecuteUpdateStatus(MainActivity.this);
        }
    }

    /**
     * Syncs the drawer check mark and the toolbar title before the duplicate check, so reselecting
     * the current item still updates both.
     */
    private void loadHomeFragment() {
        selectNavMenu();
        setToolbarTitle();
// if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            drawer.closeDrawers();
            return;
        }
        // The replace is posted to the handler rather than run inline, so the drawer starts
        // closing without waiting for the new fragment.
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getHomeFragment();
                FragmentTransaction fragmentTransaction =
                        getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                // The replacement is tagged with CURRENT_TAG so that the findFragmentByTag check
                // above recognises it on the next selection.
                fragmentTransaction.replace(R.id.nav_host_fragment, fragment, CURRENT_TAG);
                // commitAllowingStateLoss avoids the exception a plain commit throws if the posted
                // runnable runs after the state has been saved.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
// add the fragment switch to the message queue
        mHandler.post(mPendingRunnable);
//Closing drawer on item click
        drawer.closeDrawers();
// refresh toolbar menu
        invalidateOptionsMenu();
    }
/**
 * Maps navItemIndex to a new fragment instance. The drawer listener in this class sets only
 * indexes 0 to 4, and any unmatched index yields HomeFragment.
 */
private Fragment getHomeFragment() {
        switch (navItemIndex) {
        case 0:
        return new HomeFragment();
        case 1:
        return new ProfileFragment();
        case 2:
        return new QuestionnaireFragment();
        case 3:
        return new SettingsFragment();
        case 4:
        return new ExportFragment();
        case 5:
        return  new NotificationFragment();

                     default:
        return new HomeFragment();
        }
        }
private void setUpNavigationView() {
    navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            // Five items set an index and tag and fall through to loadHomeFragment. The
            // notification and help items start separate activities and return early, leaving
            // navItemIndex and CURRENT_TAG unchanged.
            switch (menuItem.getItemId()) {
                case R.id.nav_home:
                    navItemIndex = 0;
                    CURRENT_TAG = TAG_HOME;
                    break;
                case R.id.nav_gallery:
                    navItemIndex = 1;
                    CURRENT_TAG = TAG_Profile;
                    break;
                case R.id.nav_slideshow:
                    navItemIndex = 2;
                    CURRENT_TAG = TAG_Questionnaire;
                    break;
                case R.id.nav_tools:
                    navItemIndex = 3;
                    CURRENT_TAG = TAG_Settings;
                    break;
                case R.id.nav_share:
                    navItemIndex = 4;
                    CURRENT_TAG = TAG_Data;
                    break;

                case R.id.nav_noti:
                  Intent setNotificationIntent = new Intent(MainActivity.this, NotificationList.class);
                    startActivity(setNotificationIntent);
                    drawer.closeDrawers();
                    return true;

                case R.id.nav_help:
                    Intent HelpIntent = new Intent(MainActivity.this, HelpActivity.class);
                    startActivity(HelpIntent);
                     drawer.closeDrawers();
                     return true;




                default:
                    navItemIndex = 0;
            }
            if (menuItem.isChecked()) {
                menuItem.setChecked(false);
            } else {
                menuItem.setChecked(true);
            }
            // Whatever the toggle above did, this line leaves the selected item checked.
            menuItem.setChecked(true);
            loadHomeFragment();
            return true;
        }
    });

    // Links the toolbar's hamburger icon to the drawer. Both overrides only defer to the
    // superclass.
    ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            // Code here will be triggered once the drawer closes as we don't want anything to happen so we leave this blank
            super.onDrawerClosed(drawerView);
        }
    };

    //Setting the actionbarToggle to drawer layout
    drawer.setDrawerListener(actionBarDrawerToggle);

//calling sync state is necessary or else your hamburger icon wont show up
    actionBarDrawerToggle.syncState();
        }

@Override
public void onBackPressed() {
        // Back first closes an open drawer. Next it returns a non-home section to home. On home it
        // moves the task to the background instead of finishing, so the activity stays alive.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
        drawer.closeDrawers();
        return;
        }
// This code loads home fragment when back key is pressed
// when user is in other fragment than home
        if (shouldLoadHomeFragOnBackPress) {
// checking if user is on other navigation menu
// rather than home
        if (navItemIndex != 0) {
        navItemIndex = 0;
        CURRENT_TAG = TAG_HOME;
        loadHomeFragment();
        return;
        }
        }
        if(navItemIndex == 0){
        this.moveTaskToBack(true);
        }else {

        super.onBackPressed();
        }
        }
private void setToolbarTitle() {
        // For example, navItemIndex 3 shows activityTitles[3]; an index past the array's end would
        // throw.
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
        }
private void selectNavMenu() {
        // Uses the menu item's position, not its id, so the menu's order must match the index
        // numbering in the drawer listener.
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
        }

@Override
public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
        }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

       if (id == R.id.action_logout) {
            // SP_UID is read before AppSettings is cleared below, because clearing erases it.
            lUID=getIntSP("SP_UID");
           connectivity = new Connectivity();
           conn = connectivity.isConnected(MainActivity.this);
           // The server is notified only when online, and the request is not awaited. The local
           // sign-out below happens either way, so logout also works offline.
           if(conn)
           {
               UpdateLogout(lUID,2);
           }
            SharedPreferences.Editor settings = getSharedPreferences("AppSettings",MODE_PRIVATE).edit();
            settings.clear();
            settings.apply();

            // Finishing before starting PhoneNoActivity keeps the dashboard out of the back stack.
            finish();
            Intent mainIntent = new Intent(getApplicationContext(), PhoneNoActivity.class);
            startActivity(mainIntent);
            finish();

        }

        if (id == R.id.action_expdata) {
            Intent setIntent2 = new Intent(MainActivity.this,ExportAppDataActivity.class);
            startActivity(setIntent2);

        }

        if (id == R.id.action_getdata) {
            connectivity = new Connectivity();
            conn = connectivity.isConnected(MainActivity.this);

            lUID=getIntSP("SP_UID");
            // The sync screen opens only with a connection; otherwise a toast asks the user to
            // check it.
            if(conn) {
                Intent setIntent = new Intent(MainActivity.this, RespondentSyncActivity.class);
                startActivity(setIntent);
            }
            else
            {
                Toast.makeText(MainActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }
        if (id == R.id.action_AboutUs) {
            Intent setIntent = new Intent(MainActivity.this, AboutUsActivity.class);
            startActivity(setIntent);

        }

        if (id == R.id.action_deleteAcc) {
            Intent setIntent = new Intent(MainActivity.this, DeleteAccountActivity.class);
            startActivity(setIntent);

        }

        if (id == R.id.action_UpdateStatus) {
            Intent setIntent = new Intent(MainActivity.this, SyncResponsestatusActivity.class);
            startActivity(setIntent);

        }


        // Every branch falls through here, so the result is always whatever the superclass
        // returns.
        return super.onOptionsItemSelected(item);
        }

@Override
public boolean onSupportNavigateUp() {
        // Falls back to the superclass when NavigationUI does not handle the up action.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
        || super.onSupportNavigateUp();
        }
    /**
     * Builds a new Retrofit RestAdapter on AppURL for each call and sends the user id, the flag
     * and the app version. On success it reads and discards the first line of the body. On failure
     * it shows the error as a toast.
     */
    public void UpdateLogout(Integer lUID,Integer lLogout) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(AppURL).build();
        Updatelogout api = adapter.create(Updatelogout.class);
        api.UpdateLogout(lUID.toString(), lLogout.toString(),AppVersion,new Callback<retrofit.client.Response>() {
            @Override
            public void success(retrofit.client.Response data, Response response) {
                BufferedReader reader = null;
                try {

                    reader = new BufferedReader(new InputStreamReader(data.getBody().in()));
                    String Rstatus = reader.readLine();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError error) {

                Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();

            }
        });
    }

    public int  getIntSP(String key)
    {
        // Returns 0 when the key is absent, for example after logout has cleared AppSettings.
        SharedPreferences prefs =getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }
    /**
     * Reads the stored upload time and returns the whole days between it and now. It returns 1
     * when no time is stored. If parsing throws, it shows a toast and returns the field's previous
     * value.
     */
    public  long datediffsatus() {


        try {
            Uploaddatetime=getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getString("UploadTime","");
            if(!"".equals(Uploaddatetime)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");

                //get current date time with Calendar()
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");
                // The current time is formatted with the stored pattern and then parsed back, so
                // both sides share second precision and the default locale and time zone.
                String currentDateandTime = sdf.format(cal.getTime());

                Date d1 = dateFormat.parse(currentDateandTime);
                Date d2 = dateFormat.parse(Uploaddatetime);


                // The absolute value means a stored time in the future counts the same as one in
                // the past.
                long difference = (Math.abs(d1.getTime() - d2.getTime()));
                // Integer division floors the result: 30 hours is 108,000,000 / 86,400,000 = 1 day
                // and triggers the update, while 23 hours gives 0 and does not.
                differenceindays = difference / (1000 * 60 * 60 * 24);

            }
            else {
                differenceindays=1;
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Unable to find difference", Toast.LENGTH_SHORT).show();
        }
        return differenceindays;
    }




}
