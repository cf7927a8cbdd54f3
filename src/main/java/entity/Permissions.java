/*
 * Wraps an error description and a list of Permission items so both can travel as one Parcelable
 * or Serializable. Parceling writes ErrorDesc and then the list, and each element is written and
 * rebuilt through Permission's own parcel methods.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Permissions implements Serializable, Parcelable {

    private String ErrorDesc = "";

    private ArrayList<Permission> Permission = new ArrayList<Permission>();

    /**
     * Starts with "" and a fresh empty list, so a new instance never returns null from either
     * getter until a setter stores null.
     */
    public Permissions() {
        super();
        ErrorDesc = "";
        Permission = new ArrayList<Permission>();
    }

    /**
     * Reads ErrorDesc before the list, the same order writeToParcel uses.
     */
    protected Permissions(Parcel in) {
        ErrorDesc = in.readString();
        // qualified because the field of the same name hides the class here
        Permission = in.createTypedArrayList(entity.Permission.CREATOR);
    }

    public static final Creator<Permissions> CREATOR = new Creator<Permissions>() {
        @Override
        public Permissions createFromParcel(Parcel in) {
            return new Permissions(in);
        }

        @Override
        public Permissions[] newArray(int size) {
            return new Permissions[size];
        }
    };

    public String getErrorDesc() {
        return this.ErrorDesc;
    }

    public void setErrorDesc(String ErrorDesc) {
        this.ErrorDesc = ErrorDesc;
    }

    public ArrayList<Permission> getPermission() {
        return this.Permission;
    }

    public void setPermission(ArrayList<Permission> Permission) {
        this.Permission = Permission;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ErrorDesc);
        // Each element is written by its own writeToParcel, in the field order Permission defines.
        parcel.writeTypedList(Permission);
    }
}
