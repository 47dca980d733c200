/*
 * Receives broadcasts but does nothing with them; it holds only a log tag and a public
 * verbose-logging flag.
 */
package com.htc.AddProgramWidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BacklightReceiver extends BroadcastReceiver {
    private final static String LOG_TAG = "BacklightReceiver";
    public static boolean localLOGV = true;
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
