/*
 * Downloads the list of question sets and stores or refreshes them in the local database.
 * getquestionniredata loads the base URL and app version and starts GetDataJSON. Its worker thread
 * fetches the JSON and keeps the set array in the shared QSetarray field. onPostExecute passes
 * that field to QSetList, which inserts sets not yet stored and, for sets already stored, updates
 * only the survey count.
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

public class GetQsetData {

    HttpPost httppost;
    AllDB allDB;
    String myJSON;
    String AppURL = "";
    String AppVersion = "";

    /**
     * The question-set array is read from the key "resQuestions".
     */
    private static final String TAG_RESULTS = "resQuestions";
    private static final String TAG_QueSetId = "QueSetId";
    private static final String TAG_QueSetName = "QueSetName";
    private static final String TAG_QueSetNameDev = "QueSetNameDev";
    private static final String TAG_FirstQueId = "FirstQueId";
    private static final String TAG_Status = "Status";
    private static final String TAG_SurveyCnt = "SurveyCnt";
    private static final String TAG_resQsets = "resQsets";

    /**
     * Stays null when the first download or parse fails. QSetList then hits a NullPointerException
     * on jarray.length() and catches it itself, so nothing is stored and no message is shown.
     */
    JSONArray QSetarray = null;

    public GetQsetData() {
    }

    public void getquestionniredata(Context UIcontext) {
        this.AppVersion = new GetAppVersion().getversioninformation(UIcontext);
        Globals objGlobals = new Globals(UIcontext);
        this.AppURL = objGlobals.app_url;
        new GetDataJSON(UIcontext).execute();
    }

    class GetDataJSON extends AsyncTask<String, Void, String> {
        Context context;

        public GetDataJSON(Context lcontext) {
            this.context = lcontext;
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // The path segment 2 is fixed here, while GetDyQuetionnaireData puts the survey id
                // in that place. The full path is pk.php/GetQuestionnairedata/2/ followed by the
                // app version.
                String URLgetqsetdata = AppURL + "pk.php/GetQuestionnairedata/2/" + AppVersion;
                HttpClient ighttpclient = Utility.sslConnect(URLgetqsetdata);
                HttpGet httpget = new HttpGet(URLgetqsetdata);
                HttpResponse httpresponse = ighttpclient.execute(httpget);
                HttpEntity httpentity = httpresponse.getEntity();
                myJSON = EntityUtils.toString(httpentity);

                JSONObject json = new JSONObject(myJSON);
                // No status is checked here. A parse failure is swallowed and leaves QSetarray as
                // it was.
                QSetarray = json.getJSONArray(TAG_RESULTS); //Get JSON Array for Question Sets

            } catch (Exception ex) {

            }
            return myJSON;
        }

        @Override
        protected void onPostExecute(String result) {
            myJSON = result;

            try {
                // QSetList catches its own exceptions, so this toast appears only for errors
                // outside it.
                QSetList(context, QSetarray);
            } catch (Exception ex) {
                Toast.makeText(context, ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Each object must carry the six keys read below. A missing key throws JSONException, which
     * ends the loop, leaving the sets already written in place.
     */
    public void QSetList(Context context, JSONArray jarray) {
        allDB = new AllDB(context);
        try {

            for (int i = 0; i < jarray.length(); i++) {
                JSONObject jsonData = jarray.getJSONObject(i);
                Integer QSetId = jsonData.getInt(TAG_QueSetId);
                String QSetName = jsonData.getString(TAG_QueSetName);
                String QSetNameDev = jsonData.getString(TAG_QueSetNameDev);
                Integer FirstQueId = jsonData.getInt(TAG_FirstQueId);
                Integer QSetStatus = jsonData.getInt(TAG_Status);
                Integer SurveyCnt = jsonData.getInt(TAG_SurveyCnt);

                try {
                    // Once this question set is stored, only its survey count gets updated
                    if(!"".equals(allDB.GetQsetName(QSetId))) {
                         // For a stored set, e.g. id 4 with SurveyCnt 12, only the count changes
                         // to 12. Name, dev name, first question and status keep the values from
                         // the first insert.
                         allDB.UpdateQueSet(QSetId, SurveyCnt);
                    }else{
                        allDB.InsertQueSet(QSetId, QSetName, QSetNameDev, FirstQueId, QSetStatus, SurveyCnt);
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (IllegalArgumentException il) {
                    il.printStackTrace();
                } catch (Exception er) {
                    er.printStackTrace();
                }
                allDB.close();

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException ne){
            ne.printStackTrace();
        }catch (IllegalArgumentException il){
            il.printStackTrace();
        }catch (RuntimeException rt){
            rt.printStackTrace();
        }catch (Exception et){
            et.printStackTrace();
        }
    }
}
