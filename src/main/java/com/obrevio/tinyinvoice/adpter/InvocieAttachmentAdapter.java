/*
 * Lists invoice image attachments with name, description and a thumbnail. The constructor prunes
 * the passed list in place, dropping entries whose file is missing or has a size of zero or less,
 * so the caller's list changes too. The row count is capped at maxItems. Binding checks the file
 * again and loads it through Picasso without memory caching, or shows a fixed fallback image when
 * the file is missing or empty.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.AppLog;
import notesLauncher.AppConfig;

public class InvocieAttachmentAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<AttachmentDao> attachments;
    private LayoutInflater inflater;
    /**
     * Public cap on the row count; getItemCount returns the smaller of this and the list size.
     */
    public int maxItems = 15;
    protected AppConfig config = AppConfig.getInstance();
    public InvocieAttachmentAdapter(Context context,ArrayList<AttachmentDao> attachments){
        this.context = context;
        // The loop walks backwards so that removing index j does not shift entries not yet
        // visited. If the size check throws, the exception is printed and that entry is kept.
        for (int j = attachments.size() - 1; j >= 0; j--) {
            File f = new File(attachments.get(j).getImagePath());
            try {
                if (f.exists()) { //文件存在
                    long size = AppUtils.getFileSize(f);
                    if (size <= 0) {

                        //文件为空
                        attachments.remove(j);
                    }
                }else {
                    attachments.remove(j);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        this.attachments = attachments;
        this.inflater=LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        // Example: 20 attachments give 15 rows with the default cap; 4 attachments give 4 rows.
        if (maxItems > attachments.size()) {
            return attachments.size();
        } else {
            return maxItems;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_attachment,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    	ViewHolder holder1 = (ViewHolder) holder;
        // The file is checked again at bind time, since it may have changed or been removed after
        // the constructor pruned the list.
        File file=new File(attachments.get(position).getImagePath());
        AppLog.logDebug("IOException222222:"+attachments.get(position).getImagePath());

        try {

            // Only the first row hides its divider, so the list does not start with a line.
            if (position == 0) {
                holder1.divider.setVisibility(View.GONE);
            }


            if (file.exists()) { //文件存在
                long size = AppUtils.getFileSize(file);
                if (size > 0) {
                    //文件存在
                    holder1.nameText.setText(attachments.get(position).getImageName());
                    holder1.descriptionText.setText(attachments.get(position).getImageDescription());
                    // The path is invalidated and then loaded with NO_CACHE and NO_STORE, so an
                    // image rewritten at the same path is decoded again instead of coming from
                    // Picasso's memory cache.
                    Picasso.with(context)
                            .invalidate(file);
                    Picasso.with(context)
                            .load(file)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(2131231199)
                            .into(holder1.imageView);


                }else {
                    // An empty file still shows its name and description, with a fixed drawable in
                    // place of the thumbnail.
                    AppLog.logDebug("IOException33333:"+attachments.get(position).getImagePath());
                    holder1.nameText.setText(attachments.get(position).getImageName());
                    holder1.descriptionText.setText(attachments.get(position).getImageDescription());
                    Picasso.with(context)
                            .load(2131231362)
                            .placeholder(2131231199)
                            .into(holder1.imageView);
                }
            } else {
                AppLog.logDebug("IOException33333:"+attachments.get(position).getImagePath());
                holder1.nameText.setText(attachments.get(position).getImageName());
                holder1.descriptionText.setText(attachments.get(position).getImageDescription());
                Picasso.with(context)
                        .load(2131231362)
                        .placeholder(2131231199)
                        .into(holder1.imageView);

            }

        } catch (Exception ex) {
            AppLog.logDebug("IOException1111111:"+ex.toString());
            ex.printStackTrace();
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public  ImageView imageView;
        public TextView nameText;
        public TextView descriptionText;
        public ConstraintLayout attachmentLayout;
        private View divider;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            attachmentLayout=(ConstraintLayout) itemView.findViewById(R.id.attachment_cl);
            divider=(View) itemView.findViewById(R.id.line);
            imageView=(ImageView) itemView.findViewById(R.id.attachment_imageview);
            nameText=(TextView) itemView.findViewById(R.id.attachment_name);
            descriptionText=(TextView)itemView.findViewById(R.id.attachment_description);

        }
    }
}
