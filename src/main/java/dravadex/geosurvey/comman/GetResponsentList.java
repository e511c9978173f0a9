/*
 * Downloads a surveyor's respondents from the server into the local database and fetches each
 * one's photo. GetRespondentsDataList starts GetDataJSON, which fetches the id list, stores it
 * through RespondentList and hands off to downloadRespondentDetailsdata. That method opens a
 * cursor over the stored ids, and getrespondentdata walks it one row per GetRespondentDataJSON
 * task. Each task's onPostExecute stores details, answers, table answers and locations, requests
 * missing photos and calls getrespondentdata again. The cursor, resindex and reportmsg carry the
 * walk's position and messages between these asynchronous steps, and the walk ends by opening
 * MainActivity or showing the finish button, as chosen by the constructor's option.
 */
package dravadex.geosurvey.comman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the base URL, version, cursor and message state that the nested tasks read and write
 * through their owner reference.
 */
public class GetResponsentList {

    /**
     * lUID is the signed-in student's id, read from the SP_UID preference (0 when unset); resindex
     * is the cursor row about to be processed, and is -1 before a walk starts.
     */
    Integer lUID,resindex;
    /****  Database Variables  *****/
    AllDB allDB;
    /**
     * Rows of the stored respondent ids for lUID; column 0 holds the id read on each step of the
     * walk.
     */
    Cursor currespondentlist;

    /**
     * Keys of the respondent list and of each respondent detail object; RespondentId and Status
     * also appear in answer and location rows.
     */
    private static final String TAG_resRespondentList = "resRespondentList";
    private static final String TAG_RespondentId = "RespondentId";
    private static final String TAG_RespondentName = "RespondentName";
    private static final String TAG_QueSetId = "QueSetId";
    private static final String TAG_RespondentMobile = "RespondentMobile";
    private static final String TAG_RegDateTime = "RegDateTime";
    private static final String TAG_ResSelfie = "ResSelfie";
    private static final String TAG_Status = "Status";

    // JSON Node names
    private static final String TAG_resRespondentDetails = "resRespondentDetail";
    //JSON Node Respondent Details
    private static final String TAG_StudentId = "StudentId";
    /**
     * Keys of answer rows; ResponseId is read as a long, the rest as int or string.
     */
    private static final String TAG_ResponseId = "ResponseId";
    private static final String TAG_QueId = "QueId";
    private static final String TAG_Answer = "Answer";
    private static final String TAG_ResponseDateTime = "ResponseDateTime";
    //JSON Node responses
    private static final String TAG_resResponses = "resResponses";
    //JSON Node TResponses
    private static final String TAG_resTableResponses = "resTResponses";
    /**
     * Extra keys carried only by table answer rows.
     */
    private static final String TAG_SrNo = "SrNo";
    private static final String TAG_QueNo = "QueNo";
    //JSON Node GeoLocations
    private static final String TAG_resGeoLocations = "resGeoLocations";
    /**
     * Keys of location rows; Latitude and Longitude are read as doubles, the dates and IP
     * addresses as strings.
     */
    private static final String TAG_LocId = "LocId";
    private static final String TAG_Latitude = "Latitude";
    private static final String TAG_Longitude = "Longitude";
    private static final String TAG_LocAddress = "LocAddress";
    private static final String TAG_CDate = "CDate";
    private static final String TAG_MDate = "MDate";
    private static final String TAG_CIPAddress = "CIPAddress";
    private static final String TAG_MIPAddress = "MIPAddress";

    // JSON arrays
    JSONArray resRespondentArray = null;

    /**
     * Arrays from the latest detail response, replaced for each respondent.
     */
    JSONArray TResponsesArray = null;
    JSONArray ResponseArray = null;
    JSONArray RespondentDetailsArray = null;
    JSONArray GeoLocArray = null;

    /**
     * Raw body of the list request, also returned by GetDataJSON.doInBackground; stays empty when
     * the request fails.
     */
    String myJSON = "";

