/*
 * Holds the reply to a stock request: status, message, reference number, requested and reserved
 * totals, reserved amount and an error description.
 */
package entity;

import java.io.Serializable;

public class StockRequestResponse implements Serializable {

	private String Status;
	
	private String Message;
	
	private String ReferenceNo;
	
	/**
	 * The totals are kept as strings, so callers must parse them before comparing requested with
	 * reserved counts.
	 */
	private String TotalRequested;
	
	private String TotalReserved;
	
	private String TotalAmountReserved;
	
	public String getTotalAmountReserved() {
		return TotalAmountReserved;
	}

	public void setTotalAmountReserved(String totalAmountReserved) {
		TotalAmountReserved = totalAmountReserved;
	}

	/**
	 * Declared among the methods but still an ordinary field; it defaults to "", while every other
	 * field here starts null.
	 */
	private String ErrorDesc = "";

	public String getErrorDesc() {
		return ErrorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		ErrorDesc = errorDesc;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getReferenceNo() {
		return ReferenceNo;
	}

	public void setReferenceNo(String referenceNo) {
		ReferenceNo = referenceNo;
	}

	public String getTotalRequested() {
		return TotalRequested;
	}

	public void setTotalRequested(String totalRequested) {
		TotalRequested = totalRequested;
	}

	public String getTotalReserved() {
		return TotalReserved;
	}

	public void setTotalReserved(String totalReserved) {
		TotalReserved = totalReserved;
	}

	
}
