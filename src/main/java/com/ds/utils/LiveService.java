/*
 * Keeps the app in the foreground with a notification for the room the user is in while the Cocos
 * activity is off screen. Each start command checks the activity's visibility. When it is hidden,
 * notification 1 is posted through startForeground; when it is visible, the notification is
 * dropped and the service stops itself. Nothing is posted when MobileData reports an empty room
 * id, and on Android 8.0 and later a notification channel is created first.
 */
package com.ds.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.ds.cocos.MobileData;
import com.ds.voicesprite.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;

public class LiveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; returning null means clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also clears the foreground notification whenever the service is destroyed.
        stopForegroundService();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(!Cocos2dxHelper.isActivityVisible()){
            startNotificationForeground();
        }
        else{
            stopForegroundService();
        }
        // Keeps the base class's default restart policy as the start result.
        return super.onStartCommand(intent, flags, startId);
    }

    public void stopForegroundService() {
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true);
        stopSelf();
    }

    private void startNotificationForeground(){

        // With no room id, this returns before startForeground, so no notification is shown for
        // this start.
        if(MobileData.getRoomId().equals("")){
            return;
        }

        // Notification channels exist only from API 26; older releases take the NotificationCompat
        // branch.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "LiveService";
            String name = "主服务";

            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannelOne = new NotificationChannel(id, name, importance);
            mChannelOne.enableLights(true);
            mChannelOne.setLightColor(android.graphics.Color.RED);
            mChannelOne.setShowBadge(true);
            mChannelOne.setDescription("正在房间中");
            mChannelOne.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Creating a channel again with an existing id does not reset settings the user has
            // changed for it.
            if(mNotificationManager != null)
                mNotificationManager.createNotificationChannel(mChannelOne);

            Intent backIntent = new Intent(this, AppActivity.class);
            PendingIntent resultIntent = PendingIntent.getActivity(this, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(Cocos2dxActivity.getContext(), id)
                    .setAutoCancel(true)
                    .setContentIntent(resultIntent)
                    .setContentTitle("正在房间中")
                    .setContentText("正在【"+MobileData.getRoomId()+"】")
                    .setSmallIcon(R.drawable.icon58)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                    .build();

            // Both branches use id 1, so each new call replaces the same notification.
            startForeground(1, notification);
        }else{
            Intent backIntent = new Intent(LiveService.this, AppActivity.class);
            PendingIntent resultIntent = PendingIntent.getActivity(LiveService.this, 0, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The channel id is empty because releases below API 26 ignore channels.
            Notification notification = new NotificationCompat.Builder(LiveService.this, "")
                    .setContentTitle("正在房间中")
                    .setContentText("正在【"+MobileData.getRoomId()+"】")
                    .setSmallIcon(R.drawable.share)
                    .setLargeIcon(BitmapFactory.decodeResource(LiveService.this.getResources(), R.mipmap.ic_launcher)) //设置下拉图标
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(resultIntent)
                    .build();

            // Assigning here overwrites any flags the builder set, leaving auto-cancel as the only
            // flag.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            startForeground(1, notification);
        }
    }
}