    /**
     * AppURL is the base prefixed to every request path, AppVersion is sent as the last path
     * segment, and reportmsg collects the status lines shown to the user, with one line appended
     * per respondent.
     */
    String AppURL = "",AppVersion="",reportmsg="";
    /**
     * ResDVal picks how the walk ends: 1 opens MainActivity, any other value shows the finish
     * button.
     */
    Integer i=0,j=0,ResDVal;

    //*****   for selfies
    URL url;
    /**
     * Folder, target path, URL and streams of the photo download, written from the download task's
     * background thread.
     */
    private File imagesFolder;
    private String pictureImagePath="";
    String file_url;
    HttpPost httppost;
    OutputStream output;
    InputStream input;
    Context context;

    /**
     * opt becomes ResDVal, and the string fields and counters start empty, so a new instance has
     * no base URL or message until GetRespondentsDataList runs.
     */
    public GetResponsentList(Context context,Integer opt) {
        // TempRespondentIds and AllRespondentId both key on the signed-in student's id, so the ids
        // stored by RespondentList are the ones walked later.
        lUID = getIntSP("SP_UID", context);
        resindex=-1;
        pictureImagePath = "";
        AppURL = "";
        AppVersion = "";
        reportmsg = "";
        i = 0;
        j = 0;
        this.context=context;
        ResDVal=opt;
    }

