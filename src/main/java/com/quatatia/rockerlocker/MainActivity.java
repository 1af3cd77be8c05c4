/*
 * Shows whether the background media service is enabled and lets the user toggle it, saving the
 * choice as an int under "startOnBoot" in the "MainActivity" preferences. onCreate loads that
 * flag, restyles the status card, and starts MediaService again if its static player is missing or
 * not playing. onClickBN flips the flag and either starts the service or sends the stop broadcast,
 * then restyles the card. Both end with setText3, which reads the field enabled, so the field must
 * be set before that call.
 */
package com.quatatia.rockerlocker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends ActionBarActivity {

    /**
     * Mirrors the stored flag: 1 means enabled, and any other value is shown as disabled;
     * onClickBN only ever writes 0 or 1.
     */
    private int enabled = 0;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences sharedPref = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);

        // The default of 0 means a fresh install starts out disabled.
        enabled = sharedPref.getInt("startOnBoot",0);

        if(enabled == 1)
        {
            TextView t = (TextView) findViewById(R.id.textView2);
            t.setText("Rocker Locker is currently enabled.");

            TextView b = (TextView) findViewById(R.id.textView5);
            b.setText("Disable");

            CardView c = (CardView) findViewById(R.id.card_view2);
            c.setCardBackgroundColor(Color.parseColor("#267aff"));

            b.setTextColor(Color.parseColor("#ffffff"));
            t.setTextColor(Color.parseColor("#ffffff"));

            // Reads the service's static player directly; if the player exists and is playing, no
            // start is sent, and any exception here is swallowed, leaving the screen styled as
            // enabled.
            try {
                if (MediaService.mp == null || !MediaService.mp.isPlaying()) {

                    Intent serviceIntent = new Intent(getApplicationContext(), MediaService.class);
                    startService(serviceIntent);
                }

            }catch(Exception e){}
        }

        // Runs after enabled is loaded so the help text matches the stored state.
        setText3();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles on the field rather than re-reading preferences, so it relies on onCreate having
     * loaded the stored value first.
     */
    public void onClickBN(View view)
    {
        SharedPreferences sharedPref;
        SharedPreferences.Editor editor;

        if(enabled != 1)
        {
            sharedPref = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
            enabled = 1;
            editor.putInt("startOnBoot", enabled);
            // commit writes synchronously, so the flag is saved before the service is started.
            editor.commit();

            Intent serviceIntent = new Intent(getApplicationContext(), MediaService.class);
            startService(serviceIntent);


            TextView t = (TextView) findViewById(R.id.textView2);
            t.setText("Rocker Locker is currently enabled.");

            TextView b = (TextView) findViewById(R.id.textView5);
            b.setText("Disable");

            CardView c = (CardView) findViewById(R.id.card_view2);
            c.setCardBackgroundColor(Color.parseColor("#267aff"));

            b.setTextColor(Color.parseColor("#ffffff"));
            t.setTextColor(Color.parseColor("#ffffff"));

        }

        else
        {
            sharedPref = getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
            enabled = 0;
            editor.putInt("startOnBoot", enabled);
            editor.commit();

            // Stopping goes through a broadcast that the receiver registered by the running
            // service handles; if no service has registered it, nothing receives it.
            Intent intent = new Intent();
            intent.setAction("com.quatatia.rockerlocker.STOP_SERVICE");
            sendBroadcast(intent);

            TextView t = (TextView) findViewById(R.id.textView2);
            t.setText("Rocker Locker is currently disabled.");

            TextView b = (TextView) findViewById(R.id.textView5);
            b.setText("Enable");

            CardView c = (CardView) findViewById(R.id.card_view2);
            c.setCardBackgroundColor(Color.parseColor("#ffffff"));

            b.setTextColor(Color.parseColor("#000000"));
            t.setTextColor(Color.parseColor("#000000"));
        }

        setText3();

    }

    /**
     * Chooses the help text from enabled alone, so it must be called after every change to that
     * field.
     */
    private void setText3()
    {
        TextView t = (TextView) findViewById(R.id.textView3);

        if(enabled == 1)
        {
            t.setText("The volume buttons now control media volume while the screen is on.");
        }
        else
        {
            t.setText("Enable to keep the volume buttons on media volume while the screen is on.");
        }
    }
}
