/*
 * Drives the widget scanner through broadcasts and reads the launcher's widget table back as text
 * to check what each scan, update, package event and faulty plug-in leaves there. Plugins.install
 * sets up the provider and a plug-in package whose class list can change between broadcasts,
 * Plugins.broadcast runs the receiver and its service, and Plugins.rows prints the table. sent
 * counts the broadcasts recorded for one action over the whole test.
 */
package com.htc.AddProgramWidget;

import static com.htc.AddProgramWidget.Plugins.broadcast;
import static com.htc.AddProgramWidget.Plugins.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HtcWidgetScannerTest {
    private static final String SCAN = "com.htc.rosie.ACTION_START_SCAN_HTC_WIDGET";
    private static final String DONE = "com.htc.rosie.ACTION_SCAN_HTC_WIDGET_DONE";
    /**
     * Rows read as id, category, parent id, name, span y: the group row has category 1 and its
     * three sub-items name 1101 as parent, top-level rows have parent -1, and span y is the name
     * length minus 3, so medium gives 3.
     */
    private static final String SCANNED = "1100 0 0 widget name 0\n1101 1 -1 group 0\n1102 2 1101 small 2\n"
            + "1103 2 1101 medium 3\n1104 2 1101 large 2\n1105 2 -1 clock 2\n";

    private final Application mApp = RuntimeEnvironment.getApplication();

    private int sent(String action) {
        int count = 0;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private static Intent packageIntent(String action, int uid) {
        return new Intent(action, Uri.parse("package:" + Plugins.PACKAGE)).putExtra(Intent.EXTRA_UID, uid);
    }

    @Test
    public void bootScanFillsTheTableOnceAndTheScanActionAnswersDone() throws Exception {
        Plugins.PluginResources res = Plugins.install(Plugins.GROUP + ", " + Plugins.CLOCK);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SCANNED, rows());
        assertTrue(mApp.getSharedPreferences("WidgetPackageScanner", 0).getBoolean("Initialized", false));
        assertEquals(1, sent(DONE));

        // 1103 is the medium sub-item, a plain Item, so its class name and values come from Item:
        // span x 4, layout 5, category 7 and at most 2 instances, the last two read back from a
        // serialized Properties blob.
        Cursor c = mApp.getContentResolver().query(HtcWidgetScanner.getContentUri(1103, false), null, null, null, null);
        c.moveToFirst();
        assertEquals(Plugins.Item.class.getName(), c.getString(c.getColumnIndex("plugin_classname")));
        assertEquals(4, c.getInt(c.getColumnIndex("span_x")));
        assertEquals(5, c.getInt(c.getColumnIndex("layout_resource")));
        Properties props = (Properties) new ObjectInputStream(
                new ByteArrayInputStream(c.getBlob(c.getColumnIndex("extra_properties")))).readObject();
        c.close();
        assertEquals("7", props.getProperty("category_id"));
        assertEquals("2", props.getProperty("max_instances"));

        // With the flag set and rows present, later scans do no work
        res.mPlugins = Plugins.CLOCK;
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, sent(DONE));
        // The scan action still answers DONE, though the table keeps the group row the new list
        // dropped.
        broadcast(new Intent(SCAN));
        assertEquals(2, sent(DONE));
        assertEquals(SCANNED, rows());
    }

    @Test
    public void updateRewritesRowsInPlaceAndLeavesDroppedOnesAtNone() {
        Plugins.PluginResources res = Plugins.install(Plugins.GROUP + "," + Plugins.CLOCK);
        broadcast(new Intent(SCAN));
        res.mPlugins = Plugins.GROUP;
        broadcast(new Intent("com.htc.rosie.ACTION_START_UPDATE_HTC_WIDGET"));
        // The clock row, no longer listed, keeps id 1105 with category 0; nothing is renumbered or
        // deleted.
        assertEquals(SCANNED.replace("1105 2", "1105 0"), rows());
        // One DONE comes from the first scan and one from the update.
        assertEquals(2, sent(DONE));
    }

    @Test
    public void addedPackageOfTheLauncherUidIsScannedIntoAnEmptyTable() {
        Plugins.install(Plugins.GROUP + "," + Plugins.CLOCK);
        // Uid 99 is not the launcher's, so this event leaves the table empty.
        broadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED, 99));
        assertEquals("", rows());

        Activity chooser = Robolectric.setupActivity(AddProgramWidget.class);
        // A chooser registered as the current variation activity must be finished by the scan of a
        // changed package.
        WidgetVariationActivity.sCurrentActivity = new WeakReference<Activity>(chooser);
        broadcast(packageIntent(Intent.ACTION_PACKAGE_CHANGED, Plugins.UID));
        assertEquals(SCANNED, rows());
        Intent update = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals("com.htc.launcher.action.htcWidgetUpdate", update.getAction());
        assertEquals(Plugins.PACKAGE, update.getStringExtra("package"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void removedPackageRowsGetCategoryNone() {
        Plugins.install(Plugins.GROUP + "," + Plugins.CLOCK);
        broadcast(new Intent(SCAN));
        broadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED, Plugins.UID));
        // The pattern sets category 1 or 2 to 0 on every row, for example "1102 2 1101" becomes
        // "1102 0 1101", while row 1100 already has 0.
        assertEquals(SCANNED.replaceAll("(\\d+) [12] ", "$1 0 "), rows());
    }

    @Test
    public void widgetGroupItemIsFoundOnlyForAGroupRow() {
        Plugins.install(Plugins.GROUP + "," + Plugins.CLOCK);
        broadcast(new Intent(SCAN));
        HtcWidgetScanner.WidgetGroupItem group = HtcWidgetScanner.getWidgetGroupItem(mApp, 1101);
        assertEquals(Plugins.PACKAGE, group.mPackageName);
        assertTrue(group.mGroupItem instanceof Plugins.Group);
        // Only a group row yields a group item; a plain widget, the 1100 row and an unknown id all
        // give null.
        assertNull(HtcWidgetScanner.getWidgetGroupItem(mApp, 1105));
        assertNull(HtcWidgetScanner.getWidgetGroupItem(mApp, 1100));
        assertNull(HtcWidgetScanner.getWidgetGroupItem(mApp, 4242));
    }

    @Test
    public void brokenPluginClassesAreLeftOutAndTheRestSaved() {
        Plugins.install("com.example.Missing, java.lang.Object, " + Plugins.NoDefaultConstructor.class.getName()
                + ", " + Plugins.BrokenView.class.getName() + ", " + Plugins.CLOCK);
        broadcast(new Intent(SCAN));
        // The missing, non-plug-in, constructor-less and view-failing classes are skipped, and the
        // clock, the only class saved, takes the next id, 1101.
        assertEquals("1100 0 0 widget name 0\n1101 2 -1 clock 2\n", rows());
    }
}
