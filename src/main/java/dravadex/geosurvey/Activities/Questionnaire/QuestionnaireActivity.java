/*
 * Lists the question sets stored in the local database in a RecyclerView with divider lines, using
 * QSetAdapter to bind the items. onCreate hides the title and action bar, loads the sets through
 * initQIRData, and wires the toolbar icon and the close button. Both controls, like the back key,
 * start MainActivity. The static initQIRData reads the set cursor and appends items to a list the
 * caller supplies.
 */
package dravadex.geosurvey.Activities.Questionnaire;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dravadex.geosurvey.Activities.Dashboard.MainActivity;
import dravadex.geosurvey.Adapter.QSetAdapter;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;
import dravadex.geosurvey.comman.QSetItem;
import dravadex.geosurvey.ui.Questionnaire.QuestionnaireViewModel;

import java.util.ArrayList;
import java.util.List;

public class QuestionnaireActivity extends AppCompatActivity {

    private QuestionnaireViewModel questionnaireViewModel;
    RecyclerView recyclerView;
    Button btnClose;
    private List<QSetItem> qSetItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An InflateException is only printed, leaving the screen partly set up; any other
        // exception is rethrown.
        try {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must run before setContentView, since window features cannot be
            // requested once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getSupportActionBar().hide();
            setContentView(R.layout.activity_questionnaire);
            btnClose = (Button) findViewById(R.id.btnClose);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

            // The data is loaded before the adapter is built, so the first layout already shows
            // the sets.
            qSetItems = initQIRData();
            QSetAdapter adapter = new QSetAdapter(this, qSetItems);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);


            inittoolbar();
            closelist();
        } catch (InflateException e) {

            e.printStackTrace();
        } catch (Exception e) {
            throw e;
        }
    }

    public void inittoolbar(){
        ImageView back_button = (ImageView)findViewById(R.id.toolbar_icon);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuestionnaireActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });

    }

    public List<QSetItem> initQIRData(){
        // Passes the field itself, so the loaded items are appended to qSetItems and that same
        // list is returned.
        return initQIRData(this, qSetItems);
    }

    /**
     * The loop behind initQIRData, also used by the drawer's QuestionnaireFragment.
     */
    public static List<QSetItem> initQIRData(Context context, List<QSetItem> qSetItems){
        // Items are appended without clearing the list, so loading twice into the same list
        // duplicates every set.
        AllDB db = new AllDB(context);
        Cursor cursor = db.getQSets();
        Integer Id;
        String QueSetName,QueSetNameDev;
        if (cursor != null) {

            // moveToFirst returns false on an empty cursor, leaving the list unchanged, and the
            // cursor is closed in both cases. Column 0 is the id, 1 the name and 2 the Dev name.
            if (cursor.moveToFirst()) {
                do {
                    Id=cursor.getInt(0);
                    QueSetName=cursor.getString(1);
                    QueSetNameDev=cursor.getString(2);
                    QSetItem qSetItem = new QSetItem(Id,QueSetName,QueSetNameDev);
                    qSetItems.add(qSetItem);
                } while (cursor.moveToNext());

            }cursor.close();
        }

        return qSetItems;
    }

    public void closelist(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(QuestionnaireActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity as a new activity instead of finishing this screen.
        Intent intent =new Intent(this,MainActivity.class);
        startActivity(intent);
    }

}
