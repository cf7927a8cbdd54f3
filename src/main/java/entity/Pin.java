/*
 * Holds the text details of one sold pin: code, amount, expiry, provider, service, serial, sale
 * date and time, reference number and key, plus an optional receipt image. Every value except the
 * image is kept as a string, and only the strings survive Java serialization.
 */
package entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Pin implements Serializable {

	/**
	 * Amount, ExpiryDate, SoldDate and SoldTime are raw text; this class does no parsing or
	 * validation, so callers must convert them.
	 */
	private String Code;
	private String Amount;
	private String ExpiryDate;
	private String ServiceProvider;
	private String ServiceID;
	private String SerialNo;
	private String ServiceName;
	private String SoldDate;
	private String ReferenceNo;
	private String SoldTime;
	/**
	 * Key is serialized along with the other strings.
	 */
	private String Key;
	/**
	 * Bitmap does not implement Serializable, so Java serialization of a Pin leaves Receipt out
	 * and a deserialized Pin has none.
	 */
	private transient Bitmap Receipt;
	
	/**
	 * Returns null before setReceipt runs and after deserialization, so callers drawing the
	 * receipt must check for null.
	 */
	public Bitmap getReceipt() {
		return Receipt;
	}

	public void setReceipt(Bitmap receipt) {
		Receipt = receipt;
	}

	public String getKey() {
		return Key;
	}

	public void setKey(String key) {
		Key = key;
	}

	public String getReferenceNo() {
		return ReferenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		ReferenceNo = referenceNo;
	}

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

	public String getServiceName() {
		return ServiceName;
	}

	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}

	public String getSerialNo() {
		return SerialNo;
	}

	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}

	public String getServiceID() {
		return ServiceID;
	}

	public void setServiceID(String serviceID) {
		ServiceID = serviceID;
	}

	public String getServiceProvider() {
		return ServiceProvider;
	}

	public void setServiceProvider(String serviceProvider) {
		ServiceProvider = serviceProvider;
	}

	public String getExpiryDate() {
		return ExpiryDate;
	}

	public void setExpiryDate(String expiryDate) {
		ExpiryDate = expiryDate;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getAmount() {
		return Amount;
	}

	public void setAmount(String amount) {
		Amount = amount;
	}

}
