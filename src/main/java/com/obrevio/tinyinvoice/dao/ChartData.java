/*
 * Serializable value holder for one chart bar: a name, a year kept as a string, and two ints,
 * progress and tag. No range checks are made; the ints default to 0 and the strings to null.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One bar of the dashboard chart.
 */
public class ChartData implements Serializable {
    private String name;
    private String year;
    private int progress;
    private int tag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
