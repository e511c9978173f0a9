/*
 * Lets the user type a new question in two language fields, pick a question type and open a
 * preview screen for it. onCreate reads the survey medium from shared preferences and the question
 * set id from the launching intent, shows the set's name, then wires the Next button. The button
 * checks the input and passes the texts, type id and set id as intent extras to one of two preview
 * activities.
 */
package dravadex.geosurvey.Activities.Questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Globals;

public class AddDynamicQueActivity extends AppCompatActivity {

    TextView tvQSet,tvquenum,textRespondent;
    EditText edqueMar,edqueEng;
    Spinner spnqtype;
    Button buttonNext;
    /**
     * QueSetId is replaced from the intent (default 1); SurveyMedId is replaced in onCreate from
     * the "SurveyMedium" preference, whose default is also 1.
     */
    Integer QueSetId = 0,SurveyMedId = 1;
    String QSetName = "",QueEng = "",QueMar;
    long QtypeId = 0;
    String AppURL = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_add_dynamic_que);


        Globals m = new Globals(this);
        AppURL = m.app_url;

        SurveyMedId = getSurveyMedium("SurveyMedium");

        Intent intent = getIntent();
        QueSetId = intent.getIntExtra("QueSetId",1);


        tvQSet = findViewById(R.id.tvQSet);
        AllDB db = new AllDB(this);
        // A medium of 0 reads the set name with GetQsetNameDev; any other value uses GetQsetName.
        if(SurveyMedId == 0){
            QSetName = db.GetQsetNameDev(QueSetId);
        }else{
            QSetName = db.GetQsetName(QueSetId);
        }
        tvQSet.setText(QSetName);

        tvquenum = findViewById(R.id.tvquenum);
        tvquenum.setText("Add Questions");

        //Interface
        edqueMar = findViewById(R.id.edqueMar);
        edqueEng = findViewById(R.id.edqueEng);
        spnqtype = findViewById(R.id.spnqtype);

        buttonNext = findViewById(R.id.buttonNext);

        // Must run after buttonNext is looked up, because it attaches the click listener to that
        // view.
        Previewque();

    }

    /**
     * Reads an int from the private "AppSettings" preferences; a missing key gives 1, so onCreate
     * then takes the non-zero branch.
     */
    public int getSurveyMedium(String tag) {
        SharedPreferences settings = getSharedPreferences("AppSettings", Activity.MODE_PRIVATE);
        return settings.getInt(tag, 1);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished; the set view opens
        // on top with the set id under the key "QSetId".
        Intent intent = new Intent(AddDynamicQueActivity.this, QuesetViewActivity.class);
        intent.putExtra("QSetId", QueSetId);
        startActivity(intent);
    }

    public  void Previewque(){
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QueMar = edqueMar.getText().toString().trim();
                QueEng = edqueEng.getText().toString().trim();
                // Item id of the spinner selection; an id of 0 is refused below as no type chosen.
                QtypeId = spnqtype.getSelectedItemId();

                // Either text alone is enough; only two empty texts are refused, and the preview's
                // save fills the missing language later.
                if (QueMar.equalsIgnoreCase("") && QueEng.equalsIgnoreCase("")) {
                    Toast.makeText(AddDynamicQueActivity.this, "Enter Question", Toast.LENGTH_SHORT).show();
                }else if(QtypeId == 0) {
                    Toast.makeText(AddDynamicQueActivity.this, "Select Question Type", Toast.LENGTH_SHORT).show();
                }else{
                    // Text and number types use the plain preview; other types use the choice preview
                    if(QtypeId == 1 || QtypeId == 2){
                        Intent i = new Intent(AddDynamicQueActivity.this, QuePreviewActivity.class);
                        i.putExtra("DyQueMar",QueMar);
                        i.putExtra("DyQueEng",QueEng);
                        // Stored as a long, so the receiver must read it with getLongExtra;
                        // getIntExtra would return its default instead.
                        i.putExtra("DyQueTypeId",QtypeId);
                        i.putExtra("QueSetId",QueSetId);
                        startActivity(i);

                    }else {
                        Intent i = new Intent(AddDynamicQueActivity.this, QuerdchkPreviewActivity.class);
                        i.putExtra("DyQueMar", QueMar);
                        i.putExtra("DyQueEng", QueEng);
                        i.putExtra("DyQueTypeId", QtypeId);
                        i.putExtra("QueSetId", QueSetId);
                        startActivity(i);
                    }
                }
            }
        });
    }
}
