package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;
import java.util.List;

/**
 * A header of a grouped invoice list (such as a month) with the invoices under it.
 */
public class InvoiceGroupDao implements Serializable {
    private String name;
    private boolean expanded;
    /**
     * Serializing this group also serializes the list, so the list and each InvoiceDao in it must
     * be Serializable.
     */
    private List<InvoiceDao> invoiceDaoList;

    public String getName() {
        return name;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public List<InvoiceDao> getInvoiceDaoList() {
        return invoiceDaoList;
    }
}
