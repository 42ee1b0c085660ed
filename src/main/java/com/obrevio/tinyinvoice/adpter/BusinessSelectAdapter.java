/*
 * Lists companies in a RecyclerView, one business_list_item row per CompanyDao, showing a logo,
 * the company name and an unselected marker. A stored logo path has the external app directory
 * swapped for the app data directory before use. The new path is written back into the CompanyDao,
 * so the objects in the shared list change as rows bind. The logo loads asynchronously when that
 * file exists; otherwise a placeholder drawable is shown.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;

import java.io.File;
import java.util.ArrayList;

import app.util.AppLog;
import app.util.BitmapLoader;
import app.util.InvoiceFiles;

public class BusinessSelectAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    private MyApplication app;
    /**
     * Held by reference, so path rewrites made while binding change these same objects.
     */
    private ArrayList<CompanyDao> companies;
    public BusinessSelectAdapter(Context context, ArrayList<CompanyDao> companies, MyApplication app) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.companies=companies;
        this.app=app;
    }
    public class NewViewHolder extends RecyclerView.ViewHolder {


        protected NewViewHolder() {
            super(null);
        }
    }

    /**
     * Looks up the row's child views once per inflated row.
     */
    public class ContentViewHolder1 extends RecyclerView.ViewHolder {

        public TextView activeTypeText;
        public ImageView selectView;
        public ImageView logoView;
        public TextView nameText;
        public TextView infoText;
        public ImageView keepSelectView;

        public ContentViewHolder1(@NonNull View itemView) {
            super(itemView);
            activeTypeText = itemView.findViewById(R.id.active_type_text);
            selectView = itemView.findViewById(R.id.business_select);
            logoView = itemView.findViewById(R.id.business_logo);
            nameText = itemView.findViewById(R.id.business_name_text);
            infoText = itemView.findViewById(R.id.business_info_text);
            keepSelectView = itemView.findViewById(R.id.business_keep_select);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder1 contentViewHolder1 = (ContentViewHolder1) holder;
        AppLog.logDebug("setImageInLocalpath444444222222:"+companies.size());
        // A null or empty path means no logo, so the placeholder is used.
        if (companies.get(position).getImageInLocalpath()!=null && !companies.get(position).getImageInLocalpath().equals("")){
            String imageInInlocalPath = companies.get(position).getImageInLocalpath();
            String imageInExternalPath = InvoiceFiles.getExternalAppPath();
            String imageInTempPath = InvoiceFiles.getAppDataPath(app);

            // Every occurrence of the external directory string is replaced by the data directory
            // string, e.g. "<ext>/logos/a.png" becomes "<data>/logos/a.png"; a path that does not
            // contain it stays unchanged.
            String fileLocalPath = imageInInlocalPath.replace(imageInExternalPath, imageInTempPath);
            // Written back, so a later bind of this row starts from the already rewritten path.
            companies.get(position).setImageInLocalpath(fileLocalPath);
            File file = new File(companies.get(position).getImageInLocalpath());
            // If the file is missing, the placeholder is shown instead of a load being attempted.
            if (file.exists()){
                BitmapLoader bitmapLoader = new BitmapLoader();
                // A fresh loader is created on every bind, and the image is set on logoView once
                // it has loaded.
                bitmapLoader.loadImageAsync(contentViewHolder1.logoView,null,companies.get(position).getImageInLocalpath(),1);
            }else {
                contentViewHolder1.logoView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.pic_setup_photo));
            }
        }else {
            contentViewHolder1.logoView.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.pic_setup_photo));
        }
        contentViewHolder1.nameText.setText(companies.get(position).getCompanyName());
        // The active-type label is always hidden and the marker always drawn unselected; this
        // adapter keeps no selection state.
        contentViewHolder1.activeTypeText.setVisibility(View.GONE);

        contentViewHolder1.selectView.setBackground(ContextCompat.getDrawable(context,R.drawable.shap_business_unselect));

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return companies == null ? 0 : companies.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = inflater.inflate(R.layout.business_list_item, parent, false);
        RecyclerView.ViewHolder holder = new ContentViewHolder1(contentView);
        return holder;

    }
}
