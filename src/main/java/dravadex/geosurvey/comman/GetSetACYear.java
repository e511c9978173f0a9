package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes int settings in the "AppSettings" preferences file that the other helpers here
 * also use.
 */
public class GetSetACYear {

    //Get the stored int setting for the given key
    public Integer getACYear(Context context, String STorageKey) {
        SharedPreferences prefs = context.getSharedPreferences(
                "AppSettings", Context.MODE_PRIVATE);
        // Returns 0 when the key has never been stored.
        Integer ACYear = prefs.getInt(STorageKey, 0);
        return ACYear;
    }

    //Store an int setting under the given key
    public void setACYear(Context context, String STorageKey, Integer ACYear) {
        SharedPreferences pref = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // ACYear is unboxed, so passing null throws NullPointerException.
        editor.putInt(STorageKey, ACYear);
        editor.apply();
    }
}
