/*
 * Declares a Retrofit form POST to ChkStudentRegistered.php with mobile, Android id and app
 * version. The raw Response is delivered asynchronously to the callback.
 */
package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface GetDupStudentCnt {
    @FormUrlEncoded
    @POST("/ChkStudentRegistered.php")
    void ChkStudentRegistered(@Field("Mobile")String Mobile, @Field("AndroidId")String AndroidId, @Field("AppVersion")String AppVersion, Callback<Response> callback);
}
