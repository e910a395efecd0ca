/*
 * Shows and cancels one app-wide notification on a silent, low-importance "default" channel. The
 * constructor creates that channel on Android 8 and later, hooks every activity resume to
 * cancelNotification, and cancels any notification left over. showNotification posts an ongoing,
 * tap-to-open notification with id -2 that opens LocalNotificationActivity; posting again with the
 * same id replaces it. Callers call getInstance before showNotification so the channel and the
 * resume hook already exist.
 */
package com.calvenia.vpn.manager;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.blankj.utilcode.util.Utils;
import com.calvenia.core.utils.AppUtils;
import com.calvenia.vpn.ui.LocalNotificationActivity;
import com.stridedrift.silver.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;

public class LocalNotificationManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    public static LocalNotificationManager instance;
    public final LinkedList notifications = new LinkedList<>();

    public LocalNotificationManager() {
        // Notification channels exist only from API 26; the id "default" must match the channel id
        // the builder uses in showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String string = Utils.getApp().getString(R.string.app_notification_channel_name_default);
            NotificationChannel channel = new NotificationChannel("default", string, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            // No sound, lights, vibration or badge, matching the low importance.
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            Application application = Utils.getApp();
            NotificationManagerCompat.from(application).createNotificationChannel(channel);
        }
        // The notification is removed whenever any activity of the app resumes.
        AppUtils.registerLifecycleCallbacks(new AppUtils.LifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                LocalNotificationManager.cancelNotification();
            }
        });
        // Clears a notification that may still be showing from before this instance existed.
        cancelNotification();
    }

    public static LocalNotificationManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationManager();
        }
        return instance;
    }

    public static void cancelNotification() {
        Application application = Utils.getApp();
        // The null tag and id -2 must match the notify call in showNotification, or the cancel
        // misses.
        NotificationManagerCompat.from(application).cancel(null, -2);
    }

    public static void showNotification(String title, String body) {
        Context context = Utils.getApp();
        Intent intent = new Intent(context, LocalNotificationActivity.class);
        // Apps targeting API 31+ must declare mutability (here FLAG_IMMUTABLE) on a
        // PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The "default" channel is created in the constructor, so on API 26 and later getInstance
        // must have run first.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setContentTitle(title);
        builder.setContentText(body);
        // Ongoing keeps the user from swiping it away, and auto-cancel removes it when it is
        // tapped.
        builder.setOngoing(true);
        builder.setAutoCancel(true);
        Bitmap largeIcon = null;
        // If the launcher icon cannot be decoded, the notification is posted with no large icon.
        Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        if (decodeResource != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                largeIcon = decodeResource;
            } else {
                // Older platforms need the large icon scaled down to the compat maximum size
                Resources resources = context.getResources();
                int maxWidth = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                int maxHeight = resources.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                if (decodeResource.getWidth() > maxWidth || decodeResource.getHeight() > maxHeight) {
                    // The scale factor is the smaller of the two fit ratios, and Math.max(1, …)
                    // keeps a zero-sized bitmap from dividing by zero. A 200 x 100 icon with a 64
                    // x 64 limit gives min(0.32, 0.64) = 0.32, scaling it to 64 x 32.
                    double min = Math.min(((double) maxWidth) / ((double) Math.max(1, decodeResource.getWidth())), ((double) maxHeight) / ((double) Math.max(1, decodeResource.getHeight())));
                    decodeResource = Bitmap.createScaledBitmap(decodeResource, (int) Math.ceil(decodeResource.getWidth() * min), (int) Math.ceil(decodeResource.getHeight() * min), true);
                }
                largeIcon = decodeResource;
            }
        }
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentIntent(activity);
        Notification notification = builder.build();
        Application application = Utils.getApp();
        // Reusing id -2 replaces any notification already shown instead of adding a second one.
        NotificationManagerCompat.from(application).notify(-2, notification);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ChannelId {
    }
}
