/*
 * Shows one multiple-choice survey question as a column of checkboxes and saves the ticked options
 * for the current respondent. onCreate reads the set and question ids from the launching Intent.
 * It then loads the question, its options and any stored answer through AllDB, and builds one
 * checkbox per option with addchkboxes, which pre-ticks boxes from that stored answer. onClick
 * turns the ticked boxes into a comma-separated string of 1-based option numbers. It either saves
 * that string on Next or Previous and moves on through Navigate, or redraws the texts in another
 * language mode. The mode is kept under "SwitchId" in the "AppSettings" preferences, so the choice
 * made here carries over to the next question screen.
 */
package dravadex.geosurvey.Activities.Survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;
import dravadex.geosurvey.comman.QueOption;
import dravadex.geosurvey.comman.Question;

import java.util.ArrayList;

public class QueCheckboxActivity extends AppCompatActivity implements View.OnClickListener {

    String QSetName = "";
    private Button mButton;
    private Button mprevButton;
    Button btnswitch;
    TextView tvQues;
    TextView textRespondent;
    TextView tvquenum;
    TextView tvQSet;
    TextView tvStudName;
    LinearLayout featuresTable;
    CheckBox checkBox;

    String ResName;
    Integer RespondentId = 0;
    /**
     * Stored answer loaded in onCreate, a comma-separated list of option numbers such as "1,3";
     * null or empty counts as none. It pre-ticks boxes in addchkboxes, and when saving it decides
     * between update and insert.
     */
    String strresponse = null;
    Integer lUID;
    String StudentName = "";
    Integer QuesCnt = 0;
    Integer SurveyMedId=1;      // 0 - Devanagari first
    Integer SwitchId=3;      // 1-Devanagari, 2-English, 3-Both
    /**
     * Options in display order; each option's index is also the view id of its checkbox, and
     * onClick uses that id to find the box again.
     */
    ArrayList<QueOption> mQueOption;
    private Question mQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_que_checkbox);
        // Any exception below is only printed, so setup stops at the failing step and the views
        // after it stay unfilled.
        try {
            SurveyMedId = getSurveyMedium("SurveyMedium");

            mButton = (Button) findViewById(R.id.buttonNext);
            mButton.setOnClickListener(this);

            mprevButton = (Button) findViewById(R.id.buttonPrevious);
            mprevButton.setOnClickListener(this);

            btnswitch = (Button) findViewById(R.id.btnswitch);
            btnswitch.setOnClickListener(this);

            Intent intent = getIntent();
            textRespondent = (TextView) findViewById(R.id.textRespondent);
            tvquenum = (TextView) findViewById(R.id.tvquenum);

            Integer QueSetId = intent.getIntExtra("QueSetId", 0);
            Integer QueId = intent.getIntExtra("QueId", 0);

            AllDB db = new AllDB(QueCheckboxActivity.this);

            mQuestion = db.getQue(QueSetId, QueId);

            // The set title is the Devanagari name only when SurveyMedId is exactly 0.
            if (SurveyMedId == 0) {
                QSetName = db.GetQsetNameDev(QueSetId);
            } else {
                QSetName = db.GetQsetName(QueSetId);
            }
            tvQSet = (TextView) findViewById(R.id.tvQSet);
            tvQSet.setText(QSetName);

            // The respondent name comes from the "MyPref" store, while the ids and modes come from
            // "AppSettings"; an unset name shows as an empty line.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            ResName = prefs.getString("ResName", "");
            textRespondent.setText(ResName.toUpperCase());

            tvQues = (TextView) findViewById(R.id.tvQues);

            // Defaults to 3 when never saved; a value other than 1, 2 or 3 leaves the question
            // text and hint as laid out.
            SwitchId = getIntSwitch("SwitchId");

            if (SwitchId == 1) {
                tvQues.setText(mQuestion.getQueTextDev());
                Showhint(mQuestion.getHintTextDev());
            } else if (SwitchId == 2) {
                tvQues.setText(mQuestion.getQueText());
                Showhint(mQuestion.getHintText());
            }else if (SwitchId == 3) {
                if(SurveyMedId == 0) {
                    // Joined with a newline, so two empty hints give exactly "\n", which Showhint
                    // treats as no hint.
                    tvQues.setText(mQuestion.getQueTextDev() + "\n" + mQuestion.getQueText());
                    Showhint(mQuestion.getHintTextDev() + "\n" + mQuestion.getHintText());
                }else{
                    tvQues.setText(mQuestion.getQueText() + "\n" + mQuestion.getQueTextDev());
                    Showhint(mQuestion.getHintText() + "\n" + mQuestion.getHintTextDev());
                }
            }

            QuesCnt = db.QuesCount();
            tvquenum.setText("Question " + mQuestion.getQueNo() + " of " + QuesCnt);

            featuresTable = (LinearLayout) findViewById(R.id.lvchkbxes);

            // Options and the stored answer must be loaded before the loop, because addchkboxes
            // reads strresponse and featuresTable while building each box.
            mQueOption = db.getQueOptions(QueSetId, QueId);
            RespondentId = getIntRespondentId("ShRespondentId");

            strresponse=db.getResponses(RespondentId,QueId);
            // The loop index becomes the checkbox id, so the first option gets id 0. In mode 3 the
            // second language is wrapped in a font tag, which addchkboxes renders through
            // Html.fromHtml.
            for (int i = 0; i < mQueOption.size(); i++) {
                String strQueText = "";

                if(SwitchId==1){
                    strQueText=mQueOption.get(i).getAnsTextDev();
                }else if(SwitchId==2){
                    strQueText=mQueOption.get(i).getAnsText();
                }else if(SwitchId==3){
                    if(SurveyMedId == 0) {
                        strQueText = mQueOption.get(i).getAnsTextDev() + "    " + "<font color=#008577>" + "(" + mQueOption.get(i).getAnsText() + ")" + "</font>";
                    }else{
                        strQueText = mQueOption.get(i).getAnsText() + "    " + "<font color=#008577>" + "(" + mQueOption.get(i).getAnsTextDev() + ")" + "</font>";
                    }
                }

                addchkboxes(strQueText ,i);
            }

            // Surveyor id, 0 when unset; its name fills the footer line.
            lUID = getIntSP("SP_UID");
            StudentName=  db.getStudentName(lUID);

            tvStudName = (TextView) findViewById(R.id.tvStudName);
            tvStudName.setText("Surveyor : " + StudentName);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one checkbox to featuresTable, with id OptionId and the label parsed as HTML, and ticks
     * it when OptionId + 1 appears in strresponse. Example: strresponse "1,3" ticks the boxes for
     * OptionId 0 and 2 and leaves OptionId 1 unticked. Each part of the stored string must parse
     * as an integer, or Integer.parseInt throws NumberFormatException. The checkBox field always
     * refers to the box added last.
     */
    public void addchkboxes(String strTitle, final Integer OptionId) {

        checkBox = new CheckBox(QueCheckboxActivity.this);
        checkBox.setId(OptionId);
        checkBox.setText(Html.fromHtml(strTitle));

        checkBox.setTextSize(16);

        if(strresponse !=null) {
            checkBox.setChecked(false);
        }
        if(strresponse!=null && !strresponse.isEmpty()) {
            String[] ansArray = strresponse.split(",");

            // Stored answers are 1-based option indices
            for (String nAns : ansArray) {
                Integer nChkAns= checkBox.getId() + 1;

                if (nChkAns == Integer.parseInt(nAns)) {
                    checkBox.setChecked(true);
                }
            }
        }
        featuresTable.addView(checkBox);

    }

    @Override
    public void onClick(View v) {

        // Built on every click, including btnswitch, because the switch branch needs the current
        // ticks as well. Example: boxes with ids 0 and 2 ticked give "1,3".
        String strAnsChecked = "";
        for (int i = 0; i < mQueOption.size(); i++) {

            // findViewById(i) depends on addchkboxes having given option i the view id i.
            CheckBox checkBox = (CheckBox) findViewById(i);
            if (checkBox.isChecked()) {
                Integer nVal = checkBox.getId();
                // Ids run from 0 upward, so this always shifts to the 1-based numbering used in
                // storage.
                if (nVal >= 0) {
                    nVal=nVal+1;
                }
                // Reference check against the initial literal; it holds only until the first
                // assignment, which is exactly the first ticked box.
                if (strAnsChecked == "") {
                    strAnsChecked = String.valueOf(nVal);
                } else {
                    strAnsChecked = strAnsChecked + "," + nVal;
                }
            }
        }


        Navigate nav = new Navigate();

        AllDB db = new AllDB(this);

        switch (v.getId()) {

            case R.id.buttonNext:

                // The respondent id is read again at click time rather than taken from onCreate.
                RespondentId = getIntRespondentId("ShRespondentId");

                // With nothing ticked nothing is written, so any previously stored answer stays as
                // it was.
                if (!strAnsChecked.equalsIgnoreCase("")) {

                    // Update or insert follows the answer loaded in onCreate.
                    if(strresponse!=null && !strresponse.isEmpty()){
                        db.UpdateResponses(RespondentId, mQuestion.getQueId(), strAnsChecked);
                    }else{
                        db.InsertResponses(RespondentId, mQuestion.getQueId(), strAnsChecked);
                    }

                }
                // When toNextIntent returns null, the answer is still saved and this screen stays
                // open.
                Intent intentNext = nav.toNextIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
                if (intentNext != null) {
                    startActivity(intentNext);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.buttonPrevious:

                RespondentId = getIntRespondentId("ShRespondentId");

                // Previous saves the same way as Next before stepping back, so ticks are kept in
                // both directions.
                if (!strAnsChecked.equalsIgnoreCase("")) {
                    if(strresponse !=null && !strresponse.isEmpty()){
                        db.UpdateResponses(RespondentId, mQuestion.getQueId(), strAnsChecked);
                    }else{
                        db.InsertResponses(RespondentId, mQuestion.getQueId(), strAnsChecked);
                    }

                }

                Intent intentPrevious = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
                if (intentPrevious != null) {
                    startActivity(intentPrevious);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                break;

            case R.id.btnswitch:
                // The mode cycles 1 → 2 → 3 → 1. addchkboxes ticks the rebuilt boxes from
                // strresponse, so it holds the current ticks meanwhile; the stored answer is put
                // back after, as Next and Previous choose update or insert by it.
                String storedresponse = strresponse;
                strresponse = strAnsChecked;
                // The old boxes are removed first, so the rebuilt ones, which reuse ids 0 upward,
                // are the only ones onClick can find.
                featuresTable.removeAllViewsInLayout();

                // Each branch rewrites the question, hint and labels for the next mode, then saves
                // that mode so later screens open in it.
                if(SwitchId == 1) {
                    tvQues.setText(mQuestion.getQueText());
                    Showhint(mQuestion.getHintText());
                    for (int i = 0; i < mQueOption.size(); i++) {
                        addchkboxes(mQueOption.get(i).getAnsText() ,i);
                    }
                    SwitchId = 2;
                    setIntSwitch("SwitchId",SwitchId);
                }else if(SwitchId==2){

                    if(SurveyMedId==0) {
                        tvQues.setText(mQuestion.getQueTextDev() + "\n" + mQuestion.getQueText());
                        Showhint(mQuestion.getHintTextDev() + "\n" + mQuestion.getHintText());
                    }else {
                        tvQues.setText(mQuestion.getQueText() + "\n" + mQuestion.getQueTextDev());
                        Showhint(mQuestion.getHintText() + "\n" + mQuestion.getHintTextDev());
                    }

                    for (int i = 0; i < mQueOption.size(); i++) {
                        String strChk = "";
                        if(SurveyMedId==0) {
                            strChk = mQueOption.get(i).getAnsTextDev() + "    " + "<font color=#008577>" + "(" + mQueOption.get(i).getAnsText() + ")" + "</font>";
                        }else{
                            strChk = mQueOption.get(i).getAnsText() + "    " + "<font color=#008577>" + "(" + mQueOption.get(i).getAnsTextDev() + ")" + "</font>";
                        }
                        addchkboxes(strChk ,i);
                    }

                    SwitchId = 3;
                    setIntSwitch("SwitchId",SwitchId);
                }else if(SwitchId==3){
                    tvQues.setText(mQuestion.getQueTextDev());
                    Showhint(mQuestion.getHintTextDev());
                    for (int i = 0; i < mQueOption.size(); i++) {
                        addchkboxes(mQueOption.get(i).getAnsTextDev() ,i);
                    }
                    SwitchId = 1;
                    setIntSwitch("SwitchId",SwitchId);
                }
                strresponse = storedresponse;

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
        Intent intentPrevious = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
        if (intentPrevious != null) {
            startActivity(intentPrevious);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public int getIntSP(String key) {
        SharedPreferences mPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return mPrefs.getInt(key, 0);
    }

    /**
     * Default 1 means the Devanagari-first order applies only when the setting was saved as 0.
     */
    public int getSurveyMedium(String key) {
        SharedPreferences mPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return mPrefs.getInt(key, 1);
    }

    /**
     * Hides the hint panel when the text is empty or exactly "\n"; the second case is what mode 3
     * gives when both hints are empty ("" + "\n" + ""). Any other text is shown, even when one
     * language's hint is empty.
     */
    public void Showhint(String str) {

        TextView tvshinstr = (TextView) findViewById(R.id.tvQueshint);
        LinearLayout linearlayout5 = (LinearLayout) findViewById(R.id.linearlayout5);
        if (!str.equalsIgnoreCase("")) {
            if (str.equalsIgnoreCase("\n")) {
                linearlayout5.setVisibility(View.GONE);
            } else {
                linearlayout5.setVisibility(View.VISIBLE);
                tvshinstr.setText(str);
            }
        } else {
            linearlayout5.setVisibility(View.GONE);
        }
    }


    /**
     * value is simply the int to store. apply() writes in the background without returning a
     * result.
     */
    public void setIntSwitch(String key, int value)
    {
        SharedPreferences.Editor editor =
                getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Default 3 makes a first visit show both languages; setIntSwitch writes this same key.
     */
    public int getIntSwitch(String key) {
        SharedPreferences mPrefs = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return mPrefs.getInt(key, 3);
    }
}
