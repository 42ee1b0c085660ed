// Stand-in for com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener (SwipeRecyclerView): a menu button of the row at adapterPosition was tapped; a(bridge, adapterPosition), the name its callers use.
package com.yanzhenjie.recyclerview.swipe;

public interface OnItemMenuClickListener {
    void a(SwipeMenuBridge bridge, int adapterPosition);
}
