/*
 * Declares a Retrofit form POST to VerifyAndroidId.php sending a student id, Android device id and
 * app version. The raw Response is returned asynchronously through the callback.
 */
package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface VerifyDeviceStatus {
    @FormUrlEncoded
    @POST("/VerifyAndroidId.php")
    void lVerifyDeviceStatus(@Field("StudentId")String StudentId,@Field("AndroidDeviceId")String AndroidDeviceId,@Field("AppVersion")String AppVersion, Callback<Response> callback);
}
