/*
 * Lets the user pick one variation from the widget group named by the "item_type" extra, and
 * returns the chosen variation's item type to the caller. onCreate starts DBLoaderThread, which
 * builds parallel arrays of items, space flags, icon ids and item types off the UI thread, then
 * posts UIPostRunnable to inflate the layout and build the workspace pages. A selection, made by a
 * click, a workspace callback or DPAD centre, either shows a no-room dialog or calls the group's
 * onSelectedAt. When no result needs to be awaited, the activity finishes with RESULT_OK.
 * Otherwise onActivityResult forwards the launched activity's result. Views and arrays are only
 * usable after UIPostRunnable sets mInited.
 */
package com.htc.AddProgramWidget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.home.WidgetItemInterface;
import com.htc.widget.HtcAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WidgetVariationActivity extends Activity implements View.OnClickListener{
    /**
     * Broadcast action and extra sent by closeRosieDrawer, always with the value false; the
     * misspelled names are part of the action string and extra key.
     */
    public static final String ACTION_SILDER_STATE="com.htc.launcher.ThemeChooser.action.silder_change";
    public static final String EXTRA_SILDER_STATE="silder_state";
    private static final String LOG_TAG = "WidgetVariationActivity";

    private static final boolean localLOGV = false;

    /**
     * Position of the item currently shown; it indexes all the parallel arrays and drives
     * adjustButton and the "(n of m)" text.
     */
    private int mCurrentIndex = 0; 

    private ImageSwitcher mImageSwitcher;
    private ImageView mPrevButton;
    private ImageView mNextButton;
    private ImageView mSelectLeftBtn;
    private ImageView mSelectRightBtn;
    private TextView mSelectButton;
    private HtcWidgetScanner.WidgetGroupItem mWidgetGroup;
    private Resources mResources;
    /**
     * mItems, mHasSpace, mImageResIds and mItemTypes are filled together by DBLoaderThread and
     * share indices and length.
     */
    private WidgetItemInterface[] mItems;
    private int[] mImageResIds;

    private int mItemType = -1;
    /**
     * Item type of the item being selected, stored before onSelectedAt so startActivityForResult
     * and onActivityResult can attach it to intents.
     */
    private int mPendingItemType = -1;

    private HtcAlertDialog mNoSpaceAlertDialog;
    private TextView mCountText;
    private TextView mInfoText;
    private WidgetVariationWorkspace mWorkspace;
    private boolean[] mHasSpace;
    private int[] mItemTypes;
    /**
     * Total item count shown in the "(n of m)" text; set to mImageResIds.length once the UI is
     * built.
     */
    private int mAllIndex = 0;
    private Toast toast;

    private Handler mUiHandler = new Handler();
    /**
     * Set true only at the end of UIPostRunnable; until then dispatchKeyEvent skips its own
     * handling because the workspace and text views are still null.
     */
    private boolean mInited = false;
    static WeakReference<Activity> sCurrentActivity;
    /**
     * Lets a runnable posted by the loader thread skip building the UI if the activity was
     * destroyed in the meantime.
     */
    private boolean mDestroyed = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCurrentActivity = new WeakReference<Activity>(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without an "item_type" extra the activity finishes at once and no loading starts.
        mItemType = getIntent().getIntExtra("item_type", -1);
        if (mItemType == -1) {
            finish();
            return;
        } else {
            // only start UIPostRunnable after Acitivty has Item Type
            DBLoaderThread thread = new DBLoaderThread();
            thread.start();
        }
    }

    /**
     * Holds the activity weakly so a pending post does not keep a finished activity alive; it
     * returns early if the activity was collected or destroyed.
     */
    public static class UIPostRunnable implements Runnable {
        private WeakReference<WidgetVariationActivity> refActivity;
        
        public UIPostRunnable(WidgetVariationActivity activity) {
            refActivity = new WeakReference<WidgetVariationActivity>(activity);
        }
        
        @Override
        public void run() {
            final WidgetVariationActivity activity = refActivity.get();
            if (activity == null) return;
            if (activity.mDestroyed) return;
            activity.setContentView(R.layout.variation_options);

            activity.mPrevButton = (ImageView) activity.findViewById(R.id.left_btn);
            activity.mSelectButton = (TextView) activity.findViewById(R.id.select_middle_btn);
            activity.mSelectButton.setOnClickListener(activity);
            activity.mNextButton = (ImageView) activity.findViewById(R.id.right_btn);

            activity.mSelectLeftBtn = (ImageView) activity.findViewById(R.id.select_left_btn);
            activity.mSelectLeftBtn.setOnClickListener(activity);
            activity.mSelectLeftBtn.setFocusable(false);
            activity.mSelectRightBtn = (ImageView) activity.findViewById(R.id.select_right_btn);
            activity.mSelectRightBtn.setOnClickListener(activity);
            activity.mSelectRightBtn.setFocusable(false);

            // Resources of the widget's own package, which getImageAt needs for positive icon
            // resource ids.
            activity.mResources = HtcWidgetScanner.getResources(
                    activity, activity.mWidgetGroup.mPackageName);
            // For example, three filtered items give mAllIndex 3, and the count first reads "(1 of
            // 3)".
            activity.mAllIndex = activity.mImageResIds.length;
            Log.d("TEST", "(156)mAllIndex:" +activity.mImageResIds.length);
            // Needs mResources and mAllIndex set first, because it calls getImageAt for every
            // index; adjustButton then reads the new views.
            activity.setupWorkspace();
            activity.adjustButton();

            activity.mInfoText = (TextView) activity.findViewById(R.id.text_up);
            activity.mInfoText.setText(R.string.variation_option_select_text);
            
            activity.mCountText = (TextView) activity.findViewById(R.id.text_down);
            activity.mCountText.setText("("+ (activity.mCurrentIndex+1) + " of " + activity.mAllIndex + ")");
            
            activity.mInited = true;
        }

    }
    /**
     * Inner, non-static thread that writes the activity's fields directly; its results reach the
     * UI only through the post at its end.
     */
    public class DBLoaderThread extends Thread {
        @Override
        public void run() {
            // Bundle keyed by "<package>.<widget name>", with string values that are later parsed
            // as booleans.
            Bundle tempHasSpace = getIntent().getBundleExtra("widget_has_space");
            mWidgetGroup = HtcWidgetScanner.getWidgetGroupItem(
                    WidgetVariationActivity.this, mItemType);
            WidgetItemInterface [] tempItems = mWidgetGroup.mGroupItem.listSubItems();
        
            ArrayList<WidgetItemInterface> list = new ArrayList<WidgetItemInterface>();
        
            int i;
            // Keep only the items that have an entry in the space flags
            for (i = 0; i < tempItems.length; i++) {
                String uniqueName = mWidgetGroup.mPackageName + "."+ tempItems[i].getName();
                if (tempHasSpace.getString(uniqueName) != null) {
                    list.add(tempItems[i]);
                }
            }
            mItems = list.toArray(new WidgetItemInterface [0]);
            mHasSpace = new boolean [mItems.length];
            mImageResIds = new int[mItems.length];
            mItemTypes = new int[mItems.length];

            for (i = 0; i < mItems.length; i++) {
                String uniqueName = mWidgetGroup.mPackageName + "."+ mItems[i].getName();
                // Boolean.parseBoolean is true only for "true", ignoring case, so any other stored
                // string marks the item as having no space.
                mHasSpace[i] = Boolean.parseBoolean(tempHasSpace.getString(uniqueName));
                mImageResIds[i] = mItems[i].getIconResource();
                // This runs one content-provider query per item, on the loader thread rather than
                // the UI thread.
                mItemTypes[i] = getItemType(mItems[i].getName());
            }
            
            // mUiHandler was created with the activity on the main thread, so the UI work runs
            // there after all arrays are filled.
            mUiHandler.post(new UIPostRunnable(WidgetVariationActivity.this));
        }    
    }

    /**
     * Adds one fixed-size page per item, with its icon centred, in index order, so a workspace
     * position equals an array index.
     */
    private void setupWorkspace() {
        mWorkspace = (WidgetVariationWorkspace) findViewById(R.id.image_options);
        for (int i = 0; i < mAllIndex; i++) {
            RelativeLayout entry = new RelativeLayout(this);
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            image.setLayoutParams(params);
            image.setImageDrawable(getImageAt(i));
            entry.addView(image);
            int width = getResources().getDimensionPixelSize(R.dimen.variation_item_view_weight);
            int height = getResources().getDimensionPixelSize(R.dimen.variation_item_view_height);
            entry.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            mWorkspace.addView(entry);
        }
        // A click on a page selects that item; a scroll to a page updates mCurrentIndex, the
        // arrows and the count text.
        mWorkspace.setWorkspaceListener(new WidgetVariationWorkspace.WorkspaceListener() {

            @Override
            public void onItemClick(int position) {
                selectItem( position );
            }

            @Override
            public void onItemSelect(int position) {
                mCurrentIndex = position;
                adjustButton();
                mCountText.setText("("+ (mCurrentIndex+1) + " of " + mAllIndex + ")");
            }
            
        });
    }

    protected void onDestroy() {
        mInited = false;
        mDestroyed = true;
        sCurrentActivity = null;
        // The dialog is dismissed before super.onDestroy so its window is not left attached to the
        // destroyed activity.
        if (mNoSpaceAlertDialog != null) {
            try {
                mNoSpaceAlertDialog.dismiss();
            } catch (NullPointerException e) {
                Log.w(LOG_TAG, "(L212):mNoSpaceAlertDialog is null");
            }
        }
        super.onDestroy();
    }

    /**
     * Positive ids are loaded from the widget package's resources. Zero or negative ids are
     * resolved through the item's extra properties instead.
     */
    private Drawable getImageAt(int index) {
        int imageResId = mImageResIds[index];
        Drawable drawable;
        if (imageResId > 0) {
            drawable = mResources.getDrawable(imageResId);
        } else {
            drawable = mItems[index].getExtraProperties().getDrawable(imageResId);
        }
        return drawable;
    }

    public void onClick(View v) {
        // The previous and next image views are ignored as click targets; navigation goes through
        // the side arrows.
        if (v == mPrevButton || v == mNextButton) {
            return;
        }
        if (v == mSelectButton || v == mImageSwitcher) {
            selectItem(mCurrentIndex);
        }else if (v == mSelectRightBtn) {
            // Arrow clicks move the workspace and refresh the arrow states straight away.
            mWorkspace.next();
            adjustButton();
        }else if (v == mSelectLeftBtn) {
            mWorkspace.prev();
            adjustButton();
        }
    }

    private void closeRosieDrawer(){
        Intent i=new Intent(ACTION_SILDER_STATE);
        i.putExtra(EXTRA_SILDER_STATE, false);
        sendBroadcast(i);
    }

    /**
     * Returns the _id of the first provider row matching this group's package and the given widget
     * name, or -1 when no row matches. The finally block closes the cursor on both return paths.
     */
    private int getItemType(String widgetName) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(HtcWidgetScanner.CONTENT_URI, new String[] {
                "_id" },
                    "package_name=? AND widget_name=?", 
                    new String [] {
                        mWidgetGroup.mPackageName, widgetName},
                    null);
            if (cursor.moveToNext()) {
                int idxId = cursor.getColumnIndex("_id");
                return cursor.getInt(idxId);
            } else {
                return -1;
            }
        }finally {
            if (cursor != null ) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result leaves this activity open so the user can
        // pick again.
        if (resultCode == RESULT_OK) {
            closeRosieDrawer();
            try {
                // Blocks the UI thread for 500 ms after broadcasting the close request and before
                // finishing.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            if (data != null){
                // The pending type is attached only when positive, so a -1 from getItemType is
                // never written into the result.
                if (mPendingItemType > 0) {
                    data.putExtra( "item_type", mPendingItemType);
                }
                data.putExtra( "waitForActivityResult", true);
            }
            setResult( resultCode , data );
            finish();
        }
    }

    /**
     * Both side arrows always stay visible; state is shown by enabled state and alpha, where 255/5
     * gives a dimmed 51.
     */
    private void adjustButton() {
        // With a single item, both arrows are disabled and dimmed.
        if(mImageResIds.length==1){
            mPrevButton.setVisibility( View.INVISIBLE );
            mNextButton.setVisibility( View.INVISIBLE );
            mSelectLeftBtn.setVisibility( View.VISIBLE );
            mSelectRightBtn.setVisibility( View.VISIBLE );
            mSelectLeftBtn.setEnabled(false);
            mSelectRightBtn.setEnabled(false);
            mSelectLeftBtn.setAlpha(255/5);
            mSelectRightBtn.setAlpha(255/5);
        }else{
            mPrevButton.setVisibility( View.GONE );
            mNextButton.setVisibility( View.GONE );
            mSelectLeftBtn.setVisibility( View.VISIBLE );
            mSelectRightBtn.setVisibility( View.VISIBLE );
            mSelectLeftBtn.setEnabled(true);
            mSelectRightBtn.setEnabled(true);
            mSelectLeftBtn.setAlpha(255);
            mSelectRightBtn.setAlpha(255);
            // Example with three items: at index 0 only the left arrow is dimmed, at index 2 only
            // the right one, and at index 1 neither is.
            if (mCurrentIndex <= 0 ) {
                mPrevButton.setVisibility( View.GONE );
                mSelectLeftBtn.setVisibility( View.VISIBLE );
                mSelectLeftBtn.setAlpha(255/5);
                mSelectLeftBtn.setEnabled(false);
                mSelectLeftBtn.setPressed(false);
            }
            if (mCurrentIndex >= mImageResIds.length-1) {
                mNextButton.setVisibility( View.GONE );
                mSelectRightBtn.setVisibility( View.VISIBLE );
                mSelectRightBtn.setAlpha(255/5);
                mSelectRightBtn.setEnabled(false);
                mSelectRightBtn.setPressed(false);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!mInited) {
            return super.dispatchKeyEvent(event);
        }
        
        // Left and right key-downs move the workspace and consume the event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    mWorkspace.prev();
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    mWorkspace.next();
                    return true;
            }
        }

        // Centre selects on key up and follows selectItem, setting mPendingItemType before
        // onSelectedAt.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Same choice as selectItem, using the current index, but mHasSpace is null-checked
            // here.
            if(mHasSpace != null && !mHasSpace[mCurrentIndex]) {
                if (mNoSpaceAlertDialog == null ) {
                    mNoSpaceAlertDialog = createAlertDialog();
                }
                mNoSpaceAlertDialog.show();
            } else {
                int childItemType = mItemTypes[mCurrentIndex];
                mPendingItemType = childItemType;
                boolean waitForActResult = 
                        mWidgetGroup.mGroupItem.onSelectedAt(mCurrentIndex, WidgetVariationActivity.this);
                if (!waitForActResult) {
                    closeRosieDrawer();
                    Intent i= getIntent();
                    i.putExtra( "item_type", childItemType);
                    i.putExtra( "waitForActivityResult", false);
                    setResult( RESULT_OK , i);
                    finish();
                }
            }
            return true;
        } else {
            // Every other key event refreshes the count text and then gets the default handling.
            mCountText.setText("("+ (mCurrentIndex+1) + " of " + mAllIndex + ")");
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Built lazily and reused; its only button just dismisses it.
     */
    private HtcAlertDialog createAlertDialog() {
        return new HtcAlertDialog.Builder(this)
            .setTitle(R.string.variation_no_room_title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.variation_no_room_content)
            .setPositiveButton(R.string.variation_no_room_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (mNoSpaceAlertDialog != null) {
                                        mNoSpaceAlertDialog.dismiss();
                                    }
                                }
                            }
            ).create();
    }

    /**
     * Every activity started for a result from here, including one launched by onSelectedAt with
     * this activity, receives the pending item type. That is why mPendingItemType is set before
     * onSelectedAt.
     */
    public void startActivityForResult (Intent intent, int requestCode) {
        intent.putExtra( "item_type", mPendingItemType);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Shared by the select button and workspace clicks; an item without space only shows the
     * no-room dialog.
     */
    private void selectItem(int position) {
        if (!mHasSpace[position]) {
            if (mNoSpaceAlertDialog == null ) {
                mNoSpaceAlertDialog = createAlertDialog();
            }
            mNoSpaceAlertDialog.show();
        } else {
            mPendingItemType = mItemTypes[position];
            boolean waitForActResult = 
                    mWidgetGroup.mGroupItem.onSelectedAt(position, WidgetVariationActivity.this);
            // If onSelectedAt returns false, no result is awaited, so the launching intent is
            // returned as the result with the chosen type and waitForActivityResult set to false.
            if (!waitForActResult) {
                closeRosieDrawer();
                Intent i= getIntent();
                i.putExtra( "item_type", mPendingItemType);
                i.putExtra( "waitForActivityResult", false);
                setResult( RESULT_OK , i);
                finish();
            }
        }
    }
}
