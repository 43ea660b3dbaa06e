/*
 * Turns incoming Firebase Cloud Messaging messages into a system notification. onMessageReceived
 * forwards only messages that carry a notification part to sendNotification. sendNotification
 * copies the title, body and selected data keys into an Intent for splashActivity, wraps it in a
 * PendingIntent, builds the notification and, when a picture_url key is present, downloads that
 * image to show it as a big picture. On Android O and later it creates the notification channel
 * before posting. Every notification is posted under id 0, so a new one replaces the one already
 * shown.
 */
package com.be.mobile.lockton;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The notification part supplies the title and body, and cadena is the message's data map. The
     * keys seccion, idNotificacion, tipo, url and picture_url are read from it, and a key that is
     * missing or empty is left out of the Intent rather than passed as an empty extra.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> cadena) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_icon);
        Bitmap iconLarge = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        Intent pagina = new Intent(this, splashActivity.class);
        // When an instance of splashActivity is already in the task, the activities above it are
        // closed and that instance receives this intent instead of a new one being stacked.
        pagina.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // An exception here, for example a null data map, stops the copying at that point. Extras
        // already put are kept, and the notification is still built and posted.
        try {
            String seccion = cadena.get("seccion");
            pagina.putExtra("titulo", notification.getTitle());
            pagina.putExtra("mensaje", notification.getBody());
            String idNotificacion = cadena.get("idNotificacion");
            if (idNotificacion != null && !idNotificacion.equals("")) {
                pagina.putExtra("idNotificacion", cadena.get("idNotificacion"));
            }
            String tipoNotificacion = cadena.get("tipo");
            if (tipoNotificacion != null && !tipoNotificacion.equals("")) {
                pagina.putExtra("tipo", cadena.get("tipo"));
            }
            if (seccion != null && !seccion.equals("")) {
                pagina.putExtra("seccion", seccion);
            }
            String urlweb = cadena.get("url");
            if (urlweb != null && !urlweb.equals("")) {
                pagina.putExtra("url", urlweb);
            }
        } catch (Exception e) {
            Log.e("url pasa error", e.toString());
        }
        // Request code 0 and a fixed intent target mean every notification shares one
        // PendingIntent slot; updating it lets the newest extras decide what a tap opens.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, pagina, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The builder and the channel created below for Android O and later use this same id
        // string, so the notification is posted to that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificaionBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentInfo(notification.getTitle())
                .setLargeIcon(iconLarge)
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_SOUND);
        notificaionBuilder
                .setSmallIcon(R.drawable.ic_stat_icon)
                .setColor(getResources().getColor(R.color.azul_tarjetas));
        // The image is fetched synchronously over a plain URL connection. On an IOException, which
        // includes a malformed URL or a network failure, the stack trace is printed and the
        // notification is posted without the big-picture style.
        try {
            String urlShow = cadena.get("picture_url");
            if (urlShow != null && !"".equals(urlShow)) {
                URL url = new URL(urlShow);
                Bitmap image;
                try (InputStream in = url.openConnection().getInputStream()) {
                    image = BitmapFactory.decodeStream(in);
                }

                NotificationCompat.BigPictureStyle bs= new NotificationCompat.BigPictureStyle();
                bs.bigPicture(image);
                bs.setSummaryText(notification.getBody());

                notificaionBuilder.setStyle(bs);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26 on. Calling createNotificationChannel again
        // with the same id on later messages keeps the existing channel rather than adding
        // another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription("Canal de notificaciones para bemobile");
            mChannel.setShowBadge(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(mChannel);
        }

        // With the fixed id 0, each new message replaces the notification currently shown instead
        // of adding a second one.
        notificationManager.notify(0, notificaionBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getNotification() is null for data-only messages, and sendNotification reads its title
        // and body directly, so only messages with a notification part are posted.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification(), remoteMessage.getData());
        }
    }
}
