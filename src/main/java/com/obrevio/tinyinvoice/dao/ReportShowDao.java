/*
 * Holds up to nine text cells of one displayed report row, string1 leftmost and string9 rightmost,
 * each with a plain getter and setter. The class gives no cell a fixed meaning, so what each
 * position holds is set by the code that fills and reads the row, and both sides must agree on the
 * order.
 */
package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of a report table as shown: its cells as text, left to right.
 */
public class ReportShowDao implements Serializable {
    /**
     * Cells never set stay null, so unused trailing columns read null rather than empty text.
     */
    private String string1;
    private String string2;
    private String string3;
    private String string4;
    private String string5;
    private String string6;
    private String string7;
    private String string8;
    private String string9;

    public String getString1() {
        return string1;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public String getString2() {
        return string2;
    }

    public void setString2(String string2) {
        this.string2 = string2;
    }

    public String getString3() {
        return string3;
    }

    public void setString3(String string3) {
        this.string3 = string3;
    }

    public String getString4() {
        return string4;
    }

    public void setString4(String string4) {
        this.string4 = string4;
    }

    public String getString5() {
        return string5;
    }

    public void setString5(String string5) {
        this.string5 = string5;
    }

    public String getString6() {
        return string6;
    }

    public void setString6(String string6) {
        this.string6 = string6;
    }

    public String getString7() {
        return string7;
    }

    public void setString7(String string7) {
        this.string7 = string7;
    }

    public String getString8() {
        return string8;
    }

    public void setString8(String string8) {
        this.string8 = string8;
    }

    public String getString9() {
        return string9;
    }

    public void setString9(String string9) {
        this.string9 = string9;
    }
}
