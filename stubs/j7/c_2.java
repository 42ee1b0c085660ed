// Stand-in for j7.c_2 (AChartEngine's SimpleSeriesRenderer under its shortened name): the colour of one slice.
package j7;

public class c_2 {
    int color;

    public void j(int color) {
        this.color = color;
    }
}
