/*
 * Checks with the server, one respondent at a time, the status of every respondent the local
 * database lists as submitted for the user id stored in preferences, and writes each answer back
 * to the database. GetSubmitedRespondents opens the cursor and resets the index. getrespondentdata
 * either starts a background request for the current row or, once the index reaches the row count,
 * stores the current time as UploadTime. The reply handler advances the index and cursor and calls
 * getrespondentdata again, so the next request starts only after the previous reply is handled.
 * The cursor and index are instance fields shared by these calls, so one instance should run one
 * walk at a time.
 */
package dravadex.geosurvey.comman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdateSch {
    /**
     * resindex is the position in resultSet and is -1 until a walk starts; statuscode holds the
     * last status parsed from a reply.
     */
    Integer lUID = 0, resindex = -1; String AppURL = "", AppVersion = "";  Integer statuscode = 0;
    String myJSON; HttpPost httppost; Cursor resultSet; Connectivity connectivity; Boolean conn;
    public Context context;

    public void ExecuteUpdateStatus(Context context) {
        GetSubmitedRespondents(context);
    }

    public void GetSubmitedRespondents(Context context){

        // The user id comes from the "AppSettings" preferences and is 0 when SP_UID was never
        // stored.
        lUID=getIntSP("SP_UID",context);

        AllDB allDB = new AllDB(context);
        // The cursor is kept in a field because the asynchronous reply handler keeps moving it
        // after this method returns.
        resultSet = allDB.GetAllSubmitedRespondentIds(lUID);
        resultSet.moveToFirst();

        // The index starts at 0 alongside the cursor's first row; with an empty cursor the count
        // is 0, so the next call goes straight to saving UploadTime.
        resindex=0;
        getrespondentdata(context);
    }

    public void getrespondentdata(Context context){
        try {
            // With three rows, calls at index 0, 1 and 2 each send a request and the call at index
            // 3 saves the time.
            if(resindex < resultSet.getCount()) {
                // Column 0 of the current row is sent as the respondent id.
                Integer respondentId =resultSet.getInt(0);
                connectivity = new Connectivity();
                conn = connectivity.isConnected(context);
                // Offline, the walk stops here until it is started anew. Online, the reply
                // handler advances the index and cursor and calls this method again.
                if (conn) {GetRespondentStatus(respondentId, context);
                }
            }
            else if (resindex >= resultSet.getCount()) {
                Calendar calendar = Calendar.getInstance();
                // The pattern gives day, full month name, four-digit year and 24-hour time in the
                // device's default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy HH:mm:ss");
                String formattedDate = dateFormat.format(calendar.getTime());
                // The time goes to the "MyPref" file, not to the "AppSettings" file that getIntSP
                // reads.
                SharedPreferences sp = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putString("UploadTime",formattedDate);
                ed.apply();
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
    }

    public void GetRespondentStatus(Integer respondentId, Context context){
        // The app version and server URL are read into fields before the task starts, so the
        // background thread sends the values current at this call.
        AppVersion=new GetAppVersion().getversioninformation(context);
        Globals globals=new Globals(context);AppURL=globals.app_url;

        @SuppressLint("StaticFieldLeak")
        class GetDataJSON extends AsyncTask<String, Void, String> {
            http httphandler ;

            @Override
            protected String doInBackground(String... strings) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("RespondentId",String.valueOf(respondentId)));
                nameValuePairs.add(new BasicNameValuePair("AppVersion",AppVersion));
                nameValuePairs.add(new BasicNameValuePair("MethodName", "GetRespondentStatus"));

                String result = httphandler.runhttp(AppURL, nameValuePairs, context);return result;
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            protected void onPostExecute(String result){
                // Launching the update screen does not stop this handler; the reply is still
                // parsed below and the finally block still advances the walk.
                if (result.contains("reload")) {
                    Toast.makeText(context ,"New Version Available", Toast.LENGTH_SHORT).show();
                    Intent recreate = new Intent(context, AppUpdateUnSch.class);
                    recreate.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(recreate);
                }
                AllDB allDB = new AllDB(context);
                try {
                    // The reply is expected as a JSON array of objects, each with RespondentId,
                    // DownloadLink, DocCheckSum and a string "status".
                    JSONArray peoples = new JSONArray(result);
                    // count is the last index, so the loop covers each element; an empty array
                    // gives -1 and the loop does not run.
                    int count = peoples.length() - 1;
                    for(int i=0; i<= count; i++) {
                        JSONObject jres = peoples.getJSONObject(i);

                        int RespondentId = jres.getInt("RespondentId");
                        String DownloadLink = jres.getString("DownloadLink");
                        String DocCheckSum = jres.getString("DocCheckSum");

                        statuscode=Integer.parseInt(jres.getString("status"));

                        // Status 1 stores the link and checksum for the id given in the reply;
                        // status 2 sets the requested respondent's response status to 1; any other
                        // value changes nothing.
                        if (statuscode == 1) {
                            allDB.UpdateUpdStatus(RespondentId,DownloadLink,DocCheckSum);
                        }  else if (statuscode == 2) {
                            allDB.UpdateResponseStatus(respondentId,1);
                        }
                    }
                    allDB.close();
                } catch (JSONException e) {
                    Toast.makeText(context, e.getMessage(),Toast.LENGTH_LONG).show();
                } finally {
                    // The walk advances in finally, so a reply that fails to parse does not stall
                    // it.
                    resindex+=1;
                    // On the last row the cursor stays put, and the index, now equal to the count,
                    // makes the next call save UploadTime; otherwise the cursor moves to keep its
                    // row in step with the index.
                    if (resultSet.isLast()) {
                        getrespondentdata(context);
                    }
                    else  {
                        resultSet.moveToNext(); getrespondentdata(context);
                    }
                }
            }
        }new GetDataJSON().execute();
    }


    /**
     * Returns 0 when the key is absent.
     */
    public  int  getIntSP(String key, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return prefs.getInt(key, 0);
    }
}
