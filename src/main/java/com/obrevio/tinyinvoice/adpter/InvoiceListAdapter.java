package com.obrevio.tinyinvoice.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.AttachmentDao;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Attachments of a document being edited on tablets, one row each with the image, its name and
 * its description. The adapter holds the caller's list, so the caller changes that list in place
 * and notifies. A tap on the image, on the row, or a long press each reach the listener.
 */
public class InvoiceListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's own list, not a copy. getCount and getView read it on each call, so changes
     * show once the caller calls notifyDataSetChanged.
     */
    private final ArrayList<AttachmentDao> attachments;
    private final LayoutInflater inflater;
    private AttachmentClickListener clickListener;

    public InvoiceListAdapter(Context context, ArrayList<AttachmentDao> attachments, SharedPreferences preferences) {
        this.context = context;
        this.attachments = attachments;
        this.inflater = LayoutInflater.from(context);
    }

    public void setAttachmentClickListener(AttachmentClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * This does the same as setAttachmentClickListener. Both set the one listener, and the later
     * call wins.
     */
    public void setOnAttachmentClickListener(AttachmentClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            convertView = inflater.inflate(R.layout.newinvoice_attachment_itemlayout, null);
        }
        AttachmentDao attachment = attachments.get(position);
        ImageView image = convertView.findViewById(R.id.attachment_itemimage);
        ((TextView) convertView.findViewById(R.id.attachment_itemimagename)).setText(attachment.getImageName());
        ((TextView) convertView.findViewById(R.id.attachment_itemdescription)).setText(attachment.getImageDescription());
        // A null image path throws here, so every attachment shown needs a path.
        File photo = new File(attachment.getImagePath());
        // A missing or empty file shows the "not available" image; an existing one is read again
        // from disk, since an edited image keeps its path.
        if (!photo.exists() || photo.length() <= 0) {
            Picasso.with(context).load(R.drawable.image_not_available).placeholder(R.drawable.placeholder).into(image);
        } else {
            // Besides the invalidate, the load neither reads nor stores Picasso's memory cache.
            Picasso.with(context).invalidate(photo);
            Picasso.with(context).load(photo).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .placeholder(R.drawable.placeholder).into(image);
        }
        // Listeners are set again on every bind, because a recycled row still holds those of its
        // earlier position. Each one captures the position it was bound at.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onImageClick(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Both callbacks fire. The listener implements the one it uses, and the other
                    // stays the empty default.
                    clickListener.onItemClick(position);
                    clickListener.onEditClick(position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (clickListener == null) {
                    // With no listener, the long press is not consumed.
                    return false;
                }
                clickListener.onItemLongClick(position);
                clickListener.onMenuClick(position);
                // Consumed, so the row's click does not also fire after a long press.
                return true;
            }
        });
        return convertView;
    }

    /**
     * A row tap opens the attachment for editing (onItemClick or onEditClick, whichever the
     * listener has); a long press offers its menu (onItemLongClick or onMenuClick).
     */
    public interface AttachmentClickListener {
        /**
         * The only method a listener must implement.
         */
        void onImageClick(int position);

        default void onItemClick(int position) {
        }

        default void onEditClick(int position) {
        }

        default void onItemLongClick(int position) {
        }

        default void onMenuClick(int position) {
        }
    }
}
