/*
 * Lists stored notifications, newest first. onCreate sets up the views and AllDB, then initQIRData
 * reads every notification row into NotiItem objects. It sorts them by descending id and gives
 * them to a NotificationAdapter on the RecyclerView; when there are no rows, tvmsgsw is shown
 * instead. The toolbar icon opens MainActivity. Back opens MainActivity or ACYearActivity,
 * depending on the saved year setting.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Activities.Login.ACYearActivity;
import dravadex.geosurvey.Adapter.NotificationAdapter;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.GetSetACYear;
import dravadex.geosurvey.comman.NotiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationList extends AppCompatActivity {
    RecyclerView recyclerView;
    AllDB allDB;
    TextView tvmsgsw;
    String strnoytinsg="";
    String messageBody="";

    /**
     * Rebuilt on each initQIRData call and cleared first, so loading again does not duplicate
     * items.
     */
    private List<NotiItem> lnotiitemlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_list_notification);
        inittoolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        allDB=new AllDB(this);
        tvmsgsw=(TextView)findViewById(R.id.tvmsgsw);

        initQIRData();
    }


    /**
     * The toolbar icon starts MainActivity without finishing this screen.
     */
    public void inittoolbar(){

        ImageView toolbar_icon=(ImageView) findViewById(R.id.toolbar_icon);
        toolbar_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NotificationList.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Any exception while reading is printed and swallowed. The adapter is attached only when at
     * least one row was read and the loop and sort complete.
     */
    public void initQIRData() {
        try {
            lnotiitemlist.clear();
            Cursor cur = allDB.getnotifications();
            if (cur != null) {
                if(cur.getCount()>0){

                    tvmsgsw.setVisibility(View.GONE);
                    // getCount above 0 guarantees that moveToFirst lands on a row, so the do-while
                    // reads that row before testing isAfterLast.
                    cur.moveToFirst();

                    do {

                        // Column order used: 0 id, 1 title, 2 message, 3 date text, 4 integer
                        // date. NotiItem takes the integer date before the text date.
                        Integer notiId=cur.getInt(0);
                        String title=cur.getString(1);
                        String Messagedata=cur.getString(2);

                        Integer dateint=cur.getInt(4);
                        String date=cur.getString(3);

                        NotiItem item = new NotiItem(notiId,title, Messagedata,dateint, date);
                        lnotiitemlist.add(item);
                        cur.moveToNext();
                    }
                    while (cur.isAfterLast() == false);
                    // DateTime is dd-MM-yyyy text, so the query's order is not by date. The ids
                    // grow with each message: newest first by id.
                    Collections.sort(lnotiitemlist, new Comparator<NotiItem>() {
                        @Override
                        public int compare(NotiItem a, NotiItem b) {
                            return b.getNotiId().compareTo(a.getNotiId());
                        }
                    });

                    NotificationAdapter notificationAdapter = new NotificationAdapter(NotificationList.this, lnotiitemlist);
                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(NotificationList.this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(notificationAdapter);

                }else{
                    // With an empty table only the message view changes, and the RecyclerView
                    // keeps whatever adapter it had; after a fresh onCreate that is none.
                    tvmsgsw.setVisibility(View.VISIBLE);
                }

                cur.close();
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * super is not called, so this screen stays on the stack. A saved SP_ACYear value other than 0
     * leads to MainActivity, and 0 leads to ACYearActivity.
     */
    @Override
    public void onBackPressed() {
        Integer YearId=new GetSetACYear().getACYear(NotificationList.this,"SP_ACYear");
        if(YearId!=0){
            Intent intent = new Intent(NotificationList.this, MainActivity.class);
            startActivity(intent);
        }else{
            Intent intent = new Intent(NotificationList.this, ACYearActivity.class);
            startActivity(intent);
        }
    }
}
