/*
 * Shows a sorted list of activities that match a caller-supplied intent and returns the chosen one
 * as the activity result. The list has a fixed "Program" entry first. The screen fades in on
 * create, and every exit path (item click, back key, forwarded result) goes through leaveActivity.
 * That method sets no result itself, so each caller sets the result right after it, before the
 * fade-out ends and finish() runs.
 */
package com.htc.AddProgramWidget;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShortcutActivityPicker extends HtcLauncherActivity {
    @Override
    protected Intent getTargetIntent() {
        Intent intent = getIntent();
        Intent targetIntent = new Intent(Intent.ACTION_MAIN, null);
        targetIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            Log.w("ActivityPicker", "title = " + title);
            setListTitle(title);
        }
        Parcelable parcel = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (parcel instanceof Intent) {
            targetIntent = (Intent) parcel;
        }
        return targetIntent;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Real activity rows are answered with their intent; an id of zero or less, such as the
        // "Program" row built with 0, falls through below.
        if (id > 0) {
            Intent intent = intentForPosition(position);
            leaveActivity();
            setResult(RESULT_OK, intent);
            return;
        }
        // The fallback result carries only the title "Add program" and no target, so the caller
        // must tell it apart from a real pick by that extra.
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TITLE, "Add program");
        leaveActivity();
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        leaveActivity();
        setResult(resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            setListTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        }
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeIn);
        getContentView().startAnimation(animationSet);
        getContentView().setBackgroundColor(getResources().getColor(R.color.all_item_background));
    }

    @Override
    public List<ListItem> makeListItems() {
        Log.w("ShortcutActivity", "mIntent = " + mIntent.toString());
        List<ResolveInfo> list = mPackageManager.queryIntentActivities(mIntent, 0);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(mPackageManager));
        IconResizer resizer = new IconResizer();
        ArrayList<ListItem> result = new ArrayList<>(list.size() + 1);
        int size = list.size();
        ListItem programItem = new ListItem("Program", 0);
        // Layout kind 2 marks this row so it is drawn differently from the activity rows.
        programItem.mLayoutKind = 2;
        result.add(programItem);
        for (int i = 0; i < size; i++) {
            result.add(new ListItem(mPackageManager, list.get(i), resizer));
        }
        return result;
    }

    private void leaveActivity() {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(fadeOut);
        getContentView().startAnimation(animationSet);
        // The activity finishes once the fade-out has played
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveActivity();
            setResult(RESULT_CANCELED, null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }
}
