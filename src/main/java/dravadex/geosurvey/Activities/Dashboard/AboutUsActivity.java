/*
 * Builds a static information screen in onCreate: the app name from resources, the versionName
 * through GetAppVersion and the student id stored under SP_UID in the AppSettings preferences,
 * then wires two navigation taps. Nothing is kept in fields, so every launch reads these values
 * again.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Settings.URLChangeActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.GetAppVersion;

/**
 * Shows the app's name, version and the signed-in student's id, and leads to the server URL list.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the window rejects feature
        // requests once content is set; the support action bar is hidden too, so the layout's own
        // toolbar is the only header.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        // Views can be looked up only after this inflation. SP_UID falls back to 0 when it was
        // never stored, so that line then reads "Student Id : 0".
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.tvappname)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tvversion)).setText("Version : " + new GetAppVersion().getversioninformation(this));
        ((TextView) findViewById(R.id.tvuid)).setText("Student Id : " + getSharedPreferences("AppSettings", MODE_PRIVATE).getInt("SP_UID", 0));
        Button btnurl = (Button) findViewById(R.id.btnurl);
        btnurl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the server URL list on top of this screen, which stays on the back stack.
                startActivity(new Intent(AboutUsActivity.this, URLChangeActivity.class));
            }
        });
        ImageView iv = (ImageView) findViewById(R.id.toolbar_icon);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon starts MainActivity as a new activity with default flags
                // instead of finishing this one.
                startActivity(new Intent(AboutUsActivity.this, MainActivity.class));
            }
        });
    }
}
