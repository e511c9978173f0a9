/*
 * Receives Firebase data messages, posts each as a system notification, saves it through AllDB,
 * then opens a screen. It opens StartActivity when the app is not in the foreground and
 * NotificationList when it is. The foreground check runs first, before posting or saving. A static
 * counter gives each notification its own id and PendingIntent request code, so new messages stack
 * instead of replacing earlier ones. New FCM tokens are saved in the NotiSettings shared
 * preferences under SP_Token.
 */
package dravadex.geosurvey.Activities.Notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dravadex.geosurvey.Activities.Dashboard.StartActivity;
import dravadex.geosurvey.R;
import dravadex.geosurvey.comman.AllDB;

import java.util.List;

public class NotificationService extends FirebaseMessagingService {
    private static final String TAG = "FCM Service";
    /**
     * Shared by all instances and reset only when the process restarts. It serves as both
     * notification id and PendingIntent request code, and is incremented after each post.
     */
    private static int count=0;
    public AllDB allDB;
    /**
     * True when isAppIsInBackground found no foreground process for this package; it decides which
     * activity onMessageReceived opens.
     */
    boolean appstatus;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Taken before anything else, so the choice of screen reflects the app's state when the
        // message arrived.
        appstatus=isAppIsInBackground();
        try {
            // Values come from the data payload, and a missing key gives null, which is passed on
            // unchanged. The subtitle value is forwarded as the StudId extra.
            String message = remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            String StudId = remoteMessage.getData().get("subtitle");
            sendNotification(title,message,StudId);
            allDB=new AllDB(this);
            // Saved after the notification is posted; if this throws, the catch below also skips
            // the activity launch.
            allDB.InsertNotifications(title, message,1);
            if(appstatus) {

             Log.i(TAG,"onMessageReceived: close");
                Intent intent = new Intent(this, StartActivity.class);
                // NEW_TASK is required because the activity is started from a service rather than
                // an activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("StudId",StudId);
                startActivity(intent);
            }else{
                Log.i(TAG,"onMessageReceived: open");
                Intent intent = new Intent(this, NotificationList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("StudId",StudId);
                startActivity(intent);
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception exe) {
            exe.printStackTrace();
        }

    }

    @Override
    public void onNewToken(String s) {
        sendRegistrationToServer(s);
    }


    /**
     * Tapping the notification opens StartActivity with StudId. CLEAR_TOP removes activities above
     * an existing StartActivity, and FLAG_ONE_SHOT lets the PendingIntent fire only once.
     */
    private void sendNotification(String title, String messageBody,String StudId) {
        try {
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("StudId",StudId);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, count,
                    intent,PendingIntent.FLAG_ONE_SHOT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // From API 26 every notification needs a channel. The "Sesame" channel is created
            // before each post, and its importance, lights, vibration and sound govern how the
            // notification appears there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("Sesame", "Sesame", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(messageBody);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationChannel.setShowBadge(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                if (soundUri != null) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build();
                    notificationChannel.setSound(soundUri, audioAttributes);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Seasame");
            // setPriority affects only devices below API 26; on newer ones the channel importance
            // applies instead.
            NotificationCompat.Builder n = notificationBuilder
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setColor(Color.parseColor("#FFD600"))
                    .setContentIntent(pendingIntent)
                    .setChannelId("Sesame")
                    .setPriority(Notification.PRIORITY_LOW);
            // Posting with count and then incrementing it gives each message a distinct id. The
            // first message posts id 0 and the next id 1, so neither replaces the other.
            notificationManager.notify(count, n.build());
            count++;
        }catch (RuntimeException pg){
            pg.printStackTrace();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Stores the FCM token in the "NotiSettings" shared preferences.
     *
     * @param token The new token.
     */
    public void sendRegistrationToServer(String token) {
        settoken("SP_Token",token);
    }

    /**
     * apply() writes to disk asynchronously, while the new value is readable from these
     * preferences right away.
     */
    public void settoken(String strsharedname,String token) {
        SharedPreferences preferences = getSharedPreferences("NotiSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(strsharedname, token);
        editor.apply();
    }

    /**
     * Starts at true and becomes false only when a match is found. On API 21 and above, it looks
     * for any process at IMPORTANCE_FOREGROUND whose package list includes this package. On older
     * versions, it compares the package of the top activity in the most recent task.
     */
    private boolean isAppIsInBackground() {
        boolean isInBackground = true;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.getPackageName().equals(getPackageName())) {
                isInBackground = false;
            }
        }

        return isInBackground;
    }
}