    //Fetch the respondent list from the server
    public void GetRespondentsDataList(Context context){

        // Version and base URL must be set before the task starts, since GetDataJSON builds its
        // request path from both fields.
        GetAppVersion lGetAppVersion = new GetAppVersion();
        AppVersion = lGetAppVersion.getversioninformation(context);

        Globals lGlobals=new Globals(context);
        AppURL = lGlobals.app_url;

        // Runs in the background; the id list is stored and the walk begins in the task's
        // onPostExecute on the main thread.
        new GetDataJSON(this,context).execute();
    }
    /**
     * Also reached with a null array when the list fetch failed; length() then throws and the
     * outer catch only logs it.
     */
    public void RespondentList(Context context,JSONArray RespondentArray){

        int i = 0;
        Integer RespId=0;
        allDB = new AllDB(context);
        try {
            // A failing insert is logged and the loop goes on; a missing or non-integer
            // RespondentId throws JSONException, which ends the loop and leaves the earlier ids
            // stored.
            for (i = 0; i < RespondentArray.length(); i++) {
                JSONObject rs = RespondentArray.getJSONObject(i);
                RespId = rs.getInt(TAG_RespondentId);
                try{
                    allDB.TempRespondentIds(lUID, RespId);
                }catch (NullPointerException ne)
                {
                    ne.printStackTrace();
                }catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }catch (RuntimeException rt)
                {
                    rt.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                allDB.close();
            }
        }catch (JSONException j){ j.printStackTrace();}
        catch (NullPointerException ne)
        {
            ne.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (RuntimeException rt)
        {
            rt.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Reads an int from the private AppSettings preferences, giving 0 when the key is absent.
     */
    public int getIntSP(String key,Context context)
    {
        SharedPreferences settings;
        settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        return settings.getInt(key,0);
    }

    public void downloadRespondentDetailsdata(Context context,TextView txtprogress,TextView txtview, ProgressBar progressbar) {
        try{
            AllDB allDB = new AllDB(context);
            // Opens the cursor and processes only the first row; later rows are reached from
            // GetRespondentDataJSON callbacks, not from here.
            currespondentlist = allDB.AllRespondentId(lUID);
            // With no stored ids the cursor is empty, so resindex 0 equals count 0 and
            // getrespondentdata goes straight to the end branch.
            currespondentlist.moveToFirst();
            resindex=0;
            getrespondentdata(context,txtprogress,txtview,progressbar);
        }catch (NullPointerException ne)
        {
            ne.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (RuntimeException rt)
        {
            rt.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void getrespondentdata(final Context context,TextView txtprogress,TextView txtview, ProgressBar progressbar){
        try{
            AllDB allDB= new AllDB(context);
            // One step of the walk. Example with three ids: calls with resindex 0, 1 and 2 each
            // handle one respondent, and the call from the third task's callback sees resindex 3
            // equal to the count and finishes.
            if(resindex < currespondentlist.getCount()){
                Integer RespId = currespondentlist.getInt(0);
                // A count of 0 means the respondent is not stored locally yet, so its details are
                // fetched.
                Integer count = allDB.ChkRespondent(RespId);
                if (count==0){ //Checking the Respondent already exist in the local
                    progressbar.setVisibility(View.VISIBLE);
                    GetRespondentData(context,RespId,txtprogress,txtview,progressbar);
                }else{
                    // This branch starts no task, so nothing calls getrespondentdata again and the
                    // walk stops at this row with the finish button shown.
                    reportmsg = reportmsg + "\nDownloading of Respondent Details is already done";
                    txtprogress.setText(reportmsg);
                    progressbar.setVisibility(View.GONE);
                    // The context must be the Activity holding btnfin; a failed cast or a null
                    // button ends in the catches below.
                    Button btn = (Button) ((Activity) context).findViewById(R.id.btnfin);
                    btn.setVisibility(View.VISIBLE);
                }
                // Advanced right away, before the started task's callback re-enters this method,
                // so that callback reads the next row.
                resindex = resindex+1;
                currespondentlist.moveToNext();
            }else{
                // Every row has been visited.
                if (ResDVal==1){
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                    progressbar.setVisibility(View.GONE);
                }else{
                    Button btn = (Button) ((Activity) context).findViewById(R.id.btnfin);
                    btn.setVisibility(View.VISIBLE);
                    txtview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }
            }
        }catch (NullPointerException ne)
        {
            ne.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (RuntimeException rt)
        {
            rt.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void GetRespondentData(Context context,Integer RespId,TextView txtprogress,TextView txtview, ProgressBar progressbar){

        // The task keeps the views so its callback can update them and resume the walk.
        new GetRespondentDataJSON(this,RespId,context,txtprogress,txtview,progressbar).execute();

    }

    public void ResponseDetailslist(Context context,JSONArray ResponseDetailsArray){
        int i = 0;
        Integer RespondentId=0,QueSetId=0,Status=0;
        String RespondentName="",RespondentMobile="",RegDateTime="",ResSelfie="";
        allDB = new AllDB(context);
        try {
            // All seven fields are read before the insert, so one missing key throws
            // JSONException, ends the loop and skips that respondent; a failed insert only logs
            // and the loop continues.
            for (i = 0; i < ResponseDetailsArray.length(); i++) {
                JSONObject rs = ResponseDetailsArray.getJSONObject(i);
                RespondentId = rs.getInt(TAG_RespondentId);
                QueSetId = rs.getInt(TAG_QueSetId);
                RespondentName = rs.getString(TAG_RespondentName);
                RespondentMobile = rs.getString(TAG_RespondentMobile);
                RegDateTime = rs.getString(TAG_RegDateTime);
                ResSelfie = rs.getString(TAG_ResSelfie);
                Status = rs.getInt(TAG_Status);

                try{
                    allDB.ServerInsertRespondent(RespondentId,RespondentName,RespondentMobile,QueSetId,RegDateTime,ResSelfie,Status);
                }catch (NullPointerException ne)
                {
                    ne.printStackTrace();
                }catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }catch (RuntimeException rt)
                {
                    rt.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                allDB.close();
            }
        }catch (JSONException j){ j.printStackTrace();}
        catch (NullPointerException ne)
        {
            ne.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (RuntimeException rt)
        {
            rt.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void Responseslist(Context context,JSONArray Response) {

        int i = 0;
        Long ResponseId;
        Integer RespondentId=0,Status=0,QueId=0;
        String Answer="",ResponseDateTime="";
        allDB = new AllDB(context);
        try {
            // Same pattern as ResponseDetailslist, but a JSON error is also shown as a toast; rows
            // before the bad one stay stored.
            for (i = 0; i < Response.length(); i++) {
                JSONObject rs = Response.getJSONObject(i);
                ResponseId = rs.getLong(TAG_ResponseId);
                RespondentId = rs.getInt(TAG_RespondentId);
                QueId = rs.getInt(TAG_QueId);
                Answer = rs.getString(TAG_Answer);
                ResponseDateTime = rs.getString(TAG_ResponseDateTime);
                Status = rs.getInt(TAG_Status);

                try{
                    allDB.ServerInsertResponses(ResponseId,RespondentId,QueId,Answer,ResponseDateTime,Status);
                }catch (NullPointerException ne)
                {
                    ne.printStackTrace();
                }catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }catch (RuntimeException rt)
                {
                    rt.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                allDB.close();
            }
        }catch (JSONException j){ Toast.makeText(context,j.getMessage(),Toast.LENGTH_SHORT).show(); j.printStackTrace();}
        catch (NullPointerException ne)
        {
            ne.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (RuntimeException rt)
        {
            rt.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void TableResponseslist(Context context,JSONArray TableResponse) {

        int i = 0;
        Long ResponseId;
        Integer RespondentId=0,Status=0,QueId=0,SrNo=0,QueNo=0;
        String Answer="",ResponseDateTime="";
        allDB = new AllDB(context);
        try {
            for (i = 0; i < TableResponse.length(); i++) {
                JSONObject rs = TableResponse.getJSONObject(i);
                ResponseId = rs.getLong(TAG_ResponseId);
                RespondentId = rs.getInt(TAG_RespondentId);
                QueId = rs.getInt(TAG_QueId);
                SrNo = rs.getInt(TAG_SrNo);
                QueNo = rs.getInt(TAG_QueNo);
                Answer = rs.getString(TAG_Answer);
                ResponseDateTime = rs.getString(TAG_ResponseDateTime);
                Status = rs.getInt(TAG_Status);

                try{
                    // Table answers also carry SrNo and QueNo, passed between QueId and Answer.
                    allDB.ServerInsertTResponses(ResponseId,RespondentId,QueId,SrNo,QueNo,Answer,ResponseDateTime,Status);
                }catch (NullPointerException ne)
                {
                    ne.printStackTrace();
                }catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }catch (RuntimeException rt)
                {
                    rt.printStackTrace();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                allDB.close();
            }
        }catch (JSONException j){ Toast.makeText(context,j.getMessage(),Toast.LENGTH_SHORT).show(); j.printStackTrace();}
        catch (NullPointerException ne)
        {
            ne.printStackTrace();
        }catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }catch (RuntimeException rt)
        {
            rt.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public void TableGeoLocations(Context context,JSONArray geolocations) {

        int i = 0;
        Integer StudentId, RespondentId, LocId;
        double Latitude, Longitude;
        String LocAddress, cDate, mdate, cIPAddress, mIPAddress;
        Integer Status = 0;
        allDB = new AllDB(context);
        try {
            for (i = 0; i < geolocations.length(); i++) {
                JSONObject rs = geolocations.getJSONObject(i);
                // Each location row carries its own StudentId instead of using lUID.
                StudentId = rs.getInt(TAG_StudentId);
                RespondentId = rs.getInt(TAG_RespondentId);
                LocId = rs.getInt(TAG_LocId);
                Latitude = rs.getDouble(TAG_Latitude);
                Longitude = rs.getDouble(TAG_Longitude);
                LocAddress = rs.getString(TAG_LocAddress);
                cDate = rs.getString(TAG_CDate);
                mdate = rs.getString(TAG_MDate);
                cIPAddress = rs.getString(TAG_CIPAddress);
                mIPAddress = rs.getString(TAG_MIPAddress);
                Status = rs.getInt(TAG_Status);

                try {
                    allDB.ServerInsertGeoLocations(StudentId,RespondentId, LocId, Latitude,Longitude,LocAddress,cDate,mdate,cIPAddress,mIPAddress,Status);
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (RuntimeException rt) {
                    rt.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException j) {
            Toast.makeText(context, j.getMessage(), Toast.LENGTH_SHORT).show();
            j.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException rt) {
            rt.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void Responseselfies(Context context,JSONArray selfies) {
        int i = 0;
        String ResSelfie = "";
        allDB = new AllDB(context);
        try {
            for (i = 0; i < selfies.length(); i++) {
                JSONObject rs = selfies.getJSONObject(i);
                ResSelfie = rs.getString(TAG_ResSelfie);
                try {
                    // ResSelfie is treated as a device path, and only a photo missing at that path
                    // is requested.
                    File respselfie = new File(ResSelfie);
                    if (!respselfie.exists()) {
                        // Only the part after the last slash is sent, e.g.
                        // /x/GeoSurvey_Images/a.jpg becomes a.jpg; with no slash lastIndexOf gives
                        // -1 and the whole string is used.
                        GetRespondentsselfie(context, ResSelfie.substring(ResSelfie.lastIndexOf("/")+1));
                    }
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                allDB.close();
            }
        } catch (JSONException j) {
            Toast.makeText(context, j.getMessage(), Toast.LENGTH_SHORT).show();
            j.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException rt) {
            rt.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void GetRespondentsselfie(Context context,String imgurl){
        final Context ccontext=context;
        // Each photo gets its own task, and every task writes the owner's path, URL and stream
        // fields rather than locals.
        class DownloadFileFromURL extends AsyncTask<String, String, String> {

            ProgressDialog dialogProgress;

            /**
             * Before starting background thread Show Progress Bar Dialog
             **/
            @Override
            protected void onPreExecute() {
                if (dialogProgress == null) {
                    dialogProgress = new ProgressDialog(ccontext);
                    dialogProgress.setMessage("Downloading file. Please wait...");
                    dialogProgress.setIndeterminate(false);
                    dialogProgress.setMax(100);
                    dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialogProgress.setCancelable(true);
                    dialogProgress.show();
                }
            }

            /**
             * Downloading file in background thread
             **/
            @Override
            protected String doInBackground(String... f_url) {
                try {
                    int count;
                    // Photos go into GeoSurvey_Images under external storage; mkdirs leaves an
                    // existing folder as it is.
                    imagesFolder = new File(Environment.getExternalStorageDirectory(), "GeoSurvey_Images");
                    imagesFolder.mkdirs();
                    pictureImagePath = imagesFolder.getAbsolutePath() + "/";

                    // The server file name is reused as the local name, so the download URL is
                    // AppURL + RespondentImages/ + name and the file lands at pictureImagePath +
                    // name.
                    file_url = AppURL + "RespondentImages/";
                    url = new URL(file_url + f_url[0]);

                    URLConnection conection = url.openConnection();
                    conection.connect();
                    // getting file length
                    int lenghtOfFile = conection.getContentLength();

                    // input stream to read file - with 8k buffer
                    input = new BufferedInputStream(url.openStream(), 8192);

                    // Output stream to write file
                    output = new FileOutputStream(pictureImagePath + f_url[0]);

                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        // total counts the bytes so far and the percentage is computed in long;
                        // for a 4096-byte file, after the first 1024 bytes it is 1024*100/4096 =
                        // 25.
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                } catch (Exception e) {
                }

                // Returns null on success and failure alike; onPostExecute only dismisses the
                // dialog.
                return null;
            }

            /**
             * Dismisses the progress dialog once progress is reported
             **/
            @Override
            protected void onProgressUpdate(String... progress) {
                if (dialogProgress != null && dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }

            /**
             * After completing background task Dismiss the progress dialog
             * *
             */
            @Override
            protected void onPostExecute(String file_url) {
                // dismiss the dialog after the file was downloaded
                if (dialogProgress != null && dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }
        }


        // execute hands the file name to doInBackground as f_url[0].
        DownloadFileFromURL objdown = new DownloadFileFromURL();
        objdown.execute(imgurl);
    }

    /**
     * Fetches the ids of the student's respondents held on the server, stores them and starts the
     * walk over their details.
     */
    static class GetDataJSON extends AsyncTask<String, Void, String> {
        /**
         * The static task reaches AppURL, lUID and AppVersion through the owner and writes its
         * results back into the owner's fields.
         */
        final GetResponsentList owner;
        final Context context;

        GetDataJSON(GetResponsentList owner, Context context) {
            this.owner = owner;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The request path is pk.php/GetRespondentList/<uid>/<version> under the base URL.
                String url = owner.AppURL + "pk.php/GetRespondentList/" + owner.lUID + "/" + owner.AppVersion;
                owner.myJSON = EntityUtils.toString(Utility.sslConnect(url).execute(new HttpGet(url)).getEntity());
                // On any failure the array keeps its previous value, null for a fresh instance,
                // which onPostExecute reports as a failed download.
                owner.resRespondentArray = new JSONObject(owner.myJSON).getJSONArray(TAG_resRespondentList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return owner.myJSON;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after the fetch; the context must be the Activity holding
            // tvmsg, tvmsg1 and progressBar1.
            Activity activity = (Activity) context;
            TextView tvmsg = (TextView) activity.findViewById(R.id.tvmsg);
            owner.reportmsg = owner.resRespondentArray == null ? "Respondent list could not be downloaded"
                    : owner.resRespondentArray.length() + " Respondents found on the server";
            tvmsg.setText(owner.reportmsg);
            // The ids are stored before the walk starts, because downloadRespondentDetailsdata
            // reads them back from the database, not from the array.
            owner.RespondentList(context, owner.resRespondentArray);
            owner.downloadRespondentDetailsdata(context, tvmsg, (TextView) activity.findViewById(R.id.tvmsg1),
                    (ProgressBar) activity.findViewById(R.id.progressBar1));
        }
    }

    /**
     * Fetches one respondent's details, answers, table answers and locations, stores them, fetches
     * the photo and moves on to the next respondent.
     */
    static class GetRespondentDataJSON extends AsyncTask<String, Void, String> {
        final GetResponsentList owner;
        final Integer RespId;
        final Context context;
        final TextView txtprogress, txtview;
        final ProgressBar progressbar;

        GetRespondentDataJSON(GetResponsentList owner, Integer RespId, Context context, TextView txtprogress, TextView txtview, ProgressBar progressbar) {
            this.owner = owner;
            this.RespId = RespId;
            this.context = context;
            this.txtprogress = txtprogress;
            this.txtview = txtview;
            this.progressbar = progressbar;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Same base and version as the list request, keyed by this respondent's id.
                String url = owner.AppURL + "pk.php/GetRespondentDetails/" + RespId + "/" + owner.AppVersion;
                return EntityUtils.toString(Utility.sslConnect(url).execute(new HttpGet(url)).getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                // null marks a failed fetch for onPostExecute.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject json = new JSONObject(result);
                // All four arrays are read before anything is stored, so a response missing any of
                // these keys stores nothing for this respondent.
                owner.RespondentDetailsArray = json.getJSONArray(TAG_resRespondentDetails);
                owner.ResponseArray = json.getJSONArray(TAG_resResponses);
                owner.TResponsesArray = json.getJSONArray(TAG_resTableResponses);
                owner.GeoLocArray = json.getJSONArray(TAG_resGeoLocations);
                // Details are stored before answers and locations, and the photo check reuses the
                // ResSelfie values of the detail array.
                owner.ResponseDetailslist(context, owner.RespondentDetailsArray);
                owner.Responseslist(context, owner.ResponseArray);
                owner.TableResponseslist(context, owner.TResponsesArray);
                owner.TableGeoLocations(context, owner.GeoLocArray);
                owner.Responseselfies(context, owner.RespondentDetailsArray);
                owner.reportmsg = owner.reportmsg + "\nRespondent " + RespId + " downloaded";
            } catch (Exception e) {
                owner.reportmsg = owner.reportmsg + "\nRespondent " + RespId + " could not be downloaded";
            }
            // The message is shown and the walk resumed whether this respondent succeeded or not,
            // so one failure does not stop the remaining ids.
            txtprogress.setText(owner.reportmsg);
            owner.getrespondentdata(context, txtprogress, txtview, progressbar);
        }
    }
}
