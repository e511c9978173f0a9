/*
 * Keeps a list of server URLs. It loads the stored URLs from AllDB into a URLAdapter list and adds
 * new ones from a text field to both the database and the list. The newest URL is also saved as
 * URLNAME in the AppSettings preferences. A hidden layout appears after repeated taps on the
 * toolbar icon, and Back opens AboutUsActivity.
 */
package dravadex.geosurvey.Activities.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.Activities.Dashboard.AboutUsActivity;
import dravadex.geosurvey.Adapter.URLAdapter;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.URLs;

import java.util.ArrayList;

public class URLChangeActivity extends AppCompatActivity {

    AllDB lAllDB;
    EditText edurl;
    Button btnAdd;
    String strurl ="",draftUrl = "";
    /**
     * Kept as a field because the add button appends straight to its urlItems list.
     */
    URLAdapter urlAdapter = null;
    ImageView toolbar_icon;
    RelativeLayout rout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_urlchange);

        lAllDB = new AllDB(this);

        ShowListData();

        edurl = (EditText)findViewById(R.id.edurl);

        btnAdd = (Button)findViewById(R.id.btnAdd);

        // Must follow the btnAdd lookup, since the listener is attached to that view.
        AddNewUrl();

        toolbar_icon = (ImageView)findViewById(R.id.toolbar_icon);
        rout =(RelativeLayout)findViewById(R.id.rout);

        // Must come after toolbar_icon and rout are looked up, because the listener uses both.
        openhiddenactivity();

    }

    public void ShowListData(){
        lAllDB = new AllDB(this);
        ArrayList<URLs> urlArrayList = lAllDB.getServerUrls();

        ListView listView = (ListView) findViewById(R.id.listView1);
        urlAdapter = new URLAdapter(URLChangeActivity.this, urlArrayList,  this);
        listView.setAdapter(urlAdapter);

    }

    public void AddNewUrl(){

        btnAdd.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                strurl = edurl.getText().toString();

                // Only an empty field is rejected; any non-empty text is stored as typed.
                if(strurl.length() > 0){

                    // The new id is one above the current highest, e.g. a highest id of 4 gives 5.
                    Integer NewUrlId = lAllDB.maxURLId() + 1;

                    lAllDB.InsertURL(NewUrlId,strurl,1);
                    // The adapter list is updated by hand rather than reloaded from the database,
                    // so it has to mirror the insert above for the screen to match storage.
                    urlAdapter.urlItems.add(new URLs(NewUrlId,strurl,1));
                    // The URL just added becomes the stored URLNAME setting at once.
                    SetURLName("URLNAME",strurl);
                    urlAdapter.notifyDataSetChanged();

                }else{
                    edurl.setError("Please Enter valid URL");
                }
            }
        });
    }

    // Reveals the hidden layout after five taps on the toolbar icon
    public void openhiddenactivity(){

        toolbar_icon.setOnClickListener(new View.OnClickListener() {
            // Belongs to this listener only and is never reset, so taps keep counting past five
            // and the layout stays shown.
            int clickcount;
            @Override
            public void onClick(View vw) {
                 clickcount++;

                if (clickcount >= 5) {
                    rout.setVisibility( View.VISIBLE);
                }
                Toast toast = Toast.makeText(URLChangeActivity.this, "Step "+String.valueOf(clickcount), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    //Set Setting Data to Shared Prefrences
    public void SetURLName(String key,String Value) {
        SharedPreferences.Editor editor = getSharedPreferences("AppSettings", MODE_PRIVATE).edit();
        editor.putString(key, Value);
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Starts AboutUsActivity instead of the default back handling, so this screen is not
        // finished here.
        Intent a=new Intent(URLChangeActivity.this,AboutUsActivity.class);
        startActivity(a);
    }
}
