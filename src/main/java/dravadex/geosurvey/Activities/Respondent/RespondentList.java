/*
 * Lists the respondents stored for the user id kept under SP_UID. When that user has no teacher
 * code, it also shows a banner that opens the teacher-code update screen. onCreate reads the user
 * id and survey medium from the AppSettings preferences before anything else, because the list
 * query, the banner check and the banner text all use them. It then wires the toolbar, fills the
 * list, sets the banner and attaches the banner's click. Both the toolbar icon and the back key
 * start MainActivity.
 */
package dravadex.geosurvey.Activities.Respondent;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.daimajia.swipe.SwipeLayout;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Dashboard.UpdateTeacherOTPActivity;
import dravadex.geosurvey.Adapter.ResponseAdapter;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Respondent;

import java.util.ArrayList;

public class RespondentList extends AppCompatActivity  {
    private static final String TAG = RespondentList.class.getSimpleName();
    private SwipeLayout swipeLayout;
    TextView tvtcodemsg;
    /**
     * User id read from SP_UID, 0 when the key is missing. It is passed to both GetRespondentlist
     * and GetTeacherCode.
     */
    Integer lUID = 0;
    ResponseAdapter arrayAdapter = null;
    /**
     * Value of SurveyMedium: 0 selects strdevtmsg and any other value selects strengtmsg. It stays
     * 1 when the key is unset.
     */
    Integer SurveyMedId = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_respondent_list);

        // Permissions are requested only when CAMERA is not granted. Storage is asked for in the
        // same request and is not checked separately.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        lUID = getIntSP("SP_UID");
        SurveyMedId = getSurveyMedium("SurveyMedium");
        // Must be found before showalermsg runs, since that method sets its text.
        tvtcodemsg = (TextView)findViewById(R.id.tvtcodemsg);
        inittoolbar();
        ShowListData();
        showalermsg();
        gotoupdateteachercode();
    }

    public void inittoolbar() {
        ImageView btnback = findViewById(R.id.toolbar_icon);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ResponseIntent = new Intent(RespondentList.this, MainActivity.class);
                startActivity(ResponseIntent);
            }
        });
    }

    public void showalermsg()
    {
        AllDB UserTable = new AllDB(RespondentList.this);
        RelativeLayout rldashboard = findViewById(R.id.da);
        String TeacherCode =  UserTable.GetTeacherCode(lUID);
        if (SurveyMedId == 0){tvtcodemsg.setText(R.string.strdevtmsg);}else{tvtcodemsg.setText(R.string.strengtmsg);}
        // The banner shows only when the stored code is empty and is hidden otherwise.
        if(TeacherCode.equalsIgnoreCase("")){rldashboard.setVisibility(View.VISIBLE);}else{rldashboard.setVisibility(View.GONE);}
    }

    public void gotoupdateteachercode(){
        RelativeLayout rldashboard = findViewById(R.id.da);
        rldashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent UpdateTeacerCode = new Intent(RespondentList.this, UpdateTeacherOTPActivity.class);
                startActivity(UpdateTeacerCode);
            }
        });
    }

    public void ShowListData() {
        ArrayList<Respondent> arrayList = new ArrayList<Respondent>();
        AllDB db = new AllDB(RespondentList.this);

        arrayList = db.GetRespondentlist(lUID);
        ListView list = findViewById(R.id.listView1);
        LayoutInflater inflater = getLayoutInflater();
        // The row is inflated with attachToRoot false and stays local to this method. It is only a
        // source for the SwipeLayout that setSwipeViewFeatures configures.
        View view=inflater.inflate(R.layout.respondentitem, list,false);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        setSwipeViewFeatures();
        arrayAdapter = new ResponseAdapter(RespondentList.this, arrayList, RespondentList.this);
        list.setAdapter(arrayAdapter);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so back does not finish this activity; a new MainActivity is
        // started on top of it.
        Intent ResponseIntent = new Intent(RespondentList.this, MainActivity.class);
        startActivity(ResponseIntent);
    }

    private void setSwipeViewFeatures() {
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // bottom_wrapper is looked up in the activity's layout, not in the inflated row.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, findViewById(R.id.bottom_wrapper));

        // The listener only logs; no swipe event changes any state here.
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onClose(SwipeLayout layout) {
                Log.i(TAG, "onClose");
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                Log.i(TAG, "on swiping");
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
                Log.i(TAG, "on start open");
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                Log.i(TAG, "the BottomView totally show");
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
                Log.i(TAG, "the BottomView totally close");
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        });

    }


    public int getIntSP(String Skey){
        // Both readers use the private AppSettings file. Missing keys fall back to 0 here and to 1
        // in getSurveyMedium.
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return prefs.getInt(Skey, 0);}

    public int getSurveyMedium(String Skey){
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return prefs.getInt(Skey, 1);
    }
}
