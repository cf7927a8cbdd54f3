/*
 * Holds a summary of text values (online, offline, topup, transfers in and out, old and new
 * balance, block) with an error description, each read and replaced through a getter and a setter.
 */
package entity;

public class Summary_Result_Entity {

	/**
	 * Every field starts as "", so a getter returns null only after its setter was given null;
	 * amounts stay as text with no arithmetic done here.
	 */
	String ErrorDesc = "", Online = "", Offline = "", Topup = "", Transfer_In = "", Transfer_Out = "", OldBalance = "", NewBalance = "", Block = "";

	public String getErrorDesc() {
		return ErrorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		ErrorDesc = errorDesc;
	}

	public String getOnline() {
		return Online;
	}

	public void setOnline(String online) {
		Online = online;
	}

	public String getOffline() {
		return Offline;
	}

	public void setOffline(String offline) {
		Offline = offline;
	}

	public String getTopup() {
		return Topup;
	}

	public void setTopup(String topup) {
		Topup = topup;
	}

	public String getTransfer_In() {
		return Transfer_In;
	}

	public void setTransfer_In(String transfer_In) {
		Transfer_In = transfer_In;
	}

	public String getTransfer_Out() {
		return Transfer_Out;
	}

	public void setTransfer_Out(String transfer_Out) {
		Transfer_Out = transfer_Out;
	}

	public String getOldBalance() {
		return OldBalance;
	}

	public void setOldBalance(String oldBalance) {
		OldBalance = oldBalance;
	}

	public String getNewBalance() {
		return NewBalance;
	}

	public void setNewBalance(String newBalance) {
		NewBalance = newBalance;
	}

	public String getBlock() {
		return Block;
	}

	public void setBlock(String block) {
		Block = block;
	}

}
