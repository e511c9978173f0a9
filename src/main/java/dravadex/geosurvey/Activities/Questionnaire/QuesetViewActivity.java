/*
 * Renders a read-only preview of one question set. It reads the set id from the launching intent
 * and the survey medium from shared preferences. It then walks the questions cursor and stacks one
 * bordered vertical block per question in lvqueset. Each block holds the numbered question text
 * plus, by answer type, a disabled radio group, non-clickable checkboxes or a horizontally
 * scrollable table of stored responses. A medium of 0 switches every label to its Dev text
 * variant. The options menu opens the dynamic-question screen until five dynamic questions exist.
 */
package dravadex.geosurvey.Activities.Questionnaire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.QueOption;
import dravadex.geosurvey.comman.Question;
import dravadex.geosurvey.comman.TQue;
import dravadex.geosurvey.comman.TQueOption;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

public class QuesetViewActivity extends AppCompatActivity {

    LinearLayout lvqueset;
    LinearLayout featuresTable;
    Button buttonSubmit;
    CheckBox checkBox;
    /**
     * lUID is passed to GetQuestionnaireView together with the set id when the questions are
     * loaded.
     */
    Integer lUID = 0,mResStatus;
    String QSetName,ResName="";
    Integer QueSetId=0,mRespondentId=0,viewcnt=0;
    TextView  tvQSet;
    Boolean conn;
    TextView tvquenum,textRespondent;
    private Question mQuestion;
    ArrayList<QueOption> mQueOption;
    ArrayList<TQue> mTQue;
    ArrayList<TQueOption> mTQueOption;
    Connectivity connectivity;
    URL url;
    JSONArray jsonArray,jsArray = new JSONArray(),jsArrayall=new JSONArray();
    /**
     * SurveyMedId picks the label language (0 selects the Dev texts), cnt keeps the size of the
     * last table row queried, and dyQCnt holds the dynamic-question count used by the menu limit.
     */
    Integer cnt=0,SurveyMedId=1,dyQCnt=0;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qset_view);

        getIntSP("SP_UID");


        // The value falls back to 1 when the preference is missing, so the non-Dev texts are shown
        // unless SurveyMedium is stored as 0.
        SurveyMedId = getSurveyMedium("SurveyMedium");
        Intent i = getIntent();
        // Without a QSetId extra the screen falls back to set 1.
        QueSetId = i.getIntExtra("QSetId",1);

       tvQSet = findViewById(R.id.tvQSet);
        AllDB ldb = new AllDB(this);


        if(SurveyMedId==0)
        {
            QSetName = ldb.GetQsetNameDev(QueSetId);
        }
        else {
            QSetName = ldb.GetQsetName(QueSetId);
        }
        tvQSet.setText(QSetName);
        lvqueset = findViewById(R.id.lvqueset);
        // The count is read only here, so questions added later are counted only when onCreate
        // runs again.
        dyQCnt=ldb.dynamicQuesCount();
        // This call must follow the setup of tvQSet, lvqueset and SurveyMedId, because getQsetView
        // adds views to lvqueset and picks texts by SurveyMedId.
        getQsetView();
        inittoolbar();


    }

    public void inittoolbar(){
        ImageView back_button = (ImageView)findViewById(R.id.toolbar_icon);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the question-set list as a new activity instead of finishing this one.
                Intent intent = new Intent(QuesetViewActivity.this,QuestionnaireActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Reads an int from the AppSettings preferences, returning 0 when the key is absent.
     */
    public int getIntSP(String Key){
        SharedPreferences appSettings = this.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return appSettings.getInt(Key, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addque, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_addque) {
            // Five or more dynamic questions, as counted in onCreate, block the add screen and
            // only show a toast.
            if(dyQCnt >= 5){
                Toast.makeText(this,"Reached Max limit of adding dynamic question.",Toast.LENGTH_SHORT).show();
            }else {
                Intent intent = new Intent(this, AddDynamicQueActivity.class);
                // The add screen receives the set id under the key QueSetId, not the QSetId key
                // this screen reads.
                intent.putExtra("QueSetId", this.QueSetId);
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    public void getQsetView(){
        AllDB db = new AllDB(this);
        Integer Quenum, QueId;  String QueText, QueTextDev;
        Integer AnsFlag;
        String AnsText, AnsTextDev;
        Cursor cursor = db.GetQuestionnaireView(QueSetId, lUID);
        if (cursor != null) {
            viewcnt = cursor.getCount();
            // An empty cursor leaves lvqueset without blocks, and the cursor is closed either way.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    QueId=cursor.getInt(0);
                    Quenum=cursor.getInt(1);
                    QueText=cursor.getString(2);
                    AnsFlag=cursor.getInt(3);
                    QueTextDev=cursor.getString(4);
                    AnsText=cursor.getString(5);
                    AnsTextDev=cursor.getString(6);
                    Integer Cnt=cursor.getInt(7);

                    LinearLayout ll=new LinearLayout(QuesetViewActivity.this);

                    ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ll.getLayoutParams();
                    layoutParams.setMargins(0, 20, 0, 0);
                    ll.setLayoutParams(layoutParams);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    ll.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.loutborder));

                    TextView Question = new TextView(QuesetViewActivity.this);
                    Question.setId(QueId);
                    Question.setPadding(10,10,0,10);
                    Question.setTextColor(getResources().getColor(R.color.colorBlack));
                    TextView ResAnswer = new TextView(QuesetViewActivity.this);
                    ResAnswer.setId(QueId);
                    ResAnswer.setPadding(40,10,0,10);
                    ResAnswer.setTextColor(getResources().getColor(R.color.colorBlack));

                    if(SurveyMedId==0)
                    {
                        Question.setText(Quenum+". "+QueTextDev);
                    }
                    else{
                        Question.setText(Quenum+". "+QueText);
                    }

                    Question.setTextSize(16);
                    ResAnswer.setTextSize(16);
                    ll.addView(Question);
                    // Types 3 and 4 first load the options into mQueOption, which ViewRadioButtons
                    // and ViewCheckboxes read, so the load must come before the call. Type 5
                    // builds a table, and any other type shows the question text alone.
                    if(AnsFlag == 3)
                    {
                        mQueOption = db.getQueOptions(QueSetId, QueId);
                        ViewRadioButtons(ll);
                    }
                    else if(AnsFlag == 4)
                    {
                        mQueOption = db.getQueOptions(QueSetId, QueId);
                        ViewCheckboxes(ll);
                    }
                    else if(AnsFlag==5)
                    {
                        ViewTable(QueSetId,QueId,ll);
                    }

                    // Blocks are appended in cursor order, so questions appear in the order the
                    // query returns them.
                    lvqueset.addView(ll);


                }while (cursor.moveToNext());

            }cursor.close();
        }

    }

    /**
     * Builds a header from the table's sub-questions, then one row per stored row number starting
     * at 1, stopping at the first number with no responses. For example, responses for rows 1 and
     * 2 give the header plus two rows, while a gap at row 2 also hides row 3. The scroll view lets
     * wide tables scroll sideways.
     */
    public void ViewTable(Integer QueSetId,Integer QueId,LinearLayout ll)
    {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(CreateHeader(QueSetId,QueId));
        linearLayout.setPadding(0,20,0,10);
        Integer i=1;
        while(true)
        {
            LinearLayout Row = ShowRow(mRespondentId,QueId,i,QueSetId);
            if(Row==null)
            {
                break;
            }
            linearLayout.addView(Row);
            i=i+1;
        }
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        scrollView.addView(linearLayout);
        ll.addView(scrollView);
    }

    /**
     * Returns one horizontal row of cells for the given row number, or null when the responses
     * query is empty, which ends the loop in ViewTable.
     */
    private LinearLayout ShowRow(Integer RespondentId,Integer QueId,Integer RowNo,Integer QueSetId)
    {
        AllDB db = new AllDB(this);
        LinearLayout tr ;
        Cursor cursor1 = db.GetResponses( RespondentId,QueId,RowNo,QueSetId);
        cnt = cursor1.getCount();
        if (cursor1.getCount() > 0)
        {
            tr = new LinearLayout(this);
            cursor1.moveToFirst();
            int col = 0;
            do {
                tr.setId(col);
                // Column 5 is the cell's answer type. For 1 or 2 the stored text in column 4 is
                // shown as is; any other value is passed with columns 2, 3 and 4 to GetOptions to
                // get the option text to display.
                if(cursor1.getInt(5) == 1 || cursor1.getInt(5) == 2)
                {
                    tr.addView(addCol(cursor1.getString(4),col));
                }
                else{
                    String str = db.GetOptions(QueSetId, cursor1.getInt(2), cursor1.getInt(3), cursor1.getString(4));

                    tr.addView(addCol(str,col));
                }
                col = col + 1;
            } while (cursor1.moveToNext());

        }
        else{
            tr =null;
        }
        cursor1.close();
        return tr;
    }

    /**
     * Body cells are 200 wide, the same as the header cells from addColHead, which keeps the
     * columns lined up when a row has as many cells as the header.
     */
    private TextView addCol(String str,int col)
    {
        TextView txtCol = new TextView(this);
        txtCol.setId(col);
        txtCol.setWidth(200);
        txtCol.setHeight(60);
        txtCol.setPadding(10,10,10,10);
        txtCol.setBackground(getResources().getDrawable(R.drawable.bottomborder));
        txtCol.setText(str);
        return txtCol;
    }

    private TextView addFullCol(String str,int col)
    {
        TextView txtCol = new TextView(this);
        txtCol.setId(col);
        txtCol.setWidth(800);
        txtCol.setPadding(10,10,10,10);
        txtCol.setHeight(80);
        txtCol.setText(str);
        return txtCol;
    }

    /**
     * Loads the table's sub-questions into mTQue and makes one green header cell per entry, with
     * ids counting up from 1.
     */
    private LinearLayout CreateHeader(int QueSetId, int QueId) {
        AllDB ldb=new AllDB(this);
        mTQue = ldb.getTQues(QueSetId,QueId);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));


        Integer i=0;
        while(i< mTQue.size()){
            TQue tableque = mTQue.get(i);
            String str;
            if(SurveyMedId==0)
            {
                str = tableque.getQueTextDev();
            }
            else
            {
                str = tableque.getQueText();
            }
            linearLayout.addView(addColHead(str,i+1));
            i=i+1;
        }
        return linearLayout;
    }

    private TextView addColHead(String str,int col)
    {
        TextView txtCol = new TextView(this);
        txtCol.setId(col);
        txtCol.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));
        txtCol.setWidth(200);
        txtCol.setText(str);
        txtCol.setPadding(10,10,10,10);
        return txtCol;
    }

    /**
     * Expects mQueOption to hold the current question's options; each option becomes one checkbox
     * whose id is its list index.
     */
    public void ViewCheckboxes(LinearLayout ll){
        String AnsText;
        for (int j=0;j<mQueOption.size();j++){
            if(SurveyMedId==0)
            {
                AnsText= mQueOption.get(j).getAnsTextDev();
            }
            else {
                AnsText = mQueOption.get(j).getAnsText();
            }
            addchkboxes(AnsText,j,ll);
        }

    }

    /**
     * Expects mQueOption to hold the current question's options; they are added to a new
     * RadioGroup in list order, and the group is then appended to the question block.
     */
    public void ViewRadioButtons(LinearLayout ll) {
        String AnsText;
        RadioGroup rg = new RadioGroup(this); //create the RadioGroup
            for(int j=0; j<mQueOption.size(); j++){
                if(SurveyMedId==0)
                {
                    AnsText= mQueOption.get(j).getAnsTextDev();
                }
                else {
                    AnsText = mQueOption.get(j).getAnsText();
                }
                addItem(rg,AnsText,j);

            }
        ll.addView(rg);//you add the whole RadioGroup to the layout
    }

    public void addchkboxes(String AnsText,Integer j,LinearLayout ll)
    {
        // The checkbox field is overwritten on every call, so it refers only to the last checkbox
        // built.
        checkBox = new CheckBox(QuesetViewActivity.this);
        checkBox.setId(j);
        checkBox.setText(AnsText);
        checkBox.setChecked(false);
        // Left unchecked and not clickable, the boxes only list the choices.
        checkBox.setClickable(false);
        checkBox.setTextSize(16);
        ll.addView(checkBox);
    }

    public void addItem(RadioGroup rg,String str,Integer Cnt)
    {
        // The disabled and the enabled-unchecked states share colorPrimaryDark, and checked is
        // black. Because the buttons are disabled below, the disabled entry is the one that
        // applies.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{

                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, //enabled, unchecked
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked} //enabled, checked
                },
                new int[] {

                        ContextCompat.getColor(rg.getContext(), R.color.colorPrimaryDark) //disabled
                        ,ContextCompat.getColor(rg.getContext(), R.color.colorPrimaryDark) //enabled, unchecked
                        ,Color.parseColor("#000000") //enabled, checked
                                }
        );
        RadioButton rbn = new RadioButton(getApplicationContext());
        // Ids are option indexes starting at 0, so the same ids recur in every question's group.
        rbn.setId(Cnt);
        rbn.setText(str);
        rbn.setEnabled(false);
        // setButtonTintList exists only from API 21, so older devices keep the default button
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rbn.setButtonTintList(colorStateList);//set the color tint list
        }
        rbn.setTextColor(Color.parseColor("#000000"));
        rbn.setTextSize(16);
        rg.addView(rbn);
    }

    /**
     * Unlike getIntSP, this returns 1 when the key is missing.
     */
    public int getSurveyMedium(String Key){
        SharedPreferences appSettings = this.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return appSettings.getInt(Key, 1);
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity as a new activity rather than returning to the previous screen.
        Intent intent =new Intent(this,MainActivity.class);
        startActivity(intent);
    }


}
