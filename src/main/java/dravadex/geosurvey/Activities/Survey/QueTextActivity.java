/*
 * Shows one free-text survey question and stores the typed answer after checking it. onCreate
 * loads the question, its length limits and any saved answer from AllDB, using the set and
 * question ids in the launching intent, and prefills the field with that answer. Next and Previous
 * both validate the trimmed text with VerifyChar and the limits, upper-case it, and insert or
 * update it. Only then do they ask Navigate for the neighbouring screen, so a rejected answer
 * keeps the user here. The switch button cycles the question and hint through three language
 * modes, shared with other question screens through the SwitchId preference.
 */
package dravadex.geosurvey.Activities.Survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Settings.VerifyChar;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;
import dravadex.geosurvey.comman.Question;

public class QueTextActivity extends AppCompatActivity implements View.OnClickListener {
    String QSetName = "";

    private Question mQuestion;

    EditText editText;

    Integer RespondentId = 0;
    /**
     * Replaced in onCreate by the stored answer, which is null when none exists; null makes the
     * first save an insert.
     */
    String strresponse = "";
    Integer QuesCnt = 0;

    private Button mButton;

    private Button mprevButton;

    TextView textRespondent,tvQues,tvquenum;
    /**
     * MinVal and MaxVal are length limits held as strings; both "0" means only a non-empty answer
     * is required.
     */
    String ResName,answer,MinVal,MaxVal;

    TextView tvStudName;
    TextView tvQSet;

    String StudentName="";

    Integer SurveyMedId = 1;

    /**
     * Display mode: 1 shows the getQueTextDev text, 2 the getQueText text, 3 both; read from
     * preferences in onCreate.
     */
    Integer SwitchId=3;

    Button btnswitch;

    Integer lUID;


    // Verify object
    VerifyChar verifyChar;


