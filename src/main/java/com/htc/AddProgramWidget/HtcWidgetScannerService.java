/*
 * Keeps the widget_item_types table of the settings provider in step with the widget plugin
 * classes declared by packages that share the uid of ROSIE_PACKAGE_NAME. onHandleIntent sends each
 * action down one path: boot and explicit scan requests rebuild the table at most once, guarded by
 * a shared preference flag; an update request resets every row and rescans in place; a package add
 * or change rescans that one package; a removal marks its rows. Scanning reads the package's
 * home_widget_plugins string, loads each listed class through that package's class loader and
 * writes one row per item. Group rows are written before their sub-items so each sub-item can
 * store the group's row id as parent_id; the uid lookup is cached in a static field shared by
 * every call.
 */
package com.htc.AddProgramWidget;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.htc.home.WidgetGroupItemInterface;
import com.htc.home.WidgetItemInterface;
import com.htc.home.WidgetItemProperties;
import com.htc.home.WidgetViewInterface;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

public class HtcWidgetScannerService extends IntentService {
    private static final boolean localLOGV = false;
    private static final String TAG = "HtcWidgetScanner";
    /**
     * Name of the SharedPreferences file that holds the PREF_KEY_INIT flag read and written by
     * initScanPackages.
     */
    public static final String REFERENCES = "WidgetPackageScanner";
    public static final Uri CONTENT_URI = Uri.parse("content://com.htc.launcher.settings/widget_item_types?notify=false");

    public static final String ID = "_id";
    public static final String PACKAGE_NAME = "package_name";
    public static final String WIDGET_NAME = "widget_name";
    public static final String PLUGIN_CLASSNAME = "plugin_classname";
    public static final String ITEM_CATEGORY = "item_category";
    public static final String PARENT_ID = "parent_id";
    public static final String TEXT_RESOURCE = "text_resource";
    public static final String ICON_RESOURCE = "icon_resource";		//icon
    public static final String SPAN_X = "span_x";
    public static final String SPAN_Y = "span_y";
    public static final String LAYOUT_RESOURCE = "layout_resource";
    public static final String EXTRA_PROPERTIES = "extra_properties";

    /**
     * Values stored in the item_category column; rows are set to ITEM_CAT_NONE rather than deleted
     * when their package is removed or before a full update.
     */
    public static int ITEM_CAT_NONE = 0;
    public static int ITEM_CAT_GROUP = 1;
    public static int ITEM_CAT_ITEM = 2;

    /**
     * Keys of the Properties object that saveWidgetItem serializes into the extra_properties
     * column.
     */
    public static String PROPS_CATEGORY_ID = "category_id";
    public static String PROPS_MAX_INSTANCES = "max_instances";

    private static final String PREF_KEY_INIT = "Initialized";
    private static final String ROSIE_PACKAGE_NAME = "com.htc.launcher";
    /**
     * Cached uid of ROSIE_PACKAGE_NAME; -1 means not looked up yet, and being static it lasts for
     * the whole process.
     */
    private static int sRosieUid = -1;

    /**
     * Id given to the placeholder row that is inserted whenever the table is found empty.
     */
    public static final int ITEM_TYPE_OFFSET = 1100;

    public static class WidgetGroupItem {
        public String mPackageName;
        public WidgetGroupItemInterface mGroupItem;
    }

    /**
     * Builds the URI of one row, for example id 1105 with notify false gives
     * .../widget_item_types/1105?notify=false; used to update a row by id.
     */
    static Uri getContentUri(long id, boolean notify) {
        return Uri.parse("content://com.htc.launcher.settings/widget_item_types/" + id + "?notify=" + notify);
    }

    /**
     * Returns null instead of throwing when the package is missing, so callers must check the
     * result.
     */
    public static Resources getResources(Context context, String targetPkgName) {
        Resources res = null;
        PackageManager pm = context.getPackageManager();
        try {
            res = pm.getResourcesForApplication(targetPkgName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "widget package not found - " + targetPkgName);
        }
        return res;
    }

    public HtcWidgetScannerService() {
        super("HtcWidgetScannerService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Every exception, including the IllegalStateException from getUid, is only logged, so a
        // failed scan never crashes the service.
        try {
            onReceiveInternal(getApplicationContext(), intent);
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage(), ex);
        }
    }

