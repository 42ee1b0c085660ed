// Stand-in for com.yanzhenjie.recyclerview.swipe.e_2 (SwipeRecyclerView's OnItemClickListener under its shortened name).
package com.yanzhenjie.recyclerview.swipe;

import android.view.View;

public interface e_2 {
    void b(View itemView, int adapterPosition);
}
