/*
 * Asks the student to pick the academic year of class 12 from a fixed list shown through
 * ACYearAdapter. The adapter receives the student id passed in the intent, the app version and the
 * base URL, so it can act on the chosen year. The Back key is swallowed, so this screen cannot be
 * left that way.
 */
package dravadex.geosurvey.Activities.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Adapter.ACYearAdapter;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetSetMobileNo;
import dravadex.geosurvey.comman.Globals;

import java.util.ArrayList;

public class ACYearActivity extends AppCompatActivity {

    String PhoneNo, AppVersion="", AppURL="";
    /**
     * Static, so other classes can reach the button without a reference to this activity.
     */
    public static Button buttonNext;
    ACYearAdapter lACYearAdapter;
    ListView listviewACYear;
    Intent mIntent;
    TextView tv1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_a_c_year);

        TextView txtMsg = (TextView) findViewById(R.id.txtMsg);
        TextView txtMsg1 = (TextView) findViewById(R.id.txtMsg1);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        txtMsg.setText(Html.fromHtml("Please Select  your Academic Year of class 12<sup>th</sup>"));
        txtMsg1.setText("इयत्ता बारावीच्या ज्या शालेय वर्षात तुम्ही शिकत आहात ते शालेय वर्ष निवडा.");
        PhoneNo = new GetSetMobileNo().getMobileNo(this, "SP_MobileNo");

        mIntent = getIntent();
        // Falls back to 0 when the launching intent carries no "StudId".
        Integer StudId = mIntent.getIntExtra("StudId",0);

        GetAppVersion lGetAppVersion=new GetAppVersion();
        AppVersion=lGetAppVersion.getversioninformation(ACYearActivity.this);

        ArrayList<String> servicelist = new ArrayList<String>();

        // The offered years are hard-coded; a new year appears only after it is added to this
        // list.
        servicelist.add("2020-21");
        servicelist.add("2021-22");

        Globals g=new Globals(this);
        AppURL=g.app_url;

        listviewACYear = (ListView) findViewById(R.id.listviewACYear);
        lACYearAdapter = new ACYearAdapter(ACYearActivity.this, servicelist,StudId,AppVersion,AppURL);
        listviewACYear.setAdapter(lACYearAdapter);


    }

    /**
     * Empty body: Back does nothing, not even the default finish.
     */
    @Override
    public void onBackPressed() {

    }

}
