/*
 * Horizontal swipe row: the first child is the content, and each later child belongs to a menu
 * that is revealed by scrolling the whole layout. dispatchTouchEvent drags scrollX within the
 * menu's range. On release it calls openMenu or closeMenu based on fling velocity or a 40%
 * threshold, and onInterceptTouchEvent keeps drags and taps on an open row from reaching children.
 * All instances share two static fields: openLayout is the layout whose menu is open, and
 * swipeInProgress stops another row from starting a gesture while one is active.
 */
package com.obrevio.tinyinvoice.view;

import com.obrevio.tinyinvoice.R;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;


public class SwipeMenuLayout extends ViewGroup  {
    /**
     * Height of the tallest visible child, recomputed on each onMeasure; it decides this layout's
     * height.
     */
    private int mMaxChildHeight;
    /**
     * Sum of the measured widths of the children after the first; it is also the scroll limit in
     * either direction.
     */
    private int mMenuWidth;
    private int mTouchSlop;
    private int mMaxFlingVelocity;
    private PointF mLastTouch = new PointF();
    private PointF mDownPoint = new PointF();
    private boolean isOpen;
    private boolean mSwipeEnabled;
    private boolean mCloseOthers;
    private VelocityTracker mVelocityTracker;
    private boolean hasDragged;
    private ValueAnimator mOpenAnimator;
    private ValueAnimator mCloseAnimator;
    /**
     * Pointer id taken on ACTION_DOWN, used to read that pointer's velocity on release.
     */
    private int mActivePointerId;
    /**
     * Set on ACTION_DOWN when another row's menu had to be closed and mCloseOthers is true. While
     * it is set, this gesture neither scrolls nor settles, and onInterceptTouchEvent keeps it from
     * children.
     */
    private boolean mBlocked;
    private boolean isLeftMenu;
    private View mContentView;
    /**
     * Cleared once a single move step exceeds the touch slop; while it is false, a release over
     * the content does not call closeMenu from onInterceptTouchEvent.
     */
    private boolean canClick = true;

