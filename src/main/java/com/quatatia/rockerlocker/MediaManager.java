package com.quatatia.rockerlocker;

import android.app.IntentService;
import android.content.Intent;

/**
 * Each intent's data string is read and discarded, so handling an intent has no other effect.
 */
public class MediaManager extends IntentService
{

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public MediaManager() {
        super("MediaManager");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent
        workIntent.getDataString();
    }
}
