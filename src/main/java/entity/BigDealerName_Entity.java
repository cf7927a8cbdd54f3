/*
 * Wraps a list of DealerInfo_Entity records together with an error description and a changed-date
 * string.
 */
package entity;

import java.util.ArrayList;

public class BigDealerName_Entity {
    ArrayList<DealerInfo_Entity> dealers = new ArrayList<DealerInfo_Entity>();
    String ErrorDesc;
    String ChangedDate;

    /**
     * Starts with an empty list and empty strings. getDealers returns the stored list itself, so a
     * caller's changes to that list show up here.
     */
    public BigDealerName_Entity() {
        dealers = new ArrayList<>();
        ErrorDesc = "";
        ChangedDate = "";
    }

    public ArrayList<DealerInfo_Entity> getDealers() {
        return dealers;
    }

    public void setDealers(ArrayList<DealerInfo_Entity> dealers) {
        this.dealers = dealers;
    }

    public String getErrorDesc() {
        return ErrorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        ErrorDesc = errorDesc;
    }

    public String getChangedDate() {
        return ChangedDate;
    }

    public void setChangedDate(String changedDate) {
        ChangedDate = changedDate;
    }
}
