/*
 * Holds one record of a serial number with its service, provider, date, time, customer, cashier,
 * two Double amounts, a text status and an integer status. It travels between Android components
 * as a parcel and over SOAP through ksoap2. writeToParcel and readFromParcel, reached through
 * CREATOR and the Parcel constructor, must list the eleven fields in the same order. The
 * KvmSerializable methods address the same eleven fields by indices 0 to 10 in that same order, so
 * getPropertyCount, getProperty, setProperty and getPropertyInfo must stay in step. setProperty
 * parses the numeric fields from the text of the incoming value.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class AllSynchedSerials implements Parcelable, KvmSerializable {


    /**
     * Amount is a boxed Double, so it is null on a new instance. It must be set before
     * writeToParcel, because writeDouble takes a primitive and unboxes it; PurchasePrice has the
     * same rule.
     */
    private Double Amount;
    private String SerialNo;
    private String ServiceID;
    private String ServiceProvider;
    private String SaleDate;
    private String SaleTime;
    /**
     * CustomerID and CashierName start as empty strings rather than null, and isOnline starts as
     * the text 0. The other strings stay null until they are set.
     */
    private String CustomerID="";
    private String CashierName="";
    private String isOnline="0";
    private Double PurchasePrice;
    /**
     * isSold defaults to 0 and is exchanged over SOAP as an integer property at index 10.
     */
    private int isSold;

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel.
     */
    public AllSynchedSerials(Parcel in) {
        readFromParcel(in);
    }

    public AllSynchedSerials() {
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount=amount;
    }

    public Double getPurchasePrice() {
        return PurchasePrice;
    }

    public void setPurchasePrice(Double purchasePrice) {
        PurchasePrice=purchasePrice;
    }

    public String getSerialNo() {
        return SerialNo;
    }

    public void setSerialNo(String serial) {
        SerialNo=serial;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public void setServiceID(String serviceID) {
        ServiceID=serviceID;
    }

    public String getServiceProvider() {
        return ServiceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        ServiceProvider=serviceProvider;
    }

    public String getSaleDate() {
        return SaleDate;
    }

    public void setSaleDate(String saleDate) {
        SaleDate=saleDate;
    }

    public String getSaleTime() {
        return SaleTime;
    }

    public void setSaleTime(String saleTime) {
        SaleTime=saleTime;
    }

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID=customerID;
    }

    public String getCashierName() {
        return CashierName;
    }

    public void setCashierName(String cashierName) {this.CashierName = cashierName;}

    public String getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(String isOnline) {

        this.isOnline=isOnline;
    }

    public int getIsSold() {
        return isSold;
    }

    public void setIsSold(int isSold) {

        this.isSold=isSold;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is seven strings, then Amount, isOnline, PurchasePrice and isSold.
        // readFromParcel reads the same sequence, and any mismatch would shift every later field.
        dest.writeString(SerialNo);
        dest.writeString(ServiceID);
        dest.writeString(ServiceProvider);
        dest.writeString(SaleDate);
        dest.writeString(SaleTime);
        dest.writeString(CustomerID);
        dest.writeString(CashierName);
        dest.writeDouble(Amount);
        dest.writeString(isOnline);
        dest.writeDouble(PurchasePrice);
        dest.writeInt(isSold);
    }

    /**
     * Android finds this static field by name to rebuild instances and arrays from parcels.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AllSynchedSerials createFromParcel(Parcel in) {
            return new AllSynchedSerials(in);
        }

        public AllSynchedSerials[] newArray(int size) {
            return new AllSynchedSerials[size];
        }
    };

    private void readFromParcel(Parcel in) {
        SerialNo=in.readString();
        ServiceID = in.readString();
        ServiceProvider=in.readString();
        SaleDate=in.readString();
        SaleTime=in.readString();
        CustomerID=in.readString();
        CashierName=in.readString();
        // readDouble returns a primitive that is boxed into the field, so after a parcel round
        // trip Amount and PurchasePrice are both non-null.
        Amount=in.readDouble();
        isOnline=in.readString();
        PurchasePrice=in.readDouble();
        isSold=in.readInt();
    }

    @Override
    public Object getProperty(int i) {
        // Uses the same index order as the parcel. Amount and PurchasePrice return as Double, and
        // isSold returns as a boxed Integer.
        switch (i) {
            case 0: {
                return SerialNo;
            }
            case 1: {
                return ServiceID;
            }
            case 2: {
                return ServiceProvider;
            }
            case 3: {
                return SaleDate;
            }
            case 4: {
                return SaleTime;
            }
            case 5: {
                return CustomerID;
            }
            case 6: {
                return CashierName;
            }
            case 7: {
                return Amount;
            }
            case 8: {
                return isOnline;
            }
            case 9: {
                return PurchasePrice;
            }

            case 10: {
                return isSold;
            }
        }
        // An index outside 0 to 10 gives null.
        return null;
    }

    @Override
    public int getPropertyCount() {
        // Must match the eleven indices handled by getProperty, setProperty and getPropertyInfo.
        return 11;
    }

    @Override
    public void setProperty(int index, Object value) {
        // value must be non-null, since every case calls toString on it. An unrecognised index
        // does nothing.
        switch (index) {
            case 0: {
                SerialNo = value.toString();
                break;
            }
            case 1: {
                ServiceID = value.toString();
                break;
            }
            case 2: {
                ServiceProvider = value.toString();
                break;
            }
            case 3: {
                SaleDate = value.toString();
                break;
            }
            case 4: {
                SaleTime = value.toString();
                break;
            }
            case 5: {
                CustomerID = value.toString();
                break;
            }
            case 6: {
                CashierName = value.toString();
                break;
            }

            case 7: {
                // Parses the text of value, so a value whose text is 10 gives 10.0. Non-numeric
                // text throws NumberFormatException and leaves Amount unchanged.
                Amount = Double.parseDouble(value.toString());
                break;
            }

            case 8: {
                isOnline = value.toString();
                break;
            }
            case 9: {
                PurchasePrice = Double.parseDouble(value.toString());
                break;
            }
            case 10: {
                // parseInt accepts only whole numbers. Text 1 gives 1, while 1.0 throws
                // NumberFormatException.
                isSold = Integer.parseInt(value.toString());
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void getPropertyInfo(int index, Hashtable hashtable, PropertyInfo info) {
        // Gives ksoap2 the element name and type for each index. These strings, not the Java field
        // names, appear in the SOAP message.
        switch (index) {
            case 0: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SerialNo";
                break;
            }
            case 1: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ServiceID";
                break;
            }
            case 2: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ServiceProvider";
                break;
            }
            case 3: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SaleDate";
                break;
            }
            case 4: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "SaleTime";
                break;
            }
            case 5: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CustomerID";
                break;
            }
            case 6: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "CashierName";
                break;
            }

            case 7: {
                info.type = Double.class;
                info.name = "Amount";
                break;
            }
            case 8: {
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "isOnline";
                break;
            }
            case 9: {
                info.type = Double.class;
                info.name = "PurchasePrice";
                break;
            }
            case 10: {
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "isSold";
                break;
            }

            default:
                break;
        }
    }
}
