/*
 * Shows one table-type survey question: it loads the question and its column sub-questions from
 * AllDB, draws a header row, then adds one row for each saved member serial number of the current
 * respondent. The respondent id, survey medium, surveyor id and language switch are read from the
 * "AppSettings" preferences, and the respondent name from "MyPref". Tapping a row opens
 * UpdateRemoveActivity for that serial number, and the Add button opens AddTQuestionActivity.
 * Next, Previous and Back go through Navigate. The switch button cycles the display mode 1→2→3→1,
 * saves it, and rebuilds the header and rows, which then need their row listeners attached again.
 */
package dravadex.geosurvey.Activities.Survey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;
import dravadex.geosurvey.comman.Question;
import dravadex.geosurvey.comman.TQue;

import java.util.ArrayList;

/**
 * One onClick handles the Next, Previous and switch buttons. Table rows and the Add button get
 * their own anonymous listeners.
 */
public class TQueActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * QueSetId and QueId come from the launching Intent and fall back to 0 when the extra is
     * absent.
     */
    Integer QueSetId, QuesCnt = 0,QueId = 0;
    String QSetName = "";
    TextView tvQSet, tvquenum,tvQues, textRespondent,tvStudName;
    private Button mButton,mprevButton;
    Button btnswitch;
    private android.widget.LinearLayout tablehead;
    private Question mQuestion;
    ArrayList<TQue> mTQue;
    /**
     * SurveyMedId 0 picks the ...Dev text variants and the first note text. Any other value picks
     * the plain text; its stored default is 1.
     */
    Integer RespondentId = 0, SurveyMedId = 1;
    /**
     * cnt is overwritten by both GetResponsesSrNo and ShowRow, so it holds whichever count was
     * read last.
     */
    Integer cnt,lUID = 0;
    private LinearLayout llView;
    LinearLayout llView1, llViewhead;
    private Button btnAdd;
    TextView textViewnote;
    String StudentName="",ResName;

    /**
     * Display mode: 1 shows only the Dev text, 2 only the plain text, 3 both, with the order set
     * by SurveyMedId.
     */
    Integer SwitchId=3;
    Integer familymembercnt=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tque);
        // Any exception below is only printed, so a failure partway through leaves the later views
        // unbound or empty instead of closing the activity.
        try {
            llView = (LinearLayout) findViewById(R.id.llView);
            llView1 = (LinearLayout) findViewById(R.id.llView1);
            llViewhead = (LinearLayout) findViewById(R.id.llViewhead);
            btnAdd = (Button) findViewById(R.id.btnAdd);
            textViewnote = findViewById(R.id.textViewnote);

            SurveyMedId = getSurveyMedium("SurveyMedium");

            //To get Que set Id from Intent
            Intent intent = getIntent();
            // Missing extras give 0, which is then passed straight into the database lookups.
            QueSetId = intent.getIntExtra("QueSetId", 0);

            //To get Question Id from Intent
            QueId = intent.getIntExtra("QueId", 0);

            //To get Respondent Id
            RespondentId = getIntRespondentId("ShRespondentId");


//            Get Family Members and hide add button
            AllDB objDB = new AllDB(this);

            //To get a Question
            mQuestion = objDB.getQue(QueSetId, QueId);
            familymembercnt = objDB.totalfamilymember(RespondentId, QueId);

            // The Add button is removed once ten or more members are stored. With 9 members it
            // stays visible; with 10 it is gone.
            if (familymembercnt >= 10) {
                btnAdd.setVisibility(View.GONE);
            }

            // The medium decides both the question-set name lookup and which note text is shown.
            if(SurveyMedId==0){
                QSetName = objDB.GetQsetNameDev(QueSetId);
                textViewnote.setText("वरील बटन टॅप करून, एकावेळी एक सदस्य भरावा . \n" +
                        "प्रत्येक सदस्य भरण्यासाठी प्रत्येकवेळी वरील बटन टॅप करावे.");
            }else{
                QSetName = objDB.GetQsetName(QueSetId);
                textViewnote.setText("Add one Member at a time by tapping on the above button.\n" +
                        " You can add more than one Member.");
            }


            //set next button click event
            mButton = (Button) findViewById(R.id.buttonNext);
            mButton.setOnClickListener(this);

            //set Previous button click event
            mprevButton = (Button) findViewById(R.id.buttonPrevious);
            mprevButton.setOnClickListener(this);

            btnswitch = (Button) findViewById(R.id.btnswitch);
            btnswitch.setOnClickListener(this);


            //Get the Question set description and display on the question
            tvQSet = (TextView) findViewById(R.id.tvQSet);
            textRespondent = (TextView) findViewById(R.id.textRespondent);
            tvquenum = (TextView) findViewById(R.id.tvquenum);
            tvQues = (TextView) findViewById(R.id.tvQues);

            // The respondent name defaults to an empty string, so toUpperCase below never sees
            // null from this source.
            SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
            ResName = pref.getString("ResName", "");

            tvQSet.setText(QSetName);


//            This section fetches the Surveyor name

            SharedPreferences sp1 = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            // The surveyor id is read from SP_UID and is 0 when unset.
            lUID = sp1.getInt("SP_UID", 0);

            StudentName = objDB.getStudentName(lUID);

            tvStudName = (TextView) findViewById(R.id.tvStudName);

            tvStudName.setText("Surveyor : " + StudentName);

            textRespondent.setText(ResName.toUpperCase());


            //Switch Question
            SwitchId = getIntSwitch("SwitchId");

            // A stored value outside 1–3 matches no branch and leaves tvQues untouched.
            if (SwitchId == 1) {
                tvQues.setText(mQuestion.getQueTextDev());
            } else if (SwitchId == 2) {
                tvQues.setText(mQuestion.getQueText());
            } else if (SwitchId == 3) {
                if(SurveyMedId==0){
                    // With medium 0 the Dev text comes first, e.g. "Dev line\nplain line".
                    // Otherwise the order is reversed.
                    tvQues.setText(mQuestion.getQueTextDev()+ '\n' +mQuestion.getQueText());
                }else{
                    tvQues.setText(mQuestion.getQueText()+ '\n' +mQuestion.getQueTextDev());
                }
            }

            QuesCnt = objDB.QuesCount();
            // Produces text such as "Question 5 of 40": the question's own number against the
            // total from QuesCount.
            tvquenum.setText("Question " + mQuestion.getQueNo() + " of " + QuesCnt);

            //To Create Rows for tables  add header row
            llViewhead.addView(CreateHeader(QueSetId, QueId, SwitchId));
            llViewhead.setPadding(0, 20, 0, 10);


            //To Create Rows for tables get saved response
            GetResponsesSrNo(RespondentId, QueId);

            AddQues();
            UpdateRemoveMember();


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

    //Update Remove Member
    public void UpdateRemoveMember() {
        // Each LinearLayout child of llView is treated as a member row. The row's view id, which
        // ShowaddedMembers sets to the serial number, becomes the "pnum" extra.
        int count = llView.getChildCount();

        for (int ii = 0; ii < count; ii++) {

            View nestedinner = llView.getChildAt(ii);

            if (nestedinner instanceof LinearLayout) {
                LinearLayout innerRow = (LinearLayout) nestedinner;

                // innerRow is effectively final, so each listener captures its own row and sends
                // that row's id.
                innerRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(TQueActivity.this, UpdateRemoveActivity.class);
                        intent.putExtra("QueSetId", QueSetId);
                        intent.putExtra("QueId", QueId);
                        intent.putExtra("pnum", innerRow.getId());
                        startActivity(intent);

                    }

                });
            }
        }
    }



    //Create Table Columns

    public void ShowaddedMembers(Integer SrNo) {
        LinearLayout br = null;
        // When the serial number is 0, a placeholder row is added before the row for that serial
        // number.
        if (SrNo == 0) {
            br = BlankRow();
            llView.addView(br);
        }

        // ShowRow returns null when no responses exist for the serial number, so nothing is added
        // in that case.
        br = ShowRow(RespondentId, QueId, SrNo, QueSetId);

        if (br != null) {
            // This replaces the last cell counter that ShowRow left as the row id, so the row can
            // be identified by serial number on tap.
            br.setId(SrNo);
            llView.addView(br);
        }
    }

    //Columns
    private TextView addCol(String text, int Id) {
        TextView tv = new TextView(this);
        tv.setId(Id);
        // A fixed 200 px width keeps body cells lined up with header cells of the same width.
        tv.setWidth(200);
        tv.setPadding(10, 10, 10, 10);
        tv.setText(text);

        return tv;
    }

