/*
 * Pairs a voucher image with its reference number, serial and sale date and time, each exposed
 * through a getter and a setter.
 */
package entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PrintVoucher implements Serializable {

	/**
	 * All four text fields start null and are stored exactly as given, with no date or time
	 * parsing.
	 */
	private String ReferenceNo;
	private String Serial;
	private String SoldDate;
	private String SoldTime;
	private Bitmap Voucher;

	
	public String getSoldDate() {
		return SoldDate;
	}

	public void setSoldDate(String soldDate) {
		SoldDate = soldDate;
	}

	public String getSoldTime() {
		return SoldTime;
	}

	public void setSoldTime(String soldTime) {
		SoldTime = soldTime;
	}

	public String getSerial() {
		return Serial;
	}

	public void setSerial(String serial) {
		Serial = serial;
	}

	public String getReferenceNo() {
		return ReferenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		ReferenceNo = referenceNo;
	}

	public Bitmap getVoucher() {
		return Voucher;
	}

	public void setVoucher(Bitmap voucher) {
		Voucher = voucher;
	}
}
