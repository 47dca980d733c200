/*
 * Decodes an image file, shrinks it toward a target height and width, center-crops it to that size
 * and writes it compressed to another file. adjust reads only the bounds first, then setOptions
 * builds the decode options from the static option fields, then adjust decodes, crops and
 * compresses. These static fields are shared, so changing them affects every later call.
 */
package com.htc.AddProgramWidget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides adjust image on down scaling and image adjustments.
 */
public class ImageAdjuster {
    final static private String TAG = ImageAdjuster.class.getSimpleName();
    
    //Options
    public static int targetDensity = DisplayMetrics.DENSITY_DEFAULT; 
    /**
     * Quality from 0 to 100, passed to Bitmap.compress; lossless formats such as PNG ignore it.
     */
    public static int compressQuality = 85;
    //Enable down-sampling (inSampleSize) when the original image is at least twice the target size,
    //which reduces the size of the bitmap kept in memory before it is drawn.
    //Note: the size is scaled by 1/inSampleSize.
    public static boolean downSampling = true;
    public static boolean scaleByDensity = true;
    public static boolean dither = false;
    public static Bitmap.Config config = Bitmap.Config.RGB_565;
    public static Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    
    /**
     * Returns 0 on success and throws IOException when decoding or writing fails; height and width
     * must be above zero because setOptions divides by them.
     */
    public static int adjust(String inFilePath, String outFilePath, int height, int width) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inFilePath, options);
        // Reset so the second decode returns pixels instead of only filling outHeight and
        // outWidth.
        options.inJustDecodeBounds = false;
        Log.d(TAG, "adjust: org dimension=" + options.outHeight + "x" + options.outWidth);
        setOptions (options, options.outHeight, options.outWidth, height, width);
        Bitmap tmp_Bitmap = BitmapFactory.decodeFile(inFilePath, options);
        if (tmp_Bitmap == null) {
            throw new IOException("Cannot decode " + inFilePath);
        }
        Log.d(TAG, "adjust: new dimension=" + tmp_Bitmap.getHeight() + "x" + tmp_Bitmap.getWidth());
        int x = 0;
        int y = 0;
        int h = height;
        int w = width;
        // Center-crop to the requested size, or keep the bitmap's own size where it is smaller
        if (tmp_Bitmap.getWidth() > width) {
            // A 500-wide bitmap with a target of 300 gives x = 100, cropping equally from both
            // sides.
            x = (tmp_Bitmap.getWidth() - width) / 2;
        } else {
            w = tmp_Bitmap.getWidth();
        }
        if (tmp_Bitmap.getHeight() > height) {
            y = (tmp_Bitmap.getHeight() - height) / 2;
        } else {
            h = tmp_Bitmap.getHeight();
        }
        
        Log.d(TAG, "adjust: x=" + x + " y=" + y + " h=" + h + " w=" + w);
        Bitmap adjusted_Bitmap = Bitmap.createBitmap(tmp_Bitmap, x, y, w, h);
        OutputStream fOut = new BufferedOutputStream(new FileOutputStream(outFilePath));
        boolean compressed = adjusted_Bitmap.compress(format, compressQuality, fOut);
        // Closed before the result check, so the file is flushed even when compress returns false.
        fOut.close();
        if (!compressed) {
            throw new IOException("Cannot write " + outFilePath);
        }
        return 0;
    }
    
    /**
     * Example: 1000x800 to 300x300 gives ratios 3 and 2, so sample is 2 and the bitmap is 500x400;
     * the density ratio is then min(1.667, 1.333) = 1.333, inDensity is 160*1.333 = 213, and
     * decoding scales to about 375x300.
     */
    private static void setOptions (BitmapFactory.Options options, int height, int width, int targetHeight, int targetWidth) {
        int sample = 1;
        if (downSampling) {
            int h = height / targetHeight;
            int w = width / targetWidth;
            // The smaller ratio keeps both sides at or above the target after sampling.
            sample = h < w ? h : w;
            // An image smaller than the target makes the integer division 0.
            if (sample == 0) {
                sample = 1;
            }
        }
        options.inSampleSize = sample;
        height = height / sample;
        width = width / sample;
        Log.d(TAG, "setOptions: sample=" + sample);
        
        options.inDither = dither;
        options.inPreferredConfig = config;
        
        if (scaleByDensity) {
            // Scaling happens only when both sides exceed the target, so a smaller image is never
            // enlarged.
            if (height > targetHeight && width > targetWidth) {
                float h = (float)height / targetHeight;
                float w = (float)width / targetWidth;
                h = h < w? h : w;
                // Truncating to int lowers inDensity slightly, so the result stays at or just
                // above the target size.
                options.inDensity = (int)(targetDensity*h);
                options.inTargetDensity = targetDensity;
                options.inScaled = true;
                Log.d(TAG, "setOptions: inDensity=" + options.inDensity + " inTargetDensity=" + options.inTargetDensity + " scale=" + h);
            }
        }
    }
}
