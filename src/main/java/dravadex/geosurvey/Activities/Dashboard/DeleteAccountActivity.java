/*
 * Deletes the signed-in user's account, but first pushes every finished survey response to the
 * server. A click on the delete button counts finished responses in the local database. If there
 * are any, doupload walks their ids, and Submitserver bundles each one's data into jsArrayall and
 * starts a SendPostRequest. Each successful post marks that response with status 3 and recounts,
 * so uploads repeat until none are left; only then does GetDataJSON ask the server to delete the
 * student. On a reply of "1" the preferences and app files are wiped and sign-in starts over. The
 * tasks share the activity's fields (conn, mRespondentId, jsArrayall, url) rather than passing
 * values to each other.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Login.PhoneNoActivity;
import dravadex.geosurvey.Activities.Respondent.GetResponsedetails;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GPSTracker;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.Globals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;

public class DeleteAccountActivity extends AppCompatActivity {
    /**
     * Set in onCreate to the most recently created instance; GetDataJSON reaches
     * clearApplicationData through it.
     */
    private static DeleteAccountActivity instance;
    String myJSON;
    JSONArray Questionsarray;
    private static final String TAG_RESULTS = "result";
    GPSTracker gps;
    StringBuilder sblocAddress;
    URL url;
    Context context;
    HttpPost httppost;
    /**
     * User id read from the "AppSettings" preferences; it stays 0 when that key was never written.
     */
    Integer lUID=0;
    String AppURL = "";
    String AppVersion="";
    Integer statuscode=0;
    String lmobno="";
    Integer Finsurveycnt=0;
    /**
     * jsArray holds each piece as it is fetched, and jsArrayall collects the pieces that are
     * posted as one body. Only doupload resets them, and Submitserver appends seven entries per
     * respondent, so one batch holds every respondent handled since the last reset.
     */
    JSONArray jsArray = new JSONArray();
    JSONArray jsArrayall = new JSONArray();
    /**
     * Id of the respondent last read in doupload's loop. SendPostRequest reads this field, not its
     * own RespondentId, for the request URL and for the status update.
     */
    Integer mRespondentId=0;
    /**
     * Last fix from GPSTracker; keeps its previous value (0.0 at start) when no fix can be taken.
     */
    double latitude=0.0;
    double longitude=0.0;
    int responseCode=0;
    AllDB allDB;
    String StudentName="";
    Connectivity connectivity;
    /**
     * Connectivity result taken on each delete click. Submitserver and
     * SendPostRequest.onPostExecute both test this stored value instead of checking again.
     */
    Boolean conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_delete_account);
        instance=this;
        AppURL = new Globals(DeleteAccountActivity.this).app_url;
        AppVersion= new GetAppVersion().getversioninformation(this);
        allDB=new AllDB(this);
        // Must run before the lookups below, which use the id to find the mobile number and the
        // name.
        lUID=getIntSP("SP_UID");
        lmobno=allDB.getMobileNo(lUID);
        StudentName=allDB.getStudentName(lUID);
        TextView tvname=(TextView) findViewById(R.id.tvname);
        tvname.setText(StudentName);
        inittoolbar();
        // Only attaches the click listener; nothing is sent until the button is pressed.
        DeleteAccount();
    }

    //initialise side toolbar
    public void inittoolbar() {
        ImageView iv = (ImageView) findViewById(R.id.toolbar_icon);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(DeleteAccountActivity.this, MainActivity.class);
                startActivity(myIntent);
            }
        });
    }

    public void DeleteAccount() {
        Button btndelete = (Button) findViewById(R.id.btndelete);
        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectivity=new Connectivity();
                conn=connectivity.isConnected(DeleteAccountActivity.this);
                // Finished responses go first. Both this listener and
                // SendPostRequest.onPostExecute request deletion only when this count is zero.
                Finsurveycnt = allDB.GetfinishedResponsesCount(lUID);
                if (Finsurveycnt > 0) {
                    doupload();
                } else {
                    // With no finished responses and no connection, the click does nothing and
                    // shows no message.
                    if (conn) {
                        DeleteRequest();
                    }
                }
            }
        });
    }

    public void doupload() {
        jsArray = new JSONArray();
        jsArrayall = new JSONArray();
        Cursor cursorupload;
        cursorupload = allDB.GetfinishedRespondentIds(lUID);
        // The first column of each row is a respondent id; a null or empty cursor means there is
        // nothing to send.
        if ((cursorupload != null) && cursorupload.getCount()!= 0) {
            //Get the data
            if (cursorupload.moveToFirst()) {
                do {
                    try {
                        mRespondentId = cursorupload.getInt(0);
                        // Each iteration starts its own SendPostRequest. That task reads the
                        // shared fields when it runs, not their values at this call.
                        Submitserver(mRespondentId);
                    } catch (Exception e) {
                        // A failure for one respondent shows its message, and the loop moves on to
                        // the next id.
                        Toast.makeText(DeleteAccountActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }
                } while (cursorupload.moveToNext());

            }

        }
    }

    public void DeleteRequest() {
        GetDataJSON g = new GetDataJSON(DeleteAccountActivity.this);
        g.execute();
    }

    //get the User Id from SharedPreferences
    public int getIntSP(String key) {
        // The key is found only if it was written to the same "AppSettings" file.
        SharedPreferences settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
        // Returns 0 when the key is absent.
        return settings.getInt(key, 0);
    }

    @Override
    public void onBackPressed() {
        // Opens MainActivity without calling the superclass, so Back does not finish this screen;
        // it stays below MainActivity in the stack.
        Intent myIntent = new Intent(this, MainActivity.class);
        startActivity(myIntent);
    }


    public void Submitserver(Integer respondentId) {
        // Without a connection, nothing is saved or sent for this respondent and only a toast
        // appears.
        if (conn) {
            try {
                AllDB db = new AllDB(DeleteAccountActivity.this);
                // Called first so that the geo location row stored below uses a fresh position and
                // address.
                GetLocation();
                //insert geo location
                if (sblocAddress == null) {
                    // A null builder means no address lookup has returned on this screen yet, so
                    // an empty string is stored instead.
                    db.InsertGeoLocations(lUID, respondentId, 2, latitude, longitude, "");
                } else {
                    db.InsertGeoLocations(lUID, respondentId, 2, latitude, longitude, sblocAddress.toString());
                }
                //upload to server
                GetResponsedetails getResformserver = new GetResponsedetails();

                // The seven arrays are appended in a fixed order: respondent, responses, table
                // responses, locations, image, then the dynamic questions and their options. The
                // last two are looked up by user id rather than respondent id.
                jsArray = getResformserver.GetJsonRespondent(DeleteAccountActivity.this, respondentId);
                jsArrayall.put(jsArray);

                jsArray = getResformserver.GetJsonResponses(DeleteAccountActivity.this, respondentId);
                jsArrayall.put(jsArray);

                jsArray = getResformserver.GetJsonTableResponses(DeleteAccountActivity.this, respondentId);
                jsArrayall.put(jsArray);

                jsArray = getResformserver.GetJsonRespondentLocations(DeleteAccountActivity.this, respondentId);

                jsArrayall.put(jsArray);

                jsArray = getResformserver.GetRespondentImage(DeleteAccountActivity.this,respondentId);

                jsArrayall.put(jsArray);

                jsArray = getResformserver.Getdynamicque(DeleteAccountActivity.this,lUID);

                jsArrayall.put(jsArray);

                jsArray = getResformserver.Getdynamicqueoptions(DeleteAccountActivity.this,lUID);

                jsArrayall.put(jsArray);

                // Logs the whole accumulated batch before it is posted.
                Log.i("head",jsArrayall.toString());

                SendPostRequest s1 = new SendPostRequest();
                s1.execute();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }catch (IllegalArgumentException e) {
                e.printStackTrace();
            }catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(DeleteAccountActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    //Get location
    public void GetLocation() {
        gps = new GPSTracker(DeleteAccountActivity.this);

        // Check if GPS enabled
        if (gps.canGetLocation()) {

            // Reached only when GPSTracker reports that a location can be read.
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(this, Locale.getDefault());

            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1); // Here 1 represent max location result to returned
                // The builder is replaced only after the lookup returns; if the lookup throws,
                // sblocAddress keeps the address from an earlier call.
                sblocAddress = new StringBuilder();
                // An empty result leaves the new builder empty, so "" is stored as the address.
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);

                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sblocAddress.append(address.getAddressLine(i)).append("\n");


                    }
                    sblocAddress.append(address.getLocality()).append("\n");

                    sblocAddress.append(address.getPostalCode()).append("\n");

                    sblocAddress.append(address.getCountryName());
                }
            } catch (IOException e) {
                // Handle IOException
                e.printStackTrace();
            }
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }

    //send responses to the server
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        public Integer RespondentId;
        /**
         * Owned by the activity; shown for the whole post and dismissed in onPostExecute.
         */
        private ProgressDialog dialog = new ProgressDialog(DeleteAccountActivity.this);

        protected void onPreExecute() {
            this.dialog.setMessage("Please Wait...");
            this.dialog.setIndeterminate(false);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot leave the spinner until the post finishes or
            // fails.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        protected String doInBackground(String... arg0) {
            try {
                // The respondent id in the query string comes from the shared mRespondentId field
                // at the moment this runs.
                url = new URL(AppURL + "SaveResponsesnew.php?AppVersion=" + AppVersion + "&RespondentId=" + mRespondentId);
                JSONArray dataToSend = jsArrayall;
                HttpURLConnection conn;
                OutputStream os;

                conn = (HttpURLConnection) url.openConnection();
                // Both limits are 15 seconds; a timeout throws, and the catch below turns it into
                // "-1".
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);

                conn.setDoOutput(true);

                os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is the JSON text of jsArrayall, written as UTF-8. Closing the writer
                // ends the request body before the status code is read.
                writer.write(dataToSend.toString());
                writer.flush();
                writer.close();
                os.close();
                // Any status other than 200 gives "-1", the same value as a thrown exception, so
                // onPostExecute cannot tell the two apart.
                responseCode = conn.getResponseCode();

                conn.getResponseMessage();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    while ((line = in.readLine()) != null) {

                        sb.append(line);

                        // Stops after the first line, so only that line of the reply is returned;
                        // an empty body returns "".
                        break;
                    }

                    in.close();

                    return sb.toString();

                } else {
                    return "-1";
                }
            } catch (Exception e) {
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                dialog.dismiss();
                // Only "-1" counts as failure; any other reply, even an empty one, marks the
                // respondent as sent.
                if (result.equalsIgnoreCase("-1")) {
                    Toast.makeText(DeleteAccountActivity.this, "Unable to delete account,try again later.", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    AllDB db = new AllDB(DeleteAccountActivity.this);
                    // Status 3 takes this respondent out of the finished count read next, and that
                    // is what lets the upload cycle end.
                    db.UpdateResponseStatus(mRespondentId, 3);

                    // While finished responses remain, another doupload batch starts; at zero, the
                    // delete request follows if the stored connection flag is true.
                    Finsurveycnt = allDB.GetfinishedResponsesCount(lUID);
                    if (Finsurveycnt > 0) {
                        doupload();
                    } else {
                        // conn here is the activity's Boolean field, not the connection variable
                        // inside doInBackground.
                        if (conn) {
                            DeleteRequest();
                        } else {
                            Toast.makeText(DeleteAccountActivity.this, "Please check Internet Connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to delete the student. On "1" the app's data is wiped and sign-in starts
     * again as on a new install.
     */
    private class GetDataJSON extends AsyncTask<String, Void, String> {
        final Context context;

        GetDataJSON(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // With user id 42, for example, the path ends in "pk.php/DeleteStudent/42/"
                // followed by the app version. No method is set, so HttpURLConnection uses its
                // default GET.
                url = new URL(AppURL + "pk.php/DeleteStudent/" + lUID + "/" + AppVersion);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // Only the first line of the reply is read; any exception leaves null, which
                // onPostExecute treats as failure.
                myJSON = reader.readLine();
                reader.close();
            } catch (Exception e) {
                myJSON = null;
            }
            return myJSON;
        }

        @Override
        protected void onPostExecute(String result) {
            // Surrounding whitespace is ignored, so a reply of " 1 " still counts as success.
            // Anything else, including null from a failed request, keeps the account and its data.
            if (result == null || !result.trim().equals("1")) {
                Toast.makeText(context, "Unable to delete account,try again later.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Preferences are cleared through the API first; the file wipe below then removes the
            // contents of the data directory as well.
            getSharedPreferences("AppSettings", MODE_PRIVATE).edit().clear().apply();
            // Goes through the static instance, the most recently created DeleteAccountActivity,
            // rather than the context passed in.
            getInstance().clearApplicationData();
            Toast.makeText(context, "Account deleted", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, PhoneNoActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
            // Back cannot return to the dashboard after deletion.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public static DeleteAccountActivity getInstance(){
        return instance;
    }

    public void clearApplicationData() {
        File cache= getCacheDir();
        // The parent of the cache directory is the app's private data directory. Each of its
        // entries except "lib" is deleted recursively.
        File appDir=new File(cache.getParent());
        if(appDir.exists()){
            String[] children=appDir.list();
            for(String s:children){
                if(!s.equals("lib")){
                    deleteDir(new File(appDir,s));
                    Log.i("TAG","File /data/data/APP_PACKAGE/"+s+" DELETED");
                }
            }
        }
    }

    /**
     * Deletes depth first, children before their directory, because a non-empty directory cannot
     * be removed. Returns false at the first child that fails and leaves the rest in place; a
     * plain file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir){
        if(dir!=null && dir.isDirectory()){
            String[] children=dir.list();
            for(int i=0;i<children.length;i++){
                boolean success=deleteDir(new File(dir,children[i]));
                if(!success){
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
