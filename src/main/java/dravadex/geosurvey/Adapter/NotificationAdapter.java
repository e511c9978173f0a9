/*
 * Shows notifications as rows of title and reformatted date, and opens the detail screen on tap.
 * onBindViewHolder splits each item's stored datetime on dashes, rebuilds the date with an
 * abbreviated month name and puts the time on a second line. The tap handler passes the
 * notification id and the rebuilt date to ViewNotificationActivity.
 */
package dravadex.geosurvey.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dravadex.geosurvey.Activities.Notification.ViewNotificationActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.NotiItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.QSetHolder> {
    private List<NotiItem> notiItemsList;
    Context context;
    /**
     * NotificationId, title and datetime are scratch values overwritten on every bind and click;
     * they hold no per-row state.
     */
    Integer NotificationId=0;
    Integer llflag=1;
    String datetime="";
    String title;

    public class QSetHolder extends RecyclerView.ViewHolder {
        public TextView tvtitle,tvdatetime;

        QSetHolder(View view) {
            super(view);
            tvtitle = (TextView) view.findViewById(R.id.tvtitle);
            tvdatetime = (TextView) view.findViewById(R.id.tvdatetime);

        }
    }

    public NotificationAdapter(Context context, List<NotiItem> notiItemsList) {
        this.notiItemsList = notiItemsList;
        this.context = context;
    }

    @Override
    public QSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notiitem, parent, false);

        return new QSetHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QSetHolder holder, final int position) {
        title = notiItemsList.get(position).gettitle();
        datetime = notiItemsList.get(position).getDatetime();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");

        // Expected form: day-month-yyyy followed by the time
        String[] separated = datetime.split("-");
        // The third part holds the four-digit year in characters 0 to 3 and the time in characters
        // 4 to 12; for DD-MM-YYYY HH:MM:SS that is a space and then the eight-character time. A
        // value with fewer than two dashes, or a third part shorter than 13 characters, throws
        // here and stops the bind.
        String ldate = separated[0];
        String lmonth = separated[1];
        String lyear = separated[2];
        lyear=lyear.substring(0,4);

        String ptime = separated[2];
        ptime=ptime.substring(4,13);


        // A month of "03" becomes index 2 and prints as the abbreviated name in the default
        // locale. The day is set to the 1st, so today's day cannot roll a shorter month over.
        cal.set(Integer.parseInt(lyear), Integer.parseInt(lmonth)-1, 1);

        // The day keeps its original text, so a leading zero stays, and only the month is replaced
        // by its name.
        datetime=ldate + "-" + month_date.format(cal.getTime()) + "-" + lyear;
        // Copied into a final local so the click handler keeps this row's date after later binds
        // overwrite the shared datetime field.
        final String itemDatetime = datetime;

        NotificationId = notiItemsList.get(position).getNotiId();

        holder.tvtitle.setText(title);
        holder.tvdatetime.setText(datetime+"\n"+ptime);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time from the captured position, because another row's bind
                // may have overwritten the field since.
                NotificationId = notiItemsList.get(position).getNotiId();

                Intent intent = new Intent(context, ViewNotificationActivity.class);

                intent.putExtra("NotificationId",NotificationId);
                intent.putExtra("Datetime",itemDatetime);
                context.startActivity(intent);

            }
        });
    }


    @Override
    public int getItemCount() {
        return notiItemsList.size();
    }

}
