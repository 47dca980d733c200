package com.htc.AddProgramWidget;

import android.content.DialogInterface;

class WallpaperChooser$3 implements DialogInterface.OnClickListener {
    final WallpaperChooser this$0;

    WallpaperChooser$3(WallpaperChooser wallpaperChooser) {
        this.this$0 = wallpaperChooser;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.this$0.dismissDialog(0);
        this.this$0.mIsWallpaperSet = false;
    }
}
