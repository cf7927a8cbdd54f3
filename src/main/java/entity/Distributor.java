/*
 * Serializable record of one distributor's ID, NameEn, NameAr and mobile number, each with a
 * getter and a setter. Distributors keeps a list of these records.
 */
package entity;

import java.io.Serializable;

public class Distributor implements Serializable {

    /**
     * None of these fields has a default, so each one is null until it is set.
     */
    private String ID;
    private String NameEn;
    private String NameAr;
    private String MobileNo;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNameEn() {
        return NameEn;
    }

    public void setNameEn(String nameEn) {
        NameEn = nameEn;
    }

    public String getNameAr() {
        return NameAr;
    }

    public void setNameAr(String nameAr) {
        NameAr = nameAr;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }
}
