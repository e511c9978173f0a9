/*
 * Lets the user attach answer options to a new question and then save the question with its
 * options. The question set id, both question texts and the type id arrive in the intent, and the
 * set name is looked up in AllDB. Each option added through the dialog becomes a visible radio
 * button (type 3) or checkbox, plus a hidden TextView holding both option texts joined by "@#".
 * Parallel lists keep each option view paired with its hidden text view. The preview button reads
 * those pairs back and writes the question and its options through paired AllDB calls, then opens
 * QuesetViewActivity.
 */
package dravadex.geosurvey.Activities.Questionnaire;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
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

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

import java.util.ArrayList;

public class QuerdchkPreviewActivity extends AppCompatActivity {
    TextView tvQSet,tvQuesMar,tvQuesEng;
    /**
     * lUID is read from shared preferences in onCreate and passed to every Dy-prefixed AllDB call.
     * QueSetId comes from the intent.
     */
    Integer lUID=0,QueSetId=0;
    String QSetName,DyQuetextMar,DyQuetextEng="";
    /**
     * Defaults to 1 both here and in getSurveyMedium. Only the value 0 selects GetQsetNameDev.
     */
    Integer SurveyMedId=1;
    /**
     * A value of 3 makes options radio buttons; any other value makes checkboxes. The same test is
     * used both when adding and when saving options.
     */
    long DyQueTypeId=0;
    Button btnaddoption,buttonPreview;
    LinearLayout linearlayout3;
    Dialog dialog;
    /**
     * Id given to the next option view. Its hidden text view gets this value times 100, so the
     * first option uses ids 1 and 100 and the second uses 2 and 200. It is only ever incremented.
     */
    Integer nextViewId=1;
    /**
     * Every RadioGroup created for an option is given this same id.
     */
    Integer rgId=101;
    RadioGroup rg;
    RadioButton rd;
    /**
     * radiolist and tvmarlist are filled together, as are chkboxlist and tvchkmarlist, so index i
     * in one list matches index i in its partner. The save loops rely on that pairing.
     */
    ArrayList<RadioButton>radiolist=new ArrayList<>();
    ArrayList<CheckBox>chkboxlist=new ArrayList<>();
    ArrayList<TextView>tvmarlist=new ArrayList<>();
    ArrayList<TextView>tvchkmarlist=new ArrayList<>();
    TextView tvrdmar,tvchkmar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_querdchk_preview);
        // Both values come from the "AppSettings" preferences. A missing SurveyMedium reads as 1
        // and a missing SP_UID reads as 0.
        SurveyMedId = getSurveyMedium("SurveyMedium");
        lUID=getIntSP("SP_UID");
        Intent i = getIntent();
        // When the caller omits these extras, set id 1 and type 1 are used, and type 1 takes the
        // checkbox path.
        QueSetId = i.getIntExtra("QueSetId", 1);
        DyQuetextMar = i.getStringExtra("DyQueMar");
        DyQuetextEng = i.getStringExtra("DyQueEng");
        DyQueTypeId = i.getLongExtra("DyQueTypeId",1);
        tvQSet=findViewById(R.id.tvQSet);
        tvQuesMar=findViewById(R.id.tvQuesMar);
        tvQuesEng=findViewById(R.id.tvQuesEng);
        btnaddoption=findViewById(R.id.btnaddoption);
        linearlayout3=findViewById(R.id.linearlayout3);
        buttonPreview=findViewById(R.id.buttonPreview);
        AllDB objallDB = new AllDB(QuerdchkPreviewActivity.this);
        if (SurveyMedId == 0) {
            QSetName = objallDB.GetQsetNameDev(QueSetId);
        } else {
            QSetName = objallDB.GetQsetName(QueSetId);
        }
        tvQSet.setText(QSetName);
        tvQuesMar.setText(DyQuetextMar);
        tvQuesEng.setText(DyQuetextEng);
        // Both calls only register click listeners. Nothing is written to AllDB until the preview
        // button is tapped.
        addoptions();
        ViewPreview();
    }
    /**
     * Reads an int from "AppSettings" under the given key, returning 1 when the key is absent.
     */
    public int getSurveyMedium(String keyPreference) { return getSharedPreferences("AppSettings", MODE_PRIVATE).getInt(keyPreference, 1); }
    /**
     * Each tap on the add button builds a new Dialog and stores it in the dialog field, replacing
     * the earlier reference. Saving appends one option view pair to linearlayout3 and to the
     * lists.
     */
    public void addoptions(){
        btnaddoption.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog = new Dialog(QuerdchkPreviewActivity.this);
                dialog.setContentView(R.layout.fragment_addoptiondialog);
                Button dialogButton = dialog.findViewById(R.id.dialogButtonSave);
                dialog.show();
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText quesMarText=(EditText)dialog.findViewById(R.id.edoptionMar);
                        EditText quesEngText=(EditText)dialog.findViewById(R.id.edoptionEng);
                        String strquesmar=quesMarText.getText().toString();
                        String strquesEng=quesEngText.getText().toString();
                        // Rejects the entry only when both fields are empty. One filled field is
                        // enough, and the empty one is stored as an empty half of the "@#" text.
                        if(strquesmar.equalsIgnoreCase("") && strquesEng.equalsIgnoreCase("")){
                            quesMarText.setError("Please Add Option");
                            quesMarText.setFocusable(true);
                        }
                        else
                        {
                            if(DyQueTypeId==3){
                                // Each option gets its own new RadioGroup holding a single button,
                                // and every group is added to linearlayout3.
                                rg=new RadioGroup(QuerdchkPreviewActivity.this);
                                rg.setId(rgId);
                                rd=new RadioButton(QuerdchkPreviewActivity.this);
                                rd.setId(nextViewId);
                                // The visible label joins both texts with spaces. The values that
                                // are saved come from the hidden view instead.
                                rd.setText(strquesmar+"     "+strquesEng);
                                rg.addView(rd);
                                // hidden view keeps both option texts joined by "@#"
                                tvrdmar=new TextView(QuerdchkPreviewActivity.this);
                                tvrdmar.setId(nextViewId*100);
                                tvrdmar.setText(strquesmar+"@#"+strquesEng);
                                tvrdmar.setVisibility(View.GONE);
                                linearlayout3.addView(rg);
                                linearlayout3.addView(tvrdmar);
                                // Incrementing only after both setId calls keeps the option and
                                // its hidden view on the same number.
                                nextViewId++;
                                radiolist.add(rd);
                                tvmarlist.add(tvrdmar);
                            }
                            else{
                                CheckBox chkbox=new CheckBox(QuerdchkPreviewActivity.this);
                                chkbox.setId(nextViewId);
                                chkbox.setText(strquesmar+"    "+strquesEng);
                                linearlayout3.addView(chkbox);
                                tvchkmar=new TextView(QuerdchkPreviewActivity.this);
                                tvchkmar.setId(nextViewId*100);
                                tvchkmar.setText(strquesmar+"@#"+strquesEng);
                                tvchkmar.setVisibility(View.GONE);
                                linearlayout3.addView(tvchkmar);
                                nextViewId++;
                                chkboxlist.add(chkbox);
                                tvchkmarlist.add(tvchkmar);
                            }
                            // The dialog closes only when an option was added. After the error
                            // above it stays open for correction.
                            dialog.dismiss();
                        }
                    }
                });
                Button btnCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed so that it does not outlive the activity window.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Registers the save handler. With at least one option present, it inserts one question and
     * one option row per added view, each through a plain call and a Dy call that also takes lUID.
     */
    public void ViewPreview(){
        buttonPreview.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(DyQueTypeId==3) {
                    if (radiolist.size() > 0) {
                        // The long type id is narrowed to int for the AllDB insert calls.
                        int queTypeId=(int)DyQueTypeId;
                        AllDB obdb = new AllDB(QuerdchkPreviewActivity.this);
                        // The new question id is one past the set's maximum: with a maximum of 7
                        // the new id is 8. The value 8 is then passed twice to InsertQuestions.
                        Integer OldqueId = obdb.maxQueId(QueSetId);
                        Integer NewqueId = OldqueId + 1;
                        // The next-question updates run with the old and new ids before the new
                        // question row is inserted.
                        obdb.UpdateNextQueIdQuestion(QueSetId, OldqueId, NewqueId);
                        obdb.UpdateDyNextQueIdQuestion(QueSetId, OldqueId, NewqueId, lUID);
                        // These fixed values go into every insert here: queECMandatory 0,
                        // DynamicId 2, Deleteflag 1, and "0" or "" for the remaining text columns.
                        int queECMandatory = 0, DynamicId = 2, Deleteflag = 1;
                        String multlang = "0", multimedia = "0", option1 = "", option2 = "";
                        obdb.InsertQuestions(QueSetId, NewqueId, NewqueId, DyQuetextEng, DyQuetextMar, queTypeId, option1, option2, queECMandatory, DynamicId, multlang, multimedia);
                        obdb.InsertDyQuestions(lUID, QueSetId, NewqueId, NewqueId, DyQuetextEng, DyQuetextMar, queTypeId, option1, option2, queECMandatory, DynamicId, multlang, multimedia);
                        // When one question text is empty, the other text is written through the
                        // matching update; for example, DyQuetextMar is passed to
                        // UpdateQuestionEng. When both texts are filled, neither update runs.
                        if (DyQuetextEng.equalsIgnoreCase("")) {
                            obdb.UpdateQuestionEng(QueSetId, NewqueId, DyQuetextMar);
                            obdb.UpdateDyQuestionEng(QueSetId, NewqueId, DyQuetextMar, lUID);
                        } else if (DyQuetextMar.equalsIgnoreCase("")) {
                            obdb.UpdateQuestionDev(QueSetId, NewqueId, DyQuetextEng);
                            obdb.UpdateDyQuestionDev(QueSetId, NewqueId, DyQuetextEng, lUID);
                        }
                        // Option ids are the view ids 1, 2, 3 and so on. Each hidden text view is
                        // found again by its id, which is the option id times 100.
                        for (int i = 0; i < radiolist.size(); i++) {
                            Integer opId = radiolist.get(i).getId();
                            Integer opMarId = tvmarlist.get(i).getId();
                            TextView tvOption=findViewById(opMarId);
                            String joinedText = tvOption.getText().toString();
                            // Example: "abc@#xyz" splits into two parts. "@#xyz" splits into ""
                            // and "xyz", so the second part is stored in both columns. For
                            // "abc@#", split drops the trailing empty string and returns only
                            // "abc".
                            String[] langTexts = joinedText.split("@#");
                            if (langTexts.length == 2) {
                                String rdMar = langTexts[0];
                                String rdEng = langTexts[1];
                                if (rdMar.equalsIgnoreCase("")) {
                                    obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdEng, rdEng, Deleteflag);
                                    obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdEng, rdEng, Deleteflag);
                                } else if (rdEng.equalsIgnoreCase("")) {
                                    obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                                    obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                                } else {
                                    // With both parts present, the second part is passed before
                                    // the first, matching the order of DyQuetextEng and
                                    // DyQuetextMar in the question insert.
                                    obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdEng, rdMar, Deleteflag);
                                    obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdEng, rdMar, Deleteflag);
                                }
                            } else {
                                // Reached when the option had no second text, as with "abc@#", so
                                // the single text fills both columns. Also reached if an option
                                // text itself contains "@#", and then only its first part is kept.
                                String rdMar = langTexts[0];
                                obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                                obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                            }
                        }
                        // After saving, opens QuesetViewActivity with the set id under "QSetId".
                        // This activity is not finished here.
                        Intent i = new Intent(QuerdchkPreviewActivity.this, QuesetViewActivity.class);
                        i.putExtra("QSetId", QueSetId);
                        startActivity(i);
                    } else {
                        Toast.makeText(QuerdchkPreviewActivity.this, "Please Add Options", Toast.LENGTH_SHORT).show();
                    }
                }else
                {
                    // The checkbox branch repeats the radio branch, using chkboxlist and
                    // tvchkmarlist.
                    if (chkboxlist.size() > 0) {
                        int queTypeId=(int)DyQueTypeId;
                        AllDB obdb = new AllDB(QuerdchkPreviewActivity.this);
                        Integer OldqueId = obdb.maxQueId(QueSetId);
                        Integer NewqueId = OldqueId + 1;
                        obdb.UpdateNextQueIdQuestion(QueSetId, OldqueId, NewqueId);
                        obdb.UpdateDyNextQueIdQuestion(QueSetId, OldqueId, NewqueId, lUID);
                        int queECMandatory = 0, DynamicId = 2, Deleteflag = 1;
                        String multlang = "0", multimedia = "0", option1 = "", option2 = "";
                        obdb.InsertQuestions(QueSetId, NewqueId, NewqueId, DyQuetextEng, DyQuetextMar, queTypeId, option1, option2, queECMandatory, DynamicId, multlang, multimedia);
                        obdb.InsertDyQuestions(lUID, QueSetId, NewqueId, NewqueId, DyQuetextEng, DyQuetextMar, queTypeId, option1, option2, queECMandatory, DynamicId, multlang, multimedia);
                        if (DyQuetextEng.equalsIgnoreCase("")) {
                            obdb.UpdateQuestionEng(QueSetId, NewqueId, DyQuetextMar);
                            obdb.UpdateDyQuestionEng(QueSetId, NewqueId, DyQuetextMar, lUID);
                        } else if (DyQuetextMar.equalsIgnoreCase("")) {
                            obdb.UpdateQuestionDev(QueSetId, NewqueId, DyQuetextEng);
                            obdb.UpdateDyQuestionDev(QueSetId, NewqueId, DyQuetextEng, lUID);
                        }
                        for (int i = 0; i < chkboxlist.size(); i++) {
                            Integer opId = chkboxlist.get(i).getId();
                            Integer opMarId = tvchkmarlist.get(i).getId();
                            TextView tvOption=findViewById(opMarId);
                            String joinedText = tvOption.getText().toString();
                            String[] langTexts = joinedText.split("@#");
                            if (langTexts.length == 2) {
                                String rdMar = langTexts[0];
                                String rdEng = langTexts[1];
                                if (rdMar.equalsIgnoreCase("")) {
                                    obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdEng, rdEng, Deleteflag);
                                    obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdEng, rdEng, Deleteflag);
                                } else if (rdEng.equalsIgnoreCase("")) {
                                    obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                                    obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                                } else {
                                    obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdEng, rdMar, Deleteflag);
                                    obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdEng, rdMar, Deleteflag);
                                }
                            } else {
                                String rdMar = langTexts[0];
                                obdb.InsertQueOptions(QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                                obdb.InsertDyQueOptions(lUID, QueSetId, NewqueId, opId, rdMar, rdMar, Deleteflag);
                            }
                            // Calls the next-question update again with the same old and new ids,
                            // once per option.
                            obdb.UpdateNextQueIdQuestion(QueSetId, OldqueId, NewqueId);
                            obdb.UpdateDyNextQueIdQuestion(QueSetId, OldqueId, NewqueId, lUID);
                        }
                        Intent i = new Intent(QuerdchkPreviewActivity.this, QuesetViewActivity.class);
                        i.putExtra("QSetId", QueSetId);
                        startActivity(i);
                    } else {
                        Toast.makeText(QuerdchkPreviewActivity.this, "Please Add Options", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Reads an int from "AppSettings" under the given key, returning 0 when the key is absent.
     */
    public int getIntSP(String KeyPReference) {
        return getSharedPreferences("AppSettings", MODE_PRIVATE).getInt(KeyPReference, 0);
    }
}
