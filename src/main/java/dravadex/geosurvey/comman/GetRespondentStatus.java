/*
 * Asks the server whether it holds a respondent's submission, records the answer in the local
 * database and opens the result screen. GetRespondentStatus reads the app version and base URL,
 * then starts a GetDataJSON task. That task copies the survey details into the owner's fields,
 * shows a blocking progress dialog, fetches the status in the background and, back on the UI
 * thread, updates AllDB and launches SubmitResponseMsgActivity. The owner's fields are the state
 * shared between the method and the task.
 */
package dravadex.geosurvey.comman;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class GetRespondentStatus {
    Integer statuscode = 0;
    Context context;
    Integer QueSetId = 0;
    String QSetName;
    String ResName = "";
    AllDB allDB;
    private ProgressDialog dialog;
    HttpPost httppost;
    String myJSON;
    String AppURL = "";
    String AppVersion = "";
    /**
     * AppVersion and AppURL must be set before execute, because doInBackground reads them to build
     * the request URL.
     */
    public void GetRespondentStatus(Context context, Integer RespondentId, String RespName, Integer QueSetId, String QueSetName) {
        this.AppVersion = new GetAppVersion().getversioninformation(context);
        Globals globals = new Globals(context);
        this.AppURL = globals.app_url;
        new GetDataJSON(this, context, RespondentId, QueSetId, RespName, QueSetName).execute();
    }

    /**
     * Asks the server whether it holds the respondent after a failed upload: "true" sets status 3,
     * anything else leaves it 2. The result screen opens either way.
     */
    static class GetDataJSON extends AsyncTask<String, Void, String> {
        final GetRespondentStatus owner;
        final Context context;
        final Integer RespondentId;

        GetDataJSON(GetRespondentStatus owner, Context context, Integer RespondentId, Integer QueSetId, String RespName, String QueSetName) {
            this.owner = owner;
            this.context = context;
            this.RespondentId = RespondentId;
            // These owner fields are written here so that onPostExecute can pass them on to the
            // result screen.
            owner.context = context;
            owner.QueSetId = QueSetId;
            owner.ResName = RespName;
            owner.QSetName = QueSetName;
        }

        @Override
        protected void onPreExecute() {
            owner.dialog = new ProgressDialog(context);
            owner.dialog.setMessage("Please Wait...");
            // The dialog cannot be cancelled while the request runs, and it is dismissed only in
            // onPostExecute.
            owner.dialog.setCancelable(false);
            owner.dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // For example, AppVersion "1.2" and RespondentId 15 give the base URL plus
                // "getrespondentstatus.php?AppVersion=1.2&RespondentId=15".
                String url = owner.AppURL + "getrespondentstatus.php?AppVersion=" + owner.AppVersion + "&RespondentId=" + RespondentId;
                owner.httppost = new HttpPost(url);
                HttpResponse response = Utility.sslConnect(url).execute(owner.httppost);
                owner.statuscode = response.getStatusLine().getStatusCode();
                owner.myJSON = EntityUtils.toString(response.getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // A null body after any failure makes onPostExecute treat the respondent as not
                // held.
                owner.myJSON = null;
            }
            return owner.myJSON;
        }

        @Override
        protected void onPostExecute(String result) {
            owner.dialog.dismiss();
            // Surrounding whitespace is trimmed, so "true\n" counts as held. The match is
            // case-sensitive, so "True" does not.
            boolean held = result != null && result.trim().equals("true");
            owner.allDB = new AllDB(context);
            owner.allDB.UpdateResponseStatus(RespondentId, held ? 3 : 2);
            Intent intent = new Intent(context, SubmitResponseMsgActivity.class);
            intent.putExtra("QueSetId", owner.QueSetId);
            intent.putExtra("intResName", owner.ResName);
            intent.putExtra("RespondentId", RespondentId);
            // When held, the screen gets resStatus 2 and ResultStatus "1". Otherwise it gets
            // resStatus 1 and the questionnaire set name.
            intent.putExtra("resStatus", held ? 2 : 1);
            intent.putExtra("PageVal", 1);
            intent.putExtra("ResultStatus", held ? "1" : owner.QSetName);
            context.startActivity(intent);
        }
    }
}
