/*
 * Shows a read-only summary of one respondent's recorded answers and selfie, then lets the user
 * finish the response or return to the selfie screen. onCreate reads settings and intent extras,
 * then getresponseView walks the response rows and builds one bordered card per question, picking
 * the answer widget by question type. Type 3 becomes a disabled radio group, type 4 a column of
 * unclickable checkboxes, type 5 a scrollable table built from CreateHeader and ShowRow, and any
 * other type becomes plain text. SurveyMedId decides throughout whether the Dev or the normal text
 * columns are shown. The display uses the respondent id from the intent, while the Finish button
 * uses the id stored in shared preferences.
 */
package dravadex.geosurvey.Activities.Survey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.Globals;
import dravadex.geosurvey.comman.QueOption;
import dravadex.geosurvey.comman.TQue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Every view on this screen is built in code at creation time; the only database writes come from
 * the Finish button.
 */
public class FinishQuesActivity extends AppCompatActivity {

    TextView tvQSet,textRespondent,tvquenum;
    Button buttonFinish,buttonBack;
    LinearLayout lvqueset;
    String QSetName;
    ArrayList <TQue> mTQue;
    ArrayList <QueOption> mQueOption;
    /**
     * viewcnt receives the number of response rows, and lUID is read from the SP_UID setting.
     */
    Integer viewcnt,lUID=0;
    Integer mResStatus;
    String ResName="";
    /**
     * QueSetId is forwarded as-is in the Finish intent.
     */
    Integer QueSetId=0;
    /**
     * mRespondentId comes from the intent and drives every response, selfie and table query on
     * this screen.
     */
    Integer mRespondentId=0;
    Boolean conn;
    Connectivity connectivity;
    /**
     * RespondentId comes from the ShRespondentId setting and is the id whose status Finish updates
     * and forwards.
     */
    Integer RespondentId=0;
    /**
     * cnt is overwritten by ViewTable and ShowRow with their latest cursor counts. SurveyMedId 0
     * selects the Dev text columns, and any other value selects the normal ones.
     */
    Integer cnt=0,SurveyMedId=1;
    /**
     * Holds the most recently created checkbox; each call to addchkboxes replaces it.
     */
    CheckBox checkBox;
    /**
     * PictureImagePath must be set before rotateselfie runs, because rotateselfie reads EXIF data
     * from this field rather than from its bitmap argument.
     */
    String PictureImagePath="",AppURL="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature has to be requested before setContentView, or the platform rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_finish_ques);
        AppURL=new Globals(FinishQuesActivity.this).app_url;
        // The setting defaults to 1 when absent, so the Dev text appears only when SurveyMedium
        // was explicitly saved as 0.
        SurveyMedId = getSurveyMedium("SurveyMedium");
        lUID=getIntSP("SP_UID");
        final Intent intent = getIntent();
        ResName = intent.getStringExtra("intResName");
        mRespondentId=intent.getIntExtra("RespondentId",0);
        mResStatus=intent.getIntExtra("resStatus",0);

