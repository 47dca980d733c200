package android.app.wallpaper;

/**
 * Repair of the test host: Robolectric's WallpaperManager shadow names this class of a later SDK,
 * which android-all 15 lacks.
 */
public class WallpaperDescription {
}
