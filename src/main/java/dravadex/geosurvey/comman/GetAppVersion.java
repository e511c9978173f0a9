package dravadex.geosurvey.comman;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads the app's versionName from the manifest; "" when it cannot be read.
 */
public class GetAppVersion {

    public String getversioninformation(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
