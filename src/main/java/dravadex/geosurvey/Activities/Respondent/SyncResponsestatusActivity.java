/*
 * Walks the current user's submitted respondents one at a time, asks the server for each one's
 * status and records the answer in the local database. onCreate reads the user id from the
 * AppSettings preferences, GetSubmitedRespondents opens a cursor of respondent ids, and
 * getrespondentdata launches one GetDataJSON request per id. Each request's onPostExecute calls
 * getrespondentdata again, so the requests of one chain run in sequence. They share the cursor,
 * resindex, statuscode and the growing reportmsg log shown in tvmsg. The chain ends when resindex
 * reaches the cursor count, and the cursor is closed then.
 */
package dravadex.geosurvey.Activities.Respondent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.Globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class SyncResponsestatusActivity extends AppCompatActivity {

    Context context;
    /**
     * User id read from preferences; it is 0 when the key was never stored, and that 0 is still
     * passed to the query.
     */
    Integer lUID = 0;
    AllDB allDB;
    Cursor resultSet;
    /**
     * Count of ids already dispatched; compared with the cursor count to decide whether the chain
     * goes on.
     */
    Integer resindex = -1 ;
    String AppURL = "";
    String AppVersion= "";
    /**
     * Written on the background thread and read in onPostExecute; within one chain only one
     * request runs at a time, so each reply sees its own status.
     */
    Integer statuscode = 0;
    String ResName = "";
    Integer QueSetId = 0;
    /**
     * Log that only grows; each check appends a line and the whole text is set on tvmsg again.
     */
    String reportmsg = "";
    TextView tvmsg1,tvmsg;
    String QSetName,myJSON;
    HttpPost httppost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sync_responsestatus);

        lUID = getIntSP("SP_UID");

        inittoolbar();
        tvmsg1 = (TextView) findViewById(R.id.tvmsg1);
        tvmsg = (TextView) findViewById(R.id.tvmsg);

        // Starts the chain only after the views are looked up, since onPreExecute writes to tvmsg
        // straight away.
        GetSubmitedRespondents();
    }

    public void GetSubmitedRespondents(){
        AllDB lAllDB = new AllDB(this);
        resultSet = lAllDB.GetAllSubmitedRespondentIds(lUID);

        // On an empty result moveToFirst just returns false, and the count check in
        // getrespondentdata closes the cursor at once.
        resultSet.moveToFirst();

        resindex = 0 ;
        getrespondentdata();
    }

    // Checks the next submitted respondent; called again after each server reply
    public void getrespondentdata(){
        try {

            // Example: with three ids, the calls with resindex 0, 1 and 2 start requests, and the
            // fourth call, made from the third reply, closes the cursor.
            if(resindex < resultSet.getCount()){
                Integer lresponsid;

                // The id is read before the cursor moves, so the value handed to the request is
                // fixed even though the cursor advances right after the task starts.
                lresponsid = resultSet.getInt(0);

                GetRespondentStatus(lresponsid);
                resindex = resindex + 1 ;
                resultSet.moveToNext();


            }
            else
                resultSet.close();
        }
        catch ( NullPointerException e )
        {
            e.printStackTrace();
        }catch(IllegalArgumentException e){
            e.printStackTrace();
        }catch(RuntimeException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();

        }
    }


    public void inittoolbar(){
        ImageView toolbar_icon = (ImageView ) findViewById(R.id.toolbar_icon);
        toolbar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(SyncResponsestatusActivity.this,MainActivity.class);
                startActivity(a);
            }
        });

    }

    //Geting Saved Shared Prefrence Data
    public int getIntSP(String key){
        int intValue;

        SharedPreferences prefs = getSharedPreferences(
                "AppSettings", Context.MODE_PRIVATE);
        intValue = prefs.getInt(key,0);

        return intValue;
    }


    //Geting Data from the Server
    public void GetRespondentStatus(final Integer pRespondentId) {
        // Version and base URL are fetched again for every respondent and kept in fields that the
        // background task reads.
        AppVersion = new GetAppVersion().getversioninformation(SyncResponsestatusActivity.this);
        AppURL = new Globals(SyncResponsestatusActivity.this).app_url;

        class GetDataJSON extends AsyncTask<String, Void, String> {

            // Connect to server
            // Get JSON rep
            @Override
            protected String doInBackground(String... params) {

                DefaultHttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
                // Respondent id and app version travel as query parameters; the request sets no
                // body.
                httppost = new HttpPost(AppURL + "getrespondentstatus.php?AppVersion="+AppVersion +"&RespondentId=" + String.valueOf(pRespondentId));
                httppost.setHeader("Content-type", "application/json");

                InputStream inputStream = null;
                String result = null;
                try {

                    HttpResponse response = httpClient.execute(httppost);

                    statuscode = response.getStatusLine().getStatusCode();
                    // A status of 400 or above yields a text message instead of the body, and
                    // onPostExecute checks statuscode as well, so that text never reaches the
                    // database update.
                    if (statuscode > 399) {
                        // Error
                        result = "Http Error code " + statuscode;
                    } else {

                        HttpEntity entity = response.getEntity();
                        inputStream = entity.getContent();
                        // json is UTF-8 by default
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                        StringBuilder sb = new StringBuilder();

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // Every line gets a trailing newline, so a one-word reply such as true
                            // arrives as "true\n" and has to be trimmed before it is compared.
                            sb.append(line + "\n");
                        }
                        result = sb.toString();


                    }

                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                    }
                }
                // Stays null when execute or reading throws, which onPostExecute treats as no
                // answer.
                return result;
            }
            @Override
            protected void onPreExecute() {

                reportmsg = reportmsg + "\nChecking for  "+String.valueOf(pRespondentId)+" Respondent.";
                tvmsg.setText(reportmsg);

            }
            // Do something with response
            @Override
            protected void onPostExecute(String response) {

                // A null reply or an HTTP error changes nothing in the database, but the chain
                // still continues below.
                if (response != null && statuscode < 400) {
                    // After trimming, an exact true sets status 3 and any other reply sets status
                    // 2. Example: a reply of "false" or an empty body both lead to status 2.
                    if ( !response.trim().equals("true")) {
                        new AllDB(SyncResponsestatusActivity.this).UpdateResponseStatus(pRespondentId,2);
                        reportmsg = reportmsg + "\nStatus Updated for  "+String.valueOf(pRespondentId)+" Respondent.";
                        tvmsg.setText(reportmsg);
                    }else{
                        new AllDB(SyncResponsestatusActivity.this).UpdateResponseStatus(pRespondentId,3);
                        reportmsg = reportmsg + "\nNo Need To update for  "+String.valueOf(pRespondentId)+" Respondent.";
                        tvmsg.setText(reportmsg);
                    }
                }
                // Runs on the UI thread after every reply, failed or not, to move to the next
                // respondent; without it only the first id would be checked.
                getrespondentdata();
            }
        }
        GetDataJSON getDataJSON = new GetDataJSON();
        getDataJSON.execute();
    }

}