    /*
        Tasks those are to be performed when activity
        gets called or loaded
    */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_que_text);

        // Defaults to 1; only 0 selects the GetQsetNameDev name and puts the getQueTextDev text
        // first.
        SurveyMedId = getSurveyMedium("SurveyMedium");

        mButton = findViewById(R.id.buttonNext);
        mButton.setOnClickListener(this);

        mprevButton = findViewById(R.id.buttonPrevious);
        mprevButton.setOnClickListener(this);

        btnswitch = findViewById(R.id.btnswitch);
        btnswitch.setOnClickListener(this);

        Intent i = getIntent();

        Integer QSId = i.getIntExtra("QueSetId", 0x00);
        Integer QId = i.getIntExtra("QueId", 0x00);


        AllDB db = new AllDB(this);

        mQuestion = db.getQue(QSId, QId);

        if(SurveyMedId==0)
        {
            QSetName = db.GetQsetNameDev(QSId);
        }
        else
        {
            QSetName = db.GetQsetName(QSId);
        }

        textRespondent = findViewById(R.id.textRespondent);
        tvQues = findViewById(R.id.tvQues);
        tvquenum = findViewById(R.id.tvquenum);
        tvQSet = findViewById(R.id.tvQSet);
        tvQSet.setText(QSetName);

        // Get the respondent name from shared preference
        SharedPreferences settings = this.getSharedPreferences("MyPref", MODE_PRIVATE);

        ResName = settings.getString("ResName", "");


        textRespondent.setText(ResName.toUpperCase());

        MinVal=mQuestion.getQueMinVal();

        MaxVal=mQuestion.getQuetMaxVal();

        // Defaults to 3 when nothing is stored.
        SwitchId = getIntSwitch("SwitchId");

        if(SwitchId==1)
        {

            tvQues.setText(mQuestion.getQueTextDev());

            // Showhint takes visibility from its second argument, so passing the same hint twice
            // shows the panel exactly when that hint is non-empty.
            Showhint(mQuestion.getHintTextDev(),mQuestion.getHintTextDev());
        }
        else if(SwitchId==2)

        {
            tvQues.setText(mQuestion.getQueText());

            Showhint(mQuestion.getHintText(),mQuestion.getHintText());
        }
        else if(SwitchId==3)
        {

            if(SurveyMedId==0)
            {
                tvQues.setText(mQuestion.getQueTextDev() +"\n" + mQuestion.getQueText());

                // In mode 3 the panel shows both hints joined by a newline, but appears only when
                // the getHintText hint is non-empty, since that is the second argument.
                Showhint(mQuestion.getHintTextDev() +"\n" +mQuestion.getHintText(),mQuestion.getHintText());
            }
            else {
                tvQues.setText(mQuestion.getQueText() +"\n" +  mQuestion.getQueTextDev());

                Showhint(mQuestion.getHintText() +"\n" +mQuestion.getHintTextDev(),mQuestion.getHintText());
            }

        }

        QuesCnt = db.QuesCount();

        String str = "Question " + mQuestion.getQueNo() + " of " + QuesCnt;

        tvquenum.setText(str);

        editText=findViewById(R.id.editText);

        RespondentId=getIntRespondentId("ShRespondentId");

        strresponse = db.getResponses(RespondentId,QId);

        // Prefills the field so returning to a question shows what was entered; a null answer
        // leaves the field empty.
        editText.setText(strresponse);


        // SP_UID defaults to 0 when unset.
        lUID = getIntSP("SP_UID");

        StudentName=db.getStudentName(lUID);


        tvStudName=findViewById(R.id.tvStudName);


        tvStudName.setText("Surveyor : " + StudentName);


        verifyChar = new VerifyChar();

    }


    /*
        Tasks those are to be performed when specific button
        gets clicked or pressed
     */


    @Override
    public void onClick(View v)

    {
        AllDB db = new AllDB(this);

        // Surrounding spaces are trimmed before any check, so "  AB " counts as length 2.
        answer=editText.getText().toString().trim();


        // Navigate object
        Navigate nav = new Navigate();

        Intent i;

        // Computed for every button, including the switch, though only Next and Previous use the
        // result.
        boolean AlphaStr = verifyChar.IsAlphaStr(answer);

        switch (v.getId()) {
            case R.id.buttonNext:
                // A failed character check shows a toast and saves nothing; the length limits are
                // checked only after it passes.
                if(AlphaStr==true)
                {

                    // Both limits "0" means no range: any answer of at least one character is
                    // accepted.
                    if(MinVal.equalsIgnoreCase("0") && MaxVal.equalsIgnoreCase("0"))
                    {
                        if (answer.length() < 1) {

                            editText.setError("Minimum allowed length is " + 1);

                            } else {

                            // Answers are stored in upper case, e.g. "north" is saved as "NORTH".
                            answer=answer.toUpperCase();
                            // A null stored answer means no row exists yet, so the first save
                            // inserts and later ones update.
                            if(strresponse!=null)
                            {
                                db.UpdateResponses(RespondentId,mQuestion.getQueId(),answer);
                            }
                            else
                            {
                                db.InsertResponses(RespondentId,mQuestion.getQueId(),answer);
                            }

                            // Navigation happens only after a save; Navigate may return null,
                            // leaving the user on this screen.
                            i = nav.toNextIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());

                            if (i != null) {
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }

                    }
                    else
                    {
                        // For Minimum length check
                        if (answer.length() < Integer.parseInt(MinVal)) {

                            // Limits are inclusive and parsed with parseInt, so both must be
                            // integer strings; with MinVal "3" and MaxVal "10", "AB" fails here,
                            // an 11-character answer fails the next check, and "ABCD" is saved.
                            editText.setError("Minimum allowed length is " + MinVal);

                        }
                        // For Maximum Length check
                        else if (answer.length() > Integer.parseInt(MaxVal)) {

                            editText.setError("Maximum allowed length is " + MaxVal);

                        }
                        else
                            {

                                answer=answer.toUpperCase();
                                if(strresponse!=null)
                                {
                                    db.UpdateResponses(RespondentId,mQuestion.getQueId(),answer);
                                }
                                else
                                {
                                    db.InsertResponses(RespondentId,mQuestion.getQueId(),answer);
                                }

                                i = nav.toNextIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());

                                if (i != null) {
                                    startActivity(i);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                }

                        }
                    }
                }
                else
                {
                    Toast.makeText(QueTextActivity.this, "Special Characters,Numbers and blank fields are not allowed here.", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.buttonPrevious:

                // Going back also requires a valid answer, so an invalid entry blocks Previous as
                // well; only the system back key leaves without checks.
                if(AlphaStr==true)
                {
                    if(MinVal.equalsIgnoreCase("0") && MaxVal.equalsIgnoreCase("0"))
                    {
                        if (answer.length() < 1) {

                            editText.setError("Minimum allowed length is " + 1);

                        } else {

                            answer=answer.toUpperCase();
                            if(strresponse!=null)
                            {
                                db.UpdateResponses(RespondentId,mQuestion.getQueId(),answer);
                            }
                            else
                            {
                                db.InsertResponses(RespondentId,mQuestion.getQueId(),answer);
                            }

                            i = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());

                            if (i != null) {
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }

                    }
                    else
                    {
                        // For Minimum length check
                        if (answer.length() < Integer.parseInt(MinVal)) {

                            editText.setError("Minimum allowed length is " + MinVal);

                        }
                        // For Maximum Length check
                        else if (answer.length() > Integer.parseInt(MaxVal)) {

                            editText.setError("Maximum allowed length is " + MaxVal);

                        }
                        else
                        {
                            answer=answer.toUpperCase();
                            if(strresponse!=null)
                            {
                                db.UpdateResponses(RespondentId,mQuestion.getQueId(),answer);
                            }
                            else
                            {
                                db.InsertResponses(RespondentId,mQuestion.getQueId(),answer);
                            }

                            i = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());

                            if (i != null) {
                                startActivity(i);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }

                        }
                    }
                }
                else
                {
                    Toast.makeText(QueTextActivity.this, "Special Characters,Numbers and blank fields are not allowed here.", Toast.LENGTH_SHORT).show();
                }

                break;
            // Only the question and hint change here; the typed text is untouched, and the new
            // mode is stored so the next question opens in it.
            case R.id.btnswitch:

                if(SwitchId==1)
                {
                    tvQues.setText(mQuestion.getQueText());

                    Showhint(mQuestion.getHintText(),mQuestion.getHintText());

                    SwitchId = 2;
                    setIntSwitch("SwitchId",2);

                }
                else if(SwitchId==2)
                {
                    if(SurveyMedId==0)
                    {
                        tvQues.setText(mQuestion.getQueTextDev() +"\n" +mQuestion.getQueText());

                        Showhint(mQuestion.getHintTextDev() +"\n" +mQuestion.getHintText(),mQuestion.getHintText());
                    }
                    else
                    {
                        tvQues.setText(mQuestion.getQueText() +"\n" +mQuestion.getQueTextDev());

                        Showhint(mQuestion.getHintText() +"\n" +mQuestion.getHintTextDev(),mQuestion.getHintText());
                    }

                    SwitchId=3;
                    setIntSwitch("SwitchId",3);
                }
                else if(SwitchId==3)
                {
                    // Mode 3 wraps back to mode 1, completing the cycle 1, 2, 3.
                    tvQues.setText(mQuestion.getQueTextDev());

                    Showhint(mQuestion.getHintTextDev(),mQuestion.getHintTextDev());

                    SwitchId=1;
                    setIntSwitch("SwitchId",1);

                }

                break;
        }
    }

    /**
     * Current respondent id from AppSettings, or 0 when none is stored; read once in onCreate and
     * reused by every save.
     */
    public int getIntRespondentId(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        return pref.getInt(key, 0);
    }


    /**
     * Returns to the previous screen without validating or saving the typed answer.
     */
    @Override
    public void onBackPressed() {
        // Navigate object
        Navigate nav = new Navigate();

        Intent i;

        i = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());

        if (i != null) {
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }

    }

    /**
     * Reads an int setting from AppSettings, returning 0 when the key is absent.
     */
    public int getIntSP(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    /**
     * Defaults to 1 when unset, so the getQueText text leads unless the medium is stored as 0.
     */
    public int getSurveyMedium(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        return pref.getInt(key, 1);
    }

    /**
     * Visibility comes from visibilityHint while the displayed text comes from hint;
     * visibilityHint must be non-null because equalsIgnoreCase is called on it.
     */
    public void Showhint(String hint,String visibilityHint){

        TextView tvQueshint = findViewById(R.id.tvQueshint);

        LinearLayout linearlayout5 = findViewById(R.id.linearlayout5);

        if(!visibilityHint.equalsIgnoreCase(""))
        {
            linearlayout5.setVisibility(View.VISIBLE);
            tvQueshint.setText(hint);
        }
        else
        {
            linearlayout5.setVisibility(View.GONE);
        }

    }

    /**
     * apply writes asynchronously but updates the in-memory preferences at once, so the next
     * screen's getIntSwitch sees the new mode.
     */
    public void setIntSwitch(String key, int value) {
        SharedPreferences pSet = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = pSet.edit();

        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Defaults to mode 3, both languages.
     */
    public int getIntSwitch(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        return pref.getInt(key, 3);
    }



}
