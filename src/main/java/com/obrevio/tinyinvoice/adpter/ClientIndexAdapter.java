/*
 * Binds client records into an indexed RecyclerView list that has two kinds of row: index headers
 * showing a title string, and client rows showing company name, initials and email. Method m
 * inflates item_index_itemsdao into an IndexViewHolder, which k fills with a title. Method l
 * inflates clients_item into a ClientViewHolder, which j fills from a ClientDao. Each bind method
 * casts the holder it receives, so a holder made by one inflating method must only reach its
 * matching bind method, or the cast throws.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;

import java.util.ArrayList;

import app.util.AppUtils;

@Deprecated
public class ClientIndexAdapter extends me.yokeyword.indexablerv.IndexableAdapter<ClientDao> {

    private LayoutInflater inflater;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Scratch list shared by every call to j; it is cleared at the start of each company bind, so
     * its contents mean something only during that one call.
     */
    private ArrayList<String> nameParts=new ArrayList<>();
    public ClientIndexAdapter(Context context, SharedPreferences preferences) {
        this.context=context;
        // The inflater is created once from the given context and reused for every row.
        this.inflater= LayoutInflater.from(context);
        this.preferences=preferences;
    }

    @Override
    public void k(RecyclerView.ViewHolder holder, String indexTitle) {
        IndexViewHolder indexViewHolder=(IndexViewHolder)holder;
        indexViewHolder.indexText.setText(indexTitle);
    }

    @Override
    public RecyclerView.ViewHolder l(ViewGroup parent) {
        View view=inflater.inflate(R.layout.clients_item,parent,false);
        return new ClientViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder m(ViewGroup parent) {
        View view=inflater.inflate(R.layout.item_index_itemsdao,parent,false);
        return new IndexViewHolder(view);
    }

    /**
     * Rows whose company is null or empty are shown blank, with no initials and the email hidden.
     */
    @Override
    public void j(RecyclerView.ViewHolder holder, ClientDao clients) {
        ClientViewHolder clientViewHolder=(ClientViewHolder)holder;
        if(clients.getCompany() != null && !"".equals(clients.getCompany())){
            clientViewHolder.nameText.setText(clients.getCompany());
            // Splitting on single spaces yields empty strings for runs of spaces, and the loop
            // below drops them after trimming; for example "Acme  Corp" splits into Acme, an empty
            // string and Corp, which leaves the parts Acme and Corp.
            String[] names=clients.getCompany().split(" ");
            nameParts.clear();
            for(int i=0;i<names.length;i++) {
                if(!"".equals(names[i].trim()) && names[i].trim()!= null) {
                    nameParts.add(names[i].trim());
                }
            }
            // A single part gives one upper-cased initial, for example "acme" gives "A".
            if(nameParts.size() == 1){
                clientViewHolder.entryText.setText(nameParts.get(0).substring(0,1).toUpperCase());
            }else if(nameParts.size() >1){

                // With two or more parts only the first two are looked at: if both first
                // characters pass AppUtils.isAlphabetic the row shows two initials, so "acme corp"
                // gives "AC"; otherwise it shows only the first part's initial.
                if (AppUtils.isAlphabetic(nameParts.get(0).substring(0,1)) == true  &&
                        AppUtils.isAlphabetic(nameParts.get(1).substring(0,1))==true){
                    clientViewHolder.entryText.setText(nameParts.get(0).substring(0,1).toUpperCase()+
                            nameParts.get(1).substring(0,1).toUpperCase());
                }else{
                    clientViewHolder.entryText.setText((nameParts.get(0).substring(0,1)).toUpperCase());
                }
            }

            String clientEmail=clients.getEmail();
            String clientCompany=clients.getCompany();
            // The email line is collapsed when the address is null or empty, so rows without one
            // take no space.
            if (null!=clientEmail && !"".equals(clientEmail)){
                clientViewHolder.emailText.setText(clientEmail);
                clientViewHolder.emailText.setVisibility(View.VISIBLE);
            }else{
                clientViewHolder.emailText.setVisibility(View.GONE);
            }
        }else{
            // Recycled views can still carry a previous client's text, so both fields are reset
            // explicitly and the email is hidden.
            clientViewHolder.nameText.setText("");
            clientViewHolder.entryText.setText("");
            clientViewHolder.emailText.setVisibility(View.GONE);
        }
    }

    private class ClientViewHolder extends RecyclerView.ViewHolder{
        public TextView entryText,nameText,emailText;

        public ClientViewHolder(View view){
            super(view);
            entryText=(TextView)view.findViewById(R.id.clients_entry);
            nameText=(TextView)view.findViewById(R.id.clients_name);
            emailText=(TextView)view.findViewById(R.id.clients_email);
        }
    }


    private class IndexViewHolder extends RecyclerView.ViewHolder{
        TextView indexText;

        public IndexViewHolder(View view){
            super(view);
            indexText=(TextView)view.findViewById(R.id.tv_index);
        }
    }
}
