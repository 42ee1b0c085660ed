/*
 * Binds a list of company records into rows that show a logo, a name and a primary marker, with
 * one of three display modes fixed at construction. In mode 1 a selection area ticks the company
 * whose database id equals the id passed to setSelectedCompanyId. In mode 2 the tick follows the
 * primary flag instead. Any other mode shows an edit icon and hides selection. Each record's logo
 * path is rewritten while binding, before the file is checked and loaded.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BitmapLoader;
import app.util.InvoiceFiles;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;

import java.io.File;
import java.util.ArrayList;

@Deprecated
public class CompanyAdapter  extends RecyclerView.Adapter{
    private LayoutInflater inflater;

    private Context context;
    private MyApplication app;
    private ArrayList<CompanyDao> companies ;
    /**
     * Empty until setSelectedCompanyId is called; in mode 1 it is compared with each company's
     * database id.
     */
    private String selectedCompanyId="";
    /**
     * Chooses row behaviour in onBindViewHolder: 1 and 2 are the selection modes, and any other
     * value is edit mode.
     */
    int mode = 0;
    public CompanyAdapter(Context context, ArrayList<CompanyDao> companies,MyApplication app,int mode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.companies=companies;
        this.app=app;
        this.mode = mode;
    }

    /**
     * Only stores the id; rows pick it up the next time they are bound, so the caller must refresh
     * the list for the tick to move.
     */
    public void setSelectedCompanyId(String selectedCompanyId) {
        this.selectedCompanyId = selectedCompanyId;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout businessLayout;
        public RelativeLayout selectLayout;
        public ImageView selectedIcon, editIcon,primaryIcon;
        public ImageView logoImage;
        public TextView  nameText;
        public ViewHolder(@NonNull  View itemView) {
            super(itemView);
            selectLayout = itemView.findViewById(R.id.company_select);
            selectedIcon = itemView.findViewById(R.id.company_selected);
            editIcon = itemView.findViewById(R.id.companylist_edit);
            primaryIcon=itemView.findViewById(R.id.company_primary);
            logoImage = itemView.findViewById(R.id.companylogo);
            nameText = itemView.findViewById(R.id.companyname);
            businessLayout = itemView.findViewById(R.id.business_relativelayout);
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give the list size, so an empty list gives 0 rows.
        if (companies.size()>0){
            return companies.size();
        }else
            return 0;
    }




    @Override
    public void onBindViewHolder(@NonNull   RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder= (ViewHolder) holder;
        // A null or empty path skips file access and shows the fallback drawable.
        if(companies.get(position).getImageInLocalpath()!=null &&!companies.get(position).getImageInLocalpath().equals("") ){
            // Swaps the external app path prefix for the app data path and writes the result back
            // into the record, so the list item itself is changed; a path without that prefix is
            // left as it was.
            String newImageInLocalpath= companies.get(position).getImageInLocalpath().replace(InvoiceFiles.getExternalAppPath(), InvoiceFiles.getAppDataPath(app));
            companies.get(position).setImageInLocalpath(newImageInLocalpath);
            File file=new File(companies.get(position).getImageInLocalpath());
            // The image is loaded asynchronously only when the rewritten path points to an
            // existing file; otherwise the same fallback drawable as the no-path case is shown.
            if (file.exists()){
                new BitmapLoader().loadImageAsync(viewHolder.logoImage, null, companies.get(position).getImageInLocalpath(), 1);
            }else {
                viewHolder.logoImage.setImageDrawable(context.getResources().getDrawable(2131230881));
            }

        }else{
            viewHolder.logoImage.setImageDrawable(context.getResources().getDrawable(2131230881));
        }
        viewHolder.nameText.setText(companies.get(position).getCompanyName());
        // Hidden first because a recycled row may still show the icon from another company; only a
        // primary flag of exactly 1 shows it again.
        viewHolder.primaryIcon.setVisibility(View.GONE);
        if (companies.get(position).getPrimaryCompany()==1){
            viewHolder.primaryIcon.setVisibility(View.VISIBLE);
        }
        // The tick goes on the row whose database id equals selectedCompanyId; for example, a
        // selected id "7" ticks only the company with id "7".
        if(mode == 1) {
            viewHolder.editIcon.setVisibility(View.GONE);
            viewHolder.selectLayout.setVisibility(View.VISIBLE);
            viewHolder.selectedIcon.setVisibility(View.GONE);
            if (selectedCompanyId.equals(companies.get(position).getCompanyDBID())){
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            }
        } else if(mode == 2) {
            viewHolder.editIcon.setVisibility(View.GONE);
            viewHolder.selectLayout.setVisibility(View.VISIBLE);
            viewHolder.selectedIcon.setVisibility(View.GONE);
            if (companies.get(position).getPrimaryCompany()==1){
                viewHolder.selectedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.editIcon.setVisibility(View.VISIBLE);
            viewHolder.selectLayout.setVisibility(View.GONE);
        }
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.companylist_item, parent, false));
    }
}
