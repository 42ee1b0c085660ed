package com.obrevio.tinyinvoice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * List row that slides left to show a menu (a delete button) behind its content. Its one child is
 * a horizontal layout holding the content first and the menu second; the content is stretched to
 * the list width given through setwidth, so the menu starts off-screen.
 */
public class SlidingMenu extends HorizontalScrollView {

    /**
     * 0 means the content keeps the width from its layout.
     */
    private int contentWidth = 0;
    private int menuWidth = 0;
    private boolean menuEnabled = true;
    private boolean menuOpen = false;
    private SlidingMenuAdapter adapter;
    private CustomOnClickListener customOnClickListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setSlidingMenuAdapter(SlidingMenuAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Width of the row content in pixels, normally the width of the list. 0 keeps the layout's
     * own width.
     */
    public void setwidth(int width) {
        // Relayout only on a real change, so binding a row with the same width costs no layout
        // pass.
        if (contentWidth != width) {
            contentWidth = width;
            requestLayout();
        }
    }

    /**
     * Turns sliding on or off. A row whose menu is switched off is shown closed.
     */
    public void setMenu(boolean enabled) {
        menuEnabled = enabled;
        if (!enabled && menuOpen) {
            closeMenu();
        }
    }

    public void setCustomOnClickListener(CustomOnClickListener listener) {
        this.customOnClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content width is written into the layout params before measuring, so this pass
        // already uses it. A row without a ViewGroup child, or with an empty one, is left alone.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) getChildAt(0);
            if (contentWidth > 0 && row.getChildCount() > 0) {
                row.getChildAt(0).getLayoutParams().width = contentWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) getChildAt(0);
            // Read after measuring, so it holds this pass's size. It is 0 when the row has no menu
            // child, and the row then always snaps back to 0.
            menuWidth = row.getChildCount() > 1 ? row.getChildAt(1).getMeasuredWidth() : 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A recycled row must not show the menu position of the row it was bound to before.
        scrollTo(menuOpen ? menuWidth : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled row takes no touches, so taps and vertical drags go to its children and the
        // list.
        if (!menuEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuEnabled) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touching a closed row closes the menu open in another row first.
                if (!menuOpen && adapter != null) {
                    adapter.closeMenu();
                    adapter.closeOpenMenu();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row settles open once it has been slid past half the menu width.
                if (getScrollX() > menuWidth / 2) {
                    openMenu();
                } else {
                    closeMenu();
                }
                // UP and CANCEL are consumed here and not passed to the superclass, so its fling
                // never competes with the snap.
                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * menuOpen turns true at once, before the smooth scroll ends, and the adapter is told which
     * row is open.
     */
    private void openMenu() {
        smoothScrollTo(menuWidth, 0);
        menuOpen = true;
        if (adapter != null) {
            adapter.setOpenMenu(this);
        }
    }

    /**
     * The adapter is not told, so it may still hold this row as the open one.
     */
    public void closeMenu() {
        smoothScrollTo(0, 0);
        menuOpen = false;
    }

    public void close() {
        closeMenu();
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public boolean isOpen() {
        return menuOpen;
    }

    /**
     * Adapter whose rows are sliding menus. It is told which row was opened, and asked to close
     * its open row when another row is touched; adapters close it through either name, and may
     * keep track of the touched row under their own accessor names.
     */
    public interface SlidingMenuAdapter {
        void setOpenMenu(SlidingMenu menu);

        /**
         * Every default does nothing or returns null, so an adapter implements only the names it
         * uses.
         */
        default void closeMenu() {
        }

        default void closeOpenMenu() {
        }

        default SlidingMenu getRegisteredMenu() {
            return null;
        }

        default void registerMenu(SlidingMenu menu) {
        }

        default SlidingMenu getSlidingMenu() {
            return null;
        }

        default void setSlidingMenu(SlidingMenu menu) {
        }

        default SlidingMenu getCurrentMenu() {
            return null;
        }

        default void setCurrentMenu(SlidingMenu menu) {
        }
    }

    /**
     * Sliding-menu adapter that keeps the last touched row.
     */
    public interface MenuAdapter extends SlidingMenuAdapter {
        SlidingMenu getLastMenu();

        void setLastMenu(SlidingMenu menu);
    }

    /**
     * Row actions: the menu button (delete) and a tap on the row content.
     */
    public interface OnItemActionListener {
        default void onDeleteClick(RecyclerView.ViewHolder holder) {
        }

        default void onMenuClick(RecyclerView.ViewHolder holder) {
        }

        default void onItemClick(RecyclerView.ViewHolder holder) {
        }

        default void onContentClick(RecyclerView.ViewHolder holder) {
        }
    }

    /**
     * Set on each bound row by its adapter.
     */
    public interface CustomOnClickListener {
    }

    /**
     * ItemTouchHelper callback whose drag and swipe can each be switched off.
     */
    public static class RecycleItemTouchHelper extends ItemTouchHelper.Callback {
        private boolean swipeEnabled = true;
        private boolean dragEnabled = true;

        public void setSwipeEnabled(boolean swipeEnabled) {
            this.swipeEnabled = swipeEnabled;
        }

        public void setDragEnabled(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Drag is vertical only and swipe is leftward only. Turning one off also stops the
            // long press or swipe that starts it.
            int dragFlags = dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
            int swipeFlags = swipeEnabled ? ItemTouchHelper.LEFT : 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return dragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return swipeEnabled;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                              @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
