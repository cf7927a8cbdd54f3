/*
 * Holds one statement line as eleven strings: comment, reference number, TID, service name,
 * destination account name and ID, user name, date-time, computed balance, credit and debit. Each
 * field has a getter and a setter, starts as an empty string, and is stored as given, without
 * parsing or validation.
 */
package entity;

public class Balance_Statement_Entity {
    /**
     * The empty-string defaults mean an unset field reads as empty text, not null.
     */
    String TR_Comment = "";
    String TR_REFNO = "";
    String TR_TID = "";
    String TR_ServiceName = "";
    String TR_DestinationAccountName = "";
    String TR_DestinationAccountID = "";
    String TR_ByUserName = "";
    /**
     * The date and the time share one string, kept in whatever format the setter receives.
     */
    String TR_DateTime = "";
    /**
     * CalcBalance, Credit and Debit are text. Nothing here computes CalcBalance from Credit and
     * Debit; it is stored exactly as set.
     */
    String TR_CalcBalance = "";
    String TR_Credit = "";
    String TR_Debit = "";




    public String getTR_Debit() {
        return TR_Debit;
    }

    public void setTR_Debit(String TR_Debit) {
        this.TR_Debit = TR_Debit;
    }

    public String getTR_Credit() {
        return TR_Credit;
    }

    public void setTR_Credit(String TR_Credit) {
        this.TR_Credit = TR_Credit;
    }

    public String getTR_CalcBalance() {
        return TR_CalcBalance;
    }

    public void setTR_CalcBalance(String TR_CalcBalance) {
        this.TR_CalcBalance = TR_CalcBalance;
    }

    public String getTR_DateTime() {
        return TR_DateTime;
    }

    public void setTR_DateTime(String TR_DateTime) {
        this.TR_DateTime = TR_DateTime;
    }

    public String getTR_ByUserName() {
        return TR_ByUserName;
    }

    public void setTR_ByUserName(String TR_ByUserName) {
        this.TR_ByUserName = TR_ByUserName;
    }

    public String getTR_DestinationAccountID() {
        return TR_DestinationAccountID;
    }

    public void setTR_DestinationAccountID(String TR_DestinationAccountID) {
        this.TR_DestinationAccountID = TR_DestinationAccountID;
    }

    public String getTR_DestinationAccountName() {
        return TR_DestinationAccountName;
    }

    public void setTR_DestinationAccountName(String TR_DestinationAccountName) {
        this.TR_DestinationAccountName = TR_DestinationAccountName;
    }

    public String getTR_ServiceName() {
        return TR_ServiceName;
    }

    public void setTR_ServiceName(String TR_ServiceName) {
        this.TR_ServiceName = TR_ServiceName;
    }

    public String getTR_TID() {
        return TR_TID;
    }

    public void setTR_TID(String TR_TID) {
        this.TR_TID = TR_TID;
    }

    public String getTR_REFNO() {
        return TR_REFNO;
    }

    public void setTR_REFNO(String TR_REFNO) {
        this.TR_REFNO = TR_REFNO;
    }

    public String getTR_Comment() {
        return TR_Comment;
    }

    public void setTR_Comment(String TR_Comment) {
        this.TR_Comment = TR_Comment;
    }
}
