/*
 * Forwards every broadcast it receives to HtcWidgetScannerService. It also defines the URIs,
 * column names and category values for the widget_item_types table of the launcher settings
 * provider. getWidgetGroupItem reads one row by id and loads the named plugin class through the
 * class loader of the widget's own package. It then builds the plugin with its no-argument
 * constructor. getResources gets another package's Resources, returning null if that package is
 * not installed.
 */
package com.htc.AddProgramWidget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.htc.home.WidgetGroupItemInterface;

import java.lang.reflect.Constructor;

public class HtcWidgetScanner extends BroadcastReceiver {
    private static final String TAG = "HtcWidgetScanner";

    public static final String REFERENCES = "WidgetPackageScanner";

    public static final String EXTRA_PROPERTIES = "extra_properties";

    /**
     * This URI covers the whole table and carries notify=false as a query parameter.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://com.htc.launcher.settings/widget_item_types?notify=false");

    // Column names for the content provider
    public static final String ID = "_id";

    public static final String PARENT_ID = "parent_id";

    public static final String ITEM_CATEGORY = "item_category";

    public static final String PACKAGE_NAME = "package_name";

    public static final String PLUGIN_CLASSNAME = "plugin_classname";

    public static final String LAYOUT_RESOURCE = "layout_resource";

    public static final String WIDGET_NAME = "widget_name";

    public static final String ICON_RESOURCE = "icon_resource";

    public static final String TEXT_RESOURCE = "text_resource";

    public static final String SPAN_X = "span_x";

    public static final String SPAN_Y = "span_y";

    /**
     * ITEM_CAT_NONE, ITEM_CAT_GROUP and ITEM_CAT_ITEM are the category codes 0, 1 and 2.
     */
    public static int ITEM_CAT_NONE = 0;

    public static int ITEM_CAT_GROUP = 1;

    public static int ITEM_CAT_ITEM = 2;

    public static String PROPS_CATEGORY_ID = "category_id";

    public static String PROPS_MAX_INSTANCES = "max_instances";

    public static final int ITEM_TYPE_OFFSET = 1100;

    static Uri getContentUri(long id, boolean notify) {
        return Uri.parse("content://com.htc.launcher.settings/widget_item_types/" + id
                + "?notify=" + notify);
    }

    public static Resources getResources(Context context, String packageName) {
        // res stays null when the package is not found, so callers must check the returned value
        // for null.
        Resources res = null;
        PackageManager pm = context.getPackageManager();
        try {
            res = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "widget package not found - " + packageName);
        }
        return res;
    }

    /**
     * Holds a loaded plugin instance together with the package it came from.
     */
    public static class WidgetGroupItem {
        public String mPackageName;

        public WidgetGroupItemInterface mGroupItem;
    }

    /**
     * @return WidgetGroupItem with WidgetGroupItemInterface instance, or null
     */
    public static WidgetGroupItem getWidgetGroupItem(Context context, int id) {
        ContentResolver cr = context.getContentResolver();
        WidgetGroupItem groupItem = null;
        Cursor c = null;
        String pluginClassname = null;

        try {
            // If the query returns a null cursor, the getColumnIndex call below throws, the
            // generic catch logs it, and the method returns null.
            c = cr.query(getContentUri(id, false), null, null, null, null);
            final int idxPackageName = c.getColumnIndex(PACKAGE_NAME);
            final int idxPluginClassname = c.getColumnIndex(PLUGIN_CLASSNAME);
            // Only the first matching row is used, and an empty result leaves groupItem null.
            if (c.moveToNext()) {
                final String packageName = c.getString(idxPackageName);
                pluginClassname = c.getString(idxPluginClassname);
                Context pContext = context.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                ClassLoader pClassLoader = pContext.getClassLoader();
                // Passing true initializes the class, so its static initializers run while it
                // loads.
                Class<?> pClass = Class.forName(pluginClassname, true, pClassLoader);
                // Passing a null parameter array looks up the public no-argument constructor. If
                // none exists, NoSuchMethodException is thrown and caught below.
                Constructor<?> pConstructor = pClass.getConstructor((Class[])null);
                Object pInstance = pConstructor.newInstance((Object[])null);
                // If the instance does not implement WidgetGroupItemInterface, it is dropped and
                // null is returned.
                if (pInstance instanceof WidgetGroupItemInterface) {
                    groupItem = new WidgetGroupItem();
                    groupItem.mPackageName = packageName;
                    groupItem.mGroupItem = (WidgetGroupItemInterface) pInstance;
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Widget Plugin Class not found - " + pluginClassname);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Widget Plugin Class doesn't have default constructor.");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The cursor is closed on every path, including after any exception.
            if (c != null)
                c.close();
        }
        return groupItem;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the broadcast's action and extras, and setClass turns it into an explicit
        // intent for the scanner service.
        final Intent serviceintent = new Intent(intent);
        serviceintent.setClass(context, HtcWidgetScannerService.class);
        context.startService(serviceintent);
    }
}
