/*
 * Computes rounded, evenly spaced axis tick values between two bounds. niceRange sizes a step with
 * niceStep from the span divided by the tick count and snaps both bounds inward to multiples of
 * that step. niceTicks then walks from the first tick to the last, cleaning each value through the
 * shared formatter.
 */
package app.chart;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AxisTicks {

    private static final NumberFormat formatter = NumberFormat.getNumberInstance();

    // Returns {first tick, last tick, step}, keeping the direction of the input range
    private static double[] niceRange(double low, double high, int maxTicks) {
        if (Math.abs(low-high) < 1e-7f) {
            return new double[] {low, low, 0};
        }
        boolean isReversed = false;
        if (low > high) {
            isReversed = true;
            double temp = high;
            high = low;
            low = temp;
        }

        double range = niceStep(Math.abs(low-high)/ (double)maxTicks);
        // The 1e-7 nudges keep bounds that are step multiples only up to rounding inside the
        // range: 0.3/0.1 is 2.9999999999999996, and without the nudge floor would give 0.2 instead
        // of 0.3.
        double rangeLow = Math.ceil(low / range - 1e-7) * range;
        double rangeHigh = Math.floor(high / range + 1e-7) * range;
        if (isReversed) {
            return new double[] {rangeHigh, rangeLow, -1*range};
        } else {
            return new double[] {rangeLow, rangeHigh, range};
        }
    }

    public static List<Double> niceTicks(double lowd, double highd, int nTicks) {
        List<Double> ticks = new ArrayList<>();
        if (nTicks <= 0) return ticks;
        formatter.setMaximumFractionDigits(5);
        double range[] = niceRange(lowd, highd, nTicks);
        // E.g. niceTicks(1, 9, 4): step niceStep(2) = 2 and range {2, 8, 2}, so round(6/2)+1 = 4
        // ticks: 2, 4, 6, 8. A zero span gives step 0, NaN rounds to 0, and the result is one tick
        // at low.
        int nticks = (int)Math.round((range[1] - range[0])/range[2]) + 1;
        for(int i=0;i<nticks;i++) {
            double d = range[0]+i*range[2];
            // Formatting to at most five fraction digits and parsing back strips drift such as
            // 0.30000000000000004 down to 0.3.
            String s = formatter.format(d);
            try {
                d = formatter.parse(s).doubleValue();
            } catch (ParseException e) {
            }
            ticks.add(d);
        }
        return ticks;
    }

    // Rounds the step up to 2, 5 or 10 times its power of ten
    private static double niceStep(double d) {
        double base;
        int exp = (int) Math.floor(Math.log10(d));
        double frac = d*Math.pow(10, -exp);
        if (frac > 5.f) {
            base = 10.f;
        } else if (frac > 2.f) {
            base = 5.f;
        } else if (frac > 1.f) {
            base = 2.f;
        } else {
            base = frac;
        }
        return base*Math.pow(10, exp);
    }

}
