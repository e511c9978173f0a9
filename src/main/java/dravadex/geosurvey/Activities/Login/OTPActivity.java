/*
 * Runs the phone-number verification screen, from checking the entered code to deciding where the
 * user goes next. The user types a code, which is compared locally with the one passed in through
 * the intent. After a match, chkdupStudent asks the app server about the number and device and
 * acts on each Retval in the reply. It opens the profile screen, asks for confirmation before
 * logging in, or logs in directly. doLogin stores the student locally, writes preferences and
 * fires a token or login update to the server. It then opens either initialization or
 * academic-year selection, depending on the saved academic year. Two AsyncTask classes call an
 * external OTP service over plain URL connections and share the static URL, connection and reader
 * fields.
 */
package dravadex.geosurvey.Activities.Login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Profile.ProfileActivity;
import dravadex.geosurvey.Interfaces.GetDupStudentCnt;
import dravadex.geosurvey.Interfaces.SendNotification;
import dravadex.geosurvey.Interfaces.UpdateToken;
import dravadex.geosurvey.Interfaces.Updatelogout;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetOTP;
import dravadex.geosurvey.comman.GetSetACYear;
import dravadex.geosurvey.comman.GetSetMobileNo;
import dravadex.geosurvey.comman.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for the Next button. The resend and change-number links get their own
 * anonymous listeners.
 */
