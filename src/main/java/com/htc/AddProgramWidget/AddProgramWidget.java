/*
 * Shows four fixed entries and opens a picker for the one the user taps. Each pick intent uses a
 * custom action, carries a title in EXTRA_TITLE and, for three entries, an inner intent in
 * EXTRA_INTENT. Activity and Live Folder both use the same picker action with different inner
 * intents. Shortcut and Live Folder are started for a result with request code 0, while the other
 * two use plain startActivity.
 */
package com.htc.AddProgramWidget;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.LiveFolders;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class AddProgramWidget extends ListActivity {
    /**
     * The list index of each label is the case number in onListItemClick, so reordering these
     * labels requires reordering the switch.
     */
    private String[] mStrings = {
            "Activity", "Google Gadget", "Shortcut", "Live Folder"
    };
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, mStrings));
        // 0xff778899 is an ARGB value whose alpha is ff, so the background is fully opaque.
        this.getListView().setBackgroundColor(0xff778899);
    }
    
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.w("AddProgramActivity", "click view position = " + position);
        // Any position outside 0–3 matches no case and does nothing.
        switch (position) {
            case 0:
            {
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                // The picker receives a launcher-category MAIN intent as the intent to pick from.
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                Intent pickIntent = new Intent("com.htc.test.activityactivity");
                pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
                pickIntent.putExtra(Intent.EXTRA_TITLE, "Add program");
                startActivity(pickIntent);
            }
            break;
            case 1:
            {
                // The gadget picker gets only a title and no EXTRA_INTENT.
                Intent pickIntent = new Intent("com.htc.test.gadgetactivity");
                pickIntent.putExtra(Intent.EXTRA_TITLE, "Add Google gadget");
                startActivity(pickIntent);
            }
            break;
            case 2:
            {
                Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                Intent pickIntent = new Intent("com.htc.test.shortcutactivityactivity");
                pickIntent.putExtra(Intent.EXTRA_INTENT, shortcutIntent);
                pickIntent.putExtra(Intent.EXTRA_TITLE, "Add Shortcut");
                startActivityForResult(pickIntent, 0);
            }
            break;
            case 3:
            {
                // The variable name says shortcut, but this intent holds the live-folder creation
                // action.
                Intent shortcutIntent = new Intent(LiveFolders.ACTION_CREATE_LIVE_FOLDER);
                Intent pickIntent = new Intent("com.htc.test.activityactivity");
                pickIntent.putExtra(Intent.EXTRA_INTENT, shortcutIntent);
                pickIntent.putExtra(Intent.EXTRA_TITLE, "Add Live Folder");
                startActivityForResult(pickIntent, 0);
                
            }
            break;
        }
    }
    
    /**
     * Builds a new two-entry list on each call, with fixed strings.
     */
    public ArrayList<String> getHtcWidgetList() {
        ArrayList<String> list = new ArrayList<String>();
        list.add("Wold clock");
        list.add("this is test");
        
        return list;
    }   
}
