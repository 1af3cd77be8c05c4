/*
 * Handles the broadcasts MediaService registers for and drives the static MediaService.mp. Screen
 * off stops the player. Screen on prepares and restarts it, or rebuilds it when that fails. The
 * stop action stops the service, frees the player and unregisters this receiver. Errors in each
 * branch are swallowed.
 */
package com.quatatia.rockerlocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;

public class MyReceiver extends BroadcastReceiver {
    private MediaService myMediaService;

    public MyReceiver(MediaPlayer media, MediaService ms)
    {
        myMediaService = ms;
    }

    public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();

        if(Intent.ACTION_SCREEN_ON.equals(action)){


            try {
                // After stop() the player must be prepared again before start(). If that fails, or
                // mp is null, the old player is released and a new looping player is built.
                MediaService.mp.prepare();
                MediaService.mp.start();
            }catch(Exception e)
            {
                try {
                    if(MediaService.mp != null) {
                        MediaService.mp.release();
                    }

                    // Rebuilt with the receiver's context and started only if the screen is on, as
                    // in MediaService.onCreate.
                    MediaService.mp = MediaPlayer.create(context, R.raw.silence);
                    MediaService.mp.setLooping(true);

                    if(isScreenOn(context)) {
                        MediaService.mp.start();
                    }
                }catch(Exception f){}
            }

        }

        if(Intent.ACTION_SCREEN_OFF.equals(action)){

            try
            {
                // stop() rather than pause() leaves the player needing prepare(), which is why the
                // screen-on branch prepares first.
                MediaService.mp.stop();
            }catch(Exception e){}

        }

        if("com.quatatia.rockerlocker.STOP_SERVICE".equals(action))
        {

            try
            {
                // If stopSelf or stop throws, release and nulling are skipped, but the unregister
                // below still runs because it sits outside this try.
                myMediaService.stopSelf();
                MediaService.mp.stop();
                MediaService.mp.release();
                // Setting it to null lets MainActivity see the player is gone and start the
                // service again when re-enabled.
                MediaService.mp = null;
            }catch(Exception e){}

            context.unregisterReceiver(this);
        }
    }

    public void onDestroy() {
    }

    private boolean isScreenOn(Context context)
    {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        return powerManager.isScreenOn();
    }
}
