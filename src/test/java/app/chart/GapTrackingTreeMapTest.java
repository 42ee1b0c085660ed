/*
 * Checks that putting an existing key again replaces its value while index and positional lookups
 * stay consistent with the map's size.
 */
package app.chart;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GapTrackingTreeMapTest {

    @Test
    public void puttingAKeyAgainKeepsIndexLookupsInStepWithTheMap() {
        GapTrackingTreeMap<Double, String> map = new GapTrackingTreeMap<>();
        map.put(1.0, "a");
        map.put(2.0, "b");
        // Overwrites the value under key 2.0, so three keys remain and index 1 holds c.
        map.put(2.0, "c");
        map.put(3.0, "d");
        assertEquals(2, map.indexOfKey(3.0));
        assertEquals(Double.valueOf(3.0), map.keyAt(map.size() - 1));
        assertEquals("c", map.valueAt(1));
    }
}
