/*
 * Shows the outcome of submitting one survey response and lets the user retry a failed submission.
 * onCreate reads the status from the launching intent and two local counts from AllDB to choose
 * the message and which buttons show, then wires click handlers that open other screens. A retry
 * re-checks connectivity, stores a geolocation row, collects seven JSON arrays about the
 * respondent into jsArrayall and posts them with SendPostRequest. Its onPostExecute starts a fresh
 * instance of this activity carrying resStatus 2 on reply "1", hands "-2" to GetRespondentStatus,
 * and starts one with resStatus 1 for any other reply.
 */
package dravadex.geosurvey.Activities.Survey;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.UpdateTeacherOTPActivity;
import dravadex.geosurvey.Activities.Respondent.GetResponsedetails;
import dravadex.geosurvey.Activities.Respondent.RespondentList;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GPSTracker;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetRespondentStatus;
import dravadex.geosurvey.comman.Globals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class SubmitResponseMsgActivity extends AppCompatActivity {

    URL url;
    /**
     * Read from the "PageVal" extra with default 0; the close button opens MainActivity only when
     * this is 1 and RespondentList otherwise.
     */
    Integer PageVal = 0;
    Integer lUID = 0;
    Connectivity connectivity;
    Boolean conn;
    /**
     * Re-read from the "SurveyMedium" preference with default 1; showalermsg shows strdevtmsg only
     * when it is 0, otherwise strengtmsg.
     */
    Integer SurveyMedId = 1;
    TextView tvfinmsghead, tvtcodemsg;
    JSONArray jsArray = new JSONArray();
    /**
     * Built fresh in SubmitResponse and read by SendPostRequest.doInBackground, so it must be
     * filled before the task executes.
     */
    JSONArray jsArrayall = new JSONArray();
    String AppVersion = "", AppURL = "";
    String ResName = "";
    /**
     * QueSetId is not set from the intent here; it is forwarded as the QueSetId extra and passed
     * to GetRespondentStatus.
     */
    Integer QueSetId = 0, mRespondentId = 0;

    Button btnclose, btnnew, btnRetry;
    String resmsg = "";
    GPSTracker gps;
    /**
     * Stay 0.0 when the GPS tracker cannot get a location, and those zeros are then stored by
     * InsertGeoLocations.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Null until geocoding runs; SubmitResponse stores an empty address while it is null.
     */
    StringBuilder sblocAddress;
    /**
     * QSetId is fixed at 1 and only used to look up SurveyCount.
     */
    Integer QSetId = 1, SurveyCount = 0, ResCount = 0;
    /**
     * 1 marks a failed submission and selects the retry layout; the success path sends 2, and a
     * missing extra gives 0, which also takes the success layout.
     */
    Integer resStatus;
    String QSetName,ResultStatus ="";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_response_msg);
        btnclose = (Button) findViewById(R.id.btnclose);
        btnnew = (Button) findViewById(R.id.btnnew);
        btnRetry = (Button) findViewById(R.id.btnRetry);

        AppURL = new Globals(SubmitResponseMsgActivity.this).app_url;
        SurveyMedId = getSurveyMedium("SurveyMedium");
        AppVersion = new GetAppVersion().getversioninformation(SubmitResponseMsgActivity.this);
        lUID = getIntSP("SP_UID");
        Intent i = getIntent();
        resStatus = i.getIntExtra("resStatus", 0);

        PageVal = i.getIntExtra("PageVal", 0);
        ResName = i.getStringExtra("intResName");
        mRespondentId = i.getIntExtra("RespondentId", 0);
        ResultStatus = i.getStringExtra("ResultStatus");

        AllDB db = new AllDB(SubmitResponseMsgActivity.this);
        // ResCount against SurveyCount decides whether the new-response button is offered on
        // success.
        SurveyCount = db.GetQsetSurveyCnt(QSetId);
        ResCount = db.GetResponsesCount(lUID);

        connectivity = new Connectivity();
        // Captured once here; RetryResponse refreshes it before each retry.
        conn = connectivity.isConnected(SubmitResponseMsgActivity.this);

        TextView tvfinmsg = (TextView) findViewById(R.id.tvfinmsg);
        tvfinmsghead = (TextView) findViewById(R.id.tvfinmsghead);

        // Failed submission: only the retry and close buttons remain visible.
        if (resStatus == 1) {
            tvfinmsghead.setVisibility(View.GONE);
            btnnew.setVisibility(View.GONE);
            btnRetry.setVisibility(View.VISIBLE);
            tvfinmsg.setText("Unable to Submit your response now . \n\nYou can submit the response later, by tapping the Responses Received Button on Dashboard and selecting the Response to submit.");
        } else {
            // With SurveyCount 5 and ResCount 5 the quota is met and no new-response button is
            // shown; with ResCount 3 btnnew is shown.
            if (ResCount >= SurveyCount) {
                tvfinmsghead.setVisibility(View.GONE);
                btnnew.setVisibility(View.GONE);
                btnRetry.setVisibility(View.GONE);
                tvfinmsg.setText("You have submited Response to server.");
            } else {
                tvfinmsghead.setVisibility(View.GONE);
                btnnew.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.GONE);
                tvfinmsg.setText("You have submited Response to server,go to collect new response.");
            }
        }

        SurveyMedId = getSurveyMedium("SurveyMedium");
        // Must be found before showalermsg runs, since that method writes into this view.
        tvtcodemsg = (TextView) findViewById(R.id.tvtcodemsg);

        // Handlers are attached only after the buttons were looked up above, because each listener
        // uses those references.
        Newresponse();//goto new response
        Closeresponse();//close response activity
        showalermsg();
        gototeachercode();
        RetryResponse();
    }

    /**
     * Picks the message text by survey medium and shows the rl banner only when the stored teacher
     * code for lUID is empty.
     */
    public void showalermsg() {
        lUID = getIntSP("SP_UID");
        String ts = "";
        //Get Data from database
        AllDB aldb = new AllDB(SubmitResponseMsgActivity.this);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        ts = aldb.GetTeacherCode(lUID);

        if ( SurveyMedId == 0) {
            tvtcodemsg.setText(R.string.strdevtmsg);
        } else {
            tvtcodemsg.setText(R.string.strengtmsg);
        }
        // An empty code shows the banner that gototeachercode makes open UpdateTeacherOTPActivity.
        if (ts.equalsIgnoreCase("")) {
            rl.setVisibility(View.VISIBLE);
        } else {
            rl.setVisibility(View.GONE);
        }

    }

    /**
     * Tapping the banner opens UpdateTeacherOTPActivity without finishing this screen.
     */
    public void gototeachercode() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SubmitResponseMsgActivity.this, UpdateTeacherOTPActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Starts RespondentActivity to collect another response; this screen stays on the back stack.
     */
    public void Newresponse() {
        btnnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubmitResponseMsgActivity.this, RespondentActivity.class);
                startActivity(intent);
            }
        });
    }

    public void Closeresponse() {
        btnclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // PageVal 1 returns to the dashboard; the value 2 sent by the relaunches below
                // leads to RespondentList.
                if (PageVal == 1) {
                    Intent intent = new Intent(SubmitResponseMsgActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SubmitResponseMsgActivity.this, RespondentList.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Re-reads connectivity on each tap so a connection gained after onCreate is seen by
     * SubmitResponse.
     */
    public void RetryResponse() {
        btnRetry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                connectivity = new Connectivity();
                conn = connectivity.isConnected(SubmitResponseMsgActivity.this);
                SubmitResponse();
            }
        });
    }

    /**
     * getIntSP and getSurveyMedium read the same "AppSettings" file and differ only in default: 0
     * here, 1 below.
     */
    public int getIntSP(String StringVal) {
        SharedPreferences sharedPreferences = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return sharedPreferences.getInt(StringVal, 0);
    }

    public int getSurveyMedium(String StringVal) {
        SharedPreferences sharedPreferences = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return sharedPreferences.getInt(StringVal, 1);
    }

    public void SubmitResponse() {
        // Without a connection nothing is stored or sent and only a toast is shown.
        if (conn == true) {
            AllDB db = new AllDB(SubmitResponseMsgActivity.this);
            try {
                // Fills latitude, longitude and sblocAddress, which the insert below reads.
                GetLocation();
                //Inset to GeoLocations
                if (sblocAddress == null) {
                    db.InsertGeoLocations(lUID, mRespondentId, 2, latitude, longitude, "");
                } else {
                    db.InsertGeoLocations(lUID, mRespondentId, 2, latitude, longitude, sblocAddress.toString());
                }
                //get json array for respondent
                GetResponsedetails Js = new GetResponsedetails();
                jsArray = Js.GetJsonRespondent(SubmitResponseMsgActivity.this, mRespondentId);
                // A new outer array on each attempt keeps a retry from appending to the arrays of
                // an earlier attempt.
                jsArrayall = new JSONArray();
                // Fixed order of the seven parts: respondent, responses, table responses,
                // locations, image, then dynamic questions and their options, the last two looked
                // up by lUID rather than by respondent id.
                jsArrayall.put(jsArray);

                jsArray = Js.GetJsonResponses(SubmitResponseMsgActivity.this, mRespondentId);
                jsArrayall.put(jsArray);

                jsArray = Js.GetJsonTableResponses(SubmitResponseMsgActivity.this, mRespondentId);
                jsArrayall.put(jsArray);

                jsArray = Js.GetJsonRespondentLocations(SubmitResponseMsgActivity.this, mRespondentId);
                jsArrayall.put(jsArray);

                jsArray = Js.GetRespondentImage(SubmitResponseMsgActivity.this, mRespondentId);
                jsArrayall.put(jsArray);

                jsArray = Js.Getdynamicque(SubmitResponseMsgActivity.this, lUID);
                jsArrayall.put(jsArray);

                jsArray = Js.Getdynamicqueoptions(SubmitResponseMsgActivity.this, lUID);
                jsArrayall.put(jsArray);

                SendPostRequest serverRequest = new SendPostRequest();
                // The POST runs on a background thread; jsArrayall and the other fields are read
                // from there.
                serverRequest.execute();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(SubmitResponseMsgActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the device position and, when the geocoder returns one, turns it into a multi-line
     * address in sblocAddress.
     */
    public void GetLocation() {
        try {
            gps = new GPSTracker(SubmitResponseMsgActivity.this);
            // check if GPS enabled
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                Geocoder geocoder;
                geocoder = new Geocoder(SubmitResponseMsgActivity.this, Locale.getDefault());
                List<Address> addresses1 = null;
                try {
                    addresses1 = geocoder.getFromLocation(latitude, longitude, 1);
                    // Created before the size check, so when no address is found sblocAddress is
                    // non-null but empty and an empty string is stored.
                    sblocAddress = new StringBuilder();

                    if (addresses1.size() > 0) {
                        Address address = addresses1.get(0);

                        // The bound is inclusive because getMaxAddressLineIndex returns the last
                        // index; it returns -1 when there are no lines, so the loop is skipped.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                            sblocAddress.append(address.getAddressLine(i)).append("\n");

                        // StringBuilder appends a null locality, postal code or country as the
                        // text "null".
                        sblocAddress.append(address.getLocality()).append("\n");
                        sblocAddress.append(address.getPostalCode()).append("\n");
                        sblocAddress.append(address.getCountryName());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a location, latitude and longitude keep their earlier values.
                gps.showSettingsAlert();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts jsArrayall to the server and turns the first line of the reply into the next screen.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        /**
         * Built with the activity context when the task object is created, before onPreExecute
         * shows it.
         */
        private ProgressDialog dialog = new ProgressDialog(SubmitResponseMsgActivity.this);

        protected void onPreExecute() {
            dialog.setMessage("Please Wait...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while the request runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        protected String doInBackground(String... arg0) {
            // Returned unchanged when any exception occurs or the HTTP code is not 200, so
            // onPostExecute sends those cases to GetRespondentStatus.
            String status = "-2";
            try {

                // The query string carries the app version and respondent id; the JSON goes in the
                // request body.
                url = new URL(AppURL + "SaveResponsesnew.php?AppVersion=" + AppVersion + "&RespondentId=" + mRespondentId);
                JSONArray postDataParams = jsArrayall;
                Log.i("resss", jsArrayall.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 seconds, so a stalled server ends in a timeout exception
                // and the "-2" result.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postDataParams.toString());

                writer.flush();
                writer.close();
                os.close();
                // Reading the response code completes the request after the body stream is closed.
                int responseCode = conn.getResponseCode();
                resmsg = conn.getResponseMessage();
                Log.i("MyRes", "Exif: " + resmsg);
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    // only the first line of the reply is used
                    String line = in.readLine();

                    if (line != null) {

                        sb.append(line);
                    }
                    in.close();
                    // For example a reply whose first line is "1" gives status "1", the success
                    // case.
                    status = sb.toString();
                }
            } catch (Exception e) {
            }
            return status;
        }

        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    // Success: the local response is marked with status 3 and a new instance shows
                    // the success layout.
                    if (result.equalsIgnoreCase("1")) {

                        AllDB db = new AllDB(SubmitResponseMsgActivity.this);
                        db.UpdateResponseStatus(mRespondentId, 3);

                        // PageVal 2 makes close lead to RespondentList; ResultStatus carries the
                        // raw reply.
                        Intent intent = new Intent(SubmitResponseMsgActivity.this, SubmitResponseMsgActivity.class);
                        intent.putExtra("QueSetId", QueSetId);
                        intent.putExtra("intResName", ResName);
                        intent.putExtra("RespondentId", mRespondentId);
                        intent.putExtra("resStatus", 2);
                        intent.putExtra("PageVal", 2);

                        intent.putExtra("ResultStatus", result);
                        startActivity(intent);
                    } else {
                        // "-2" covers both network failure and non-200 replies, and the follow-up
                        // is left to GetRespondentStatus.
                        if ( result.equalsIgnoreCase("-2")) {
                            GetRespondentStatus rspstatus=new GetRespondentStatus();
                            rspstatus.GetRespondentStatus(SubmitResponseMsgActivity.this,mRespondentId,ResName,QueSetId,result);
                        }
                        else{
                        // Any other reply, such as "0", starts a new instance with resStatus 1 so
                        // the retry button is offered.
                        Intent intent = new Intent(SubmitResponseMsgActivity.this, SubmitResponseMsgActivity.class);
                        intent.putExtra("QueSetId", QueSetId);
                        intent.putExtra("intResName", ResName);
                        intent.putExtra("RespondentId", mRespondentId);
                        intent.putExtra("resStatus", 1);
                        intent.putExtra("PageVal", 2);

                        intent.putExtra("ResultStatus", result);
                        startActivity(intent);
                        }

                    }

                }
                // Dismissed after the next activity is started; the dismissal sits inside the try,
                // so an exception thrown above it skips it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (NullPointerException e) {

                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {

                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (RuntimeException e) {


                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Back is ignored, so the user leaves only through the close, new-response or banner actions.
     */
    @Override
    public void onBackPressed() {}
}
