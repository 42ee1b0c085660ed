// Stand-in for com.mcxtzhang.indexlib.IndexBar.widget.IndexBar (indexlib): the column of index letters beside a list; touching a letter shows it in the hint view and scrolls the list to the first row with that tag.
package com.mcxtzhang.indexlib.IndexBar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;
import com.mcxtzhang.indexlib.suspension.PinYinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Letters here are child TextViews in a LinearLayout, and XML attributes are not read, while
 * indexlib's IndexBar is a plain View that paints the letters itself.
 */
public class IndexBar extends LinearLayout {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private TextView pressedShowTextView;
    private boolean needRealIndex;
    private LinearLayoutManager layoutManager;
    private List<? extends BaseIndexPinyinBean> sourceDatas = new ArrayList<>();

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        showLetters();
    }

    public IndexBar setmPressedShowTextView(TextView view) {
        pressedShowTextView = view;
        return this;
    }

    /** With true, only the tags that rows have are shown. */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        showLetters();
        return this;
    }

    public IndexBar setmLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** Tags and sorts the rows (as the list shows them) and refreshes the letters. */
    public IndexBar setmSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        sourceDatas = PinYinUtils.setvvv(datas);
        showLetters();
        return this;
    }

    private void showLetters() {
        removeAllViews();
        for (char c : LETTERS.toCharArray()) {
            String letter = String.valueOf(c);
            if (needRealIndex && firstRowOf(letter) < 0) continue;
            TextView view = new TextView(getContext());
            view.setText(letter);
            view.setGravity(Gravity.CENTER);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    private int firstRowOf(String tag) {
        for (int i = 0; i < sourceDatas.size(); i++) if (tag.equals(sourceDatas.get(i).getBaseIndexTag())) return i;
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getChildCount();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || count == 0) {
            if (pressedShowTextView != null) pressedShowTextView.setVisibility(GONE);
            return true;
        }
        int index = Math.max(0, Math.min(count - 1, (int) (event.getY() / getHeight() * count)));
        String letter = ((TextView) getChildAt(index)).getText().toString();
        if (pressedShowTextView != null) {
            pressedShowTextView.setVisibility(VISIBLE);
            pressedShowTextView.setText(letter);
        }
        int row = firstRowOf(letter);
        // No header count is added to the row here, while indexlib's IndexBar offsets the position
        // by its header view count.
        if (row >= 0 && layoutManager != null) layoutManager.scrollToPositionWithOffset(row, 0);
        return true;
    }
}
