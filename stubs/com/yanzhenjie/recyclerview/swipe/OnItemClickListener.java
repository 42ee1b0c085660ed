// Stand-in for com.yanzhenjie.recyclerview.swipe.OnItemClickListener (SwipeRecyclerView): a row was tapped; b(itemView, adapterPosition), the name its callers use.
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface OnItemClickListener {
    void b(View itemView, int adapterPosition);
}
