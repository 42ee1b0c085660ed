// Stand-in for com.yanzhenjie.recyclerview.swipe.OnItemMenuClickListener (SwipeRecyclerView's name for g_2).
package com.yanzhenjie.recyclerview.swipe;

public interface OnItemMenuClickListener extends g_2 {
}
