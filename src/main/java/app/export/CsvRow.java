/*
 * Holds one report row as two separate sets of nine text fields. The CSV exporters fill column1 to
 * column9 and read them back to pass to CSVPrinter.printRecord. CsvListAdapter reads str1 to str9
 * to fill its cells. Nothing copies one set into the other, so setting column values leaves the
 * str fields null, and the reverse. Every field starts null, and the adapter shows a null str as
 * an empty cell.
 */
package app.export;

import app.util.AppUtils;

/**
 * One row of a report CSV: the exporters fill column1 to column9 with the values they write (an
 * amount in its stored form, "1234.50"), the preview fills str1 to str9 with the texts it reads back.
 */
public class CsvRow {
    /**
     * Each columnN has a String setter that stores the value as given, null included, and a double
     * setter that stores the text AppUtils.formatAmount makes from it. Java picks the overload by
     * the argument's static type, so a caller passing a getter's result gets the setter that
     * matches that getter's return type.
     */
    private String column1;
    public String getColumn1() { return column1; }
    public void setColumn1(String value) { column1 = value; }
    public void setColumn1(double value) { column1 = AppUtils.formatAmount(value); }
    private String column2;
    public String getColumn2() { return column2; }
    public void setColumn2(String value) { column2 = value; }
    public void setColumn2(double value) { column2 = AppUtils.formatAmount(value); }
    private String column3;
    public String getColumn3() { return column3; }
    public void setColumn3(String value) { column3 = value; }
    public void setColumn3(double value) { column3 = AppUtils.formatAmount(value); }
    private String column4;
    public String getColumn4() { return column4; }
    public void setColumn4(String value) { column4 = value; }
    public void setColumn4(double value) { column4 = AppUtils.formatAmount(value); }
    private String column5;
    public String getColumn5() { return column5; }
    public void setColumn5(String value) { column5 = value; }
    public void setColumn5(double value) { column5 = AppUtils.formatAmount(value); }
    private String column6;
    public String getColumn6() { return column6; }
    public void setColumn6(String value) { column6 = value; }
    public void setColumn6(double value) { column6 = AppUtils.formatAmount(value); }
    private String column7;
    public String getColumn7() { return column7; }
    public void setColumn7(String value) { column7 = value; }
    public void setColumn7(double value) { column7 = AppUtils.formatAmount(value); }
    private String column8;
    public String getColumn8() { return column8; }
    public void setColumn8(String value) { column8 = value; }
    public void setColumn8(double value) { column8 = AppUtils.formatAmount(value); }
    private String column9;
    public String getColumn9() { return column9; }
    public void setColumn9(String value) { column9 = value; }
    public void setColumn9(double value) { column9 = AppUtils.formatAmount(value); }

    /**
     * The str fields have only String setters. CsvListAdapter reads str1 to str9 in order but
     * fills only its first N cells, N being its column count, so str8 and str9 appear only in the
     * nine-column layout.
     */
    private String str1;
    public String getStr1() { return str1; }
    public void setStr1(String value) { str1 = value; }
    private String str2;
    public String getStr2() { return str2; }
    public void setStr2(String value) { str2 = value; }
    private String str3;
    public String getStr3() { return str3; }
    public void setStr3(String value) { str3 = value; }
    private String str4;
    public String getStr4() { return str4; }
    public void setStr4(String value) { str4 = value; }
    private String str5;
    public String getStr5() { return str5; }
    public void setStr5(String value) { str5 = value; }
    private String str6;
    public String getStr6() { return str6; }
    public void setStr6(String value) { str6 = value; }
    private String str7;
    public String getStr7() { return str7; }
    public void setStr7(String value) { str7 = value; }
    private String str8;
    public String getStr8() { return str8; }
    public void setStr8(String value) { str8 = value; }
    private String str9;
    public String getStr9() { return str9; }
    public void setStr9(String value) { str9 = value; }

    /** The row's name, which the preview table shows as the row header. */
    public String toCells() {
        // Only str1 is returned; the other eight fields play no part in the result.
        return str1;
    }
}
