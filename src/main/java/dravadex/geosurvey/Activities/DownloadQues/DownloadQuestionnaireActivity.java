/*
 * Shows a download button that fetches the questionnaire set through GetQuestionnaire and then
 * opens MainActivity. onCreate reads the stored user id and app version and wires the button. Each
 * click checks connectivity and starts QDataSOAP, whose background call works with its own AllDB
 * and whose completion always moves on to MainActivity.
 */
package dravadex.geosurvey.Activities.DownloadQues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetQuestionnaire;

import org.ksoap2.serialization.SoapObject;

public class DownloadQuestionnaireActivity extends AppCompatActivity{

    Button btndownload;

    Connectivity connectivity;
    Boolean conn;
    String AppVersion = "";
    Integer lUID=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_questionnaire);

        btndownload = (Button)findViewById(R.id.btndownload);

        lUID = getIntSP("SP_UID");

        GetAppVersion appVersion = new GetAppVersion();
        AppVersion = appVersion.getversioninformation(DownloadQuestionnaireActivity.this);

        connectivity = new Connectivity();
        conn = connectivity.isConnected(DownloadQuestionnaireActivity.this);

        DownloadQuestionnaire();
    }

    /**
     * Left empty so the back key does nothing on this screen; the user leaves it only after a
     * download attempt finishes.
     */
    @Override
    public void onBackPressed() {

    }

    public void DownloadQuestionnaire()
    {
        btndownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // conn is read again on each click, so a connection that returns is seen.
                conn = connectivity.isConnected(DownloadQuestionnaireActivity.this);
                if(conn)
                {
                    new QDataSOAP().execute();
                }
                else
                {
                    Toast.makeText(DownloadQuestionnaireActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public class QDataSOAP extends AsyncTask<Void, Void, String>{
        SoapObject response = null;
        private String mStr;
        private AllDB mdb = new AllDB(DownloadQuestionnaireActivity.this);
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Passes 0 as the first argument, along with the app version and the task's own
                // AllDB; any exception turns the result into null.
                mStr = new GetQuestionnaire().GetQuestionnaireSet(0, AppVersion, mdb, DownloadQuestionnaireActivity.this);
            } catch (Exception e1) {
                mStr = null;
            }
            return mStr;
        }
        @Override
        protected void onPostExecute(String xml) {
            Intent in = new Intent(DownloadQuestionnaireActivity.this, MainActivity.class);

            startActivity(in);
        }
    }

    public int getIntSP(String key)
    {
        // Returns 0 when the key is missing, so an absent user id reads as 0.
        SharedPreferences soSharedPreferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return soSharedPreferences.getInt(key,0);
    }
}
