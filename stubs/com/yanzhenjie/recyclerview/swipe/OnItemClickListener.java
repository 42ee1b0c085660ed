// Stand-in for com.yanzhenjie.recyclerview.swipe.OnItemClickListener (SwipeRecyclerView's name for e_2).
package com.yanzhenjie.recyclerview.swipe;

public interface OnItemClickListener extends e_2 {
}
