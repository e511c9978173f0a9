/*
 * Obtains a NotificationViewModel scoped to this fragment, then inflates the fragment_help layout
 * as the fragment's view. No data from the view model is bound to the layout.
 */
package dravadex.geosurvey.ui.Notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import dravadex.geosurvey.R;

public class NotificationFragment extends Fragment {

    private NotificationViewModel notificationViewModel;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        notificationViewModel =
                ViewModelProviders.of(this).get(NotificationViewModel.class);
        // Passing false for attachToRoot leaves adding the view to the container to the fragment
        // manager, which attaches the view returned from onCreateView.
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        return root;
    }
}
