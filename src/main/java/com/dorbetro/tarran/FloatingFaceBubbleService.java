/*
 * Shows the FieldSurfaceView animation in an overlay window, plus an ongoing notification whose
 * tap leads to its removal. onStartCommand hands the intent's extras to showSnake. showSnake reads
 * five strings and, unless all four it checks are empty, calls startMice to attach a fresh overlay
 * and showNotification. Tapping the notification reopens MainActivity, which stops the service;
 * onDestroy then calls removeOverlay to cancel the notification and detach the window.
 */
package com.dorbetro.tarran;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class FloatingFaceBubbleService extends Service {

    RelativeLayout relativeLayout;
    private WindowManager windowManager;
    FieldSurfaceView anim_view;
    String _str_immediate,_str_second_10,_str_after_secnd,_str_mouse_walking,_str_mouse_size;
    /**
     * Milliseconds set from the After_second extra in showSnake; 10000 when that extra is empty.
     */
    long alarmTime=10000;
    Handler handler;
    Context context;
    NotificationCompat.Builder builder;
    Bundle extras;
    private NotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        handler = new Handler();
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
    }
    @Override
    public void onDestroy() {
        removeOverlay();
        handler=null;
        super.onDestroy();
    }

    /**
     * Also run from onDestroy, and from startMice so that a new start replaces the shown overlay
     * instead of leaving it attached. removeView throws if the layout was never attached, and
     * relativeLayout ends up null either way.
     */
    public synchronized void removeOverlay() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(0);
        stopForeground(true);
        if (relativeLayout != null) {
            relativeLayout.removeAllViews();
            try {
                windowManager.removeView(relativeLayout);
            } catch (Exception e) {
                relativeLayout = null;
            }
            relativeLayout = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            extras = intent.getExtras();
            if (extras != null) {
                showSnake(extras);
            }
        }
        // START_STICKY lets the system restart the service after it is killed; a restart brings a
        // null intent, which shows nothing.
        return START_STICKY;
    }

    private void showSnake(Bundle bundle) {

        // These five keys are the extras MainActivity puts on its start intent.
        _str_immediate = bundle.getString("Immediate").toString().trim();
        _str_second_10 = bundle.getString("10_second").toString().trim();
        _str_after_secnd = bundle.getString("After_second").toString().trim();
        _str_mouse_walking = bundle.getString("Mouse_walking").toString().trim();
        _str_mouse_size = bundle.getString("Mouse_size").toString().trim();

        // An empty delay keeps the 10000 ms default; otherwise the number is multiplied by 1000 ×
        // 60, so "2" gives 120000.
        if(_str_after_secnd.equalsIgnoreCase("")) {
            alarmTime=10000;
        }else {
            alarmTime= Integer.parseInt(_str_after_secnd) *1000*60;
            Log.e("vkm",alarmTime+"");
        }

            // Shows a toast and starts nothing when all four of these are empty; After_second is
            // not part of this check.
            if(_str_immediate.equalsIgnoreCase("") && _str_second_10.equalsIgnoreCase("") &&
                    _str_mouse_size.equalsIgnoreCase("") && _str_mouse_walking.equalsIgnoreCase("")) {
                Toast.makeText(context, "Something wrong!!!!!!", Toast.LENGTH_SHORT).show();
            }else{
                startMice();
                showNotification();
            }
    }

    public void showNotification() {
        // Ongoing, so it stays until removeOverlay cancels id 0.
        builder =	 new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle("Sanke on Screen joke");
        builder.setContentText("Tap here to remove snake");
        builder.setOngoing(true);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("REMOVE_MOUSE", true);
        notificationIntent.setAction("someactionbugfix");
        // CLEAR_TOP with SINGLE_TOP hands the tap to a MainActivity already on top through
        // onNewIntent instead of making a new instance; a new instance reads REMOVE_MOUSE in
        // onCreate.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
        // these.
        final PendingIntent pendingIntent_remove_mouse = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent_remove_mouse);
        final NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Id 0 is the one removeOverlay cancels.
        notificationManager.notify(0, builder.build());
    }
    public void startMice(){
        removeOverlay();
        // A system overlay window laid out over the whole screen, with a transparent pixel format
        // so only drawn pixels show.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSPARENT);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        relativeLayout = (RelativeLayout)inflater.inflate(R.layout.my, null);
        anim_view = (FieldSurfaceView) relativeLayout.findViewById(R.id.myserfaceview);
        // Timing and size are set before addView because the view reads timeMode only in
        // surfaceCreated, which follows the window being attached; Immediate "2" with 10_second
        // "1" gives a 1 s delay.
        anim_view.setTiming(Integer.parseInt(_str_immediate),Integer.parseInt(_str_second_10));
        anim_view.set_snakeSize(Integer.parseInt(_str_mouse_size));
        windowManager.addView(relativeLayout, params);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is driven through startService and stopService.
        return null;
    }
}
