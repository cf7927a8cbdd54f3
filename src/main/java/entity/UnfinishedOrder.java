/*
 * Holds one unfinished order's user and account IDs, reference number, and requested, reserved and
 * reserved-amount totals, all as strings, in a Serializable bean.
 */
package entity;

import java.io.Serializable;

public class UnfinishedOrder implements Serializable {


    public String getUserID() {
        return UserID;
    }

    public void setUserID(String value) {
        this.UserID = value;
    }

    private String UserID;

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String value) {
        this.AccountID = value;
    }

    private String AccountID;

    public String getReferenceNo() {
        return ReferenceNo;
    }

    public void setReferenceNo(String value) {
        this.ReferenceNo = value;
    }

    private String ReferenceNo;


    /**
     * Totals are text, so comparing requested with reserved needs parsing by the caller; a plain
     * string comparison would put "10" before "9".
     */
    public String getTotalRequested() {
        return TotalRequested;
    }

    public void setTotalRequested(String value) {
        this.TotalRequested = value;
    }

    private String TotalRequested;

    public String getTotalReserved() {
        return TotalReserved;
    }

    public void setTotalReserved(String value) {
        this.TotalReserved = value;
    }

    private String TotalReserved;

    public String getTotalAmountReserved() {
        return TotalAmountReserved;
    }

    public void setTotalAmountReserved(String value) {
        this.TotalAmountReserved = value;
    }

    private String TotalAmountReserved;


    /**
     * Empties the reference number and the three totals. UserID and AccountID are not set here and
     * stay null until a setter gives them a value.
     */
    public UnfinishedOrder() {
        this.ReferenceNo = "";
        this.TotalRequested = "";
        this.TotalReserved = "";
        this.TotalAmountReserved = "";
    }

}
