/*
 * Shows the locally stored profile of the current user and lets them enter, check and submit a
 * teacher code. onCreate reads the profile through AllDB, fills read-only fields and wires the
 * listeners. The code field's watcher enables the verify link once eight or more characters are
 * typed. The verify link asks the server, through the Retrofit GetSchool interface, for the school
 * matching the code, and ticking the confirm box swaps buttonNext1 for buttonNext. buttonNext runs
 * UpdateOTPPostRequest, which posts the code and, on any reply other than "-1", saves it locally
 * and opens MainActivity. lUID, AppURL and AppVersion are set in onCreate before any listener can
 * run.
 */
package dravadex.geosurvey.Activities.Dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Interfaces.GetSchool;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetAppVersion;
import dravadex.geosurvey.comman.GetSetACYear;
import dravadex.geosurvey.comman.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateTeacherOTPActivity extends AppCompatActivity {

    /**
     * The edStream, edMedium and edACYear fields show the text of the hidden spinners' selected
     * entries, so stream, medium and year appear as plain read-only text.
     */
    EditText edOTP, edName, edRollNo, edMailId, edDivision, edStream, edMedium, edACYear;
    Boolean conn;
    Connectivity connectivity;
    Button buttonNext, buttonNext1, buttonClose;
    /**
     * ACYear first holds the stored academic year, then is overwritten with the spinner position
     * derived from it in onCreate.
     */
    Integer lUID = 0, Stream = 0, Medium = 0, ACYear;
    /**
     * TeacherOTP holds the code loaded from the profile and later the code being submitted. TOTP
     * holds the code sent for school lookup, and webresult holds the first line of the lookup
     * reply.
     */
    String MobileNo = "", Name = "", RollNo = "", MailId = "", Division = "", TeacherOTP = "", TOTP = "", webresult = "";
    long StreamNo, MediumId;
    TextView tvverify, tvschool;
    Spinner spnStreamId, spnMediumId, spinnerACYear;
    CheckBox chkconfirmschool;
    HttpPost httppost;
    JSONArray jsonArray, jsArray = new JSONArray();
    URL url;
    String AppVersion = "", AppURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_teacher_otp);

        // Every field used by the listeners below is set here, before setContentView's views
        // receive any input.
        AllDB allDB=new AllDB(UpdateTeacherOTPActivity.this);
        // getIntSP returns 0 when no user id is stored, so the profile query then runs with id 0.
        lUID = getIntSP("SP_UID");
        AppURL = new Globals(UpdateTeacherOTPActivity.this).app_url;
        AppVersion = new GetAppVersion().getversioninformation(UpdateTeacherOTPActivity.this);
        ACYear = new GetSetACYear().getACYear(UpdateTeacherOTPActivity.this, "SP_ACYear");

        // The stored year is mapped to a spinner position. For example, 2020 gives position 1, and
        // any other value, including a missing one, gives position 2.
        if (ACYear == Integer.parseInt("2020"))
            ACYear = 1;
        else
            ACYear = 2;

        connectivity = new Connectivity();
        conn = connectivity.isConnected(UpdateTeacherOTPActivity.this);

        edName = findViewById(R.id.edName);
        spnStreamId = findViewById(R.id.spinner1);
        spnMediumId = findViewById(R.id.spinner2);
        spinnerACYear = findViewById(R.id.spinnerACYear);
        edRollNo = findViewById(R.id.edRollNo);
        edMailId = findViewById(R.id.edMailId);
        edDivision = findViewById(R.id.edDivision);
        edOTP = findViewById(R.id.edOTP);
        tvverify = findViewById(R.id.tvverify);

        edStream = findViewById(R.id.edStream);
        edMedium = findViewById(R.id.edMedium);
        edACYear = findViewById(R.id.edACYear);
        buttonNext = findViewById(R.id.buttonNext);
        buttonNext1 = findViewById(R.id.buttonNext1);
        buttonClose = findViewById(R.id.buttonClose);
        chkconfirmschool = findViewById(R.id.chkconfirmschool);
        tvschool = findViewById(R.id.tvschool);

        // Each column is read by position, so the column order of the GetProfile query must match
        // the indexes 0 to 7 used below.
        Cursor myProProfile = allDB.GetProfile(lUID);

        if (myProProfile != null) {
            if (myProProfile.getCount() > 0) {
                myProProfile.moveToFirst();
                // Every row overwrites the same fields, so if the query returns several rows the
                // last one wins. With no rows the fields keep their empty defaults.
                do {
                    MobileNo = myProProfile.getString(0);
                    Name = myProProfile.getString(1);
                    Stream = myProProfile.getInt(2);
                    Medium = myProProfile.getInt(3);
                    RollNo = myProProfile.getString(4);
                    MailId = myProProfile.getString(5);
                    Division = myProProfile.getString(6);
                    TeacherOTP = myProProfile.getString(7);
                    myProProfile.moveToNext();
                }
                while (myProProfile.isAfterLast() == false);
            }
            myProProfile.close();
        }

        edName.setText(Name);
        edRollNo.setText(RollNo);
        edMailId.setText(MailId);
        edDivision.setText(Division);
        edOTP.setText(TeacherOTP.toUpperCase());
        // The stored stream and medium numbers are used directly as spinner positions, so they
        // must lie within each spinner's entry count.
        spnStreamId.setSelection(Stream);
        spnMediumId.setSelection(Medium);
        spinnerACYear.setSelection(ACYear);
        spnStreamId.setEnabled(false);
        spnMediumId.setEnabled(false);
        spinnerACYear.setEnabled(false);
        spnStreamId.setVisibility(View.GONE);
        spnMediumId.setVisibility(View.GONE);
        spinnerACYear.setVisibility(View.GONE);
        edStream.setVisibility(View.VISIBLE);
        edMedium.setVisibility(View.VISIBLE);
        edACYear.setVisibility(View.VISIBLE);
        // The spinners stay hidden and are only used to turn a stored position into its label. For
        // example, Stream 2 copies the third entry's text into edStream.
        edStream.setText(spnStreamId.getSelectedItem().toString());
        edMedium.setText(spnMediumId.getSelectedItem().toString());
        edACYear.setText(spinnerACYear.getSelectedItem().toString());

        // TYPE_NULL stops the soft keyboard from editing these fields, which makes them
        // display-only.
        edName.setInputType(InputType.TYPE_NULL);
        edRollNo.setInputType(InputType.TYPE_NULL);
        edMailId.setInputType(InputType.TYPE_NULL);
        edDivision.setInputType(InputType.TYPE_NULL);
        edStream.setInputType(InputType.TYPE_NULL);
        edMedium.setInputType(InputType.TYPE_NULL);
        edACYear.setInputType(InputType.TYPE_NULL);

        // The checkbox's layout state picks which of the two buttons starts visible. The
        // stored-code check further down can override this choice.
        if (chkconfirmschool.isChecked()) {
            buttonNext1.setVisibility(View.GONE);
            buttonNext.setVisibility(View.VISIBLE);
        } else {
            buttonNext1.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.GONE);
        }

    chkconfirmschool.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (chkconfirmschool.isChecked()) {
                buttonNext1.setVisibility(View.GONE);
                buttonNext.setVisibility(View.VISIBLE);
            } else {
                buttonNext1.setVisibility(View.VISIBLE);
                buttonNext.setVisibility(View.GONE);
            }
        }
    });

        enableVerify();
        VerifySchool();

        // With no stored code, the user may type one and verify it. With a stored code, the field
        // is locked and the verify link and both buttons are hidden, so the code cannot be
        // submitted again from this screen.
        if(TeacherOTP.equalsIgnoreCase(""))
        {
            tvverify.setVisibility(View.VISIBLE);
            buttonNext1.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.GONE);
            edOTP.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        else
        {
            tvverify.setVisibility(View.GONE);
            buttonNext1.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
            edOTP.setInputType(InputType.TYPE_NULL);
        }

        ViewProfile();
        UpdateTeacherCode();
    }

    /**
     * Only wires the submit button. The network call happens when it is clicked.
     */
    public void UpdateTeacherCode()
    {
    buttonNext.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            // conn is read again at click time, so a connection that returns is seen.
            conn = connectivity.isConnected(UpdateTeacherOTPActivity.this);
            if (conn)
            {
                // A new task is created on every click, since an AsyncTask instance can run only
                // once.
                new UpdateTeacherOTPActivity.UpdateOTPPostRequest().execute();
            }
            else
            {
                Toast.makeText(UpdateTeacherOTPActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    });
    }

    /**
     * Reads an int from the private "AppSettings" preferences, defaulting to 0 when the key is
     * absent.
     */
    public int getIntSP(String key)
    {
        SharedPreferences pref = getSharedPreferences("AppSettings", MODE_PRIVATE);
        return pref.getInt(key, 0);
    }


    /**
     * Wires the Close button to open MainActivity.
     */
    public void ViewProfile()
    {
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                final Intent m = new Intent(UpdateTeacherOTPActivity.this , MainActivity.class);
                startActivity(m);
            }
        });
    }

    /**
     * Wires the verify link. The code is sent as typed, without trimming or changing its case.
     */
    public void VerifySchool()
    {
        tvverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                TOTP = edOTP.getText().toString();
                // Read again at click time, as for the Next button.
                conn = connectivity.isConnected(UpdateTeacherOTPActivity.this);
                if (conn)
                    lGetSchool(TOTP);
                else
                    Toast.makeText(UpdateTeacherOTPActivity.this, "Please Check Internet Connection", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Runs on every edit of the code field. Reaching eight characters only enables the controls;
     * visibility of buttonNext still follows the confirm checkbox.
     */
    public void enableVerify()
    {
        edOTP.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                int OTPCount = edOTP.getText().toString().length();

                // For example, typing the eighth character enables the verify link. Deleting back
                // to seven clears any shown school name and hides the checkbox, so a shorter code
                // cannot stay confirmed.
                if (OTPCount >= 8)
                {
                    buttonNext.setEnabled(true);
                    tvverify.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    tvverify.setEnabled(true);
                }
                else
                {
                    tvverify.setTextColor(getResources().getColor(R.color.colorborder));
                    tvverify.setEnabled(false);
                    tvschool.setText("");
                    chkconfirmschool.setVisibility(View.GONE);
                    buttonNext.setVisibility(View.GONE);
                    buttonNext1.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds a new RestAdapter for each lookup and calls GetSchool asynchronously. Retrofit
     * delivers the callback on the main thread, so the views can be updated directly in success
     * and failure.
     */
    public void lGetSchool(String TeacherOTP)
    {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(AppURL).build();

        GetSchool api = adapter.create(GetSchool.class);

        api.getschool(TeacherOTP, AppVersion, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                BufferedReader reader = null;
                try {
                    // The reply body is read only up to its first line. The reader is not closed
                    // here.
                    reader = new BufferedReader(new InputStreamReader(response.getBody().in()));
                    // Only the first line of the reply is used. "-1" or an empty reply means the
                    // code is unknown; anything else is taken as the school name.
                    webresult = reader.readLine();
                    if (webresult == null || webresult.equalsIgnoreCase("-1")) {
                        chkconfirmschool.setVisibility(View.GONE);
                        tvschool.setText("Invalid Teacher's Code");
                        tvschool.setTextColor(getResources().getColor(R.color.colorRed));
                    } else {
                        // The checkbox appears only after a school name comes back, so the user
                        // must see the school before submit can be shown.
                        chkconfirmschool.setVisibility(View.VISIBLE);
                        tvschool.setText(webresult);
                        tvschool.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Any Retrofit error, including an HTTP error status, shows the same connection
                // message.
                Toast.makeText(UpdateTeacherOTPActivity.this, "Please Check Internet Connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An inner class, so it reads and writes the activity's fields such as TeacherOTP, lUID and
     * httppost directly.
     */
    public class UpdateOTPPostRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = new ProgressDialog(UpdateTeacherOTPActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage("Please Wait...");
            this.dialog.setIndeterminate(false);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, which blocks further taps until onPostExecute
            // dismisses it.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream inputStream = null;
            // Stays "-1" when the request fails, as when the server refuses the update.
            String result = "-1";
            String url_select = "";
            try {

                // The code is trimmed and upper-cased before it is sent. For example, " ab12cd34 "
                // is sent as "AB12CD34".
                TeacherOTP = edOTP.getText().toString().trim().toUpperCase();
                // All parameters travel in the query string, so the POST itself has no body. Only
                // the code is URL-encoded; lUID and AppVersion are appended as they are.
                url_select = AppURL + "UpdateTeacherCode.php" +
                        "?TCode=" + URLEncoder.encode(TeacherOTP, "UTF-8") +
                        "&StudId=" + lUID +
                        "&AppVersion=" + AppVersion;
                httppost = new HttpPost(url_select);

                HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
                httppost.setHeader("Content-type", "application/json");
                try {
                    HttpResponse httpResponse = httpClient.execute(httppost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    inputStream = httpEntity.getContent();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    // Reads the whole body line by line, and the final trim removes the trailing
                    // newline added after the last line.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }
                    // The server's reply replaces the default, so a reply of exactly "-1" still
                    // counts as a refusal.
                    result = stringBuilder.toString().trim();
                } catch (Exception e) {
                    // A toast can only be shown on the main thread.
                    runOnUiThread(() -> Toast.makeText(UpdateTeacherOTPActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show());
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                            inputStream = null;
                        }
                    } catch (Exception ex) {
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // The raw server reply is shown first, whatever it contains, before it is checked.
                Toast.makeText(UpdateTeacherOTPActivity.this, result, Toast.LENGTH_SHORT).show();
                this.dialog.dismiss();

                // "-1" means the server refused the update or the request failed. In that case
                // the local profile is left unchanged.
                if (result.equalsIgnoreCase("-1")) {
                    Toast.makeText(UpdateTeacherOTPActivity.this, "Unable to Update Teacher Code...", Toast.LENGTH_SHORT).show();
                } else {
                    // The saved code is read from the field again and trimmed but keeps the case
                    // the user typed, unlike the upper-cased value that was sent.
                    TeacherOTP = edOTP.getText().toString().trim();
                    new AllDB(UpdateTeacherOTPActivity.this).UpdateTeacherCode(lUID, TeacherOTP);
                    // Setting the text fires the watcher again, which re-applies the enable rules
                    // for the new length.
                    edOTP.setText(TeacherOTP);
                    Toast.makeText(UpdateTeacherOTPActivity.this, "Teacher Code Updated Successfully.", Toast.LENGTH_SHORT).show();
                    buttonNext1.setVisibility(View.GONE);
                    Intent New = new Intent(UpdateTeacherOTPActivity.this, MainActivity.class);
                    startActivity(New);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
