// Stand-in for me.yokeyword.indexablerv.IndexableLayout (IndexableRecyclerView): a list of rows grouped under letter titles (A to Z by pinyin, then "#"), with the letters in a column at the right that scroll the list; x(false) shows only the letters that have rows.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IndexableLayout extends FrameLayout {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private final RecyclerView list;
    private final LinearLayout letters;
    private LinearLayoutManager layoutManager;
    private boolean showAllLetters = true;
    private int overlayColor;
    /** Each row: a title String, or the index of an entity in the adapter's data. */
    private final List<Object> rows = new ArrayList<>();

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new RecyclerView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        letters = new LinearLayout(context);
        letters.setOrientation(LinearLayout.VERTICAL);
        addView(letters, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        list.setLayoutManager(layoutManager);
    }

    public void x(boolean showAllLetters) {
        this.showAllLetters = showAllLetters;
    }

    /**
     * In this stub the colour only tints the letters in the right-hand column, while the library
     * shows a Material-style overlay bubble in this colour while the column is touched.
     */
    public void setOverlayStyle_MaterialDesign(int color) {
        overlayColor = color;
    }

    /** Rows are ordered by the pinyin of their index field whatever the mode. */
    public void setCompareMode(int mode) {
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> adapter) {
        adapter.observer = () -> {
            build(adapter);
            if (list.getAdapter() != null) list.getAdapter().notifyDataSetChanged();
        };
        build(adapter);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                return rows.get(position) instanceof String ? 0 : 1;
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
                RecyclerView.ViewHolder holder = type == 0 ? adapter.m(parent) : adapter.l(parent);
                if (type == 1) {
                    holder.itemView.setOnClickListener(v -> {
                        int at = holder.getAdapterPosition();
                        if (adapter.clickListener != null && at >= 0) adapter.clickListener.onItemClick(v, (Integer) rows.get(at), at, adapter.datas.get((Integer) rows.get(at)));
                    });
                    holder.itemView.setOnLongClickListener(v -> {
                        int at = holder.getAdapterPosition();
                        return adapter.longClickListener != null && at >= 0 && adapter.longClickListener.onItemLongClick(v, (Integer) rows.get(at), at, adapter.datas.get((Integer) rows.get(at)));
                    });
                }
                return holder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                Object row = rows.get(position);
                if (row instanceof String) adapter.k(holder, (String) row);
                else adapter.j(holder, adapter.datas.get((Integer) row));
            }
        });
    }

    private <T extends IndexableEntity> void build(IndexableAdapter<T> adapter) {
        List<Integer> order = new ArrayList<>();
        List<String> pinyins = new ArrayList<>();
        for (int i = 0; i < adapter.datas.size(); i++) {
            T entity = adapter.datas.get(i);
            String pinyin = h_2.b(entity.getFieldIndexBy()).toUpperCase(Locale.ROOT);
            entity.setFieldPinyinIndexBy(pinyin);
            pinyins.add(pinyin);
            order.add(i);
        }
        order.sort((a, b) -> {
            String pa = pinyins.get(a), pb = pinyins.get(b);
            boolean ha = letterOf(pa).equals("#"), hb = letterOf(pb).equals("#");
            return ha != hb ? (ha ? 1 : -1) : pa.compareTo(pb);
        });
        rows.clear();
        String current = null;
        for (int i : order) {
            String letter = letterOf(pinyins.get(i));
            if (!letter.equals(current)) rows.add(current = letter);
            rows.add(i);
        }
        letters.removeAllViews();
        for (char c : LETTERS.toCharArray()) {
            String letter = String.valueOf(c);
            int at = rows.indexOf(letter);
            if (!showAllLetters && at < 0) continue;
            TextView view = new TextView(getContext());
            view.setText(letter);
            view.setTextColor(overlayColor);
            // Here only a tap on a single letter scrolls the list, while the library's letter
            // column also follows a finger dragged along it.
            view.setOnClickListener(v -> {
                if (at >= 0 && layoutManager != null) layoutManager.scrollToPositionWithOffset(at, 0);
            });
            letters.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        }
    }

    private static String letterOf(String pinyin) {
        return !pinyin.isEmpty() && pinyin.charAt(0) >= 'A' && pinyin.charAt(0) <= 'Z' ? pinyin.substring(0, 1) : "#";
    }
}
