/*
 * Lists question sets by name and opens the chosen set's view on tap. Each bind reads the survey
 * medium from the AppSettings preferences: a stored 0 selects getQSetNameDev, and any other value,
 * or none stored, selects getQSetName. The tap passes the set's id as QSetId to
 * QuesetViewActivity.
 */
package dravadex.geosurvey.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dravadex.geosurvey.Activities.Questionnaire.QuesetViewActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.QSetItem;

import java.util.List;

public class QSetAdapter extends RecyclerView.Adapter<QSetAdapter.QSetHolder> {
    private List<QSetItem> qSetItemList;
    Context context;
    /**
     * Holds only the last medium read; every bind reads the setting again, so a change appears on
     * the next redraw.
     */
    Integer SurveyMedId=1;

    public class QSetHolder extends RecyclerView.ViewHolder {
        public TextView tvqsetname;
        public QSetHolder(View itemView) {
            super(itemView);
            tvqsetname = (TextView) itemView.findViewById(R.id.tvqsetname);
        }
    }

    public QSetAdapter(Context context, List<QSetItem> qSetItemList) {
        this.qSetItemList = qSetItemList;
        this.context = context;
    }

    @Override
    public QSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.qsetitem, parent, false);

        return new QSetHolder(itemView);
    }

    @Override
    public void onBindViewHolder(QSetHolder holder, final int position) {
        // Read per bind rather than once, so rows bound after the setting changes follow the new
        // medium.
        SurveyMedId=getSurveyMedium("SurveyMedium");
        if (SurveyMedId==0)
        {
            holder.tvqsetname.setText(qSetItemList.get(position).getQSetNameDev());
        }
        else
        {
            holder.tvqsetname.setText(qSetItemList.get(position).getQSetName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuesetViewActivity.class);
                intent.putExtra("QSetId",qSetItemList.get(position).getQSetId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return qSetItemList.size();
    }

    /**
     * Reads an int from the AppSettings file; a missing key yields 1, which selects the
     * getQSetName text.
     */
    public int getSurveyMedium(String TAG) {

        int SurMed=1;
        SharedPreferences sharedPreferences = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
        int myInt = sharedPreferences.getInt(TAG,SurMed);
        return myInt;

    }
}
