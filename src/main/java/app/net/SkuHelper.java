/*
 * Maps an old and new subscription sku plus a mode number to the proration mode that
 * BillingAvailability passes to its plan-change launches, and holds the known sku ids by type.
 * canReplaceSku decides which changes qualify under mode 0, while modes 1 and 2 accept only
 * plus-to-pro moves within the A or the B skus respectively. The immediate and deferred lookups
 * apply the same tests and differ only in the number returned on a match, 4 or 6. Every other
 * combination, and any mode other than 0, 1 or 2, yields 1.
 */
package app.net;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static constants and static methods.
 */
public final class SkuHelper {
    public static final String INV_SUB_MONTHLY = "inv_sub_monthly";
    public static final String INV_SUB_YEARLY = "inv_sub_yearly";
    public static final String INV_PRO_MONTHLY = "inv_pro_monthly";
    public static final String INV_PRO_YEARLY = "inv_pro_yearly";
    public static final String INV_PRO_5_MTHLY = "inv_pro_5_mthly";
    public static final String INV_PRO_5_YRLY = "inv_pro_5_yrly";
    public static final String INV_PLUS_MONTHLY_OLD = "inv_plus_old_monthly";
    public static final String INV_PLUS_YEARLY_OLD = "inv_plus_old_yearly";
    public static final String INV_PLUS_MONTHLY = "inv_plus_monthly";
    public static final String INV_PLUS_YEARLY = "inv_plus_yearly";
    public static final String INV_PRO_MONTHLY_A = "inv_pro_monthly_a";
    public static final String INV_PRO_YEARLY_A = "inv_pro_yearly_a";
    public static final String INV_PLUS_MONTHLY_A = "inv_plus_monthly_a";
    public static final String INV_PLUS_YEARLY_A = "inv_plus_yearly_a";
    public static final String INV_PRO_MONTHLY_B = "inv_pro_monthly_b";
    public static final String INV_PRO_YEARLY_B = "inv_pro_yearly_b";
    public static final String INV_PLUS_MONTHLY_B = "inv_plus_monthly_b";
    public static final String INV_PLUS_YEARLY_B = "inv_plus_yearly_b";
    public static final String INV_GAS = "gas";
    public static final String INV_PREM = "premium";
    /**
     * Listed in subscriptionSkus, so it is returned among the subscription ids by getSkus.
     */
    public static final String SHOW_ORIGINAL_PRICE = "show_original_price";

    /**
     * The list returned by getSkus and getSkusByType for "inapp".
     */
    private static final String[] inAppSkus = new String[]{INV_GAS, INV_PREM};
    /**
     * Has twenty entries, including a literal "inv_pro_5" that has no constant and the
     * SHOW_ORIGINAL_PRICE id.
     */
    private static final String[] subscriptionSkus = new String[]{
            INV_SUB_MONTHLY,
            INV_SUB_YEARLY,
            INV_PRO_MONTHLY,
            INV_PRO_YEARLY,
            INV_PLUS_MONTHLY_OLD,
            INV_PLUS_YEARLY_OLD,
            INV_PLUS_MONTHLY,
            INV_PLUS_YEARLY,
            INV_PRO_MONTHLY_A,
            INV_PRO_YEARLY_A,
            INV_PLUS_MONTHLY_A,
            INV_PLUS_YEARLY_A,
            INV_PRO_MONTHLY_B,
            INV_PRO_YEARLY_B,
            INV_PLUS_MONTHLY_B,
            INV_PLUS_YEARLY_B,
            "inv_pro_5",
            INV_PRO_5_MTHLY,
            INV_PRO_5_YRLY,
            SHOW_ORIGINAL_PRICE
    };

    /**
     * The four A-suffixed pro and plus skus.
     */
    private static final String[] variantASkus = new String[]{
            INV_PRO_MONTHLY_A,
            INV_PRO_YEARLY_A,
            INV_PLUS_MONTHLY_A,
            INV_PLUS_YEARLY_A,
    };

    /**
     * The four B-suffixed pro and plus skus.
     */
    private static final String[] variantBSkus = new String[]{
            INV_PRO_MONTHLY_B,
            INV_PRO_YEARLY_B,
            INV_PLUS_MONTHLY_B,
            INV_PLUS_YEARLY_B,
    };

