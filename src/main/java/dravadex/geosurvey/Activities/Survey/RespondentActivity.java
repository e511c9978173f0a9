/*
 * Collects a respondent's name and phone number for question set 1. It either inserts a new
 * respondent or updates the one whose id is stored under ShRespondentId in the "AppSettings"
 * preferences. onCreate reads the surveyor UID, the survey medium and the "lmode" extra. It sends
 * a surveyor whose response count has reached the set's survey count to the dashboard, then fills
 * the header labels and, when editing, the input fields. onClick validates the name, writes the
 * record, saves the id and the upper-cased name to preferences for later screens, and opens the
 * next screen that Navigate returns.
 */
package dravadex.geosurvey.Activities.Survey;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Settings.VerifyChar;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;

public class RespondentActivity extends AppCompatActivity implements View.OnClickListener{

    private Button mButton;
    EditText editName,editPhoneNo;
    String ResName,ResMobile = "";
    /**
     * lMode is 1 when this screen edits an existing respondent; any other value, including the
     * default 0 when the "lmode" extra is absent, creates a new one.
     */
    Integer lUID = 0,lMaxResId = 0,lMode = 0,RespondentId = 0;

    String MobileNo="",resname,StudentName = "";

    Integer SurveyMedId = 1, QSetId = 1, SurveyCount = 0,ResCount = 0;
    String QSetName;

    TextView tvStudName, tvQSet;
    VerifyChar verifyChar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_respondent);
       
        // Location permission is requested with code 10, but nothing in this class reacts to the
        // answer, so the screen carries on either way.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
        }

        mButton = (Button)findViewById(R.id.buttonStart);
        mButton.setOnClickListener(this);
        editName = (EditText)findViewById(R.id.editName);
        editPhoneNo = (EditText)findViewById(R.id.editPhoneNo);

        lUID = getIntSP("SP_UID");
        AllDB db = new AllDB(this);
        // The question set id stays at 1 on this screen. Once this UID has as many responses as
        // the set allows, the dashboard is started, but the rest of onCreate still runs. A new
        // respondent's screen also finishes, so Back cannot return to it; an edit (lmode 1) stays.
        SurveyCount = db.GetQsetSurveyCnt(QSetId);
        ResCount = db.GetResponsesCount(lUID);
        if(ResCount >= SurveyCount)
        {
            startActivity(new Intent(RespondentActivity.this, MainActivity.class));
            if (getIntent().getIntExtra("lmode",0) != 1)
                finish();
        }
        // SurveyMedium defaults to 1 when unset; only 0 selects GetQsetNameDev for the question
        // set label, and any other value selects GetQsetName.
        SurveyMedId = getSurveyMedium("SurveyMedium");

        if (SurveyMedId == 0)
            QSetName = db.GetQsetNameDev(QSetId);
        else
            QSetName = db.GetQsetName(QSetId);

        tvQSet = (TextView) findViewById(R.id.tvQSet);
        tvQSet.setText(QSetName);

        lMode = getIntent().getIntExtra("lmode",0);
        // Current respondent id saved in preferences
        RespondentId = getIntRespondentId("ShRespondentId");

        // In edit mode the fields are filled from the database and the button reads CONTINUE. The
        // id used is whatever ShRespondentId holds, or 0 if none was ever saved.
        if(lMode == 1) {
            // Populate the respondent's saved details for editing
            getRespondentdetails(RespondentId);
            mButton.setText("CONTINUE");
        }

        StudentName = db.getStudentName(lUID);
        tvStudName = (TextView)findViewById(R.id.tvStudName);
        tvStudName.setText("Surveyor : " + StudentName);

        verifyChar = new VerifyChar();

    }

    @Override
    public void onClick(View v) {
        ResName = editName.getText().toString();
        ResMobile = editPhoneNo.getText().toString();
        // The verifyChar check runs first, so a rejected name only gets a toast. An accepted name
        // shorter than three characters, such as "Ab", gets a field error instead, and nothing is
        // saved or opened in either case.
        if (verifyChar.IsAlphaStr(ResName)) {
            AllDB db = new AllDB(RespondentActivity.this);
            if (ResName.length() < 3) {
                editName.setError("Please Enter Name of the Respondent");
            }
            else {
                // The name is stored upper-cased in both the database and "MyPref", so "abc" is
                // saved as "ABC".
                ResName = ResName.toUpperCase();
                if (lMode == 1) {
                    db.UpdateRespondent(RespondentId, ResName, ResMobile);
                }
                else {
                    // The first respondent id is the UID followed by "01"
                    lMaxResId = db.maxRespondentId(lUID);
                    // For UID 42 with no respondents yet, "42" + "01" parses to 4201; once 4201
                    // exists, the next respondent gets 4202.
                    if (lMaxResId == 0) {
                        String sVal = lUID + "01";
                        lMaxResId = Integer.parseInt(sVal);
                    }
                    else {
                        lMaxResId = lMaxResId + 1;
                    }

                    db.InsertRespondent(lMaxResId, ResName, ResMobile, QSetId);

                    // Only new respondents write ShRespondentId, which SelfieActivity reads to
                    // find the respondent it works on; in edit mode the stored id is left as it
                    // was.
                    setIntRespondentId("ShRespondentId", lMaxResId);
                }

                // SelfieActivity reads "ResName" from "MyPref" for its respondent label.
                SharedPreferences sp = this.getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("ResName", ResName);
                editor.apply();

                // Navigate to the next question screen
                Intent nextScreen = new Navigate().toNextIntent(this,
                        RespondentActivity.this, QSetId, 0);
                startActivity(nextScreen);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }
        else
        {
            Toast.makeText(RespondentActivity.this, "Special Characters,Numbers and blank fields are not allowed here", Toast.LENGTH_SHORT).show();
        }
    }

    public int getIntSP(String field)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return (prefs.getInt(field, 0));
    }

    public void setIntRespondentId(String field, int idvalue)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(field, idvalue);
        editor.apply();
    }
    /**
     * Column 0 is taken as the name and column 1 as the phone number. The loop writes every row
     * into the fields, so with several rows the last one is shown. Exceptions are only printed and
     * leave the fields as they were.
     */
    public void getRespondentdetails(Integer Respondentid){

        AllDB db = new AllDB(RespondentActivity.this);

        Cursor cursor = db.getRespondentdetails(Respondentid);

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {

                        resname = cursor.getString(0);
                        MobileNo = cursor.getString(1);

                        editName.setText(resname);
                        editPhoneNo.setText(MobileNo);
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }

            }
            catch (NullPointerException np)
            {
                np.printStackTrace();
            }
            catch (IllegalArgumentException iae)
            {
                iae.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when no respondent id has been stored yet.
     */
    public int getIntRespondentId(String field)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return (prefs.getInt(field, 0));
    }

    // Back button returns to the dashboard
    @Override
    public void onBackPressed() {
        // The dashboard is started without calling finish, so this screen is not removed here.
        Intent toHome = new Intent(RespondentActivity.this, MainActivity.class);
        startActivity(toHome);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public int getSurveyMedium(String field)
    {
        SharedPreferences prefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return (prefs.getInt(field, 1 ));
    }
}
