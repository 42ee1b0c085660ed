// Stand-in for org.achartengine.model.CategorySeries (AChartEngine): named values of a pie.
package org.achartengine.model;

public class CategorySeries extends i7.a_2 {
    private final String title;

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        a(category, value);
    }

    public void clear() {
        categories.clear();
        values.clear();
    }
}