    /**
     * Checks run in order, and the first match returns true. Any change away from a pro_5 sku
     * qualifies. Monthly and yearly swaps qualify within the same family and suffix: plain pro,
     * plain plus, A pro, A plus, B pro or B plus. The last check covers moves from the plus skus,
     * including the old ones, to pro skus. For example, inv_pro_monthly to inv_pro_yearly is true,
     * while inv_pro_monthly to inv_plus_monthly matches nothing and returns false.
     */
    private static boolean canReplaceSku(String oldSku, String newSku) {
        if (SkuHelper.INV_PRO_5_YRLY.equals(oldSku) && SkuHelper.INV_PRO_5_MTHLY.equals(newSku) ||
                SkuHelper.INV_PRO_5_MTHLY.equals(oldSku) && SkuHelper.INV_PRO_5_YRLY.equals(newSku)) {
            return true;
        }
        // Matches on the old sku alone, so inv_pro_5_mthly to any new sku returns true.
        if (SkuHelper.INV_PRO_5_MTHLY.equals(oldSku) || SkuHelper.INV_PRO_5_YRLY.equals(oldSku)) {
            return true;
        }
        if (
                (SkuHelper.INV_PRO_YEARLY.equals(oldSku)||SkuHelper.INV_PRO_MONTHLY.equals(oldSku))
                        &&
                (SkuHelper.INV_PRO_YEARLY.equals(newSku)||SkuHelper.INV_PRO_MONTHLY.equals(newSku))
        ) {
            return true;
        }

        if (
                (SkuHelper.INV_PLUS_YEARLY.equals(oldSku) ||SkuHelper.INV_PLUS_MONTHLY.equals(oldSku)) &&
                        (SkuHelper.INV_PLUS_YEARLY.equals(newSku) || SkuHelper.INV_PLUS_MONTHLY.equals(newSku))
        ){
            return true;
        }

        if (
                (SkuHelper.INV_PRO_YEARLY_B.equals(oldSku)||SkuHelper.INV_PRO_MONTHLY_B.equals(oldSku))
                        &&
                        (SkuHelper.INV_PRO_YEARLY_B.equals(newSku)||SkuHelper.INV_PRO_MONTHLY_B.equals(newSku))
        ) {
            return true;
        }

        if (
                (SkuHelper.INV_PLUS_YEARLY_B.equals(oldSku) ||SkuHelper.INV_PLUS_MONTHLY_B.equals(oldSku)) &&
                        (SkuHelper.INV_PLUS_YEARLY_B.equals(newSku) || SkuHelper.INV_PLUS_MONTHLY_B.equals(newSku))
        ){
            return true;
        }

        if (
                (SkuHelper.INV_PRO_YEARLY_A.equals(oldSku)||SkuHelper.INV_PRO_MONTHLY_A.equals(oldSku))
                        &&
                        (SkuHelper.INV_PRO_YEARLY_A.equals(newSku)||SkuHelper.INV_PRO_MONTHLY_A.equals(newSku))
        ) {
            return true;
        }

        if (
                (SkuHelper.INV_PLUS_YEARLY_A.equals(oldSku) ||SkuHelper.INV_PLUS_MONTHLY_A.equals(oldSku)) &&
                        (SkuHelper.INV_PLUS_YEARLY_A.equals(newSku) || SkuHelper.INV_PLUS_MONTHLY_A.equals(newSku))
        ){
            return true;
        }
        if (
                (SkuHelper.INV_PLUS_MONTHLY.equals(oldSku) ||
                        SkuHelper.INV_PLUS_YEARLY.equals(oldSku)||
                        SkuHelper.INV_PLUS_MONTHLY_OLD.equals(oldSku) ||
                        SkuHelper.INV_PLUS_YEARLY_OLD.equals(oldSku)||
                SkuHelper.INV_PLUS_MONTHLY_A.equals(oldSku) ||
                SkuHelper.INV_PLUS_YEARLY_A.equals(oldSku)||
                        SkuHelper.INV_PLUS_MONTHLY_B.equals(oldSku) ||
                        SkuHelper.INV_PLUS_YEARLY_B.equals(oldSku)
                 ) &&
                        (
                                SkuHelper.INV_PRO_MONTHLY.equals(newSku) || SkuHelper.INV_PRO_YEARLY.equals(newSku)
                        ) ||
                        SkuHelper.INV_PRO_MONTHLY_B.equals(newSku) || SkuHelper.INV_PRO_YEARLY_B.equals(newSku)||
                        SkuHelper.INV_PRO_MONTHLY_A.equals(newSku) || SkuHelper.INV_PRO_YEARLY_A.equals(newSku)
        ){
            return true;
        }
        return false;
    }

