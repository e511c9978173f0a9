/*
 * Checks with the server whether a student's login on this device is still accepted, and routes
 * the app accordingly. GetDeviceStatusdata wraps the student id and device id in a nested JSON
 * array, then starts a local AsyncTask. The task shows a spinner, POSTs that body to pk.php and
 * reads the first response line. onPostExecute opens MainActivity when the reply is "1", calls
 * doLogout for any other reply, and does nothing more when no reply came. The request runs
 * asynchronously, so the outer method's return value does not reflect this request's outcome.
 */
package dravadex.geosurvey.comman;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Login.PhoneNoActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetDeviceStatus {

    HttpPost httppost;
    JSONArray QSetarray = null;
    JSONArray Questionsarray;
    URL url;
    /**
     * Both arrays are instance fields and are never reset. A second call on the same instance
     * therefore appends another entry, and the post then carries every earlier entry as well.
     */
    JSONArray jsArrayall = new JSONArray();
    JSONArray jsonArray = new JSONArray();
    String AppURL = "";
    String resmsg;

    /**
     * Returns resmsg right after starting the task, before any response arrives. On a fresh
     * instance that is null; otherwise it is the HTTP reason phrase stored by an earlier completed
     * request.
     */
    public String GetDeviceStatusdata(final Context context, String DeviceId, Integer StudId){
        Globals objGlobals = new Globals(context);
        AppURL = objGlobals.app_url;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("StudentId", StudId);
            jsonObject.put("AndroidDeviceId", DeviceId);
            jsonArray.put(jsonObject);
            // The posted body has the shape [[{"StudentId":7,"AndroidDeviceId":<id>}]]: jsonObject
            // inside jsonArray inside jsArrayall.
            jsArrayall.put(jsonArray);
            class SendPostRequest extends AsyncTask<String, Void, String> {

                /**
                 * The dialog is built with the caller's context when the task object is created,
                 * so the task must be created on the UI thread.
                 */
                private ProgressDialog dialog = new ProgressDialog(context);

                protected void onPreExecute() {
                    dialog.setMessage("Please Wait...");
                    dialog.setIndeterminate(false);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setCancelable(false);
                    dialog.show();
                }

                protected String doInBackground(String... arg0) {

                    try {
                        url = new URL(AppURL + "pk.php");
                        JSONArray postDataParams = jsArrayall;

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Connecting and reading each time out after 15 seconds. A timeout throws,
                        // and the catch below turns it into a null result.
                        conn.setReadTimeout(15000);
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("POST");
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        // The JSON text is written as the raw UTF-8 request body; no content type
                        // or form encoding is set on the connection.
                        writer.write(postDataParams.toString());
                        writer.flush();
                        writer.close();
                        os.close();

                        // getResponseCode sends the request and waits for the answer. Only status
                        // 200 leads to reading the body; any other status yields null.
                        int responseCode = conn.getResponseCode();
                        resmsg = conn.getResponseMessage();

                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                            conn.getInputStream()));

                            StringBuffer sb = new StringBuffer("");
                            String line = "";

                            // Only the first line of the response is used
                            while ((line = in.readLine()) != null) {
                                sb.append(line);
                                break;
                            }

                            in.close();
                            return sb.toString();
                        } else {
                            return null;
                        }
                    } catch (Exception e) {
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    if (result == null) {
                        // No answer from the server (timeout, error status): the device is not judged.
                    } else if(!result.equalsIgnoreCase("1")) {
                        doLogout(context);
                    }else{
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                    }

                    // The dismiss runs after the navigation step in all three outcomes.
                    this.dialog.dismiss();
                }
            }

            SendPostRequest sendPostReqAsyncTask = new SendPostRequest();
            sendPostReqAsyncTask.execute();
            }catch (Exception ex){

        }
        return resmsg;
    }

    /**
     * Clears every key in the "AppSettings" preferences, not only the login ones, then opens
     * PhoneNoActivity. apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public void doLogout(Context context) {
        SharedPreferences myPrefs = context.getSharedPreferences("AppSettings", context.MODE_PRIVATE);
        SharedPreferences.Editor Ed = myPrefs.edit();
        Ed.clear();
        Ed.apply();
        Intent intent = new Intent(context, PhoneNoActivity.class);
        context.startActivity(intent);
    }
}
