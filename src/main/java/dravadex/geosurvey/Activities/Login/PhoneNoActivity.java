/*
 * Collects a mobile number, checks it locally and confirms it in a dialog before a one-time code
 * is requested. onClick reads the field into PhoneNo and opens one of two dialogs: a confirmation
 * dialog, or a message dialog that says why the input was refused. Confirming checks connectivity
 * again, makes a four-digit code through GenertaeOTP, and passes the number and code to GetOTP.
 * SendOTPRequest is a separate background path. It sends PhoneNo to the OTP endpoint in mainUrl
 * and, on a "success" reply, opens OTPActivity with the number. It shares PhoneNo, ResType and
 * ResMessage with the activity.
 */
package dravadex.geosurvey.Activities.Login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.Connectivity;
import dravadex.geosurvey.comman.GetOTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class PhoneNoActivity extends AppCompatActivity implements View.OnClickListener {

    private Button mButton;
    String PhoneNo="";
    String ResMessage="";
    String ResType;
    String NewOTP="";
    /**
     * Base of the OTP request URL; doInBackground appends authkey, template_id, extra_param and
     * mobile to it as query parameters, in that order.
     */
    static String mainUrl = "https://api.msg91.com/api/v5/otp?";
    static String authkey="YOUR_MSG91_AUTH_KEY";
    static String template_id="YOUR_MSG91_TEMPLATE_ID";
    static String extra_param = "{\"Param1\":\"Value1\",\"Param2\":\"Value2\",\"Param3\":\"Value3\"}";
    /**
     * These are static, so every SendOTPRequest instance shares them; doInBackground reassigns all
     * three on each run.
     */
    static URL myURL ;
    static URLConnection myURLConnection ;
    static BufferedReader reader ;
    /**
     * Connectivity result taken in onCreate; the dialog's OK handler takes a fresh reading, so
     * this stored value does not decide whether the request is sent.
     */
    Connectivity connectivity;
    Boolean conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_phone_no);
        mButton = (Button)findViewById(R.id.buttonNext);
        mButton.setOnClickListener(this);

        connectivity=new Connectivity();
        conn=connectivity.isConnected(this);
    }
    /**
     * Accepts input only if it has at least 10 characters and does not start with 0. Ten digits
     * starting with 9 open the confirmation dialog, ten digits starting with 0 get the zero
     * message, and five digits get the too-short message.
     */
    public void onClick(View v){

        final EditText editPhoneNo =  (EditText)findViewById(R.id.editPhoneNo);
        // Stored before validation, so PhoneNo holds whatever was typed, even input that is then
        // refused.
        PhoneNo=editPhoneNo.getText().toString();
        if(editPhoneNo.getText().length()>=10){
            // Taking the first character is safe here because the length is at least 10.
            if(!editPhoneNo.getText().toString().substring(0,1).equalsIgnoreCase("0")){
                final Dialog dialog=new Dialog(this);
                dialog.setContentView(R.layout.fragment_smsdialog);
                TextView dialogTextPhoneNo=(TextView) dialog.findViewById(R.id.dialogTextPhoneNo);
                dialogTextPhoneNo.setText(editPhoneNo.getText());
                final Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);
                final Button dialogButtonEdit = (Button) dialog.findViewById(R.id.dialogButtonEdit);
                // if button is clicked, request an OTP for the entered number
                dialogButtonOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {

                        connectivity=new Connectivity();
                        conn=connectivity.isConnected(PhoneNoActivity.this);
                        if(conn){
                            // Hiding both buttons once the request starts stops a second tap in
                            // this dialog from making and sending another code.
                            dialogButtonOk.setVisibility(View.GONE);
                            dialogButtonEdit.setVisibility(View.GONE);
                            // The code is kept in NewOTP as well as passed on, so the activity
                            // holds the same value that GetOTP received.
                            NewOTP=GenertaeOTP();

                           new GetOTP(PhoneNoActivity.this).lGetOTP(PhoneNo,1,NewOTP);
                        }else{
                            Toast.makeText(PhoneNoActivity.this,"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                dialogButtonEdit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else{
                // Here the input has at least 10 characters and starts with 0, so the zero-start
                // message is the one chosen below.
                final Dialog dialog=new Dialog(this);
                dialog.setContentView(R.layout.fragment_msgdialog);
                TextView dialogTextMsg=(TextView) dialog.findViewById(R.id.dialogTextMsg);
                if(editPhoneNo.getText().length()==0){
                    dialogTextMsg.setText("Please enter your phone number");
                }else{
                    if(editPhoneNo.getText().toString().substring(0,1).equalsIgnoreCase("0")){
                        dialogTextMsg.setText("Mobile No Should not start with zero.");
                    }else{
                        dialogTextMsg.setText("The phone number you entered is too short for India.");
                    }
                }



                // initialize button
                Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);

                // if button is clicked, close the custom dialog
                dialogButtonOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }else{
            final Dialog dialog=new Dialog(this);
            dialog.setContentView(R.layout.fragment_msgdialog);
            TextView dialogTextMsg=(TextView) dialog.findViewById(R.id.dialogTextMsg);
            // The empty check has to come before substring(0,1), which would throw on an empty
            // string.
            if(editPhoneNo.getText().length()==0){
                dialogTextMsg.setText("Please enter your phone number");
            }else{
                if(editPhoneNo.getText().toString().substring(0,1).equalsIgnoreCase("0")){
                    dialogTextMsg.setText("Mobile No Should not start with zero.");
                }else{
                    dialogTextMsg.setText("The phone number you entered is too short for India.");
                }
            }

            // initialize button
            Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOK);

            // if button is clicked, close the custom dialog
            dialogButtonOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Gets a four-digit numeric code from RandomString and stores it in NewOTP before returning
     * it, so the caller and the field hold the same code.
     */
    public  String GenertaeOTP(){
        NewOTP=new RandomString().getAlphaNumericString(4);
        return NewOTP;
    }

    /**
     * onPreExecute covers the screen with a spinner. doInBackground runs off the UI thread and
     * returns the first line of the reply. onPostExecute parses that line on the UI thread.
     */
    public class SendOTPRequest extends AsyncTask<String,Void,String> {
        private ProgressDialog dialog = new ProgressDialog(PhoneNoActivity.this);

        protected void onPreExecute(){
            this.dialog.setMessage("Please Wait...");
            this.dialog.setIndeterminate(false);
            this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot dismiss the spinner during the request; onPostExecute dismisses it
            // before any parsing.
            this.dialog.setCancelable(false);
            this.dialog.show();
        }

        protected String doInBackground(final String... args){
            // The number is prefixed with the country code 91, so ten digits entered become a
            // 12-digit mobile parameter. Arguments passed to execute are ignored; the number is
            // read from PhoneNo.
            String requestUrl=new StringBuilder()
                            .append(mainUrl)
                            .append("authkey="+authkey)
                            .append("&template_id="+template_id)
                            .append("&extra_param="+extra_param)
                            .append("&mobile="+"91"+PhoneNo).toString();
            String line;
            try {
                myURL=new URL(requestUrl);
                myURLConnection=myURL.openConnection();
                myURLConnection.connect();
                reader= new BufferedReader(new InputStreamReader(myURLConnection.getInputStream()));
                // Only the first line of the reply is read, so the JSON answer is expected on that
                // line.
                line = reader.readLine() ;
                reader.close();
            }
            catch(IOException  e)
            {
                // On an I/O failure the exception text is returned in place of a reply. It then
                // fails JSON parsing in onPostExecute, and the resulting exception's message is
                // shown by the catch there.
                line=e.getMessage();
            }
            return line;
        }

        protected void onPostExecute(final String result){
            this.dialog.dismiss();
            try{
                final JSONObject json = new JSONObject(result);
                ResType=json.getString("type");
                // A type of "success", in any case, opens OTPActivity with the number and an empty
                // OTP extra. Any other type shows the reply's message field as a toast.
                if(ResType.equalsIgnoreCase("success")) {
                    Toast.makeText(PhoneNoActivity.this,"OTP Sent",Toast.LENGTH_SHORT).show();
                    final Intent intent = new Intent(PhoneNoActivity.this, OTPActivity.class);
                    intent.putExtra("phoneNo",PhoneNo);
                    intent.putExtra("OTP","");
                    startActivity(intent);
                }else{
                    ResMessage=json.getString("message");
                    Toast.makeText(PhoneNoActivity.this,ResMessage,Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                ResMessage=e.getMessage();
                Toast.makeText(PhoneNoActivity.this,ResMessage,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The body is empty and super is not called, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
