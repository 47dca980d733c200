/*
 * Runs WidgetVariationActivity under Robolectric with a group plug-in of three items and checks
 * paging, selection, the no-room dialog and finishing without an item type. Setup installs the
 * group, broadcasts the scan action, resets the static Plugins fields the tests read and write,
 * and launches the activity with item type 1101 and a room bundle. It then waits until the item
 * screen exists. Each test acts through clicks, key events or touch events and runs the main
 * looper through idle() so posted work and scroll animations finish before it asserts. The Plugins
 * fields are static and outlive a test, so setup resets them every time.
 */
package com.htc.AddProgramWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.htc.widget.HtcAlertDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetVariationActivityTest {
    private WidgetVariationActivity mActivity;

    @Before
    public void startWithTheScannedGroup() throws InterruptedException {
        Plugins.install(Plugins.GROUP);
        Plugins.broadcast(new Intent("com.htc.rosie.ACTION_START_SCAN_HTC_WIDGET"));
        // Test 116 sets sWaitForResult to true to make a selection wait for a result; sSelected
        // stays -1 until the plug-in is told an item was picked.
        Plugins.sWaitForResult = false;
        Plugins.sSelected = -1;

        // Room flags are keyed by the package plus the item's size suffix: the first two items
        // have room ("TRUE" in capitals still counts, as test 116 shows), and the third, large,
        // has none, which test 137 relies on.
        Bundle hasSpace = new Bundle();
        hasSpace.putString(Plugins.PACKAGE + ".small", "true");
        hasSpace.putString(Plugins.PACKAGE + ".medium", "TRUE");
        hasSpace.putString(Plugins.PACKAGE + ".large", "false");
        // 1101 is the group's item type; test 155 shows that the activity finishes at once without
        // it.
        Intent intent = new Intent().putExtra("item_type", 1101).putExtra("widget_has_space", hasSpace);
        mActivity = Robolectric.buildActivity(WidgetVariationActivity.class, intent).setup().get();
        // The items load on a thread of their own, then the screen is built on the main thread
        for (int i = 0; i < 500 && mActivity.findViewById(R.id.text_down) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        idle();
    }

    private static void idle() {
        // Advances the paused main looper's clock by 2 s and runs every message due in that
        // window, long enough for a page snap to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String count() {
        return ((TextView) mActivity.findViewById(R.id.text_down)).getText().toString();
    }

    private void key(int action, int keyCode) {
        mActivity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        idle();
    }

    private void arrowsEnabled(boolean left, boolean right) {
        assertEquals(left, mActivity.findViewById(R.id.select_left_btn).isEnabled());
        assertEquals(right, mActivity.findViewById(R.id.select_right_btn).isEnabled());
    }

    @Test
    public void arrowsAndDpadPageThroughTheItems() {
        WidgetVariationWorkspace workspace = mActivity.findViewById(R.id.image_options);
        assertEquals(3, workspace.getChildCount());
        assertEquals(mActivity.getString(R.string.variation_option_select_text),
                ((TextView) mActivity.findViewById(R.id.text_up)).getText().toString());
        assertEquals("(1 of 3)", count());
        arrowsEnabled(false, true);

        mActivity.findViewById(R.id.select_right_btn).performClick();
        idle();
        assertEquals("(2 of 3)", count());
        arrowsEnabled(true, true);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("(3 of 3)", count());
        // Each page is one workspace width, so the third page (index 2) sits at 2 × width.
        assertEquals(2 * workspace.getWidth(), workspace.getScrollX());
        arrowsEnabled(true, false);
        // A further right press on the last page leaves it there.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("(3 of 3)", count());

        mActivity.findViewById(R.id.select_left_btn).performClick();
        idle();
        // The left button goes from page 3 to 2, and D-pad left from 2 to 1.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("(1 of 3)", count());
        assertEquals(0, workspace.getScrollX());
        arrowsEnabled(false, true);
    }

    @Test
    public void selectingAnItemWithRoomReturnsItsTypeAtOnce() {
        // The middle button selects the current item, which is the first one, with room and no
        // wait.
        mActivity.findViewById(R.id.select_middle_btn).performClick();
        assertEquals(0, Plugins.sSelected);
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertEquals(1102, result.getIntExtra("item_type", -1));
        assertFalse(result.getBooleanExtra("waitForActivityResult", true));
        // The last broadcast is taken because setup's scan broadcast is also on the list.
        Intent drawer = shadowOf(mActivity.getApplication()).getBroadcastIntents().get(
                shadowOf(mActivity.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(WidgetVariationActivity.ACTION_SILDER_STATE, drawer.getAction());
        assertFalse(drawer.getBooleanExtra(WidgetVariationActivity.EXTRA_SILDER_STATE, true));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anItemThatWaitsStartsWithItsTypeAndReturnsWithTheActivityResult() {
        Plugins.sWaitForResult = true;
        // Moves to the second item; selection happens on the key-up of D-pad centre.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1103, shadowOf(mActivity).getNextStartedActivityForResult().intent.getIntExtra("item_type", -1));
        WidgetVariationWorkspace workspace = mActivity.findViewById(R.id.image_options);
        long now = SystemClock.uptimeMillis();
        // A down and up at the same point 50 ms apart act as a tap on the current item and select
        // it again.
        workspace.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertEquals(1, Plugins.sSelected);
        assertEquals(1103, shadowOf(mActivity).getNextStartedActivityForResult().intent.getIntExtra("item_type", -1));
        assertFalse(mActivity.isFinishing());

        // Feeding a result back makes the activity return the waiting item's type with
        // waitForActivityResult true and finish.
        mActivity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertEquals(1103, result.getIntExtra("item_type", -1));
        assertTrue(result.getBooleanExtra("waitForActivityResult", false));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void anItemWithoutRoomShowsTheNoRoomDialog() {
        // Two right presses reach the third item, whose large flag is "false".
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof HtcAlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.variation_no_room_content),
                shadowOf(dialog).getMessage().toString());
        // Without room the plug-in is not told of the selection.
        assertEquals(-1, Plugins.sSelected);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void withoutItemTypeItFinishesAtOnce() {
        // Only create() is run, because the activity finishes inside onCreate.
        assertTrue(Robolectric.buildActivity(WidgetVariationActivity.class, new Intent()).create().get().isFinishing());
    }

    @Test
    public void dragAndFlingSnapToWholePages() {
        WidgetVariationWorkspace workspace = mActivity.findViewById(R.id.image_options);
        int width = workspace.getWidth();
        // The offsets below assume a 240 px page.
        assertEquals(240, width);
        long t = SystemClock.uptimeMillis();
        // A slow drag past half a page snaps forward on release
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, width * 0.4f, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, width * 0.4f, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, width * 0.4f, 10, 0));
        idle();
        assertEquals(width, workspace.getScrollX());
        assertEquals("(2 of 3)", count());

        // A quick short fling moves on one page
        t = SystemClock.uptimeMillis();
        // Only 40 px in 30 ms, a sixth of a page, yet the speed is expected to carry it one page
        // on, from 240 to 480.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, width - 20, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, width - 40, 10, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, width - 40, 10, 0));
        idle();
        assertEquals(2 * width, workspace.getScrollX());
        assertEquals("(3 of 3)", count());

        // A tap that catches a running snap snaps again on release
        mActivity.findViewById(R.id.select_left_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        t = SystemClock.uptimeMillis();
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // The touch-down halts the scroll between pages.
        assertTrue(workspace.getScrollX() % width != 0);
        // Releasing without a move is expected to snap to a whole page again.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 10, 0));
        idle();
        assertEquals(0, workspace.getScrollX() % width);
    }
}
