/*
 * Declares a Retrofit form POST to sendnotification.php with a student id and app version. The raw
 * Response is passed asynchronously to the callback.
 */
package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SendNotification {
    @FormUrlEncoded
    @POST("/sendnotification.php")
    void SendNotification(@Field("StudentId")String StudentId, @Field("AppVersion")String AppVersion, Callback<Response> callback);
}