        tvQSet = (TextView)findViewById( R.id.tvQSet);
        textRespondent=(TextView)findViewById(R .id.textRespondent);
        tvquenum=(TextView)findViewById(R .id.tvquenum);
        buttonFinish=(Button)findViewById(R .id.buttonFinish);
        AllDB allDB=new AllDB(FinishQuesActivity.this);
        // The question set id is fixed at 1 here; only the text column varies with the medium.
        if(SurveyMedId==0)
            QSetName=allDB.GetQsetNameDev(1);
        else
            QSetName=allDB.GetQsetName(1);
        tvQSet.setText(QSetName);
        // Fails if the intent carries no intResName, since a null name has no toUpperCase.
        textRespondent.setText(ResName.toUpperCase());
        tvquenum.setText("View Response");
        lvqueset=(LinearLayout)findViewById(R.id.lvqueset);
        // Must run after lvqueset is bound and SurveyMedId is read, because it adds cards to that
        // layout and picks text by medium.
        getresponseView();
        connectivity=new Connectivity();
        conn=connectivity.isConnected(this);
        buttonBack=(Button)findViewById(R.id.buttonBack);
        RespondentId=getIntRespondentId("ShRespondentId");
        CloseResponse();
        goback();
    }

    /**
     * Builds the answer cards in cursor order inside lvqueset, loading the selfie first. Any
     * Exception or OutOfMemoryError shows a toast and stops the loop, but cards already added stay
     * on screen.
     */
    public void getresponseView() {
        try {
            AllDB allDB = new AllDB(FinishQuesActivity.this);
            Cursor cursor = null;
            Integer qno = 0, queId = 0;
            String qText = "", qTextDev = "";
            String ansS;
            Integer qtype, setId = 0;
            cursor = allDB.GetResponsesView(mRespondentId);
            // The path is stored in the field before rotateselfie is called, because rotateselfie
            // reads the EXIF orientation from that field.
            PictureImagePath = allDB.getRespondentSelfoePath(mRespondentId);
            ImageView imgselfie=(ImageView)findViewById(R.id.imgselfie);
            Bitmap myRotatedBitmap = rotateselfie(BitmapFactory.decodeFile(PictureImagePath));
            imgselfie.setImageBitmap(myRotatedBitmap);
            if (cursor != null) {
                viewcnt = cursor.getCount();
                // An empty cursor leaves only the selfie, while a null cursor also leaves viewcnt
                // unset.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {

                            // Cursor columns used: 0 question id, 1 question number, 2 question text,
                            // 3 type, 4 answer, 7 question set id, 8 Dev text.
                            queId = cursor.getInt(0);
                            qno = cursor.getInt(1);
                            qText = cursor.getString(2);
                            qtype = cursor.getInt(3);
                            ansS = cursor.getString(4);
                            setId = cursor.getInt(7);
                            qTextDev=cursor.getString(8);

                            // Outer card: vertical, full width, with a 20 px top margin and the
                            // border drawable.
                            LinearLayout lv=new LinearLayout(FinishQuesActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lv.setLayoutParams(params);
                            LinearLayout.LayoutParams Lllparams = (LinearLayout.LayoutParams) lv.getLayoutParams();
                            Lllparams.setMargins(0,20,0,0);
                            lv.setLayoutParams(Lllparams);
                            lv.setOrientation(LinearLayout.VERTICAL);
                            lv.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.loutborder));

                            // Header row holding the question number and question text side by
                            // side.
                            LinearLayout lv2=new LinearLayout(FinishQuesActivity.this);
                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            lv2.setLayoutParams(params2);
                            LinearLayout.LayoutParams Lllparams2 = (LinearLayout.LayoutParams) lv2.getLayoutParams();
                            Lllparams2.setMargins(0,20,0,0);
                            lv2.setLayoutParams(Lllparams2);
                            lv2.setOrientation(LinearLayout.HORIZONTAL);

                            TextView textView = new TextView(FinishQuesActivity.this);
                            // The number label, question label and answer label all take the
                            // question id, so ids repeat within a card.
                            textView.setId(queId );
                            textView.setPadding(10, 10, 0, 0);
                            textView.setTextColor(getResources().getColor(R.color.colorBlack));
                            TextView tv = new TextView(FinishQuesActivity.this);
                            tv.setId(queId);
                            tv.setPadding(10, 10, 0, 0);
                            tv.setTextColor(getResources().getColor(R.color.colorBlack));
                            textView.setText(qno + ".");
                            if(SurveyMedId==0)
                                tv.setText(qTextDev);
                            else
                                tv.setText(qText);
                            textView.setTextSize(16);
                            tv.setTextSize(16);
                            lv2.addView(textView);
                            lv2.addView(tv);

                            lv.addView(lv2);

                            // Answer row. It starts with an invisible copy of the number so
                            // answers line up under the question text.
                            LinearLayout answer=new LinearLayout(FinishQuesActivity.this);
                            LinearLayout.LayoutParams answerparams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            answer.setLayoutParams(answerparams);
                            LinearLayout.LayoutParams Answerllparams = (LinearLayout.LayoutParams) answer.getLayoutParams();
                            Lllparams.setMargins(0,20,0,0);
                            answer.setLayoutParams(Answerllparams);
                            answer.setOrientation(LinearLayout.HORIZONTAL);

                            TextView textView2 = new TextView(FinishQuesActivity.this);
                            textView2.setTextSize(16);
                            textView2.setId(queId );
                            textView2.setPadding(10, 10, 0, 0);
                            textView2.setTextColor(getResources().getColor(R.color.colorBlack));
                            textView2.setText(qno + ".");
                            // INVISIBLE rather than GONE keeps the label's width, which supplies
                            // that indent.
                            textView2.setVisibility(View.INVISIBLE);

                            TextView tvansText= new TextView(FinishQuesActivity.this);
                            tvansText.setId(queId);
                            tvansText.setPadding(10, 10, 0, 10);
                            tvansText.setTextColor(getResources().getColor(R.color.colorBlack));
                            tvansText.setTextSize(16);
                            answer.addView(textView2);

                            // Vertical holder used only for the checkbox case, so the boxes stack
                            // under the indent.
                            LinearLayout l4=new LinearLayout(FinishQuesActivity.this);
                            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            l4.setLayoutParams(params3);
                            LinearLayout.LayoutParams Lllparams3= (LinearLayout.LayoutParams) l4.getLayoutParams();
                            Lllparams3.setMargins(0,20,0,0);
                            l4.setLayoutParams(Lllparams3);
                            l4.setOrientation(LinearLayout.VERTICAL);
                            // mQueOption is reloaded before each choice widget, because
                            // ViewRadioButtons and ViewCheckboxes read the shared field instead of
                            // a parameter.
                            if (qtype == 3) {//Multiple Choice

                                mQueOption = allDB.getQueOptions(setId, queId);
                                ViewRadioButtons(ansS,answer);

                            } else if (qtype == 4) {//Checkboxes

                                mQueOption = allDB.getQueOptions(setId, queId);
                                ViewCheckboxes(ansS,answer,l4);
                                answer.addView(l4);

                        } else if (qtype == 5) {//matrix
                            // Matrix answers come from their own per-row queries, so ansS is not
                            // used for this type.
                            ViewTable(setId, queId, answer);

                        } else {
                            // Other types show the stored answer string verbatim.
                            tvansText.setText(ansS);
                            answer.addView(tvansText);
                        }

                            lv.addView(answer);
                            lvqueset.addView(lv);
                        } while (cursor.moveToNext());
                    }
                // The cursor is closed only on the normal path; an exception thrown inside the
                // loop skips this line.
                cursor.close();
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        }

    /**
     * Builds a table for a matrix question: a header row from CreateHeader, then one row per
     * distinct serial number of this respondent's answers. The horizontal scroll view lets the
     * fixed 200 px columns run past the screen width.
     */
    public void ViewTable(Integer setId,Integer queId ,LinearLayout Lv){
        Cursor cursor2=null;
        LinearLayout l=new LinearLayout(FinishQuesActivity.this);
        l.setOrientation(LinearLayout.VERTICAL);
        l.addView(CreateHeader(setId,queId));
        l.setPadding(0,20,0,10);
        AllDB allDB=new AllDB(FinishQuesActivity.this);
        cursor2=allDB.Getdoistinctsrno(mRespondentId,queId );
        if(cursor2!=null) {
            cnt = cursor2.getCount();
            if (cursor2.getCount() > 0) {
                cursor2.moveToFirst();
                do {
                    Integer srno = cursor2.getInt(0);
                    LinearLayout t = ShowRow(mRespondentId, queId, srno, setId);
                    // A serial number with no response cells yields null and is skipped, so no
                    // empty row is drawn.
                    if (t != null) {
                        l.addView(t);
                    }
                } while (cursor2.moveToNext());
            }
            cursor2.close();
        }
        HorizontalScrollView horizontalScrollView=new HorizontalScrollView(FinishQuesActivity.this);
        horizontalScrollView.addView(l);
        Lv.addView(horizontalScrollView);
    }

    /**
     * Builds one table row with one 200 px cell per response in that row. Cells whose column 5 is
     * 1 or 2 show the stored text directly. Any other value is passed to GetOptions with columns 2
     * and 3 to get the option label. Returns null when the row has no responses.
     */
    private LinearLayout ShowRow(Integer RespondentId, Integer QueId, Integer irow, Integer setId) {

        AllDB allDB=new AllDB(FinishQuesActivity.this);
        int i = 0;
        Cursor cursor=null;
            cursor = allDB.GetResponses(RespondentId,QueId,irow,setId);
            cnt = cursor.getCount();
            if (cursor.getCount() > 0) {
                 LinearLayout ts = new LinearLayout(FinishQuesActivity.this);
                cursor.moveToFirst();
                do {
                    // Reset on every pass, so the row ends with the last cell's index as its id;
                    // three cells leave id 2.
                    ts.setId(i);
                    if (cursor.getInt(5) == 1||cursor.getInt(5) == 2) {
                        ts.addView(addCol(cursor.getString(4), i));
                    } else {
                        ts.addView(addCol(allDB.GetOptions(setId, cursor.getInt(2), cursor.getInt(3), cursor.getString(4)), i));

                    }

                    i++;
                }while (cursor.moveToNext());
                ts.setBackgroundResource(R.drawable.bottomborder);
                return ts;
            }
        return null;
    }


    /**
     * The 200 px width matches addColHead so each data cell sits under its header.
     */
    private TextView addCol(String s, int i) {
        TextView textView=new TextView(FinishQuesActivity.this);
        textView.setId(i);
        textView.setWidth(200);
        textView.setPadding(10, 10, 10, 10);
        textView.setText(s);
        return textView;
    }

    private TextView addFullCol(String s, int i) {
        TextView textView=new TextView(FinishQuesActivity.this);
        textView.setId(i);
        textView.setWidth(800);
        textView.setPadding(10, 10, 10, 10);
        textView.setHeight(80);
        textView.setText(s);
        return textView;
    }

    /**
     * Loads the matrix's sub-questions with getTQues and stores them in mTQue, making one green
     * header cell per sub-question in list order. Header ids are 1-based, so two sub-questions
     * give ids 1 and 2.
     */
    private LinearLayout CreateHeader(int setId,int queId){
        AllDB allDB=new AllDB(FinishQuesActivity.this);
        mTQue=allDB.getTQues(setId,queId);
        LinearLayout lv=new LinearLayout(FinishQuesActivity.this);
        lv.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));

        for(Integer h=0;h<mTQue.size();h++) {
            TQue tque=mTQue.get(h);
            String temp="";
            if(SurveyMedId!=0)
                temp=tque.getQueText();
            else
                temp=tque.getQueTextDev();
            lv.addView(addColHead(temp,h+1));
        }

        return lv;

    }


    private TextView addColHead(String s, int i) {
        TextView textView=new TextView(FinishQuesActivity.this);
        textView.setId(i);
        textView.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));
        textView.setWidth(200);

        textView.setText(s);
        textView.setPadding(10,10,10,10);

        return textView;
    }
    /**
     * Adds one checkbox per loaded option to l, passing the list index as the option number.
     * parentLL is not read here; the caller adds l to the answer row itself.
     */
    public void ViewCheckboxes(String ans, LinearLayout parentLL,LinearLayout l) {
        for (int i = 0; i < mQueOption.size(); i++) {
            String temp="";
            if(SurveyMedId!=0)
                temp=mQueOption.get(i).getAnsText();
            else
                temp=mQueOption.get(i).getAnsTextDev();
            addchkboxes(temp, i, ans,l);
        }

    }
    /**
     * Adds one disabled radio button per loaded option to a new group, then adds the group to ll.
     * Each button is checked against the single stored answer.
     */
    public void ViewRadioButtons(String ans,LinearLayout ll){

        final RadioGroup radioGrp = new RadioGroup(FinishQuesActivity.this);
        for(int i=0;i<mQueOption.size();i++){
            String temp="";
            if(SurveyMedId!=0)
                temp=mQueOption.get(i).getAnsText();
            else
                temp=mQueOption.get(i).getAnsTextDev();
            addItem(radioGrp,temp,i,ans);

        }
        ll.addView(radioGrp);
    }

    /**
     * The box takes ansno as its id, and the stored answer is compared against id + 1. Because it
     * is unclickable, the display cannot change the stored answer.
     */
    public void addchkboxes( String ans, final Integer ansno,String ansfrmDB,LinearLayout ll) {
        String[] strArray = null;
        checkBox=new CheckBox(this);
        checkBox.setId(ansno );
        checkBox.setText(ans);
        checkBox.setChecked(false);
        checkBox.setClickable(false);
        checkBox.setTextSize(16);

        // Stored answer is a comma-separated list of 1-based option numbers
        if (ansfrmDB != null && !ansfrmDB.isEmpty()) {
            // Example: a stored value of "1,3" checks the boxes with ids 0 and 2. A token that is
            // not a plain integer, such as " 3" with a space, makes parseInt throw;
            // getresponseView catches that and stops building cards.
            strArray = ansfrmDB.split(",");
            for (int i = 0; i < strArray.length; i++) {
                if ((checkBox.getId()+1) == Integer.parseInt(strArray[i])) {
                    checkBox.setChecked(true);
                }
            }
        }

        ll.addView(checkBox);
    }

    public void addItem(RadioGroup radioG, String text, Integer ansId, String ansS) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled}, //disabled
                        new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, //enabled, unchecked
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_checked} //enabled, checked
                },
                new int[]{
                        ContextCompat.getColor(radioG.getContext(), R.color.colorPrimaryDark),//disabled
                        ContextCompat.getColor(radioG.getContext(), R.color.colorPrimaryDark),//enabled, unchecked
                        Color.parseColor("#000000") //enabled, checked
                }
        );

        RadioButton rd = new RadioButton(getApplicationContext());
        rd.setId(ansId);
        rd.setText(text);
        rd.setEnabled(false);
        // Custom RadioButtons
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rd.setButtonTintList(colorStateList);
        }
        rd.setTextColor(Color.parseColor("#000000"));
        rd.setTextSize(16);
        // A non-numeric answer makes parseInt throw; getresponseView's catch then ends the card
        // list.
        if(ansS!=null && !ansS.isEmpty()) {
            // ansS holds a single 1-based option number, so "2" checks the button at index 1. A
            // null or empty answer leaves every button unchecked.
            if((rd.getId()+1)==Integer.parseInt(ansS))
                rd.setChecked(true);
        }
        radioG.addView(rd);
    }

    /**
     * Returns the stored survey medium, or 1 when it has never been saved.
     */
    public int getSurveyMedium(String name) {

        SharedPreferences sharedPref = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int value = sharedPref.getInt(name, 1);
        return value;
    }

    /**
     * On Finish, sets this respondent's status to 2 in the local database, then opens the submit
     * screen with status 2 and the same name and ids. The update happens before the new activity
     * starts, so the submit screen sees the finished status.
     */
    public void CloseResponse(){
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                        AllDB allDB = new AllDB(FinishQuesActivity.this);
                        allDB.UpdateResponseStatus(RespondentId, 2);
                        Intent intent = new Intent(FinishQuesActivity.this, SubmittoServerActivity.class);
                        intent.putExtra("QueSetId", QueSetId);
                        intent.putExtra("intResName", ResName);
                        intent.putExtra("RespondentId", RespondentId);
                        intent.putExtra("resStatus", 2);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Returns 0 when the key has never been stored.
     */
    public int getIntSP(String name) {
        //Get Shaed Preference Value(Integer)
        SharedPreferences sharedPref = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int value = sharedPref.getInt(name, 0);
        return value;
    }

    /**
     * Back opens the selfie screen with question set 1 and a left-to-right slide, the reverse of
     * the Finish transition.
     */
    public void goback(){
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(FinishQuesActivity.this,SelfieActivity.class);
                intent.putExtra("QueSetId",1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);

            }
        });
    }

    /**
     * Reads the current respondent id; 0 means none has been saved.
     */
    public int getIntRespondentId(String name) {
        //Get Shaed Preference Value(Integer)
        SharedPreferences sharedPref = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int value = sharedPref.getInt(name, 0);
        return value;
    }
    /**
     * Rotates the bitmap by the EXIF orientation stored in PictureImagePath. Only the 90, 180 and
     * 270 tags rotate; any other tag keeps the identity matrix. The result is recompressed to JPEG
     * at quality 50 and decoded again before it is returned. Any Exception or OutOfMemoryError,
     * including a null bitmap argument, returns null.
     */
    public Bitmap rotateselfie(Bitmap bitmap){
        try {
            ExifInterface ei = new ExifInterface(PictureImagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Bitmap rotatedBitmap = null;
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // With the filter flag set, a 4000x3000 photo tagged ROTATE_90 comes out as a smoothed
            // 3000x4000 bitmap.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();

            // Decoding the quality-50 bytes gives a bitmap holding that compressed version of the
            // image.
            rotatedBitmap = BitmapFactory.decodeByteArray (byteArray, 0, byteArray.length);
            return rotatedBitmap;


        }catch (Exception e){
           e.printStackTrace();
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return null;
    }
}
