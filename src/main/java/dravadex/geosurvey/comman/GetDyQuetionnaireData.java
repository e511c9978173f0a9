/*
 * Downloads the questions and answer options of one survey and stores them in the local database.
 * getdyquestionniredata loads the base URL and app version and starts GetDataJSON. Its worker
 * thread fetches the JSON, keeps the question and option arrays in shared fields and reads a
 * status; onPostExecute then hands those arrays to QuestionList and after that to QueoptionsList.
 * Each of these walks its array and writes every row twice through AllDB: once to the general
 * table, and once to a survey-scoped "Dy" table tagged with the survey id and a fixed status 2.
 */
package dravadex.geosurvey.comman;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDyQuetionnaireData {

    HttpPost httppost;
    AllDB allDB;
    String myJSON;
    Context context;
    String AppURL = "";
    String AppVersion = "";

    Integer statuscode = 0;

    private static final String TAG_RESULTS = "resQuestions";
    private static final String TAG_QueSetId = "QueSetId";
    private static final String TAG_QueSetName = "QueSetName";
    private static final String TAG_QueSetNameDev = "QueSetNameDev";
    private static final String TAG_FirstQueId = "FirstQueId";
    private static final String TAG_Status = "Status";
    private static final String TAG_SurveyCnt = "SurveyCnt";
    private static final String TAG_QueId = "QueId";
    private static final String TAG_QueNo = "QueNo";
    private static final String TAG_QueText = "QueText";
    private static final String TAG_QueTextDev = "QueTextDev";
    private static final String TAG_QueTpyeId = "QueTpyeId";
    private static final String TAG_HintText = "HintText";
    private static final String TAG_HintTextDev = "HintTextDev";
    private static final String TAG_NextQueId = "NextQueId";
    private static final String TAG_MinVal = "MinVal";
    private static final String TAG_MaxVal = "MaxVal";

    private static final String TAG_AnsNo = "AnsNo";
    private static final String TAG_AnsText = "AnsText";
    private static final String TAG_AnsTextDev = "AnsTextDev";

    private static final String TAG_resQsets = "resQsets";
    private static final String TAG_resQueOptions = "resQueOptions";
    private static final String TAG_resTableQueOptions = "resTableQueOptions";
    private static final String TAG_resTableQuestions = "resTableQuestions";

    /**
     * Both arrays are filled on the worker thread and read in onPostExecute. They stay null if the
     * download or parse fails before they are assigned.
     */
    JSONArray Questionsarray;
    JSONArray QueOptionsarray = null;

    /**
     * Call this on the UI thread; AppURL and AppVersion are set here before the task reads them.
     */
    public void getdyquestionniredata(Context UIcontext, Integer SurveyId) {
        this.AppVersion = new GetAppVersion().getversioninformation(UIcontext);
        Globals objGlobals = new Globals(UIcontext);
        this.AppURL = objGlobals.app_url;
        new GetDataJSON(SurveyId, UIcontext).execute();
    }

    class GetDataJSON extends AsyncTask<String, Void, String> {
        Context context;
        Integer SurveyId;

        public GetDataJSON(Integer SurveyId, Context lcontext) {
            this.context = lcontext;
            this.SurveyId = SurveyId;
        }
        @Override
        protected String doInBackground(String... params) {
            try {

                // For SurveyId 3 the path is pk.php/GetDyQuestionnaireData/3/ followed by the app
                // version string.
                String URLgetqsetdata = AppURL + "pk.php/GetDyQuestionnaireData/" + SurveyId + "/" + AppVersion;
                HttpClient ighttpclient = Utility.sslConnect(URLgetqsetdata);
                HttpGet httpget = new HttpGet(URLgetqsetdata);
                HttpResponse httpresponse = ighttpclient.execute(httpget);
                HttpEntity httpentity = httpresponse.getEntity();
                myJSON = EntityUtils.toString(httpentity);

                JSONObject json = new JSONObject(myJSON);

                // TAG_RESULTS is "resQuestions", so this array and Questionsarray are the same
                // list. The lowercase "status" is read from the first question object, while the
                // question rows themselves are read with "Status".
                JSONArray QSetarray = json.getJSONArray(TAG_RESULTS); //First entry carries the status
                Questionsarray = json.getJSONArray("resQuestions"); //Get JSON Array for questions
                QueOptionsarray = json.getJSONArray("resQueOptions");

                JSONObject object = QSetarray.getJSONObject(0);
                statuscode = object.getInt("status");

                // cancel(true) makes AsyncTask skip onPostExecute and call onCancelled, which this
                // class does not override. A status of 0 therefore ends the task with nothing
                // stored and no toast. An exception before this point does not cancel the task, so
                // onPostExecute still runs.
                if (statuscode == 0) {
                    cancel(true);
                }

            } catch (Exception ex) {

            }
            return myJSON;
        }

        @Override
        protected void onPostExecute(String result) {
            // myJSON already holds the same text from doInBackground; after a failed request it is
            // null or an earlier value.
            myJSON = result;

            try {
                // Questions are stored before options. If Questionsarray is null, QuestionList
                // catches the NullPointerException itself and the code goes on to the options.
                QuestionList(context, Questionsarray, SurveyId);
                QueoptionsList(context, QueOptionsarray, SurveyId);

                // The success toast is shown unless QueoptionsList throws something other than
                // JSONException; in that case the catch shows the exception message instead.
                Toast.makeText(context, "Data downloaded successfully.", Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each JSON object must carry all twelve keys read below. A missing key throws JSONException,
     * which ends the loop and shows a toast: rows before it stay stored and rows after it are
     * skipped.
     */
    public void QuestionList(Context context, JSONArray jarray, Integer SurveyId) {
        allDB = new AllDB(context);
        try {
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonData = jarray.getJSONObject(i);
                Integer QueSetId = jsonData.getInt(TAG_QueSetId);
                Integer QueId = jsonData.getInt(TAG_QueId);
                Integer QueNo = jsonData.getInt(TAG_QueNo);
                String QueText = jsonData.getString(TAG_QueText);
                String QueTextDev = jsonData.getString(TAG_QueTextDev);
                Integer QueTpyeId = jsonData.getInt(TAG_QueTpyeId);
                String HintText = jsonData.getString(TAG_HintText);
                String HintTextDev = jsonData.getString(TAG_HintTextDev);
                Integer NextQueId = jsonData.getInt(TAG_NextQueId);
                Integer QueStatus = jsonData.getInt(TAG_Status);
                String MinVal = jsonData.getString(TAG_MinVal);
                String MaxVal = jsonData.getString(TAG_MaxVal);

                try {
                    // A failed insert is only printed and the loop moves on. If InsertQuestions
                    // throws, InsertDyQuestions is skipped for that row.
                    allDB.InsertQuestions(QueSetId, QueId, QueNo, QueText, QueTextDev, QueTpyeId, HintText, HintTextDev, NextQueId, QueStatus, MinVal, MaxVal);
                    // The Dy copy always gets status 2, whatever QueStatus the server sent.
                    allDB.InsertDyQuestions(SurveyId, QueSetId, QueId, QueNo, QueText, QueTextDev, QueTpyeId, HintText, HintTextDev, NextQueId, 2, MinVal, MaxVal);
                }catch (Exception er) {
                    er.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IllegalArgumentException il) {
            il.printStackTrace();
        } catch (RuntimeException rt) {
            rt.printStackTrace();
        } catch (Exception et) {
            et.printStackTrace();
        }
    }

    /**
     * Same flow as QuestionList, with six keys per object. Only JSONException is caught here, so a
     * null jarray throws a NullPointerException up to onPostExecute.
     */
    public void QueoptionsList(Context context, JSONArray jarray, Integer SurveyId) {
        allDB = new AllDB(context);
        try {
            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonData = jarray.getJSONObject(i);
                Integer QueSetId = jsonData.getInt(TAG_QueSetId);
                Integer QueId = jsonData.getInt(TAG_QueId);
                Integer AnsNo = jsonData.getInt(TAG_AnsNo);
                String AnsText = jsonData.getString(TAG_AnsText);
                String AnsTextDev = jsonData.getString(TAG_AnsTextDev);
                Integer OptionStatus = jsonData.getInt(TAG_Status);

                try {
                    allDB.InsertQueOptions(QueSetId, QueId, AnsNo, AnsText, AnsTextDev, OptionStatus);
                    // As with questions, the Dy copy gets status 2 regardless of OptionStatus, and
                    // it is skipped if InsertQueOptions throws.
                    allDB.InsertDyQueOptions(SurveyId, QueSetId, QueId, AnsNo, AnsText, AnsTextDev, 2);
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception er) {
                    er.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
