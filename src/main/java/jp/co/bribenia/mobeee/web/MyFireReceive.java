/*
 * Receives Firebase push messages: it logs the sender and any notification body, and posts a fixed
 * local notification when a data payload is present.
 */
package jp.co.bribenia.mobeee.web;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.bribenia.mobeee.R;

public class MyFireReceive extends FirebaseMessagingService {

    // Logs a received push message and shows a notification when it carries data
    @Override
    public void onMessageReceived(RemoteMessage message) {
        String TAG = "ContentValues";
        Log.d(TAG, "From: " + message.getFrom());
        // Only messages with a data payload trigger showNotification; a message with just a
        // notification part is logged and nothing is posted here.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
            showNotification();
        }
        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    public void showNotification(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.google.com/"));
        // Tapping the notification opens a fixed web address in whatever app handles ACTION_VIEW;
        // request code 0 and no flags are used.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification  = new Notification.Builder(this)
                .setContentTitle("Title!")
                .setContentText("Content Text!")
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.smartkey_icon)
                .setAutoCancel(true).build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 1000 makes each new notification replace the previous one instead of
        // stacking, and setAutoCancel dismisses it once tapped.
        notificationManager.notify(1000, notification);
    }


}
