package com.zalvivio.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvivio.R;
import com.zalvivio.activities.notifications.NotificationActivity;
import com.zalvivio.handlers.OFAsyncHttpResponseHandler;
import com.zalvivio.helpers.OFDiskCache;
import com.zalvivio.helpers.OFHelper;
import com.zalvivio.models.User;
import com.zalvivio.rest.OFClient;

import java.text.MessageFormat;

/**
 * Started by MainActivity's daily alarm: for a signed-in user who keeps the daily notification on,
 * asks the backend for the unread notification count and, when there are some, posts a system
 * notification that opens NotificationActivity. Then it stops.
 */
public class NotificationService extends Service {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        User me = OFHelper.helper(getApplicationContext()).me;
        if (me == null || !me.settings.notify_notifications_service) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The alarm may start the process without any activity, so set up what OFClient and the
        // notification list (its images) need.
        OFDiskCache.cache(getApplicationContext(), 1);
        OFClient.configureHost(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Every list reply carries the requester's unread count; the first page of the friends
        // feed is the reply the app asks for anyway.
        OFClient.get("/activities/feats.json", null, OFClient.OFCachePolicy.DO_NOT_LOAD_FROM_CACHE, new OFAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JsonObject o = new JsonParser().parse(response).getAsJsonObject();
                int count = o.has("unread_notifications") ? o.get("unread_notifications").getAsInt() : 0;
                if (count > 0) notifyUnread(count);
                stopSelf();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    private void notifyUnread(int count) {
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, NotificationActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(MessageFormat.format(getString(R.string.notifications_pluralize), count))
                .setContentIntent(open)
                .setAutoCancel(true)
                .getNotification();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }
}
