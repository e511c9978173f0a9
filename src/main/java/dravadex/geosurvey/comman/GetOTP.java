/*
 * Sends a caller-supplied one-time code for a mobile number to the server through a Retrofit 1
 * RestAdapter. Once the server answers, it opens OTPActivity with the number and the code. lGetOTP
 * reads the base URL and app version, builds the adapter and calls the SendOTP interface
 * asynchronously. On success the first line of the reply goes into webresult and the app
 * navigates; on failure the error is shown in a toast.
 */
package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dravadex.geosurvey.Activities.Login.OTPActivity;
import dravadex.geosurvey.Interfaces.SendOTP;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpPost;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetOTP {
    HttpPost httppost;
    String webresult;
    Context lcontext;
    String AppVersion = "";
    String AppURL = "";

    /**
     * The context is kept for the whole request because both callbacks use it, for navigation or
     * for toasts.
     */
    public GetOTP(Context lcontext) {
        this.lcontext = lcontext;
    }

    /**
     * The code comes from the caller and is sent together with Mobile and AppVersion; the same
     * value is also put into the OTPActivity intent.
     */
    public void lGetOTP(final String Mobile, Integer MobileToken, final String OTP){
        AppVersion = new GetAppVersion().getversioninformation(lcontext);
        Globals objGlobals = new Globals(lcontext);
        AppURL = objGlobals.app_url;

        RestAdapter retrofit = new RestAdapter.Builder()
                .setEndpoint(AppURL)
                .build();

        SendOTP api = retrofit.create(SendOTP.class);

        api.SendOTP(Mobile.toString(), OTP, AppVersion, new Callback<Response>() {
             @Override
             public void success(Response result, Response response) {
                 try {
                     BufferedReader reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                     // Only the first line of the reply is kept and its content is not checked, so
                     // any successful reply leads to OTPActivity.
                     webresult = reader.readLine();

                     Intent intent = new Intent(lcontext, OTPActivity.class);
                     intent.putExtra("phoneNo", Mobile);
                     intent.putExtra("OTP", OTP);
                     lcontext.startActivity(intent);

                 }catch (IOException e){
                         e.printStackTrace();
                 }catch (NullPointerException ne){
                         ne.printStackTrace();
                 }catch (IllegalArgumentException il){
                         il.printStackTrace();
                 }catch (RuntimeException rt){
                         rt.printStackTrace();
                 }catch (Exception et){
                         et.printStackTrace();
                 }
             }

             @Override
             public void failure(RetrofitError retrofitError) {
                     // Retrofit calls this for network errors and for non-2xx HTTP statuses.
                     Toast.makeText(lcontext, retrofitError.toString(), Toast.LENGTH_LONG).show();
             }
        });
    }
}
