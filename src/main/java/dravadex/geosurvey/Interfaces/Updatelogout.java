package dravadex.geosurvey.Interfaces;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface Updatelogout {
    /**
     * Posts to the logout endpoint, with Status sent as a string.
     */
    @FormUrlEncoded
    @POST("/UpdateStudentLogout.php")
    void UpdateLogout(@Field("StudentId")String StudentId,@Field("Status")String Status,@Field("AppVersion")String AppVersion, Callback<Response> callback);
}
