/*
 * Shows one respondent's stored survey answers as read-only views and lets the user upload them.
 * onCreate reads preferences and intent extras, then getresponseView walks the answer cursor from
 * AllDB and builds one bordered block per question, choosing a radio group, checkbox list, table
 * or plain text from the question type. On the submit click, the code stores a location row and
 * puts seven JSON arrays into jsArrayall. SendPostRequest then posts jsArrayall, and a reply of
 * "1" marks the respondent with status 3 and opens SubmitResponseMsgActivity. State passes between
 * methods through fields, so order matters: mQueOption must be loaded before ViewRadioButtons or
 * ViewCheckboxes, and PictureImagePath must be set before rotateselfie.
 */
package dravadex.geosurvey.Activities.Respondent;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.AsyncTask;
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

import dravadex.geosurvey.Activities.Survey.SubmitResponseMsgActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GPSTracker;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetRespondentStatus;
import dravadex.geosurvey.comman.Globals;
import dravadex.geosurvey.comman.QueOption;
import dravadex.geosurvey.comman.Question;
import dravadex.geosurvey.comman.TQue;
import dravadex.geosurvey.comman.TQueOption;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Screen state lives in fields, and several helpers read fields instead of taking parameters.
 */
public class ResponseViewActivity extends AppCompatActivity {

    private Question mQuestion;
    private File imagesFolder;
    String QSetName;
    private int mPosition;
    /**
     * lUID comes from SP_UID and defaults to 0. QueSetId defaults to 1 when the extra is missing.
     * cnt is overwritten by both ViewTable and ShowRow. SurveyMedId keeps 1 until onCreate reads
     * the preference, and a value of 0 switches every label to its Dev text. mResStatus 3 is the
     * value onPostExecute stores after a successful upload.
     */
    Integer lUID=0, QueSetId=0, mRespondentId=0, viewcnt=0,cnt=0, SurveyMedId = 1, mResStatus;
    /**
     * PictureImagePath is set in getresponseView and read again by rotateselfie for the EXIF data.
     * AppURL is joined directly with the script name when the request URL is built. resmsg
     * receives the HTTP reason phrase.
     */
    String ResName = "", PictureImagePath = "", SelfieFile = "", AppVersion = "", AppURL = "",resmsg="";

    /**
     * Overwritten for each choice question just before the view helper that reads it.
     */
    ArrayList<QueOption> mQueOption;
    ArrayList<TQue> mTQue;
    ArrayList<TQueOption> mTQueOption;
    GPSTracker gps;
    /**
     * Stays null until GetLocation runs a geocoder lookup, and the submit click checks for that
     * null.
     */
    StringBuilder sblocAddress;
    /**
     * Both stay 0 until GPS gives a fix, and they keep the last fix across later clicks.
     */
    double latitude = 0, longitude = 0;
    URL url;
    // Connectivity
    Connectivity connectivity;
    Boolean conn;

    /**
     * jsArrayall is the upload payload: it is rebuilt on each submit click and read by
     * SendPostRequest on its worker thread.
     */
    JSONArray jsArray = new JSONArray(),jsArrayall = new JSONArray(), jsonArray;

    /**
     * Holds only the most recently created checkbox.
     */
    CheckBox checkBox;
    LinearLayout featuresTable;
    Integer serverResponseCode;

    //Question Placeholder
    LinearLayout lvqueset;

    private static final String SELECTED_ITEM_POSITION = "ItemPosition";

