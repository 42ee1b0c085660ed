/*
 * Builds the company adapter in selection mode 1, its last constructor argument, over companies a
 * and b. After b is chosen, it binds a fresh row for each position and reads that row's
 * company_selected visibility.
 */
package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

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
 * In selection mode 1 the company whose id was chosen shows the tick, and the others do not.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAdapterTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static CompanyDao company(String id, String name) {
        CompanyDao company = new CompanyDao();
        company.setCompanyDBID(id);
        company.setCompanyName(name);
        // Both companies are marked non-primary and differ only in id and name, so the differing
        // tick can be tied to the selected id alone.
        company.setPrimaryCompany(0);
        return company;
    }

    private View row(CompanyAdapter adapter, int position) {
        // Each call inflates and binds a new holder, so the rows checked share no view state.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(app), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.company_selected);
    }

    @Test
    public void theSelectedCompanyShowsTheTick() {
        ArrayList<CompanyDao> companies = new ArrayList<>();
        companies.add(company("a", "First"));
        companies.add(company("b", "Second"));
        CompanyAdapter adapter = new CompanyAdapter(app, companies, app, 1);
        adapter.setSelectedCompanyId("b");

        assertEquals(View.GONE, row(adapter, 0).getVisibility());
        assertEquals(View.VISIBLE, row(adapter, 1).getVisibility());
    }
}
