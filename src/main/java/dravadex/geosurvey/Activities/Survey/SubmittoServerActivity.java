/*
 * Lets the user upload one respondent's stored survey data to the server, or move on to a new
 * respondent. onCreate reads the survey medium and user id from the AppSettings preferences and
 * the respondent name, id and status from the launching intent, fills the header, and then
 * registers the submit, new-response and teacher-code click handlers. A submit tap checks
 * connectivity, records a GPS fix with its geocoded address, gathers seven JSON arrays into
 * jsArrayall and starts SendPostRequest. That task posts the collection off the UI thread, then
 * routes on the first line of the reply to a result screen or to GetRespondentStatus. The
 * latitude, longitude, sblocAddress and jsArrayall fields carry data between these steps, so the
 * location and JSON must be gathered before execute is called.
 */
package dravadex.geosurvey.Activities.Survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Dashboard.UpdateTeacherOTPActivity;
import dravadex.geosurvey.Activities.Respondent.GetResponsedetails;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GPSTracker;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetRespondentStatus;
import dravadex.geosurvey.comman.Globals;
import dravadex.geosurvey.comman.QueOption;
import dravadex.geosurvey.comman.Question;
import dravadex.geosurvey.comman.TQue;
import dravadex.geosurvey.comman.TQueOption;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class SubmittoServerActivity extends AppCompatActivity {
    Button btnnew;
    Button btnsubmit;
    Button buttonBack;
    Connectivity connectivity;
    LinearLayout featuresTable;
    LinearLayout lvqueset;
    ArrayList<TQueOption> mTQueOption;
    ArrayList<QueOption> mQueOption;
    ArrayList<TQue> mTQue;
    RelativeLayout rl;
    TextView tvQSet;
    TextView tvtcodemsg;
    TextView tvquenum;
    TextView textRespondent;
    GPSTracker gps;
    CheckBox checkBox;
    private Question mQuestion;
    /**
     * Address text built by GetLocation. It is null until a geocoder lookup completes, and it is
     * an empty builder when the lookup returns no addresses.
     */
    StringBuilder sblocAddress;
    Integer lUID = 0;
    String ResName = "";
    Integer mResStatus;
    JSONArray jsonArray;
    Integer QueSetId = 0;
    URL url;
    String QSetName;
    Integer mRespondentId = 0;
    Integer viewcnt = 0;
    Boolean conn;
    /**
     * jsArray is scratch space for each piece in turn; jsArrayall is the outer array whose text
     * becomes the POST body.
     */
    JSONArray jsArray = new JSONArray();
    JSONArray jsArrayall = new JSONArray();
    Integer cnt = 0;
    /**
     * Survey medium flag: 0 selects the Dev question-set name and the strdevtmsg prompt, and any
     * other value selects the other variants. It defaults to 1 until read from preferences.
     */
    Integer SurveyMedId=1;
    double latitude = 0;
    double longitude=0;
    String AppVersion="";
    String AppURL="";
    /**
     * Written by doInBackground on the worker thread and not read on the UI thread in this class.
     */
    int responseCode=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_submitto_server);
        AppURL = new Globals(this).app_url;
        AppVersion= new GetAppVersion().getversioninformation(SubmittoServerActivity.this);
        // Falls back to 1 when the SurveyMedium preference has never been saved, so a fresh
        // install takes the non-Dev branches below.
        SurveyMedId = getSurveyMedium("SurveyMedium");
        lUID = getIntSP("SP_UID");
        Intent intent = getIntent();
        ResName = intent.getStringExtra("intResName");
        mRespondentId = intent.getIntExtra("RespondentId", 0);
        mResStatus = intent.getIntExtra("resStatus", 0);
        this.tvQSet = (TextView) findViewById(R.id.tvQSet);
        this.textRespondent = (TextView) findViewById(R.id.textRespondent);
        this.tvquenum = (TextView) findViewById(R.id.tvquenum);
        this.btnnew = (Button) findViewById(R.id.btnnew);
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        AllDB allDB = new AllDB(SubmittoServerActivity.this);
        if(SurveyMedId==0) {
            QSetName = allDB.GetQsetNameDev(1);
        }
        else{
            QSetName = allDB.GetQsetName(1);
        }
        this.tvQSet.setText(QSetName);
        textRespondent.setText(this.ResName.toUpperCase());
        this.tvquenum.setText("View Response");
        this.lvqueset = (LinearLayout) findViewById(R.id.lvqueset);
        connectivity=new Connectivity();
        conn =connectivity.isConnected(SubmittoServerActivity.this);
        SurveyMedId = getSurveyMedium("SurveyMedium");
        tvtcodemsg= (TextView) findViewById(R.id.tvtcodemsg);
        rl= (RelativeLayout) findViewById(R.id.rl);
        // These calls only attach listeners and set visibility; nothing is sent until the submit
        // button is tapped.
        Submitserver();
        Newresponse();
        showalermsg();
        gototeachercode();
    }
    public void showalermsg()
    {
        // Shows the medium-specific prompt text and reveals the rl banner, which opens the teacher
        // code screen, only for a user whose stored teacher code is empty.
        AllDB allDB = new AllDB(SubmittoServerActivity.this);
        String teachercode="";
        teachercode = allDB.GetTeacherCode(lUID);
        if(SurveyMedId==0) {
            tvtcodemsg.setText(R.string.strdevtmsg);
        }
        else
        {
            tvtcodemsg.setText(R.string.strengtmsg);
        }
        // Show the teacher code prompt only while no teacher code is stored
        if(teachercode.equalsIgnoreCase(""))
        {
            rl.setVisibility(View.VISIBLE);
        }
        else
        {
            rl.setVisibility(View.GONE);
        }
    }
    public void gototeachercode()
    {

        // The whole rl layout acts as the tap target, and the new screen is started on top of this
        // one.
        rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                   Intent loadPage = new Intent(SubmittoServerActivity.this, UpdateTeacherOTPActivity.class);
                   startActivity(loadPage);
                    }
            });
    }
    /**
     * Returns the stored int for the given key from AppSettings, or 1 when the key is absent.
     */
    public int getSurveyMedium(String lsString) {
        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int defaultmedium=1;
        return prefs.getInt(lsString, defaultmedium);
    }
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
    public int getIntSP(String lsString) {
        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return prefs.getInt(lsString, 0); //0 is default value
    }
    public void Submitserver() {
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Connectivity is checked again at tap time, because the value read in onCreate
                // may no longer hold.
                connectivity=new Connectivity();
                conn =connectivity.isConnected(SubmittoServerActivity.this);
                if (conn == true) {
                    AllDB allDB = new AllDB(SubmittoServerActivity.this);
                    try {
                        // The fix must be taken before the insert below, which reads latitude,
                        // longitude and sblocAddress. When GPS is unavailable, the coordinates
                        // keep their previous values, starting at 0.
                        GetLocation();
                        // Null means no geocoder lookup has completed yet, so an empty address
                        // string is stored with the coordinates.
                        if (sblocAddress == null) {
                            allDB.InsertGeoLocations(lUID, mRespondentId, 2, latitude, longitude, "");
                        } else {
                            allDB.InsertGeoLocations(lUID, mRespondentId, 2, latitude, longitude, sblocAddress.toString());
                        }

                        GetResponsedetails respondentdetails = new GetResponsedetails();
                        jsArray = respondentdetails.GetJsonRespondent(SubmittoServerActivity.this, mRespondentId);
                        // A fresh outer array on each tap stops a second tap from sending the
                        // previous attempt's pieces again. The order is respondent, responses,
                        // table responses, locations, image, dynamic questions, dynamic question
                        // options.
                        jsArrayall = new JSONArray();
                        jsArrayall.put(jsArray);
                        jsArray = respondentdetails.GetJsonResponses(SubmittoServerActivity.this, mRespondentId);
                        jsArrayall.put(jsArray);
                        jsArray = respondentdetails.GetJsonTableResponses(SubmittoServerActivity.this, mRespondentId);
                        jsArrayall.put(jsArray);
                        // The location row inserted above is stored before this array is built.
                        jsArray = respondentdetails.GetJsonRespondentLocations(SubmittoServerActivity.this, mRespondentId);
                        jsArrayall.put(jsArray);
                        jsArray = respondentdetails.GetRespondentImage(SubmittoServerActivity.this, mRespondentId);
                        jsArrayall.put(jsArray);
                        // The last two pieces are looked up by user id rather than by respondent
                        // id.
                        jsArray = respondentdetails.Getdynamicque(SubmittoServerActivity.this, lUID);
                        jsArrayall.put(jsArray);
                        jsArray = respondentdetails.Getdynamicqueoptions(SubmittoServerActivity.this, lUID);
                        jsArrayall.put(jsArray);
                        // Any exception while building the pieces is only printed, and in that
                        // case no request is started.
                        new SendPostRequest().execute();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(SubmittoServerActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(SubmittoServerActivity.this);
        protected void onPreExecute() {
            this.dialog.setMessage("Please Wait...");
            this.dialog.setIndeterminate(false);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Non-cancelable, so the spinner stays up until onPostExecute dismisses it.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        protected String doInBackground(String... arg0) {
            // "-2" is returned when the upload fails or the server does not answer with HTTP 200
            String response="-2";
            try {

                // The version and respondent id travel in the query string. For example,
                // respondent 15 gives a URL ending in &RespondentId=15.
                url = new URL(AppURL+"SaveResponsesnew.php?AppVersion="+AppVersion+"&RespondentId="+mRespondentId);
                JSONArray postDataParams=jsArrayall;


                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both connect and read waits are capped at 15 seconds, and exceeding either
                // throws into the catch below, leaving "-2".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the JSON text of the seven-piece array, encoded as UTF-8.
                writer.write(postDataParams.toString());

                writer.flush();
                writer.close();
                os.close();

                // Reading the status code completes the exchange. Any status other than 200, for
                // example 500, skips the read and leaves "-2".
                responseCode=conn.getResponseCode();
                conn.getResponseMessage();

                if (responseCode==HttpURLConnection.HTTP_OK) {

                    // Only the first line of the server reply is used
                    String line;
                    BufferedReader br=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer resposearray=new StringBuffer("");

                    if ((line=br.readLine()) != null) {
                        resposearray.append(line);
                    }
                    br.close();

                    // An empty reply body yields an empty string here, which onPostExecute sends
                    // down the branch for other replies.
                    response =resposearray.toString();

                }

            }
            catch (Exception e) {
            }

            // Any exception during the exchange also ends here with the initial "-2", so the UI
            // thread sees one value for every failure.
            return response;
        }
        protected void onPostExecute(String result) {
            try {
                // doInBackground always returns a non-null string, so in practice this test always
                // passes.
                if (result != null) {
                    // "1" marks the upload as accepted, "-2" marks a failed exchange, and any
                    // other text is passed to the result screen as ResultStatus.
                    if (!result.equalsIgnoreCase("1")) {
                        if (result.equalsIgnoreCase("-2")) {
                            GetRespondentStatus alert = new GetRespondentStatus();
                            // A failed exchange leaves the local response status unchanged and
                            // hands the respondent details and "-2" to GetRespondentStatus.
                            alert.GetRespondentStatus(SubmittoServerActivity.this, mRespondentId, ResName, QueSetId,result);

                        } else {
                            // Other replies open the result screen with resStatus 1 and without
                            // updating the stored response status.
                            Intent intent = new Intent(SubmittoServerActivity.this, SubmitResponseMsgActivity.class);
                            intent.putExtra("QueSetId", QueSetId);
                            intent.putExtra("intResName", ResName);
                            intent.putExtra("RespondentId", mRespondentId);
                            intent.putExtra("resStatus", 1);
                            intent.putExtra("PageVal",1);
                            intent.putExtra("ResultStatus", result);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                        }
                    }
                    else
                    {
                        dialog.dismiss();
                        // The response status is set to 3 before the result screen opens, and that
                        // screen receives resStatus 2.
                        new AllDB(SubmittoServerActivity.this).UpdateResponseStatus(mRespondentId,3);
                        Intent intent = new Intent(SubmittoServerActivity.this, SubmitResponseMsgActivity.class);
                        intent.putExtra("QueSetId", QueSetId);
                        intent.putExtra("intResName", ResName);
                        intent.putExtra("RespondentId", mRespondentId);
                        intent.putExtra("resStatus", 2);
                        intent.putExtra("PageVal",1);
                        intent.putExtra("ResultStatus", result);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }

                }
                // The dialog is closed for every result path once routing is done; the isShowing
                // check keeps the earlier dismissal in the success branch from mattering.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void Newresponse() {
        btnnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the respondent screen on top of this one; this activity is not finished
                // here.
                Intent loadPage = new Intent(SubmittoServerActivity.this, RespondentActivity.class);
                startActivity(loadPage);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Reads the current fix from GPSTracker into the latitude and longitude fields and
     * reverse-geocodes it into sblocAddress. When no fix is available, it shows the settings alert
     * and leaves all three fields as they were.
     */
    public void GetLocation() {
        gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // At most one address is requested. An IOException here skips the assignment
                // below, so sblocAddress keeps its previous value.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                sblocAddress = new StringBuilder();
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // The address lines, locality, postal code and country are joined with
                    // newlines. For example, lines A and B with locality X, postal code P and
                    // country C give "A\nB\nX\nP\nC".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sblocAddress.append(address.getAddressLine(i)).append("\n");
                    }
                    sblocAddress.append(address.getLocality()).append("\n");
                    sblocAddress.append(address.getPostalCode()).append("\n");
                    sblocAddress.append(address.getCountryName());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {

            // Only prompts the user. The submit flow still carries on and stores the existing
            // coordinates.
            gps.showSettingsAlert();
        }
    }
}
