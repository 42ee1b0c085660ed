// Stand-in for me.yokeyword.indexablerv.IndexableAdapter (IndexableRecyclerView): the rows of an IndexableLayout; k/m bind and make the letter titles, j/l the content rows; o(list) is setDatas, g() tells the layout the rows changed.
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    public interface OnItemContentLongClickListener<T> {
        boolean onItemLongClick(View v, int originalPosition, int currentPosition, T entity);
    }

    List<T> datas = new ArrayList<>();
    OnItemContentClickListener<T> clickListener;
    OnItemContentLongClickListener<T> longClickListener;
    Runnable observer;

    public abstract RecyclerView.ViewHolder m(ViewGroup parent);

    public abstract RecyclerView.ViewHolder l(ViewGroup parent);

    public abstract void k(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void j(RecyclerView.ViewHolder holder, T entity);

    /**
     * Here a data change rebuilds the letter rows at once on the calling thread through observer,
     * while the library sorts the rows on a background thread before showing them.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void o(List<T> datas) {
        setDatas(datas);
    }

    public void notifyDataSetChanged() {
        if (observer != null) observer.run();
    }

    public void g() {
        notifyDataSetChanged();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        clickListener = listener;
    }

    public void setOnItemContentLongClickListener(OnItemContentLongClickListener<T> listener) {
        longClickListener = listener;
    }
}
