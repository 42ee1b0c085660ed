// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge (SwipeRecyclerView): which menu button was tapped; a() closes the menu, b() the side (-1 right, 1 left), c() the button index.
package com.yanzhenjie.recyclerview.swipe;

public class SwipeMenuBridge {
    private final Runnable closer;
    private final int direction;
    private final int position;

    SwipeMenuBridge(Runnable closer, int direction, int position) {
        this.closer = closer;
        this.direction = direction;
        this.position = position;
    }

    public void a() {
        closer.run();
    }

    public int b() {
        return direction;
    }

    public int c() {
        return position;
    }
}
