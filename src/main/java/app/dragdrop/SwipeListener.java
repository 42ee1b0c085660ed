/*
 * Callback told which RecyclerView item was swiped and in which direction.
 */
package app.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

public interface SwipeListener {

    public void onSwiped(RecyclerView.ViewHolder from, int direction);

}