public class OTPActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mButton;
    /**
     * Mobile number taken from the "phoneNo" intent extra. It is shown on screen, sent to the
     * server and written to SP_MobileNo on the Retval 1 path.
     */
    String PhoneNo = "";
    EditText editOTP;
    String edOTP;
    /**
     * Expected code from the "OTP" intent extra. onClick compares the typed code against it, so it
     * may be null if the extra is absent.
     */
    String OTP;
    /**
     * Sent as the authkey query parameter by both VerifyOTPRequest and ResendOTPRequest.
     */
    static String authkey = "YOUR_MSG91_AUTHKEY";
    TextView tv1;
    String ResType;
    /**
     * These three static fields are shared by both AsyncTask classes and by every instance, so
     * overlapping tasks would overwrite each other's connection and reader.
     */
    static URL myURL;
    static URLConnection myURLConnection;
    static BufferedReader reader;
    static String verifymainUrl = "";
    static String resendUrl = "";
    String webresult;
    Connectivity connectivity;
    /**
     * Result of the most recent connectivity check. The confirmation dialog reads this cached
     * value rather than checking again.
     */
    Boolean conn;
    JSONArray Studentarray = null;
    JSONArray ACYeararray = null;
    /**
     * Keys used to read the server's JSON reply in chkdupStudent. TAG_RESULTS names the array and
     * the rest name fields of each element.
     */
    private static final String TAG_RESULTS = "resStudent";
    private static final String TAG_RESULTS1 = "resACYear";
    private static final String TAG_StudentId = "StudentId";
    private static final String TAG_ACYear = "ACYear";
    private static final String TAG_Retval = "Retval";
    private static final String TAG_MobileNo = "MobileNo";
    private static final String TAG_Name = "Name";
    private static final String TAG_Stream = "Stream";
    private static final String TAG_Medium = "Medium";
    private static final String TAG_RollNo = "RollNo";
    private static final String TAG_MailId = "MailId";
    private static final String TAG_Division = "Division";
    private static final String TAG_TeacherOTP = "TeacherOTP";
    private static final String TAG_schoolname = "schoolname";
    /**
     * Base endpoint for every Retrofit adapter built here, read from Globals in onCreate.
     */
    String AppURL = "";
    Integer statuscode = 0;
    String ResMessage = "";
    /**
     * Push token read from NotiSettings, or "" when none is stored. doLogin uses it to choose
     * between UpdateToken and UpdateLogin.
     */
    String Token = "";
    String AndroidId = "";
    String AppVersion = "";
    /**
     * Holds the last code produced by GenertaeOTP when the resend link is tapped.
     */
    String NewOTP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the framework rejects
        // the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide(); // This line hide the ActionBar
        setContentView(R.layout.activity_otp);
        // AppURL and AppVersion must be set before any button can trigger a Retrofit call, because
        // every request uses both.
        AppURL = new Globals(OTPActivity.this).app_url;
        AppVersion = new GetAppVersion().getversioninformation(OTPActivity.this);
        mButton = (Button) findViewById(R.id.buttonNext);
        mButton.setOnClickListener(this);
        Intent i = getIntent();
        PhoneNo = i.getStringExtra("phoneNo");
        OTP = i.getStringExtra("OTP");
        Token = getToken("SP_Token");
        AndroidId = getAndroidDeviceId();
        tv1 = (TextView) findViewById(R.id.textView1);
        tv1.setText("Verifying " + PhoneNo);
        connectivity = new Connectivity();
        conn = connectivity.isConnected(OTPActivity.this);
        // A missing connection only produces a warning here. The screen still loads, and each
        // action checks connectivity again itself.
        if (!conn) {
            Toast.makeText(OTPActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // These two calls only attach click listeners to the resend and change-number texts, so
        // they must run after setContentView.
        resendotp();
        ChangePhnNo();
    }

    @Override
    public void onClick(View v) {
        // editOTP is assigned only here. VerifyOTPRequest reads this field, so it needs a click to
        // have happened first.
        editOTP = (EditText) findViewById(R.id.editOTP);
        edOTP = editOTP.getText().toString().trim();
        // Only length is checked before comparison. For example, "12" fails here, while "12ab"
        // passes on to the match test.
        if (edOTP.length() < 4) {
            editOTP.setError("Please Enter Four Digit OTP");
        } else {
            // The comparison ignores case, so "ab3d" matches an expected "AB3D". If the intent
            // carried no OTP, equalsIgnoreCase(null) returns false and the user sees "OTP Not
            // Matched".
            if (!edOTP.equalsIgnoreCase(OTP)) {
                editOTP.setError("OTP Not Matched");
            } else {
                connectivity = new Connectivity();
                conn = connectivity.isConnected(OTPActivity.this);
                if (conn) {
                    chkdupStudent(PhoneNo, AndroidId);
                } else {
                    Toast.makeText(OTPActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Wires the resend link. When online, a tap creates a new code and passes it, together with
     * the number, to GetOTP.
     */
    public void resendotp() {
        TextView textView = (TextView) findViewById(R.id.textResend);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectivity = new Connectivity();
                conn = connectivity.isConnected(OTPActivity.this);
                if (conn) {
                    NewOTP = GenertaeOTP();
                    GetOTP gotp = new GetOTP(OTPActivity.this);
                    gotp.lGetOTP(PhoneNo, 1, NewOTP);
                } else {
                    Toast.makeText(OTPActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wires the change-number link to open PhoneNoActivity. This activity is not finished, so it
     * stays on the back stack.
     */
    public void ChangePhnNo() {
        TextView tv = (TextView) findViewById(R.id.textChangeNo);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OTPActivity.this, PhoneNoActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Asynchronous Retrofit call whose callback acts on each element of the resStudent array. With
     * several elements, each one runs its own branch, so several screens could be started one
     * after another.
     */
    public void chkdupStudent(String MobileNo, String AndroidId) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppURL)
                .build();
        GetDupStudentCnt api = restAdapter.create(GetDupStudentCnt.class);
        api.ChkStudentRegistered(
                MobileNo,
                AndroidId,
                AppVersion,
                new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        // Records the HTTP status in a field. The branch taken depends only on
                        // Retval in the body.
                        statuscode = response.getStatus();
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            // Only the first line of the body is read. A reply split over several
                            // lines would fail JSON parsing and end up in the toast below.
                            webresult = reader.readLine();
                            try {
                                JSONObject json = new JSONObject(webresult);
                                Studentarray = json.getJSONArray(TAG_RESULTS);
                                for (int i = 0; i < Studentarray.length(); i++) {
                                    JSONObject c = Studentarray.getJSONObject(i);
                                    int Retval;
                                    Retval = c.getInt(TAG_Retval);
                                    // Case1: Next Screen Profile
                                    if (Retval==1) {
                                        // The Retval 1 path saves the number the user typed and
                                        // opens the profile screen without calling doLogin.
                                        new GetSetMobileNo().setMobileNo(OTPActivity.this,"SP_MobileNo",PhoneNo);
                                        Intent intent = new Intent(OTPActivity.this, ProfileActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // Case2: Proceed and Message
                                        if (Retval == 5) {
                                            // Retval 5 reads the full student record up front,
                                            // because the dialog's click handler runs later and
                                            // needs final copies.
                                            final Integer StudentId = c.getInt(TAG_StudentId);
                                            final String MobileNo = c.getString(TAG_MobileNo);
                                            final String Name = c.getString(TAG_Name);
                                            final long Stream = c.getLong(TAG_Stream);
                                            final long Medium = c.getLong(TAG_Medium);
                                            final String RollNo = c.getString(TAG_RollNo);
                                            final String MailId = c.getString(TAG_MailId);
                                            final String Division = c.getString(TAG_Division);
                                            final String TeacherOTP = c.getString(TAG_TeacherOTP);
                                            String ACYear = c.getString(TAG_ACYear);
                                            // A missing or non-numeric ACYear, for example "abc",
                                            // leaves the year at 0. doLogin later treats 0 as "no
                                            // year" and opens ACYearActivity.
                                            Integer iACYear = 0;
                                            try {
                                                iACYear = Integer.parseInt(ACYear);
                                            } catch (Exception ex) {
                                            }
                                            // The year and the server-supplied mobile number are
                                            // saved before the dialog appears, so they persist
                                            // even if the user cancels.
                                            new GetSetACYear().setACYear(OTPActivity.this,"SP_ACYear",iACYear);
                                            new GetSetMobileNo().setMobileNo(OTPActivity.this,"SP_MobileNo",MobileNo);
                                            final Dialog dialog = new Dialog(OTPActivity.this);
                                            dialog.setContentView(R.layout.alertnoti);
                                            Button dialogOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                                            Button dialogCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
                                            dialogOK.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // On OK, a notification is sent for this student and
                                                    // the login proceeds. Both server calls are
                                                    // asynchronous and their results are not awaited.
                                                    if (conn) {
                                                        SendNotification(StudentId);
                                                        doLogin(StudentId, MobileNo, Name, Stream, Medium, RollNo, MailId, Division, TeacherOTP);
                                                    }else{
                                                        Toast.makeText(OTPActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                            // Cancel opens PhoneNoActivity and leaves the dialog
                                            // and this activity in place.
                                            dialogCancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(OTPActivity.this, PhoneNoActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            // Case3: Proceed
                                            final Integer StudentId = c.getInt(TAG_StudentId);
                                            final String MobileNo = c.getString(TAG_MobileNo);
                                            final String Name = c.getString(TAG_Name);
                                            final long Stream = c.getLong(TAG_Stream);
                                            final long Medium = c.getLong(TAG_Medium);
                                            final String RollNo = c.getString(TAG_RollNo);
                                            final String MailId = c.getString(TAG_MailId);
                                            final String Division = c.getString(TAG_Division);
                                            final String TeacherOTP = c.getString(TAG_TeacherOTP);
                                            String ACYear = c.getString(TAG_ACYear);
                                            Integer iACYear = 0;
                                            try {
                                                iACYear = Integer.parseInt(ACYear);
                                            } catch (Exception ex) {
                                            }
                                            new GetSetACYear().setACYear(OTPActivity.this,"SP_ACYear",iACYear);
                                            new GetSetMobileNo().setMobileNo(OTPActivity.this,"SP_MobileNo",MobileNo);
                                            doLogin(StudentId, MobileNo, Name, Stream, Medium, RollNo, MailId, Division, TeacherOTP);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // Any JSON problem is caught here and shown as a toast with the
                                // exception message, for example a missing key in an element.
                                Toast.makeText(OTPActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            // An unreadable body is only printed, so the user sees no message in
                            // that case.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(OTPActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Exceptions from the database insert or the medium write are printed and then ignored. The
     * UID write, the server update and the navigation still happen after a failed insert.
     */
    public void doLogin(Integer StudentId, String MobileNo, String Name, long Stream, long Medium, String RollNo, String MailId, String Division, String TeacherOTP) {
        try {
            AllDB db = new AllDB(OTPActivity.this);
            db.InsertStudent(StudentId, MobileNo, Name, Stream, Medium, RollNo, MailId, Division, TeacherOTP, 1);
            // Maps Medium to the SurveyMedium flag: 1 becomes 0 and any other value becomes 1. For
            // example, Medium 2 stores 1.
            ShsetSurveyMedium("SurveyMedium", (Medium == 1 ? 0 : 1));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setIntSP("SP_UID", StudentId);
        // With a stored push token the server gets the token and device id. Without one it gets a
        // plain login flag of 1.
        if (!Token.equalsIgnoreCase("")) {
            UpdateToken(StudentId, Token, AndroidId);
        } else {
            UpdateLogin(StudentId, 1);
        }
        // Reads back the year that the calling branch stored just before. A nonzero year skips
        // year selection and passes Downloadresponse 1 to InitializeActivity.
        if (new GetSetACYear().getACYear(OTPActivity.this,"SP_ACYear")!=0){
            Intent intent = new Intent(OTPActivity.this, InitializeActivity.class);
            intent.putExtra("Downloadresponse", 1);
            startActivity(intent);
        }
        else {
            // Year 0 sends the user to pick an academic year, passing the typed number and the
            // student id.
            Intent intent = new Intent(OTPActivity.this, ACYearActivity.class);
            intent.putExtra("phoneNo", PhoneNo);
            intent.putExtra("StudId", StudentId);
            startActivity(intent);
        }
    }

    /**
     * Writes an int to the AppSettings file with apply(), which updates memory at once and saves
     * to disk in the background.
     */
    public void setIntSP(String key, int value1) {
        SharedPreferences ShpPref = getSharedPreferences("AppSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = ShpPref.edit();
        editor.putInt(key, value1);
        editor.apply();
    }

    /**
     * Performs the same AppSettings write as setIntSP. It is kept separate for the survey medium
     * key.
     */
    public void ShsetSurveyMedium(String key, int value1) {
        SharedPreferences ShpPref = getSharedPreferences("AppSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = ShpPref.edit();
        editor.putInt(key, value1);
        editor.apply();
    }

    /**
     * Returns "" when the key is absent, which doLogin reads as "no token".
     */
    public String getToken(String key) {
        SharedPreferences ShpPref = getSharedPreferences("NotiSettings", MODE_PRIVATE);
        return ShpPref.getString(key, "");
    }

    /**
     * Sends the token, device id and app version for the student without waiting for the result. A
     * successful reply's first line is kept in webresult.
     */
    public void UpdateToken(Integer StudentId, String Token, String AndroidId) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppURL)
                .build();
        UpdateToken api = restAdapter.create(UpdateToken.class);
        api.UpdateToken(
                StudentId.toString(),
                Token,
                AndroidId.toString(),
                AppVersion,
                new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            webresult = reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(OTPActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Sends the student id and login flag as strings. The reply is read and discarded, and only a
     * failure reaches the user as a toast.
     */
    public void UpdateLogin(Integer StudentId, Integer Login) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppURL)
                .build();
        Updatelogout api = restAdapter.create(Updatelogout.class);
        api.UpdateLogout(
                StudentId.toString(),
                Login.toString(),
                AppVersion,
                new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(OTPActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Returns the platform's per-device ANDROID_ID. It is sent with the duplicate check and the
     * token update.
     */
    public String getAndroidDeviceId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Asks the server to notify about this student. It is called from the Retval 5 confirmation
     * before doLogin.
     */
    public void SendNotification(Integer StudentId) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppURL)
                .build();
        SendNotification api = restAdapter.create(SendNotification.class);
        api.SendNotification(
                StudentId.toString(),
                AppVersion,
                new retrofit.Callback<Response>() {
                    @Override
                    public void success(Response result, Response response) {
                        BufferedReader reader = null;
                        try {
                            reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                            reader.readLine();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(OTPActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    /**
     * Stores in NewOTP the string that RandomString returns for argument 4, and returns it.
     */
    public String GenertaeOTP() {
        NewOTP = "";
        RandomString rs = new RandomString();
        NewOTP = rs.getAlphaNumericString(4);
        return NewOTP;
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Verifies the typed code with the external OTP service. On success, or on an already-verified
     * number, it moves on to chkdupStudent.
     */
    public class VerifyOTPRequest extends AsyncTask<String, Void, String> {
        /**
         * The dialog is created with the activity context when the task is constructed, so the
         * task must be built on a live activity.
         */
        private ProgressDialog dialog = new ProgressDialog(OTPActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please Wait...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner cannot be cancelled by the user. It closes only when onPostExecute runs.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            verifymainUrl = "";
            // Reads the EditText from the worker thread. It depends on onClick having assigned
            // editOTP beforehand.
            edOTP = editOTP.getText().toString().trim();
            // Builds the query from the fixed prefix 91 plus PhoneNo, then the typed code and the
            // auth key. None of these are URL-encoded.
            String mainUrl1 = "mobile=91" + PhoneNo;
            String mainUrl2 = "&otp=" + edOTP;
            String mainUrl3 = "&authkey=" + authkey;
            verifymainUrl = "https://api.msg91.com/api/v5/otp/verify?" + mainUrl1 + mainUrl2 + mainUrl3;
            String result = "";
            try {
                myURL = new URL(verifymainUrl);
                myURLConnection = myURL.openConnection();
                myURLConnection.connect();
                reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream()));
                result = reader.readLine();
                reader.close();
            } catch (IOException ex) {
                // On an I/O error, the exception message becomes the result. It then fails JSON
                // parsing in onPostExecute and is reported by that catch. A null message makes the
                // JSONObject constructor throw, which is caught there as well.
                result = ex.getMessage();
            }
            return (result);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            try {
                JSONObject json = new JSONObject(result);
                ResType = json.getString("type");
                // A "type" of success continues to the server check. Any other type shows the
                // service's message, except one exact text that is also treated as verified.
                if (ResType.equalsIgnoreCase("success")) {
                    //All Good Process with next Activity
                    chkdupStudent(PhoneNo, AndroidId);
                } else {
                    ResMessage = json.getString("message");
                    if (ResMessage.equalsIgnoreCase("Mobile no. already verified")) {
                        chkdupStudent(PhoneNo, AndroidId);
                    } else {
                        Toast.makeText(OTPActivity.this, ResMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ResMessage = ex.getMessage();
                Toast.makeText(OTPActivity.this, ResMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks the external OTP service to resend the code for PhoneNo and shows the service's reply
     * message whether or not it succeeded.
     */
    public class ResendOTPRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(OTPActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please Wait...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            resendUrl = "";
            String mainUrl1 = "mobile=91" + PhoneNo;
            String mainUrl2 = "&authkey=" + authkey;
            // The retry URL has the same number and key as the verify request but no otp
            // parameter.
            resendUrl = "https://api.msg91.com/api/v5/otp/retry?" + mainUrl1 + mainUrl2;
            String result = "";
            try {
                myURL = new URL(resendUrl);
                myURLConnection = myURL.openConnection();
                myURLConnection.connect();
                reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream()));
                result = reader.readLine();
                reader.close();
            } catch (IOException ex) {
                // An I/O failure ends up in the catch of onPostExecute, the same as in
                // VerifyOTPRequest.
                result = ex.getMessage();
            }
            return (result);
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            JSONObject json = null;
            try {
                json = new JSONObject(result);
                ResType = json.getString("type");
                // Both branches show the "message" field. A reply without that key falls into the
                // catch, and its exception text is shown instead.
                if (ResType.equalsIgnoreCase("success")) {
                    ResMessage = json.getString("message");
                    Toast.makeText(OTPActivity.this, ResMessage, Toast.LENGTH_SHORT).show();
                } else {
                    ResMessage = json.getString("message");
                    Toast.makeText(OTPActivity.this, ResMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ResMessage = ex.getMessage();
                Toast.makeText(OTPActivity.this, ResMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
