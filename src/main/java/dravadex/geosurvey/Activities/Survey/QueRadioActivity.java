/*
 * Shows one multiple-choice survey question as a radio group and records the respondent's pick.
 * onCreate loads the question, its options and any saved answer from AllDB, using the set and
 * question ids in the launching intent. It then builds one RadioButton per option through addItem,
 * which pre-checks the button matching the saved answer. The Next and Previous buttons save the
 * checked option before asking Navigate for the neighbouring screen. The switch button cycles the
 * question, hint and option text through three language modes, kept in the AppSettings preferences
 * under SwitchId so each question screen opens in the last chosen mode.
 */
package dravadex.geosurvey.Activities.Survey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;
import dravadex.geosurvey.comman.QueOption;
import dravadex.geosurvey.comman.Question;

import java.util.ArrayList;

public class QueRadioActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the database in onCreate; the survey medium decides which of two name lookups
     * supplies it.
     */
    String QSetName = "";

    private Question mQuestion;

    private Button mButton;
    Button btnswitch;
    RadioGroup rg;
    /**
     * Options in display order; an option's list index doubles as its RadioButton id, so the
     * option at index 0 is stored as answer "1".
     */
    ArrayList<QueOption> mQueOption;
    Integer RespondentId = 0;
    /**
     * Saved answer for this respondent and question, or null when none exists yet; null decides
     * between insert and update when leaving the screen.
     */
    String strresponse;

    TextView tvStudName;
    TextView tvQSet;
    TextView textRespondent,tvQues,tvquenum;
    String ResName;
    String StudentName="";

    private Button mprevButton;

    Integer QuesCnt = 0;

    /**
     * Read from the SurveyMedium preference; 0 selects GetQsetNameDev and puts the getQueTextDev
     * text first in the two-language mode.
     */
    Integer SurveyMedId = 1;

    /**
     * Display mode: 1 shows only the getQueTextDev texts, 2 only the getQueText texts, 3 both;
     * replaced from preferences in onCreate.
     */
    Integer SwitchId=3;

    Integer lUID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_que_radio);

        // Any exception below is printed and swallowed, so a failed lookup leaves the screen
        // partly filled instead of ending the activity.
        try {

            SurveyMedId = getSurveyMedium("SurveyMedium");

            mButton = findViewById(R.id.buttonNext);
            mButton.setOnClickListener(this);

            mprevButton = findViewById(R.id.buttonPrevious);
            mprevButton.setOnClickListener(this);

            btnswitch = findViewById(R.id.btnswitch);
            btnswitch.setOnClickListener(this);

            Intent i = getIntent();

            textRespondent = findViewById(R.id.textRespondent);

            tvquenum = findViewById(R.id.tvquenum);

            tvQSet = findViewById(R.id.tvQSet);

            // QSetName is still empty at this point; the label receives the real name again after
            // the database lookup further down.
            tvQSet.setText(QSetName);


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

            // Get the respondent name from shared preference
            SharedPreferences settings = this.getSharedPreferences("MyPref", MODE_PRIVATE);

            ResName = settings.getString("ResName", "");


            textRespondent.setText(ResName.toUpperCase());

            tvQues = findViewById(R.id.tvQues);

            // Defaults to 3 when nothing has been stored, so a first run shows both languages.
            SwitchId = getIntSwitch("SwitchId");

            // Mode 1 shows only the getQueTextDev question and hint, mode 2 only the getQueText
            // ones, each with no second hint.
            if(SwitchId==1)
            {
                tvQues.setText(mQuestion.getQueTextDev());

                String hint = mQuestion.getHintTextDev();

                Showhint(hint,"");


            }
            else if(SwitchId==2)
            {
                tvQues.setText(mQuestion.getQueText());

                String hint = mQuestion.getHintText();

                Showhint(hint,"");

            }
            else if(SwitchId==3)
            {


                // Example: with SurveyMedId 0 the question reads the getQueTextDev text, then the
                // getQueText text on a second line; any other medium reverses the order, and the
                // hints follow the same order.
                if(SurveyMedId==0)
                {
                    tvQues.setText(mQuestion.getQueTextDev() +"\n" +mQuestion.getQueText());

                    String hint = mQuestion.getHintTextDev();
                    String hint2 = mQuestion.getHintText();

                    Showhint(hint,hint2);

                }
                else
                {
                    tvQues.setText(mQuestion.getQueText() +"\n" +mQuestion.getQueTextDev());

                    String hint = mQuestion.getHintText();
                    String hint2 = mQuestion.getHintTextDev();

                    Showhint(hint,hint2);
                }



            }


            QuesCnt = db.QuesCount();

            // The total comes from QuesCount, which takes no set id, while the number comes from
            // the question itself.
            String str = "Question " + mQuestion.getQueNo() + " of " + QuesCnt;

            tvquenum.setText(str);

            tvQSet = findViewById(R.id.tvQSet);

            tvQSet.setText(QSetName);

            rg = findViewById(R.id.radioGroup1);

            mQueOption = db.getQueOptions(QSId, QId);

            RespondentId=getIntRespondentId("ShRespondentId");


            // Must be read before the loop below, because addItem compares each new button against
            // this value to pre-check the saved choice.
            strresponse = db.getResponses(RespondentId,QId);


            // Builds each option label for the current mode; in mode 3 the second language follows
            // in parentheses, coloured by a font tag that addItem renders through Html.fromHtml.
            for (int optId = 0; optId < mQueOption.size(); optId++) {

                String atext = "";

                if(SwitchId==1)
                {
                    atext = mQueOption.get(optId).getAnsTextDev();
                }
                else if(SwitchId==2)
                {
                    atext = mQueOption.get(optId).getAnsText();
                }
                else if(SwitchId==3)
                {

                    if(SurveyMedId==0)
                    {
                        atext = mQueOption.get(optId).getAnsTextDev() + "    <font color=#008577>(" + mQueOption.get(optId).getAnsText() + ")</font>";
                    }
                    else
                    {
                        atext = mQueOption.get(optId).getAnsText() + "    <font color=#008577>(" + mQueOption.get(optId).getAnsTextDev() + ")</font>";
                    }

                }

                addItem(rg, atext, optId);
            }


            // SP_UID defaults to 0 when unset; a failing name lookup is only printed, leaving the
            // surveyor label with an empty name.
            lUID = getIntSP("SP_UID");

            try {

                StudentName=db.getStudentName(lUID);
            }catch(Exception ex)
            {
                ex.printStackTrace();

            }


            tvStudName=findViewById(R.id.tvStudName);


            tvStudName.setText("Surveyor : " + StudentName);



        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();

        } catch (IllegalStateException ise) {
            ise.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Adds one tinted RadioButton whose id is the zero-based option index, checking it when the
     * saved answer equals that index plus one.
     */
    public void addItem(RadioGroup group, String str, Integer id) {

        try {
            // ColorStateList uses the first row whose states match, so disabled and
            // enabled-unchecked buttons share colorPrimaryDark and only a checked button gets the
            // darker teal.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, // disabled
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}  // checked
            };

            int[] colors = new int[]{
                    ContextCompat.getColor(group.getContext(), R.color.colorPrimaryDark),
                    ContextCompat.getColor(group.getContext(), R.color.colorPrimaryDark),
                    Color.parseColor("#00574B")
            };
            ColorStateList radioButtonColorStateList = new ColorStateList(states, colors);
            RadioButton rb = new RadioButton(getApplicationContext());

            rb.setId(id);
            rb.setText(Html.fromHtml(str));

            // setButtonTintList exists only from API 21, so older devices keep the default button
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rb.setButtonTintList(radioButtonColorStateList);
            }

            rb.setTextColor(Color.parseColor("#000000"));
            // A bare number here is taken in sp units.
            rb.setTextSize(16);

            Integer candi;

            // Example: the third option has id 2, so candi becomes 3 and the button is checked
            // when the stored answer is "3".
            candi = rb.getId();
            candi = candi + 1;


            // A null or empty stored answer leaves every button unchecked; otherwise parseInt
            // requires the stored answer to be an integer string.
            if (strresponse != null && !strresponse.isEmpty()) {
                if (candi== Integer.parseInt(strresponse)) {
                    rb.setChecked(true);
                }
            }

            // The button joins the group only after its checked state is set.
            group.addView(rb);
        } catch (OutOfMemoryError oof) {
            oof.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        AllDB db = new AllDB(this);

        RadioGroup rg = findViewById(R.id.radioGroup1);

        // getCheckedRadioButtonId returns -1 when nothing is checked; otherwise the zero-based id
        // becomes the one-based stored answer, e.g. id 0 is saved as 1.
        int optionNumber = rg.getCheckedRadioButtonId();

        if (optionNumber >= 0) {
            optionNumber = optionNumber + 1;
        }

        // Navigate object
        Navigate nav = new Navigate();

        Intent i;

        switch (v.getId()) {
            case R.id.buttonNext:

                // Get Respondent
                RespondentId=getIntRespondentId("ShRespondentId");

                // With nothing checked no answer is written, and navigation still proceeds.
                if (optionNumber != -1) {
                    // A null saved answer means no row exists yet, so the first save inserts and
                    // later visits update.
                    if (strresponse != null) {
                        db.UpdateResponses(RespondentId, mQuestion.getQueId(), String.valueOf(optionNumber));
                    } else {
                        db.InsertResponses(RespondentId, mQuestion.getQueId(), String.valueOf(optionNumber));
                    }
                }

                // Navigate returns null when there is no next screen, in which case the activity
                // stays in place.
                i = nav.toNextIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());

                if (i != null) {
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                break;

            case R.id.buttonPrevious:

                // Get Respondent
                RespondentId=getIntRespondentId("ShRespondentId");


                if (optionNumber != -1) {
                    if (strresponse != null) {
                        db.UpdateResponses(RespondentId, mQuestion.getQueId(), String.valueOf(optionNumber));
                    } else {
                        db.InsertResponses(RespondentId, mQuestion.getQueId(), String.valueOf(optionNumber));
                    }
                }

                i = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());

                if (i != null) {
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }

                break;

            // Each press rebuilds the options in the next mode, cycling 1 to 2 to 3 and back to 1,
            // and stores the new mode so later questions open in it.
            case R.id.btnswitch:

                // Removing the old buttons first keeps one button per option id; addItem then
                // re-checks the choice held in strresponse.
                rg.removeAllViews();

                if(SwitchId==1)
                {
                    tvQues.setText(mQuestion.getQueText());

                    Showhint(mQuestion.getHintText(),"");

                    for (int optId = 0; optId < mQueOption.size(); optId++) {

                        String atext = mQueOption.get(optId).getAnsText();

                        addItem(rg, atext, optId);
                    }

                    SwitchId=2;
                    setIntSwitch("SwitchId",2);

                }
                else if(SwitchId==2)
                {

                    if(SurveyMedId==0)
                    {
                        tvQues.setText(mQuestion.getQueTextDev() +"\n" +mQuestion.getQueText());

                        Showhint(mQuestion.getHintTextDev(),mQuestion.getHintText());
                    }
                    else
                    {
                        tvQues.setText(mQuestion.getQueText() +"\n" +mQuestion.getQueTextDev());

                        Showhint(mQuestion.getHintText(),mQuestion.getHintTextDev());
                    }


                    for (int optId = 0; optId < mQueOption.size(); optId++) {

                        String atext="";

                        if(SurveyMedId==0)
                        {
                            atext = mQueOption.get(optId).getAnsTextDev() + "    <font color=#008577>(" + mQueOption.get(optId).getAnsText() + ")</font>";
                        }
                        else
                        {
                            atext = mQueOption.get(optId).getAnsText() + "    <font color=#008577>(" + mQueOption.get(optId).getAnsTextDev() + ")</font>";
                        }

                        addItem(rg, atext, optId);
                    }

                    SwitchId=3;
                    setIntSwitch("SwitchId",3);
                }
                else if(SwitchId==3)
                {
                    tvQues.setText(mQuestion.getQueTextDev());

                    Showhint(mQuestion.getHintTextDev(),"");



                    SwitchId=1;
                    setIntSwitch("SwitchId",1);

                    for (int optId = 0; optId < mQueOption.size(); optId++) {

                        String atext = mQueOption.get(optId).getAnsTextDev();

                        addItem(rg, atext, optId);
                    }

                }

                break;
        }


    }

    /**
     * Current respondent id from AppSettings, or 0 when none is stored.
     */
    public int getIntRespondentId(String key) {
        SharedPreferences pref = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        return pref.getInt(key, 0);
    }


    /**
     * Goes back without saving the current selection, unlike the Previous button.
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
     * Shows the hint panel only when the first hint is non-empty, adding the second on its own
     * line when it too is non-empty; hint must be non-null because equalsIgnoreCase is called on
     * it.
     */
    public void Showhint(String hint,String secondHint){

        TextView tvQueshint = findViewById(R.id.tvQueshint);

        LinearLayout linearlayout5 = findViewById(R.id.linearlayout5);

        if(!hint.equalsIgnoreCase(""))
        {

            if(!secondHint.equalsIgnoreCase(""))
            {
                linearlayout5.setVisibility(View.VISIBLE);
                tvQueshint.setText(hint + "\n" + secondHint);
            }
            else
            {
                linearlayout5.setVisibility(View.VISIBLE);
                tvQueshint.setText(hint);
            }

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
