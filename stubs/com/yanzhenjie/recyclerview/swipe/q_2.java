// Stand-in for com.yanzhenjie.recyclerview.swipe.q_2 (SwipeRecyclerView's SwipeMenuItem under its shortened name).
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

public class q_2 extends SwipeMenuItem {
    public q_2(Context context) {
        super(context);
    }

    @Override
    public q_2 k(int colorRes) {
        super.k(colorRes);
        return this;
    }

    @Override
    public q_2 n(int drawableRes) {
        super.n(drawableRes);
        return this;
    }

    @Override
    public q_2 p(String text) {
        super.p(text);
        return this;
    }

    @Override
    public q_2 q(int color) {
        super.q(color);
        return this;
    }

    @Override
    public q_2 r(int width) {
        super.r(width);
        return this;
    }

    @Override
    public q_2 m(int height) {
        super.m(height);
        return this;
    }
}
