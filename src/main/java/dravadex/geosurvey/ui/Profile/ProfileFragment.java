/*
 * Shows a read-only student profile, loaded from the local database for the user ID kept in the
 * "AppSettings" preferences, and lets the student enter a teacher code. The Verify link sends the
 * code through a Retrofit call that returns a school name. Once the student ticks the school
 * confirmation box, buttonNext sends the code to the server in an AsyncTask. A reply other than
 * "-1" then saves the code locally. onCreateView binds every view before calling the helper
 * methods that register listeners. Those listeners share fields such as TeacherOTP, TOTP, conn and
 * webresult with each other and with the task.
 */
package dravadex.geosurvey.ui.Profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment {

    private ProfileViewModel profileViewModel;
    HttpPost httppost;
    EditText edName,edRollNo,edMailId,edDivision,edOTP;
    EditText edStream,edMedium,edACYear;
    TextView tvverify,tvschool;
    Button buttonNext,buttonNext1,buttonClose;
    Spinner spnStreamId,spnMediumId,spinnerACYear;
    Connectivity connectivity;
    Boolean conn;
    /**
     * User ID read from preferences. It stays 0 when no "SP_UID" value is stored, and that 0 is
     * then used for the profile lookup and the update request.
     */
    Integer lUID=0;
    String MobileNo="",Name="";
    Integer Stream=0,Medium=0;
    /**
     * TeacherOTP holds the stored code, then the code typed for upload. TOTP holds the text sent
     * for verification. webresult holds the first line of the verify reply.
     */
    String RollNo="",MailId="",Division="",TeacherOTP="",TOTP="",webresult="";
    JSONArray jsArray = new JSONArray();
    /**
     * Holds the stored academic year at first, then is reused as the position to select in
     * spinnerACYear.
     */
    Integer ACYear;
    long MediumId=0,StreamNo;
    JSONArray jsonArray;
    URL url;
    String AppVersion="",AppURL="";
    CheckBox chkconfirmschool;
    String Schoolname="";

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        profileViewModel =
                ViewModelProviders.of(this).get(ProfileViewModel.class);

        View root = inflater.inflate(R.layout.activity_fragprofile, container, false);
        AllDB db = new AllDB(getActivity());
        lUID = getIntSP("SP_UID");
        AppURL = new Globals(getActivity()).app_url;
        AppVersion = new GetAppVersion().getversioninformation(getActivity());
        ACYear  = new GetSetACYear().getACYear(getActivity(),"SP_ACYear");

        // Maps the stored year to a spinner position: 2020 selects position 1, and any other
        // value, for example 2021, selects position 2. The int comparison unboxes ACYear.
        if(ACYear == Integer.parseInt("2020")) {
            ACYear = 1;
        }else{
            ACYear = 2;
        }


        connectivity = new Connectivity();
        // Connectivity is sampled here, and again by the click handlers below on every tap.
        conn = connectivity.isConnected(getActivity());

        edName = (EditText) root.findViewById(R.id.edName);
        spnStreamId = (Spinner) root.findViewById(R.id.spinner1);
        spnMediumId = (Spinner) root.findViewById(R.id.spinner2);
        spinnerACYear = (Spinner)root.findViewById(R.id.spinnerACYear);
        edRollNo = (EditText) root.findViewById(R.id.edRollNo);
        edMailId = (EditText)root. findViewById(R.id.edMailId);
        edDivision = (EditText) root.findViewById(R.id.edDivision);
        edOTP = (EditText)root. findViewById(R.id.edOTP);
        tvverify = (TextView)root. findViewById(R.id.tvverify);

        edStream = (EditText) root.findViewById(R.id.edStream);
        edMedium =  (EditText)root. findViewById(R.id.edMedium);
        edACYear = (EditText)root. findViewById(R.id.edACYear);
        buttonNext = (Button) root.findViewById(R.id.buttonNext);
        buttonNext1 = (Button)root. findViewById(R.id.buttonNext1);
        buttonClose = (Button) root.findViewById(R.id.buttonClose);
        chkconfirmschool = (CheckBox) root.findViewById(R.id.chkconfirmschool);
        tvschool = (TextView) root.findViewById(R.id.tvschool);

        // Columns are read by position (0 to 7), so they must follow the query's column order.
        // Each row overwrites the fields, so with several rows the last one wins. With no rows,
        // the defaults "" and 0 stay.
        Cursor c = db.GetProfile(lUID);
        if (c != null) {
            if (c.getCount() > 0) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    MobileNo = c.getString(0);
                    Name = c.getString(1);
                    Stream = c.getInt(2);
                    Medium = c.getInt(3);
                    RollNo = c.getString(4);
                    MailId = c.getString(5);
                    Division = c.getString(6);
                    TeacherOTP = c.getString(7);
                }
            }
            // The cursor is closed whether or not it had rows.
            c.close();
        }

        edName.setText(Name);
        edRollNo.setText(RollNo);
        edMailId.setText(MailId);
        edDivision.setText(Division);
        // The stored code is shown in upper case, which matches how buttonNext upper-cases it
        // before upload.
        edOTP.setText(TeacherOTP.toUpperCase());
        // Stream and Medium are used directly as spinner positions, so the stored numbers must
        // match the spinners' item order.
        spnStreamId.setSelection(Stream);
        spnMediumId.setSelection(Medium);
        spinnerACYear.setSelection(ACYear);
        spnStreamId.setEnabled(false);
        spnMediumId.setEnabled(false);
        spinnerACYear.setEnabled(false);

        // The spinners are only used to turn positions into labels; their hidden selections are
        // copied into the visible read-only text fields below.
        spnStreamId.setVisibility(View.GONE);
        spnMediumId.setVisibility(View.GONE);
        spinnerACYear.setVisibility(View.GONE);
        edStream.setVisibility(View.VISIBLE);
        edMedium.setVisibility(View.VISIBLE);
        edACYear.setVisibility(View.VISIBLE);
        // getSelectedItem relies on the setSelection calls above having already run. Otherwise the
        // labels would come from the spinners' default positions.
        edStream.setText(spnStreamId.getSelectedItem().toString());
        edMedium.setText(spnMediumId.getSelectedItem().toString());
        edACYear.setText(spinnerACYear.getSelectedItem().toString());

        // TYPE_NULL stops the soft keyboard from editing these fields, so the profile stays
        // display-only.
        edName.setInputType(InputType.TYPE_NULL);
        edRollNo.setInputType(InputType.TYPE_NULL);
        edMailId.setInputType(InputType.TYPE_NULL);
        edDivision.setInputType(InputType.TYPE_NULL);
        edStream.setInputType(InputType.TYPE_NULL);
        edMedium.setInputType(InputType.TYPE_NULL);
        edACYear.setInputType(InputType.TYPE_NULL);

        // Initial button choice: buttonNext appears only while the school confirmation box is
        // ticked, otherwise buttonNext1 is shown in its place. The block after enableVerify may
        // override this.
        if(chkconfirmschool.isChecked())
        {
            buttonNext1.setVisibility(View.GONE);
            buttonNext.setVisibility(View.VISIBLE);
        }
        else{
            buttonNext1.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.GONE);
        }

        chkconfirmschool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(chkconfirmschool.isChecked())
                {
                    buttonNext1.setVisibility(View.GONE);
                    buttonNext.setVisibility(View.VISIBLE);
                }
                else{
                    buttonNext1.setVisibility(View.VISIBLE);
                    buttonNext.setVisibility(View.GONE);
                }
            }
        });


        // Both helpers only register listeners. The stored-code check below then decides the final
        // visibility of the Verify link and the buttons.
        enableVerify();
        VerifySchool();
        // No stored code means the student may still enter one, so the field becomes editable and
        // Verify is offered. With a code already stored, both buttons and the Verify link are
        // hidden and the field is locked.
        if (TeacherOTP.equalsIgnoreCase("")) {

            tvverify.setVisibility(View.VISIBLE);
            buttonNext1.setVisibility(View.VISIBLE);
            buttonNext.setVisibility(View.GONE);
            edOTP.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            tvverify.setVisibility(View.GONE);
            buttonNext1.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
            edOTP.setInputType(InputType.TYPE_NULL);


        }
        ViewProfile();
        UpdateTeacherCode();
        // Runs after the OTP field has been filled, so r4 reflects whether a code is already
        // stored.
        showalermsg(root);
        return root;
    }

    /**
     * Shows the r4 section only when the OTP field is empty after trimming. For example, a stored
     * code "ab12cd34" hides it, while an empty one shows it.
     */
    public  void showalermsg(View view){

        RelativeLayout r4 = (RelativeLayout) view.findViewById(R.id.r4);
        edOTP = (EditText) view.findViewById(R.id.edOTP);
        TOTP = edOTP.getText().toString().toUpperCase().trim();

        if(TOTP.equalsIgnoreCase("")){

            r4.setVisibility(View.VISIBLE);
        }else{

            r4.setVisibility(View.GONE);
        }
    }
