/*
 * Asks the server how many respondent records the current user has and compares that with the
 * device's count from AllDB. If the server has more, RespondentSyncActivity is opened with ResDVal
 * set to 1. getStuResCount loads the URL, version, user id and database into fields before
 * starting the AsyncTask. The background thread fills ServerRespondentCount, and onPostExecute
 * reads it back on the UI thread. No dialog is shown, and a failed request only logs.
 */
package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.AsyncTask;

import dravadex.geosurvey.Activities.Respondent.RespondentSyncActivity;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetStudentResponseCount {

    // JSON Node names
    private static final String TAG_RESULTS = "resRespondentCount";
    private static final String TAG_RespondentCount = "RespondentCount";

    JSONArray rescntarray = null;

    // Response from web URL
    String myJSON;
    HttpPost httppost;
    AllDB allDB;

    String AppURL = "";
    String AppVersion = "";
    /**
     * User id read from the SP_UID preference; 0 when it was never stored.
     */
    Integer lUID = 0;
    /**
     * Stays 0 when the request or parse fails. For example, with a local count of 3 the check 0 >
     * 3 is false, so no sync screen opens.
     */
    Integer ServerRespondentCount = 0;
    Integer localRespondentCount = 0;

    /**
     * The URL, version and AllDB are set up before the task starts.
     */
    public void getStuResCount(Context context) {
        //==== Get App URL and Version
        GetAppVersion appVersion = new GetAppVersion();
        AppVersion = appVersion.getversioninformation(context);//Get App version
        Globals g = new Globals(context);
        AppURL = g.app_url;//Get App URL
        //==== Get App URL and Version
        allDB= new AllDB(context);
        lUID = getIntSP("SP_UID", context);

        // Background task for the server request
        class GetDataJSON extends AsyncTask<String, Void, String> {
            final Context context;

            GetDataJSON(Context context) {
                this.context = context;
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // For example, user 12 gives .../pk.php/GetStudentResponseCount/12/ followed
                    // by the version.
                    String url = AppURL + "pk.php/GetStudentResponseCount/" + lUID + "/" + AppVersion;
                    myJSON = EntityUtils.toString(Utility.sslConnect(url).execute(new HttpGet(url)).getEntity());
                    rescntarray = new JSONObject(myJSON).getJSONArray(TAG_RESULTS);
                    // Only the first element of resRespondentCount is read; an empty array throws
                    // and leaves the server count unchanged.
                    ServerRespondentCount = rescntarray.getJSONObject(0).getInt(TAG_RespondentCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return myJSON;
            }

            @Override
            protected void onPostExecute(String result) {
                // More respondents on the server than on the device: download them.
                localRespondentCount = allDB.GetResponsesCount(lUID);
                if (ServerRespondentCount > localRespondentCount) {
                    Intent intent = new Intent(context, RespondentSyncActivity.class);
                    intent.putExtra("ResDVal", 1);
                    context.startActivity(intent);
                }
            }
        }

        new GetDataJSON(context).execute();
    }

    /**
     * Reads an int from the AppSettings preferences, giving 0 when the key is absent.
     */
    public int getIntSP(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int value = prefs.getInt(key, 0);//0 is the default value.
        return value;
    }


}
