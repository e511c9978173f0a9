/*
 * Fetches questionnaire data from the server through GetServerData as soon as it is created, but
 * only if a connection is present; otherwise it just shows a toast.
 */
package dravadex.geosurvey.Activities.Login;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetServerData;

public class GetQuestionnaire2Activity extends AppCompatActivity {

    Connectivity connectivity;
    Boolean conn;
    String AppVersion="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_questionnaire2);

        GetAppVersion lGetAppVersion=new GetAppVersion();
        AppVersion=lGetAppVersion.getversioninformation(GetQuestionnaire2Activity.this);

        connectivity = new Connectivity();
        conn = connectivity.isConnected(this);

        // Connectivity is checked once; when offline, nothing retries and the screen remains as it
        // is.
        if (conn){
            new GetServerData().getquestionniredata(this);
        }
        else
        {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
