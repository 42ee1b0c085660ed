/*
 * Shows clients in a RecyclerView where each row sits in a SlidingMenu that swipes open a delete
 * action; header and footer views, when set, take extra positions. View types are 0 for the
 * header, 1 for the footer and 2 for client rows. Header and footer views are wrapped as they are,
 * and nothing is bound to them. A client row shows the company name, a one- or two-letter badge
 * made from its words, and the email when present. Menus report themselves through the
 * SlidingMenuAdapter methods, closeMenu shuts the one open menu, and taps and long presses go to
 * the two listeners.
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
import com.obrevio.tinyinvoice.dao.ClientDao;
import com.obrevio.tinyinvoice.view.SlidingMenu;

import java.util.ArrayList;

import app.util.AppLog;
import app.util.AppUtils;

public class ClientsAdapter2<T>  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SlidingMenu.SlidingMenuAdapter {
    private ArrayList<T> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Each is null when absent; getItemCount adds one position for each one that is set.
     */
    private View headerView,footerView;

    /**
     * A scratch list reused on every bind to gather the non-blank words of a company name; it is
     * cleared before each use.
     */
    private ArrayList<String> initials;
    /**
     * Stored and returned only for SlidingMenu through the adapter interface.
     */
    private SlidingMenu currentMenu;
    /**
     * The menu that SlidingMenu last reported as open through setOpenMenu; null after closeMenu
     * has closed it.
     */
    private SlidingMenu openMenu;
    /**
     * The width passed to every row's SlidingMenu on each bind.
     */
    private int menuWidth;
    /**
     * When false, rows are bound with the swipe menu disabled; a change applies to rows bound
     * after setSwipeEnabled.
     */
    private boolean menuEnabled;
    private ItemLongClickListener longClickListener;
    public SlidingMenu.OnItemActionListener itemActionListener;

    /**
     * Swipe menus start out enabled.
     */
    public ClientsAdapter2(Context context, SharedPreferences preferences, ArrayList<T> items, int menuWidth) {
        this.context = context;
        this.items = items;
        this.menuWidth = menuWidth;
        inflater = LayoutInflater.from(context);
        initials = new ArrayList<String>();
        menuEnabled = true;
    }

    public void setSwipeEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    public void setOnItemLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * The view shown after the last row, so the last client can scroll clear of the add button.
     */
    public void setEmptyView(View view) {
        // Setting the footer adds one position at the end, reported at the new last index, e.g. 5
        // clients give a count of 6 and index 5.
        footerView = view;
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public void closeMenu() {
        // Acts only when a menu is recorded and still open; the reference is then dropped, so
        // isMenuClosed returns true.
        if (openMenu != null && openMenu.isMenuOpen()) {
            openMenu.closeMenu();
            openMenu = null;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the number of clients plus one for each header or footer present, e.g. 5
        // clients with only a footer give 6.
        if (headerView==null&&footerView==null){
            return items.size();
        }else if (headerView==null&&footerView!=null){
            return items.size()+1;
        }else if(headerView!=null&&footerView==null){
            return items.size()+1;
        }else {
            return items.size()+2;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first, so with a header, position 0 is always type 0; with neither
        // view, every position is type 2.
        if (headerView!=null&&position==0){
            return 0;
        }
        if (footerView!=null&&position==(getItemCount()-1)){
            return 1;
        }
        return 2;
    }

    public Boolean isMenuClosed() {
        return openMenu == null || !openMenu.isMenuOpen();
    }

    class ClientViewHolder extends RecyclerView.ViewHolder {
        public SlidingMenu slidingMenu;
        public LinearLayout menuLayout;
        public LinearLayout contentLayout;
        public TextView menuText;
        public TextView nameText;
        public TextView emailText;
        public TextView entryText;
        public TextView lineView;

        /**
         * Header and footer holders skip the lookups, so their fields stay null and only
         * client-row holders may be bound.
         */
        public ClientViewHolder(View itemView) {
            super(itemView);
            if (itemView==headerView){
                return;
            }
            if (itemView== footerView){
                return;
            }
            menuLayout=(LinearLayout) itemView.findViewById(R.id.menu);
            contentLayout=(LinearLayout) itemView.findViewById(R.id.client_linearlayout1);
            menuText=(TextView) itemView.findViewById(R.id.menuText);
            slidingMenu=(SlidingMenu) itemView.findViewById(R.id.slidingMenu);
            entryText=(TextView) itemView.findViewById(R.id.clients_entry);
            nameText=(TextView) itemView.findViewById(R.id.clients_name);
            emailText=(TextView) itemView.findViewById(R.id.clients_email);
            lineView = (TextView) itemView.findViewById(R.id.client_line);

        }
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Header and footer views are reused as given rather than inflated.
        if (headerView!=null&&viewType==0){
            return new ClientViewHolder(headerView);
        }
        if (footerView!=null&&viewType==1){
            return new ClientViewHolder(footerView);
        }
        View view = inflater.inflate(R.layout.clients_item1, viewGroup, false);
        ClientViewHolder holder = new ClientViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Header and footer positions have nothing to bind.
        if (getItemViewType(position)==0){
            return;
        }
        if (getItemViewType(position)==1){
            return;
        }
        if (holder instanceof ClientsAdapter2.ClientViewHolder){
            ClientViewHolder clientViewHolder=(ClientViewHolder) holder;
            // items must hold ClientDao objects; otherwise this cast throws ClassCastException.
            ClientDao client= (ClientDao) items.get(position);
            if(client.getCompany()!=null&&(!"".equals(client.getCompany()))){
                clientViewHolder.nameText.setText(client.getCompany());
                // The name is split on single spaces and blank pieces are dropped, e.g. "acme
                // road works" gives [acme, road, works]. The badge is then "AR" when
                // AppUtils.isLetter accepts both first characters, and "A" otherwise; a one-word
                // name gives just its first character, upper-cased.
                String[] companyArray= client.getCompany().split(" ");
                initials.clear();
                for(int i=0;i<companyArray.length;i++){
                    if(!"".equals(companyArray[i].trim())&&companyArray[i].trim()!=null){
                        initials.add(companyArray[i].trim());
                    }
                }
                if(initials.size()==1){
                    clientViewHolder.entryText.setText(initials.get(0).substring(0, 1).toUpperCase());
                }else if (initials.size()>1){
                    if (AppUtils.isLetter(initials.get(0).substring(0, 1))&&AppUtils.isLetter(initials.get(1).substring(0, 1))){
                        clientViewHolder.entryText.setText(initials.get(0).substring(0, 1).toUpperCase()+initials.get(1).substring(0, 1).toUpperCase());
                    }else {
                        clientViewHolder.entryText.setText(initials.get(0).substring(0, 1).toUpperCase());
                    }
                }
                String mail = client.getEmail();
                client.getCompany();
                // The email line is hidden when the email is null or empty and shown otherwise, so
                // a recycled row never keeps an old address.
                if (mail == null || "".equals(mail)) {
                    clientViewHolder.emailText.setVisibility(View.GONE);
                } else {
                    clientViewHolder.emailText.setText(mail);
                    clientViewHolder.emailText.setVisibility(View.VISIBLE);
                }
            }else {
                // With no company name, the name and badge are blanked and the email is hidden
                // even if the client has one.
                clientViewHolder.nameText.setText("");
                clientViewHolder.entryText.setText("");
                clientViewHolder.emailText.setVisibility(View.GONE);
            }
            AppLog.logDebug("sdasdsadasd6662277772222:"+menuWidth);
            // Each bind re-registers this adapter with the row's SlidingMenu and reapplies the
            // width and enabled state, because holders are recycled.
            clientViewHolder.slidingMenu.setSlidingMenuAdapter(this);
            clientViewHolder.slidingMenu.setwidth(menuWidth);
            clientViewHolder.slidingMenu.setMenu(menuEnabled);
            clientViewHolder.menuText.setText(context.getResources().getString(R.string.delete));
            // Delete first closes the open menu, then hands the holder itself to the listener
            // rather than a bound position.
            clientViewHolder.menuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    if (itemActionListener != null) {
                        itemActionListener.onDeleteClick(holder);
                    }
                }
            });
            // Binding a row closes whatever menu is currently open.
            closeMenu();
            clientViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap counts as an item click only when no menu is open; either way any open
                    // menu is then closed, so tapping while a menu is open just closes it.
                    if (itemActionListener  != null && isMenuClosed()) {
                        itemActionListener .onItemClick(holder);
                    }
                    closeMenu();
                }
            });
            clientViewHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is read when the press happens, not when the row was bound.
                    // Returning true only when a listener exists consumes the press; with false,
                    // the normal click still runs on release.
                    final int pos = holder.getLayoutPosition();
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(holder.itemView, pos);
                        return true;
                    }
                    return false;
                }
            });
            clientViewHolder.slidingMenu.setCustomOnClickListener(new SlidingMenu.CustomOnClickListener() {});
        }

    }

    @Override
    public SlidingMenu getCurrentMenu() {
        return currentMenu;
    }

    @Override
    public void setCurrentMenu(SlidingMenu menu) {
        currentMenu = menu;
    }

    @Override
    public void setOpenMenu(SlidingMenu menu) {
        openMenu = menu;
    }

    /**
     * Receives the pressed row view and its layout position, which counts the header if one is
     * present.
     */
    public interface ItemLongClickListener {
        /**
         * RecyclerView Item 的长按事件
         */
        void onItemLongClick(View view, int position);
    }
    /**
     * One listener serves both row taps and delete taps; with null, neither is reported.
     */
    public void setOnClickListener(SlidingMenu.OnItemActionListener listener) {
        itemActionListener = listener;
    }
}
