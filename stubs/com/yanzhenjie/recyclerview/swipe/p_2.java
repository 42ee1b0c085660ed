// Stand-in for com.yanzhenjie.recyclerview.swipe.p_2 (SwipeRecyclerView's SwipeMenuCreator under its shortened name).
package com.yanzhenjie.recyclerview.swipe;

public interface p_2 {
    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
