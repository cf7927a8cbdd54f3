/*
 * Holds one permission row (UserID, FunctionName, Access, FunctionID, IsMain), all as strings, and
 * makes it travel as a Parcelable, a Java Serializable and a ksoap2 KvmSerializable. The parcel
 * carries all five fields in the order UserID, FunctionName, Access, FunctionID, IsMain. The SOAP
 * side uses a different order and covers four fields; IsMain is never sent or set through ksoap2.
 * Permissions parcels lists of these through CREATOR.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class Permission implements Parcelable, KvmSerializable, Serializable {

	private String UserID;

	private String FunctionName;

	private String Access;

	private String FunctionID;

	private String IsMain;

	/**
	 * Sets all five fields at once; the no-argument constructor leaves them null instead.
	 */
	public Permission(String userID, String functionName, String access, String functionID, String isMain) {
		this.UserID = userID;
		this.FunctionName = functionName;
		this.Access = access;
		this.FunctionID = functionID;
		this.IsMain = isMain;
	}

	public String getIsMain() {
		return this.IsMain;
	}

	public void setIsMain(String isMain) {
		this.IsMain = isMain;
	}

	/**
	 * Reads in the exact order writeToParcel writes, so the two must change together.
	 */
	protected Permission(Parcel in) {
		UserID = in.readString();
		FunctionName = in.readString();
		Access = in.readString();
		FunctionID = in.readString();
		IsMain = in.readString();
	}

	public Permission() {
		super();
	}

	public String getUserID() {
		return this.UserID;
	}

	public void setUserID(String UserID) {
		this.UserID = UserID;
	}

	public String getFunctionName() {
		return this.FunctionName;
	}

	public void setFunctionName(String FunctionName) {
		this.FunctionName = FunctionName;
	}

	public String getAccess() {
		return this.Access;
	}

	public void setAccess(String Access) {
		this.Access = Access;
	}

	public String getFunctionID() {
		return this.FunctionID;
	}

	public void setFunctionID(String FunctionID) {
		this.FunctionID = FunctionID;
	}

	@Override
	public Object getProperty(int location) {
		// SOAP index order differs from parcel order: 0 UserID, 1 FunctionID, 2 FunctionName, 3
		// Access; other indexes return null.
		switch (location) {
			case 0:
				return UserID;
			case 1:
				return FunctionID;
			case 2:
				return FunctionName;
			case 3:
				return Access;
		}
		return null;
	}


	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Indexes 0, 1 and 3 are labelled INTEGER_CLASS although getProperty hands back the String
		// fields.
		switch (index) {
			case 0:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "UserID";
				break;
			case 1:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "FunctionID";
				break;
			case 2:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "FunctionName";
				break;
			case 3:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "Access";
				break;
			default:
				break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {

		switch (index) {
			case 0:
				// toString on a null value throws NullPointerException.
				UserID = value.toString();

				break;
			case 1:
				FunctionID = value.toString();
				break;
			case 2:
				FunctionName = value.toString();
				break;
			case 3:
				Access = value.toString();
				break;
			default:
				break;
		}

	}

	public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
		@Override
		public Permission createFromParcel(Parcel in) {
			return new Permission(in);
		}

		@Override
		public Permission[] newArray(int size) {
			return new Permission[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserID);
		dest.writeString(FunctionName);
		dest.writeString(Access);
		dest.writeString(FunctionID);
		dest.writeString(IsMain);
	}

	@Override
	public int getPropertyCount() {
		// Four, covering indexes 0 to 3; IsMain has no index.
		return 4;
	}
}
