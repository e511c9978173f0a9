/*
 * Acts as a loading step: after a one-second delay it starts the dynamic questionnaire download
 * for the stored user id. It then runs QDataSOAP to fetch the questionnaire set in the background.
 * When the intent extra "Downloadresponse" is 1, it also requests the student's response count.
 * Once the background fetch ends, the next-question link of one question is adjusted if dynamic
 * questions exist, and the dashboard is opened.
 */
package dravadex.geosurvey.Activities.Login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetDyQuetionnaireData;
import dravadex.geosurvey.comman.GetQuestionnaire;
import dravadex.geosurvey.comman.GetStudentResponseCount;

import org.ksoap2.serialization.SoapObject;

public class InitializeActivity extends AppCompatActivity {

    Intent mIntent;
    Integer lUID, QuestionnaireCnt=0;
    String AppVersion="", ACYear="";
    Connectivity connectivity;
    /**
     * Filled in onCreate before the delay, so the runnable acts on that earlier result rather than
     * checking again.
     */
    Boolean conn;
    Integer intentVal=0;
    GetStudentResponseCount getStudentResponseCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_initialize);

        lUID=getIntSP("SP_UID");
        GetAppVersion lGetAppVersion=new GetAppVersion();
        AppVersion=lGetAppVersion.getversioninformation(this);

        mIntent = getIntent();
        // Defaults to 0, which skips the response-count request.
        intentVal = mIntent.getIntExtra("Downloadresponse", 0);

        connectivity = new Connectivity();
        conn = connectivity.isConnected(this);

                // A Handler created on the main thread, so the runnable runs there after 1000 ms.
                Handler maConnectivityHandler = new Handler();
                maConnectivityHandler.postDelayed(new Runnable() {
                    public void run() {

                        if (conn) {

                            GetDyQuetionnaireData lGetDyQuetionnaireData = new GetDyQuetionnaireData();
                            lGetDyQuetionnaireData.getdyquestionniredata(InitializeActivity.this, lUID);
                            // execute returns at once, so the response-count call below follows
                            // immediately; only onPostExecute opens the dashboard.
                            new QDataSOAP().execute();

                            if (intentVal == 1) {
                                getStudentResponseCount=new GetStudentResponseCount();
                                getStudentResponseCount.getStuResCount(InitializeActivity.this);
                            }

                        } else {
                            // When offline, nothing is retried and the screen stays here with no
                            // way forward.
                            Toast.makeText(InitializeActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 1000);

    }

    /**
     * Same private "AppSettings" lookup as elsewhere, returning 0 when no user id is stored.
     */
    public int getIntSP(String key)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return prefs.getInt(key,0);
    }

    public class QDataSOAP extends AsyncTask<Void,Void,String> {

        SoapObject response = null;
        private String mStr;
        /**
         * The database helper is created along with the task and is used by both doInBackground
         * and onPostExecute.
         */
        private AllDB mdb = new AllDB(InitializeActivity.this);

        @Override
        protected String doInBackground(Void... voids) {

            try {
                GetQuestionnaire getQuestionnaire=new GetQuestionnaire();
                mStr = getQuestionnaire.GetQuestionnaireSet(0,AppVersion,mdb,InitializeActivity.this);
                return mStr;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            if (mdb.dynamicQuesCount() > 0) {
                mdb.UpdateNextQueIdQuestion(1, 13, 14);
            }

            // This activity is not finished, so Back from the dashboard leads here.
            Intent intent = new Intent(InitializeActivity.this, MainActivity.class);
            startActivity(intent);

        }

    }
}
