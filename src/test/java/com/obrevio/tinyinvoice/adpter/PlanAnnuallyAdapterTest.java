package com.obrevio.tinyinvoice.adpter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tinyinvoice.R;
import com.obrevio.tinyinvoice.dao.SubscriptionPlanDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The annual plans list shows a paid plan's card even when the store gave no discounted offer for
 * it, with the plain choose-plan button rather than a monthly price the plan does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanAnnuallyAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aPaidPlanWithoutADiscountedOfferStillShowsItsCard() {
        SubscriptionPlanDao plan = new SubscriptionPlanDao();
        plan.setType(2);
        plan.setYear(true);
        // The row must show the choose-plan text below rather than a monthly price, with these
        // prices set.
        plan.setPrice("$59.99");
        plan.setMonthPrice("$5.00");
        plan.setDiscountPrice("$60.00");
        ArrayList<SubscriptionPlanDao> plans = new ArrayList<>();
        plans.add(plan);
        PlanAnnuallyAdapter adapter = new PlanAnnuallyAdapter(context, plans, 0, false, 0L, null);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The RecyclerView is passed as parent so the inflated card gets list layout params.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);

        assertEquals(context.getString(R.string.choose_plan),
                ((TextView) holder.itemView.findViewById(R.id.choose_plan_text)).getText().toString());
    }
}
