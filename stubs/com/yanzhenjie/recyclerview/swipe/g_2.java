// Stand-in for com.yanzhenjie.recyclerview.swipe.g_2 (SwipeRecyclerView's OnItemMenuClickListener under its shortened name).
package com.yanzhenjie.recyclerview.swipe;

public interface g_2 {
    void a(SwipeMenuBridge bridge, int adapterPosition);
}
