/*
 * Serializable holder for a balance result: an amount, an error description, a language value, and
 * messages in MsgAr and MsgEn, all kept as strings.
 */
package entity;

import java.io.Serializable;

public class Balance implements Serializable {

    /**
     * Every field starts as an empty string, so a getter returns null only after its setter has
     * stored null.
     */
    private String ErrorDesc      = "";
    private String Amount         = "";
    private String Lang           = "";
    private String MsgAr     = "";
    private String MsgEn       = "";

    public Balance() {
        ErrorDesc      = "";
    }

    public String getMsgEn() {
        return MsgEn;
    }



    public void setMsgEn(String msgen) {
        MsgEn = msgen;
    }



    public String getMsgAr() {
        return MsgAr;
    }



    public void setMsgAr(String msgar) {
        MsgAr = msgar;
    }



    public String getLang() {
        return Lang;
    }



    public void setLang(String lang) {
        Lang = lang;
    }



    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }

}
