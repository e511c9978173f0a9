/*
 * A dialog fragment whose content is just the inflated fragment_smsdialog layout. onCreateView
 * returns that view for the dialog framework to attach, with no data binding or listeners added
 * here.
 */
package dravadex.geosurvey.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import dravadex.geosurvey.R;

public class SMSDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_smsdialog, container, false);
        return view;
    }
}
