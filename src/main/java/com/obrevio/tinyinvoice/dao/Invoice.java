package com.obrevio.tinyinvoice.dao;

import java.io.Serializable;

/**
 * Holders for the parts of an invoice that its screens edit one at a time.
 */
public class Invoice {

    /**
     * The invoice's number, dates, terms and PO number as its time screen edits them.
     */
    public static class InvoiceDetailDao implements Serializable {
        /**
         * As a static nested class, this serializes without the outer Invoice, which is not
         * Serializable.
         */
        private String invoice_number;
        /**
         * The dates are long values that read 0 until set. sortDate is set on its own and is not
         * derived from invoice_date.
         */
        private long invoice_date;
        private long invoice_due;
        private String invoice_Terms;
        private String po_number;
        private long sortDate;

        public void setInvoice_number(String invoice_number) {
            this.invoice_number = invoice_number;
        }

        public void setInvoice_date(long invoice_date) {
            this.invoice_date = invoice_date;
        }

        public void setInvoice_due(long invoice_due) {
            this.invoice_due = invoice_due;
        }

        public void setInvoice_Terms(String invoice_Terms) {
            this.invoice_Terms = invoice_Terms;
        }

        public void setPo_number(String po_number) {
            this.po_number = po_number;
        }

        public void setSortDate(long sortDate) {
            this.sortDate = sortDate;
        }
    }
}
