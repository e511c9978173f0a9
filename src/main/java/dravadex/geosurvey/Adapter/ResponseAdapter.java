/*
 * Binds a list of Respondent records to list rows, showing each one's name, mobile number,
 * registration time and a status label, colour and icon chosen from its status code. Each call to
 * getView builds a row and attaches two click listeners that read respondentItems by position when
 * clicked. Tapping the delete icon sets that response's status to 9 through AllDB and restarts
 * RespondentList. Tapping the row either resumes the survey or opens the response viewer. Resuming
 * needs status 1 and first stores the respondent id and name in SharedPreferences, then asks
 * Navigate for the next screen.
 */
package dravadex.geosurvey.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dravadex.geosurvey.Activities.Respondent.RespondentList;
import dravadex.geosurvey.Activities.Respondent.ResponseViewActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;
import dravadex.geosurvey.comman.Respondent;

import java.util.ArrayList;

public class ResponseAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list is stored by reference, so changes the caller makes to it show up here
     * when the list is next redrawn or a row is clicked.
     */
    public ArrayList<Respondent> respondentItems;
    /**
     * Used only as the activity argument to Navigate.toNextIntent when a survey is resumed.
     */
    Activity lactivity;

    public ResponseAdapter(Context applicationContext, ArrayList<Respondent> respondentItems, Activity LActivity) {
        this.context = applicationContext;
        this.respondentItems = respondentItems;
        this.lactivity = LActivity;
    }

    @Override
    public int getCount() {
        return respondentItems.size();
    }

    @Override
    public Respondent getItem(int i) {
        return respondentItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it follows the row's place in the list, not the
        // respondent.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflter = (LayoutInflater.from(context));
        final Holder holder = new Holder();

            // A new row is inflated on every call and the recycled view is not reused, so each
            // call also makes a new Holder and new listeners.
            view = inflter.inflate(R.layout.respondentitem, viewGroup, false);

        holder.imgRespondent = (ImageView) view.findViewById(R.id.imgRespondent);
        holder.tvResName = (TextView) view.findViewById(R.id.tvResName);
        holder.tvResMobile = (TextView) view.findViewById(R.id.tvResMobile);
        holder.tvResCdate = (TextView) view.findViewById(R.id.tvResCdate);
        holder.tvResStatus = (TextView) view.findViewById(R.id.tvResStatus);
        holder.btndelete = (ImageView) view.findViewById(R.id.btndelete);
        holder.mainrlout = (RelativeLayout) view.findViewById(R.id.mainrlout);
        holder.tvResName.setText(respondentItems.get(i).getRespondentName());
        holder.tvResMobile.setText(respondentItems.get(i).getRespondentMobile());
        holder.tvResCdate.setText(respondentItems.get(i).getRegDateTime());

        // Status 2 shows finished and status 3 shows submitted, and both hide delete. Any other
        // value, such as 0 or 1, shows incomplete with delete visible.
        if (respondentItems.get(i).getStatus() == 2){
            holder.tvResStatus.setText(R.string.strfinished);
            holder.tvResStatus.setTextColor(Color.parseColor("#0dc8f2"));
            holder.imgRespondent.setImageResource(R.drawable.sur);
            holder.btndelete.setVisibility(View.GONE);
        }
        else if (respondentItems.get(i).getStatus() == 3){
            holder.tvResStatus.setText(R.string.strsubmited);
            holder.tvResStatus.setTextColor(Color.parseColor("#176e62"));
            holder.imgRespondent.setImageResource(R.drawable.syrveysubmited);
            holder.btndelete.setVisibility(View.GONE);
        }
        else {
            holder.tvResStatus.setText(R.string.strincomplete);
            holder.tvResStatus.setTextColor(Color.parseColor("#d50036"));
            holder.imgRespondent.setImageResource(R.drawable.surveyincomp);
            holder.btndelete.setVisibility(View.VISIBLE);
        }
        // Both listeners capture position i and look the item up when clicked, so they act on
        // whatever sits at that index at click time.
        discardresponse(holder,i);
        gonext(holder,i);
        return view;
    }

    public class Holder {
        ImageView imgRespondent;
        TextView tvResName;
        TextView tvResMobile;
        TextView tvResCdate;
        TextView tvResStatus;
        ImageView btndelete;
        RelativeLayout mainrlout;

    }

    /**
     * The response is marked with status 9 in the database instead of being taken out of
     * respondentItems, and RespondentList is started again to show the result.
     */
    public void discardresponse(Holder holder, final Integer position) {

        holder.btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer respid = respondentItems.get(position).getRespondentId();
                AllDB alldb = new AllDB(context);
                alldb.UpdateResponseStatus(respid,9);
                Intent I = new Intent(context, RespondentList.class);
                context.startActivity(I);
            }
        });
    }

    public void gonext(Holder holder, final Integer position) {

        holder.mainrlout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(respondentItems.get(position).getStatus() == 1) {
                    // The id goes into the AppSettings file and the name into MyPref, so code that
                    // reads them must open the matching file. Both are written before the next
                    // intent is built.
                    setIntRespondentId("ShRespondentId",respondentItems.get(position).getRespondentId());
                    SetRespondentName("ResName",respondentItems.get(position).getRespondentName());
                    Navigate navigate = new Navigate();
                    // The questionnaire set id and 0 are passed on. If Navigate returns null,
                    // nothing starts and the click only leaves the two stored preferences.
                    Intent I = navigate.toNextIntent(lactivity,context, respondentItems.get(position).getQueSetId(),0);
                    if (I != null) {
                        context.startActivity(I);
                    }
                }
                else {
                    // Every status except 1 comes here, including incomplete rows with other
                    // codes. The receiving screen must read these four extras under the same keys.
                    Intent I = new Intent(context, ResponseViewActivity.class);

                    I.putExtra("QueSetId", respondentItems.get(position).getQueSetId());
                    I.putExtra("intResName", respondentItems.get(position).getRespondentName());
                    I.putExtra("RespondentId", respondentItems.get(position).getRespondentId());
                    I.putExtra("resStatus", respondentItems.get(position).getStatus());
                    context.startActivity(I);
                }

            }
        });
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    public void setIntRespondentId(String prefName, int prefValue) {

        SharedPreferences settings = context.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(prefName, prefValue);
        editor.apply();
    }

    public void SetRespondentName(String prefName, String prefValue) {

        SharedPreferences settings = context.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefName, prefValue);
        editor.apply();
    }

}
