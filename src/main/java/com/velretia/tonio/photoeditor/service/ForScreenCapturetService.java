/*
 * Runs a foreground service that keeps a PhoneScreen alive and listens for the in-app
 * "screen.broad.data" broadcast, which ScreensBoradReceiver turns into a crop. onCreate builds the
 * PhoneScreen and registers the receiver. Each onStartCommand posts the foreground notification.
 * onDestroy unregisters the receiver, broadcasts "com.update.bottom.view", saves capture status as
 * off and tears down the PhoneScreen view.
 */
package com.velretia.tonio.photoeditor.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.velretia.tonio.common.listener.ISystemScreen;
import com.velretia.tonio.common.utils.SharedPrefsConfig;
import com.velretia.tonio.photoeditor.R;
import com.velretia.tonio.photoeditor.receiver.ScreensBoradReceiver;
import com.velretia.tonio.photoeditor.ui.ScreenCropsActivity;
import com.velretia.tonio.photoeditor.ui.base.ApplicationContextKt;
import com.velretia.tonio.photoscreen.beans.screencapture.PhoneScreen;

/**
 * Foreground service that owns PhoneScreen and the receiver that starts cropping. It also acts
 * as its own ISystemScreen callback.
 */
public class ForScreenCapturetService extends Service implements ISystemScreen {

    private IntentFilter intentFilter;
    private ScreensBoradReceiver mScreenBorad;
    private PhoneScreen mPhoneScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        // This service fills both constructor arguments; the null check keeps an existing instance
        // from being replaced.
        if (mPhoneScreen == null) {
            mPhoneScreen = new PhoneScreen(this, this);
        }
        intentFilter = new IntentFilter();
        mScreenBorad = new ScreensBoradReceiver();
        intentFilter.addAction("screen.broad.data");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, mScreenBorad, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Despite its name, this also calls startForeground, so the service is promoted on every
        // start command.
        createNotificationChannel();
        if (mPhoneScreen == null) {
            mPhoneScreen = new PhoneScreen(this, this);
        }
        // START_STICKY replaces the incoming flags. The returned mode comes from the base Service
        // implementation.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent();
        // This first content intent is an empty Intent. It is replaced below by one that opens
        // ScreenCropsActivity.
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE))
                .setContentText("is running......")
                .setWhen(System.currentTimeMillis());
        // Channels exist only from Android 8.0, so the channel id is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("notification_id");
        }

        // Create the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("notification_id", "notification_name", NotificationManager.IMPORTANCE_LOW);
            // Repeating this on later starts with the same id creates no second channel.
            notificationManager.createNotificationChannel(channel);
        }

        Intent ii = new Intent(ApplicationContextKt.getMainContext(), ScreenCropsActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras; Android 12 and later also need it marked immutable. Tapping the notification
        // opens ScreenCropsActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(ApplicationContextKt.getMainContext(), 0, ii,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        String tickerText = "Click the screen capture";
        builder.setTicker(tickerText).setSmallIcon(R.mipmap.icon_myapp).setContentTitle(tickerText).setContentText(tickerText)
                .setContentIntent(pendingIntent);
        // startForeground needs a nonzero id. Reusing 0x0B on each start replaces the same
        // notification.
        int id = 0X0B;
        startForeground(id, builder.build());
    }

    @Override
    public void onDestroy() {

        try {
            // unregisterReceiver throws if the receiver is not registered, which the catch
            // absorbs.
            if (mScreenBorad != null) {
                unregisterReceiver(mScreenBorad);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("com.update.bottom.view");
        sendBroadcast(intent);

        // Sets capture status back to off, matching the true that ScreensBoradReceiver saves when
        // a crop starts.
        SharedPrefsConfig.getInstance().saveCaptureScreenStatus(false);
        if (mPhoneScreen != null) {
            // Releases the PhoneScreen view and drops the reference.
            mPhoneScreen.destorySystemView();
            mPhoneScreen = null;
        }
        super.onDestroy();
    }

    @Override
    public void listenerPhoeScreenCaptureBack(String path) {
    }

    @Override
    public void onScreenCaptureDone() {
    }

    @Override
    public void onScreenCaptureBegin() {
    }

    @Override
    public void onScreenCaptureError() {
    }
}
