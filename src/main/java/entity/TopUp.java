/*
 * Holds the result of one top-up sale as text fields: amount, new balance, expiry date, reference
 * numbers, subscriber and mobile numbers, and sold date and time. It also holds an optional
 * receipt image. It has no constructor of its own, so every field starts null until a setter runs.
 * Values are stored exactly as given, with no parsing or checking. TopUps keeps whole lists of
 * these objects.
 */
package entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class TopUp implements Serializable {

    /**
     * Amount and NewBalance are strings, so any arithmetic on them needs the caller to parse them
     * first; nothing here checks that they are numeric.
     */
    private String Amount;
    private String NewBalance;
    private String ExpiryDate;
    private String ReferenceNo;
    private String ZainReferenceNo;
    private String SubcriberNo;

    public String getSolddate() {
        return Solddate;
    }

    public void setSolddate(String value) {
        this.Solddate = value;
    }

    private String Solddate;

    public String getSoldtime() {
        return Soldtime;
    }

    public void setSoldtime(String value) {
        this.Soldtime = value;
    }

    private String Soldtime;

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String value) {
        this.MobileNo = value;
    }

    private String MobileNo;

    public Bitmap getReceipt() {
        return Receipt;
    }

    /**
     * Stores the caller's Bitmap by reference, so later changes the caller makes to that Bitmap
     * show up through getReceipt.
     */
    public void setReceipt(Bitmap receipt) {
        Receipt = receipt;
    }

    /**
     * Bitmap does not implement Serializable, so Java serialization of a TopUp leaves Receipt
     * out and a deserialized TopUp has none.
     */
    private transient Bitmap Receipt;

    public String getSubcriberNo() {
        return SubcriberNo;
    }

    public void setSubcriberNo(String value) {
        this.SubcriberNo = value;
    }


    public String getAmount() {
        return Amount;
    }

    public void setAmount(String value) {
        this.Amount = value;
    }

    public String getNewBalance() {
        return NewBalance;
    }

    public void setNewBalance(String value) {
        this.NewBalance = value;
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(String value) {
        this.ExpiryDate = value;
    }

    public String getReferenceNo() {
        return ReferenceNo;
    }

    public void setReferenceNo(String value) {
        this.ReferenceNo = value;
    }

    public String getZainReferenceNo() {
        return ZainReferenceNo;
    }

    public void setZainReferenceNo(String value) {
        this.ZainReferenceNo = value;
    }

}
