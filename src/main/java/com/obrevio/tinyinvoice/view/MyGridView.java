/*
 * GridView that asks for as much height as its rows need, so it shows every row instead of
 * scrolling itself, for example inside a ScrollView.
 */
package com.obrevio.tinyinvoice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView {
    // 当前所在位置
    private int currentPosition = 0;

    public MyGridView(Context context) {
        super(context);
    }

    /**
     * @param heightMeasureSpec Integer.MAX_VALUE >> 2,大约相当于高度无限(GridView嵌套一个ScrollView时，这样设置高度才可以设置每个item的高度)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold its mode, so the size must fit in the remaining
        // 30 bits; MAX_VALUE shifted right by two is the largest such value.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置GridView可设置Item的演示顺序
        this.setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected void setChildrenDrawingOrderEnabled(boolean enabled) {
        // 必须设为true，才使用getChildDrawingOrder方法的显示顺序
        super.setChildrenDrawingOrderEnabled(enabled);
    }

    /**
     * @param position 当前选中的view位置
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
    }
}
