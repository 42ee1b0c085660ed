// Stand-in for com.yanzhenjie.recyclerview.swipe.o_2 (SwipeRecyclerView's SwipeMenuBridge under its shortened name).
package com.yanzhenjie.recyclerview.swipe;

public class o_2 extends SwipeMenuBridge {
    o_2(Runnable closer, int direction, int position) {
        super(closer, direction, position);
    }
}
