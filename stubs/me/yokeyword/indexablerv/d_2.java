// Stand-in for me.yokeyword.indexablerv.d_2 (IndexableRecyclerView's IndexableAdapter under its shortened name).
package me.yokeyword.indexablerv;

public abstract class d_2<T extends IndexableEntity> extends IndexableAdapter<T> {
}
