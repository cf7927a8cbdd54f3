/*
 * Holds a block result as six strings: total blocked count, total blocked amount, reference
 * number, status, message and error description. Each field has a getter and a setter.
 */
package entity;

public class Block_Entity {
    /**
     * Every field starts empty rather than null. The count and the amount are kept as text, with
     * no numeric conversion.
     */
    String TotalBlockedCount="";
    String TotalBlockedAmount="";
    String RefNo="";
    String Status="";
    String Message="";
    String ErrorDesc="";

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getRefNo() {
        return RefNo;
    }

    public void setRefNo(String refNo) {
        RefNo = refNo;
    }

    public String getTotalBlockedAmount() {
        return TotalBlockedAmount;
    }

    public void setTotalBlockedAmount(String totalBlockedAmount) {
        TotalBlockedAmount = totalBlockedAmount;
    }

    public String getTotalBlockedCount() {
        return TotalBlockedCount;
    }

    public void setTotalBlockedCount(String totalBlockedCount) {
        TotalBlockedCount = totalBlockedCount;
    }
}
