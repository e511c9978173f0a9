/*
 * Reads and writes a string under a key chosen by the caller in the private AppSettings
 * preferences, the same file Globals and GetStudentResponseCount use. A key that was never set
 * reads as an empty string.
 */
package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.SharedPreferences;

public class GetSetMobileNo {

    //Get stored mobileno
    public String getMobileNo(Context context, String STorageKey){
        SharedPreferences prefs = context.getSharedPreferences(
                "AppSettings", Context.MODE_PRIVATE);
        String mob = prefs.getString(STorageKey, "");//"" is the default value.
        return mob;
    }
    //Store mobileno
    public void setMobileNo(Context context, String STorageKey, String mob){
        SharedPreferences pref = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(STorageKey, mob);
        editor.apply();
    }
}
