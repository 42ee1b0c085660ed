// Stand-in for com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener (SwipeRecyclerView): a dragged row moves over another; true lets it.
package com.yanzhenjie.recyclerview.swipe.touch;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemMoveListener {
    boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder);

    default void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
    }
}
