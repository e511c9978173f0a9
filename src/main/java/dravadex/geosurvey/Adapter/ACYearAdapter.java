/*
 * Lists academic-year labels as single-choice rows and sends the chosen one to the server. Each
 * row's radio button and label store their position as a tag, and a click copies that tag into
 * selectedPosition and redraws the list, so only the matching row is checked. Every getView also
 * hooks the activity's shared Next button. That button reads selectedPosition when clicked,
 * converts the label to a year string and posts it with the student id and app version through
 * Retrofit. A nonzero integer reply is saved and opens the initialise screen; zero, an unreadable
 * reply or a network failure ends in a toast.
 */
package dravadex.geosurvey.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import dravadex.geosurvey.Activities.Login.ACYearActivity;
import dravadex.geosurvey.Activities.Login.InitializeActivity;
import dravadex.geosurvey.Interfaces.UpdateACYear;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.GetSetACYear;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ACYearAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> ACYear;
    Integer StudId;
    JSONArray jsArray = null;
    private static final String TAG_RESULTS="resACYear";
    private static final String TAG_Retval="SP_ACYear";
    JSONArray jsonArray;
    String AppVersion="";
    String AppURL="";
    URL url;
    Button buttonNext;
    /**
     * Index into ACYear of the chosen row, or -1 before any choice; getSelectedItem and the Next
     * button both treat -1 as no selection.
     */
    private int selectedPosition = -1;
    /**
     * The list is kept as the same reference the caller passed, so its changes appear on the next
     * notifyDataSetChanged. AppURL becomes the Retrofit endpoint and AppVersion is sent with every
     * update.
     */
    public ACYearAdapter(Context context, ArrayList<String> acyear, Integer StudId,String AppVersion,String AppURL) {
        this.context = context;
        this.ACYear=acyear;
        this.StudId=StudId;
        this.AppVersion=AppVersion;
        this.AppURL=AppURL;

    }

    @Override
    public int getCount() {
        return ACYear.size();
    }

    @Override
    public Object getItem(int position) {

        return ACYear.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Holder holder = new Holder();
        final View rowView;
        rowView = inflater.inflate(R.layout.acyear, parent,false);

        holder.txtACYear = (TextView) rowView.findViewById(R.id.txtACYear);

        holder.radio_button = (RadioButton) rowView.findViewById(R.id.radio_button);
        buttonNext = (Button) rowView.findViewById(R.id.buttonNext);

        final String ACY = ACYear.get(position).toString();

        holder.radio_button.setTag(position);
        // The activity's Next button is one shared view: each row drawn sets its tag and replaces
        // its listener, so the listener in force is the last row's. Every such listener reads
        // selectedPosition only at click time, so which row set it does not change the result.
        ACYearActivity.buttonNext.setTag(position);

        // Rows are rebuilt on every redraw, so the checked state comes only from selectedPosition;
        // this is what unchecks the previously chosen row after itemCheckChanged.
        holder.radio_button.setChecked(position == selectedPosition);
        holder.radio_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });

        holder.txtACYear.setText("" + ACY);
        holder.txtACYear.setTag(position);

        holder.txtACYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemCheckChanged(v);
            }
        });

        ACYearActivity.buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // selectedPosition is still -1 until a row is chosen: nothing is sent then.
                if (selectedPosition == -1) {
                    Toast.makeText(context, "Please Select Academic Year", Toast.LENGTH_SHORT).show();
                    return;
                }
                String selACYear = ACYear.get(selectedPosition);
                UpdateACYear(StudId, selACYear,AppVersion);

            }
        });

        return rowView;
    }

    /**
     * The tag is the row position set in getView, so tapping a row's radio button or its label
     * gives the same result. notifyDataSetChanged redraws all rows so exactly one shows as
     * checked.
     */
    private void itemCheckChanged(View v) {
        selectedPosition = (Integer) v.getTag();
        notifyDataSetChanged();
    }

    /**
     * Returns the chosen label, or an empty string while nothing is chosen.
     */
    public String getSelectedItem() {
        if (selectedPosition != -1) {
            return ACYear.get(selectedPosition);
        } else {
            return "";
        }
    }

    public void UpdateACYear(Integer StudentId, String ACyear,String AppVersion) {
        String AYear="";
        // Only the exact label tested here is sent as its starting year; any other label, whatever
        // its text, is sent as the later year.
        if("2020-21".equals(ACyear))
        {
            AYear="2020";
        }
        else
        {
            AYear="2021";
        }
        // A new RestAdapter and service proxy are built for each update with AppURL as the base;
        // lUpdateACYear runs asynchronously and reports back through the callback below.
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(AppURL).build();
        UpdateACYear api = adapter.create(UpdateACYear.class);
        api.lUpdateACYear(
                StudentId,
                AYear,
                AppVersion,
                new Callback<Response>() {

                @Override
            public void success(Response result, Response response) {
                BufferedReader reader = null;

                //An string to store output from the server
                String output = null;

                try {
                    //Initializing buffered reader
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));

                    //Reading the output in the string
                    output = reader.readLine();

                    // Only the first line of the body is read, and it must be a plain integer. For
                    // example, a body of 1 is stored and moves on, while a body of 0 is stored and
                    // shows a retry message.
                    int isSuccess = 0;
                    try {
                        isSuccess = Integer.parseInt(output);

                        // The server's value is stored under the SP_ACYear key before it is
                        // checked, so a zero reply is saved as well.
                        GetSetACYear ayear=new GetSetACYear();
                        ayear.setACYear(context,TAG_Retval,isSuccess);


                        if(isSuccess==0)
                        {
                            Toast.makeText(context, "Academic Year not updated please try again", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // A nonzero reply opens InitializeActivity with the Downloadresponse
                            // extra set to 1.
                            Intent mainIntent = new Intent(context, InitializeActivity.class);
                            mainIntent.putExtra("Downloadresponse",1);
                            context.startActivity(mainIntent);
                        }

                    }
                    catch (Exception e) {

                        // An empty, null or non-numeric first line makes parseInt throw before
                        // anything is stored; the exception message is shown instead.
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (IOException e) {
                    // A failure reading the body is only logged; the user sees no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // Network and HTTP errors arrive here; the error text is shown and nothing is
                // stored.
                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();

            }
        });

    }
        public class Holder {
        RadioButton radio_button;
        TextView txtACYear;

    }


}
