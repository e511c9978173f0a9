package dravadex.geosurvey.comman;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HTTP client for the https server URLs; certificates are checked by the platform's trust store.
 */
public class Utility {

    public static HttpClient sslConnect(String url) {
        return new DefaultHttpClient();
    }
}
