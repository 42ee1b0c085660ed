// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener (SwipeRecyclerView): a menu button of the row at adapterPosition was tapped (c, or onItemClick in the callers that use that name).
package com.yanzhenjie.recyclerview.swipe;

public interface SwipeMenuItemClickListener {
    default void c(SwipeMenuBridge bridge, int adapterPosition) {
        onItemClick(bridge, adapterPosition);
    }

    default void onItemClick(SwipeMenuBridge bridge, int adapterPosition) {
    }
}
