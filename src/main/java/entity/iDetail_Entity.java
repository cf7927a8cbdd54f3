/*
 * Holds one sold item's serial number, denomination and sales time as strings. The constructor
 * sets all three to empty strings, so none of them starts null.
 */
package entity;

public class iDetail_Entity {


    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String value) {
        this.SerialNo = value;
    }

    String SerialNo;

    /**
     * Denomination is kept as text, and nothing here checks that it is numeric.
     */
    public String getDenomination() {
        return Denomination;
    }

    public void setDenomination(String value) {
        this.Denomination = value;
    }

    String Denomination;

    public String getSalesTime() {
        return SalesTime;
    }

    public void setSalesTime(String value) {
        this.SalesTime = value;
    }

    String SalesTime;


    public iDetail_Entity() {
        SerialNo = "";
        Denomination = "";
        SalesTime = "";
    }
}
