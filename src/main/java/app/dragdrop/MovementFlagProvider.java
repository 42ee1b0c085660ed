/*
 * Lets a caller supply the swipe and drag flags for each RecyclerView item as ints.
 */
package app.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

public interface MovementFlagProvider {

    public int getSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    public int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

}
