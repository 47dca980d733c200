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
        String stringExtra;
        Intent intent = getIntent();
        Intent defaultIntent = new Intent("android.intent.action.MAIN", null);
        defaultIntent.addCategory("android.intent.category.DEFAULT");
        if (intent.hasExtra("android.intent.extra.TITLE")) {
            stringExtra = intent.getStringExtra("android.intent.extra.TITLE");
            Log.w("ActivityPicker", "title = " + stringExtra);
            setListTitle(stringExtra);
        }
        Parcelable parcelableExtra = intent.getParcelableExtra("android.intent.extra.INTENT");
        Intent targetIntent = defaultIntent;
        if (parcelableExtra instanceof Intent) {
            targetIntent = (Intent) parcelableExtra;
        }
        return targetIntent;
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        if (id > 0) {
            Intent intentForPosition = intentForPosition(position);
            leaveActivity();
            setResult(-1, intentForPosition);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("android.intent.extra.TITLE", "Add program");
        leaveActivity();
        setResult(-1, intent);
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
        if (intent.hasExtra("android.intent.extra.TITLE")) {
            setListTitle(intent.getStringExtra("android.intent.extra.TITLE"));
        }
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(loadAnimation);
        getContentView().startAnimation(animationSet);
        getContentView().setBackgroundColor(getResources().getColor(R.color.all_item_background));
    }

    @Override
    public List<HtcLauncherActivity.ListItem> makeListItems() {
        Log.w("ShortcutActivity", "mIntent = " + mIntent.toString());
        List<ResolveInfo> queryIntentActivities = mPackageManager.queryIntentActivities(mIntent, 0);
        Collections.sort(queryIntentActivities, new ResolveInfo.DisplayNameComparator(mPackageManager));
        HtcLauncherActivity.IconResizer iconResizer = new HtcLauncherActivity.IconResizer();
        ArrayList<HtcLauncherActivity.ListItem> arrayList = new ArrayList<>(queryIntentActivities.size() + 1);
        int size = queryIntentActivities.size();
        HtcLauncherActivity.ListItem listItem = new HtcLauncherActivity.ListItem("Program", 0);
        listItem.mLayoutKind = 2;
        arrayList.add(listItem);
        for (int i = 0; i < size; i++) {
            arrayList.add(new HtcLauncherActivity.ListItem(mPackageManager, queryIntentActivities.get(i), iconResizer));
        }
        return arrayList;
    }

    private void leaveActivity() {
        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(loadAnimation);
        getContentView().startAnimation(animationSet);
        // The activity finishes once the fade-out has played
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ShortcutActivityPicker.this.finish();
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
        if (keyCode == 4) {
            leaveActivity();
            setResult(0, null);
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }
}
