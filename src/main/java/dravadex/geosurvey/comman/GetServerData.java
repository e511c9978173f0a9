/*
 * Downloads the whole questionnaire from the server, stores it in the local database, then opens
 * the dashboard. getquestionniredata reads the app version and server URL into fields and starts
 * an AsyncTask. onPreExecute shows a blocking progress dialog. doInBackground fetches the JSON and
 * parses it into five array fields. onPostExecute then passes each array to its list method on the
 * UI thread, and each list method hands every element to one AllDB insert method. The array,
 * dialog and allDB fields are shared between the task and these methods.
 */
package dravadex.geosurvey.comman;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerData {

    // Json Tags
    // Tags for resQuestions answers
    private static final String TAG_QueSetId = "QueSetId";
    private static final String TAG_QueId = "QueId";
    private static final String TAG_QueNo = "QueNo";
    private static final String TAG_QueText = "QueText";
    private static final String TAG_QueTextDev = "QueTextDev";
    private static final String TAG_QueTpyeId = "QueTpyeId";
    private static final String TAG_HintText = "HintText";
    private static final String TAG_HintTextDev = "HintTextDev";
    private static final String TAG_NextQueId = "NextQueId";
    private static final String TAG_Status = "Status";
    private static final String TAG_MinVal = "MinVal";
    private static final String TAG_MaxVal = "MaxVal";

    // Tags for resQueOptions answers
    private static final String TAG_AnsNo = "AnsNo";
    private static final String TAG_AnsText = "AnsText";
    private static final String TAG_AnsTextDev = "AnsTextDev";

    // Tags for resQsets answers
    private static final String TAG_QueSetName = "QueSetName";
    private static final String TAG_QueSetNameDev = "QueSetNameDev";
    private static final String TAG_FirstQueId = "FirstQueId";
    private static final String TAG_SurveyCnt = "SurveyCnt";

    /**
     * Keys of the five top-level arrays in the server response; the question array's key is held
     * in TAG_RESULTS.
     */
    private static final String TAG_RESULTS = "resQuestions";
    private static final String TAG_resQsets = "resQsets";
    private static final String TAG_resTableQuestions = "resTableQuestions";
    private static final String TAG_resTableQueOptions = "resTableQueOptions";
    private static final String TAG_resQueOptions = "resQueOptions";

    /**
     * Filled by doInBackground and read by onPostExecute. Each stays null until its key has been
     * parsed, so a parse that stops early leaves the later arrays null.
     */
    JSONArray TableQuestionsarray = null;
    JSONArray Questionsarray = null;
    JSONArray QSetarray = null;
    JSONArray TableQueOptionsarray = null;
    JSONArray QueOptionsarray = null;

    // Response from web URL
    String myJSON;
    HttpPost httppost;
    Context context;

    /**
     * Set by getquestionniredata before the task starts; the background thread only reads them to
     * build the request URL.
     */
    String AppURL = "";
    String AppVersion = "";
    Integer statuscode = 0;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so one instance must not run two
     * downloads at once.
     */
    private ProgressDialog dialog;
    /**
     * Replaced with a new AllDB by each list method, so it holds whichever one ran last.
     */
    AllDB allDB;

    //Update Question Information
    public void getquestionniredata(Context context) {
        //===================Get App version and server URL
        GetAppVersion appVersion = new GetAppVersion();
        // The version is appended to the request path, so the server can answer per app version.
        AppVersion = appVersion.getversioninformation(context);
        Globals g = new Globals(context);
        AppURL = g.app_url;

        // Background task for the server request
        class GetDataJSON extends AsyncTask<String, Void, String> {
            final Context context;

            GetDataJSON(Context context) {
                this.context = context;
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before doInBackground. Because the dialog is
                // not cancelable, the user is held on this screen until onPostExecute dismisses
                // it.
                dialog = new ProgressDialog(context);
                dialog.setMessage("Please Wait...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    String url = AppURL + "pk.php/GetQuestionnaire/" + AppVersion;
                    // The client comes from Utility.sslConnect, and the whole response body is
                    // read into one string before parsing.
                    myJSON = EntityUtils.toString(Utility.sslConnect(url).execute(new HttpGet(url)).getEntity());
                    JSONObject json = new JSONObject(myJSON);
                    // The arrays are read in a fixed order, and getJSONArray throws on a missing
                    // key. The first missing key therefore leaves that array and all later ones
                    // null.
                    QSetarray = json.getJSONArray(TAG_resQsets);
                    Questionsarray = json.getJSONArray(TAG_RESULTS);
                    QueOptionsarray = json.getJSONArray(TAG_resQueOptions);
                    TableQuestionsarray = json.getJSONArray(TAG_resTableQuestions);
                    TableQueOptionsarray = json.getJSONArray(TAG_resTableQueOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The return value is not used by onPostExecute, which reads the fields instead.
                return myJSON;
            }

            @Override
            protected void onPostExecute(String result) {
                // Dismissed before the check, so the dialog closes on both failure and success.
                dialog.dismiss();
                // A null question array means the fetch or parse stopped before resQuestions was
                // read; nothing is written and the dashboard is not opened.
                if (Questionsarray == null) {
                    Toast.makeText(context, "Questionnaire could not be downloaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sets are inserted first, then questions, options, table questions and table
                // options. MainActivity starts only after all five calls return.
                QSetList(context, QSetarray);
                QuestionList(context, Questionsarray);
                QueoptionsList(context, QueOptionsarray);
                TableQuestionList(context, TableQuestionsarray);
                TableQueoptionsList(context, TableQueOptionsarray);
                context.startActivity(new Intent(context, MainActivity.class));
            }
        }

        // Started without parameters; doInBackground ignores params and takes everything from the
        // fields.
        new GetDataJSON(context).execute();
    }

    /**
     * Inserts one question row per element of the array. A JSONException on any element stops the
     * loop, leaves earlier rows inserted and shows the message in a toast; that toast works
     * because the caller runs on the UI thread.
     */
    public void QuestionList(Context context, JSONArray resQuestionsArray) {
        allDB = new AllDB(context);
        Integer QuesetId, QueId, QueNo, QueTpyeId, NextQueId, Status;
        String QueText, QueTextDev, HintText, HintTextDev, MinVal, MaxVal;
        try {
            for (int i = 0; i < resQuestionsArray.length(); i++) {
                JSONObject c = resQuestionsArray.getJSONObject(i);
                // org.json's getInt also accepts a numeric string, so "5" and 5 both give 5; a
                // non-numeric value throws JSONException.
                QuesetId = c.getInt(TAG_QueSetId);
                QueId = c.getInt(TAG_QueId);
                QueNo = c.getInt(TAG_QueNo);
                QueText = c.getString(TAG_QueText);
                QueTextDev = c.getString(TAG_QueTextDev);
                QueTpyeId = c.getInt(TAG_QueTpyeId);
                HintText = c.getString(TAG_HintText);
                HintTextDev = c.getString(TAG_HintTextDev);
                NextQueId = c.getInt(TAG_NextQueId);
                Status = c.getInt(TAG_Status);
                MinVal = c.getString(TAG_MinVal);
                MaxVal = c.getString(TAG_MaxVal);
                try {
                    // A failed insert is logged, and the loop moves on to the next element.
                    allDB.InsertQuestions(QuesetId, QueId, QueNo, QueText, QueTextDev, QueTpyeId, HintText, HintTextDev, NextQueId, Status, MinVal, MaxVal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as QuestionList, for question sets; SurveyCnt is read here and in no other list
     * method.
     */
    public void QSetList(Context context, JSONArray resQSetArray) {
        allDB = new AllDB(context);
        Integer QuesetId, FirstQueId, Status, SurveyCnt;
        String QueSetName, QueSetNameDev;
        try {
            for (int i = 0; i < resQSetArray.length(); i++) {
                JSONObject c = resQSetArray.getJSONObject(i);
                QuesetId = c.getInt(TAG_QueSetId);
                QueSetName = c.getString(TAG_QueSetName);
                QueSetNameDev = c.getString(TAG_QueSetNameDev);
                FirstQueId = c.getInt(TAG_FirstQueId);
                Status = c.getInt(TAG_Status);
                SurveyCnt=c.getInt(TAG_SurveyCnt);
                try {
                    // Both catch blocks only log, so an insert failure never stops the loop.
                    allDB.InsertQueSet(QuesetId, QueSetName, QueSetNameDev, FirstQueId, Status, SurveyCnt);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as QuestionList, for the answer options of each question, keyed by set,
     * question and answer number.
     */
    public void QueoptionsList(Context context, JSONArray resQueOptionsArray) {
        allDB = new AllDB(context);
        Integer QuesetId, QueId, AnsNo, Status;
        String AnsText, AnsTextDev;
        try {
            for (int i = 0; i < resQueOptionsArray.length(); i++) {
                JSONObject c = resQueOptionsArray.getJSONObject(i);
                QuesetId = c.getInt(TAG_QueSetId);
                QueId = c.getInt(TAG_QueId);
                AnsNo = c.getInt(TAG_AnsNo);
                AnsText = c.getString(TAG_AnsText);
                AnsTextDev = c.getString(TAG_AnsTextDev);
                Status = c.getInt(TAG_Status);
                try {
                    allDB.InsertQueOptions(QuesetId, QueId, AnsNo, AnsText, AnsTextDev, Status);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Like QuestionList but for the table questions array; no MinVal or MaxVal is read or stored.
     */
    public void TableQuestionList(Context context, JSONArray resTableQuestionsArray) {
        allDB = new AllDB(context);
        Integer QuesetId, QueId, QueNo, QueTpyeId, NextQueId, Status;
        String QueText, QueTextDev, HintText, HintTextDev;
        try {
            for (int i = 0; i < resTableQuestionsArray.length(); i++) {
                JSONObject c = resTableQuestionsArray.getJSONObject(i);
                QuesetId = c.getInt(TAG_QueSetId);
                QueId = c.getInt(TAG_QueId);
                QueNo = c.getInt(TAG_QueNo);
                QueText = c.getString(TAG_QueText);
                QueTextDev = c.getString(TAG_QueTextDev);
                QueTpyeId = c.getInt(TAG_QueTpyeId);
                HintText = c.getString(TAG_HintText);
                HintTextDev = c.getString(TAG_HintTextDev);
                NextQueId = c.getInt(TAG_NextQueId);
                Status = c.getInt(TAG_Status);
                try {
                    allDB.InsertTableQuestions(QuesetId, QueId, QueNo, QueText, QueTextDev, QueTpyeId, HintText, HintTextDev, NextQueId, Status);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Like QueoptionsList but also reads QueNo, which is passed to InsertTableQueOptions along
     * with the set and question ids.
     */
    public void TableQueoptionsList(Context context, JSONArray resTableQueOptionsArray) {
        allDB = new AllDB(context);
        Integer QuesetId, QueId, QueNo, AnsNo, Status;
        String AnsText, AnsTextDev;
        try {
            for (int i = 0; i < resTableQueOptionsArray.length(); i++) {
                JSONObject c = resTableQueOptionsArray.getJSONObject(i);
                QuesetId = c.getInt(TAG_QueSetId);
                QueId = c.getInt(TAG_QueId);
                QueNo = c.getInt(TAG_QueNo);
                AnsNo = c.getInt(TAG_AnsNo);
                AnsText = c.getString(TAG_AnsText);
                AnsTextDev = c.getString(TAG_AnsTextDev);
                Status = c.getInt(TAG_Status);
                try {
                    allDB.InsertTableQueOptions(QuesetId, QueId, QueNo, AnsNo, AnsText, AnsTextDev, Status);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
