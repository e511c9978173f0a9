/*
 * Lets the user export the app's local database, after asking for storage access when the screen
 * opens. Each click on the export button builds a DatabaseAssistant over a readable database from
 * AllDB and calls exportData. The toolbar icon returns to MainActivity.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

public class ExportAppDataActivity extends AppCompatActivity {
    Button btnexport;
    ProgressBar spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_export_app_data);
        btnexport = (Button) findViewById(R.id.btnexport);
        spinner = (ProgressBar)findViewById(R.id.progressBar1);
        spinner.setVisibility(View.GONE);
        // Only write access is checked, but read and write are requested together. The answer is
        // not awaited, so the button is wired whether or not access is granted.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
                != PackageManager.PERMISSION_GRANTED) {

            // 0 is the request code; nothing in this class reads the result.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
        inittoolbar();
        getexport();
    }

    //initialise side toolbar
    public void inittoolbar() {
        ImageView iv = (ImageView) findViewById(R.id.toolbar_icon);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(ExportAppDataActivity.this, MainActivity.class);
                startActivity(myIntent);
            }
        });
    }

    public void getexport() {
        btnexport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllDB db = new AllDB(ExportAppDataActivity.this);
                // The spinner is made visible here, and this class never hides it again.
                spinner.setVisibility(View.VISIBLE);
                // A new AllDB and a new assistant are built on every click.
                DatabaseAssistant da = new DatabaseAssistant(ExportAppDataActivity.this, db.getReadableDatabase());
                da.exportData();
            }
        });
    }

}
