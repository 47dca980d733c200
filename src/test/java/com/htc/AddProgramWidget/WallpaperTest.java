/*
 * Checks the wallpaper chooser, the XML gallery reader, the image adjuster and the
 * wallpaper-component receiver against real image files in a temporary folder. Each test starts
 * the customization settings provider, writes striped PNGs with image and, for the chooser, stores
 * a marshalled Bundle naming them with putWallpapers, which the chooser reads back through its
 * gallery reader. Native graphics mode means bitmaps are really drawn and decoded, so pixel
 * colours and sizes can be asserted.
 */
package com.htc.AddProgramWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.widget.Gallery;
import android.widget.ImageView;

import com.htc.AddProgramWidget.config.GalleryData;
import com.htc.AddProgramWidget.config.GalleryReader;
import com.htc.customization.CustomizationSettingsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * A fresh folder per test holds every image, so file names can repeat across tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private File mDir;

    @Before
    public void serveSettings() {
        // Registered before each test so the chooser's reader and putWallpapers reach the same
        // provider.
        Robolectric.setupContentProvider(CustomizationSettingsProvider.class, "customization_settings");
        mDir = mFolder.getRoot();
    }

    /** Writes a PNG of vertical stripes, one for each colour. */
    private String image(String name, int width, int height, int... colours) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < colours.length; i++) {
            paint.setColor(colours[i]);
            // Stripe i spans width*i/n to width*(i+1)/n with integer division; for example 450
            // wide with three colours gives 0-150, 150-300 and 300-450.
            canvas.drawRect(width * i / colours.length, 0, width * (i + 1) / colours.length, height, paint);
        }
        FileOutputStream out = new FileOutputStream(new File(mDir, name));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Only the bare name is returned; the folder is supplied separately as the config path.
        return name;
    }

    /** Puts the launcher's customization, with the thumb and image of each wallpaper given. */
    private void putWallpapers(String... thumbsAndImages) {
        Bundle wallpapers = new Bundle();
        // Arguments pair up as thumb then image; an odd last argument is ignored, and the sets are
        // keyed plenty_set1, plenty_set2 and so on.
        for (int i = 0; i < thumbsAndImages.length / 2; i++) {
            Bundle set = new Bundle();
            set.putString("thumb", thumbsAndImages[2 * i]);
            set.putString("image", thumbsAndImages[2 * i + 1]);
            wallpapers.putBundle("plenty_set" + (i + 1), set);
        }
        Bundle config = new Bundle();
        // The folder goes under config_assets beside the wallpaper sets, ending in a slash before
        // the bare names.
        config.putString("path", mDir.getPath() + "/");
        Bundle extra = new Bundle();
        extra.putBundle("extra_wallpapers", wallpapers);
        extra.putBundle("config_assets", config);
        Parcel parcel = Parcel.obtain();
        // The Bundle is marshalled into the value column, which ContentUtils.byteArray2Bundle
        // turns back into a Bundle.
        parcel.writeBundle(extra);
        ContentValues values = new ContentValues();
        // Stored under the launcher's settings name, the row the chooser's reader looks up.
        values.put("name", "application_Launcher");
        values.put("value", parcel.marshall());
        parcel.recycle();
        mApp.getContentResolver().insert(Uri.parse("content://customization_settings/SettingTable"), values);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAWallpaperSetsItAtTheScreenSize() throws IOException {
        putWallpapers(image("t1.png", 60, 40, Color.RED), image("w1.png", 700, 1000, Color.RED),
                image("t2.png", 60, 40, Color.BLUE), image("w2.png", 800, 1100, Color.BLUE));
        WallpaperChooser chooser = Robolectric.setupActivity(WallpaperChooser.class);
        Gallery gallery = chooser.findViewById(R.id.gallery);
        assertEquals(2, gallery.getCount());
        // Selecting position 1 previews w2, whose 800-pixel width shows the preview is the full
        // image and not the 60-wide thumbnail.
        gallery.setSelection(1);
        // The selection callback runs only once the main looper idles.
        idle();
        ImageView wallpaper = chooser.findViewById(R.id.wallpaper);
        assertEquals(800, ((BitmapDrawable) wallpaper.getDrawable()).getBitmap().getWidth());

        chooser.findViewById(R.id.set).performClick();
        assertTrue(chooser.isFinishing());
        Bitmap set = shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics metrics = mApp.getResources().getDisplayMetrics();
        // The installed bitmap matches the screen, whatever the source size.
        assertEquals(metrics.widthPixels, set.getWidth());
        assertEquals(metrics.heightPixels, set.getHeight());
        // w2 is solid blue, so after any centred crop the centre pixel must be blue.
        int centre = set.getPixel(set.getWidth() / 2, set.getHeight() / 2);
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60);
    }

    @Test
    public void aMissingImageShowsAWarningWhoseButtonAllowsAnotherTry() throws IOException {
        // Under Robolectric a decode of a missing file leaves an empty one, so it names a missing folder
        putWallpapers(image("t1.png", 60, 40, Color.RED), "none/gone.png");
        WallpaperChooser chooser = Robolectric.setupActivity(WallpaperChooser.class);
        chooser.findViewById(R.id.set).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(chooser.getString(R.string.wrong_message_no_wallpaper), shadowOf(dialog).getMessage().toString());
        // The flag stays raised while the warning shows.
        assertTrue(chooser.mIsWallpaperSet);

        // OK dismisses the dialog and clears the flag without finishing, so another tap can try
        // again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(chooser.mIsWallpaperSet);
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void xmlReaderReadsTheWallpaperElementsOfAFile() throws IOException {
        FileWriter writer = new FileWriter(new File(mDir, "wallpapers.xml"));
        // Only wallpaper elements count, in document order and with either attribute order; the
        // other element is skipped.
        writer.write("<wallpapers><wallpaper thumb=\"t1.jpg\" image=\"w1.jpg\"/><other thumb=\"x\"/>"
                + "<wallpaper image=\"w2.jpg\" thumb=\"t2.jpg\"/></wallpapers>");
        writer.close();
        GalleryReader reader = new GalleryReader(mDir.getPath() + "/", "wallpapers.xml");
        assertTrue(reader.isFileExist());
        GalleryData data = reader.getGalleryData();
        assertEquals(2, data.size());
        // Names come back as written, without the folder prefix.
        assertEquals("t2.jpg", data.getThumb(1));
        assertEquals("w2.jpg", data.getImage(1));

        GalleryReader missing = new GalleryReader(mDir.getPath() + "/", "none.xml");
        assertFalse(missing.isFileExist());
        // A missing file gives an empty gallery, not an error.
        assertEquals(0, missing.getGalleryData().size());
    }

    @Test
    public void imageAdjusterScalesThenCropsTheCentre() throws IOException {
        image("wide.png", 450, 150, Color.RED, Color.GREEN, Color.BLUE);
        String out = new File(mDir, "out.jpg").getPath();
        // Scaled to cover 100 by 100, the 450 by 150 image becomes 300 by 100 with green between x
        // 100 and 200, so a centred 100-wide crop is all green, which the samples at 10, 50 and 90
        // check.
        ImageAdjuster.adjust(new File(mDir, "wide.png").getPath(), out, 100, 100);
        Bitmap adjusted = BitmapFactory.decodeFile(out);
        assertEquals(100, adjusted.getWidth());
        assertEquals(100, adjusted.getHeight());
        for (int x : new int[] { 10, 50, 90 }) {
            int pixel = adjusted.getPixel(x, 50);
            assertTrue(Color.green(pixel) > 200 && Color.red(pixel) < 60 && Color.blue(pixel) < 60);
        }

        // A file that is no image fails as an IOException, which the chooser warns of
        FileWriter writer = new FileWriter(new File(mDir, "text.png"));
        writer.write("not an image");
        writer.close();
        try {
            ImageAdjuster.adjust(new File(mDir, "text.png").getPath(), out, 100, 100);
            fail();
        } catch (IOException expected) {
        }
    }

    private static String lastLog() {
        // Reads the most recent message under the receiver's tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SetWallpaperComponent");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void setWallpaperComponentSetsANamedComponentOnly() throws Exception {
        ComponentName receiver = new ComponentName(mApp, SetWallpaperComponent.class);
        // The receiver must be exported so that other apps can send to it.
        assertTrue(mApp.getPackageManager().getReceiverInfo(receiver, 0).exported);
        Intent intent = new Intent().setComponent(receiver).putExtra("wallpaper_component", "");
        new SetWallpaperComponent().onReceive(mApp, intent);
        // An empty extra only logs that the component was not found.
        assertEquals("wallpaper_component not found", lastLog());
        new SetWallpaperComponent().onReceive(mApp, intent.putExtra("wallpaper_component", "com.example.live/.Live"));
        // The short name .Live is expanded to com.example.live.Live in the logged component.
        assertEquals("wallpaper component is set. - ComponentInfo{com.example.live/com.example.live.Live}", lastLog());
    }
}
