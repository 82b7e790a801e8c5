/*
 * Plain holder for one payment record. PaymentStore fills it from a database row,
 * PaymentListAdapter displays it and PaymentClickListener passes its id, amount, reference number
 * and user id on to the webview activity. Amount, date and status are kept as the raw strings from
 * storage.
 */
package com.payment;

public class Payment {
    private String confirmationNumber;

    /**
     * This is the row key that PaymentStore uses for lookups and upserts.
     */
    private int id;

    private String description;

    private String amount;

    /**
     * The string is in the stored pattern that PaymentListAdapter.formatDate parses for display.
     */
    private String date;

    /**
     * PaymentListAdapter compares this text, ignoring case, with the pending, paid and failed
     * resource strings to choose the row's button and badge.
     */
    private String status;

    private String title;

    private String referenceNumber;

    private int userId;

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setConfirmationNumber(String confirmationNumber) {

        this.confirmationNumber = confirmationNumber;
    }

    public String getDescription() {

        return description;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return this.userId;
    }

}