    /**
     * equals is always called on a constant, so null skus just fail to match and never throw. For
     * example, mode 1 with inv_plus_yearly_a to inv_pro_monthly_a returns 4, while the same pair
     * under mode 2 returns 1 because mode 2 checks only the B skus.
     */
    public static int getImmediateProrationMode(String oldSku, String newSku, int immediateProrationMode) {

        switch (immediateProrationMode) {
            case 0:
                // Mode 0 defers to canReplaceSku, so inv_pro_yearly to inv_pro_monthly gives 4 and
                // inv_pro_monthly to inv_plus_monthly gives 1.
                if (canReplaceSku(oldSku, newSku)){
                    return 4;
                }else {
                    return 1;
                }
            case 1:
                if ((SkuHelper.INV_PLUS_MONTHLY_A.equals(oldSku) ||
                        SkuHelper.INV_PLUS_YEARLY_A.equals(oldSku)) &&
                        (
                                SkuHelper.INV_PRO_MONTHLY_A.equals(newSku) ||
                                        SkuHelper.INV_PRO_YEARLY_A.equals(newSku)

                        )
                ) {
                    return 4;
                }else {
                    return 1;
                }
            case 2:
                if ((SkuHelper.INV_PLUS_MONTHLY_B.equals(oldSku) ||
                        SkuHelper.INV_PLUS_YEARLY_B.equals(oldSku)) &&
                        (
                                SkuHelper.INV_PRO_MONTHLY_B.equals(newSku) ||
                                        SkuHelper.INV_PRO_YEARLY_B.equals(newSku)

                        )
                ) {
                    return 4;
                }else {
                    return 1;
                }

        }

        // fallback in case the above changes
        return 1;
    }

    /**
     * Applies the same tests as getImmediateProrationMode but returns 6 on a match.
     * launchSubscriptionPurchase keeps 6, and the immediate path in launchSkuChange keeps 4. For
     * example, mode 0 with inv_pro_5_mthly to any sku gives 6.
     */
    public static int getDeferredProrationMode(String oldSku, String newSku, int immediateProrationMode) {

        switch (immediateProrationMode) {
            case 0:
                if (canReplaceSku(oldSku, newSku)){
                    return 6;
                }else {
                    return 1;
                }
            case 1:
                if ((SkuHelper.INV_PLUS_MONTHLY_A.equals(oldSku) ||
                        SkuHelper.INV_PLUS_YEARLY_A.equals(oldSku)) &&
                        (
                                SkuHelper.INV_PRO_MONTHLY_A.equals(newSku) ||
                                        SkuHelper.INV_PRO_YEARLY_A.equals(newSku)

                        )
                ) {
                    return 6;
                }else {
                    return 1;
                }
            case 2:
                // Mode 2 matches only B plus to B pro, so inv_plus_monthly_a to inv_pro_yearly_a
                // falls to 1 here.
                if ((SkuHelper.INV_PLUS_MONTHLY_B.equals(oldSku) ||
                        SkuHelper.INV_PLUS_YEARLY_B.equals(oldSku)) &&
                        (
                                SkuHelper.INV_PRO_MONTHLY_B.equals(newSku) ||
                                        SkuHelper.INV_PRO_YEARLY_B.equals(newSku)

                        )
                ) {
                    return 6;
                }else {
                    return 1;
                }

        }

        // fallback in case the above changes
        return 1;
    }

    /**
     * Returns the skus for the given type.
     * @param type "inapp" for the in-app skus, anything else for the subscription skus.
     */
    public static final List<String> getSkus(String type) {
        // Arrays.asList wraps the shared static array, so the list has a fixed size and any set()
        // on it changes the array that later calls also see.
        return type == "inapp" ? Arrays.asList(inAppSkus) : Arrays.asList(subscriptionSkus);
    }

    /**
     * Returns the skus for the given type.
     * @param type "inapp" for the in-app skus, anything else for the subscription skus.
     */
    public static final List<String> getSkusByType(String type) {
        // Same body and result as getSkus, including the shared array behind the returned list.
        return type == "inapp" ? Arrays.asList(inAppSkus) : Arrays.asList(subscriptionSkus);
    }

}
