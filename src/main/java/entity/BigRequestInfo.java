/*
 * Wraps a list of BalanceRequestInfo entries together with an error description.
 */
package entity;

import java.util.ArrayList;

public class BigRequestInfo {
    ArrayList<BalanceRequestInfo> requests ;
    String ErrorDesc = "";

    /**
     * Starts with an empty list, so getRequests returns null only after setRequests has been given
     * null.
     */
    public BigRequestInfo(){
        ErrorDesc = "";
        requests = new ArrayList<BalanceRequestInfo>();
    }
    public ArrayList<BalanceRequestInfo> getRequests() {
        return requests;
    }

    public void setRequests(ArrayList<BalanceRequestInfo> requests) {
        this.requests = requests;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }
}
