/*
 * Builds an answer form for one question group, stores one row of answers per submit for the
 * current respondent, and then opens TQueActivity. onCreate reads the group and question ids from
 * the intent and settings from shared preferences, then getQuestionView queries the questions
 * through AllDB and creates one input widget per question type, each with an id worked out from
 * the question number. The submit listener runs the same query again, finds those widgets by the
 * same id formulas, checks and collects the answers, and writes them only when every question has
 * one. The language button cycles the display mode and rebuilds the form.
 */
package dravadex.geosurvey.Activities.Survey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravadex.geosurvey.Activities.Settings.VerifyChar;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Globals;
import dravadex.geosurvey.comman.TQue;
import dravadex.geosurvey.comman.TQueOption;

import java.util.ArrayList;

public class AddTQuestionActivity extends AppCompatActivity {

    LinearLayout lvqueset;
    /**
     * QueSetId and QueId come from the launching intent and key both the question query and the
     * stored responses; viewcnt holds the question count from the most recent query.
     */
    Integer QueSetId,QueId, viewcnt = 0;
    Button buttonSubmit,buttonCancel,buttonSwitch;
    TextView tvQues, tvquenum,tvQSet, textRespondent;
    String Answer = "";
    /**
     * QueNo and QueTypeId are overwritten for each cursor row, so after a loop they hold the last
     * question's values. SurveyMedId 0 puts Devanagari text first; any other value puts English
     * first.
     */
    Integer QueNo, qnum = 0, RowId = 0, QueTypeId, RespondentId = 0, SurveyMedId = 1;
    RadioGroup rg;
    ArrayList<TQueOption> mQueOption;
    EditText edtxt,ednum;
    CheckBox checkBox;
    ArrayList<TQue> mTQue;
    String ResName;

