// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener (SwipeRecyclerView): a row was tapped (b, or onItemClick in the callers that use that name).
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface SwipeItemClickListener {
    default void b(View itemView, int adapterPosition) {
        onItemClick(itemView, adapterPosition);
    }

    default void onItemClick(View itemView, int adapterPosition) {
    }
}
