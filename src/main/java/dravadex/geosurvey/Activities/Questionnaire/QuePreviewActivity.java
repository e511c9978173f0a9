/*
 * Shows a preview of a question built on the add screen and, on Save, stores it at the end of its
 * question set. onCreate reads the set id, both texts and the type id from intent extras, plus the
 * user id and survey medium from the "AppSettings" preferences. It then shows the set name and
 * texts and adds a sample answer field for text or number types. The Save handler computes the
 * next question id and writes the question through AllDB into both the plain tables and the Dy
 * tables keyed by uid, then returns to the set view.
 */
package dravadex.geosurvey.Activities.Questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

public class QuePreviewActivity extends AppCompatActivity {

    TextView tvQSet,tvQuesEng,tvQuesMar;
    LinearLayout linearlayout3;
    Button buttonSave;
    String QSetName,DyQuetextMar,DyQuetextEng = "";
    /**
     * uid comes from "SP_UID" with default 0 and is passed to every Dy write on save.
     */
    Integer QueSetId = 0,uid = 0,SurveyMedId = 1;
    long DyQueTypeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_que_preview);

        SurveyMedId = getSurveyMedium("SurveyMedium");

        uid = getIntSP("SP_UID");

        Intent intent = getIntent();
        QueSetId = intent.getIntExtra("QueSetId",1);
        DyQuetextMar = intent.getStringExtra("DyQueMar");
        DyQuetextEng = intent.getStringExtra("DyQueEng");
        // With the default of 1, a missing type is previewed and saved as a type 1 question.
        DyQueTypeId = intent.getLongExtra("DyQueTypeId",1);


        tvQSet = findViewById(R.id.tvQSet);
        tvQuesMar=findViewById(R.id.tvQuesMar);
        tvQuesEng=findViewById(R.id.tvQuesEng);
        linearlayout3 = findViewById(R.id.linearlayout3);
        buttonSave = findViewById(R.id.buttonSave);



        AllDB db = new AllDB(this);
        // Same set-name lookup as the add screen: medium 0 uses GetQsetNameDev, anything else
        // GetQsetName.
        if(SurveyMedId == 0){
            QSetName = db.GetQsetNameDev(QueSetId);
        }else{
            QSetName = db.GetQsetName(QueSetId);
        }
        tvQSet.setText(QSetName);

        tvQuesMar.setText(DyQuetextMar);
        tvQuesEng.setText(DyQuetextEng);

            // Sample answer field for the preview: plain text or bordered number input
            if(DyQueTypeId == 1){
                // The field is never read back; it only shows how an answer will look. Type ids
                // other than 1 and 2 add no field.
                EditText myEditText = new EditText(QuePreviewActivity.this);
                linearlayout3.addView(myEditText);
            }else if(DyQueTypeId == 2){
                EditText myEditText = new EditText(QuePreviewActivity.this);
                myEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                myEditText.setBackgroundDrawable(ContextCompat.
                        getDrawable(QuePreviewActivity.this, R.drawable.border));
                linearlayout3.addView(myEditText);
            }


        SaveDyquestion();
    }

    public int getSurveyMedium(String tag) {
        SharedPreferences settings = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
        return settings.getInt(tag, 1);
    }


    public void SaveDyquestion(){
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Narrowed to int for the insert calls; small type ids such as 1 or 2 fit without
                // loss.
                int typeId = (int) DyQueTypeId;
                AllDB db = new AllDB(QuePreviewActivity.this);
                // The new question goes after the current highest id: if maxQueId returns 7,
                // nextId is 8, and 8 is passed as both of the two id arguments in each insert.
                Integer maxId = db.maxQueId(QueSetId);
                Integer nextId = maxId + 1;

                // The next-id updates run before the inserts and receive the old max and the new
                // id, first for the plain tables and then for the uid tables.
                db.UpdateNextQueIdQuestion(QueSetId,maxId,nextId);
                db.UpdateDyNextQueIdQuestion(QueSetId,maxId,nextId,uid);
                db.InsertQuestions(QueSetId,nextId,nextId,DyQuetextEng,DyQuetextMar,typeId,"","",0,2,"0","0");
                db.InsertDyQuestions(uid,QueSetId,nextId,nextId,DyQuetextEng,DyQuetextMar,typeId,"","",0,2,"0","0");
                // Fill a missing language text with the one that was entered
                if(DyQuetextEng.equalsIgnoreCase("")){
                    db.UpdateQuestionEng(QueSetId,nextId,DyQuetextMar);
                    db.UpdateDyQuestionEng(QueSetId,nextId,DyQuetextMar,uid);
                } else if(DyQuetextMar.equalsIgnoreCase("")){
                    db.UpdateQuestionDev(QueSetId,nextId,DyQuetextEng);
                    db.UpdateDyQuestionDev(QueSetId,nextId,DyQuetextEng,uid);
                }

                // Uses the key "QSetId" rather than "QueSetId", the same key the add screen's back
                // action sends to the set view.
                Intent i = new Intent(QuePreviewActivity.this, QuesetViewActivity.class);
                i.putExtra("QSetId", QueSetId);
                startActivity(i);
            }
        });
    }

    /**
     * Unlike getSurveyMedium, a missing key yields 0 here.
     */
    public int getIntSP(String tag) {
        SharedPreferences settings = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
        return settings.getInt(tag, 0);
    }

}
