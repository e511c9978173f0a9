/*
 * Lists URLs entries by name and highlights every row whose name equals the URLNAME string saved
 * in the AppSettings preferences. Tapping a row's text saves that name as the new URLNAME and
 * starts MainActivity, so the choice is stored by name and not by id. getURL and SetURLName read
 * and write the same preference key, which connects the highlight to the click.
 */
package dravadex.geosurvey.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.URLs;

import java.util.ArrayList;

public class URLAdapter extends BaseAdapter {
    Context context;
    public ArrayList<URLs> urlItems;
    Activity lactivity;

    public URLAdapter(Context applicationContext, ArrayList<URLs> urlItems, Activity LActivity) {
        this.context = applicationContext;
        this.urlItems = urlItems;
        this.lactivity = LActivity;
    }

    @Override
    public int getCount() {
        return urlItems.size();
    }

    @Override
    public URLs getItem(int i) {
        return urlItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflter = (LayoutInflater.from(context));
        final Holder holder = new Holder();

        view = inflter.inflate(R.layout.urlitem, viewGroup, false);

        // When nothing is saved yet, getURL returns "", so equals needs no null check and no row
        // is highlighted. Rows with duplicate names would all be highlighted.
        String urlname = getURL("URLNAME");
        if (urlname.equals(urlItems.get(i).getURLName())){
            view.setBackgroundColor(context.getResources().getColor(R.color.colorBGQuestion));
        }
        holder.tvurlname = (TextView) view.findViewById(R.id.tvurlname);
        holder.tvurlname.setText(urlItems.get(i).getURLName());

        ChangeURL(holder,i);
        return view;
    }

    public class Holder {
        TextView tvurlname;
    }

    public void ChangeURL(Holder holder, final Integer position) {

        // The listener is set on the text view, not on the whole row, so only taps on the name
        // change the selection.
        holder.tvurlname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlItems.get(position).getURLId();
                String urlname = urlItems.get(position).getURLName();
                SetURLName("URLNAME",urlname);
                Intent I = new Intent(context, MainActivity.class);
                context.startActivity(I);
            }
        });
    }

    /**
     * Writes to the same AppSettings file and key that getURL reads, so the new highlight appears
     * the next time rows are built.
     */
    public void SetURLName(String prefName, String prefValue) {

        SharedPreferences settings = context.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefName, prefValue);
        editor.apply();
    }

    public String getURL(String prefName) {

        SharedPreferences settings = context.getSharedPreferences("AppSettings",
                Context.MODE_PRIVATE);
        return settings.getString(prefName, "");

    }

}
