/*
 * Lists every activity that answers a subclass's target intent, sorted by display name, one row
 * each with a label and an icon fitted to the platform icon size. onCreate asks the subclass for
 * the intent, then makeListItems queries the package manager with it, wraps each match in a
 * ListItem and hands the list to ActivityAdapter, which inflates one TextView per row.
 * getTargetIntent must have answered before makeListItems runs, since the query reads mIntent.
 * intentForPosition later copies that same intent and aims it at the tapped row's activity.
 */
package com.htc.AddProgramWidget;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of the activities that answer the target intent, one row each with label and icon.
 * Subclasses give the target intent and handle a tap on a row.
 */
public abstract class HtcLauncherActivity extends ListActivity {
    Intent mIntent;
    PackageManager mPackageManager;
    private View mContentView;

    /**
     * A row: an activity, or a plain label with an icon resource (0 for none). mLayoutKind 2
     * shows the row with the add_list_title layout.
     */
    public static class ListItem {
        /**
         * Null for rows built from a label and an icon resource.
         */
        public ResolveInfo resolveInfo;
        public CharSequence label;
        public Drawable icon;
        public int iconResource;
        /**
         * 0 by default, which gives add_list_item; only 2 picks add_list_title.
         */
        public int mLayoutKind;

        public ListItem(PackageManager pm, ResolveInfo resolveInfo, IconResizer resizer) {
            this.resolveInfo = resolveInfo;
            label = resolveInfo.loadLabel(pm);
            // The loaded icon goes through the resizer, so every query row shows at the app icon
            // size.
            icon = resizer.createIconThumbnail(resolveInfo.loadIcon(pm));
        }

        public ListItem(String label, int iconResource) {
            this.label = label;
            this.iconResource = iconResource;
        }
    }

    private class ActivityAdapter extends BaseAdapter {
        private final List<ListItem> mItems;

        ActivityAdapter(List<ListItem> items) {
            mItems = items;
        }

        public int getCount() {
            return mItems.size();
        }

        public Object getItem(int position) {
            return mItems.get(position);
        }

        // The row id is the position, so the first row has id 0
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = mItems.get(position);
            // The layout is chosen per row, so title rows and activity rows can be mixed in one
            // list.
            int layout = item.mLayoutKind == 2 ? R.layout.add_list_title : R.layout.add_list_item;
            TextView text = (TextView) getLayoutInflater().inflate(layout, parent, false);
            text.setText(item.label);
            // A loaded drawable wins; otherwise the resource id is used, and 0 there leaves the
            // row without an icon.
            if (item.icon != null) {
                text.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            } else {
                text.setCompoundDrawablesWithIntrinsicBounds(item.iconResource, 0, 0, 0);
            }
            return text;
        }
    }

    /**
     * Fits icons to the platform's application icon size, keeping their proportions.
     */
    public class IconResizer {
        /**
         * Read from the enclosing activity's resources when a resizer is built, so one can only be
         * made after the activity has its context, as in makeListItems during onCreate.
         */
        private final int mIconSize = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);

        /**
         * Draws the icon centred in a square bitmap of side mIconSize, scaled by the smaller of
         * the two size ratios so neither edge overflows; an icon already exactly that size is
         * returned unchanged.
         */
        public Drawable createIconThumbnail(Drawable icon) {
            int width = icon.getIntrinsicWidth();
            int height = icon.getIntrinsicHeight();
            if (width == mIconSize && height == mIconSize) {
                return icon;
            }
            // An icon with no intrinsic size keeps scale 1 and is stretched over the whole square.
            // Example with a 48-pixel icon size: a 96 by 48 icon gives scale min(0.5, 1) = 0.5, so
            // w = 48 and h = 24, drawn at bounds (0, 12, 48, 36).
            float scale = width > 0 && height > 0
                    ? Math.min((float) mIconSize / width, (float) mIconSize / height) : 1;
            int w = width > 0 ? Math.round(width * scale) : mIconSize;
            int h = height > 0 ? Math.round(height * scale) : mIconSize;
            Bitmap thumb = Bitmap.createBitmap(mIconSize, mIconSize, Bitmap.Config.ARGB_8888);
            // The bounds are saved and restored so the caller's drawable is left as it was after
            // the thumbnail is drawn.
            Rect bounds = icon.copyBounds();
            icon.setBounds((mIconSize - w) / 2, (mIconSize - h) / 2, (mIconSize + w) / 2, (mIconSize + h) / 2);
            icon.draw(new Canvas(thumb));
            icon.setBounds(bounds);
            return new BitmapDrawable(getResources(), thumb);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mPackageManager = getPackageManager();
        mContentView = getLayoutInflater().inflate(R.layout.launcheractivity, null);
        setContentView(mContentView);

        mIntent = getTargetIntent();
        setListAdapter(new ActivityAdapter(makeListItems()));
    }

    protected abstract Intent getTargetIntent();

    /**
     * Queries the activities matching mIntent with no flags, sorts the list in place by display
     * label and turns each into a ListItem through one shared resizer; a query with no matches
     * yields an empty list and an empty screen.
     */
    public List<ListItem> makeListItems() {
        List<ResolveInfo> list = mPackageManager.queryIntentActivities(mIntent, 0);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(mPackageManager));
        IconResizer resizer = new IconResizer();
        ArrayList<ListItem> result = new ArrayList<ListItem>(list.size());
        for (ResolveInfo resolveInfo : list) {
            result.add(new ListItem(mPackageManager, resolveInfo, resizer));
        }
        return result;
    }

    /**
     * The target intent aimed at the activity of that row.
     */
    protected Intent intentForPosition(int position) {
        // Reads the row through the adapter, so positions follow the order makeListItems produced.
        // The copy keeps the target intent's action, data and extras and only gains an explicit
        // component of that row's package and class.
        ActivityInfo info = ((ListItem) getListAdapter().getItem(position)).resolveInfo.activityInfo;
        Intent intent = new Intent(mIntent);
        intent.setClassName(info.applicationInfo.packageName, info.name);
        return intent;
    }

    /**
     * Only works after onCreate has inflated the layout holding the title view.
     */
    protected void setListTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    protected View getContentView() {
        return mContentView;
    }
}
