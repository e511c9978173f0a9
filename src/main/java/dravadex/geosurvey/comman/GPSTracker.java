/*
 * Takes one snapshot at construction: it records whether the GPS or network provider is enabled
 * and copies the last known fix, preferring GPS and falling back to the network. Nothing listens
 * for location updates, so the getters return that snapshot until a new GPSTracker is built.
 * showSettingsAlert is meant for callers that find canGetLocation false.
 */
package dravadex.geosurvey.comman;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Last known position from the GPS or the network provider. canGetLocation() is true when one of
 * them is enabled; the coordinates stay 0 until a fix has been seen.
 */
public class GPSTracker {

    private final Context context;
    private boolean canGetLocation = false;
    /**
     * Both a missing cached fix and a real fix at 0, 0 give these values, so the values alone
     * cannot tell the two apart.
     */
    private double latitude = 0, longitude = 0;

    public GPSTracker(Context context) {
        this.context = context;
        // The lookup runs inside the constructor, so the context must already reach
        // LOCATION_SERVICE.
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // An enabled provider is enough, so this can be true while the coordinates stay 0 because
        // no provider has a cached fix.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        try {
            // GPS is asked first; the network provider is used only when GPS is off or has no
            // cached fix.
            Location location = isGPSEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (location == null && isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn location on, with a way to the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; providers are not read again when
                        // the user comes back.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
