/*
 * Declares the send-email request path and the payload it carries: a session token, the key of a
 * stored file, invoice header fields, contact addresses and a list of payment-history rows. Every
 * Bean field is set through a setter and none is read back except by toString. The objects
 * therefore act as outbound bodies whose field names become the keys when serialised by name.
 */
package com.obrevio.tinyinvoice.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class SendEmailApi implements IRequestApi {
    @NonNull
    @NotNull
    @Override
    public String getApi() {
        // No host is set here, so this path is joined to whichever server the request is sent
        // through.
        return "send-email";
    }

    public static final class Bean {

        private String sessionToken;
        /**
         * Shares its name with the field in GetUrlApi.Bean, so a key read from that reply can be
         * passed in unchanged.
         */
        private String fileS3Key;
        private String businessName;
        private String invoiceNumber;
        /**
         * A null list stays null rather than becoming empty; toString prints each row through
         * HistorieBean.toString.
         */
        private ArrayList<HistorieBean> paymentHistories;
        /**
         * Amounts are strings, so currency symbols, decimals and rounding are fixed by the caller
         * before sending; no arithmetic happens here.
         */
        private String totalAmount;
        private String emailTo;
        private String replyTo;
        private String phone;
        private String lang;
        /**
         * Like the other date here, a plain string in whatever format the caller supplies.
         */
        private String createDate;

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public void setEmailTo(String emailTo) {
            this.emailTo = emailTo;
        }

        public void setFileS3Key(String fileS3Key) {
            this.fileS3Key = fileS3Key;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setPaymentHistories(ArrayList<HistorieBean> paymentHistories) {
            this.paymentHistories = paymentHistories;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setReplyTo(String replyTo) {
            this.replyTo = replyTo;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        /**
         * Prints every field in declaration order, with unset fields shown as the text null.
         */
        @Override
        public String toString() {
            return "Bean{" +
                    "sessionToken='" + sessionToken + '\'' +
                    ", fileS3Key='" + fileS3Key + '\'' +
                    ", businessName='" + businessName + '\'' +
                    ", invoiceNumber='" + invoiceNumber + '\'' +
                    ", paymentHistories=" + paymentHistories +
                    ", totalAmount='" + totalAmount + '\'' +
                    ", emailTo='" + emailTo + '\'' +
                    ", replyTo='" + replyTo + '\'' +
                    ", phone='" + phone + '\'' +
                    ", lang='" + lang + '\'' +
                    ", createDate='" + createDate + '\'' +
                    '}';
        }

        /**
         * One payment row; like the outer Bean, it is filled through setters and read only by
         * toString.
         */
        public static final class HistorieBean {

            private String payDate;
            private String paymentMethod;
            private String notes;
            /**
             * Nothing here checks that the paid amounts of the rows add up to totalAmount.
             */
            private String paidAmount;

            public void setNotes(String notes) {
                this.notes = notes;
            }

            public void setPaidAmount(String paidAmount) {
                this.paidAmount = paidAmount;
            }

            public void setPayDate(String payDate) {
                this.payDate = payDate;
            }

            public void setPaymentMethod(String paymentMethod) {
                this.paymentMethod = paymentMethod;
            }

            @Override
            public String toString() {
                return "HistorieBean{" +
                        "payDate='" + payDate + '\'' +
                        ", paymentMethod='" + paymentMethod + '\'' +
                        ", notes='" + notes + '\'' +
                        ", paidAmount='" + paidAmount + '\'' +
                        '}';
            }
        }
    }
}
