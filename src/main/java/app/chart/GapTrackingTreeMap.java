package app.chart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * TreeMap that also records keys in insertion order and the largest gap between the two most
 * recent keys; keys must be Double for the gap to work.
 */
public class GapTrackingTreeMap<K,V> extends TreeMap<K,V> {

    private double maxGap;

    public GapTrackingTreeMap(){
        super();
        maxGap = 0.0;
    }
    
    // Keys in insertion order, used for index based lookups
    private final List<K> keyList = new ArrayList<K>();

    /**
     * Compares only the last two keys added, so the stored maximum ignores earlier neighbours and
     * sort order; fewer than two keys resets it to zero.
     */
    private void updateMaxGap() {
        int sz = keyList.size();
        if (sz < 2) {
            maxGap = 0.0;
        } else {
            //noinspection unchecked
            double gap =  ((Double) keyList.get(sz-1)).doubleValue() - ((Double) keyList.get(sz-2)).doubleValue();
            if (Math.abs(gap) > maxGap) {
                //noinspection unchecked
                gap =  ((Double) keyList.get(sz-1)).doubleValue() - ((Double) keyList.get(sz-2)).doubleValue();
                maxGap = Math.abs(gap);
            }
        }
    }
    /**
     * Indexes by insertion order, not by the sorted order of the map.
     */
    public V valueAt(int index) {
        return get(keyList.get(index));
    }

    @Override
    public void clear() {
        // Runs before the lists are emptied, so the gap measured from the old keys is kept after
        // clearing.
        updateMaxGap();
        super.clear();
        keyList.clear();
    }

    @Override
    public V put(K key, V val) {
        // A key that is already present keeps its place in the list, so the list stays in step
        // with the map.
        if (!containsKey(key)) {
            keyList.add(key);
        }
        updateMaxGap();
        return super.put(key, val);
    }

    public int indexOfKey(K key) {
        // A null comparator means natural ordering, and the result is valid only if keys went in
        // ascending order; a missing key gives a negative insertion point.
        return Collections.binarySearch(keyList, key, null);
    }

    public K keyAt(int index) {
        return keyList.get(index);
    }

}
