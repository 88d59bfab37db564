/*
 * Runs as a started service that posts a low-importance ongoing notification about camera use for
 * face recognition and moves itself to the foreground while it runs. The notification is posted
 * once in onCreate. Binding is refused, and each start request asks the system to recreate the
 * service if it is killed.
 */
package com.valmeza.livingdetection.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class CameraForegroundService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        // 创建前台服务通知
        Notification.Builder builder;
        // From API level 26 a notification needs its channel; below 26 it is built without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel("channel_id", "人脸识别", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "channel_id");
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setContentTitle("正在使用摄像头")
                .setContentText("人脸识别中")
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .build();
        // 启动前台服务
        startForeground(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // 重启服务
    }

}
