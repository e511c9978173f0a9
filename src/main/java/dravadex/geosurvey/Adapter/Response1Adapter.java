/*
 * Lists survey respondents with name, mobile, registration time and a status badge, and routes
 * taps by status. Status 2 shows as finished and 3 as submitted; every other status shows as
 * incomplete and reveals a discard link. Tapping a status-1 row saves the respondent's id and name
 * to preferences and resumes the questionnaire through Navigate. Tapping a row with any other
 * status opens ResponseViewActivity with the set, name, id and status. Confirming a discard sets
 * the stored status to 9 through AllDB and starts RespondentList again.
 */
package dravadex.geosurvey.Adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dravadex.geosurvey.Activities.Respondent.RespondentList;
import dravadex.geosurvey.Activities.Respondent.ResponseViewActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.Navigate;
import dravadex.geosurvey.comman.Respondent;

import java.util.ArrayList;

public class Response1Adapter extends RecyclerView.Adapter<Response1Adapter.RespondentHolder> {
    public ArrayList<Respondent> respondentItems;

    Context context;
    /**
     * Passed with the context to Navigate.toNextIntent when an incomplete response is resumed.
     */
    Activity lactivity;


    public Response1Adapter(Context context, ArrayList<Respondent> respondentItems, Activity lactivity) {
        this.respondentItems = respondentItems;
        this.context = context;
        this.lactivity = lactivity;
    }

    public class RespondentHolder extends RecyclerView.ViewHolder {
        public TextView tvqsetname;
        public ImageView imgRespondent;
        public TextView tvResName,tvResMobile,tvResCdate,tvResStatus,tvResDiscard;
        String PictureImagePath="";

        public RespondentHolder(View view) {
            super(view);
            tvqsetname = (TextView) view.findViewById(R.id.tvqsetname);
            imgRespondent = (ImageView) view.findViewById(R.id.imgRespondent);
            tvResName = (TextView) view.findViewById(R.id.tvResName);
            tvResMobile = (TextView) view.findViewById(R.id.tvResMobile);
            tvResCdate = (TextView) view.findViewById(R.id.tvResCdate);
            tvResStatus = (TextView) view.findViewById(R.id.tvResStatus);
            tvResDiscard = (TextView) view.findViewById(R.id.tvResDiscard);

        }
    }

    @Override
    public RespondentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.respondentitem, parent, false);
        return new RespondentHolder(view);
    }

    @Override
    public void onBindViewHolder(RespondentHolder holder, final int position) {

        holder.tvResName.setText(respondentItems.get(position).getRespondentName());
        holder.tvResMobile.setText(respondentItems.get(position).getRespondentMobile());
        holder.tvResCdate.setText(respondentItems.get(position).getRegDateTime());

        // All three branches set text, colour, icon and discard visibility, so a recycled row
        // never keeps the look of the row it showed before.
        if(respondentItems.get(position).getStatus()==2)
        {
            holder.tvResStatus.setText("Finished");
            holder.tvResStatus.setTextColor(Color.parseColor("#0dc8f2"));
            holder.imgRespondent.setImageResource(R.drawable.sur);
            holder.tvResDiscard.setVisibility(View.GONE);
        }
        else  if(respondentItems.get(position).getStatus()==3)
        {
            holder.tvResStatus.setText("Submitted");
            holder.tvResStatus.setTextColor(Color.parseColor("#176e62"));
            holder.imgRespondent.setImageResource(R.drawable.syrveysubmited);
            holder.tvResDiscard.setVisibility(View.GONE);
        }
        else
        {
            holder.tvResStatus.setText("InComplete");
            holder.tvResStatus.setTextColor(Color.parseColor("#d50036"));
            holder.imgRespondent.setImageResource(R.drawable.surveyincomp);
            holder.tvResDiscard.setVisibility(View.VISIBLE);
        }
        // The discard listener is attached again on every bind, so a recycled row's link acts on
        // its current position.
        discardresponse(holder,position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only status 1 resumes the questionnaire; an incomplete row with any other status
                // opens the view screen like finished ones.
                if (respondentItems.get(position).getStatus()==1) {
                    // The id goes to AppSettings with commit, which finishes writing before the
                    // next screen starts. The name goes to the separate MyPref file with apply,
                    // which updates memory at once and writes to disk later.
                    setIntRespondentId("ShRespondentId", respondentItems.get(position).getRespondentId());
                    SetRespondentName("ResName", respondentItems.get(position).getRespondentName());
                    // toNextIntent gets the set id and 0; a null result means no screen opens.
                    Intent intent = new Navigate().toNextIntent(lactivity, context, respondentItems.get(position).getQueSetId(), 0);
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                } else {
                    // All four extras are read from the row's current entry at click time.
                    Intent intent = new Intent(context, ResponseViewActivity.class);
                    intent.putExtra("QueSetId", respondentItems.get(position).getQueSetId());
                    intent.putExtra("intResName",respondentItems.get(position).getRespondentName() );
                    intent.putExtra("RespondentId",respondentItems.get(position).getRespondentId());
                    intent.putExtra("resStatus",respondentItems.get(position).getStatus());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return respondentItems.size();
    }

    /**
     * position is fixed for this bind; the dialog built on each tap looks the respondent up in
     * respondentItems only when OK is pressed.
     */
    public void discardresponse(final Response1Adapter.RespondentHolder holder, final Integer position){

        holder.tvResDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.discardreponsedialog);
                Button dialogButtonOK = (Button) dialog.findViewById(R.id.dialogButtonOK);
                // Mark the response as discarded and reload the respondent list
                dialogButtonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Status 9 marks the response discarded. RespondentList is started
                            // again so it reloads from the database, and the dialog is dismissed.
                            Integer ResId=respondentItems.get(position).getRespondentId();
                            AllDB allDB = new AllDB(context);

                            // respondentItems itself is left unchanged; the new status shows only
                            // through the restarted RespondentList.
                            allDB.UpdateResponseStatus(ResId,9);
                            dialog.dismiss();
                            Intent intent = new Intent(context, RespondentList.class);
                            context.startActivity(intent);
                    }
                });

                // Leaves the database and the list untouched.
                Button dialogButtonEdit = (Button) dialog.findViewById(R.id.dialogButtonEdit);
                // if button is clicked, close the custom dialog
                dialogButtonEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });
    }

    /**
     * Stores the int under the given key in the AppSettings file; commit writes synchronously on
     * the calling thread and its boolean result is ignored.
     */
    public void setIntRespondentId(String TAG, int myInt) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(TAG, myInt);
        editor.commit();

    }

    /**
     * Writes to MyPref, not AppSettings, so a reader must open MyPref to find this name.
     */
    public void SetRespondentName(String TAG, String Value) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG, Value);
        editor.apply();

    }
}