//Text View

    private TextView addFullCol(String text, int Id) {
        TextView tv = new TextView(this);
        tv.setId(Id);
        // The placeholder cell spans 800 px and is centred, so it reads as a message rather than a
        // column.
        tv.setWidth(800);
        tv.setPadding(10, 10, 10, 10);
        tv.setHeight(80);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private TextView addColHead(String text, int Id) {
        TextView tv = new TextView(this);
        tv.setId(Id);
        // Header cells share the 200 px body width and differ only by the green background.
        tv.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));
        tv.setWidth(200);
        tv.setText(text);
        tv.setPadding(10, 10, 10, 10);

        return tv;
    }

    //Table Heading

    private LinearLayout CreateHeader(int iQueSetId, int iQueId, Integer iSwitchId) {
        AllDB objDB = new AllDB(this);
        // mTQue is replaced on every call, including each press of the switch button.
        mTQue = objDB.getTQues(iQueSetId, iQueId);
        LinearLayout ll = new LinearLayout(this);
        ll.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));
        // Column view ids start at 1, e.g. the third sub-question becomes id 3.
        for (Integer i = 0; i < mTQue.size(); i++) {
            TQue tq = mTQue.get(i);
            String strHeader = "";
            if (iSwitchId == 1) {
                strHeader = tq.getQueTextDev();
            } else if (iSwitchId == 2) {
                strHeader = tq.getQueText();
            } else if (iSwitchId == 3) {
                // In mode 3 the header shows a single language chosen by medium, while the
                // question text above shows both.
                if(SurveyMedId==0){
                    strHeader = tq.getQueTextDev();
                }else{
                    strHeader = tq.getQueText();
                }
            }
            ll.addView(addColHead(strHeader, i + 1));
        }
        return ll;
    }

    //Table body
    public void GetResponsesSrNo(Integer respondentId, Integer lQueId) {

        Cursor rst;
        AllDB q = new AllDB(this);

        //Get the saved responses
        rst = q.Getdoistinctsrno(respondentId, lQueId);

        try {
            if (rst != null) {
                // cnt becomes the number of distinct serial numbers, i.e. members already entered.
                cnt = rst.getCount();
                if (rst.getCount() > 0) {
                    rst.moveToFirst();
                    do {
                        // Column 0 of the cursor is taken as the serial number. Each one produces
                        // its own row query in ShowRow.
                        ShowaddedMembers(rst.getInt(0));
                    } while (rst.moveToNext());
                }
            }
            rst.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Text view data body
    private LinearLayout ShowRow(Integer respondentId, Integer lQueId, Integer SrNo, Integer QueSetId) {
        Cursor rst;
        LinearLayout br = null;
        AllDB q = new AllDB(this);

        //Get the saved responses
        rst = q.GetResponses(respondentId, lQueId, SrNo, QueSetId);
        // The cursor columns used are 2 and 3 (passed to GetOptions), 4 (the stored value) and 5
        // (the answer type).
        cnt = rst.getCount();
        if (rst.getCount() > 0) {
            br = new LinearLayout(this);
            rst.moveToFirst();
            int counter = 0;
            do {
                br.setId(counter);
                // Types 1 and 2 show the stored value as it is. Any other type is turned into
                // display text by GetOptions, using the set id, columns 2 and 3 and the stored
                // value.
                if ((rst.getInt(5) == 1) || (rst.getInt(5) == 2)) {
                    //Numeric and mobile Column
                    br.addView(addCol(rst.getString(4), counter));
                } else {
                    //Options
                    String Option = q.GetOptions(QueSetId, rst.getInt(2), rst.getInt(3), rst.getString(4));
                    br.addView(addCol(Option, counter));
                }
                // Cells get ids 0, 1, 2…, in cursor order.
                counter++;
            } while (rst.moveToNext());
            // The bottom border separates consecutive member rows.
            br.setBackgroundResource(R.drawable.bottomborder);
        }
        return br;
    }

//text for no response


    private LinearLayout BlankRow() {

        LinearLayout br = new LinearLayout(this);
        br.addView(addFullCol("Tap Add to add rows to the table ", 0));
        return br;
    }


    //Add question button

    public void AddQues() {
        // The Add screen receives the same set and question ids, so the new member is filed under
        // this table question.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent mainIntent = new Intent(TQueActivity.this, AddTQuestionActivity.class);
                mainIntent.putExtra("QueSetId", QueSetId);
                mainIntent.putExtra("QueId", QueId);
                startActivity(mainIntent);

            }


        });
    }

    //Button Click

    @Override
    public void onClick(View v) {

        Navigate nav = new Navigate();
        Intent nextIntent;
        int vId = v.getId();

        switch (vId) {
            case R.id.buttonNext:
                // Navigate returns null when there is no neighbouring question; the tap then does
                // nothing.
                nextIntent = nav.toNextIntent(this, this, mQuestion.getQueSetId(),
                        mQuestion.getQueId());
                if (nextIntent != null) {
                    this.startActivity(nextIntent);
                    // Next slides in from the right, while Previous and Back slide in from the
                    // left, so the direction matches the move.
                    this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            case R.id.buttonPrevious:
                nextIntent = nav.toPrevIntent(this, this, mQuestion.getQueSetId(),
                        mQuestion.getQueId());

                if (nextIntent != null) {
                    this.startActivity(nextIntent);
                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                break;
            case R.id.btnswitch:

                //remove all views from linear layouts

                llView.removeAllViewsInLayout();
                llViewhead.removeAllViewsInLayout();

//                This code shifts between English and Dev
                if (SwitchId == 1) {
                    tvQues.setText(mQuestion.getQueText());
                    llViewhead.addView(CreateHeader(QueSetId, QueId, 2));
                    SwitchId = 2;
                    // The new mode is saved, so the next question screen opens in the same mode.
                    setIntSwitch("SwitchId", 2);
                    // Rows are rebuilt from the database, but ShowRow does not use SwitchId, so
                    // only the header and question text change language.
                    GetResponsesSrNo(RespondentId, QueId);
                } else if (SwitchId == 2) {
                    if(SurveyMedId==0){
                        tvQues.setText(mQuestion.getQueTextDev()+ '\n' + mQuestion.getQueText());
                    }else{
                        tvQues.setText(mQuestion.getQueText() + '\n' +mQuestion.getQueTextDev());
                    }


                    llViewhead.addView(CreateHeader(QueSetId, QueId, 3));
                    SwitchId = 3;
                    setIntSwitch("SwitchId", 3);
                    GetResponsesSrNo(RespondentId, QueId);
                } else if (SwitchId == 3) {
                    tvQues.setText(mQuestion.getQueTextDev());
                    llViewhead.addView(CreateHeader(QueSetId, QueId, 1));
                    SwitchId = 1;
                    setIntSwitch("SwitchId", 1);
                    GetResponsesSrNo(RespondentId, QueId);
                }
                // The rebuilt rows need their listeners again.
                UpdateRemoveMember();
                break;
        }
    }

    //Navigate back

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never just finishes the activity. It goes to
        // the previous question, or does nothing when Navigate returns null.
        Navigate nav = new Navigate();
        Intent prevIntent = nav.toPrevIntent(this, this, mQuestion.getQueSetId(), mQuestion.getQueId());
        if (prevIntent != null) {
            this.startActivity(prevIntent);
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    //Respondent Preference

    public int getIntRespondentId(String key) {

        SharedPreferences sp = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // The respondent id is 0 when unset, and then no saved responses are expected to match.
        return sp.getInt(key, 0);
    }

//    Medium Preferences

    public int getSurveyMedium(String key) {

        SharedPreferences sp = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // The default of 1 means the plain-text medium applies unless 0 was explicitly stored.
        return sp.getInt(key, 1);
    }

//    Surveyor preferences

    public int getIntSP(String key) {
        // Reads any int from "AppSettings", with 0 as the default.
        SharedPreferences sp = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

//    Switch preference

    public void setIntSwitch(String key, int value) {
        SharedPreferences sp = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        // apply writes in the background, so an immediate read through getIntSwitch still returns
        // the new value from the in-memory map.
        edit.apply();
    }


    public int getIntSwitch(String key) {
        SharedPreferences sp = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        // Default 3 means both languages are shown the first time, before any switch has been
        // saved.
        return sp.getInt(key, 3);
    }

}
