/*
 * Carries three optional numbers, Max, Min and Multiply, as boxed Doubles that may be null. It
 * moves them across Android Parcels and also declares Java and ksoap2 serialization. Parcelling
 * writes a presence byte before each value so that a null survives the trip. The Parcel
 * constructor reads the same three slots in the same order, and the ksoap2 side exposes no
 * properties.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class TopUp_Entity implements Parcelable, KvmSerializable, Serializable {

    /**
     * Reads Max, Min and Multiply in that order, matching writeToParcel. A 0 byte means the value
     * was null and no double follows; any other byte means a double follows.
     */
    protected TopUp_Entity(Parcel in) {
        if (in.readByte() == 0) {
            Max = null;
        } else {
            Max = in.readDouble();
        }
        if (in.readByte() == 0) {
            Min = null;
        } else {
            Min = in.readDouble();
        }
        if (in.readByte() == 0) {
            Multiply = null;
        } else {
            Multiply = in.readDouble();
        }
    }

    /**
     * Each field takes one byte, plus a double when present. For example, Max 100.0, Min null and
     * Multiply 5.0 write 1, 100.0, 0, 1, 5.0, and reading them back restores Min as null rather
     * than 0.0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (Max == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(Max);
        }
        if (Min == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(Min);
        }
        if (Multiply == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeDouble(Multiply);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopUp_Entity> CREATOR = new Creator<TopUp_Entity>() {
        @Override
        public TopUp_Entity createFromParcel(Parcel in) {
            return new TopUp_Entity(in);
        }

        @Override
        public TopUp_Entity[] newArray(int size) {
            return new TopUp_Entity[size];
        }
    };

    /**
     * A boxed Double keeps an absent value apart from zero; unboxing a null one into a primitive
     * double throws NullPointerException.
     */
    Double Max;

    public Double getMax() {
        return this.Max;
    }

    public void setMax(Double value) {
        this.Max = value;
    }

    Double Min;

    public Double getMin() {
        return this.Min;
    }

    public void setMin(Double value) {
        this.Min = value;
    }

    Double Multiply;

    public Double getMultiply() {
        return this.Multiply;
    }

    public void setMultiply(Double value) {
        this.Multiply = value;
    }


    /**
     * Leaves all three values null.
     */
    public TopUp_Entity() {
    }

    @Override
    public Object getProperty(int index) {
        return null;
    }

    /**
     * Reports zero properties and getProperty returns null for every index, so ksoap2 sees no
     * fields on this object; getPropertyInfo and setProperty do nothing.
     */
    @Override
    public int getPropertyCount() {
        return 0;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
    }

    @Override
    public void setProperty(int index, Object value) {
    }


}
