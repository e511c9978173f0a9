/*
 * Declares a Retrofit form POST to UpdateStudentToken.php with student id, token, Android device
 * id and app version. The parameter AndroidId is sent under the field name AndroidDeviceId.
 */
package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface UpdateToken {

    @FormUrlEncoded
    @POST("/UpdateStudentToken.php")
    void UpdateToken(@Field("StudentId")String StudentId,@Field("Token")String Token,@Field("AndroidDeviceId")String AndroidId,@Field("AppVersion")String AppVersion, Callback<Response> callback);
}
