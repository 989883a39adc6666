/*
 * Turns incoming FCM messages into a single system notification. onMessageReceived copies the data
 * map into a JSONObject and downloads the picture named by its "image" field unless that field is
 * "none". It then passes both to handleNow, which picks the tap target from the "key" field and
 * posts the notification. The jsonObject, bitmap and nextIntent fields carry state between these
 * steps and are reused for every message this service instance handles.
 */
package com.privelio.twelfthapp.utils.FCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.privelio.twelfthapp.R;
import com.privelio.twelfthapp.modules.activity.ExtraKeyActivity;
import com.privelio.twelfthapp.modules.activity.HomeActivity;
import com.privelio.twelfthapp.modules.doubts.answer_lists.AnswersList;
import com.privelio.twelfthapp.utils.SharedHelperModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "Notification";
    JSONObject jsonObject;
    Bitmap bitmap = null;
    Handler handler = new Handler();
    /**
     * Set to 1 by the "general" branch of handleNow and cleared when the notification is built, so
     * it does not carry over into the next message.
     */
    int nextIntent = 0;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From:" + remoteMessage.getFrom());
        Log.d(TAG, "Message_data_payload:" + remoteMessage.getData());


        // For data messages the whole data map is the payload, including the title, message and
        // key that handleNow reads later.
        if (remoteMessage.getData().size() > 0) {
            jsonObject = new JSONObject(remoteMessage.getData());

            try {
                // A missing "image" field throws JSONException; the notification then has no picture.
                if (jsonObject.getString("image").equals("none")) {
                    bitmap = null;
                } else {
                    // The download runs synchronously; FirebaseMessagingService calls
                    // onMessageReceived off the main thread, so blocking network I/O is allowed
                    // here.
                    bitmap = getBitmapfromUrl(remoteMessage.getData().get("image"));
                }

            } catch (JSONException e) {
                bitmap = null;
            }

            handleNow(jsonObject, bitmap, remoteMessage);
        }
        // A message carrying both payloads also passes this check, so handleNow runs twice. Both
        // runs use notification id 0, so the second post replaces the first.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message notification payload: " + remoteMessage.getNotification().getBody());
            jsonObject = new JSONObject(remoteMessage.getData());

            try {
                // Unlike the data branch, this comparison ignores case. Here "None" counts as no
                // picture, while the data branch hands it to getBitmapfromUrl, where it fails to
                // parse as a URL and also ends as null.
                if (jsonObject.getString("image").toLowerCase().equals("none")) {
                    bitmap = null;
                } else {
                    bitmap = getBitmapfromUrl(jsonObject.getString("image"));
                }

            } catch (JSONException e) {
                Log.e(TAG, "onMessageReceived: " + e.getMessage());
                bitmap = null;
            }

            handleNow(jsonObject, bitmap, remoteMessage);
        }

    }

    private void handleNow(JSONObject jsonObject, Bitmap bitmap, RemoteMessage remoteMessage) {

        PendingIntent pendingIntent = null;


        // optString yields an empty string when "key" is missing, so such messages fall through to
        // the last branch and open HomeActivity with pdf set to "0".
        if (jsonObject.optString("key").equals("general")) {
            // General messages get no pending intent; nextIntent tells the builder below to skip
            // setContentIntent.
            nextIntent = 1;
        } else if (jsonObject.optString("key").equals("pdf")) {
            Intent resultIntent = new Intent(this, HomeActivity.class);
            resultIntent.putExtra("pdf", "1");
            resultIntent.putExtra("from", "fcm");
            // Every branch uses request code 0 with FLAG_ONE_SHOT, so the pending intents share
            // one slot and each can fire only once; FLAG_UPDATE_CURRENT gives it this message's extras.
            pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        }else if (jsonObject.optString("key").equals("doubts")) {

            Intent resultIntent = new Intent(this, AnswersList.class);
            resultIntent.putExtra("question_id", jsonObject.optString("question_id"));
            pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        }
        else if(jsonObject.optString("key").equals("referral")){

            SharedHelperModel sharedHelperModel = new SharedHelperModel(this);
            // The key count is saved when the message arrives, whether or not the notification is
            // ever tapped.
            sharedHelperModel.setKeysCount(jsonObject.optString("keys_no"));

            Intent resultIntent = new Intent(this, ExtraKeyActivity.class);
            resultIntent.putExtra("from", "fcm");
            pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        }
        else {
            Intent resultIntent = new Intent(this, HomeActivity.class);
            resultIntent.putExtra("pdf", "0");
            resultIntent.putExtra("from", "fcm");
            pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        // Title and body come from the data map even on the notification-payload path, so a
        // message without these data fields shows no title or text.
        notificationBuilder.setContentTitle(remoteMessage.getData().get("title"));
        notificationBuilder.setContentText(remoteMessage.getData().get("message"));
        if (bitmap != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));

        }
        notificationBuilder.setAutoCancel(true);
        // With no content intent set, tapping a general notification launches no activity.
        if (nextIntent == 1) {
            nextIntent = 0;
            notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        } else {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        notificationBuilder.setVibrate(new long[]{2});
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);


        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id of 0 means each new notification replaces the one still showing, so at most
        // one from this service is visible.
        notificationManager.notify( /*notification id*/0, notificationBuilder.build());
    }


    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Intent i = new Intent(this, HomeActivity.class);
        i.putExtra("pdf", "1");
    }

    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);

    }

    /**
     * Any failure is caught and returns null, whether it is a malformed URL, a network error or an
     * HTTP error status. handleNow treats null as no picture, and decodeStream also returns null
     * for data it cannot decode.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
