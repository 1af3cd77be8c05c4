/*
 * Keeps a static, process-wide MediaPlayer looping the raw "silence" resource, starting it only
 * while the screen is on. It registers MyReceiver for screen on, screen off and the stop action,
 * and that receiver then drives the player. isRunning keeps a repeated onCreate from building a
 * second player and receiver.
 */
package com.quatatia.rockerlocker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class MediaService extends Service {
    /**
     * Shared with MainActivity and MyReceiver, which check it, replace it or set it to null.
     */
    public static MediaPlayer mp;
    public static boolean isRunning = false;


    public MediaService(){
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        if(!isRunning) {

            isRunning = true;

            // A player left from an earlier run is stopped before being replaced.
            if(mp != null) {
                mp.stop();
            }

            mp = MediaPlayer.create(this, R.raw.silence);
            mp.setLooping(true);


            if(isScreenOn()) {
                mp.start();
            }

            Log.d("hi", "************************");

            IntentFilter testFilter = new IntentFilter();
            testFilter.addAction("android.intent.action.SCREEN_ON");
            testFilter.addAction("android.intent.action.SCREEN_OFF");
            testFilter.addAction("com.quatatia.rockerlocker.STOP_SERVICE");


            MyReceiver testR = new MyReceiver(mp, this);

            registerReceiver(testR, testFilter);
        }
    }

    @Override
    public void onDestroy(){
        isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID)
    {
        super.onStartCommand(intent, flags, startID);
        // START_STICKY asks the system to recreate the service after its process is killed, so
        // onCreate rebuilds the player.
        return START_STICKY;
    }

    private boolean isScreenOn()
    {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

        return powerManager.isScreenOn();
    }
}
