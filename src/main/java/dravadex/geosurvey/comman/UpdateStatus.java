/*
 * Downloads the student's data for the user id stored in preferences and applies it to the local
 * database. UpdateStudentData reads the app version and server URL, then posts a request on a
 * background task. On the main thread the reply either opens the update screen when it contains
 * "reload", or is parsed as an object whose first resStatus entry decides whether the profile and
 * respondent lists are applied. UpdateProfileDetails writes each profile entry under lUID, so lUID
 * must be set by UpdateStudentData on the same instance before it runs. UpdateResponses marks each
 * listed respondent as done.
 */
package dravadex.geosurvey.comman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus {
    Context context;
    String myJSON;
    AllDB allDB;
    HttpPost httppost;
    JSONArray Statusarray, Profilearray, Respondentsarray;
    /**
     * ProfileStatus starts at 1 but is overwritten by the reply before it is tested.
     */
    String AppURL = "", AppVersion = "";  Integer statuscode = 0, lUID = 0, ProfileStatus= 1;

    public void UpdateStudentData(Context context){

        // The user id defaults to 0 when SP_UID was never stored.
        lUID=getIntSP("SP_UID",context);
        AppVersion=new GetAppVersion().getversioninformation(context);
        Globals globals=new Globals(context);AppURL=globals.app_url;

        @SuppressLint("StaticFieldLeak")
        class GetDataJSON extends AsyncTask<String, Void, String>{
            http httphandler ;

            @Override
            protected String doInBackground(String... strings) {List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("UserId",String.valueOf(lUID)));
                nameValuePairs.add(new BasicNameValuePair("AppVersion",AppVersion));
                nameValuePairs.add(new BasicNameValuePair("MethodName", "GetStudentData"));
                String result = httphandler.runhttp(AppURL, nameValuePairs, context);
                return result;
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            protected void onPostExecute(String result){
                // "reload" asks for a newer app; otherwise a known student's profile and the
                // respondents to reopen are applied.
                if (result.contains("reload")) {
                    Toast.makeText(context ,"New Version Available", Toast.LENGTH_SHORT).show();
                    Intent recreate = new Intent(context, AppUpdateUnSch.class);
                    recreate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(recreate);
                } else {
                    try {
                        // The reply must be an object with arrays resStatus, resProfile and
                        // resRespondents.
                        JSONObject json = new JSONObject(result);
                        Statusarray = json.getJSONArray("resStatus");
                        // Only the first resStatus element is read; an empty array throws
                        // JSONException, which is printed and leaves local data unchanged.
                        ProfileStatus = Statusarray.getJSONObject(0).getInt("status");
                        if (ProfileStatus == 1) {
                            // If resProfile is missing, the exception skips UpdateResponses as
                            // well.
                            UpdateProfileDetails(context, json.getJSONArray("resProfile"));
                            UpdateResponses(context, json.getJSONArray("resRespondents"));
                        }
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            }}
        GetDataJSON g = new GetDataJSON();
        g.execute();
    }

    /**
     * Each element must carry Name, Stream, Medium, RollNo, MailId, Division and TeacherOTP; a
     * missing key throws JSONException, which stops the loop and shows the message as a toast.
     */
    public void UpdateProfileDetails(Context context, JSONArray Profilearray){
        allDB = new AllDB(context);
        try {
            int n=Profilearray.length();
            for (int j = 0; j < n; j++) {
                JSONObject jsonobj = Profilearray.getJSONObject(j);
                String UserName = jsonobj.getString("Name");
                long Stream = jsonobj.getLong("Stream");
                long Medium = jsonobj.getLong("Medium");
                String RollNo = jsonobj.getString("RollNo");
                String MailId = jsonobj.getString("MailId");
                String Division = jsonobj.getString("Division");
                String TeacherOTP = jsonobj.getString("TeacherOTP");

                // All entries update the same user id, so with several entries the last one
                // written is the one kept; a database failure is printed and the loop goes on.
                try { allDB.UpdateStudentProfile(lUID, UserName,Stream,Medium,RollNo, MailId, Division, TeacherOTP);}
                catch (Exception e) { e.printStackTrace(); }
                allDB.close();
            }
        }
        catch (JSONException e) {Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show(); e.printStackTrace(); }
    }

    /**
     * Sets the response status to 1 for each RespondentId in the array; an element without that
     * key ends the loop there, and earlier updates stay in place.
     */
    public void UpdateResponses(Context context, JSONArray Respondentsarray){
        allDB = new AllDB(context);
        try {
            int n= Respondentsarray.length();
            for (int j = 0; j < n; j++) {
                JSONObject jsonobj = Respondentsarray.getJSONObject(j);
                Integer RespondentId = jsonobj.getInt("RespondentId");
                try {allDB.UpdateResponseStatus(RespondentId,1);
                }catch (Exception e){e.printStackTrace(); } allDB.close();
            }
        }catch (JSONException e) {Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show(); e.printStackTrace(); }
    }

    /**
     * Reads from "AppSettings" and returns 0 when the key is absent.
     */
    public  int  getIntSP(String key,Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }
}
