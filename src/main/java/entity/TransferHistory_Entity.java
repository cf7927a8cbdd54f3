/*
 * Holds one row of transfer history as ten string fields: reference, comment, debit, credit, date,
 * acting user, destination account ID and name, and old and new balances. Nothing is parsed, so
 * amounts and dates keep whatever text form a setter supplies. The class does not implement
 * Serializable, so it cannot be placed into a Bundle or Intent as a Serializable.
 */
package entity;

public class TransferHistory_Entity {

    public String getTR_REFNO() {
        return TR_REFNO;
    }

    public void setTR_REFNO(String value) {
        this.TR_REFNO = value;
    }

    String TR_REFNO;

    public String getTR_Comment() {
        return TR_Comment;
    }

    public void setTR_Comment(String value) {
        this.TR_Comment = value;
    }

    String TR_Comment;

    public String getTR_Debit() {
        return TR_Debit;
    }

    public void setTR_Debit(String value) {
        this.TR_Debit = value;
    }

    String TR_Debit;

    public String getTR_Credit() {
        return TR_Credit;
    }

    public void setTR_Credit(String value) {
        this.TR_Credit = value;
    }

    String TR_Credit;

    public String getTR_Date() {
        return TR_Date;
    }

    public void setTR_Date(String value) {
        this.TR_Date = value;
    }

    String TR_Date;

    public String getTR_ByUserName() {
        return TR_ByUserName;
    }

    public void setTR_ByUserName(String value) {
        this.TR_ByUserName = value;
    }

    String TR_ByUserName;

    public String getTR_DestinationAccountID() {
        return TR_DestinationAccountID;
    }

    public void setTR_DestinationAccountID(String value) {
        this.TR_DestinationAccountID = value;
    }

    String TR_DestinationAccountID;

    public String getTR_DestinationAccountName() {
        return TR_DestinationAccountName;
    }

    public void setTR_DestinationAccountName(String value) {
        this.TR_DestinationAccountName = value;
    }

    String TR_DestinationAccountName;

    public String getTR_OLDBalance() {
        return TR_OLDBalance;
    }

    public void setTR_OLDBalance(String value) {
        this.TR_OLDBalance = value;
    }

    String TR_OLDBalance;

    public String getTR_NEWBalance() {
        return TR_NEWBalance;
    }

    public void setTR_NEWBalance(String value) {
        this.TR_NEWBalance = value;
    }

    String TR_NEWBalance;


    /**
     * Sets eight of the ten fields to empty strings. TR_REFNO and TR_Comment stay null until their
     * setters run, so callers must null-check those two before using them.
     */
    public TransferHistory_Entity() {
        this.TR_Debit = "";
        this.TR_Credit = "";
        this.TR_Date = "";
        this.TR_ByUserName = "";
        this.TR_DestinationAccountID = "";
        this.TR_DestinationAccountName = "";
        this.TR_OLDBalance = "";
        this.TR_NEWBalance = "";
    }
}
