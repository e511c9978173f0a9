/*
 * Uploads one finished survey respondent's data to the server as soon as the screen opens.
 * onCreate reads finished respondent ids for the stored user from AllDB and passes the last one to
 * Submitserver. Submitserver records the current GPS position and geocoded address for that
 * respondent, gathers seven JSON arrays into jsArrayall and starts SendPostRequest. That task
 * POSTs jsArrayall in the background, then on the main thread turns the first line of the reply
 * into a status update plus a SubmitResponseMsgActivity screen, or a GetRespondentStatus call.
 * jsArrayall, mRespondentId, latitude, longitude and sblocAddress are activity fields shared
 * across these steps, so they must be set before the task runs.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Respondent.GetResponsedetails;
import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;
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

public class UploadAllResponsesActivity extends AppCompatActivity {

    URL url;
    Boolean conn;
    String  AppVersion = "",AppURL="";
    /**
     * SurveyMedId starts at 1 and lUID at 0 until onCreate reads both from the AppSettings
     * preferences.
     */
    Integer SurveyMedId=1,lUID=0;

    AllDB lAllDB;
    Connectivity connectivity;
    GPSTracker gps;
    /**
     * Null until GetLocation geocodes at least once without an IOException; Submitserver stores an
     * empty address while it is null.
     */
    StringBuilder sblocAddress;
    double latitude=0,longitude=0;


    JSONArray jsArray = new JSONArray();
    /**
     * Holds one element per part gathered in Submitserver; SendPostRequest sends its whole string
     * form as the request body.
     */
    JSONArray jsArrayall = new JSONArray();
    int  responseCode=0;
    /**
     * mRespondentId is set by onCreate and read later by SendPostRequest, both for the URL and for
     * the result screens.
     */
    Integer mRespondentId=0,QueSetId=1;
    String ResName="" ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_all_responses);

        Globals globals = new Globals(this);
        AppURL = globals.app_url;
        AppVersion = new GetAppVersion().getversioninformation(this);

        SurveyMedId = getSurveyMedium("SurveyMedium");
        lUID = getIntSP("SP_UID");

        connectivity = new Connectivity();
        // Connectivity is checked once here; Submitserver relies on this value and does not check
        // again.
        conn = connectivity.isConnected(UploadAllResponsesActivity.this);

        lAllDB = new AllDB(this);
        Cursor cur = lAllDB.GetfinishedRespondentIds(lUID);
        if (cur != null) {
            if (cur.getCount() != 0) {
                // Each row overwrites mRespondentId, so after the loop it holds the id from the
                // last row, e.g. rows 4, 7 and 9 leave 9 to be uploaded.
                if (cur.moveToFirst()) {
                    do {

                        try {
                            mRespondentId = cur.getInt(0);

                        }catch (Exception e){
                            Toast.makeText(UploadAllResponsesActivity.this,e.getMessage().toString(),Toast.LENGTH_LONG).show();
                        }
                    } while (cur.moveToNext());
                }


                // Runs only when the cursor has rows; with no finished respondents nothing is
                // uploaded and no dialog appears.
                Submitserver(mRespondentId);
            }
        }
        if (cur != null) {
            cur.close();
        }

    }

    public void Submitserver(Integer RsId)
    {
        try {
            if (conn) {

                // GetLocation must run first so that the inserted location row uses the fresh
                // latitude, longitude and address.
                GetLocation();
                if (sblocAddress == null) {
                    lAllDB.InsertGeoLocations(lUID, RsId, 2, latitude, longitude, "");
                } else {
                    lAllDB.InsertGeoLocations(lUID, RsId, 2, latitude, longitude, sblocAddress.toString());
                }
                GetResponsedetails oGetResponsedetails = new GetResponsedetails();
                jsArray = oGetResponsedetails.GetJsonRespondent(UploadAllResponsesActivity.this,RsId);
                // Reset so a second call does not append to the previous upload; the seven parts
                // land at indexes 0 to 6 in the order below.
                jsArrayall = new JSONArray();
                jsArrayall.put(jsArray);
                jsArray = oGetResponsedetails.GetJsonResponses(UploadAllResponsesActivity.this,RsId);
                jsArrayall.put(jsArray);
                jsArray = oGetResponsedetails.GetJsonTableResponses(UploadAllResponsesActivity.this,RsId);
                jsArrayall.put(jsArray);
                jsArray = oGetResponsedetails.GetJsonRespondentLocations(UploadAllResponsesActivity.this,RsId);
                jsArrayall.put(jsArray);
                jsArray = oGetResponsedetails.GetRespondentImage(UploadAllResponsesActivity.this,RsId);
                jsArrayall.put(jsArray);
                jsArray = oGetResponsedetails.Getdynamicque(UploadAllResponsesActivity.this,lUID);
                jsArrayall.put(jsArray);
                jsArray = oGetResponsedetails.Getdynamicqueoptions(UploadAllResponsesActivity.this,lUID);
                jsArrayall.put(jsArray);

               // Started only after jsArrayall is complete, since the task reads that field from
               // its background thread.
               SendPostRequest srv = new SendPostRequest();
               srv.execute();

            } else {
                Toast.makeText(UploadAllResponsesActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSurveyMedium(String key)
    {
        SharedPreferences soSharedPreferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Falls back to 1 when no survey medium has been stored.
        return soSharedPreferences.getInt(key,1);
    }

    public int getIntSP(String key)
    {
        SharedPreferences soSharedPreferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Returns 0 for a missing key, so an absent user id reads as 0.
        return soSharedPreferences.getInt(key,0);
    }

    /**
     * Runs in three stages: onPreExecute shows a blocking spinner, doInBackground posts the JSON
     * and returns a result string, and onPostExecute routes on that string and then dismisses the
     * spinner.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = new ProgressDialog(UploadAllResponsesActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please Wait...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot leave this screen while the upload runs.
            dialog.setCancelable(false);
            dialog.show();

        }

        protected String doInBackground(String... arg0) {
            // Stays -2 when the request throws or when the server answers with anything other than
            // HTTP 200.
            String returnval = "-2";
            try {

                // The app version and respondent id travel in the query string, while the response
                // data travels in the body.
                url = new URL(AppURL + "SaveResponsesnew.php?AppVersion=" + AppVersion +"&RespondentId="+mRespondentId);

                JSONArray jData = jsArrayall;
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15000 ms, so an unresponsive server fails after about 15
                // seconds per phase and yields -2.
                httpURLConnection.setReadTimeout(15000);
                httpURLConnection.setConnectTimeout(15000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                OutputStream os = httpURLConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jData.toString());

                writer.flush();
                writer.close();
                os.close();
                // Reading the response code completes the request after the body has been written
                // and closed.
                responseCode = httpURLConnection.getResponseCode();
                httpURLConnection.getResponseMessage();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    // The break keeps only the first line of the reply, e.g. a body of 1 followed
                    // by more lines yields 1.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    returnval = sb.toString();
                }


            } catch (Exception e) {
                // any failure leaves the "-2" result
            }

            return returnval;

        }

        protected void onPostExecute(String returnval) {
            try {

                if (returnval != null) {
                    // There are three outcomes: 1 sets the respondent's status to 3 and shows the
                    // message screen with resStatus 2; -2 hands off to GetRespondentStatus; any
                    // other text shows the message screen with resStatus 1 and that text as
                    // ResultStatus.
                    if (!returnval.equalsIgnoreCase("1")) {
                        if (returnval.equalsIgnoreCase("-2")) {

                            GetRespondentStatus orespondstatus = new GetRespondentStatus();
                            orespondstatus.GetRespondentStatus(UploadAllResponsesActivity.this,mRespondentId,ResName,QueSetId, returnval);

                        }else
                        {
                            Intent netOff = new Intent(UploadAllResponsesActivity.this, SubmitResponseMsgActivity.class);
                            netOff.putExtra("QueSetId", QueSetId);
                            netOff.putExtra("intResName", ResName);
                            netOff.putExtra("RespondentId", mRespondentId);
                            netOff.putExtra("resStatus", 1);
                            netOff.putExtra("PageVal", 2);
                            netOff.putExtra("ResultStatus", returnval);
                            startActivity(netOff);
                        }
                    } else {

                        AllDB statusDB = new AllDB(UploadAllResponsesActivity.this);
                        statusDB.UpdateResponseStatus(mRespondentId,3);

                        Intent msgapp = new Intent(UploadAllResponsesActivity.this, SubmitResponseMsgActivity.class);
                        msgapp.putExtra("QueSetId", QueSetId);
                        msgapp.putExtra("intResName", ResName);
                        msgapp.putExtra("RespondentId", mRespondentId);
                        msgapp.putExtra("resStatus", 2);
                        msgapp.putExtra("PageVal", 2);
                        msgapp.putExtra("ResultStatus", returnval);
                        startActivity(msgapp);

                    }
                }

                // Dismissal comes after the result screen is started; the null and isShowing
                // checks skip a dialog that is already gone.
                if ((dialog != null) && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }catch (OutOfMemoryError e) {
                e.printStackTrace();
            }catch (RuntimeException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /* Get location code start **/

    public void GetLocation() {

        gps = new GPSTracker(UploadAllResponsesActivity.this);
        // When no location is available, latitude, longitude and sblocAddress keep their previous
        // values and the tracker's settings prompt is shown instead.
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

            Geocoder geocoder = new Geocoder(UploadAllResponsesActivity.this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Asks for at most one address for the coordinates; an IOException here leaves
                // sblocAddress as it was after any previous call.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                sblocAddress = new StringBuilder();
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // Address lines run inclusively up to getMaxAddressLineIndex, then locality,
                    // postal code and country follow, each separated by a newline.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sblocAddress.append(address.getAddressLine(i)).append("\n");
                    }
                    sblocAddress.append(address.getLocality()).append("\n");
                    sblocAddress.append(address.getPostalCode()).append("\n");
                    sblocAddress.append(address.getCountryName());

                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else {
            gps.showSettingsAlert();
        }
    }

    /* Get location code end **/
}
