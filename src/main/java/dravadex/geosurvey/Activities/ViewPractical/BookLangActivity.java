/*
 * Wires two language buttons to ViewBookActivity, passing the chosen language as the int extra
 * "lang"; that extra is the only difference between the two paths.
 */
package dravadex.geosurvey.Activities.ViewPractical;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;

/**
 * Picks the book's language: 1 opens the Devanagari book, 2 the English one.
 */
public class BookLangActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_book_lang);
        openBook((Button) findViewById(R.id.btndev), 1);
        openBook((Button) findViewById(R.id.btneng), 2);
    }

    /**
     * lang is final so the anonymous listener can capture it; each button gets its own listener
     * with its own value, so btndev sends 1 and btneng sends 2.
     */
    private void openBook(Button button, final int lang) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookLangActivity.this, ViewBookActivity.class);
                intent.putExtra("lang", lang);
                startActivity(intent);
            }
        });
    }
}
