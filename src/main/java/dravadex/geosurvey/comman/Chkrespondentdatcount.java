/*
 * Asks the server how many respondent records exist for one respondent id and reports that number
 * in a toast. GetRespondentStatus loads the base URL and app version, then starts GetDataJSON.
 * That task shows a blocking spinner, fetches and parses the count on a worker thread into the
 * shared statuscode field, and in onPostExecute picks the message from that field and dismisses
 * the spinner.
 */
package dravadex.geosurvey.comman;

import android.app.ProgressDialog;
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
import org.json.JSONObject;

public class Chkrespondentdatcount {

    HttpPost httppost;
    AllDB allDB;
    String myJSON;
    Context context;
    String AppURL = "";
    String AppVersion = "";

    private ProgressDialog dialog;
    Integer statuscode = 0;

    String ResName = "";
    Integer QueSetId = 0;
    String QSetName;

    public Chkrespondentdatcount() {
    }

    /**
     * Call this on the UI thread, because execute() runs onPreExecute and its dialog on the
     * calling thread. AppURL is set here before the task reads it in doInBackground.
     */
    public void GetRespondentStatus (Context UIcontext, Integer ResIdn) {
        this.AppVersion = new GetAppVersion().getversioninformation(UIcontext);
        Globals objGlobals = new Globals(UIcontext);
        this.AppURL = objGlobals.app_url;
        new GetDataJSON(UIcontext, ResIdn).execute();
    }

    class GetDataJSON extends AsyncTask<String, Void, String> {
        Context context;
        Integer ResId;

        public  GetDataJSON(Context lcontext, Integer lResId) {
            this.context = lcontext;
            this.ResId = lResId;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the outer field so onPostExecute can dismiss it;
            // setCancelable(false) keeps it up until the request ends.
            dialog = new ProgressDialog(context);
            dialog.setMessage("Please Wait...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // For ResId 42 the path ends in pk.php/GetRespondentDataCount/42. No slash is
                // added, so AppURL has to end with one.
                String URLgetqsetdata = AppURL + "pk.php/GetRespondentDataCount/" + ResId;
                HttpClient ighttpclient = Utility.sslConnect(URLgetqsetdata);
                HttpGet httpget = new HttpGet(URLgetqsetdata);
                HttpResponse httpresponse = ighttpclient.execute(httpget);
                HttpEntity httpentity = httpresponse.getEntity();
                myJSON = EntityUtils.toString(httpentity);

                JSONObject json = new JSONObject(myJSON);
                JSONArray QSetarray = json.getJSONArray("resSurveyCount"); //Get JSON Array holding the respondent data count

                JSONObject object = QSetarray.getJSONObject(0);
                // The "status" of the first entry is used as the record count. Any failure on the
                // way (network, parse or an empty array) is swallowed and leaves statuscode at its
                // previous value, which is 0 on a fresh instance.
                statuscode = object.getInt("status");

            } catch (Exception ex) {
            }
            return myJSON;
        }

        @Override
        protected void onPostExecute(String result){
        // A count of 0 gives the "no data" toast; any other value, e.g. 5, gives "You have 5
        // Respondent data.". The else has no braces, so only the second toast is conditional and
        // the dismiss below runs in both cases.
        if(statuscode == 0){
            Toast.makeText(context, "You don not have any Respondent data." ,Toast.LENGTH_LONG).show();

        }else
            Toast.makeText(context, "You have "+statuscode+" Respondent data." ,Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }

    }
}