    /**
     * tanslist gets one answer string per answered question, in cursor order. errorlist holds the
     * numbers of text questions that failed the letter check, and emptyerrorlist holds the numbers
     * of blank questions. The submit handler clears all three before each pass.
     */
    ArrayList<String> tanslist = new ArrayList<>();
    ArrayList<Integer> errorlist = new ArrayList<Integer>();
    ArrayList<Integer> emptyerrorlist = new ArrayList<Integer>();
    String QSetName = "";
    Integer SwitchId=3; //1-Devanagari; 2-English; 3-Both
    VerifyChar verifyChar;
    Integer errcode = 0;
    String AppURL="";




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_add_tquestion);
        AppURL=new Globals(this).app_url;

        lvqueset = findViewById(R.id.lvqueset);
        SurveyMedId=getSurveyMedium("SurveyMedium");
        final Intent qsetid = getIntent();
        QueSetId = qsetid.getIntExtra("QueSetId",0);
        QueId = qsetid.getIntExtra("QueId",0);

        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonSwitch = (Button) findViewById(R.id.btnswitch);

        verifyChar = new VerifyChar();


        final AllDB db = new AllDB(this);
        // A medium of 0 loads the Devanagari group name; any other value loads the English one.
        if(SurveyMedId==0)
            QSetName = db.GetQsetNameDev(QueSetId);
        else
            QSetName = db.GetQsetName(QueSetId);

        textRespondent = (TextView) findViewById(R.id.textRespondent);
        tvQues = (TextView) findViewById(R.id.tvQues);
        tvquenum = (TextView) findViewById(R.id.tvquenum);
        tvQSet = (TextView) findViewById(R.id.tvQSet);
        tvQSet.setText(QSetName);

        // The respondent name comes from the "MyPref" store, while every other setting here is
        // read from "AppSettings".
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        ResName = settings.getString("ResName", "");
        textRespondent.setText(ResName.toUpperCase());
        SwitchId =getIntSwitch("SwitchId");
        getQuestionView();
        // RespondentId is passed by value into SaveTResponse, so the submit listener keeps the id
        // read here for the life of the activity.
        RespondentId = getIntRespondentId("ShRespondentId");
        SaveTResponse(RespondentId);
        CanceltSave();
        ChangeLang();
    }

    /**
     * Rebuilds the whole form from the database, one vertical frame per question. ChangeLang calls
     * it again after a mode change.
     */
    public void getQuestionView() {
        // Removing the old views first lets repeated calls replace the frames instead of adding to
        // them.
        lvqueset.removeAllViewsInLayout();
        final AllDB db = new AllDB(this);

        Cursor cursor = db.getallTQues(QueSetId, QueId);
        if (cursor != null) {
            // viewcnt records how many questions the form shows. The submit handler later compares
            // the number of collected answers against this count.
            viewcnt = cursor.getCount();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                Integer qnum = 1;
                do {

                    // Columns are read by position: 0 group id, 1 question id, 2 number, 3 English
                    // text, 4 type, 5 Devanagari text. The query in AllDB must keep this column
                    // order.
                    final Integer QueSetId = cursor.getInt(0);
                    final Integer QueId = cursor.getInt(1);
                    QueNo = cursor.getInt(2);
                    final String QuestionText = cursor.getString(3);
                    QueTypeId = cursor.getInt(4);
                    final String QuestionTextDev = cursor.getString(5);

                    LinearLayout frame = new LinearLayout(this);
                    frame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams qparams = (LinearLayout.LayoutParams) frame.getLayoutParams();
                    qparams.setMargins(0, 20, 0, 0);
                    frame.setLayoutParams(qparams);
                    frame.setOrientation(LinearLayout.VERTICAL);

                    TextView cardtvQ = new TextView(this);
                    cardtvQ.setPadding(10, 10, 0, 10);
                    cardtvQ.setGravity(Gravity.CENTER_VERTICAL);
                    cardtvQ.setTextColor((getResources().getColor(R.color.colorBlack)));
                    cardtvQ.setBackgroundDrawable(ContextCompat.getDrawable(this,R.color.colorBGQuestion));
                    // SwitchId picks the label text. In mode 3 the survey medium decides which
                    // language comes first, and the other follows on an indented second line.
                    if(SwitchId==1)
                        cardtvQ.setText(QueNo + ". " + QuestionTextDev );
                    else if(SwitchId==2)
                        cardtvQ.setText(QueNo + ". " +  QuestionText);
                    else if(SwitchId==3)
                    {
                        if (SurveyMedId==0)
                            cardtvQ.setText(QueNo + ". " + QuestionTextDev +"\n    "+ QuestionText);
                        else
                            cardtvQ.setText(QueNo + ". " + QuestionText +"\n    "+ QuestionTextDev);
                    }
                    cardtvQ.setTextSize(16);
                    frame.addView(cardtvQ);

                    // Type 1 is free text, type 2 a number, type 3 a single choice and type 4
                    // multiple choice. Other type values get a label with no input.
                    if (QueTypeId == 1) {
                        edtxt = new EditText(this);
                        edtxt.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.editborder));
                        qparams.setMargins(2, 20, 2, 2);
                        edtxt.setLayoutParams(qparams);
                        // The id is built so that submit can find the field again: question 7 gets
                        // 701. Question numbers must therefore be distinct within the group.
                        edtxt.setId(QueNo*100+1);
                        edtxt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
                        InputFilter[] FilterArray = new InputFilter[1];
                        // Text answers are limited to 100 characters.
                        FilterArray[0] = new InputFilter.LengthFilter(100);
                        edtxt.setFilters(FilterArray);
                        frame.addView(edtxt);
                    }

                    else if (QueTypeId == 2) {
                        ednum = new EditText(this);
                        ednum.setId(QueNo*100+2);
                        InputFilter[] FilterArray = new InputFilter[1];
                        // Numeric answers are limited to three digits, so at most 999.
                        FilterArray[0] = new InputFilter.LengthFilter(3);
                        ednum.setFilters(FilterArray);
                        ednum.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.editborder));
                        qparams.setMargins(2, 20, 2, 2);
                        ednum.setLayoutParams(qparams);
                        ednum.setInputType(InputType.TYPE_CLASS_NUMBER);
                        frame.addView(ednum);
                    } else if (QueTypeId == 3) {
                        // Each question fetches its own options, keyed by group, question id and
                        // question number.
                        mQueOption = db.getTQueOptions(QueSetId, QueId, QueNo);
                        rg = new RadioGroup(this);
                        // The group id follows the same scheme with suffix 3, so question 7 gets
                        // 703.
                        rg.setId(QueNo*100+3);
                        for (int i = 0; i < mQueOption.size(); i++) {
                            String AnsoptionText="";
                            if(SwitchId==1)
                                AnsoptionText=mQueOption.get(i).getAnsTextDev();
                            else if(SwitchId==2)
                                AnsoptionText=mQueOption.get(i).getAnsText();
                            else if(SwitchId==3)
                            {
                                // The font tag is rendered by Html.fromHtml in addItem, so the
                                // second language shows in parentheses in a teal color.
                                if (SurveyMedId == 0)
                                    AnsoptionText = mQueOption.get(i).getAnsTextDev() +"    <font color=#008577>("+ mQueOption.get(i).getAnsText()+")</font>";
                                else AnsoptionText = mQueOption.get(i).getAnsText()+"    <font color=#008577>("+ mQueOption.get(i).getAnsTextDev()+")</font>";
                            }
                            // The answer number becomes the radio button's id, so the checked id
                            // read on submit is the stored answer itself.
                            addItem(rg, AnsoptionText, mQueOption.get(i).getAnsNo(),"");
                        }
                        frame.addView(rg);
                    } else if (QueTypeId == 4) {
                        // Checkboxes are added straight into the frame with no group around them.
                        // Submit finds them one by one through their computed ids.
                        mQueOption = db.getTQueOptions(QueSetId, QueId, QueNo);
                        for (int i = 0; i < mQueOption.size(); i++) {
                            String AnsoptionText="";
                            if(SwitchId==1)
                                AnsoptionText=mQueOption.get(i).getAnsTextDev();
                            else if(SwitchId==2)
                                AnsoptionText=mQueOption.get(i).getAnsText();
                            else if(SwitchId==3)
                            {
                                if (SurveyMedId == 0)
                                    AnsoptionText = mQueOption.get(i).getAnsTextDev() +"    <font color=#008577>("+ mQueOption.get(i).getAnsText()+")</font>";
                                else AnsoptionText = mQueOption.get(i).getAnsText()+"    <font color=#008577>("+ mQueOption.get(i).getAnsTextDev()+")</font>";
                            }
                            addchkboxes(AnsoptionText, mQueOption.get(i).getAnsNo(), "",frame,QueNo);
                        }
                    }

                    lvqueset.addView(frame);

                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Creates one checkbox with id (QuesNo*100+checkboxId)*100+4. For question 5, option 2 that is
     * 50204. Html.fromHtml renders the colored second-language text.
     */
    public void addchkboxes(String Answer, Integer checkboxId, String Tag, LinearLayout frame, Integer QuesNo) {
        checkBox = new CheckBox(this);
        checkBox.setId((QuesNo*100+checkboxId)*100+4);
        checkBox.setText(Html.fromHtml(Answer));
        checkBox.setTextSize(16);
        frame.addView(checkBox);
    }

    /**
     * Adds one radio button to RG. Its id is the answer number and its tint depends on state.
     */
    public void addItem(RadioGroup RG, String Answer, Integer Aid, String Tag) {
        // ColorStateList uses the first state set that matches, so disabled is checked first, then
        // enabled-unchecked, then enabled-checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}  // checked
            };

        // Colors line up with the states by index: primary dark when disabled or unchecked, black
        // when checked.
        int[] colors = new int[]{
                ContextCompat.getColor(RG.getContext(), R.color.colorPrimaryDark),
                ContextCompat.getColor(RG.getContext(), R.color.colorPrimaryDark),
                Color.parseColor("#000000")
            };
        ColorStateList myColorStateList = new ColorStateList(states, colors);
        RadioButton radioButton = new RadioButton(getApplicationContext());
        radioButton.setId(Aid);
        radioButton.setText(Html.fromHtml(Answer));
        // Button tint lists only exist from API 21, so older devices keep the default radio look.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            radioButton.setButtonTintList(myColorStateList);
        radioButton.setTextColor(Color.parseColor("#000000"));
        radioButton.setTextSize(16);
        RG.addView(radioButton);
    }

    /**
     * Attaches the submit handler. Each click validates every question and either stores all
     * answers under a new row id or shows a toast naming the problem questions.
     */
    public void SaveTResponse(final Integer RespondentId) {
        final AllDB db = new AllDB(this);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same query as getQuestionView is used, so rows come back in the same order
                // and the id formulas locate the widgets built for them.
                Cursor cursor = db.getallTQues(QueSetId, QueId);
                if (cursor != null) {
                    viewcnt = cursor.getCount();
                    // Every submission gets a new row: if the highest stored row for this
                    // respondent and question is 4, these answers go in as row 5.
                    final Integer maxrowid = db.maxRowId(RespondentId, QueId);
                    tanslist.clear();
                    errorlist.clear();
                    emptyerrorlist.clear();
                    Integer RowId=maxrowid+1;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            Integer QueId = cursor.getInt(1);
                            QueNo = cursor.getInt(2);
                            QueTypeId = cursor.getInt(4);
                            if (QueTypeId == 1) {
                                edtxt = (EditText) findViewById(QueNo*100+1);
                                Answer = edtxt.getText().toString();
                                if (!Answer.equalsIgnoreCase("")) {
                                    // Text is upper-cased before the check and before storage.
                                    // Answers that IsAlphaStr rejects are listed in errorlist and
                                    // add nothing to tanslist.
                                    Answer=Answer.toUpperCase();
                                    if (verifyChar.IsAlphaStr(Answer) )
                                    {
                                        tanslist.add(Answer);
                                        errcode=0;
                                    }
                                    else{
                                        errcode=-1;
                                        errorlist.add(QueNo);
                                    }
                                }
                                else if (Answer.equalsIgnoreCase("")) {
                                    emptyerrorlist.add(QueNo);
                                }
                            }
                            else if(QueTypeId == 2) {
                                ednum = (EditText) findViewById(QueNo*100+2);
                                Answer = ednum.getText().toString();
                                if (!Answer.equalsIgnoreCase("")) {
                                    tanslist.add(Answer);
                                }
                                else if (Answer.equalsIgnoreCase("")) {
                                    emptyerrorlist.add(QueNo);
                                }
                            }
                            else if (QueTypeId == 3) {
                                rg = (RadioGroup) findViewById(QueNo*100+3);
                                // getCheckedRadioButtonId returns -1 when nothing is selected,
                                // which is recorded as an empty answer.
                                Answer = String.valueOf(rg.getCheckedRadioButtonId());
                                if (!Answer.equals("-1")) {
                                    tanslist.add(Answer);
                                }
                                else if (Answer.equalsIgnoreCase("-1")) {
                                    emptyerrorlist.add(QueNo);
                                }
                             }
                            else if (QueTypeId == 4){
                                // Checkbox options are probed from 1 upward. The scan stops at the
                                // first id with no view, so only options numbered 1, 2, 3 and
                                // onward in sequence are read.
                                Integer Achkid = 1;
                                Answer = "";
                                while (true) {
                                    checkBox = (CheckBox) findViewById((QueNo*100+Achkid)*100+4);
                                    // A missing view ends the scan. Any checked options are stored
                                    // as one answer; if none were checked, the question counts as
                                    // blank.
                                    if (checkBox == null) {
                                        if (Answer != "") {
                                            tanslist.add(Answer);
                                            break;
                                        }
                                        else if (Answer.equalsIgnoreCase("")) {
                                            emptyerrorlist.add(QueNo);
                                        }
                                        break;
                                    }
                                    else if (checkBox.isChecked()) {
                                        // Checked numbers are joined with commas, so options 1 and
                                        // 3 checked give "1,3".
                                        if (Answer == "") Answer = String.valueOf(Achkid);
                                        else Answer = Answer + "," + Achkid;
                                    }
                                    Achkid++;
                                }
                            }
                        }
                        while (cursor.moveToNext());
                    }

                    Integer ansCnt = tanslist.size();
                    // Answers are written only when every question gave one. Any rejected or blank
                    // question makes the counts differ, and nothing is stored.
                    if(viewcnt.equals(ansCnt)) {
                        int seqNo=0;
                        for (int i = 0; i < tanslist.size(); i++) {
                            // seqNo is the 1-based position of the answer in cursor order. It
                            // matches question order only because nothing is written when any
                            // answer is missing.
                            String ans=tanslist.get(i);seqNo=i+1;
                            db.InsertTResponses(RespondentId,QueId, RowId,seqNo, ans);
                        }
                        Intent viewtQue = new Intent(AddTQuestionActivity.this,TQueActivity.class);
                            viewtQue.putExtra("QueSetId",QueSetId);
                            viewtQue.putExtra("QueId",QueId);
                        startActivity(viewtQue);
                    }
                    else{
                        // Letter errors are reported before blanks. Only one list is shown per
                        // click, as comma-joined question numbers.
                        if(errorlist.size()>0){
                            String AnsCards="";
                            for (int i = 0; i < errorlist.size(); i++) {
                                Integer Aid=errorlist.get(i);
                                if(AnsCards.equalsIgnoreCase("")){
                                    AnsCards=""+Aid;
                                }
                                else AnsCards=AnsCards+","+Aid;
                            }
                            Toast.makeText(AddTQuestionActivity.this, "Please enter only Alphabets for Answer of Question No. "+AnsCards, Toast.LENGTH_SHORT).show();
                        }
                        else if(emptyerrorlist.size()>0){
                            String AnsCards="";
                            for (int i = 0; i < emptyerrorlist.size(); i++) {
                                Integer Aid=emptyerrorlist.get(i);
                                if(AnsCards.equalsIgnoreCase("")){
                                    AnsCards=""+Aid;
                                }
                                else AnsCards=AnsCards+","+Aid;
                            }
                            Toast.makeText(AddTQuestionActivity.this, "Please fill all valid details for Answer of Question No. "+AnsCards, Toast.LENGTH_SHORT).show();
                        }
                        else Toast.makeText(AddTQuestionActivity.this, "Please fill all valid details.", Toast.LENGTH_SHORT).show();
                    }
                }
                cursor.close();
            }
        });
    }

    /**
     * Cancel opens TQueActivity with the same group and question ids and stores nothing.
     */
    public void CanceltSave() {
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent viewtQue = new Intent(AddTQuestionActivity.this, TQueActivity.class     );
                viewtQue.putExtra("QueSetId",QueSetId);
                viewtQue.putExtra("QueId",QueId);
                startActivity(viewtQue);
            }
        });
    }

    /**
     * Each click moves the display mode through 1 to 2 to 3 and back to 1, saves it, and rebuilds
     * the form. Rebuilding creates new input widgets, so values typed before the switch are not
     * carried over.
     */
    public void ChangeLang() {
        buttonSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SwitchId==1) {
                    SwitchId=2;
                    setIntSwitch("SwitchId", 2);
                    getQuestionView();
                }
                else if(SwitchId==2) {
                    SwitchId=3;
                    setIntSwitch("SwitchId", 3);
                    getQuestionView();
                }
                else if(SwitchId==3) {
                    SwitchId = 1;
                    setIntSwitch("SwitchId", 1);
                    getQuestionView();
                }
            }
        });
    }
    /**
     * Returns 0 when no respondent id has been saved.
     */
    public int getIntRespondentId(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return pref.getInt(key, 0);
    }

    /**
     * Defaults to 1, which gives English-first display.
     */
    public int getSurveyMedium(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return pref.getInt(key, 1);
    }

    /**
     * apply() writes the preference in the background, while the new SwitchId is already held in
     * the field.
     */
    public void setIntSwitch(String key, int value) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Defaults to 3, so both languages show until the user switches.
     */
    public int getIntSwitch(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return pref.getInt(key, 3);
    }

    /**
     * Back behaves like Cancel: it opens TQueActivity with the current ids and saves nothing.
     */
    @Override
    public void onBackPressed() {
        Intent viewtQue = new Intent(AddTQuestionActivity.this,TQueActivity.class);
        viewtQue.putExtra("QueSetId",QueSetId);
        viewtQue.putExtra("QueId",QueId);
        startActivity(viewtQue);
    }

}
