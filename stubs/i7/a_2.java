// Stand-in for i7.a_2 (AChartEngine's CategorySeries under its shortened name): named values of a pie.
package i7;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    protected final List<String> categories = new ArrayList<>();
    protected final List<Double> values = new ArrayList<>();

    public void a(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
