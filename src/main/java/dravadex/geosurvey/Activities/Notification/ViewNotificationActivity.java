/*
 * Shows one stored notification in full. onCreate reads the NotificationId and Datetime extras,
 * and GetNotificationMsg loads the matching AllDB row into title, msg and DateTime. The date is
 * then reformatted for display. The toolbar icon and back both return to NotificationList.
 */
package dravadex.geosurvey.Activities.Notification;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ViewNotificationActivity extends AppCompatActivity {
    TextView tvnotificationMsg,tvnotificationtitle,tvdatetime;
    Integer NotiId=0;
    String title="",msg="",DateTime="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_view_notification);
        inittoolbar();


        Intent intent=getIntent();
        NotiId=intent.getIntExtra("NotificationId",0);
        // Only a fallback, because GetNotificationMsg overwrites DateTime whenever a row is found.
        DateTime=intent.getStringExtra("Datetime");
        GetNotificationMsg(NotiId);

        tvnotificationMsg=(TextView)findViewById(R.id.tvnotificationMsg);
        tvnotificationtitle=(TextView)findViewById(R.id.tvnotificationtitle);
        tvdatetime=(TextView)findViewById(R.id.tvdatetime);

        tvnotificationMsg.setText(msg);
        tvnotificationtitle.setText(title);

        // Expects DD-MM-YYYY directly followed by at least nine time characters. For a month part
        // "03", it shows DD-Mar-YYYY on one line and the nine characters after the year on the
        // next.
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        String[] dateTime=DateTime.split("-");
        String DD=dateTime[0];
        String MM=dateTime[1];
        String YYYYTHHMMSS=dateTime[2];
        String YYYY=YYYYTHHMMSS.substring(0,4);
        String THHMMSS=YYYYTHHMMSS.substring(4,13);
        // The day is set to 1 before the month, so a month shorter than today's date cannot roll
        // over; setting February on the 31st would otherwise give March.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, Integer.parseInt(MM)-1);
        DateTime=DD+"-"+month_date.format(cal.getTime())+"-"+YYYY;
        tvdatetime.setText(DateTime+"\n"+THHMMSS);
    }

    public void inittoolbar(){

        ImageView toolbar_icon=(ImageView) findViewById(R.id.toolbar_icon);
        toolbar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ViewNotificationActivity.this, NotificationList.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ViewNotificationActivity.this, NotificationList.class);
        startActivity(intent);
    }

    /**
     * Walks every returned row, so if there are several, the last row's values stay. With none,
     * the fields keep their defaults.
     */
    public void GetNotificationMsg(Integer Id){
        AllDB allDB=new AllDB(this);
        Cursor cur = allDB.getsinglenotifications(Id);
        if (cur.getCount() > 0) {

            cur.moveToFirst();
            do {
                NotiId=cur.getInt(0);
                title=cur.getString(1);
                msg=cur.getString(2);
                DateTime=cur.getString(3);

                cur.moveToNext();
            } while (cur.isAfterLast() == false);

        }
        cur.close();
    }

}
