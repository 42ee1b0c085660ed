// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeItemLongClickListener (SwipeRecyclerView): a row was long-pressed (a, or onItemLongClick in the callers that use that name).
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface SwipeItemLongClickListener {
    default void a(View itemView, int adapterPosition) {
        onItemLongClick(itemView, adapterPosition);
    }

    default void onItemLongClick(View itemView, int adapterPosition) {
    }
}
