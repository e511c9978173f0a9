/*
 * Screen that starts the respondent sync as soon as it is created. It reads the optional integer
 * extra ResDVal and passes it, with the activity, to a new GetResponsentList. It then calls
 * GetRespondentsDataList once. The finish button goes to RespondentList and the toolbar icon to
 * MainActivity, while the back key does nothing.
 */
package dravadex.geosurvey.Activities.Respondent;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.GetResponsentList;

public class RespondentSyncActivity extends AppCompatActivity {
    GetResponsentList  getResponsentList;
    Intent mIntent;
    /**
     * Stays 0 unless the launching intent carries a ResDVal extra.
     */
    Integer ResDVal =0;
    TextView tvmsg,tvmsg1;
    Button btnfin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_respondent_sync);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE},0);
        }
        mIntent = getIntent();
        if (mIntent.hasExtra("ResDVal")) {
            ResDVal = mIntent.getIntExtra("ResDVal",0);

        } else {
            ResDVal =0;
        }

        tvmsg = (TextView) findViewById(R.id.tvmsg);
        tvmsg1 = (TextView) findViewById(R.id.tvmsg1);
        btnfin = (Button) findViewById(R.id.btnfin);
        btnfin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ResponseIntent = new Intent(RespondentSyncActivity.this, RespondentList.class);
                startActivity(ResponseIntent);
            }
        });

        inittoolbar();
        // Called last in onCreate, once the views and click handlers are set up.
        getRespondentsyncData();

    }

    public  void inittoolbar(){
        ImageView btnback = findViewById(R.id.toolbar_icon);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ResponseIntent = new Intent(RespondentSyncActivity.this, MainActivity.class);
                startActivity(ResponseIntent);
            }
        });
    }

    public void getRespondentsyncData(){
        // A new GetResponsentList is made on every call, carrying ResDVal as read in onCreate.
        getResponsentList = new GetResponsentList(RespondentSyncActivity.this, ResDVal);
        getResponsentList.GetRespondentsDataList(RespondentSyncActivity.this);
    }

    /**
     * The back key is swallowed and super is not called, so only btnfin or the toolbar icon leave
     * this screen.
     */
    @Override
    public void onBackPressed()
    {

    }


}
