/*
 * Holds one balance request's details as plain strings: ids, requester, updater, date, time,
 * amount, reference number, status, rejection reason, and balances before and after. Each field
 * has a getter and a setter, with no checks or conversion.
 */
package entity;

public class BalanceRequestInfo {

    /**
     * Only AccountName has a field initializer. The constructor resets it and sets every other
     * field to an empty string.
     */
    String AccountName ="";

    String reqid;
    String reqMID;
    String reqMName;
    String reqByUser;
    String reqUpdatedBy;
    String reqdate;
    String reqtime;
    /**
     * The amount is a string, and no numeric check is made when it is set.
     */
    String reqamount;
    String reqrefno;
    String reqrejectedreason;
    String reqstatus;
    String old_balance;
    /**
     * old_balance and new_balance are independent fields. Nothing here relates them to reqamount
     * or checks that they differ by it.
     */
    String new_balance;

    /**
     * After construction every getter returns an empty string rather than null, until a setter
     * stores another value.
     */
    public BalanceRequestInfo(){
        AccountName = "";
        new_balance = "";
        old_balance = "";
        reqstatus = "";
        reqrejectedreason = "";
        reqrefno = "";
        reqamount = "";
        reqtime = "";
        reqdate = "";
        reqUpdatedBy = "";
        reqByUser = "";
        reqMName = "";
        reqMID = "";
        reqid = "";
    }

    public String getReqdate() {
        return reqdate;
    }

    public void setReqdate(String reqdate) {
        this.reqdate = reqdate;
    }

    public String getReqtime() {
        return reqtime;
    }

    public void setReqtime(String reqtime) {
        this.reqtime = reqtime;
    }

    public String getReqamount() {
        return reqamount;
    }

    public void setReqamount(String reqamount) {
        this.reqamount = reqamount;
    }

    public String getReqrefno() {
        return reqrefno;
    }

    public void setReqrefno(String reqrefno) {
        this.reqrefno = reqrefno;
    }

    public String getReqrejectedreason() {
        return reqrejectedreason;
    }

    public void setReqrejectedreason(String reqrejectedreason) {
        this.reqrejectedreason = reqrejectedreason;
    }

    public String getReqstatus() {
        return reqstatus;
    }

    public void setReqstatus(String reqstatus) {
        this.reqstatus = reqstatus;
    }

    public String getOld_balance() {
        return old_balance;
    }

    public void setOld_balance(String old_balance) {
        this.old_balance = old_balance;
    }

    public String getNew_balance() {
        return new_balance;
    }

    public void setNew_balance(String new_balance) {
        this.new_balance = new_balance;
    }

    public String getReqid() {
        return reqid;
    }

    public void setReqid(String reqid) {
        this.reqid = reqid;
    }

    public String getReqMID() {
        return reqMID;
    }

    public void setReqMID(String reqMID) {
        this.reqMID = reqMID;
    }

    public String getReqMName() {
        return reqMName;
    }

    public void setReqMName(String reqMName) {
        this.reqMName = reqMName;
    }

    public String getReqByUser() {
        return reqByUser;
    }

    public void setReqByUser(String reqByUser) {
        this.reqByUser = reqByUser;
    }

    public String getReqUpdatedBy() {
        return reqUpdatedBy;
    }

    public void setReqUpdatedBy(String reqUpdatedBy) {
        this.reqUpdatedBy = reqUpdatedBy;
    }

    public String getAccountName() {
        return AccountName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }
}
