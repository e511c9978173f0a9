/*
 * Fetches the school data for a user over Retrofit and opens the profile screen with it.
 * lGetSchool builds the endpoint from the base URL and sends the user id and app version through
 * the GetSchool interface. On success the first line of the reply goes to ProfileActivity as the
 * TSschool extra; on failure a toast asks the user to check the connection.
 */
package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import dravadex.geosurvey.Activities.Profile.ProfileActivity;
import dravadex.geosurvey.Interfaces.GetSchool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetSchools{
    String webresult;
    String AppVersion = "",AppURL="";
    Context lcontext;

    public GetSchools(Context context){
        lcontext=context;
    }

    /**
     * Version and base URL are read again on each call, so a changed value is used by the next
     * request.
     */
    public void lGetSchool(final Integer UserId){

        GetAppVersion lGetAppVersion = new GetAppVersion();
        AppVersion=lGetAppVersion.getversioninformation(lcontext);

        Globals lGlobals=new Globals(lcontext);
        AppURL = lGlobals.app_url;

        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(AppURL).build();
        GetSchool self = adapter.create(GetSchool.class);

        self.getschool(UserId.toString(),AppVersion,new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                    // Only the first line of the body is kept; any further lines are ignored.
                    webresult = reader.readLine();

                    Intent mainIntent = new Intent(lcontext, ProfileActivity.class);
                    mainIntent.putExtra("TSschool", webresult);
                    lcontext.startActivity(mainIntent);

                }catch (NullPointerException ne)
                {
                    ne.printStackTrace();
                }catch (IOException e){

                    e.printStackTrace();
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Any network or conversion error ends here; the toast is the only result and no
                // screen opens.
                Toast.makeText(lcontext,"Please Check Internet Connection",Toast.LENGTH_LONG).show();
            }

        });
    }

}
