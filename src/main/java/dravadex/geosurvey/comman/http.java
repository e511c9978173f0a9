/*
 * runhttp sends the pairs as a UTF-8 url-encoded POST body through the client that
 * Utility.sslConnect returns, then reads the whole reply entity as one string.
 */
package dravadex.geosurvey.comman;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * Posts form fields to a URL and returns the reply body ("" when the request fails).
 */
public class http {

    public static String runhttp(String url, List<NameValuePair> nameValuePairs, Context context) {
        try {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = Utility.sslConnect(url).execute(httppost);
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
