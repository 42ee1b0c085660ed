/*
 * Builds the business picker adapter over a single company, checks that it reports one item, and
 * binds that item's name into the row.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.activity.MyApplication;
import com.obrevio.tinyinvoice.dao.CompanyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The business picker lists the companies it is given, each row showing the company's name.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessSelectAdapterTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void eachCompanyGetsARowWithItsName() {
        CompanyDao company = new CompanyDao();
        company.setCompanyName("Acme Ltd");
        ArrayList<CompanyDao> companies = new ArrayList<>();
        companies.add(company);
        BusinessSelectAdapter adapter = new BusinessSelectAdapter(app, companies, app);
        assertEquals(1, adapter.getItemCount());
        // createViewHolder and bindViewHolder are RecyclerView.Adapter's public entry points to
        // onCreateViewHolder and onBindViewHolder, so a row is made without any RecyclerView; the
        // FrameLayout serves only as the parent for inflation.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, 0);

        assertEquals("Acme Ltd", ((TextView) holder.itemView.findViewById(R.id.business_name_text)).getText().toString());
    }
}
