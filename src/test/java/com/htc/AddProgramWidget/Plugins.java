/*
 * Stands in for a plug-in package and the launcher's widget table in the scanner tests. install
 * registers two packages under one uid, starts the launcher provider and gives the plug-in package
 * a Resources whose home_widget_plugins string names the classes to load; the returned object's
 * mPlugins can be changed between broadcasts. The Item classes supply widgets with known values,
 * some built to fail, while broadcast runs the scanner and rows prints its table.
 */
package com.htc.AddProgramWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;
import com.htc.launcher.LauncherProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A plug-in package sharing the launcher's uid, with plug-in classes of its own, and the
 * launcher's widget table.
 */
public class Plugins {
    static final String LAUNCHER = "com.htc.launcher";
    static final String PACKAGE = "com.example.plugin";
    static final int UID = 10042;
    /**
     * Fully qualified names that tests join, comma separated, into the plug-in list.
     */
    static final String GROUP = Group.class.getName();
    static final String CLOCK = Clock.class.getName();

    static boolean sWaitForResult;
    static int sSelected = -1;

    /**
     * One object serves as the item, its properties and its view, so every accessor returns fixed
     * values the tests compare against.
     */
    public static class Item implements WidgetItemInterface, WidgetItemProperties, WidgetViewInterface {
        private final String mName;
        private final int mIcon;

        Item(String name, int icon) {
            mName = name;
            mIcon = icon;
        }

        public String getName() { return mName; }
        public int getTextResource() { return 1; }
        public int getIconResource() { return mIcon; }
        public WidgetItemProperties getExtraProperties() { return this; }
        public WidgetViewInterface createWidgetView() { return this; }
        public int getCategoryId() { return 7; }
        public int getMaxInstances() { return 2; }
        public Drawable getDrawable(int id) { return new ColorDrawable(0xff00ff00); }
        public int getSpanX() { return 4; }
        /**
         * Name length minus 3: group, clock, small and large give 2, medium gives 3.
         */
        public int getSpanY() { return mName.length() - 3; }
        public int getLayoutResource() { return 5; }
    }

    public static class Clock extends Item {
        public Clock() { super("clock", 0); }
    }

    public static class Group extends Item implements WidgetGroupItemInterface {
        public Group() { super("group", 0); }

        /**
         * Three sub-items with a real drawable, icon 0 and icon -1, so the scanner meets each icon
         * case.
         */
        public WidgetItemInterface[] listSubItems() {
            return new WidgetItemInterface[] { new Item("small", R.drawable.select_left_btn),
                    new Item("medium", 0), new Item("large", -1) };
        }

        /**
         * Records the tapped position and, only when sWaitForResult is set, starts a pick with
         * request code 1; it returns that same flag.
         */
        public boolean onSelectedAt(int position, Activity activity) {
            sSelected = position;
            if (sWaitForResult) {
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 1);
            }
            return sWaitForResult;
        }
    }

    public static class NoDefaultConstructor extends Item {
        /**
         * Lacks a no-argument constructor, so it cannot be created from its class name alone.
         */
        public NoDefaultConstructor(String name) { super(name, 0); }
    }

    public static class BrokenView extends Item {
        public BrokenView() { super("broken", 0); }
        /**
         * Fails only when a view is requested, after the class has loaded and been constructed.
         */
        public WidgetViewInterface createWidgetView() { throw new IllegalStateException("no view"); }
    }

    /** The plug-in package's resources: its home_widget_plugins string lists the classes. */
    static class PluginResources extends Resources {
        private static final int PLUGINS_ID = 0x7f990001;
        String mPlugins;

        PluginResources(Resources base, String plugins) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            mPlugins = plugins;
        }

        /**
         * Only the plug-in list name gets an id; every other lookup gets 0.
         */
        public int getIdentifier(String name, String type, String pkg) {
            return "home_widget_plugins".equals(name) ? PLUGINS_ID : 0;
        }

        public String getString(int id) {
            // Reads mPlugins on each call, so a change made after install shows on the next scan.
            return id == PLUGINS_ID ? mPlugins : super.getString(id);
        }
    }

    static PluginResources install(String plugins) {
        // Registers the launcher provider under the authority that the scanner's table uris use.
        Robolectric.setupContentProvider(LauncherProvider.class, "com.htc.launcher.settings");
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String name : new String[] { LAUNCHER, PACKAGE }) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.uid = UID;
            pm.installPackage(info);
        }
        // Both packages share UID, which the scanner tests compare with a package event's
        // EXTRA_UID.
        pm.setPackagesForUid(UID, LAUNCHER, PACKAGE);
        PluginResources res = new PluginResources(app.getResources(), plugins);
        // Placed in the shadow's per-package resources map so the package manager hands it out for
        // the plug-in package.
        ShadowPackageManager.resources.put(PACKAGE, res);
        return res;
    }

    /**
     * Hands the broadcast to the receiver that the manifest names for it, then runs the service
     * intent that the receiver starts.
     */
    static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The first receiver declared for the action must be the scanner, so an undeclared action
        // fails here.
        ResolveInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0);
        assertEquals(HtcWidgetScanner.class.getName(), receiver.activityInfo.name);
        new HtcWidgetScanner().onReceive(app, intent);
        // The service intent the receiver started is taken and handled on this thread, so the
        // table is written before broadcast returns.
        Intent started = shadowOf(app).getNextStartedService();
        HtcWidgetScannerService service = Robolectric.buildService(HtcWidgetScannerService.class, started).create().get();
        service.onHandleIntent(started);
        // The IntentService stops once its queue is empty, so an intent queued meanwhile is still handled
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    /** The widget table, a line a row: id, category, parent id, widget name, span y. */
    static String rows() {
        StringBuilder rows = new StringBuilder();
        // Ordered by _id so the text stays stable across scans.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(HtcWidgetScanner.CONTENT_URI, null, null, null, "_id");
        while (c.moveToNext()) {
            rows.append(c.getInt(c.getColumnIndex("_id"))).append(' ')
                    .append(c.getInt(c.getColumnIndex("item_category"))).append(' ')
                    .append(c.getInt(c.getColumnIndex("parent_id"))).append(' ')
                    .append(c.getString(c.getColumnIndex("widget_name"))).append(' ')
                    .append(c.getInt(c.getColumnIndex("span_y"))).append('\n');
        }
        c.close();
        return rows.toString();
    }
}
