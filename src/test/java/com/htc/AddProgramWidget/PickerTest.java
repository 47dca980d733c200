/*
 * Opens each picker with the very intent the add screen starts for a row, fills the package
 * manager with made-up activities, and checks the rows shown, the result returned for a tap or the
 * back key, and the delayed finish. sentByRow builds a fresh add screen per call; addActivity
 * registers a ResolveInfo for an exact intent so the picker's query finds it; fadeOut checks that
 * a picker is still open after answering and finished after one second of main-looper time.
 */
package com.htc.AddProgramWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /** The picker intent that the launcher screen sends for that row. */
    private static Intent sentByRow(int row) {
        AddProgramWidget launcher = Robolectric.setupActivity(AddProgramWidget.class);
        launcher.getListView().performItemClick(null, row, row);
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void addActivity(Intent intent, String label) {
        ResolveInfo info = new ResolveInfo();
        // loadLabel returns nonLocalizedLabel, so the label serves as the row text and,
        // lower-cased, as the package name, for example Alpha gives com.example.alpha.Main.
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example." + label.toLowerCase();
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static String labels(ListView list) {
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Every row must be a ListItem; each label ends in ';', so an empty list gives an
            // empty string.
            labels.append(((HtcLauncherActivity.ListItem) list.getItemAtPosition(i)).label).append(';');
        }
        return labels.toString();
    }

    private static void fadeOut(Activity picker) {
        assertFalse(picker.isFinishing());
        // The picker answers at once but finishes only after main-looper time passes; one second
        // is enough.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void activityPickerListsSortedActivitiesAndReturnsTheTappedOne() {
        // Zeta is added first, so the alphabetical rows show the sort rather than insertion order.
        addActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "Zeta");
        addActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "Alpha");
        ActivityPicker picker = Robolectric.buildActivity(ActivityPicker.class, sentByRow(0)).setup().get();
        assertEquals("Add program", ((TextView) picker.findViewById(R.id.title)).getText().toString());
        assertEquals(picker.getResources().getColor(R.color.all_item_background),
                ((ColorDrawable) picker.getContentView().getBackground()).getColor());
        // A title row comes first, so the tap at position 1 picks Alpha.
        assertEquals("Add Program Widget;Alpha;Zeta;", labels(picker.getListView()));

        picker.getListView().performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(Intent.ACTION_MAIN, shadow.getResultIntent().getAction());
        assertEquals("com.example.alpha.Main", shadow.getResultIntent().getComponent().getClassName());
        fadeOut(picker);

        // Row 3 is the live-folder row, which reuses ActivityPicker with another title.
        ActivityPicker back = Robolectric.buildActivity(ActivityPicker.class, sentByRow(3)).setup().get();
        assertEquals("Add Live Folder", ((TextView) back.findViewById(R.id.title)).getText().toString());
        // The back key must be consumed and cancel the result, and the picker still closes after
        // the same delay.
        assertTrue(back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        fadeOut(back);
    }

    @Test
    public void shortcutPickerOffersProgramThenShortcutActivities() {
        addActivity(new Intent(Intent.ACTION_CREATE_SHORTCUT), "Contact");
        // One start intent serves three separate pickers, so each case begins from the same list.
        Intent start = sentByRow(2);
        ShortcutActivityPicker picker = Robolectric.buildActivity(ShortcutActivityPicker.class, start).setup().get();
        // The fixed Program row precedes the queried shortcut activities.
        assertEquals("Program;Contact;", labels(picker.getListView()));

        picker.getListView().performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Row 0 answers with a title extra rather than a component.
        assertEquals("Add program", shadowOf(picker).getResultIntent().getStringExtra(Intent.EXTRA_TITLE));
        fadeOut(picker);

        ShortcutActivityPicker second = Robolectric.buildActivity(ShortcutActivityPicker.class, start).setup().get();
        second.getListView().performItemClick(null, 1, 1);
        Intent result = shadowOf(second).getResultIntent();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, result.getAction());
        assertEquals("com.example.contact.Main", result.getComponent().getClassName());

        ShortcutActivityPicker back = Robolectric.buildActivity(ShortcutActivityPicker.class, start).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        fadeOut(back);
    }
}
