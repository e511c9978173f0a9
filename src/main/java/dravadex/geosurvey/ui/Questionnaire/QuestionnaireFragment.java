/*
 * Fills a vertical RecyclerView with the question sets built by QuestionnaireActivity.initQIRData
 * and hands them to QSetAdapter. The list is built once per created view, so changes appear only
 * when the view is recreated. tvmsg is shown only when the list is empty.
 */
package dravadex.geosurvey.ui.Questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravadex.geosurvey.Activities.Questionnaire.QuestionnaireActivity;
import dravadex.geosurvey.Adapter.QSetAdapter;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.QSetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's questionnaire item: the question sets as QuestionnaireActivity lists them; a row
 * opens the set's preview.
 */
public class QuestionnaireFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_questionnaire, container, false);
        // A fresh list is passed in and the returned list is the one used; the adapter and the
        // empty check both read that returned list.
        List<QSetItem> qSetItems = QuestionnaireActivity.initQIRData(getActivity(), new ArrayList<QSetItem>());
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new QSetAdapter(getActivity(), qSetItems));
        ((TextView) root.findViewById(R.id.tvmsg)).setVisibility(qSetItems.isEmpty() ? View.VISIBLE : View.GONE);
        return root;
    }
}
