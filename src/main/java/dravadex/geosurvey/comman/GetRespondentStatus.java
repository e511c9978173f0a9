package dravadex.geosurvey.comman;

import android.app.ProgressDialog;
import android.content.Context;

import org.apache.http.client.methods.HttpPost;

public class GetRespondentStatus {
    Integer statuscode = 0;
    Context context;
    Integer QueSetId = 0;
    String QSetName;
    String ResName = "";
    AllDB allDB;
    private ProgressDialog dialog;
    HttpPost httppost;
    String myJSON;
    String AppURL = "";
    String AppVersion = "";
    /**
     * This is not a constructor, because it has a void return type. Call it explicitly after new.
     * AppVersion and AppURL are set before GetDataJSON receives this instance.
     */
    public void GetRespondentStatus(Context context, Integer RespondentId, String RespName, Integer QueSetId, String QueSetName) {
        this.AppVersion = new GetAppVersion().getversioninformation(context);
        Globals globals = new Globals(context);
        this.AppURL = globals.app_url;
        new GetDataJSON(this, context, RespondentId, QueSetId, RespName, QueSetName).execute();
    }
}
