package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the companyDetail table: a named detail field of a company and its content.
 */
public class CompanyDetailDao implements Serializable {
    private String detailName;
    private String belongComID;
    private String fieldContent;

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getBelongComID() {
        return belongComID;
    }

    public void setBelongComID(String belongComID) {
        this.belongComID = belongComID;
    }

    public String getFieldContent() {
        return fieldContent;
    }

    public void setFieldContent(String fieldContent) {
        this.fieldContent = fieldContent;
    }
}
