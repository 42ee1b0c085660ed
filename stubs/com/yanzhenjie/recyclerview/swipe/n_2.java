// Stand-in for com.yanzhenjie.recyclerview.swipe.n_2 (SwipeRecyclerView's SwipeMenu under its shortened name).
package com.yanzhenjie.recyclerview.swipe;

public class n_2 extends SwipeMenu {
}
