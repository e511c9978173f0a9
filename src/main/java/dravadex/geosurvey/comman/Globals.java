/*
 * Holds the server base URL that the download classes put in front of their request paths. Each
 * construction also writes that URL to the AppSettings preferences under URLNAME, and getURL reads
 * it back by key.
 */
package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.SharedPreferences;

public class Globals {
    Context context;
    public String app_url="";

    public Globals(Context context) {
        this.context = context;
        // app_url is set just above, so the empty check always fails and the else branch saves
        // this same URL.
        this.app_url="https://geosurvey.example/GS2021/";

        if (this.app_url.equalsIgnoreCase("")) {
            this.app_url="https://geosurvey.example/GS2021/";
            SetURLName("URLNAME", this.app_url);
        } else {
            SetURLName("URLNAME",this.app_url);
        }
    }

    //Set and Get Server Url
    public void SetURLName(String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public String getURL(String key) {
        SharedPreferences prefs = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        String URL = prefs.getString(key, "");
        return URL;
    }
}
