/*
 * Shows a list picker built on HtcLauncherActivity and returns the user's choice to the caller. An
 * optional title comes from EXTRA_TITLE, and the intent to pick from comes from EXTRA_INTENT. The
 * content view fades in on create. A list click or the Back key starts a fade-out, sets the result
 * and finishes only when the fade ends. A click returns the chosen item's intent with RESULT_OK,
 * and Back returns RESULT_CANCELED.
 */
package com.htc.AddProgramWidget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

public class ActivityPicker extends HtcLauncherActivity {
    @Override
    protected Intent getTargetIntent() {
        Intent intent = getIntent();
        // This ACTION_MAIN plus CATEGORY_DEFAULT intent is the default, used when the caller sent
        // no usable EXTRA_INTENT.
        Intent targetIntent = new Intent(Intent.ACTION_MAIN, null);
        targetIntent.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            Log.w("ActivityPicker", "title = " + title);
            setListTitle(title);
        }
        Parcelable parcel = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // instanceof is false for null, so a missing extra or one of another type keeps the
        // default intent.
        if (parcel instanceof Intent) {
            targetIntent = (Intent)parcel;
        }
        return targetIntent;
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        Intent intent = intentForPosition(position);
        // finish runs only in the fade-out's end callback, so the setResult call below still takes
        // effect even though it comes after this call.
        leaveActivity();
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            String title = intent.getStringExtra(Intent.EXTRA_TITLE);
            setListTitle(title);
        }
        // Passing true to AnimationSet makes the set share one interpolator across its animations.
        Animation slide_alpha = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        AnimationSet anim_set = new AnimationSet(true);
        anim_set.addAnimation(slide_alpha);
        getContentView().startAnimation(anim_set);
        getContentView().setBackgroundColor(getResources().getColor(R.color.all_item_background));
    }
    
    private void leaveActivity() {
        Animation slide_alpha = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        AnimationSet anim_set = new AnimationSet(true);
        anim_set.addAnimation(slide_alpha);
        getContentView().startAnimation(anim_set);
        // finish is called only from onAnimationEnd, so the activity stays on screen until the
        // fade-out completes.
        anim_set.setAnimationListener(new Animation.AnimationListener(){
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed here and returns true, so the base class never handles it and the exit
        // goes through the fade-out instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leaveActivity();
            setResult(RESULT_CANCELED, null);
            result = true;
        } else
        {
            result = super.onKeyDown(keyCode, event);
        }        
        
        return result;
    }
}
