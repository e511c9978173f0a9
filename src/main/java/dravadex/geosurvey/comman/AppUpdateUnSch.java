/*
 * Shows the update notice with the action bar hidden and offers a single way out.
 */
package dravadex.geosurvey.comman;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;

/**
 * Tells the user that the server asks for a newer version of the app.
 */
public class AppUpdateUnSch extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_app_update);
        Button btnclose = (Button) findViewById(R.id.btnclose);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so the user leaves the app instead of returning to the opener.
                finishAffinity();
            }
        });
    }
}
