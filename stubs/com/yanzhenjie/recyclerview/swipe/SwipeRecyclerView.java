// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeRecyclerView (SwipeRecyclerView): a RecyclerView whose rows are tapped, long-pressed, dragged and swiped open to a right-hand menu, with footer views; names as the callers use them (h() closes open menus, b(View) adds a footer, h(holder) starts a drag).
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemStateChangedListener;

import app.dragdrop.ItemTouchStateListener;
import app.dragdrop.SwipeListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SwipeRecyclerView extends RecyclerView {
    public static final int RIGHT_DIRECTION = -1;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int adapterPosition);
    }

    private interface MenuFiller {
        void fill(SwipeMenu left, SwipeMenu right, int viewType);
    }

    private interface MenuClick {
        void onClick(SwipeMenuBridge bridge, int adapterPosition);
    }

    private MenuFiller menuFiller;
    private OnItemClickListener click;
    private OnItemClickListener longClick;
    private MenuClick menuClick;
    private boolean menuEnabled = true;
    private boolean dragEnabled;
    private boolean swipeEnabled;
    private OnItemMoveListener moveListener;
    private OnItemStateChangedListener stateListener;
    private final List<View> footers = new ArrayList<>();
    private final List<MenuRow> rows = new ArrayList<>();
    private final ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView rv, @NonNull ViewHolder holder) {
            if (holder.getItemViewType() == FOOTER) return 0;
            // Drag is allowed in all four directions whatever the layout manager. The library
            // takes the drag directions from the layout manager, only up and down for a vertical
            // list.
            int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(drag, swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView rv, @NonNull ViewHolder from, @NonNull ViewHolder to) {
            return moveListener != null && to.getItemViewType() != FOOTER && moveListener.onItemMove(from, to);
        }

        @Override
        public void onSwiped(@NonNull ViewHolder holder, int direction) {
            if (moveListener != null) moveListener.onItemDismiss(holder);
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
        public void onSelectedChanged(ViewHolder holder, int actionState) {
            super.onSelectedChanged(holder, actionState);
            if (stateListener != null) stateListener.onSelectedChanged(holder, actionState);
        }

        @Override
        public void clearView(@NonNull RecyclerView rv, @NonNull ViewHolder holder) {
            super.clearView(rv, holder);
            if (stateListener != null) stateListener.onSelectedChanged(holder, ItemTouchHelper.ACTION_STATE_IDLE);
        }
    });

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHelper.attachToRecyclerView(this);
    }

    /**
     * The library throws when a menu creator or a click listener is set after setAdapter. This
     * stub accepts one at any time. Whether a row gets tap, long-press and menu handling is
     * decided once, when its holder is created, so rows made before the call keep what they had.
     */
    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuFiller = creator::onCreateMenu;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuClick = listener::c;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        menuClick = listener::a;
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        click = listener::b;
    }

    public void setOnItemClickListener(com.yanzhenjie.recyclerview.swipe.OnItemClickListener listener) {
        click = listener::b;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        click = listener;
    }

    public void setSwipeItemLongClickListener(SwipeItemLongClickListener listener) {
        longClick = listener::a;
    }

    public void setSwipeItemMenuEnabled(boolean enabled) {
        menuEnabled = enabled;
        if (!enabled) h();
    }

    public void setLongPressDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        moveListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        stateListener = listener;
    }

    /** The same two listeners as the app names them (app.dragdrop). */
    public void setOnItemMoveListener(ItemTouchStateListener listener) {
        setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(ViewHolder srcHolder, ViewHolder targetHolder) {
                return listener.canDropOver(srcHolder, targetHolder);
            }

            @Override
            public void onItemDismiss(ViewHolder srcHolder) {
                listener.onItemReleased(srcHolder);
            }
        });
    }

    public void setOnItemStateChangedListener(SwipeListener listener) {
        setOnItemStateChangedListener((OnItemStateChangedListener) listener::onSwiped);
    }

    /** The layout managers here always measure their content, so nothing changes. */
    public void setMeasureEnabled(boolean enabled) {
    }

    /** Starts dragging the row of this holder. */
    public void h(ViewHolder holder) {
        touchHelper.startDrag(holder);
    }

    /** Closes every open menu. */
    public void h() {
        for (MenuRow row : rows) row.smoothScrollTo(0, 0);
    }

    /** Closes every open menu, as h() does. */
    public void g() {
        h();
    }

    /** Adds a footer view below the rows. */
    public void b(View footer) {
        footers.add(footer);
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    /**
     * This stub has no header views, so both counts are always 0; the library can add headers
     * ahead of the rows and counts them.
     */
    public int getHeaderCount() {
        return 0;
    }

    public int getHeaderItemCount() {
        return 0;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new Wrapper(adapter));
    }

    private static final int FOOTER = Integer.MIN_VALUE + 7;

    /** Passes everything to the caller's adapter, whose holders it hands back with their view wrapped in a MenuRow when a menu creator is set; footers follow the rows. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class Wrapper extends Adapter<ViewHolder> {
        private final Adapter inner;

        Wrapper(Adapter inner) {
            this.inner = inner;
            setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count, Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyItemMoved(from, to);
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + footers.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position < inner.getItemCount() ? inner.getItemViewType(position) : FOOTER;
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getItemCount() ? inner.getItemId(position) : NO_ID;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == FOOTER) {
                FrameHolder holder = new FrameHolder(new android.widget.FrameLayout(parent.getContext()));
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return holder;
            }
            ViewHolder holder = inner.onCreateViewHolder(parent, viewType);
            View content = holder.itemView;
            if (click != null) content.setOnClickListener(v -> {
                if (holder.getAdapterPosition() != NO_POSITION) click.onItemClick(v, holder.getAdapterPosition());
            });
            if (longClick != null) content.setOnLongClickListener(v -> {
                if (holder.getAdapterPosition() != NO_POSITION) longClick.onItemClick(v, holder.getAdapterPosition());
                return true;
            });
            if (menuFiller != null) {
                SwipeMenu left = new SwipeMenu();
                SwipeMenu right = new SwipeMenu();
                menuFiller.fill(left, right, viewType);
                // Only the right menu is built. Anything the creator puts in the left menu is
                // dropped, while the library shows a left menu on a swipe the other way.
                if (!right.items.isEmpty()) setItemView(holder, new MenuRow(content, right, holder));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, new ArrayList<>());
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (holder instanceof FrameHolder) {
                ViewGroup frame = (ViewGroup) holder.itemView;
                View footer = footers.get(position - inner.getItemCount());
                frame.removeAllViews();
                if (footer.getParent() != null) ((ViewGroup) footer.getParent()).removeView(footer);
                frame.addView(footer);
                return;
            }
            if (holder.itemView instanceof MenuRow) holder.itemView.scrollTo(0, 0);
            inner.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            // Of the view callbacks, only recycling reaches the caller's adapter. Attach, detach,
            // failed-recycle and onAttachedToRecyclerView calls are not passed on, and footers get
            // no full span in a grid; the library's wrapper handles all of these.
            if (!(holder instanceof FrameHolder)) inner.onViewRecycled(holder);
        }
    }

    private static final class FrameHolder extends ViewHolder {
        FrameHolder(View view) {
            super(view);
        }
    }

    /** The library swaps the holder's view for its menu layout the same way. */
    private static void setItemView(ViewHolder holder, View view) {
        try {
            Field field = ViewHolder.class.getDeclaredField("itemView");
            field.setAccessible(true);
            field.set(holder, view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A row with its menu buttons to the right, scrolled open by a swipe. */
    private final class MenuRow extends HorizontalScrollView {
        private final View content;
        private final LinearLayout menu;

        MenuRow(View content, SwipeMenu right, ViewHolder holder) {
            super(content.getContext());
            this.content = content;
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            LinearLayout line = new LinearLayout(getContext());
            line.addView(content, new LinearLayout.LayoutParams(0, height));
            menu = new LinearLayout(getContext());
            for (int i = 0; i < right.items.size(); i++) {
                SwipeMenuItem item = right.items.get(i);
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setGravity(Gravity.CENTER);
                if (item.backgroundResource != 0) button.setBackgroundResource(item.backgroundResource);
                else button.setBackgroundColor(item.background);
                int index = i;
                button.setOnClickListener(v -> {
                    if (menuClick != null && holder.getAdapterPosition() != NO_POSITION) {
                        menuClick.onClick(new SwipeMenuBridge(() -> smoothScrollTo(0, 0), RIGHT_DIRECTION, index), holder.getAdapterPosition());
                    }
                });
                menu.addView(button, new LinearLayout.LayoutParams(item.width, item.height == -2 ? ViewGroup.LayoutParams.MATCH_PARENT : item.height));
            }
            line.addView(menu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addView(line, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
            rows.add(this);
        }

        /** The adapter's own listeners on its row view reach the row's content. */
        @Override
        public void setOnClickListener(OnClickListener listener) {
            content.setOnClickListener(listener);
        }

        @Override
        public void setOnLongClickListener(OnLongClickListener listener) {
            content.setOnLongClickListener(listener);
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            content.getLayoutParams().width = MeasureSpec.getSize(widthSpec);
            super.onMeasure(widthSpec, heightSpec);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return menuEnabled && super.onInterceptTouchEvent(event);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!menuEnabled) return false;
            boolean handled = super.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                smoothScrollTo(getScrollX() > menu.getWidth() / 2 ? menu.getWidth() : 0, 0);
            }
            return handled;
        }
    }
}
