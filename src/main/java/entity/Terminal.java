/*
 * Identifies a terminal by id and name and lets it travel as a Parcelable or Serializable; the
 * parcel form writes ID then Name and reads them back in that order.
 */
package entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Terminal implements Serializable, Parcelable {

	private String ID;

	private String Name;

	/**
	 * Must read in the order writeToParcel writes, ID first and then Name.
	 */
	protected Terminal(Parcel in) {
		ID = in.readString();
		Name = in.readString();
	}

	public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
		@Override
		public Terminal createFromParcel(Parcel in) {
			return new Terminal(in);
		}

		@Override
		public Terminal[] newArray(int size) {
			return new Terminal[size];
		}
	};

	/**
	 * Starts both fields as "" so the getters do not return null on a new instance.
	 */
	public Terminal() {
		super();
		ID = "";
		Name = "";

	}

	public String getID() {
		return this.ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return this.Name;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(ID);
		parcel.writeString(Name);
	}


}