    TextView tvQSet, textRespondent, tvquenum;
    Button buttonClose, buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, otherwise the request
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_response_view);

        // Used later as a plain string prefix for the upload script name.
        AppURL = new Globals(this).app_url;
        // Reads the AppSettings preference with a default of 1, so only a stored 0 selects the Dev
        // texts.
        SurveyMedId = getSurveyMedium("SurveyMedium");
        AppVersion = new GetAppVersion().getversioninformation(ResponseViewActivity.this);

        // Get Login User ID
        lUID = getIntSP("SP_UID");

        Intent i = getIntent();
        ResName = i.getStringExtra("intResName");
        mRespondentId = i.getIntExtra("RespondentId", 0);
        mResStatus = i.getIntExtra("resStatus", 0);
        // Not used to build views here; it is only passed on to the result screen.
        QueSetId = i.getIntExtra("QueSetId", 1);

        tvQSet = findViewById(R.id.tvQSet);
        textRespondent = findViewById(R.id.textRespondent);
        tvquenum = findViewById(R.id.tvquenum);
        buttonClose = findViewById(R.id.buttonClose);

        // Every step below shares this one handler, so an exception stops the steps after it. For
        // example, a null intResName throws at toUpperCase, and neither button gets its listener.
        try {
            AllDB db = new AllDB(ResponseViewActivity.this);
            // The name is always read for question set 1
            if (SurveyMedId==0)
            {
                QSetName = db.GetQsetNameDev(1);
            }
            else
            {
                QSetName = db.GetQsetName(1);
            }

            tvQSet.setText(QSetName);
            textRespondent.setText(ResName.toUpperCase());
            tvquenum.setText("View Response");
            lvqueset = (LinearLayout) findViewById(R.id.lvqueset);

            // Builds all answer views before the buttons are looked up and wired.
            getresponseView();

            connectivity = new Connectivity();
            conn = connectivity.isConnected(ResponseViewActivity.this);

            buttonSubmit = findViewById(R.id.buttonSubmit);
            // A response already marked 3 gets no click listener, so the button only shows its
            // label.
            if (mResStatus==3)
                buttonSubmit.setText("Response Submitted");
            else
                SubmitResponse();

            // The close button is wired whatever the status is.
            CloseResponse();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the answer list. It first loads the selfie, then adds one block per cursor row to
     * lvqueset in cursor order.
     */
    public void getresponseView() {

        AllDB db = new AllDB(ResponseViewActivity.this);

        // Select the respondent's responses from database
        Cursor cursor = db.GetResponsesView(mRespondentId);

        try {
            // The selfie has its own handler, so a missing or undecodable image shows a toast and
            // the answers still render. When decoding fails, rotateselfie returns null and the
            // ImageView shows nothing.
            PictureImagePath = db.getRespondentSelfoePath(mRespondentId);
            Bitmap myBitmap = BitmapFactory.decodeFile(PictureImagePath);//decode the stored selfie
            ImageView img_selfie = (ImageView) findViewById(R.id.imgselfie);

            Bitmap rotatedBitmap = rotateselfie(myBitmap);
            img_selfie.setImageBitmap(rotatedBitmap);
        }  catch (OutOfMemoryError e) {
            Toast.makeText(ResponseViewActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            Toast.makeText(ResponseViewActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch (IllegalArgumentException e) {
            Toast.makeText(ResponseViewActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch (IllegalStateException e) {
            Toast.makeText(ResponseViewActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            Toast.makeText(ResponseViewActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(ResponseViewActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }

        if (cursor != null) {
            viewcnt = cursor.getCount();
            if (cursor.getCount() > 0) {
                // A do-while is safe here because the count check guarantees that a first row
                // exists.
                cursor.moveToFirst();
                do {
                    // Define Variables
                    Integer QId = cursor.getInt(0);
                    Integer QueNo = cursor.getInt(1);
                    String QueText = cursor.getString(2);
                    Integer QueTypeId = cursor.getInt(3);
                    String RespondentAns = cursor.getString(4);
                    Integer SetId = cursor.getInt(7);
                    String QueTextDev = cursor.getString(8);
                    // Outer block: bordered and vertical, with a 20px top margin. It holds the
                    // question row ll1 and then the answer row ll2.
                    LinearLayout layout = new LinearLayout(ResponseViewActivity.this);
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    llParams.setMargins(0,20,0,0);
                    layout.setLayoutParams(llParams);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setBackgroundDrawable( ContextCompat.getDrawable(ResponseViewActivity.this, R.drawable.loutborder));

                    // 1-1
                    LinearLayout ll1 = new LinearLayout(ResponseViewActivity.this);
                    ll1.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams llParams1 = (LinearLayout.LayoutParams) ll1.getLayoutParams();
                    llParams1.setMargins(0,20,0,0);
                    ll1.setLayoutParams(llParams1);
                    ll1.setOrientation(LinearLayout.HORIZONTAL);
                    // Adding id to textView
                    TextView tv = new TextView(ResponseViewActivity.this);
                    tv.setId(QId);
                    tv.setPadding(10,10,0,0);
                    tv.setTextColor(getResources().getColor(R.color.colorBlack));
                    // Adding id to text
                    TextView te = new TextView(ResponseViewActivity.this);
                    te.setId(QId);
                    te.setPadding(10,10,0,0);
                    te.setTextColor(getResources().getColor(R.color.colorBlack));

                    // Add Question text and Question number to View
                    tv.setText(QueNo + ".");
                    if (SurveyMedId==0)
                        te.setText(QueTextDev);
                    else
                        te.setText(QueText);

                    tv.setTextSize(16);
                    te.setTextSize(16);

                    // Add View to Layout
                    ll1.addView(tv);
                    ll1.addView(te);

                    // Add question row to the layout
                    layout.addView(ll1);

                    // 2-2
                    LinearLayout ll2 = new LinearLayout(ResponseViewActivity.this);
                    ll2.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams ll2Params = (LinearLayout.LayoutParams) ll2.getLayoutParams();
                    llParams1.setMargins(0,20,0,0);
                    ll2.setLayoutParams(ll2Params);
                    ll2.setOrientation(LinearLayout.HORIZONTAL);
                    // Addinng id for number label
                    TextView tvv = new TextView(ResponseViewActivity.this);
                    tvv.setTextSize(16);
                    tvv.setId(QId);
                    tvv.setPadding(10,10,0,0);
                    tvv.setTextColor(getResources().getColor(R.color.colorBlack));
                    // Adding id to Anwer value
                    TextView tve = new TextView(ResponseViewActivity.this);
                    tve.setId(QId);
                    tve.setPadding(10,10,0,10);
                    tve.setTextColor(getResources().getColor(R.color.colorBlack));
                    tve.setTextSize(16);

                    tvv.setText(QueNo + ".");
                    // INVISIBLE, unlike GONE, keeps the label's width, and that width provides the
                    // indent.
                    tvv.setVisibility(View.INVISIBLE);

                    ll2.addView(tvv);

                    // Vertical container that stacks checkboxes. Only the type-4 branch adds it to
                    // ll2.
                    LinearLayout ll3 = new LinearLayout(ResponseViewActivity.this);
                    ll3.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    LinearLayout.LayoutParams ll3Params = (LinearLayout.LayoutParams) ll3.getLayoutParams();
                    ll3Params.setMargins(0,20,0,0);
                    ll3.setLayoutParams(ll3Params);
                    ll3.setOrientation(LinearLayout.VERTICAL);

                    // If Question type is Radio Button
                    if(QueTypeId==3)
                    {
                        // Must run before ViewRadioButtons, which reads the options from the
                        // mQueOption field.
                        mQueOption = db.getQueOptions(SetId, QId);
                        ViewRadioButtons(RespondentAns,ll2);
                    }
                    else if(QueTypeId==4)
                    {
                        mQueOption = db.getQueOptions(SetId, QId);
                        ViewCheckboxes(RespondentAns,ll2,ll3);
                        ll2.addView(ll3);
                    }
                    else if(QueTypeId==5)
                        ViewTable(SetId,QId,ll2);
                    else
                    {
                        tve.setText(RespondentAns);
                        ll2.addView(tve);
                    }

                    // Add answer row to the layout and the layout to the list
                    layout.addView(ll2);
                    // Blocks are added in cursor order, so the list follows the order the query
                    // returns.
                    lvqueset.addView(layout);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Builds a table with one header row from the table's column definitions and one row per
     * distinct row number. It wraps the table in a HorizontalScrollView so wide tables scroll.
     * Header and body cells are both 200px wide, so the columns line up.
     */
    public void ViewTable(Integer QSetId, Integer QueId, LinearLayout Parentlayout)
    {
        try {
            LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            // The header is added first, so it appears even when no rows are found.
            mainLayout.addView(CreateHeader(QSetId,QueId));

            mainLayout.setPadding(0, 20, 0, 10);

            AllDB db = new AllDB(ResponseViewActivity.this);

            // Select distinct row numbers of the table answer from database
            Cursor cursor = db.Getdoistinctsrno(mRespondentId,QueId);

            if (cursor != null) {
                cnt = cursor.getCount();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        Integer SrNo = cursor.getInt(0);
                        // ShowRow returns null when its query returns no cells, and that row is
                        // skipped.
                        LinearLayout ll1 = ShowRow(mRespondentId,QueId,SrNo,QSetId);
                        if (ll1!=null)
                            mainLayout.addView(ll1);
                    } while(cursor.moveToNext());
                }
            }
            HorizontalScrollView hScrollView = new HorizontalScrollView(this);
            hScrollView.addView(mainLayout);
            Parentlayout.addView(hScrollView);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one horizontal table row for one SrNo, with one cell per cursor record. When column 5
     * is 1 or 2, column 4 is shown as it is. Any other value goes through GetOptions, which turns
     * the stored value into option text using columns 2 and 3. Example: three records give three
     * cells with ids 0, 1 and 2.
     */
    private LinearLayout ShowRow(Integer RespondentId,Integer QueId,Integer SrNo,Integer QueSetId) {

        AllDB db = new AllDB(ResponseViewActivity.this);
        Cursor cursor = db.GetResponses(RespondentId,QueId,SrNo,QueSetId);
        try {
            if (cursor != null) {
                // The count is stored in the shared cnt field, which is a different variable from
                // the local cnt declared below.
                cnt = cursor.getCount();
            }

            if (cnt>0) {
                //Declarations
                LinearLayout linearLayout = null;
                // This local counter hides the field and numbers the cells from 0.
                int cnt = 0;

                linearLayout = new LinearLayout(this);

                //do something with cursor
                cursor.moveToFirst();
                do {
                    linearLayout.setId(cnt);
                    if ((cursor.getInt(5)==1) || (cursor.getInt(5)==2))
                        linearLayout.addView(addCol(cursor.getString(4),cnt));
                    else {
                        String str = db.GetOptions(QueSetId, cursor.getInt(2),cursor.getInt(3), cursor.getString(4));
                        linearLayout.addView(addCol(str, cnt));
                    }
                    cnt = cnt + 1;
                } while (cursor.moveToNext());
                // The bottom border separates consecutive rows.
                linearLayout.setBackgroundResource(R.drawable.bottomborder);

                return linearLayout;
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Body cell. Its 200px width matches addColHead so each value sits under its heading.
     */
    private TextView addCol(final String str, int Ctr) {
        TextView textView = new TextView(this);
        textView.setId(Ctr);
        textView.setWidth(200);
        textView.setPadding(10,10,10,10);
        textView.setText(str);
        return textView;
    }

    private TextView addFullCol(final String str, int Ctr) {
        TextView textView = new TextView(this);
        textView.setId(Ctr);
        textView.setWidth(800);
        textView.setPadding(10,10,10,10);
        textView.setHeight(80);
        textView.setText(str);
        return textView;
    }

    /**
     * Heading row with one 200px cell per column definition, numbered from 1. The list is also
     * stored in the mTQue field.
     */
    private LinearLayout CreateHeader(final int QSetId,final int QueId){

        AllDB db = new AllDB(ResponseViewActivity.this);
        mTQue = db.getTQues(QSetId,QueId);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));

        for (int i=0;i<mTQue.size();i++) {
            String QueLable = "";
            TQue obj = mTQue.get(i);
            if (SurveyMedId==0)
                QueLable = obj.getQueTextDev();
            else
                QueLable = obj.getQueText();
            TextView textView = addColHead(QueLable, i+1);
            linearLayout.addView(textView);
        }
        return linearLayout;
    }

    private TextView addColHead(final String str, int Ctr) {
        TextView textView = new TextView(this);
        textView.setId(Ctr); //default to avoid collision with default 0 id
        textView.setBackgroundColor(getResources().getColor(R.color.colorGreenBG));
        textView.setWidth(200);
        textView.setText(str);
        textView.setPadding(10,10,10,10);
        return textView;
    }

    /**
     * Adds one checkbox per entry in mQueOption. The 0-based index becomes the checkbox id, which
     * addchkboxes compares with the 1-based stored numbers.
     */
    public void ViewCheckboxes(String RespondentAns,LinearLayout lin1, LinearLayout layout) {
        for (int ii=0; ii< mQueOption.size(); ii++) {
            String OptionVal = "";
            if (SurveyMedId==0)
                OptionVal = mQueOption.get(ii).getAnsTextDev();
            else
                OptionVal = mQueOption.get(ii).getAnsText();
            addchkboxes(OptionVal, ii, RespondentAns,lin1,layout);
        }
    }

    /**
     * Builds a RadioGroup with one disabled button per entry in mQueOption, then adds the group to
     * the answer row.
     */
    public void ViewRadioButtons(String RespondentAns,LinearLayout lin1) {
        RadioGroup rg = new RadioGroup(this);
        for (int i=0; i<mQueOption.size(); i++) {
            String OptionVal = "";
            if (SurveyMedId==0)
                OptionVal = mQueOption.get(i).getAnsTextDev();
            else
                OptionVal = mQueOption.get(i).getAnsText();
            addItem(rg, OptionVal, i,RespondentAns);
        }
        lin1.addView(rg);
    }

    /**
     * RespondentAns is a comma-separated list of 1-based option numbers, and the checkbox id is
     * the 0-based index. Example: "1,3" checks the boxes with ids 0 and 2. A part that isn't a
     * plain integer, such as " 3" with a space, throws NumberFormatException, and this method
     * doesn't catch it.
     */
    public void addchkboxes(String label, Integer id, String RespondentAns, LinearLayout lin1, LinearLayout layout) {
        checkBox = new CheckBox(this);
        //Set id of it
        checkBox.setId(id);
        //set text into the check box
        checkBox.setText(label);
        //set default checked false
        checkBox.setChecked(false);
        // Not clickable, so the stored answer can't be changed from this view.
        checkBox.setClickable(false);
        checkBox.setTextSize(16);

        if (RespondentAns!=null) {
            if (!RespondentAns.isEmpty()) {
                String[] RespondentAnsArray = RespondentAns.split(",");
                for (int i = 0; i < RespondentAnsArray.length; i++) {
                    String currentString = RespondentAnsArray[i];
                    // The Integer is unboxed when compared with the int from parseInt, so the
                    // values are compared, not the references.
                    Integer iVal = checkBox.getId() + 1;
                    if (iVal == Integer.parseInt(currentString)) {
                        checkBox.setChecked(true);
                    }
                }
            }
        }
        layout.addView(checkBox);
    }

    /**
     * RespondentAns holds a single 1-based option number, and the button id is the 0-based index.
     * Example: "2" checks the button with id 1. A value that isn't a plain integer throws before
     * rg.addView, and the handler below catches it, so that option is left out of the group.
     */
    public void addItem(RadioGroup rg, String str, Integer id, String RespondentAns) {
        try {
            // A ColorStateList takes the first state that matches. These buttons are always
            // disabled, so the first entry applies and the tint is colorPrimaryDark whether the
            // button is checked or not.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_enabled}, //disabled
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, //enabled
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked} //selected
            };

            //Color for disabled, unselected, selected item
            int[] colors = new int[]{
                    ContextCompat.getColor(rg.getContext(), R.color.colorPrimaryDark),
                    ContextCompat.getColor(rg.getContext(), R.color.colorPrimaryDark),
                    Color.parseColor("#000000")
            };

            ColorStateList myList = new ColorStateList(states, colors);

            RadioButton rb = new RadioButton(getApplicationContext());
            rb.setId(id);
            rb.setText(str);
            // Disabled so the answer is shown without being editable.
            rb.setEnabled(false);
            // setButtonTintList needs API 21, so older devices keep the default button tint.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            rb.setButtonTintList(myList);
            rb.setTextColor(Color.parseColor("#000000"));
            rb.setTextSize(16);

            if (RespondentAns != null && !RespondentAns.isEmpty()) {
                Integer iVal = rb.getId() + 1;
                if (iVal == Integer.parseInt(RespondentAns))
                    rb.setChecked(true);
            }

            rg.addView(rb);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only attaches the click listener. Location capture, payload building and upload all happen
     * on each click.
     */
    public void SubmitResponse() {

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectivity = new Connectivity();
                // Checks connectivity again at click time instead of using the value from
                // onCreate.
                conn = connectivity.isConnected(ResponseViewActivity.this);
                if (conn) {
                    AllDB db = new AllDB(ResponseViewActivity.this);
                    try {

                        // The location row is stored before the location JSON is built, so the
                        // payload includes the row written on this click.
                        GetLocation();
                        // When no geocoder lookup has run, sblocAddress is null and an empty
                        // address is stored instead.
                        if (sblocAddress==null)
                            db.InsertGeoLocations(lUID, mRespondentId, 2, latitude, longitude, "");
                        else
                            db.InsertGeoLocations(lUID, mRespondentId, 2, latitude, longitude, sblocAddress.toString());

                        // The seven arrays are appended in a fixed order, and each one's index in
                        // the payload is that order: respondent, responses, table responses,
                        // locations, image, then dynamic questions and their options (these last
                        // two are read by lUID).
                        GetResponsedetails objgetresponsedetails = new GetResponsedetails();
                        jsArray = objgetresponsedetails.GetJsonRespondent(ResponseViewActivity.this,mRespondentId);
                        // A new outer array on each click, so repeated clicks don't add to an
                        // earlier payload.
                        jsArrayall = new JSONArray();
                        jsArrayall.put(jsArray);

                        jsArray = objgetresponsedetails.GetJsonResponses(ResponseViewActivity.this,mRespondentId);
                        jsArrayall.put(jsArray);

                        jsArray = objgetresponsedetails.GetJsonTableResponses(ResponseViewActivity.this,mRespondentId);
                        jsArrayall.put(jsArray);

                        jsArray = objgetresponsedetails.GetJsonRespondentLocations(ResponseViewActivity.this,mRespondentId);
                        jsArrayall.put(jsArray);

                        jsArray = objgetresponsedetails.GetRespondentImage(ResponseViewActivity.this,mRespondentId);
                        jsArrayall.put(jsArray);

                        jsArray = objgetresponsedetails.Getdynamicque(ResponseViewActivity.this,lUID);
                        jsArrayall.put(jsArray);

                        jsArray = objgetresponsedetails.Getdynamicqueoptions(ResponseViewActivity.this,lUID);
                        jsArrayall.put(jsArray);

                        // Runs the POST on a worker thread, and that thread reads the jsArrayall
                        // built just above.
                        new SendPostRequest().execute();
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else
                    Toast.makeText(ResponseViewActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same AppSettings file as getIntSP, but it defaults to 1 instead of 0.
     */
    public int getSurveyMedium(String key) {
        SharedPreferences sp = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return sp.getInt(key,1);
    }

    public void CloseResponse(){
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This activity is not finished, so it stays on the back stack below
                // RespondentList.
                Intent intent = new Intent(ResponseViewActivity.this, RespondentList.class);
                startActivity(intent);
            }
        });
    }

    /**
     * onPreExecute shows a spinner the user can't cancel, doInBackground posts the payload, and
     * onPostExecute chooses the next screen from the reply.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(ResponseViewActivity.this);

        protected void onPreExecute() {
            dialog.setMessage("Please Wait...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        protected String doInBackground(String... arg0) {
            // "-2" is returned whenever the request throws or the status isn't 200. Otherwise the
            // result is the first line of the body, and an empty body gives "".
            String resultString="-2";
            try {
                // The app version and respondent id go in the query string, and the JSON goes in
                // the body.
                url = new URL(AppURL + "SaveResponsesnew.php?AppVersion="+AppVersion+"&RespondentId=" + mRespondentId);

                JSONArray jsonArray = jsArrayall;
                Log.i("resss",jsArrayall.toString());

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Both limits are 15 seconds. Going past either throws, and the catch below turns
                // that into "-2".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the text of the outer JSON array, written as UTF-8.
                writer.write(jsonArray.toString());

                writer.flush();
                writer.close();
                os.close();

                // Reading the status code completes the request and starts reading the reply.
                int responseCode = conn.getResponseCode();
                resmsg = conn.getResponseMessage();
                Log.i("MyRes", "Exif: " + resmsg);

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer response = new StringBuffer("");
                    // Only the first line of the reply is used
                    if ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    br.close();
                    resultString=response.toString();
                }
            } catch (Exception e) {
            }
            return resultString;
        }

        /**
         * "1" marks the respondent with status 3 and opens the message screen with resStatus 2.
         * "-2" goes to GetRespondentStatus. Any other reply, such as "" from an empty body, opens
         * the message screen with resStatus 1 and the raw reply.
         */
        protected void onPostExecute(String result) {
            try {
                if (result!=null) {
                    if(result.equalsIgnoreCase("1"))
                    {
                        // Update Respose Status to 3
                        AllDB db = new AllDB(ResponseViewActivity.this);
                        // This stored status is what makes onCreate show "Response Submitted" and
                        // skip wiring the button next time.
                        db.UpdateResponseStatus(mRespondentId, 3);
                        // Show the submit result
                        Intent intent = new Intent(ResponseViewActivity.this, SubmitResponseMsgActivity.class);
                        intent.putExtra("QueSetId", QueSetId);
                        intent.putExtra("intResName", ResName);
                        intent.putExtra("RespondentId", mRespondentId);
                        intent.putExtra("resStatus", 2);
                        intent.putExtra("PageVal", 2);
                        intent.putExtra("ResultStatus", result);
                        startActivity(intent);

                    }
                    else
                    {
                        // Request failed or no reply was read
                        if(result.equalsIgnoreCase("-2"))
                        {
                            new GetRespondentStatus().GetRespondentStatus(ResponseViewActivity.this, mRespondentId, ResName, QueSetId, result);
                        }
                        else
                        {
                            Intent intent = new Intent(ResponseViewActivity.this, SubmitResponseMsgActivity.class);
                            intent.putExtra("QueSetId", QueSetId);
                            intent.putExtra("intResName", ResName);
                            intent.putExtra("RespondentId", mRespondentId);
                            intent.putExtra("resStatus", 1);
                            intent.putExtra("PageVal", 2);
                            intent.putExtra("ResultStatus", result);
                            startActivity(intent);

                        }
                    }
                }
                // The spinner is dismissed after the next activity is started.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills latitude, longitude and sblocAddress from GPSTracker and the platform Geocoder. When
     * no location is available, it shows the settings alert and leaves all three unchanged.
     */
    public void GetLocation() {
        try {
            gps = new GPSTracker(ResponseViewActivity.this);

            // Check if GPS enabled
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                Geocoder geocoder;
                List<Address> addresses = null;
                geocoder = new Geocoder(this, Locale.getDefault());

                try {
                    // Asks for at most one address. The lookup runs on the calling thread, which
                    // is the UI thread when called from the submit click.
                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                    Address mAddress;
                    // Reset before the lookup, so a lookup with no result leaves an empty address
                    // instead of null or an earlier one.
                    sblocAddress = new StringBuilder();

                    // The address is built as each address line, then locality, postal code and
                    // country, one per line. A null locality or postal code is added as the text
                    // "null".
                    if (addresses.size()>0) {
                        mAddress = addresses.get(0);
                        // The bound is inclusive, and getMaxAddressLineIndex returns -1 when there
                        // are no lines, so the loop is then skipped.
                        for(int ii = 0; ii <= mAddress.getMaxAddressLineIndex(); ii++) {
                            sblocAddress.append(mAddress.getAddressLine(ii)).append("\n");
                        }
                        sblocAddress.append(mAddress.getLocality()).append("\n");
                        sblocAddress.append(mAddress.getPostalCode()).append("\n");
                        sblocAddress.append(mAddress.getCountryName());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Can't get location.
                // GPS or network is not enabled.
                // Ask user to enable GPS/network in settings.
                gps.showSettingsAlert();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 0, so a missing SP_UID gives user id 0.
     */
    public int getIntSP(String key) {
        SharedPreferences sp = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return sp.getInt(key,0);
    }

    /**
     * Reads the EXIF orientation from PictureImagePath, not from the bitmap, so the path must
     * already be set. Rotate 90, 180 and 270 turn the image, and every other value leaves the
     * matrix unchanged. The result is then re-encoded as JPEG at quality 50 and decoded again,
     * giving a smaller copy. Any failure, including a null bitmap, returns null.
     */
    public Bitmap rotateselfie(Bitmap myBitmap){
        try {
            // For Rotating the Image to its Exact Orientation
            ExifInterface exif = new ExifInterface(PictureImagePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.d("EXIF", "Exif: " + exifOrientation);

            Matrix matrix = new Matrix();
            if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // Applies the matrix to the whole bitmap, with filtering on to smooth the rotated
            // pixels.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true); // rotating bitmap

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The JPEG round trip trades image quality for a smaller bitmap to display.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
