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
    public static boolean localLOGV = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        String stringExtra = intent.getStringExtra("wallpaper_component");
        if (stringExtra == null || stringExtra.length() == 0) {
            Log.w("SetWallpaperComponent", "wallpaper_component not found");
            return;
        }
        ComponentName component = ComponentName.unflattenFromString(stringExtra);
        if (component == null) {
            Log.w("SetWallpaperComponent", "wallpaper_component can not be unfaltten - " + stringExtra);
            return;
        }
        IWallpaperManager iWallpaperManager = IWallpaperManager.Stub.asInterface(ServiceManager.getService("wallpaper"));
        if (localLOGV) {
            Log.d("SetWallpaperComponent", "mService - " + iWallpaperManager);
        }
        try {
            iWallpaperManager.setWallpaperComponent(component);
            if (localLOGV) {
                Log.d("SetWallpaperComponent", "wallpaper component is set. - " + component);
            }
        } catch (Exception e) {
            if (localLOGV) {
                Log.w("SetWallpaperComponent", "fail to set wallpaper component - " + component);
            }
            if (localLOGV) {
                Log.w("SetWallpaperComponent", e.getMessage());
            }
        }
    }
}