    public void onReceiveInternal(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action - " + action);

        // Defaults to -1 when the broadcast carries no uid, which never matches a real cached uid.
        int packageUid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        Log.d(TAG, "packageUid - " + packageUid);

        //Scan all widgets in packages when system boot completes.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            scanAllPackages(context, true);

        } else if ("com.htc.rosie.ACTION_START_SCAN_HTC_WIDGET".equals(action)) {
            scanAllPackages(context, false);

        } else if ("com.htc.rosie.ACTION_START_UPDATE_HTC_WIDGET".equals(action)) {
            updateAllPackages(context);

        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            // The data URI has the form package:<name>, so the scheme-specific part is the package
            // name.
            String packageName = intent.getData().getSchemeSpecificPart();
            int rosieUid = getRosieUid(context);
            // Packages that do not share the cached uid are ignored.
            if (rosieUid == packageUid) {
                onPackageUpdated(packageName, context);
            }

        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Removal is handled without any uid check; the update below touches only rows whose
            // package_name matches.
            String packageName = intent.getData().getSchemeSpecificPart();
            onPackageRemoved(context, packageName);
        }
    }

    private void onPackageRemoved(Context context, String packageName) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Rows are kept and only marked ITEM_CAT_NONE, so their ids stay valid if the package
        // comes back and is rescanned.
        values.put(ITEM_CATEGORY, ITEM_CAT_NONE);
        cr.update(CONTENT_URI, values, PACKAGE_NAME + "=?", new String[] { packageName });
    }

    private void onPackageUpdated(String packageName, Context context) {
        ContentResolver cr = context.getContentResolver();
        // Queried only to learn whether the table is empty; the result is assumed non-null.
        Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        Log.d(TAG, "count(onPackageUpdated) - " + count);
        // The same placeholder insert appears in updateAllPackagesInternal and initScanPackages;
        // change all three together.
        if (count == 0) {
            //Placeholder item type with ID 1100 and category ITEM_CAT_NONE(0)
            ContentValues values = new ContentValues();
            values.put(ID, ITEM_TYPE_OFFSET);
            values.put(PACKAGE_NAME, "package name");
            values.put(WIDGET_NAME, "widget name");
            values.put(PLUGIN_CLASSNAME, "plugin classname");
            values.put(ITEM_CATEGORY, ITEM_CAT_NONE);
            cr.insert(CONTENT_URI, values);
        }

        // insertOnly false, so a row with the same package and widget name is updated and keeps
        // its id instead of being duplicated.
        scanPackage(packageName, context, false);

        // Sent after the scan so receivers see the rows already written.
        Intent intent = new Intent("com.htc.launcher.action.htcWidgetUpdate");
        intent.putExtra("package", packageName);
        context.sendBroadcast(intent);

        // Both the reference and its target are checked for null before the open
        // WidgetVariationActivity is finished.
        if (WidgetVariationActivity.sCurrentActivity != null && WidgetVariationActivity.sCurrentActivity.get() != null) {
            WidgetVariationActivity.sCurrentActivity.get().finish();
        }
    }

    private void updateAllPackages(Context context) {
        updateAllPackagesInternal(context);
    }

    private void updateAllPackagesInternal(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(CONTENT_URI, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        Log.d(TAG, "count(updateAllPackages) - " + count);
        if (count == 0) {
            //Placeholder item type with ID 1100 and category ITEM_CAT_NONE(0)
            ContentValues values = new ContentValues();
            values.put(ID, ITEM_TYPE_OFFSET);
            values.put(PACKAGE_NAME, "package name");
            values.put(WIDGET_NAME, "widget name");
            values.put(PLUGIN_CLASSNAME, "plugin classname");
            values.put(ITEM_CATEGORY, ITEM_CAT_NONE);
            cr.insert(CONTENT_URI, values);
        }

        // Every row, the placeholder included, is set to ITEM_CAT_NONE; rows whose widget is found
        // again get their real category back through the update path, and the rest stay NONE.
        ContentValues values = new ContentValues();
        values.put(ITEM_CATEGORY, ITEM_CAT_NONE);
        cr.update(CONTENT_URI, values, null, null);

        int uid = getRosieUid(context);
        PackageManager pm = context.getPackageManager();
        // The uid's package list includes ROSIE_PACKAGE_NAME itself, so a list with a single entry
        // is skipped and that package is filtered out of the loop.
        String[] packages = pm.getPackagesForUid(uid);
        if (packages != null && packages.length > 1) {
            for (String packageName : packages) {
                if (!packageName.equals(ROSIE_PACKAGE_NAME)) {
                    scanPackage(packageName, context, false);
                }
            }
        }

        // Sent once every sharing package has been rescanned.
        Intent intent = new Intent("com.htc.rosie.ACTION_SCAN_HTC_WIDGET_DONE");
        context.sendBroadcast(intent);
    }

    private void scanAllPackages(Context context, boolean isBootComplete) {
        initScanPackages(context, isBootComplete);
    }

    private void initScanPackages(Context context, boolean isBootComplete) {
        ContentResolver cr = context.getContentResolver();
        // True only after a complete rebuild has run and committed the flag.
        boolean initialized = context.getSharedPreferences(REFERENCES, Context.MODE_PRIVATE).getBoolean(PREF_KEY_INIT, false);
        Log.d(TAG, "initialized(SharedPreference) ? " + initialized);
        Cursor cursor = null;
        try {
            if (initialized) {
                cursor = cr.query(CONTENT_URI, null, null, null, null);
                int count = cursor.getCount();
                Log.d(TAG, "count - " + count);
                // The rebuild is skipped when the flag is set and the table has rows; for example
                // with the flag true and 12 rows, a scan request just broadcasts done, while the
                // boot path returns silently.
                if (count > 0) {
                    if (!isBootComplete) {
                        Intent intent = new Intent("com.htc.rosie.ACTION_SCAN_HTC_WIDGET_DONE");
                        context.sendBroadcast(intent);
                    }
                    return;
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Reached when the flag is unset or the table is empty: the table is cleared, the
        // placeholder reinserted and every sharing package scanned.
        cr.delete(CONTENT_URI, null, null);

        //Placeholder item type with ID 1100 and category ITEM_CAT_NONE(0)
        ContentValues values = new ContentValues();
        values.put(ID, ITEM_TYPE_OFFSET);
        values.put(PACKAGE_NAME, "package name");
        values.put(WIDGET_NAME, "widget name");
        values.put(PLUGIN_CLASSNAME, "plugin classname");
        values.put(ITEM_CATEGORY, ITEM_CAT_NONE);
        cr.insert(CONTENT_URI, values);

        scanPackages(context);

        // The flag is written only after scanPackages returns, and commit writes it synchronously
        // before the done broadcast.
        SharedPreferences.Editor editor = context.getSharedPreferences(REFERENCES, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREF_KEY_INIT, true);
        editor.commit();

        Intent intent = new Intent("com.htc.rosie.ACTION_SCAN_HTC_WIDGET_DONE");
        context.sendBroadcast(intent);
    }

    private void scanPackages(Context context) {
        int uid = getRosieUid(context);
        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        if (packages != null && packages.length > 1) {
            for (String packageName : packages) {
                if (!packageName.equals(ROSIE_PACKAGE_NAME)) {
                    // insertOnly true because the table was just cleared, so the lookup for an
                    // existing row is not relied on.
                    scanPackage(packageName, context, true);
                }
            }
        }
    }
    /**
     * @param insertOnly
     *  if insertOnly is false, an existing widget entry is updated instead of inserted
     */
    private void scanPackage(String packageName, Context context, boolean insertOnly) {
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(packageName);
            // getIdentifier returns 0 when the package defines no such string, and such packages
            // are skipped.
            int id = res.getIdentifier("home_widget_plugins", "string", packageName);
            if (id != 0) {
                String pluginClassnames = res.getString(id);
                // A comma-separated list, for example "a.B, c.D" becomes "a.B" and " c.D", trimmed
                // below to "c.D"; an empty string yields one empty name, whose class lookup fails
                // and is logged.
                String[] pluginArray = pluginClassnames.split(",");

                if (pluginArray != null && pluginArray.length != 0) {
                    // CONTEXT_INCLUDE_CODE is what makes the returned class loader able to load
                    // the package's plugin classes.
                    Context pkgContext = context.createPackageContext(packageName,
                            Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    ClassLoader classloader = pkgContext.getClassLoader();
                    for (String pluginClassname : pluginArray) {
                        pluginClassname = pluginClassname.trim();
                        saveWidgetItem(packageName, context, classloader, pluginClassname, insertOnly);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w(TAG, "Package not found : " + ex.getMessage());
        } catch (Exception e) {
            // Failures of single plugins are caught inside saveWidgetItem, so this catch sees only
            // resource or package-context errors, which end the scan of this package.
            Log.e(TAG, "saveWidgetItem fail -" + e.getMessage());
        }
    }

    private void saveWidgetItem(String packageName, Context context, ClassLoader classloader, String pluginClassname,boolean insertOnly) {
        try {
            // initialize true runs the class's static initializers; the class needs a public
            // no-argument constructor.
            Class<?> clazz = Class.forName(pluginClassname, true, classloader);
            Constructor<?> ctor = clazz.getConstructor();
            Object iw = ctor.newInstance();
            if (!(iw instanceof WidgetItemInterface)) {
                throw new IllegalStateException("Widget Plugin Class doesn't implement WidgetItemInterface");
            }

            if (iw instanceof WidgetGroupItemInterface) {
                // The group row is written first and its id becomes parent_id of each sub-item; if
                // that insert returned no URI, the sub-items get -1.
                int parentId = saveWidgetItem(context, packageName, pluginClassname, (WidgetItemInterface) iw,
                        ITEM_CAT_GROUP, -1, insertOnly);
                WidgetGroupItemInterface wgi = (WidgetGroupItemInterface)iw;
                for (WidgetItemInterface subItem : wgi.listSubItems()) {
                    // Sub-items are stored under their runtime class name rather than a name from
                    // the resource string.
                    saveWidgetItem(context, packageName, subItem.getClass().getName(), subItem, ITEM_CAT_ITEM, parentId, insertOnly);
                }

            } else {
                saveWidgetItem(context, packageName, pluginClassname, (WidgetItemInterface) iw, ITEM_CAT_ITEM, -1, insertOnly);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Widget Plugin Class not found - " + pluginClassname);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "Widget Plugin Class doesn't have default constructor.");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Writes one row and returns its id, or -1 when an insert gives back no URI.
     */
    private int saveWidgetItem(Context context, String packageName, String pluginClassname,
            WidgetItemInterface item, int itemCategory, int parentId, boolean insertOnly) {
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, packageName);
        values.put(WIDGET_NAME, item.getName());
        // The widget plugin class, implementing WidgetItemInterface.
        values.put(PLUGIN_CLASSNAME, pluginClassname);
        values.put(ITEM_CATEGORY, itemCategory);
        values.put(PARENT_ID, parentId);
        values.put(TEXT_RESOURCE, item.getTextResource());
        values.put(ICON_RESOURCE, item.getIconResource());
        // The properties are stored as a Java-serialized Properties object; any failure here only
        // logs and leaves the column out.
        try {
            Properties props = new Properties();
            WidgetItemProperties itemProps = item.getExtraProperties();
            props.setProperty(PROPS_CATEGORY_ID, "" + itemProps.getCategoryId());
            props.setProperty(PROPS_MAX_INSTANCES, "" + itemProps.getMaxInstances());
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            new ObjectOutputStream(bos).writeObject(props);
            byte[] propsBytes = bos.toByteArray();
            values.put(EXTRA_PROPERTIES, propsBytes);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }

        // Only ITEM_CAT_ITEM rows get span and layout values; a failing createWidgetView becomes
        // an IllegalStateException that the caller logs, and no row is written.
        if (itemCategory == ITEM_CAT_ITEM) {
            try {
                WidgetViewInterface wvi = item.createWidgetView();
                values.put(SPAN_X, wvi.getSpanX());
                values.put(SPAN_Y, wvi.getSpanY());
                values.put(LAYOUT_RESOURCE, wvi.getLayoutResource());

            } catch (Exception e) {
                throw new IllegalStateException("Widget Plugin Class failed to createWidgetView");
            }
        }

        int id = -1;
        Cursor cursor = null;
        try {
            // Looks for an existing row by package name and widget name; the id of the first match
            // is used.
            cursor = cr.query(CONTENT_URI, new String[] { ID },
                    PACKAGE_NAME + "=? AND " + WIDGET_NAME + "=?",
                    new String[] { packageName, item.getName() }, null);
            if (cursor.moveToNext()) {
                int idxId = cursor.getColumnIndex(ID);
                id = cursor.getInt(idxId);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // With insertOnly a new row is inserted even when a match exists.
        if (insertOnly || id < 0) {
            Uri uri = cr.insert(CONTENT_URI, values);
            if (uri != null) {
                // The id is the second path segment of the returned URI, for example
                // .../widget_item_types/1107 gives segments widget_item_types and 1107, so 1107.
                id = Integer.parseInt(uri.getPathSegments().get(1));
            } else {
                id = -1;
            }

        } else {
            // Updates the matched row by id and returns that same id.
            cr.update(getContentUri(id, false), values, null, null);
        }
        return id;
    }

    private int getRosieUid(Context context) {
        // Looked up once per process; later calls reuse the cached uid.
        if (sRosieUid < 0) {
            sRosieUid = getUid(context, ROSIE_PACKAGE_NAME);
        }
        return sRosieUid;
    }

    private int getUid(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int uid;
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(packageName, 0);
            uid = packageInfo.applicationInfo.uid;
        } catch (Exception ex) {
            // A missing package becomes an IllegalStateException, which reaches onHandleIntent and
            // is logged there.
            throw new IllegalStateException(ex);
        }
        return uid;
    }
}
