/*
 * Attaches the attachment adapter to a real RecyclerView with a linear layout manager, with three
 * attachments and a limit of two. It measures and lays out the list, then counts the child rows
 * and reads their name texts.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.AttachmentDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * An attachment list shows a row per attachment, up to displayLimit, each with its name.
 */
@RunWith(RobolectricTestRunner.class)
public class InvocieAttachmentAdapter1Test {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void theListShowsTheNamesOfTheAttachmentsUpToTheLimit() {
        ArrayList<AttachmentDao> attachments = new ArrayList<>();
        for (String name : new String[]{"Receipt", "Contract", "Photo"}) {
            AttachmentDao attachment = new AttachmentDao();
            // These paths point at no existing file; only the names are checked.
            attachment.setImagePath("/missing/" + name + ".jpg");
            attachment.setImageName(name);
            attachment.setImageDescription("");
            attachments.add(attachment);
        }

        InvocieAttachmentAdapter1 adapter = new InvocieAttachmentAdapter1(app, attachments);
        // With three attachments and a limit of 2, exactly two rows are expected: Receipt and
        // Contract, the first two in list order.
        adapter.displayLimit = 2;
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        // A RecyclerView creates its child views only during layout, so it is measured exactly at
        // 480 by 1600 and laid out before getChildCount is read; without this the count would be
        // 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(2, list.getChildCount());
        assertEquals("Receipt", ((TextView) list.getChildAt(0).findViewById(R.id.attachment_itemimagename)).getText().toString());
        assertEquals("Contract", ((TextView) list.getChildAt(1).findViewById(R.id.attachment_itemimagename)).getText().toString());
    }
}
