/*
 * Holds one voucher language entry: an ID, English and Arabic names and a mobile number, all
 * strings. There is no constructor, so all four start null until set.
 */
package entity;

import java.io.Serializable;

public class VoucherLanguage implements Serializable {

    public String getID() {
        return ID;
    }

    public void setID(String value) {
        this.ID = value;
    }

    private String ID;

    public String getNameEn() {
        return NameEn;
    }

    public void setNameEn(String value) {
        this.NameEn = value;
    }

    private String NameEn;

    public String getNameAr() {
        return NameAr;
    }

    public void setNameAr(String value) {
        this.NameAr = value;
    }

    private String NameAr;

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String value) {
        this.MobileNo = value;
    }

    private String MobileNo;
}
