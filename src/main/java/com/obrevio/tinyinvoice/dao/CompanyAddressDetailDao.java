package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * One row of the myAddressDetail table: a line of a company's address.
 */
public class CompanyAddressDetailDao implements Serializable {
    private String whichCompanyID;
    private String addressDetail;

    public String getWhichCompanyID() {
        return whichCompanyID;
    }

    public void setWhichCompanyID(String whichCompanyID) {
        this.whichCompanyID = whichCompanyID;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }
}
