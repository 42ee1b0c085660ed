// Stand-in for j7.b_2 (AChartEngine's DefaultRenderer under its shortened name): the slice renderers and the chart settings, held as given (shortened setter names as the callers use them).
package j7;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    final List<c_2> renderers = new ArrayList<>();
    private final boolean[] flags = new boolean[7];
    private float labelsTextSize;
    private int labelsColor;
    private int startAngle;

    public void a(c_2 renderer) {
        renderers.add(renderer);
    }

    public int getColor(int index) {
        return renderers.isEmpty() ? 0xff888888 : renderers.get(index % renderers.size()).color;
    }

    public void h0(boolean value) {
        flags[0] = value;
    }

    public void g0(boolean x, boolean y) {
        flags[1] = x;
        flags[2] = y;
    }

    public void k0(boolean value) {
        flags[3] = value;
    }

    public void Z(boolean value) {
        flags[4] = value;
    }

    public void U(boolean value) {
        flags[5] = value;
    }

    public void T(boolean value) {
        flags[6] = value;
    }

    public void W(float size) {
        labelsTextSize = size;
    }

    public void V(int color) {
        labelsColor = color;
    }

    public void a0(int angle) {
        startAngle = angle;
    }
}
