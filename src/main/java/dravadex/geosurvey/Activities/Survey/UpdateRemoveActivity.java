/*
 * Shows one stored page of answers (pnum) from a question set for the current respondent, and lets
 * the user change, delete or keep them. onCreate reads the intent extras and stored settings, then
 * getQuestionView builds one row per question, each with an input whose view id is worked out from
 * the question number and the question type. The submit handler queries the questions again and
 * finds each input by the same id formula, so the ids set while building and the ids read while
 * saving must stay in step. Submit, cancel, remove and back all open TQueActivity with QueSetId
 * and QueId.
 */
package dravadex.geosurvey.Activities.Survey;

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

public class UpdateRemoveActivity extends AppCompatActivity {

    Button buttonSubmit, buttonCancel, buttonRemove, buttonSwitch;
    EditText edtxt, ednum;
    TextView tvQues, tvquenum, tvQSet, textRespondent;
    RadioGroup rg;
    String Answer;
    LinearLayout lvqueset;
    VerifyChar verifyChar;
    CheckBox checkBox;
    /**
     * viewcnt holds the row count of the last question query; on submit it is the number of
     * answers that must be collected.
     */
    Integer qnum, SwitchId, RowId, RespondentId, SurveyMedId, viewcnt;
    ArrayList<TQue> mTQue;
    ArrayList<TQueOption> mQueOption;
    /**
     * QueNo and QueTypeId are overwritten for each row by both the build loop and the submit loop,
     * so after either loop they hold the last row's values.
     */
    Integer QueSetId, QueId, pnum, QueTypeId, QueNo;
    /**
     * Answers collected on submit, in question order, with at most one entry per question.
     */
    ArrayList<String> tanslist;
    String QSetName, ResName, AppURL;
    Integer errcode;

