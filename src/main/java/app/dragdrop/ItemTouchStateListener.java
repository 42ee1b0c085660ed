/*
 * Callback that decides whether one RecyclerView item may be dropped over another, and is told
 * when an item is released.
 */
package app.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchStateListener {
    public boolean canDropOver(RecyclerView.ViewHolder current, RecyclerView.ViewHolder target);

    public void onItemReleased(RecyclerView.ViewHolder itemPosition);
}
