/*
 * Binds client rows for a list capped at visibleCount entries (15 at construction), each showing
 * the company name, a one- or two-letter badge and the email. One position is drawn as selected:
 * its badge and row layout get the selected backgrounds, and every other row gets the normal ones.
 * Item ids are simply the positions.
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

import java.util.ArrayList;

import app.util.AppUtils;

@Deprecated
public class ClientsAdapter_pad extends RecyclerView.Adapter {
    private ArrayList<ClientDao> clients;
    private LayoutInflater inflater;
    /**
     * A scratch list of the non-blank words in a company name, cleared at the start of each bind.
     */
    private ArrayList<String> initials;
    /**
     * Defaults to 0, so the first row looks selected until it is set; setSelectedPosition does not
     * notify, so the list has to be refreshed for the change to show.
     */
    private int selectedPosition;
    /**
     * A public cap on the number of rows shown; changing it takes effect only after a refresh.
     */
    public int visibleCount;

    public ClientsAdapter_pad(Context context, ArrayList<ClientDao> clients, SharedPreferences preferences) {
        this.clients = clients;
        inflater = LayoutInflater.from(context);
        initials = new ArrayList<String>();
        visibleCount = 15;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of visibleCount and the list size, e.g. 40 clients show 15 and 9
        // clients show 9.
        if (visibleCount>clients.size()){
            return clients.size();
        }else {
            return visibleCount;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so a row's id changes when rows shift.
        return i;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nullText;
        public LinearLayout itemLayout;
        public TextView entryText;
        public TextView nameText;
        public TextView emailText;

        public ViewHolder(View itemView) {
            super(itemView);
            nullText=(TextView)itemView.findViewById(R.id.textview_null);
            itemLayout=(LinearLayout) itemView.findViewById(R.id.fragment_clients_item_layout);
            entryText=(TextView)itemView.findViewById(R.id.clients_entry);
            nameText=(TextView)itemView.findViewById(R.id.clients_name);
            emailText=(TextView)itemView.findViewById(R.id.clients_email);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.clients_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder) holder;
        if(clients.get(position).getCompany()!=null&&(!"".equals(clients.get(position).getCompany()))){
            viewHolder.nameText.setText(clients.get(position).getCompany());
            // Words come from splitting on single spaces with blanks dropped; two words whose
            // first characters both pass AppUtils.isLetter give two upper-case initials, e.g.
            // "acme road" gives "AR", and otherwise only the first initial is shown.
            String[] companyArray= clients.get(position).getCompany().split(" ");
            initials.clear();
            for(int i=0;i<companyArray.length;i++){
                if(!"".equals(companyArray[i].trim())&&companyArray[i].trim()!=null){
                    initials.add(companyArray[i].trim());
                }
            }
            if(initials.size()==1){
                viewHolder.entryText.setText(initials.get(0).substring(0, 1).toUpperCase());
            }else if (initials.size()>1){
                if (AppUtils.isLetter(initials.get(0).substring(0, 1))&&AppUtils.isLetter(initials.get(1).substring(0, 1))){
                    viewHolder.entryText.setText(initials.get(0).substring(0, 1).toUpperCase()+initials.get(1).substring(0, 1).toUpperCase());
                }else {
                    viewHolder.entryText.setText(initials.get(0).substring(0, 1).toUpperCase());
                }
            }else {
                // A name made only of spaces leaves no words, so the badge is blank.
                viewHolder.entryText.setText("");
            }

            // The email is set as it is; a null email shows as empty text.
            viewHolder.emailText.setText(clients.get(position).getEmail());

        }else {
            viewHolder.nameText.setText("");
            viewHolder.entryText.setText("");
            viewHolder.emailText.setText("");
        }
        // Both backgrounds are set in each branch, so a recycled row loses the selected look.
        if (selectedPosition == position) {
            viewHolder.entryText.setBackgroundResource(R.drawable.yuan_draft_selecter_pad);
            viewHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud2);
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.selectbackgroud1);
            viewHolder.entryText.setBackgroundResource(R.drawable.select_invoiceitem_draftyuan_pad);
        }
    }

}
