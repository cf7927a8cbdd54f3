/*
 * Holds a service id, provider id, service name, quantity and amount, and moves them two ways:
 * across Android components as a Parcelable, and into ksoap2 SOAP messages as a KvmSerializable.
 * Both paths carry only ServiceID, ServiceProviderID and Qty, so ServiceName and Amount live only
 * in the in-memory object. getPropertyCount, getPropertyInfo, getProperty and setProperty share
 * one index mapping, 0 ServiceID, 1 ServiceProviderID and 2 Qty, and must be changed together.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class OrderDetails implements Parcelable, KvmSerializable {
    private String ServiceID;
    private String ServiceProviderID;
    private String ServiceName;
    private int Qty;
    /**
     * A boxed Double, so it is null until setAmount runs and unboxing it earlier throws
     * NullPointerException.
     */
    private Double Amount;

    /**
     * Rebuilds an instance by reading fields in the order writeToParcel wrote them; CREATOR calls
     * this.
     */
    public OrderDetails(Parcel in) {
        super();
        readFromParcel(in);
    }

    public OrderDetails() {
        super();
    }

    /**
     * Android uses this to rebuild OrderDetails from a parcel; createFromParcel hands off to the
     * Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        public OrderDetails createFromParcel(Parcel in) {
            return new OrderDetails(in);
        }

        public OrderDetails[] newArray(int size) {
            return new OrderDetails[size];
        }
    };

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        ServiceName = serviceName;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public String getServiceID() {
        return ServiceID;
    }

    public void setServiceID(String serviceID) {
        ServiceID = serviceID;
    }

    public String getServiceProviderID() {
        return ServiceProviderID;
    }

    public void setServiceProviderID(String serviceProviderID) {
        ServiceProviderID = serviceProviderID;
    }

    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        this.Qty = qty;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // We just need to write each field into the
        // parcel. When we read from parcel, they
        // will come back in the same order
        dest.writeString(ServiceID);
        dest.writeString(ServiceProviderID);
        // ServiceName and Amount are not written, so an OrderDetails rebuilt from the parcel has
        // both null.
        dest.writeInt(Qty);
    }


    private void readFromParcel(Parcel in) {

        // We just need to read back each
        // field in the order that it was
        // written to the parcel
        ServiceID = in.readString();
        ServiceProviderID = in.readString();
        // Reads must match the write order exactly, string, string, int; a new field has to go at
        // the same position in both methods.
        Qty = in.readInt();

    }

    @Override
    public Object getProperty(int location) {

        switch (location) {
            case 0:
                return ServiceID;
            case 1:
                return ServiceProviderID;
            case 2:
                // Qty is autoboxed to Integer; any index outside 0 to 2 falls through to the null
                // below.
                return Qty;
        }
        return null;
    }


    @Override
    public void getPropertyInfo(int index, @SuppressWarnings("rawtypes") Hashtable properties, PropertyInfo info) {
        switch(index) {
            case 0:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ServiceID";
                break;
            case 1:
                info.type = PropertyInfo.STRING_CLASS;
                info.name = "ServiceProviderID";
                break;
            case 2:
                // INTEGER_CLASS matches the Integer that getProperty returns for index 2.
                info.type = PropertyInfo.INTEGER_CLASS;
                info.name = "Qty";
                break;
            default:break;
        }
    }

    @Override
    public int getPropertyCount() {
        // Must equal the number of indexes handled by getProperty, getPropertyInfo and
        // setProperty; ksoap2 walks indexes 0 to count minus 1.
        return 3;
    }

    @Override
    public void setProperty(int index, Object value) {
        switch(index) {
            case 0:
                // Each case calls toString on value, so a null value throws NullPointerException.
                ServiceID = value.toString();
                break;
            case 1:
                ServiceProviderID = value.toString();
                break;
            case 2:
                // Text such as "3" becomes 3; non-numeric text throws NumberFormatException.
                Qty = Integer.parseInt(value.toString());
            default:
                break;
        }
    }


}
