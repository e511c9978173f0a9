/*
 * Shows an online help page in a WebView, with the stored student id above it. The toolbar icon
 * opens the dashboard and a button opens the book language screen. Connectivity is checked once
 * during creation; when offline, only a toast appears and the WebView stays empty.
 */
package dravadex.geosurvey.Activities.Help;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.ViewPractical.BookLangActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.Globals;

public class HelpActivity extends AppCompatActivity {

    TextView tvmsg;
    WebView webview;
    Boolean conn;
    Connectivity connectivity;
    String AppURL="";
    Integer lUID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_help);

        connectivity = new Connectivity();
        // Checked only once here; a connection that comes up later is not noticed until the
        // activity is created again.
        conn = connectivity.isConnected(HelpActivity.this);

        inittoolbar();
        findViewById(R.id.btnbook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, BookLangActivity.class));
            }
        });

        Globals g = new Globals(this);
        AppURL=g.app_url;

        // Before any id has been stored, this yields 0, so the label reads "Student Id : 0".
        lUID=getIntSP("SP_UID");
        tvmsg = (TextView) findViewById(R.id.tvmsg);
        tvmsg.setText("Student Id : " + lUID);
        webview=(WebView)findViewById(R.id.webview);
        // The page name is appended to the base URL with no separator added, so the base has to
        // end with its own slash.
        if(conn)
            webview.loadUrl(AppURL+"AppHelp.html");
        else
            Toast.makeText(this,"Please Check Internet Connection",Toast.LENGTH_SHORT).show();

    }

    public void inittoolbar()
    {
        ImageView imageHome=(ImageView)findViewById(R.id.toolbar_icon);
        imageHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No intent flags are set and this activity is not finished, so Back from the
                // dashboard returns here.
                Intent intent = new Intent(HelpActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads an int from the private "AppSettings" preferences, returning 0 when the key is absent.
     */
    public int getIntSP(String key)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return prefs.getInt(key,0);
    }
}
