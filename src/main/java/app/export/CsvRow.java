package app.export;

/**
 * One row of a report CSV: the exporters fill column1 to column9 with the values they write, the
 * preview fills str1 to str9 with the texts it reads back.
 */
public class CsvRow {
    private Object column1;
    public Object getColumn1() { return column1; }
    public void setColumn1(Object value) { column1 = value; }
    private Object column2;
    public Object getColumn2() { return column2; }
    public void setColumn2(Object value) { column2 = value; }
    private Object column3;
    public Object getColumn3() { return column3; }
    public void setColumn3(Object value) { column3 = value; }
    private Object column4;
    public Object getColumn4() { return column4; }
    public void setColumn4(Object value) { column4 = value; }
    private Object column5;
    public Object getColumn5() { return column5; }
    public void setColumn5(Object value) { column5 = value; }
    private Object column6;
    public Object getColumn6() { return column6; }
    public void setColumn6(Object value) { column6 = value; }
    private Object column7;
    public Object getColumn7() { return column7; }
    public void setColumn7(Object value) { column7 = value; }
    private Object column8;
    public Object getColumn8() { return column8; }
    public void setColumn8(Object value) { column8 = value; }
    private Object column9;
    public Object getColumn9() { return column9; }
    public void setColumn9(Object value) { column9 = value; }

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
        return str1;
    }
}
