package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;

/**
 * Holds the server URL, app version and respondent counters used for the respondent-count request.
 */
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
     * All counters start at 0 and are not changed by the code in this class.
     */
    Integer lUID = 0;
    Integer ServerRespondentCount = 0;
    Integer localRespondentCount = 0;

    /**
     * The URL, version and AllDB are set up before the task starts. The task returns the myJSON
     * field and has no onPostExecute.
     */
    public void getStuResCount(Context context) {
        //==== Get App URL and Version
        GetAppVersion appVersion = new GetAppVersion();
        AppVersion = appVersion.getversioninformation(context);//Get App version
        Globals g = new Globals(context);
        AppURL = g.app_url;//Get App URL
        //==== Get App URL and Version
        allDB= new AllDB(context);

        // Background task for the server request
        class GetDataJSON extends AsyncTask<String, Void, String> {
            final Context context;

            GetDataJSON(Context context) {
                this.context = context;
            }

            @Override
            protected String doInBackground(String... params) {
                return myJSON;
            }
        }

        new GetDataJSON(context).execute();
    }

    /**
     * Reads the same "AppSettings" file as GetSetACYear, so ints stored there can be read here by
     * key.
     */
    public int getIntSP(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int value = prefs.getInt(key, 0);//0 is the default value.
        return value;
    }


}
