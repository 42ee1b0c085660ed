/*
 * Shows a list of client records in a RecyclerView, one row per client, with the company name and,
 * when present, the email. The caller's list is used as given, and every entry becomes a row. Each
 * bind sets every view state explicitly, so recycled rows never keep text or visibility from an
 * earlier client.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.ClientDao;

import java.util.ArrayList;

import app.util.AppLog;

public class InvoiceAddClientsAdapter extends RecyclerView.Adapter{
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<ClientDao> clients;
    private Context context;
    private LayoutInflater inflater;

    private OnItemClickListener clickListener;

    public InvoiceAddClientsAdapter(Context context, ArrayList<ClientDao> clients){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.clients = clients;
        // Calling size here means a null list fails at construction, not at the first layout pass.
        AppLog.logDebug("clientsList2222:"+clients.size());
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size; an empty list simply yields zero rows.
        if(clients.size()>0){
            return clients.size();
        }else {
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_addclient, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
        final ClientDao client = clients.get(position);
        AppLog.logDebug("clientsList11111:"+clients.size());
        // The email depends on this company check, so a client with an empty or null company shows
        // a blank name and no email even if it has an email address.
        if(client.getCompany()!=null&&!"".equals(client.getCompany())){
            viewHolder.nameView.setText(client.getCompany());
            String clientEmails = client.getEmail();
            if(clientEmails!=null&&!"".equals(clientEmails)) {
                viewHolder.emailView.setText(clientEmails);
                viewHolder.emailView.setVisibility(View.VISIBLE);
            }else{
                // GONE collapses the email line so the row shrinks instead of keeping an empty
                // gap.
                viewHolder.emailView.setVisibility(View.GONE);
            }
        }else{
            // Clearing the name matters because a reused holder may still show a previous client's
            // company.
            viewHolder.nameView.setText("");
            viewHolder.emailView.setVisibility(View.GONE);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ConstraintLayout layout;
        public TextView nameView;
        public TextView emailView;

        public ViewHolder(View itemView) {
            super(itemView);
            layout =itemView.findViewById(R.id.client_item_layout);
            nameView = itemView.findViewById(R.id.client_name);
            emailView = itemView.findViewById(R.id.client_email);

        }
    }

    /**
     * Replaces any earlier listener; a null value is simply stored.
     */
    public void setOnItemClickListener(OnItemClickListener clickListener){this.clickListener=clickListener;}


    public interface OnItemClickListener{
    }
}
