/*
 * Shows one survey question answered by typing into a single text field, and saves that text for
 * the current respondent. onCreate reads the set and question ids from the launching Intent. It
 * then loads the question, its minimum and maximum strings and any stored answer through AllDB,
 * and fills the field with that answer. onClick checks the typed text against the bounds before
 * saving on Next or Previous and moving through Navigate. It can instead cycle the language mode
 * kept under "SwitchId" in "AppSettings", the same key the checkbox screen uses. Only an answer
 * that passes is saved and leads on; one that fails gets an error on the field and the screen
 * stays.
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

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;
import dravadex.geosurvey.comman.Question;

public class QueNumberActivity extends AppCompatActivity implements View.OnClickListener {

    String QSetName = "";
    String ResName;
    private Button mButton;
    private Button mprevButton;
    Button btnswitch;
    TextView tvQues;
    TextView textRespondent;
    TextView tvquenum;
    TextView tvQSet;
    TextView tvStudName;
    EditText editText;
    /**
     * Replaced in onCreate by the stored answer; a null there means none, and onClick then inserts
     * instead of updating.
     */
    String strresponse = "";
    String answer;
    /**
     * Bounds kept as strings from the question. When both are "0" no range check is made;
     * otherwise both must parse as int.
     */
    String MinVal;
    String MaxVal;
    Integer lUID;
    /**
     * Read once in onCreate and reused by every save in onClick.
     */
    Integer RespondentId = 0;
    String StudentName = "";
    Integer QuesCnt = 0;
    Integer SurveyMedId=1;      // 0 - Devanagari first
    Integer SwitchId=3;      // 1-Devanagari, 2-English, 3-Both
    private Question mQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_que_number);
        SurveyMedId = getSurveyMedium("SurveyMedium");
        mButton = (Button) findViewById(R.id.buttonNext);
        mButton.setOnClickListener(this);

        mprevButton = (Button) findViewById(R.id.buttonPrevious);
        mprevButton.setOnClickListener(this);

        btnswitch = (Button) findViewById(R.id.btnswitch);
        btnswitch.setOnClickListener(this);

        Intent intent = getIntent();
        Integer QueSetId = intent.getIntExtra("QueSetId", 0);
        final Integer QueId = intent.getIntExtra("QueId", 0);

        AllDB db = new AllDB(QueNumberActivity.this);

        // Failures from here on are only printed, leaving later views unfilled and fields such as
        // MinVal and editText unset.
        try {
            mQuestion = db.getQue(QueSetId, QueId);

            if (SurveyMedId == 0) {
                QSetName = db.GetQsetNameDev(QueSetId);
            } else {
                QSetName = db.GetQsetName(QueSetId);
            }
            textRespondent = (TextView) findViewById(R.id.textRespondent);
            tvQues = (TextView) findViewById(R.id.tvQues);
            tvquenum = (TextView) findViewById(R.id.tvquenum);
            tvQSet = (TextView) findViewById(R.id.tvQSet);
            tvQSet.setText(QSetName);

            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            ResName = prefs.getString("ResName", "");
            textRespondent.setText(ResName.toUpperCase());

            MinVal = mQuestion.getQueMinVal();
            MaxVal = mQuestion.getQuetMaxVal();

            // Default 3 shows both languages; a value outside 1 to 3 leaves the question and hint
            // as laid out.
            SwitchId = getIntSwitch("SwitchId");
            if (SwitchId == 1) {
                tvQues.setText(mQuestion.getQueTextDev());
                Showhint(mQuestion.getHintTextDev(),mQuestion.getHintTextDev());
            } else if (SwitchId == 2) {
                tvQues.setText(mQuestion.getQueText());
                Showhint(mQuestion.getHintText(),mQuestion.getHintText());
            }else if (SwitchId == 3) {
                if(SurveyMedId == 0) {
                    tvQues.setText(mQuestion.getQueTextDev() + "\n" + mQuestion.getQueText());
                    // In mode 3 the second argument is the English hint, so the panel shows only
                    // when that hint is non-empty, whatever the Devanagari hint holds.
                    Showhint(mQuestion.getHintTextDev() + "\n" + mQuestion.getHintText(),mQuestion.getHintText());
                }else{
                    tvQues.setText(mQuestion.getQueText() + "\n" + mQuestion.getQueTextDev());
                    Showhint(mQuestion.getHintText() + "\n" + mQuestion.getHintTextDev(),mQuestion.getHintText());
                }
            }

            QuesCnt = db.QuesCount();
            tvquenum.setText("Question " + mQuestion.getQueNo() + " of " + QuesCnt);

            editText = (EditText) findViewById(R.id.editText);

            RespondentId = getIntRespondentId("ShRespondentId");

            // The stored answer, if any, is put in the field so it can be edited and saved again.
            strresponse = db.getResponses(RespondentId, QueId);

            editText.setText(strresponse);

            lUID = getIntSP("SP_UID");
            StudentName=  db.getStudentName(lUID);

            tvStudName = (TextView) findViewById(R.id.tvStudName);
            tvStudName.setText("Surveyor : " + StudentName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {

        AllDB db = new AllDB(this);

        // Trimmed, so spaces alone count as empty and surrounding spaces are neither parsed nor
        // stored.
        answer = editText.getText().toString().trim();

        Navigate nav = new Navigate();

        switch (v.getId()) {
            case R.id.buttonNext:
                try {

                    // When both bounds are "0", entry is free: any non-empty text is saved with no
                    // number check.
                    if (MinVal.equalsIgnoreCase("0") && MaxVal.equalsIgnoreCase("0")) {
                        if (answer.length() < 1) {
                            // Empty input gets the minimum message, which here reads "Minimum
                            // allowed is 0".
                            editText.setError("Minimum allowed is " + MinVal);
                        } else {
                            // Update or insert follows whether onCreate found a stored answer.
                            if (strresponse != null) {
                                db.UpdateResponses(RespondentId, mQuestion.getQueId(), answer);
                            } else {
                                db.InsertResponses(RespondentId, mQuestion.getQueId(), answer);
                            }
                            Intent intentNext = nav.toNextIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
                            if (intentNext != null) {
                                startActivity(intentNext);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    } else {
                        // Worked range with MinVal "1" and MaxVal "10": "0" gets the minimum
                        // message, "11" the maximum one and "5" is saved. "abc" throws
                        // NumberFormatException and is caught below.
                        if (answer.length() < 1) {
                            editText.setError("Minimum allowed is " + MinVal);
                        } else if (Integer.parseInt(answer) < Integer.parseInt(MinVal)) {
                            editText.setError("Minimum allowed is " + MinVal);
                        } else if (Integer.parseInt(answer) > Integer.parseInt(MaxVal)) {
                            editText.setError("Maximum allowed is " + MaxVal);
                        } else {
                            if (strresponse != null) {
                                db.UpdateResponses(RespondentId, mQuestion.getQueId(), answer);
                            } else {
                                db.InsertResponses(RespondentId, mQuestion.getQueId(), answer);
                            }
                            Intent intentNext = nav.toNextIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
                            if (intentNext != null) {
                                startActivity(intentNext);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    // Any text that does not parse, whether in the answer or in either bound, ends
                    // here and gets the maximum message.
                    editText.setError("Maximum allowed is " + MaxVal);
                }

                break;
            case R.id.buttonPrevious:
                try {

                    // Previous runs the same checks as Next, so stepping back also needs a valid
                    // answer; only the back key leaves without one.
                    if (MinVal.equalsIgnoreCase("0") && MaxVal.equalsIgnoreCase("0")) {
                        if (answer.length() < 1) {
                            editText.setError("Minimum allowed is " + MinVal);
                        } else {
                            if (strresponse != null) {
                                db.UpdateResponses(RespondentId, mQuestion.getQueId(), answer);
                            } else {
                                db.InsertResponses(RespondentId, mQuestion.getQueId(), answer);
                            }
                            Intent intent = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
                            if (intent != null) {
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        }
                    } else {
                        if (answer.length() < 1) {
                            editText.setError("Minimum allowed is " + MinVal);
                        } else if (Integer.parseInt(answer) < Integer.parseInt(MinVal)) {
                            editText.setError("Minimum allowed is " + MinVal);
                        } else if (Integer.parseInt(answer) > Integer.parseInt(MaxVal)) {
                            editText.setError("Maximum allowed is " + MaxVal);
                        } else {
                            if (strresponse != null) {
                                db.UpdateResponses(RespondentId, mQuestion.getQueId(), answer);
                            } else {
                                db.InsertResponses(RespondentId, mQuestion.getQueId(), answer);
                            }
                            Intent intent = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
                            if (intent != null) {
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }
                        }
                    }
                } catch (NumberFormatException e) {
                    editText.setError("Maximum allowed is " + MaxVal);
                }
                break;

            case R.id.btnswitch:

                // Only the question and hint change here; the typed text stays in the field, and
                // each new mode is saved so later screens open in it.
                if(SwitchId == 1) {
                    tvQues.setText(mQuestion.getQueText());
                    Showhint(mQuestion.getHintText(),mQuestion.getHintText());
                    SwitchId = 2;
                    setIntSwitch("SwitchId",SwitchId);
                }else if(SwitchId==2){

                    if(SurveyMedId==0) {
                        tvQues.setText(mQuestion.getQueTextDev() + "\n" + mQuestion.getQueText());
                        Showhint(mQuestion.getHintTextDev() + "\n" + mQuestion.getHintText(),mQuestion.getHintText());
                    }else {
                        tvQues.setText(mQuestion.getQueText() + "\n" + mQuestion.getQueTextDev());
                        Showhint(mQuestion.getHintText() + "\n" + mQuestion.getHintTextDev(),mQuestion.getHintText());
                    }

                    SwitchId = 3;
                    setIntSwitch("SwitchId",SwitchId);
                }else if(SwitchId==3){
                    tvQues.setText(mQuestion.getQueTextDev());
                    Showhint(mQuestion.getHintTextDev(),mQuestion.getHintTextDev());
                    SwitchId = 1;
                    setIntSwitch("SwitchId",SwitchId);
                }

                break;
        }
    }


    /**
     * Respondent id from "AppSettings", 0 when unset.
     */
    public int getIntRespondentId(String key) {
        SharedPreferences mPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return mPrefs.getInt(key, 0);
    }

    @Override
    public void onBackPressed() {
        Navigate nav = new Navigate();
        Intent intent = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Surveyor id, 0 when unset.
     */
    public int getIntSP(String key) {
        SharedPreferences mPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return mPrefs.getInt(key, 0);
    }

    /**
     * Default 1 keeps the English-first order unless the setting is 0.
     */
    public int getSurveyMedium(String key) {
        SharedPreferences mPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return mPrefs.getInt(key, 1);
    }

    // Visibility follows strEnd; the shown text is str
    public void Showhint(String str,String strEnd) {

        TextView tvshinstr = (TextView) findViewById(R.id.tvQueshint);
        LinearLayout linearlayout5 = (LinearLayout) findViewById(R.id.linearlayout5);
        // Example: in mode 3 with an empty English hint and a Devanagari hint "x", strEnd is ""
        // and the panel hides, though str still holds "x" and a newline.
        if (!strEnd.equalsIgnoreCase("")) {
            linearlayout5.setVisibility(View.VISIBLE);
            tvshinstr.setText(str);
        } else {
            linearlayout5.setVisibility(View.GONE);
        }
    }


    /**
     * Writes the mode for getIntSwitch to read on later screens; apply() saves in the background.
     */
    public void setIntSwitch(String key, int value)
    {
        SharedPreferences.Editor editor =
                getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Default 3 means both languages on first use.
     */
    public int getIntSwitch(String key) {
        SharedPreferences mPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return mPrefs.getInt(key, 3);
    }
}
