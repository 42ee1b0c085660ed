/*
 * Lazily creates one shared calculator; calcNetAmount subtracts the discount and a discount-scaled
 * tax from gross.
 */
package app.util;

public class AmountCalculator {
    public static AmountCalculator instance = null;

    private boolean enabled = false;
    private boolean debugEnabled = false;

    public static AmountCalculator getInstance(){
        if(AmountCalculator.instance != null){
            return AmountCalculator.instance;
        }else{
            AmountCalculator.instance = new AmountCalculator();
        }
        return AmountCalculator.instance;
    }

    public double calcNetAmount(double grossAmount, double taxAmount, double discountAmount){
        if(grossAmount == 0.0){
            return grossAmount - discountAmount - taxAmount;
        }else {
            // Tax is scaled by the share of gross left after the discount: gross 100, tax 10 and
            // discount 20 give 100 - 20 - 10 × 0.8 = 72. Zero gross skips the division and
            // subtracts the full tax.
            return grossAmount - discountAmount - taxAmount * ( 1.0 - discountAmount / grossAmount);
        }
    }

}
