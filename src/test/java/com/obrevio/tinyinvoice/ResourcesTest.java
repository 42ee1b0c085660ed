/*
 * Checks, under a plain android.app.Application, that the resource IDs and layouts the app's code
 * depends on still resolve as the code expects. One test walks two parallel arrays. Each literal
 * integer ID must resolve to the drawable entry name at the same index and must load as a
 * drawable. The other test inflates four layouts under the app theme and checks that each view
 * looked up by ID has the expected widget class.
 */
package com.obrevio.tinyinvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.obrevio.tinyinvoice.view.TouchHorizontalScrollView;
import com.obrevio.tinyinvoice.view.TouchRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application keeps the app's own start-up code out of tests that only touch resources.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    /** The code names these drawables by number; each must stay the drawable it stands for. */
    @Test
    public void literalDrawableIdsKeepTheirDrawables() {
        // ids[i] pairs with names[i]. The loop runs over ids.length, so a shorter names array
        // throws ArrayIndexOutOfBoundsException, while extra names are never checked. Add or
        // remove both entries together and in the same position.
        int[] ids = {2131230864, 2131230870, 2131230871, 2131230872, 2131230873, 2131230881, 2131230908,
                2131230909, 2131231001, 2131231004, 2131231031, 2131231043, 2131231059, 2131231157, 2131231158,
                2131231159, 2131231160, 2131231199, 2131231214, 2131231277, 2131231278, 2131231325, 2131231342,
                2131231362, 2131231363, 2131231364, 2131231365, 2131231372, 2131231377, 2131231408, 2131231409,
                2131231462, 2131231472, 2131231473, 2131231474, 2131231580};
        String[] names = {"btn_back", "statistical_on", "statistical_on_pad", "statistical_off",
                "statistical_off_pad", "business_no_logo", "dialog_ladder_gift_unchecked",
                "dialog_ladder_gift_expired", "delete_icon", "swipe_delete", "email", "expense_attach_icon", "export",
                "history_opened", "history_paid", "history_sent", "history_sms", "gmail_attachment_default",
                "ic_notification", "invoice_icon_unpaid", "invoice_icon_paid", "no_logo", "openin",
                "attachment_missing", "plan_feature_lite", "plan_feature_unlimited", "plan_feature_business",
                "preview", "print", "sort_descending", "sort_ascending", "share", "switch_off",
                "signature_placeholder", "switch_on", "expense_add_icon"};
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int i = 0; i < ids.length; i++) {
            // Comparing type and entry name catches an ID that now points at a different resource,
            // even one that would still load without error.
            assertEquals("drawable/" + names[i], res.getResourceTypeName(ids[i]) + "/" + res.getResourceEntryName(ids[i]));
            // A null theme is passed, so the drawable must load without theme attributes.
            assertNotNull(res.getDrawable(ids[i], null));
        }
        // the notification icon and the missing-attachment image are decoded as bitmaps
        assertNotNull(BitmapFactory.decodeResource(res, 2131231214));
        assertNotNull(BitmapFactory.decodeResource(res, 2131231362));
    }

    @Test
    public void layoutsHoldTheViewsTheCodeFinds() {
        // The application context is wrapped in R.style.AppTheme so themed widgets such as
        // SwitchMaterial inflate the same way they do in the app.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null parent the layout is inflated unattached; it is used only for ID lookups.
        View setting = inflater.inflate(R.layout.activity_setting, null);
        // instanceof is false for a null result. Each check therefore fails both when the ID has
        // gone from the layout and when the widget class has changed.
        assertTrue(setting.findViewById(R.id.switch_shipping_fields) instanceof SwitchMaterial);
        assertTrue(setting.findViewById(R.id.tv_language) instanceof TextView);
        View sales = inflater.inflate(R.layout.activity_sales_by_day, null);
        assertTrue(sales.findViewById(R.id.setting_mouth) instanceof NumberPicker);
        assertTrue(sales.findViewById(R.id.salesbydaydatalistview) instanceof ListView);
        assertTrue(sales.findViewById(R.id.horizontalScrollview) instanceof TouchHorizontalScrollView);
        assertTrue(sales.findViewById(R.id.textview_name1_l) instanceof TouchRelativeLayout);
        View address = inflater.inflate(R.layout.activity_address, null);
        assertTrue(address.findViewById(R.id.address_edit1) instanceof EditText);
        View row = inflater.inflate(R.layout.dialog_items_layout, null);
        assertTrue(row.findViewById(R.id.dialog_tv) instanceof TextView);
    }
}
