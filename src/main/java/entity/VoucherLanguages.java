/*
 * Groups VoucherLanguage entries with a change date and an error description in one Serializable
 * reply.
 */
package entity;

import java.io.Serializable;
import java.util.ArrayList;

public class VoucherLanguages implements Serializable {


    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String value) {
        this.ErrorDesc = value;
    }

    private String ErrorDesc;

    public String getChangeDate() {
        return ChangeDate;
    }

    public void setChangeDate(String value) {
        this.ChangeDate = value;
    }

    private String ChangeDate;

    public ArrayList<VoucherLanguage> getVoucherLanguage() {
        return VoucherLanguage;
    }

    public void setVoucherLanguage(ArrayList<VoucherLanguage> value) {
        this.VoucherLanguage = value;
    }

    private ArrayList<VoucherLanguage> VoucherLanguage;


    /**
     * Sets only the two strings. The VoucherLanguage list stays null until setVoucherLanguage is
     * called, so callers must check it before iterating.
     */
    public VoucherLanguages() {
        ErrorDesc = "";
        ChangeDate = "";
    }


}
