/*
 * Collects a student's registration details, optionally checks a teacher's code with the server,
 * then posts the record and moves on to InitializeActivity. onCreate loads the saved mobile
 * number, notification token and device id once. Each button tap runs getstudentdata, which
 * validates the form. Only when every check passes and the code verdict allows it does
 * getstudentdata build a one-element JSON array in the jsonArray field and start SendPostRequest.
 * The teacher-code lookup in lGetSchool answers asynchronously into resval and rescode, so a code
 * is usually confirmed over two taps. A numeric reply from the save call becomes the UID kept in
 * preferences and the local database.
 */
package dravadex.geosurvey.Activities.Profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.Activities.Settings.VerifyChar;
import dravadex.geosurvey.Interfaces.GetSchool;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetSetACYear;
import dravadex.geosurvey.comman.GetSetMobileNo;
import dravadex.geosurvey.comman.Globals;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText edName,edDivision,edRollNo , edOTP,edMailId;
    long StreamNo,MediumId,ACYear;
    JSONArray jsArray = new JSONArray();
    private Button mButton;
    String  PhoneNo = "";
    Integer UID = 0;
    String webresult = "";
    Connectivity connectivity;
    Boolean conn;
    Spinner spinner1,spinner2,spinnerACYear;
    TextView tvschool,conschool;
    CheckBox chkconfirmschool;
    VerifyChar verifyChar;
    URL url;
    JSONArray jsonArray;
    String TOTP = "";
    String Token = "", AndroidDeviceId = "", AppVersion = "", AppURL = "";
    /**
     * resval holds the last verdict from the server callback (1 school found, -1 unknown).
     * resvalue is the verdict for the current tap: 0 lets the record be sent, 1 asks for the
     * confirm checkbox, -1 blocks it.
     */
    int resval = 0,resvalue=0;int lACYear;
    /**
     * resmsg becomes "Verifying" once a lookup has no usable verdict. rescode is the code the last
     * successful reply answered, so lGetSchool can tell whether resval belongs to the code being
     * checked.
     */
    String resmsg = "", rescode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_profile);
        AppURL = new Globals(this).app_url;
        AppVersion = new GetAppVersion().getversioninformation(this);

        // Phone number, token and device id are read once here and reused for every submission and
        // for the local insert after a successful save.
        PhoneNo = new GetSetMobileNo().getMobileNo(this, "SP_MobileNo");
        Token = getToken("SP_Token");
        AndroidDeviceId = getAndroidDeviceId();
        mButton = (Button) findViewById(R.id.buttonNext);
        conschool = (TextView) findViewById(R.id.conschool);
        mButton.setOnClickListener(this);
        connectivity = new Connectivity();
        // Connectivity is read here for the toast below, and again on every tap in onClick.
        conn = connectivity.isConnected(this);
        verifyChar = new VerifyChar();
        tvschool = (TextView) findViewById(R.id.tvschool);
        if (!conn) {
            Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
        chkconfirmschool = (CheckBox) findViewById(R.id.chkconfirmschool);
        showalermsg();
    }

    /**
     * Shows the r4 layout while the teacher code field is empty and hides it otherwise. It only
     * runs from onCreate, so it reflects the field's content at creation time.
     */
    public void showalermsg(){
        RelativeLayout r4 = (RelativeLayout) findViewById(R.id.r4);
         edOTP = (EditText) findViewById(R.id.edOTP);

         TOTP = edOTP.getText().toString().toUpperCase().trim();
        if (TOTP.equalsIgnoreCase("")) {
            r4.setVisibility(View.VISIBLE);
        }
        else {
            r4.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view)
    {
        conn = connectivity.isConnected(this);
        if (conn) {
            jsArray = getstudentdata();
        } else {
            Toast.makeText(this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads every field and spinner afresh on each tap. It settles the teacher-code verdict first,
     * then runs the form checks. It returns the jsonArray field, which stays null until a
     * submission is first built.
     */
    public JSONArray getstudentdata()
    {
        edName =(EditText)findViewById(R.id.edName);
        edRollNo = (EditText)findViewById(R.id.edRollNo);
        edDivision = (EditText)findViewById(R.id.edDivision);
        edOTP = (EditText)findViewById(R.id.edOTP);

        spinner1 = (Spinner) findViewById(R.id.spinner1);
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        StreamNo = spinner1.getSelectedItemId();
        MediumId= spinner2.getSelectedItemId();

        spinnerACYear = (Spinner) findViewById(R.id.spinnerACYear);
        // The spinner's item id is used directly; 0 is rejected below as "not selected", and the
        // nonzero value picks the year further down.
        ACYear = spinnerACYear.getSelectedItemId();
        int acYearIndex = (int) ACYear;
        edMailId =(EditText)findViewById(R.id.edMailId);

        TOTP = edOTP.getText().toString().toUpperCase().trim();

        boolean efnm = verifyChar.IsAlphaStr(edName.getText().toString());
        // The code check runs before the form checks, so a lookup request goes out even when a
        // later field is rejected. An empty code skips the lookup and allows submission.
        if (TOTP.length() > 0)
        {
            // a teacher's code must end with a digit
            if (!Character.isDigit(TOTP.charAt(TOTP.length() - 1)))
            {
                tvschool.setText("Invalid Teacher's Code");
                tvschool.setTextColor(getResources().getColor(R.color.colorRed));
                 resvalue = -1;
            } else {
                if (conn) {

                     // Example: the first tap with "AB12" gets 0 because no reply for "AB12" has
                     // arrived, so resvalue becomes -1. After the reply names a school, the next
                     // tap gets 1: checked box gives 0 (send), unchecked gives 1 (prompt).
                     resvalue = lGetSchool(TOTP);
                     if (resvalue == 1)
                     {
                         if (chkconfirmschool.isChecked())
                         {
                            resvalue = 0;
                         }
                         else
                         {
                             resvalue = 1;
                         }
                     }
                     else
                     {
                         resvalue = -1;
                         resmsg = "Verifying";
                     }
                }
            }
        }
        else {
            resvalue = 0;
        }

        // Only the first failing check reports an error; nothing is sent unless all pass.
        if (!efnm) {
            edName.setError("Special Characters,Numbers and blank fields are not allowed here");
            edName.requestFocus();
        } else if (edName.getText().toString().length() < 3) {
            edName.setError("Please Enter Name of the Student");
            edName.requestFocus();
        } else if (StreamNo == 0) {
            Toast.makeText(this, "Please Select Stream of the Student", Toast.LENGTH_SHORT).show();
        } else if (MediumId == 0) {
            Toast.makeText(this, "Please Select Medium of the Student", Toast.LENGTH_SHORT).show();
        } else if (edRollNo.getText().toString().length() < 1||edRollNo.getText().toString().equalsIgnoreCase("0")) {
            edRollNo.setError("Please Enter Roll Number of the Student");
            edRollNo.requestFocus();
        } else if (!(edMailId.getText().toString().trim()).matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
            edMailId.setError("Please Enter Valid Email Id of the Student");
            edMailId.requestFocus();
        } else if (edDivision.getText().toString().length() < 1) {
            edDivision.setError("Please Enter Division of the Student");
            edDivision.requestFocus();
        } else if (ACYear == 0) {
            Toast.makeText(this, "Please Select Academic Year of the Student", Toast.LENGTH_SHORT).show();
        } else {
            // Reached only when the whole form is valid; resvalue now decides between prompting,
            // showing a code message, or sending.
            if(resvalue ==1)
            {
                conschool.setText("Check This is my school to confirm.");
                conschool.setTextColor(getResources().getColor(R.color.colorRed));
            }
            else  if(resvalue ==-1)
            {
               // The message depends only on resmsg. An empty value shows the invalid-code text;
               // once "Verifying" has been set, the pending text is shown instead.
               if(resmsg.equalsIgnoreCase(""))
               {
                   tvschool.setText("Invalid Teacher's Code");
                   tvschool.setTextColor(getResources().getColor(R.color.colorRed));
               }
               else {

                   tvschool.setText("Verifying Teacher Code");
               }
            }
            else
            {
                GetSetACYear getSetACYear = new GetSetACYear();
                Integer iACID = 0;
                 String strACyear    = "2020";
                          // ACYear is already known nonzero here: index 1 maps to 2020 and any
                          // other index maps to 2021. The chosen year is saved under SP_ACYear
                          // before sending.
                          if(acYearIndex==1){
                       iACID    = Integer.parseInt(strACyear);
                       strACyear    = "2020";
                       getSetACYear.setACYear(this, "SP_ACYear", iACID);
                    }else{
                        strACyear    = "2021";
                       iACID    = Integer.parseInt(strACyear);
                       getSetACYear.setACYear(this, "SP_ACYear", iACID);
                   }

                // A fresh array is built per submission. SendPostRequest reads this field on its
                // background thread, so it must be filled before execute is called.
                jsonArray = new JSONArray();
                try {
                    JSONObject object = new JSONObject();
                    object.put("Name", this.edName.getText().toString().toUpperCase());
                    object.put("Mobile", this.PhoneNo);
                    object.put("Stream", this.StreamNo);
                    object.put("Medium", this.MediumId);
                    object.put("RollNo", this.edRollNo.getText().toString());
                    object.put("Mail", this.edMailId.getText().toString());
                    object.put("Division", this.edDivision.getText().toString());
                    object.put("TeacherOTP", this.edOTP.getText().toString().toUpperCase());
                    object.put("StudToken",this.Token);
                    object.put("AndroidDeviceId",this.AndroidDeviceId);
                    // The year number, not the spinner index, is what the server receives.
                    object.put("ACYear",iACID);
                    jsonArray.put(object);

                    new SendPostRequest().execute();
                }
                catch (Exception ex)
                {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
                }
            }


        }
        return jsonArray;
    }

    /**
     * Stores an int in the "AppSettings" preferences; apply writes asynchronously.
     */
    public void setIntSP(String key, int valueMedium) {
        SharedPreferences preferences = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, valueMedium);
        editor.apply();
    }


    /**
     * Fires an asynchronous lookup for the code and returns at once with whatever verdict earlier
     * replies left behind.
     */
    public Integer lGetSchool(String code) {

       RestAdapter restAdapter = new RestAdapter.Builder()
               .setEndpoint(AppURL)
               .build();
       //Creating an object of our api interface
      GetSchool api = restAdapter.create(GetSchool.class);

       // getschool takes a callback, so resval, the tvschool text and the checkbox are updated
       // whenever the response arrives. What is returned is the verdict of an earlier reply for
       // this same code, or 0 while none has come.
       api.getschool(code,AppVersion,new Callback<Response>() {
                         @Override
                         public void success(Response result, Response response) {
                             try {
                                 //Initializing buffered reader
                                 BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                                 //Reading the output in the string
                                 webresult = reader.readLine();
                                 // rescode is set only after the body was read, so it always pairs
                                 // with the resval written just below.
                                 rescode = code;

                                 TextView textView = (TextView) findViewById(R.id.tvschool);
                                 // The server answers "-1" for an unknown code, and an empty reply
                                 // names no school either. Any other first line is treated as the
                                 // school name and shown so the user can confirm it with the checkbox.
                                 if(webresult == null || webresult.equalsIgnoreCase("-1")) {
                                     chkconfirmschool.setVisibility(View.GONE);
                                     textView.setText("Invalid Teacher's Code");
                                     textView.setTextColor(getResources().getColor(R.color.colorRed));
                                     resval = -1;
                                 }
                                 else {
                                     chkconfirmschool.setVisibility(View.VISIBLE);
                                     textView.setText(webresult);
                                     textView.setTextColor(getResources().getColor(R.color.colorAccent));
                                     resval = 1;
                                 }
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                         }

                         @Override
                         public void failure(RetrofitError error) {
                             Toast.makeText(ProfileActivity.this,"Please Check Internet Connection",Toast.LENGTH_LONG).show();

                         }
                     }
       );
        // Example: if the last reply was for "AB12" with resval 1, a call with "AB12" returns 1,
        // while "CD34" returns 0.
        return code.equals(rescode) ? resval : 0;
    }

    /**
     * The back key is ignored, so this screen can only be left through a successful registration.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Sends jsonArray to the save endpoint off the UI thread and, on a numeric reply, records the
     * new student and opens InitializeActivity.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created with the activity as context when the task object is constructed.
         */
        private ProgressDialog dialog = new ProgressDialog(ProfileActivity.this);

        @Override
        protected void onPreExecute() {

            this.dialog.setMessage("Please Wait...");
            this.dialog.setIndeterminate(false);
            this.dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
            // A non-cancelable dialog blocks further taps until onPostExecute dismisses it.
            this.dialog.setCancelable(false);
            this.dialog.show();

        }

        @Override
        protected String doInBackground(String... paramas) {

            try {
                // The app version travels as a query parameter; the record goes in the body.
                url = new URL(AppURL + "SaveStudentReg.php?AppVersion=" + AppVersion);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the raw JSON array text in UTF-8, not form-encoded.
                writer.write(jsonArray.toString());

                writer.flush();
                writer.close();
                os.close();
                // Reading the response code completes the request; both timeouts are 15 seconds.
                int responseCode = conn.getResponseCode();

                conn.getResponseMessage();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();

                } else {
                    // "-1" stands for a non-200 status and is handled the same way as a server
                    // reply of "-1".
                    return "-1";
                }
            } catch (Exception e) {
                // On any exception the message becomes the result; String.valueOf turns a missing
                // message into "null". Such text passes the "-1" test but fails parseInt below, so
                // it only gets logged.
                return String.valueOf(e.getMessage());
            }

        }

        @Override
        protected void onPostExecute(String result)
        {
            this.dialog.dismiss();
            // Only an exact "-1" produces the failure toast; other non-numeric results fall to the
            // NumberFormatException catch.
            if (result.equalsIgnoreCase("-1")) {

                Toast.makeText(ProfileActivity.this, "Unable to Register...", Toast.LENGTH_SHORT ).show();
            } else
                {
                    try
                    {
                        // The server's first line must be an integer; it becomes the student UID
                        // stored under SP_UID.
                        UID = Integer.parseInt(result);
                        setIntSP("SP_UID", UID);
                        AllDB allDB  = new AllDB(ProfileActivity.this);
                        // The local row uses the same upper-cased name as the posted record, plus
                        // the trailing flag value 1.
                        allDB.InsertStudent(UID,PhoneNo,edName.getText().toString().toUpperCase(),StreamNo,MediumId,edRollNo.getText().toString(),edMailId.getText().toString(),edDivision.getText().toString(),edOTP.getText().toString(),1 );

                        int Medium;
                        // MediumId 1 maps to survey medium 0, and any other selection maps to 1.
                        if (MediumId == 1) {
                            Medium = 0;
                        } else {
                            Medium = 1;
                        }
                        ShsetSurveyMedium("SurveyMedium", Medium);
                        // InitializeActivity is started without finishing this activity.
                        Intent i = new Intent(ProfileActivity.this, InitializeActivity.class);
                        startActivity(i);
                    }
                    catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }
    }

    /**
     * Writes to the same "AppSettings" store as setIntSP.
     */
    public void ShsetSurveyMedium(String key, int valueMedium) {
        SharedPreferences preferences = this.getSharedPreferences("AppSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key,valueMedium);
        editor.apply();
    }

    /**
     * Reads from the "NotiSettings" preferences, giving "" when the key was never written.
     */
    public String getToken(String key) {
        SharedPreferences prefs =  this.getSharedPreferences("NotiSettings", MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * Returns the platform ANDROID_ID, sent as AndroidDeviceId with the registration.
     */
    public String getAndroidDeviceId()
    {
        return Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
    }
}
