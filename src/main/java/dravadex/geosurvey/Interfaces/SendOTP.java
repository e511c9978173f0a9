/*
 * Declares a Retrofit form POST to SendOTP.php carrying a mobile number, the OTP value and the app
 * version. The raw Response is passed to the callback.
 */
package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SendOTP {
    @FormUrlEncoded
    @POST("/SendOTP.php")
    void SendOTP(@Field("Mobile")String Mobile, @Field("OTP")String OTP, @Field("AppVersion")String AppVersion, Callback<Response> callback);
}
