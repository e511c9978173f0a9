/*
 * onCreateView reads the student id from AppSettings and fills five text views from AllDB: the set
 * 1 survey allowance and the student's total, incomplete, finished and server-submitted response
 * counts. These numbers are read once per created view, so they refresh only when the fragment's
 * view is rebuilt. Two buttons always lead to a new survey and to the respondent list. The
 * download button appears only while ChkQuestionnaire returns 0.
 */
package dravadex.geosurvey.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dravadex.geosurvey.Activities.DownloadQues.DownloadQuestionnaireActivity;
import dravadex.geosurvey.Activities.Respondent.RespondentList;
import dravadex.geosurvey.Activities.Survey.RespondentActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

/**
 * The dashboard home: the student's survey counts against the set's survey count, and the ways to
 * a new survey, the respondent list and, while no questionnaire is stored, its download.
 */
public class HomeFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // A missing SP_UID gives 0, which is then passed to every count query.
        Integer lUID = getActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getInt("SP_UID", 0);
        // One AllDB instance serves all the counts and the questionnaire check below.
        AllDB db = new AllDB(getActivity());
        // The counts key on the respondent id's leading digits, which are the student's id.
        ((TextView) root.findViewById(R.id.tvsurveycnt)).setText("Surveys allowed : " + db.GetQsetSurveyCnt(1));
        ((TextView) root.findViewById(R.id.tvtotal)).setText(String.valueOf(db.GetResponsesCount(lUID)));
        ((TextView) root.findViewById(R.id.tvincomplete)).setText(String.valueOf(db.GetIncompleteResponsesCount(lUID)));
        ((TextView) root.findViewById(R.id.tvfinished)).setText(String.valueOf(db.GetfinishedResponsesCount(lUID)));
        ((TextView) root.findViewById(R.id.tvsubmitted)).setText(String.valueOf(db.GetserversubmitedResponsesCount(lUID)));
        open((Button) root.findViewById(R.id.btnnewsurvey), RespondentActivity.class);
        open((Button) root.findViewById(R.id.btnrespondents), RespondentList.class);
        Button btndownloadques = (Button) root.findViewById(R.id.btndownloadques);
        // Any nonzero result hides the button, though its listener is still attached.
        btndownloadques.setVisibility(db.ChkQuestionnaire() == 0 ? View.VISIBLE : View.GONE);
        open(btndownloadques, DownloadQuestionnaireActivity.class);
        return root;
    }

    /**
     * Each call attaches a listener that starts the given activity from this fragment's host with
     * a plain Intent.
     */
    private void open(Button button, final Class<?> activity) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), activity));
            }
        });
    }
}