    /**
     * Defaults used until onCreate replaces SwitchId, SurveyMedId and RespondentId with stored
     * settings.
     */
    public UpdateRemoveActivity() {
        this.viewcnt = 0;
        this.Answer = "";
        this.qnum = 0;
        this.RowId = 0;
        this.RespondentId = 0;
        this.SurveyMedId = 1;
        this.tanslist = new ArrayList<>();
        this.QSetName = "";
        this.SwitchId = 3;
        this.errcode = 0;
        this.AppURL = "";
        this.pnum = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_update_remove);
        this.AppURL = new Globals(this).app_url;
        this.lvqueset = (LinearLayout) findViewById(R.id.lvqueset);
        // SurveyMedId chooses which text comes first in mode 3 and which set-name lookup is used;
        // it defaults to 1 when nothing is stored.
        this.SurveyMedId = getSurveyMedium("SurveyMedium");
        Intent RespIntent = getIntent();
        // A missing extra reads as 0, which is then passed unchanged to every query.
        this.QueSetId = RespIntent.getIntExtra("QueSetId", 0);
        this.QueId = RespIntent.getIntExtra("QueId", 0);
        this.pnum = RespIntent.getIntExtra("pnum", 0);
        this.buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        this.buttonCancel = (Button) findViewById(R.id.buttonCancel);
        this.buttonSwitch = (Button) findViewById(R.id.btnswitch);
        this.verifyChar = new VerifyChar();
        AllDB lAllDB = new AllDB(this);
        // Medium 0 uses the Dev name lookup; any other value uses the plain one.
        if (this.SurveyMedId == 0) {
            this.QSetName = lAllDB.GetQsetNameDev(this.QueSetId);
        } else {
            this.QSetName = lAllDB.GetQsetName(this.QueSetId);
        }
        this.textRespondent = (TextView) findViewById(R.id.textRespondent);
        this.tvQues = (TextView) findViewById(R.id.tvQues);
        this.tvquenum = (TextView) findViewById(R.id.tvquenum);
        this.tvQSet = (TextView) findViewById(R.id.tvQSet);
        this.tvQSet.setText(this.QSetName);
        // ResName comes from the "MyPref" file, while every other setting here is read from
        // "AppSettings".
        this.ResName = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getString("ResName", "");
        this.textRespondent.setText(this.ResName.toUpperCase());
        this.SwitchId = getIntSwitch("SwitchId");
        this.RespondentId = getIntRespondentId("ShRespondentId");
        // The view can be built only at this point, because it needs QueSetId, QueId, pnum,
        // RespondentId and SwitchId, all of which are set above.
        getQuestionView();
        // These four calls only attach click handlers, so their order does not matter.
        SaveTResponse(this.RespondentId);
        CanceltSave();
        ChangeLang();
        RemoveRow();
    }

    public void getQuestionView() {
        // Clears earlier rows so that a rebuild from the language switch does not append a second
        // copy of every question.
        this.lvqueset.removeAllViewsInLayout();
        AllDB lAllDB = new AllDB(this);
        // The cursor columns are read by position: set id, question id, number, text, type, Dev
        // text, old answer.
        Cursor cur = lAllDB.getallTQueswithdata(this.QueSetId, this.QueId, this.pnum, this.RespondentId);
        if (cur != null) {
            // This count is replaced again on submit by the count from getallTQues.
            this.viewcnt = cur.getCount();
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                Integer viewid = 1;
                do {
                    Integer QueSetId = cur.getInt(0);
                    Integer QueId = cur.getInt(1);
                    this.QueNo = cur.getInt(2);
                    String QuestionText = cur.getString(3);
                    this.QueTypeId = cur.getInt(4);
                    String QuestionTextDev = cur.getString(5);
                    String OldAnswer = cur.getString(6);
                    LinearLayout ll = new LinearLayout(this);
                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The layout params object is fetched back so that its margins can be changed
                    // in place.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
                    lp.setMargins(0, 20, 0, 0);
                    ll.setLayoutParams(lp);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    TextView tvQ = new TextView(this);
                    tvQ.setPadding(10, 10, 0, 10);
                    tvQ.setGravity(Gravity.CENTER_VERTICAL);
                    tvQ.setTextColor(getResources().getColor(R.color.colorBlack));
                    tvQ.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorBGQuestion));
                    // SwitchId 1 and 2 show one text each. Mode 3 shows both texts, with the order
                    // set by SurveyMedId: 0 puts QuestionTextDev first, any other value puts
                    // QuestionText first.
                    if (this.SwitchId == 1) {
                        tvQ.setText(this.QueNo + ". " + QuestionTextDev + "");
                    } else if (this.SwitchId == 2) {
                        tvQ.setText(this.QueNo + ". " + QuestionText);
                    } else if (this.SwitchId == 3) {
                        if (this.SurveyMedId == 0) {
                            tvQ.setText(this.QueNo + ". " + QuestionTextDev + "\n    " + QuestionText);
                        } else {
                            tvQ.setText(this.QueNo + ". " + QuestionText + "\n    " + QuestionTextDev);
                        }
                    }
                    tvQ.setTextSize(16.0f);
                    ll.addView(tvQ);
                    // Type 1 is free text, type 2 is a number, type 3 is a single choice and type
                    // 4 is several choices; any other type gets a label only.
                    if (this.QueTypeId == 1) {
                        this.edtxt = new EditText(this);
                        this.edtxt.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.editborder));
                        lp.setMargins(2, 20, 2, 2);
                        this.edtxt.setLayoutParams(lp);
                        // Ids follow QueNo * 100 + type, so question 3 gives 301 here, 302 for a
                        // number, and 303 for a radio group.
                        this.edtxt.setId((this.QueNo * 100) + 1);
                        this.edtxt.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                        // Only the length filter stays on this field, with a limit of 100
                        // characters.
                        InputFilter[] FilterArray = new InputFilter[]{new InputFilter.LengthFilter(100)};
                        this.edtxt.setFilters(FilterArray);
                        this.edtxt.setText(OldAnswer);
                        ll.addView(this.edtxt);
                    } else if (this.QueTypeId == 2) {
                        this.ednum = new EditText(this);
                        this.ednum.setId((this.QueNo * 100) + 2);
                        // Three digits at most, so the field accepts values from 0 to 999.
                        InputFilter[] FilterArray2 = new InputFilter[]{new InputFilter.LengthFilter(3)};
                        this.ednum.setFilters(FilterArray2);
                        this.ednum.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.editborder));
                        lp.setMargins(2, 20, 2, 2);
                        this.ednum.setLayoutParams(lp);
                        this.ednum.setInputType(InputType.TYPE_CLASS_NUMBER);
                        this.ednum.setText(OldAnswer);
                        ll.addView(this.ednum);
                    } else if (this.QueTypeId == 3) {
                        // Options are loaded for each question, so mQueOption always holds the
                        // options of the row being built.
                        this.mQueOption = lAllDB.getTQueOptions(QueSetId, QueId, this.QueNo);
                        this.rg = new RadioGroup(this);
                        this.rg.setId((this.QueNo * 100) + 3);
                        for (int i = 0; i < this.mQueOption.size(); i++) {
                            // Each label follows the same SwitchId and SurveyMedId rules as the
                            // question text, with the second text in green parentheses as HTML
                            // markup that addItem renders.
                            addItem(this.rg, this.SwitchId == 1 ? this.mQueOption.get(i).getAnsTextDev() : this.SwitchId == 2 ? this.mQueOption.get(i).getAnsText() : this.SwitchId == 3 ? this.SurveyMedId == 0 ? this.mQueOption.get(i).getAnsTextDev() + "    <font color=#008577>(" + this.mQueOption.get(i).getAnsText() + ")</font>" : this.mQueOption.get(i).getAnsText() + "    <font color=#008577>(" + this.mQueOption.get(i).getAnsTextDev() + ")</font>" : "", this.mQueOption.get(i).getAnsNo(), OldAnswer);
                        }
                        ll.addView(this.rg);
                    } else if (this.QueTypeId == 4) {
                        this.mQueOption = lAllDB.getTQueOptions(QueSetId, QueId, this.QueNo);
                        for (int i2 = 0; i2 < this.mQueOption.size(); i2++) {
                            // An empty string is passed in place of the old answer, so the
                            // checkboxes start unchecked whatever is stored.
                            addchkboxes(this.SwitchId == 1 ? this.mQueOption.get(i2).getAnsTextDev() : this.SwitchId == 2 ? this.mQueOption.get(i2).getAnsText() : this.SwitchId == 3 ? this.SurveyMedId == 0 ? this.mQueOption.get(i2).getAnsTextDev() + "    <font color=#008577>(" + this.mQueOption.get(i2).getAnsText() + ")</font>" : this.mQueOption.get(i2).getAnsText() + "    <font color=#008577>(" + this.mQueOption.get(i2).getAnsTextDev() + ")</font>" : "", this.mQueOption.get(i2).getAnsNo(), "", ll, this.QueNo);
                        }
                    }
                    this.lvqueset.addView(ll);
                } while (cur.moveToNext());
            }
            // The cursor is closed only after every row has been turned into views.
            cur.close();
        }
    }

    public void addchkboxes(String option, Integer AnsNo, String OldAnswer, LinearLayout ll, Integer QueNo) {
        this.checkBox = new CheckBox(this);
        // Checkbox id encodes question and answer number: (QueNo * 100 + AnsNo) * 100 + 4
        this.checkBox.setId(((QueNo * 100) + AnsNo) * 100 + 4);
        this.checkBox.setText(Html.fromHtml(option));
        this.checkBox.setTextSize(16.0f);
        ll.addView(this.checkBox);
    }

    public void addItem(RadioGroup rg, String option, Integer AnsNo, String OldAnswer) {
        // The tint is colorPrimaryDark when disabled or unchecked, and black when checked.
        ColorStateList colorStates = new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}}, new int[]{ContextCompat.getColor(rg.getContext(), R.color.colorPrimaryDark), ContextCompat.getColor(rg.getContext(), R.color.colorPrimaryDark), Color.parseColor("#000000")});
        RadioButton radioButton = new RadioButton(getApplicationContext());
        // The button id is the answer number, so the group's checked id is the value that gets
        // stored.
        radioButton.setId(AnsNo);
        radioButton.setText(Html.fromHtml(option));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            radioButton.setButtonTintList(colorStates);
        }
        radioButton.setTextColor(Color.parseColor("#000000"));
        radioButton.setTextSize(16.0f);
        // A stored answer is the option number as a string, so "2" checks option 2; null leaves
        // the group unchecked, and a non-numeric string makes parseInt throw.
        if (OldAnswer != null && radioButton.getId() == Integer.parseInt(OldAnswer)) {
            radioButton.setChecked(true);
        }
        rg.addView(radioButton);
    }

    /**
     * Reads every input when submit is pressed and writes the answers only if each question gave
     * exactly one valid answer.
     */
    public void SaveTResponse(final Integer respondentId) {
        final AllDB lAllDB = new AllDB(this);
        this.buttonSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This query does not use pnum or the respondent, so the number of answers
                // required is the number of questions in QueId.
                Cursor cur = lAllDB.getallTQues(QueSetId, QueId);
                if (cur != null) {
                    viewcnt = cur.getCount();
                    Integer RowId = lAllDB.maxRowId(respondentId, QueId);
                    tanslist.clear();
                    RowId = RowId + 1;
                    Integer ansRowid;
                    if (cur.getCount() > 0) {
                        cur.moveToFirst();
                        do {
                            QueNo = cur.getInt(2);

                            QueTypeId = cur.getInt(4);
                            if (QueTypeId == 1) {
                                edtxt = (EditText) findViewById((QueNo * 100) + 1);

                                Answer = edtxt.getText().toString();
                                // An empty field adds nothing, so the answer count falls short and
                                // the save is refused.
                                if (!Answer.equalsIgnoreCase("")) {
                                    Answer = Answer.toUpperCase();
                                    // Text that fails IsAlphaStr after uppercasing is left out,
                                    // which also makes the save fail.
                                    if ( verifyChar.IsAlphaStr(Answer)) {
                                        tanslist.add(Answer);
                                        errcode = 0;
                                    } else {
                                        errcode = -1;
                                    }
                                }
                            } else if (QueTypeId == 2) {
                                ednum = (EditText) findViewById((QueNo * 100) + 2);

                                Answer = ednum.getText().toString();
                                if (!Answer.equalsIgnoreCase("")) {
                                    tanslist.add(Answer);
                                }
                            } else if (QueTypeId == 3) {
                                rg = (RadioGroup) findViewById((QueNo * 100) + 3);
                                // getCheckedRadioButtonId returns -1 when no option is chosen.
                                Answer = String.valueOf(rg.getCheckedRadioButtonId());
                                if (!Answer.equals("-1")) {
                                    tanslist.add(Answer);
                                }
                            } else if (QueTypeId == 4) {
                                Answer = "";
                                // Walk the checkboxes of this question until no further id is found
                                for (Integer AnsRowId = 1; ; AnsRowId++) {
                                    checkBox = (CheckBox) findViewById(((QueNo * 100) + AnsRowId) * 100 + 4);

                                    if (checkBox == null) {
                                        if (Answer != "") {
                                            tanslist.add(Answer);
                                        }
                                        break;
                                    }
                                    if (checkBox.isChecked()) {

                                        if (Answer == "") {
                                            // Checked numbers are joined with commas, so checking
                                            // boxes 1 and 3 gives "1,3".
                                            Answer = String.valueOf(AnsRowId);
                                        } else {
                                            Answer += "," + AnsRowId;}
                                        }
                                }
                            }
                        } while (cur.moveToNext());
                    }
                    int ansCount = tanslist.size();
                    // For example, with 4 questions and one blank field, ansCount is 3, which is
                    // not 4, so only the toast appears and nothing is written.
                    if (viewcnt == ansCount) {
                        for (int i = 0; i < tanslist.size(); i++) {
                            String ans = tanslist.get(i);
                            // The row number is the answer's 1-based position in tanslist, which
                            // works because questions are visited in cursor order.
                            ansRowid = i + 1;
                            // Each answer overwrites the stored response for this respondent,
                            // QueId, pnum and position.
                            lAllDB.UpdateTResponses(respondentId, QueId, pnum, ansRowid, ans);
                        }
                        Intent intent = new Intent(UpdateRemoveActivity.this, TQueActivity.class);
                        intent.putExtra("QueSetId", QueSetId);

                        intent.putExtra("QueId", QueId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(UpdateRemoveActivity.this, "Please fill all valid details", Toast.LENGTH_SHORT).show();
                    }
                }
                cur.close();
            }
        });
    }

    /**
     * Returns to the question screen without writing anything; edits on screen are lost.
     */
    public void CanceltSave() {
        this.buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(UpdateRemoveActivity.this, TQueActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", QueId);
                startActivity(intent);
            }
        });
    }

    /**
     * Deletes every stored response for the respondent, QueId and pnum, then returns to the
     * question screen.
     */
    public void RemoveRow() {
        final AllDB lAllDB = new AllDB(this);
        // The remove button is looked up here rather than in onCreate, so this must run after
        // setContentView.
        this.buttonRemove = (Button) findViewById(R.id.buttonRemove);
        this.buttonRemove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lAllDB.RemoveTResponses(RespondentId, QueId, pnum);
                Intent intent = new Intent(UpdateRemoveActivity.this, TQueActivity.class);
                intent.putExtra("QueSetId", QueSetId);
                intent.putExtra("QueId", QueId);
                startActivity(intent);
            }
        });
    }

    /**
     * Cycles SwitchId through 1, 2, 3 and back to 1, stores the value and rebuilds the rows in the
     * new mode. The rebuilt inputs show the stored answers, so changes not yet submitted are
     * dropped.
     */
    public void ChangeLang() {
        this.buttonSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SwitchId == 1) {
                    SwitchId = 2;
                    setIntSwitch("SwitchId", 2);
                } else if (SwitchId == 2) {
                    SwitchId = 3;
                    setIntSwitch("SwitchId", 3);
                } else if (SwitchId == 3) {
                    SwitchId = 1;
                    setIntSwitch("SwitchId", 1);
                }
                getQuestionView();
            }
        });
    }

    /**
     * Returns 0 when no respondent id has been stored.
     */
    public int getIntRespondentId(String key) {
        return getSharedPreferences("AppSettings", MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Returns 1 when no medium has been stored, which selects the non-Dev name and puts
     * QuestionText first.
     */
    public int getSurveyMedium(String key) {
        return getSharedPreferences("AppSettings", MODE_PRIVATE).getInt(key, 1);
    }

    /**
     * apply writes in the background, and the value is also kept in the SwitchId field, so the
     * rebuild that follows does not wait for it.
     */
    public void setIntSwitch(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 3, the mode showing both texts, when nothing has been stored.
     */
    public int getIntSwitch(String key) {
        return getSharedPreferences("AppSettings", MODE_PRIVATE).getInt(key, 3);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, TQueActivity.class);
        intent.putExtra("QueSetId", this.QueSetId);
        intent.putExtra("QueId", this.QueId);
        startActivity(intent);
    }
}
