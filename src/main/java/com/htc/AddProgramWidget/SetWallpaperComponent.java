/*
 * Sets the system live wallpaper when a broadcast arrives. The receiver reads a flattened
 * component name from the "wallpaper_component" extra, turns it back into a ComponentName and
 * passes it to the wallpaper service through its binder interface. A missing, empty or unparseable
 * extra ends the call with a warning and changes nothing.
 */
package com.htc.AddProgramWidget;

import android.app.IWallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import android.util.Log;

public class SetWallpaperComponent extends BroadcastReceiver {
    private static final String LOG_TAG = "SetWallpaperComponent";
    /**
     * Gates the debug logs and the failure logs; it is public and mutable, so other code can
     * silence them at run time.
     */
    public static boolean localLOGV = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String flattenedComponent = intent.getStringExtra("wallpaper_component");
        if (flattenedComponent == null || flattenedComponent.length() == 0) {
            Log.w(LOG_TAG, "wallpaper_component not found");
            return;
        }
        ComponentName component = ComponentName.unflattenFromString(flattenedComponent);
        if (component == null) {
            Log.w(LOG_TAG, "wallpaper_component can not be unfaltten - " + flattenedComponent);
            return;
        }
        IWallpaperManager iWallpaperManager = IWallpaperManager.Stub.asInterface(ServiceManager.getService(Context.WALLPAPER_SERVICE));
        if (localLOGV) {
            Log.d(LOG_TAG, "mService - " + iWallpaperManager);
        }
        // Any exception from the service call is caught and logged only when localLOGV is set, so
        // a failure never leaves onReceive.
        try {
            iWallpaperManager.setWallpaperComponent(component);
            if (localLOGV) {
                Log.d(LOG_TAG, "wallpaper component is set. - " + component);
            }
        } catch (Exception e) {
            if (localLOGV) {
                Log.w(LOG_TAG, "fail to set wallpaper component - " + component);
            }
            if (localLOGV) {
                Log.w(LOG_TAG, e.getMessage());
            }
        }
    }
}
