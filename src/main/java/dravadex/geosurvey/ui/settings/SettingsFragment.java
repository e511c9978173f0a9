/*
 * Lets the user pick the survey medium with two radio buttons and stores the choice as an int
 * under "SurveyMedium" in the private "AppSettings" preferences. Save and Close both start
 * MainActivity. onCreateView binds the views and renumbers the buttons so their ids equal the
 * stored values. It then reads the saved value to check the matching button and attaches the Save
 * and Close listeners. Reader and writer share the same preference file and key.
 */
package dravadex.geosurvey.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;

public class SettingsFragment extends Fragment {

    private SettingsViewModel settingsViewModel;
    Button buttonSave,buttonClose;
    RadioGroup rg;
    RadioButton rdmar,rdeng;
    /**
     * Holds the checked radio id on Save; -1 is what RadioGroup reports when nothing is checked.
     */
    int selectedId=-1;
    /**
     * Ids given to the two radio buttons, which double as the stored values: 0 for Marathi, 1 for
     * English.
     */
    Integer MarathiId=0;
    Integer EnglishId=1;
    Integer exstSurveyMedId=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settingsViewModel =
                ViewModelProviders.of(this).get(SettingsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_settings, container, false);

        //Initialization of variable
        TextView label=(TextView)root.findViewById(R.id.tvlbl);
        label.setText("Select Medium of Survey");
        rg=(RadioGroup)root.findViewById(R.id.radioGroup1);
        rdmar=(RadioButton)root.findViewById(R.id.rdmar);
        rdeng=(RadioButton)root.findViewById(R.id.rdeng);
        buttonSave=(Button)root.findViewById(R.id.buttonSave);
        buttonClose=(Button)root.findViewById(R.id.buttonClose);
        // Replacing the layout ids makes getCheckedRadioButtonId return 0 or 1 directly, so the
        // saved value needs no mapping.
        rdmar.setId(MarathiId);
        rdeng.setId(EnglishId);
        //Setting Medium of Survey
        exstSurveyMedId=getSurveyMedium("SurveyMedium");
        SetSurveyMedium();
        // The stored value is used as a child index, which matches only while Marathi is the
        // group's first child and English its second; with nothing saved, the default 1 checks
        // English.
        RadioButton radioButton=(RadioButton)rg.getChildAt(exstSurveyMedId);
        radioButton.setChecked(true);
        CloseResponse();
      return root;
    }

    public void SetSurveyMedium(){

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedId=rg.getCheckedRadioButtonId();
                if(selectedId==-1){
                    Toast.makeText(getActivity(),"Select Survey Medium",Toast.LENGTH_SHORT).show();
                }
                else {
                    // apply writes asynchronously, so MainActivity may start before the value
                    // reaches disk, though in-memory reads already see it.
                    ShsetSurveyMedium("SurveyMedium", selectedId);
                    Intent isettings = new Intent(getActivity(), MainActivity.class);
                    startActivity(isettings);
                }

            }
        });
    }

    public void ShsetSurveyMedium(String surveyMedium,int selectedId){

        SharedPreferences shname=getActivity().getSharedPreferences("AppSettings",Context.MODE_PRIVATE);
        SharedPreferences.Editor spedit=shname.edit();
        spedit.putInt(surveyMedium,selectedId);
        spedit.apply();
    }

    public int getSurveyMedium(String surveyMedium ){
        SharedPreferences shname=getActivity().getSharedPreferences("AppSettings",Context.MODE_PRIVATE);
        // Returns 1 (English) when the key has never been saved.
        return shname.getInt(surveyMedium,1);

    }

    public void CloseResponse(){
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imain=new Intent(getActivity(), MainActivity.class);
                startActivity(imain);
            }
        });

    }
    /**
     * Asks the input method manager to show the soft keyboard for the given view, then opens the
     * system input method picker.
     */
    public void enablekeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        imm.getInputMethodList();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        imm.showInputMethodPicker();

    }
}
