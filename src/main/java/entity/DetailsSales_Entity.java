/*
 * Groups a list of iDetail_Entity items under one sales date. Big_Details_Entity keeps a list of
 * these groups.
 */
package entity;

import java.util.ArrayList;

public class DetailsSales_Entity {
    /**
     * This list has no initializer, so getDetails returns null until setDetails is called.
     */
    ArrayList<iDetail_Entity> details;
    String SalesDate = "";

    public String getSalesDate() {
        return SalesDate;
    }

    public void setSalesDate(String salesDate) {
        SalesDate = salesDate;
    }

    public ArrayList<iDetail_Entity> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<iDetail_Entity> details) {
        this.details = details;
    }
}
