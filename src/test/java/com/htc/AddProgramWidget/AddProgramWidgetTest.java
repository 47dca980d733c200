/*
 * Starts the add screen and checks its four rows and list background, then taps each row and
 * checks which activity the started intent resolves to and which target intent it carries.
 */
package com.htc.AddProgramWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddProgramWidgetTest {
    /**
     * Returns null when no activity answers the intent by default, as for the gadget row.
     */
    private static String resolvedClass(PackageManager pm, Intent intent) {
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null ? null : info.activityInfo.name;
    }

    @Test
    public void listsTheRowsAndSendsEachPickerIntent() {
        AddProgramWidget activity = Robolectric.setupActivity(AddProgramWidget.class);
        ListView list = activity.getListView();
        assertEquals(4, list.getCount());
        assertEquals("Activity", list.getItemAtPosition(0));
        assertEquals("Google Gadget", list.getItemAtPosition(1));
        assertEquals("Shortcut", list.getItemAtPosition(2));
        assertEquals("Live Folder", list.getItemAtPosition(3));
        // The list's background must be a ColorDrawable of exactly this value.
        assertEquals(0xff778899, ((ColorDrawable) list.getBackground()).getColor());

        PackageManager pm = activity.getPackageManager();
        // Indexed by row: the activity each row should open and the action of its wrapped
        // EXTRA_INTENT; null marks the gadget row, which sends its own action with no wrapped
        // intent.
        String[] expected = {ActivityPicker.class.getName(), null,
                ShortcutActivityPicker.class.getName(), ActivityPicker.class.getName()};
        String[] targets = {Intent.ACTION_MAIN, null, Intent.ACTION_CREATE_SHORTCUT,
                "android.intent.action.CREATE_LIVE_FOLDER"};
        for (int position = 0; position < 4; position++) {
            list.performItemClick(null, position, position);
            // getNextStartedActivity consumes the intent, so each loop pass sees only the start
            // made by its own click.
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[position], resolvedClass(pm, sent));
            Intent target = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (targets[position] == null) {
                assertEquals("com.htc.test.gadgetactivity", sent.getAction());
                assertNull(target);
            } else {
                assertEquals(targets[position], target.getAction());
            }
        }
    }
}
