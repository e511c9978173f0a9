/*
 * Shows the activity_notification layout and nothing else; it reads no extras, holds no state and
 * sets no listeners.
 */
package dravadex.geosurvey.Activities.Notification;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dravadex.geosurvey.R;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
    }
}
