/*
 * Binds a list of attachment records to a RecyclerView, showing each row's name, description and
 * an image that Picasso loads from the file path stored in the record. The row count is capped by
 * the public displayLimit field, which starts at zero, so no rows appear until the caller sets it.
 * Each bind checks the file on disk. A missing or empty file gets a fallback drawable; otherwise
 * the image is reloaded without Picasso's memory cache, so a changed file at the same path shows
 * its new content.
 */
package com.obrevio.tinyinvoice.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import app.util.AppLog;
import app.util.AppUtils;

@Deprecated
public class InvocieAttachmentAdapter1 extends RecyclerView.Adapter {
    /**
     * Kept by reference as given to the constructor, so later changes to the caller's list appear
     * once the adapter is notified.
     */
    private ArrayList<AttachmentDao> attachments;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Upper bound on shown rows: a limit of 3 with 5 attachments shows 3 rows, and a limit of 10
     * with 5 attachments shows 5.
     */
    public int displayLimit;

    public InvocieAttachmentAdapter1(Context context,ArrayList<AttachmentDao> attachments){
        this.context = context;
        this.attachments = attachments;
        this.inflater=LayoutInflater.from(this.context);
    }

    @Override
    public int getItemCount() {
        if (displayLimit>attachments.size()){
            return attachments.size();
        }
        return displayLimit;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the attachment.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.newinvoice_attachment_itemlayout,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder=(ViewHolder)holder;
            // This runs before the try, so a null path from the record makes the File constructor
            // throw outside the catch below.
            final File photo = new File(attachments.get(position).getImagePath());
            AppLog.logDebug("IOException222222:"+attachments.get(position).getImagePath());
            try {
                // Short-circuit means fileSize is only asked for existing files; both a missing
                // file and a zero-length file take the fallback branch.
                if((!photo .exists()) || AppUtils.fileSize(photo) <= 0) {
                    viewHolder.imageName.setText(attachments.get(position).getImageName());
                    viewHolder.imageDescription.setText(attachments.get(position).getImageDescription());
                    Picasso.with(context).load(R.drawable.image_not_available).placeholder(R.drawable.placeholder).into(viewHolder.image);
                    AppLog.logDebug("Exception88888:");
                }else{
                    AppLog.logDebug("attachmentList2222233333:"+attachments.get(position).getImagePath());
                    viewHolder.imageName.setText(attachments.get(position).getImageName());
                    viewHolder.imageDescription.setText(attachments.get(position).getImageDescription());
                    // Dropping any cached bitmap for this file first, together with NO_CACHE and
                    // NO_STORE on the next load, makes Picasso decode the file again instead of
                    // showing an older image stored under the same path.
                    Picasso.with(context).invalidate(photo);
                    Picasso.with(context).load(photo).memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE).placeholder(R.drawable.placeholder).into(viewHolder.image);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Looks up the row's views once per inflated layout so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;
        public ImageView image;
        public TextView imageName;
        public TextView imageDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.attachment_itemlayout);
            image = itemView.findViewById(R.id.attachment_itemimage);
            imageName =itemView.findViewById(R.id.attachment_itemimagename);
            imageDescription =itemView.findViewById(R.id.attachment_itemdescription);

        }
    }


}
