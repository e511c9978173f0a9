/*
 * Declares a Retrofit form POST to GetSchool.php that sends a teacher code and app version. The
 * raw Response goes to the callback.
 */
package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetSchool {
    @FormUrlEncoded
    @POST("/GetSchool.php")
    void getschool(@Field("TeacherCode")String TeacherCode,@Field("AppVersion")String AppVersion, Callback<Response> callback);
}
