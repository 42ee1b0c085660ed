/*
 * Lists items as swipeable rows, each with the item name, up to two uppercase initials and a
 * delete action behind a SlidingMenu. An optional header and footer view occupy the first and last
 * positions, and getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder all agree
 * on that layout. At most one open menu is tracked: binding a row, tapping a row or pressing
 * delete closes it, and row taps reach the listener only when no menu is open. Clicks go to the
 * SlidingMenu.OnItemActionListener, and long presses go to OnItemLongClickListener.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ItemsDao;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.util.ArrayList;

import app.util.AppUtils;

@Deprecated
public class ItemsAdapter1<T> extends RecyclerView.Adapter implements SlidingMenu.SlidingMenuAdapter {
    private OnItemLongClickListener longClickListener;
    public SlidingMenu.OnItemActionListener listener;
    private Context context;
    private LayoutInflater inflater;
    private View headerView;
    private View footerView;
    private int menuWidth;
    /**
     * Scratch list reused on every bind to hold the non-empty words of a name. It is cleared
     * before each use.
     */
    private ArrayList<String> nameParts;
    private boolean swipeEnabled;
    private ArrayList<T> items;
    /**
     * The menu currently swiped open, if any, as reported by SlidingMenu through setOpenMenu.
     */
    private SlidingMenu openMenu;
    private SlidingMenu registeredMenu;

    public ItemsAdapter1(){

    }

    /**
     * The preferences argument is not stored. Swipe starts enabled.
     */
    public ItemsAdapter1(Context context, SharedPreferences preferences, ArrayList<T> items, int menuWidth) {
        this.context = context;
        this.items = items;
        this.menuWidth = menuWidth;
        inflater = LayoutInflater.from(context);
        nameParts = new ArrayList<String>();
        swipeEnabled = true;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * The view shown after the last row, so the last item can scroll clear of the add button.
     */
    public void setEmptyView(View view) {
        footerView = view;
        // The count already includes the new footer here, so getItemCount() - 1 is the footer's
        // own position. For example, 5 items and no header put it at 5.
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * 自定义事件处理接口
     * @param listener 事件处理接口，进行传递监听属性
     */
    public void setOnClickListener(SlidingMenu.OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * 将正在展现的侧拉菜单关闭
     */
    @Override
    public void closeOpenMenu() {
        // Acts only when the tracked menu is actually open, then forgets it so the next call does
        // nothing.
        if(openMenu!=null&&openMenu.isMenuOpen()) {
            openMenu.closeMenu();
            openMenu = null;
        }
    }
    /**
     * 返回已注册的滑动侧拉菜单
     */
    @Override
    public SlidingMenu getRegisteredMenu(){
        return registeredMenu;
    }

    /**
     * 注册滑动侧拉菜单
     */
    @Override
    public void registerMenu(SlidingMenu view){
        this.registeredMenu = view;
    }
    /**
     * 记录当前打开的侧拉菜单
     * @param view 打开的侧拉菜单
     */
    @Override
    public void setOpenMenu(SlidingMenu view) {
        this.openMenu = view;
    }

    /**
     * 没有展开的侧拉菜单时返回true
     */
    public Boolean isNoMenuOpen(){
        // Returns true when no menu is tracked or the tracked one has already closed.
        if(openMenu!=null&&openMenu.isMenuOpen()){
            return false;
        }else{
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View types: 0 is the header at position 0, 1 is the footer at the last position, and 2
        // is every item row.
        if (headerView != null && position == 0) {
            return 0;
        }
        if (footerView != null && position == getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // Each present extra view adds one row, so 5 items with both a header and a footer
            // give 7.
            if (headerView == null && footerView == null) {
                return items.size();
            } else if ((headerView == null && footerView != null)
                    || (headerView != null && footerView == null)) {
                return items.size() + 1;
            } else {
                return items.size() + 2;
            }
        }
        return 0;
    }

    @Override
    public ItemsAdapter1<T>.ItemViewHolder onCreateViewHolder(ViewGroup parent,
                                                              int viewType) {
        // The header and footer are the same view instances every time, not inflated copies.
        if (headerView != null && viewType == 0) {
            return new ItemViewHolder(headerView);
        }
        if (footerView != null && viewType == 1) {
            return new ItemViewHolder(footerView);
        }
        View view = inflater.inflate(R.layout.items_item1, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // deal with header and footer situation
        if (getItemViewType(position) == 0) {
            // Header and footer rows have nothing to bind, and their holders hold no child views.
            return;
        }
        if (getItemViewType(position) == 1) {
            return;
        }

        if (holder instanceof ItemsAdapter1.ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The cast requires T to be ItemsDao, otherwise a ClassCastException is thrown here.
            ItemsDao item=(ItemsDao)items.get(position);
            if(item.getItemName()!=null&&!"".equals(item.getItemName())){
                itemHolder.nameText.setText(item.getItemName());
                // Initials come from the space-separated words with blanks dropped. One word gives
                // its first letter, and two or more give the first letters of the first two words
                // if both are alphabetic, otherwise just the first. For example, "blue widget"
                // gives "BW" and "3 pack" gives "3".
                String[] namestring = item.getItemName().split(" ");
                nameParts.clear();
                for(int i = 0;i<namestring.length;i++){
                    if(!"".equals(namestring[i].trim())&& namestring[i].trim()!=null){
                        nameParts.add(namestring[i].trim());
                    }
                }
                if (nameParts.size()==1){
                    itemHolder.initialsText.setText(nameParts.get(0).substring(0,1).toUpperCase());
                }else if (nameParts.size() > 1){
                    if (AppUtils.isAlphabetic(nameParts.get(0).substring(0,1)) && AppUtils.isAlphabetic(nameParts.get(1).substring(0,1))){
                        itemHolder.initialsText.setText(nameParts.get(0).substring(0,1).toUpperCase()+nameParts.get(1).substring(0,1).toUpperCase());
                    }else {
                        itemHolder.initialsText.setText(nameParts.get(0).substring(0,1).toUpperCase());
                    }
                }
            }else{
                itemHolder.nameText.setText("");
                itemHolder.initialsText.setText("");
            }
            // These settings are reapplied on every bind because recycled rows may carry another
            // row's menu state or width.
            itemHolder.slidingMenu.setSlidingMenuAdapter(this);
            itemHolder.slidingMenu.setMenu(swipeEnabled);
            itemHolder.slidingMenu.setwidth(menuWidth);
            itemHolder.deleteText.setText(context.getResources().getString(R.string.delete));

            itemHolder.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is closed before the delete callback, so the listener sees no open
                    // menu.
                    closeOpenMenu();
                    if (listener != null) {
                        listener.onDeleteClick(holder);
                    }
                }
            });

            // Binding a row shuts any open menu, so scrolling a new row into view closes a swiped
            // one.
            closeOpenMenu();
            itemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When a menu is open, a tap only closes it and does not count as an item
                    // click.
                    if (listener != null&&isNoMenuOpen()) {
                        listener.onItemClick(holder);
                    }
                    closeOpenMenu();
                }
            });
            itemHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read at press time, because the row may have moved since it
                    // was bound.
                    final int position = holder.getLayoutPosition();
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(holder.itemView, position);
                    } else {
                        // With no listener the press is left unconsumed, so other handlers can
                        // still act on it.
                        return false;
                    }
                    return true;
                }
            });

            itemHolder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {
            });
        }
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }



    class ItemViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public TextView deleteText;
        public TextView nameText;
        public TextView initialsText;
        public TextView lineText;
        public SlidingMenu slidingMenu;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Header and footer views skip the child lookups, so every field stays null for them.
            if (itemView == headerView) {
                return;
            }
            if (itemView == footerView) {
                return;
            }
            itemLayout=(LinearLayout) itemView.findViewById(R.id.item_linearlayout1);
            deleteText = (TextView) itemView.findViewById(R.id.menuText);
            slidingMenu = (SlidingMenu) itemView.findViewById(R.id.slidingMenu);
            nameText=(TextView) itemView.findViewById(R.id.items_name);
            initialsText=(TextView) itemView.findViewById(R.id.items_entry);
            lineText=(TextView) itemView.findViewById(R.id.items_line);
        }
    }

}
