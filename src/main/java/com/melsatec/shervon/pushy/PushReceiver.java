/*
 * Turns an incoming push broadcast into a high-importance notification that opens MainActivity
 * with the client id and name. Optional extras override the defaults: client_name replaces the
 * app-name title and push_message replaces the "Welcome" text. push_cdate is saved to preferences.
 * The notification id, the channel id and the PendingIntent request code all derive from the
 * client id, so a later push for the same client replaces the earlier notification. Afterwards, if
 * a mobile number is saved, the login service is started unless it is already running.
 */
package com.melsatec.shervon.pushy;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.melsatec.shervon.MainActivity;
import com.melsatec.shervon.R;
import com.melsatec.shervon.service.api_IsLoginService;
import com.melsatec.shervon.utils.Obj_Save;

public class PushReceiver
        extends BroadcastReceiver {
    /**
     * Extra keys put on the intent that opens MainActivity from the notification.
     */
    public static final String NOTIFICATION_OPEN_MESSAGE_CLIENT_ID = "NOTIFICATION_OPEN_MESSAGE_CLIENT_ID";
    public static final String NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME = "NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME";


    @Override
    public void onReceive(Context context, Intent intent) {
        String news_tag = "";
        String news_msg = "";


        String message_id = "";
        String push_cdate = "";
        String push_message = "";
        String full_message = "";


        // Stays 0 when the push carries no valid client id, so such pushes share notification id 0
        // and channel SHERVON_0.
        int client_id = 0;
        String str_client_id = "";
        String client_name = "";
        String client_img = "";
        String client_tagline = "";


        String title = "" + context.getResources().getString(R.string.app_name);
        String message = "" + "Welcome";


        if (intent.getStringExtra("message") != null) {
            news_msg = intent.getStringExtra("message");
        }
        if (intent.getStringExtra("tag") != null) {
            news_tag = intent.getStringExtra("tag");
        }


        // The -1 default separates a missing extra from a real id: only non-negative ids are
        // taken, so 42 gives client_id 42 and str_client_id "42".
        if (intent.getIntExtra("client_id", -1) > -1) {
            client_id = intent.getIntExtra("client_id", 0);
            str_client_id = "" + intent.getIntExtra("client_id", -1);
        }
        if (intent.getIntExtra("message_id", -1) > -1) {
            message_id = "" + intent.getIntExtra("message_id", -1);
        }
        if (intent.getStringExtra("client_name") != null) {
            client_name = intent.getStringExtra("client_name");
            // The client name is also used as the channel name and as the name extra passed to
            // MainActivity.
            title = client_name;
        }
        if (intent.getStringExtra("client_img") != null) {
            client_img = intent.getStringExtra("client_img");
        }
        if (intent.getStringExtra("client_tagline") != null) {
            client_tagline = intent.getStringExtra("client_tagline");
        }
        if (intent.getStringExtra("push_message") != null) {
            push_message = intent.getStringExtra("push_message");
            message = push_message;
        }
        if (intent.getStringExtra("push_cdate") != null) {
            push_cdate = intent.getStringExtra("push_cdate");


            //  Save the cdate of the last received message
            Obj_Save memory = new Obj_Save(context);
            // Each push that carries a cdate overwrites the previously saved value.
            memory.saveString("key_api_getmessage_cdate", push_cdate);
        }
        if (intent.getStringExtra("full_message") != null) {
            full_message = intent.getStringExtra("full_message");
        }


        int iUniqueId = client_id;  //  Make The Push Message Is Not Override By Same ID


        Intent resultIntent = new Intent(context, MainActivity.class);
        // The extra is an empty string when the push had no valid client id.
        resultIntent.putExtra(NOTIFICATION_OPEN_MESSAGE_CLIENT_ID, str_client_id);
        resultIntent.putExtra(NOTIFICATION_OPEN_MESSAGE_CLIENT_NAME, title);


        // One channel per client, for example "SHERVON_42"; on Android 8 and later the user can
        // set sound and importance separately for each client.
        String CHANNEL_ID = "SHERVON_" + iUniqueId;                         //  The id of the channel.
        CharSequence name = "" + title;                                     //  The user-visible name of the channel.
        String description = "" + message;                                  //  The user-visible description of the channel.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setLights(Color.YELLOW, 1000, 1000)
                .setAutoCancel(true)                                        //  Auto Cancel Notification After Click
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(context, iUniqueId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; earlier versions ignore the channel id and use the
        // builder's sound and lights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.YELLOW);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(iUniqueId, builder.build());


        //  Start the login service if a user is saved
        if (!isEmpty(new Obj_Save(context).loadString("mobile_no"))) {
            droidUserTokenRefreshService(context);
        }


    }


    /**
     * Starts api_IsLoginService with TOKEN_STATUS_ID_GETMESSAGES unless an instance is already
     * running; returns whether one was running.
     */
    private boolean droidUserTokenRefreshService(Context context) {
        boolean boolIsRunning = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the service by class name in the running-services list; finding it stops the
        // loop.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.melsatec.shervon.service.api_IsLoginService".equals(service.service.getClassName())) {
                boolIsRunning = true;
                break;
            } else {
                boolIsRunning = false;
            }
        }
        if (!boolIsRunning) {
            Intent intent = new Intent(context, api_IsLoginService.class);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_TOKEN_STATUS_ID", api_IsLoginService.TOKEN_STATUS_ID_GETMESSAGES);
            intent.putExtras(bundle);
            try {
                context.startService(intent);
            } catch (IllegalStateException e) {
                // Android 8 and later refuse a service start while the app is in the background;
                // the home screen refreshes the token when it opens.
                e.printStackTrace();
            }
        }
        return (boolIsRunning);
    }


    /**
     * Returns true for "" or the literal text "null"; any other content, including whitespace such
     * as " ", counts as non-empty.
     */
    private boolean isEmpty(String strings) {
        if (strings.equals(""))
            return (true);
        if (strings.equals("null"))
            return (true);
        if (strings.length() < 1)
            return (true);
        if (TextUtils.isEmpty(strings))
            return (true);
        if (strings.isEmpty())
            return (true);
        return (false);
    }


}