//----------------code for server update teacher code-----------------------------------------
    public void UpdateTeacherCode()
    {
        // Connectivity is checked again on each tap. TeacherOTP is set before the task starts,
        // because doInBackground builds its request from that field.
        buttonNext. setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conn = connectivity.isConnected(getActivity());
                if (conn) {
                    TeacherOTP = edOTP.getText().toString().trim().toUpperCase();
                    new UpdateOTPPostRequest().execute();
                } else {
                    Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Reads an int from the private "AppSettings" preferences. It returns 0 when the key is
     * absent.
     */
    public int getIntSP(String Key) {
        SharedPreferences prefs = getActivity().getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        return prefs.getInt(Key, 0);
    }

    public void ViewProfile() {
        // Closing starts MainActivity as a new activity instead of just leaving this fragment.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });
    }

    public void VerifySchool() {
        // The raw field text is sent for verification, untrimmed and in the case the student
        // typed, unlike the upload path, which trims and upper-cases it.
        tvverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TOTP = edOTP.getText().toString();
                conn = connectivity.isConnected(getActivity());
                if (conn) {
                    lGetSchool(TOTP);
                } else {
                    Toast.makeText(getActivity(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    //-----code for enabale verify button

    public void enableVerify() {

        // Only onTextChanged does work. It reads the full field length after each edit, not the
        // changed span.
        edOTP.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int len = edOTP.getText().toString().length();

                // At 8 or more characters the Verify link and buttonNext are enabled. buttonNext
                // still only becomes visible through the confirmation box. Going below 8, for
                // example deleting one character of an 8-character code, clears the school name,
                // hides the box and swaps back to buttonNext1. The code must then be verified
                // again.
                if (len >= 8)
                {
                    buttonNext.setEnabled(true);
                    tvverify.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    tvverify.setEnabled(true);
                } else {
                    tvverify.setTextColor(getResources().getColor(R.color.colorborder));
                    tvverify.setEnabled(false);
                    tvschool.setText("");
                    chkconfirmschool.setVisibility(View.GONE);
                    buttonNext.setVisibility(View.GONE);
                    buttonNext1.setVisibility(View.VISIBLE);

                }
            }

        });
    }

    //-----------------code to get schoolName from server side using retrofit-------------------------------

    public void lGetSchool(String TOTP) {
        // A new adapter is built on every verify tap, using the server base URL read in
        // onCreateView.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(AppURL).build();

        GetSchool api = adapter.create(GetSchool.class);
        // Retrofit 1 runs these callbacks on the main thread on Android, so the views can be
        // updated directly inside them.
        api.getschool(
                TOTP,
                AppVersion,
                new Callback<Response>() {

                    @Override
                    public void success(Response result, Response response) {

                        try {
                            //read the inputstream
                            BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                            // Only the first response line is read. "-1" or an empty reply means
                            // the code is unknown, and any other text is shown as the school name.
                            webresult = reader.readLine();

                            if(webresult == null || webresult.equalsIgnoreCase("-1")){
                                chkconfirmschool.setVisibility(View.GONE);
                                tvschool.setText("Invalid Teacher's Code");
                                tvschool.setTextColor(getResources().getColor(R.color.colorRed));
                            }
                            else {
                                // The confirmation box appears only for a recognized code. Ticking
                                // it is what reveals buttonNext for the upload.
                                chkconfirmschool.setVisibility(View.VISIBLE);
                                tvschool.setText(webresult);
                                tvschool.setTextColor(getResources().getColor(R.color.colorAccent));
                            }
                        } catch (IOException e) {
                            // Read errors are only logged. The school text and the checkbox keep
                            // whatever state they had before.
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any Retrofit failure, whether network or HTTP error, is reported as a
                        // connection problem.
                        Toast.makeText(getActivity(),"Please Check Internet Connection",Toast.LENGTH_LONG).show();
                    }
                });
    }
//-----------------------code for update teacher code on server side using Asynctask---------------------------------------------

    public class UpdateOTPPostRequest extends AsyncTask<String, Void, String> {

        /**
         * The dialog is created when the task object is built, using the fragment's current
         * activity.
         */
        private ProgressDialog dialog = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            // NOTE: You can call UI Element here.

            dialog.setMessage("Please Wait...");
            dialog.setIndeterminate(false);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the student cannot dismiss the spinner while the request is still
            // pending.
            dialog.setCancelable(false);
            dialog.show();
        }

        // Call after onPreExecute method
        protected String doInBackground(String... urls) {
            // "-1" is the failure marker that onPostExecute checks for. It is kept unless a reply
            // is fully read.
            String result1 = "-1";
            InputStream inputStream = null;
            String result = null;

            try {

                // All values go in the query string, for example AppURL +
                // "UpdateTeacherCode.php?TCode=AB12CD34&StudId=5&AppVersion=" + AppVersion, with
                // TeacherOTP as set by the buttonNext handler.
                String urlString=AppURL+"UpdateTeacherCode.php?TCode=" + TeacherOTP + "&StudId=" + lUID + "&AppVersion=" + AppVersion;
                httppost = new HttpPost(urlString);
                DefaultHttpClient httpclient = new DefaultHttpClient(
                        new BasicHttpParams());
                httppost.setHeader("Content-type", "application/json");
                try {
                    HttpResponse response = httpclient.execute(httppost);
                    inputStream = response.getEntity().getContent();
                    // The reader decodes the reply as UTF-8 with an 8-character buffer. Each line
                    // is re-joined with "\n".
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream, "UTF-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    result = sb.toString();
                    // drop the trailing newline so the "-1" check in onPostExecute can match
                    result1 = result.trim();

                } catch (Exception e) {
                    // A toast can only be shown on the main thread.
                    getActivity().runOnUiThread(() -> Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show());
                } finally {
                    // Closes the response stream on success or failure. An error while closing is
                    // ignored.
                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception e) {
                    }
                }

            } catch (Exception e) {
                // Catches errors raised while building the request or client, outside the inner
                // try.
                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show());
            }
            // Still "-1", a failure, if any exception occurred before the trim.
            return result1;
        }
        //End Doinbackgroud

        protected void onPostExecute(String result1) {
            // The raw server reply is shown to the student before being judged.
            Toast.makeText(getActivity(),result1, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            // Matches both a server reply of "-1" and the local default left when the request
            // failed.
            if(result1.equalsIgnoreCase("-1")) {
                Toast.makeText(getActivity(), "Unable to Update Teacher Code...", Toast.LENGTH_SHORT).show();
            }
            else {

                // The code is re-read from the field and only trimmed here, not upper-cased, then
                // saved against the same user ID that was sent.
                TeacherOTP = edOTP.getText().toString().trim();
                AllDB db=new AllDB(getActivity());
                db.UpdateTeacherCode(lUID, TeacherOTP);
                edOTP.setText(TeacherOTP);
                Toast.makeText(getActivity(), "Teacher Code Updated Successfully.", Toast.LENGTH_SHORT).show();
                // Only buttonNext1 is hidden. buttonNext keeps its current visibility and stays
                // usable.
                buttonNext1.setVisibility(View.GONE);
            }
        }//End On post Execute Method

    }
}
