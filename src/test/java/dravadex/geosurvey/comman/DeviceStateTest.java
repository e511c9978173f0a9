/*
 * Checks three device readers against Robolectric's shadowed system services. Connectivity is read
 * against the active network, GetAppVersion against the manifest's version name, and GPSTracker
 * against provider flags and last known fixes. Each test changes shadow state between readings and
 * builds a new reader after each change.
 */
package dravadex.geosurvey.comman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import dravadex.geosurvey.TestSupport;

/** The device facts the jobs branch on: network, app version, location. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    @Test
    public void connectivityFollowsTheNetworkState() {
        Context context = TestSupport.context();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected, so this holds without any setup.
        assertTrue(new Connectivity().isConnected(context));
        // With no active network info at all, the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(new Connectivity().isConnected(context));
        // A Wi-Fi network that is present but DISCONNECTED must also read as offline, so
        // isConnected checks the network's state and not just its presence.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        assertFalse(new Connectivity().isConnected(context));
    }

    @Test
    public void appVersionIsTheManifestVersionName() {
        assertEquals("1.0", new GetAppVersion().getversioninformation(TestSupport.context()));
    }

    @Test
    public void gpsTrackerUsesTheLastFixOfAnEnabledProvider() {
        Context context = TestSupport.context();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, canGetLocation is false.
        assertFalse(new GPSTracker(context).canGetLocation());

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        // Only the network provider gets a fix; GPS stays disabled, so the coordinates below can
        // only come from this fix.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // A second tracker is built because the first was made while both providers were off.
        GPSTracker gps = new GPSTracker(context);
        assertTrue(gps.canGetLocation());
        // The 1e-9 tolerance allows only floating-point rounding.
        assertEquals(18.52, gps.getLatitude(), 1e-9);
        assertEquals(73.85, gps.getLongitude(), 1e-9);
    }
}
