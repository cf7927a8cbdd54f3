/*
 * Holds one dealer's ID, NameEng, NameAra and mobile number. BigDealerName_Entity collects these
 * records in a list.
 */
package entity;

public class DealerInfo_Entity {
    /**
     * None of these fields has a default, so each one is null until its setter runs.
     */
    String ID;
    String NameEng;
    String NameAra;
    String MobileNo;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getNameEng() {
        return NameEng;
    }

    public void setNameEng(String nameEng) {
        NameEng = nameEng;
    }

    public String getNameAra() {
        return NameAra;
    }

    public void setNameAra(String nameAra) {
        NameAra = nameAra;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }
}
