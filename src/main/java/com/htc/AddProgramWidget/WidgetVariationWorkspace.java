/*
 * Horizontal pager that shows one child per view width and scrolls by writing the view's mScrollX
 * directly. Touch events go through a GestureDetector built on first touch: onDown freezes any
 * running snap and records the start position, onScroll drags relative to that position, and a
 * fling, or a release after dragging, snaps to a screen through ScrollRunnable. ScrollRunnable
 * steps an HtcScroller on the view's message queue and commits the final position when the
 * animation ends. next and prev move one screen at a time, and a WorkspaceListener hears taps and
 * the selected index.
 */
package com.htc.AddProgramWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.htc.widget.EasingFunction;
import com.htc.widget.HtcScroller;

public class WidgetVariationWorkspace extends LinearLayout implements GestureDetector.OnGestureListener {
	private static final String LOG_TAG = "WidgetVariationWorkspace";
	/**
	 * Gates the verbose debug logging.
	 */
	private static boolean localLOGV = false;

    /**
     * Multiplier applied to every snap duration; 1 keeps the computed times.
     */
    static private float sScrollSpeedScale = 1.f;

	private GestureDetector mGestureDetector;

	/**
	 * Set by a fling, which starts its own snap, so the touch-up check does not snap a second
	 * time.
	 */
	private boolean mIsFling = false;
	/**
	 * True while a drag is under way or an interrupted snap still has to be finished on release.
	 */
	private boolean mIsScrolling = false;
	private int mCurrentScreen = 0;

	private WorkspaceListener mListener;
	
    private ScrollRunnable mScrollRunnable = new ScrollRunnable(false);

	public WidgetVariationWorkspace(Context context) {
		super(context);
	}