    /**
     * Set at the start of openMenu and cleared at the start of closeMenu, not when the animations
     * end.
     */
    private static SwipeMenuLayout openLayout;
    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while it is true, every
     * layout refuses ACTION_DOWN.
     */
    private static boolean swipeInProgress;
    /**
     * Forty percent of mMenuWidth in integer math: a 250 px menu gives 250*4/10 = 100.
     */
    private int swipeThreshold;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    private void trackVelocity(MotionEvent e) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(e);
    }

    private void cancelAnimators() {
        if (mCloseAnimator != null && mCloseAnimator.isRunning()) {
            mCloseAnimator.cancel();
        }
        if (mOpenAnimator != null && mOpenAnimator.isRunning()) {
            mOpenAnimator.cancel();
        }
    }
    /**
     * Returns the layout whose menu is open, or null once it has been closed or detached.
     */
    public static SwipeMenuLayout getViewCache() {

        return openLayout;
    }
    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this layout's specs, but the width set below counts only
        // the first child plus padding. Menu children therefore sit outside the visible bounds
        // until they are scrolled in.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setClickable(true);
        mMenuWidth = 0;
        mMaxChildHeight = 0;
        int childCount = getChildCount();
        // When the height is not fixed, MATCH_PARENT children cannot know the final height during
        // the first pass, so they are measured again once it is known.
        final boolean measureMatchParentChildren =
                MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        boolean needsMeasure = false;
        int maxHeight = 0;
        int left = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.setClickable(true);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                mMaxChildHeight = Math.max(mMaxChildHeight, child.getMeasuredHeight());
                if (measureMatchParentChildren && lp.height == LayoutParams.MATCH_PARENT) {
                    needsMeasure = true;
                }
                if (i > 0) {
                    mMenuWidth += child.getMeasuredWidth();
                } else {
                    left = child.getMeasuredWidth();
                    mContentView = child;
                }
            }
        }
        setMeasuredDimension(left + getPaddingLeft() + getPaddingRight(), mMaxChildHeight + getPaddingTop() + getPaddingBottom());
        swipeThreshold = mMenuWidth * 4/10;

        if (needsMeasure) {
            remeasureMatchParentChildren(childCount, widthMeasureSpec);
        }
    }

    private void remeasureMatchParentChildren(int childCount, int widthMeasureSpec) {
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // The width is pinned to its first measured value for this pass and then
                    // restored, so only the height changes, to the row's exact height.
                    int oldWidth = lp.width;
                    lp.width = child.getMeasuredWidth();
                    measureChildWithMargins(child, widthMeasureSpec, 0, childHeightMeasureSpec, 0);
                    lp.width = oldWidth;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        // Both cursors start at the left padding. The content, and in isLeftMenu mode the menu
        // children, advance rightward from it. Otherwise the menu children stack leftward into
        // negative x and are revealed by negative scrollX.
        int leftPos = 0 + getPaddingLeft();
        int rightPos = 0 + getPaddingLeft();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                if (i == 0) {
                    child.layout(leftPos, getPaddingTop(), leftPos + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                    leftPos += child.getMeasuredWidth();
                } else {
                    if (isLeftMenu) {
                        child.layout(leftPos, getPaddingTop(), leftPos + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                        leftPos += child.getMeasuredWidth();
                    } else {
                        child.layout(rightPos - child.getMeasuredWidth(), getPaddingTop(), rightPos, getPaddingTop() + child.getMeasuredHeight());
                        rightPos -= child.getMeasuredWidth();
                    }
                }
            }
        }
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mSwipeEnabled = true;
        mCloseOthers = true;
        isLeftMenu = true;
        Resources.Theme theme = context.getTheme();
        // getIndex returns a position within R.styleable.SwipeMenuLayout, so 5, 1 and 2 pick
        // attributes by their order in that array. Each flag defaults to true when it is absent.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == 5) {
                mSwipeEnabled = a.getBoolean(attr, true);
            } else if (attr == 1) {
                mCloseOthers = a.getBoolean(attr, true);
            } else if (attr == 2) {
                isLeftMenu = a.getBoolean(attr, true);
            }
        }
        a.recycle();
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }



    @Override
    public boolean performLongClick() {
        // Once the row is scrolled past the touch slop, the long press is refused so that a drag
        // does not also trigger it.
        if (Math.abs(getScrollX()) > mTouchSlop) return false;
        return super.performLongClick();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeEnabled) {
            // Every event goes to the tracker while swiping is enabled, so the release velocity
            // covers the whole gesture.
            trackVelocity(ev);
            final VelocityTracker velocityTracker = mVelocityTracker;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    hasDragged = false;
                    canClick=true;
                    mBlocked = false;
                    // Another row's gesture is still active, so this DOWN is refused and this view
                    // gets none of the rest of the gesture.
                    if(swipeInProgress) {
                        return false;
                    }

                    swipeInProgress = true;
                    mLastTouch.set(ev.getRawX(), ev.getRawY());
                    mDownPoint.set(ev.getRawX(), ev.getRawY());

                    // Touching a different row closes the open one, and with mCloseOthers that
                    // touch cannot swipe. The parent is told not to intercept whenever any menu is
                    // open, this one included.
                    if(null != openLayout) {
                        if(openLayout != this) {
                            openLayout.closeMenu();
                            mBlocked = mCloseOthers;
                        }

                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    mActivePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(mBlocked) return super.dispatchTouchEvent(ev);
                    // Positive when the finger moves left: a last x of 300 and a current x of 280
                    // give 20, which scrolls the content 20 px left.
                    float scrollByX = mLastTouch.x - ev.getRawX();
                    if (Math.abs(scrollByX) > 10 || Math.abs(getScrollX()) > 10) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (Math.abs(scrollByX) > mTouchSlop) {
                        canClick=false;
                    }
                    scrollBy((int) scrollByX, 0);
                    // The clamp keeps the offset within 0..mMenuWidth in isLeftMenu mode and
                    // within -mMenuWidth..0 otherwise.
                    if (isLeftMenu) {
                        //left swipe
                        if (getScrollX() < 0) {
                            scrollTo(0, 0);
                        }
                        if (getScrollX() > mMenuWidth) {
                            scrollTo(mMenuWidth, 0);
                        }
                    } else {
                        //right swipe
                        if (getScrollX() < -mMenuWidth) {
                            scrollTo(-mMenuWidth, 0);
                        }
                        if (getScrollX() > 0) {
                            scrollTo(0, 0);
                        }
                    }
                    mLastTouch.set(ev.getRawX(), ev.getRawY());
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Total travel since DOWN. Past the slop, hasDragged makes
                    // onInterceptTouchEvent, which super.dispatchTouchEvent calls below, consume
                    // this UP so that no child click fires.
                    float dX = ev.getRawX() - mDownPoint.x;
                    if (Math.abs(dX) > mTouchSlop) {
                        hasDragged = true;
                    }

                    if(!mBlocked) {
                        // Pixels per second, capped at the system's maximum fling speed.
                        velocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                        float xVelocity = velocityTracker.getXVelocity(mActivePointerId);
                        // A fling faster than 1000 px/s is decided by direction alone: leftward
                        // opens in isLeftMenu mode and closes otherwise, and rightward does the
                        // reverse.
                        if (Math.abs(xVelocity) > 1000) {
                            if (xVelocity < -1000) {
                                if (isLeftMenu) {
                                    openMenu();
                                } else {
                                    closeMenu();
                                }
                            } else {
                                if (isLeftMenu) {
                                    closeMenu();
                                } else {
                                    openMenu();
                                }
                            }
                        } else {
                            // A slow release is decided by distance: with a 200 px menu the
                            // threshold is 80, so an offset of 90 opens and an offset of 60
                            // closes.
                            if (Math.abs(getScrollX()) > swipeThreshold) {
                                openMenu();
                            } else {
                                closeMenu();
                            }
                        }
                    }

                    // Both steps run on UP and CANCEL, blocked gestures included, so the next DOWN
                    // on any row is accepted again.
                    releaseVelocityTracker();
                    swipeInProgress = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void closeMenu() {
        // Cleared at once rather than on animation end, so a DOWN during the animation already
        // sees no open layout.
        openLayout = null;
        if (mContentView != null) {
            mContentView.setLongClickable(true);
        }
        // Any running open or close animation is stopped first, so two animators never drive
        // scrollTo at the same time.
        cancelAnimators();
        mCloseAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        mCloseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mCloseAnimator.setInterpolator(new AccelerateInterpolator());
        mCloseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the 200 ms animation finishes and also after a cancel, since a
                // cancelled animator still reports its end.
                isOpen = false;
            }

        });
        mCloseAnimator.setDuration(200).start();
    }

    public void setSwipeEnable(boolean swipeEnable){
        mSwipeEnabled =swipeEnable;
    }

    public void openMenu() {

        // Registered before the animation starts, so another row's next DOWN will close this one.
        openLayout = this;
        if (mContentView != null) {
            mContentView.setLongClickable(false);
        }
        cancelAnimators();
        if (isLeftMenu) {
            mOpenAnimator = ValueAnimator.ofInt(getScrollX(), mMenuWidth);
        } else {
            mOpenAnimator = ValueAnimator.ofInt(getScrollX(), -mMenuWidth);
        }
        mOpenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        // The overshoot briefly carries scrollX past the menu width before it settles, going
        // beyond the clamp used while dragging.
        mOpenAnimator.setInterpolator(new OvershootInterpolator());
        mOpenAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isOpen = true;
            }
        });
        mOpenAnimator.setDuration(300).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closing here clears the static openLayout, so it never points to a detached view that a
        // later DOWN elsewhere would try to close.
        if (this == openLayout) {
            openLayout.closeMenu();
            openLayout = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSwipeEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Travel is measured from the DOWN point recorded in dispatchTouchEvent. Past
                    // the slop, children get CANCEL and this layout takes the drag.
                    if (Math.abs(ev.getRawX() - mDownPoint.x) > mTouchSlop) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // ev.getX is in this view's frame, where the content of an open row shows from
                    // 0 to getWidth() - getScrollX(). A release there closes the menu unless the
                    // finger moved, and it is consumed so that the content gets no click.
                    if (isLeftMenu) {
                        if (getScrollX() > mTouchSlop && ev.getX() < getWidth() - getScrollX()) {
                            if(canClick) closeMenu();
                            return true;
                        }
                    } else {
                        // The mirror case: with a negative scrollX, the content shows to the right
                        // of -getScrollX().
                        if (-getScrollX() > mTouchSlop && ev.getX() > -getScrollX()) {
                            if(canClick) closeMenu();
                            return true;
                        }
                    }
                    if (hasDragged) {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            //Prevent sliding when other pops up menu
            if(mBlocked)return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
