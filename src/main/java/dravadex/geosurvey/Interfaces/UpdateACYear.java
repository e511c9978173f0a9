/*
 * Declares a Retrofit form POST to ACYear1.php sending an integer student id, an academic-year
 * string and the app version. The callback receives the raw Response.
 */
package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateACYear {
    @FormUrlEncoded
    @POST("/ACYear1.php")
    void lUpdateACYear(@Field("StudId")Integer StudId, @Field("ACYear")String ACYear, @Field("AppVersion")String AppVersion, Callback<Response> callback);
}
