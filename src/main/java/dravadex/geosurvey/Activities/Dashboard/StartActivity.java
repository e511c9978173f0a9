/*
 * Shows a full-screen splash and, after one second, decides where the app goes. If the launch
 * intent carries a "StudId" string, "1" opens the notification list and any other value logs out.
 * Without it, the stored SP_UID and academic year choose between phone login, year selection and
 * the dashboard. When online with both set, it starts the device check, questionnaire download and
 * data upload. The JSON reply to the device check in GetDataJSON then opens the dashboard or logs
 * out. doLogout clears AppSettings and returns to phone-number entry.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Login.ACYearActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.Activities.Notification.NotificationList;
import dravadex.geosurvey.Interfaces.VerifyDeviceStatus;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetQsetData;
import dravadex.geosurvey.comman.GetSetACYear;
import dravadex.geosurvey.comman.Globals;
import dravadex.geosurvey.comman.UpdateStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartActivity extends AppCompatActivity {
    /**
     * The JSON key whose value onPostExecute parses as the device-check status.
     */
    private static final String TAG_RESULTS="resRespondentCount";
    private static final String TAG_RespondentCount="RespondentCount";
    HttpPost httppost;
    String webresult;
    String AppVersion="";
    Boolean conn;
    Integer localRespondentCount =0,ServerRespondentCount;
    AllDB allDB;
    String AndroidId;
    Connectivity connectivity;
    String myJSON="";
    Integer lUID=0;

    Integer RespondentCount = 0;
    JSONArray rescntarray = null;
    String AppURL="";
    Integer statuscode=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getSupportActionBar().hide();
        // Hides the status bar so the splash fills the screen.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        Handler handler = new Handler();
        Globals g = new Globals(this);
        AppURL = g.app_url;
        AppVersion=new GetAppVersion().getversioninformation(StartActivity.this);
        connectivity = new Connectivity();
        conn = connectivity.isConnected(StartActivity.this);
        allDB=new AllDB(StartActivity.this);
        // Empty when the lookup throws, and that empty value is still sent to the device check.
        AndroidId= getAndroidDeviceId();
        // Posted on the main thread, so openMain runs after a one-second delay and can start
        // activities directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openMain();
            }
        }, 1000);
    }

    public void openMain() {

        if (getIntent().hasExtra("StudId")) {
            String keyvalue=getIntent().getStringExtra("StudId");
            // Case-insensitive match: "1" opens the notification list, and any other value goes
            // straight to logout.
            if(keyvalue.equalsIgnoreCase("1"))
            {
                Intent mainIntent = new Intent(this, NotificationList.class);
                startActivity(mainIntent);
            }
            else {
                doLogout();

            }
        } else {
            int iUID = getIntSP("SP_UID");

            // 0 is the default for a missing SP_UID, so a user who never signed in or has logged
            // out goes to phone-number entry.
            if (iUID > 0) {
                GetSetACYear SPACY = new GetSetACYear();
                Integer intACY = SPACY.getACYear(StartActivity.this, "SP_ACYear");
                // An academic year of 0 means none has been chosen, so ACYearActivity opens with
                // the user id.
                if (intACY != 0) {
                    // conn was captured in onCreate, one second before this check runs.
                    if (conn) {
                        // UpdatedeviceStatus returns immediately because its request runs in the
                        // background. The next two calls start without waiting, and the screen
                        // change waits for the device check's reply.
                        UpdatedeviceStatus(iUID, AndroidId);
                        GetQsetData getquestionairdata = new GetQsetData();
                        getquestionairdata.getquestionniredata(StartActivity.this);
                        UpdateStatus Upload = new UpdateStatus();
                        Upload.UpdateStudentData(StartActivity.this);
                    } else {
                        // Offline there is no device check, so the dashboard starts here. Online,
                        // the device check's reply starts it or signs out.
                        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                        mainIntent.putExtra("StudId", iUID);
                        startActivity(mainIntent);
                    }


                } else {

                    Intent mainIntent = new Intent(StartActivity.this, ACYearActivity.class);
                    mainIntent.putExtra("StudId", iUID);
                    startActivity(mainIntent);
                }
            } else {
                Intent mainIntent = new Intent(StartActivity.this, PhoneNoActivity.class);
                startActivity(mainIntent);
            }

        }
    }


    public int  getIntSP(String key)
    {
        SharedPreferences prefs =getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }

    /**
     * Refreshes AppVersion before starting the background check, so the request carries the
     * current version.
     */
    public void UpdatedeviceStatus(Integer lUID,String lAndroidId) {

        int current = lUID;
        AppVersion=new GetAppVersion().getversioninformation(StartActivity.this);
        new GetDataJSON(current,lAndroidId).execute();


    }

    /**
     * Fetches the device-check reply with a plain GET and joins every line with a newline. Any
     * exception yields null, which onPostExecute treats as a failed check and opens the dashboard.
     */
    private class GetDataJSON extends AsyncTask<String, Void, String> {


        int lUID;
        String lAndroidId;

         GetDataJSON(int lUID,String lAndroidId) {

            this.lUID = lUID;
            this.lAndroidId = lAndroidId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            BufferedReader bufferedReader = null;
            try {
                // The user id, device id and app version go in the query string, appended to
                // AppURL as they are.
                URL url = new URL(AppURL + "VerifyDeviceStatus?UserID="+lUID+"&DeviceID="+lAndroidId+"&App_Version="+AppVersion);

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                StringBuilder stringBuilder = new StringBuilder();
                bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }

                bufferedReader.close();
                return stringBuilder.toString();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A statuscode of 1 means the device check passed. Otherwise the local registration
            // record for lUID decides between dashboard and logout. A null or non-JSON reply,
            // one missing the key or a non-numeric status lands in the catch, which shows a toast
            // and opens the dashboard.
            statuscode=0;
            myJSON = result;
            try {
                JSONObject json=new JSONObject(result);
                statuscode = Integer.parseInt(json.getString(TAG_RESULTS));

                if(statuscode==1)
                {        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                    mainIntent.putExtra("StudId", lUID);
                    startActivity(mainIntent);
                }
                else
                {
                    // A local registration record for this user keeps them signed in even when the
                    // server status is not 1.
                    if(allDB.CheckStudRegistered(lUID)>0)
                    {        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                        mainIntent.putExtra("StudId", lUID);
                        startActivity(mainIntent);
                    }
                    else {
                        doLogout();
                    }
                }


            }
            catch (Exception ex)
            {
                Toast.makeText(StartActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                mainIntent.putExtra("StudId", lUID);
                startActivity(mainIntent);
            }

        }

    }

    /**
     * A Retrofit alternative to the device check that treats a first line of "1" as success. It
     * returns webresult at once, before the callback runs, so the returned value is whatever
     * webresult held before the call.
     */
    public String VerifyDeviceStatus(Integer lUID,String lAndroidId) {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(AppURL).build();
        VerifyDeviceStatus api = adapter.create(VerifyDeviceStatus.class);
        api.lVerifyDeviceStatus(lUID.toString(), lAndroidId,AppVersion,new Callback<retrofit.client.Response>() {
            @Override
            public void success(retrofit.client.Response data, Response response) {
                // Stores the HTTP status code in the shared statuscode field, not the status in
                // the body.
                statuscode=response.getStatus();
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new InputStreamReader(data.getBody().in()));
                    webresult=reader.readLine().trim();
                    if(!webresult.equalsIgnoreCase("1"))
                    {
                        if(allDB.CheckStudRegistered(lUID)>0)
                        {        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                            startActivity(mainIntent);
                        }
                        else {
                            doLogout();
                        }
                    }
                    else
                    {
                        Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                        startActivity(mainIntent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError error) {

                Toast.makeText(StartActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        });
        return webresult;
    }


    /**
     * Returns an empty string if the secure-settings lookup throws.
     */
    public String getAndroidDeviceId() {
        try {
          return  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exp) {

            return "";
        }
    }

    public void doLogout()
    {
        // Clearing all of AppSettings removes SP_UID, so the next launch routes to phone-number
        // entry.
        SharedPreferences.Editor settings = getSharedPreferences("AppSettings",MODE_PRIVATE).edit();
        settings.clear();
        settings.apply();

        // Finishing before starting PhoneNoActivity keeps the splash out of the back stack.
        finish();
        Intent mainIntent = new Intent(getApplicationContext(), PhoneNoActivity.class);
        startActivity(mainIntent);
        finish();


    }




}