	public WidgetVariationWorkspace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) 
	{
		if(mGestureDetector == null)
		{
			// Long press is disabled, so onLongPress never fires.
			mGestureDetector = new GestureDetector(this);
			mGestureDetector.setIsLongpressEnabled(false);
		}
		
		int action = event.getAction();
		
        boolean result = mGestureDetector.onTouchEvent(event);
        
        // Only a drag that ended without a fling is snapped here; mIsScrolling also covers a touch
        // that interrupted a running snap.
        if((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && !mIsFling && mIsScrolling)
        {
        	onUp();
        }
        
        return result;
    }

	private int mStartScrollX;
	private int mStartScreen;
	
	@Override
	public boolean onDown(MotionEvent e) {
		if(localLOGV) Log.v("DEBUG", "onDown() mScrollX = " + mScrollX + ", mDownX = " + e.getX());

        // Freezes a running snap where the finger caught it, so the drag continues from the
        // current mScrollX. The stopped snap still reads as unfinished, so the release snaps again.
        if(!mScrollRunnable.isFinished()) 
        {
            mScrollRunnable.stopScroll();
        }
        
        // Drag offsets in onScroll are measured from this position.
        mStartScrollX = mScrollX;
        
		mIsFling = false;
		// Stays true when a snap was interrupted, so even a touch without any drag snaps again on
		// release.
		mIsScrolling = !mScrollRunnable.isFinished();
		
		// Fling targets are taken relative to the screen under the finger at touch-down, not where
		// the drag ended.
		mStartScreen = getCurrentScreenIndex();
		if(mListener != null)
		{
			mListener.onItemSelect(mStartScreen);
		}
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(localLOGV) Log.v("DEBUG", "onFling()");
		mIsFling = true;
		
		// Only horizontal speed above 500 px/s counts as a page fling; a positive velocity means
		// the finger moved right, which brings in the previous screen.
		if(Math.abs(velocityX) > 500)
		{
			if(velocityX > 0)
			{
				snapToScreen(mStartScreen - 1, velocityX);
			}
			else
			{
				snapToScreen(mStartScreen + 1, velocityX);
			}
		}
		else
		{
			// A slow fling settles on the nearest screen.
			snapToScreen(getCurrentScreenIndex());
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if(localLOGV) Log.v("DEBUG", "onLongPress()");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Uses the total displacement since touch-down rather than the incremental distanceX, so
		// the content tracks the finger exactly.
		int deltaX = (int)(e2.getX() - e1.getX());
		int toScrollX = mStartScrollX - deltaX;
		int rightBoundary = getRightBoundary();
		mIsScrolling = true;
		
		final int slop = 150;
		// Allows overscroll of width-150 past either end: with width 480 and three children,
		// toScrollX stays within -330..1290.
		toScrollX = Math.max(-getWidth() + slop, Math.min(rightBoundary - slop, toScrollX));
		
		if(localLOGV) Log.v("DEBUG", "onScroll() scrollTo(" + toScrollX + ") ,deltaX = " + deltaX + ", distanceX = " + distanceX);

		mScrollX = toScrollX;
		invalidate();			
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if(localLOGV) Log.v("DEBUG", "onShowPress()");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(localLOGV) Log.v("DEBUG", "onSingleTapUp()");	
		
		if(mListener != null)
			mListener.onItemClick(getCurrentScreenIndex());			
		
		return true;
	}
	
	private int getRightBoundary() {
		// Total content width, one view width per child.
		return getChildCount() * getWidth();
	}
	
	private void onUp()
	{
		if(localLOGV) Log.v("DEBUG", "onUp()");	
		snapToScreen(getCurrentScreenIndex());
	}
	
	private int getScreenIndex(int scrollX)
	{
		int width = getWidth();
		if(width <= 0)
			return 0;

	    // Rounds to the nearest screen by adding half a width before dividing: with width 480,
	    // scrollX 250 gives (240+250)/480 = 1 and scrollX 230 gives 0. The result is clamped to
	    // 0..childCount-1, and is 0 with no children.
	    return Math.max(0, Math.min((width / 2 + scrollX) / width, getChildCount() - 1));
   	}
	
	public int getCurrentScreenIndex() 
	{
		return getScreenIndex(mScrollX);
	}
	
	public void next()
	{
		if(localLOGV) Log.v("DEBUG", "next()");	

		int curScreenIdx = getCurrentScreenIndex();
	    if(curScreenIdx < getChildCount() - 1)
	    {
	        // Aborts a running snap so the new one starts from the current position.
	        if(!mScrollRunnable.isFinished())
	        {
	        	mScrollRunnable.stopScroll();
	        }
	        snapToScreen(curScreenIdx + 1);
	        
			if(mListener != null)
			{
				// Reported at once with the target index; ScrollRunnable reports again when the
				// snap lands.
				mListener.onItemSelect(curScreenIdx + 1);
			}
	    }
	}

	public void prev()
	{
		if(localLOGV) Log.v("DEBUG", "prev()");	

		int curScreenIdx = getCurrentScreenIndex();
	    if(curScreenIdx > 0)
	    {
	        if(!mScrollRunnable.isFinished())
	        {
	        	mScrollRunnable.stopScroll();
	        }
	        snapToScreen(curScreenIdx - 1);
	        
			if(mListener != null)
			{
				mListener.onItemSelect(curScreenIdx - 1);
			}
	    }
	}
	
    private void snapToScreen(int whichScreen) 
    {
        // Clamps the target so flings past either end land on the first or last screen.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int newX = whichScreen * getWidth();
        final int delta = newX - mScrollX;
        // Duration is 1.5 ms per pixel with a 640 ms floor: a 480 px move takes 720 ms, a 200 px
        // move takes 640 ms.
        mScrollRunnable.startScroll(mScrollX,
        						    0,
                                     delta, 
                                     0, 
                                     (int)Math.max(Math.abs(delta) * 1.5 * sScrollSpeedScale, 640.0),
                                     new EaseOutBack());
    }

    private void snapToScreen(int whichScreen, float velocityX) 
    {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int newX = whichScreen * getWidth();
        final int delta = newX - mScrollX;
        
        if(localLOGV) Log.v(LOG_TAG, "snapToScreen() with velocityX(" + velocityX + "), delta = " + delta);
        
        // Zero velocity would divide by zero in the speed-based durations below, so it falls back
        // to the distance-based snap.
        if(velocityX == 0f)
        {
        	snapToScreen(whichScreen);
        }
        else if(delta < 0)			// scroll to left side
        {
            // Overscrolled past the last screen while still flinging toward it: the view returns
            // at 2 ms per pixel with EaseInBack.
            if((mScrollX > getWidth() * (getChildCount() - 1)) && (velocityX < 0)) 
            {
            	mScrollRunnable.startScroll(mScrollX,
   						    			   0,
                                           delta, 
                                           0, 
                                           (int)(Math.abs(delta) * 2 * sScrollSpeedScale),
                                           new EaseInBack());	
            }
            else
            {
            	// Duration follows the fling speed, twice the time to cover delta at velocityX:
            	// delta -480 at 2400 px/s gives 480000/2400*2 = 400 ms.
            	mScrollRunnable.startScroll(mScrollX,
   						    			   0,
                                           delta, 
                                           0, 
                                           (int)(Math.abs((delta * 1000) / velocityX) * 2.0f * sScrollSpeedScale),
                                           new EaseOutBack());	
            }
        }
        else 						// scroll right
        {
        	// Mirror case: overscrolled before the first screen while flinging toward the previous
        	// one.
        	if(mScrollX < 0 && (velocityX > 0))
        	{
        		mScrollRunnable.startScroll(mScrollX,
					    					0,
					    					delta,
					    					0,
					    					(int)(Math.abs(delta) * 2 * sScrollSpeedScale),
					    					new EaseInBack());
        	}
        	else
        	{
                mScrollRunnable.startScroll(mScrollX,
                					        0,
                                            delta, 
                                            0,
                                            (int)(Math.abs((delta * 1000) / velocityX) * 2.0f * sScrollSpeedScale),
                                            new EaseOutBack());		
        	}

        }
        invalidate();

    }
    
    /**
     * Drives the HtcScroller frame by frame by reposting itself to the view; isFinished marks a
     * completed snap and isAbort keeps a stopped one from committing its end position.
     */
    private class ScrollRunnable implements Runnable{
        private boolean isFinished = true;
        private boolean isAbort = false;
        private HtcScroller mScroller;
        public ScrollRunnable(boolean fixFps){
            mScroller = new HtcScroller(getContext());
        }
        public void startScroll(int startX, int startY, int dX, int dY) {
            isAbort = false;
            mScroller.startScroll(startX, startY, dX, dY);
            start();
        }

        public void startScroll(int startX, int startY, int dX, int dY, int duration) {
            isAbort = false;
            mScroller.startScroll(startX, startY, dX, dY, duration);
            start();
        }
        
        public void startScroll(int startX, int startY, int dX, int dY, int duration, EasingFunction interpolator) {
            isAbort = false;
            mScroller.startScroll(startX, startY, dX, dY, duration, interpolator);
            start();
        }
        
        private void start(){
            isFinished = false;
            isAbort = false;
            // Runs on the UI thread; each run reposts itself until the scroller reports no more
            // movement.
            post(this);
        }
        public void stopScroll(){
            isAbort = true;
            // Leaves isFinished false; the next run finds the scroller done with isAbort set and
            // stops without committing or notifying.
            mScroller.abortAnimation();
        }
        public boolean isFinished(){
            return isFinished;
        }
        @Override
        public void run() {
            if(!isFinished){
                HtcScroller scroller = mScroller;
                boolean more = scroller.computeScrollOffset();
                if (more) {
                    int newX = scroller.getCurrX();
                    if (mScrollX != newX) {
                        mScrollX = newX;
                        invalidate();
                        post(this);
                    } else {
                        // Position did not change this frame, so it polls again after 2 ms instead
                        // of invalidating.
                        postDelayed(this, 2);
                    }
                }else if (!isAbort){
                    // Commits the exact final position, clears the drag state and reports the
                    // screen the snap landed on.
                    mIsScrolling = false;
                    mScrollX = scroller.getFinalX();
                    isFinished = true;
                    invalidate();
                    
                    if(mListener != null)
                    {
                    	mListener.onItemSelect(getCurrentScreenIndex());
                    }
                }
            }
        }
    }

    /**
     * onItemClick gets the current screen index on a single tap; onItemSelect gets it on
     * touch-down, from next and prev, and when a snap lands.
     */
    public static interface WorkspaceListener
    {
    	void onItemClick(int index);
    	void onItemSelect(int index);
    }
    
    public void setWorkspaceListener(WorkspaceListener l)
    {
    	mListener = l;
    }
}
