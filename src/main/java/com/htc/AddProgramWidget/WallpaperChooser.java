/*
 * Shows a gallery of wallpaper thumbnails read from the customization settings, previews the
 * selected one at full size and, when the set button is tapped, fits that image to the screen and
 * installs it as the system wallpaper. GalleryData is read once in onCreate and indexed by gallery
 * position for both thumbnails and images. mIsWallpaperSet blocks repeated taps from the moment
 * one is accepted; success finishes the activity, while either failure shows a warning dialog
 * whose OK button clears the flag so another try is possible.
 */
package com.htc.AddProgramWidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.htc.AddProgramWidget.config.GalleryData;
import com.htc.AddProgramWidget.config.GalleryReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gallery of the wallpapers named in the customization settings; sets the chosen one.
 */
public class WallpaperChooser extends Activity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    private static final String TAG = "WallpaperChooser";
    /**
     * The resized copy lives in the app's private files and is overwritten on every attempt.
     */
    private static final String WALLPAPER_FILE = "wallpaper.jpg";
    private static final int DIALOG_DISK_FULL = 0;
    private static final int DIALOG_NO_WALLPAPER = 1;

    private GalleryData mGalleryData;
    private Gallery mGallery;
    private ImageView mImageView;
    // True while a wallpaper is being set; the warning dialogs' buttons reset it
    boolean mIsWallpaperSet = false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Read before the adapter is attached, since the adapter's count comes from it.
        mGalleryData = new GalleryReader(getContentResolver()).getGalleryData();
        setContentView(R.layout.wallpaper_chooser);

        mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter());
        mGallery.setOnItemSelectedListener(this);
        mImageView = (ImageView) findViewById(R.id.wallpaper);
        findViewById(R.id.set).setOnClickListener(this);
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Decodes the whole image, not the thumbnail, each time the selection moves.
        mImageView.setImageBitmap(BitmapFactory.decodeFile(mGalleryData.getImagePath(position)));
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void onClick(View v) {
        int position = mGallery.getSelectedItemPosition();
        // Gallery reports a negative position when nothing is selected, so a tap on an empty
        // gallery does nothing.
        if (mIsWallpaperSet || position < 0) {
            return;
        }
        // Raised before any work, so a second tap during the attempt or while a warning shows is
        // ignored.
        mIsWallpaperSet = true;
        String image = mGalleryData.getImagePath(position);
        if (!new File(image).exists()) {
            showDialog(DIALOG_NO_WALLPAPER);
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File file = getFileStreamPath(WALLPAPER_FILE);
        try {
            // Screen height is passed before width; the fitted copy is written to the private
            // file, then streamed to the wallpaper manager, and the stream is closed even if
            // setting fails.
            ImageAdjuster.adjust(image, file.getPath(), metrics.heightPixels, metrics.widthPixels);
            InputStream in = new FileInputStream(file);
            try {
                WallpaperManager.getInstance(this).setStream(in);
            } finally {
                in.close();
            }
            finish();
        } catch (IOException e) {
            Log.e(TAG, "Failed to set wallpaper " + image, e);
            showDialog(DIALOG_DISK_FULL);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every id other than DIALOG_DISK_FULL gets the missing-wallpaper message; each listener
        // dismisses its own dialog and clears the flag.
        boolean diskFull = id == DIALOG_DISK_FULL;
        DialogInterface.OnClickListener okListener;
        if (diskFull) {
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dismissDialog(DIALOG_DISK_FULL);
                    mIsWallpaperSet = false;
                }
            };
        } else {
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dismissDialog(DIALOG_NO_WALLPAPER);
                    mIsWallpaperSet = false;
                }
            };
        }
        return new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_warning)
                .setMessage(diskFull ? R.string.wrong_message_device_disk_full : R.string.wrong_message_no_wallpaper)
                .setPositiveButton(android.R.string.ok, okListener)
                .create();
    }

    private class ImageAdapter extends BaseAdapter {
        public int getCount() {
            return mGalleryData.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = (ImageView) getLayoutInflater().inflate(R.layout.wallpaper_item, parent, false);
            }
            image.setImageBitmap(BitmapFactory.decodeFile(mGalleryData.getThumbPath(position)));
            return image;
        }
    }
}
