/*
 * Groups a url, an error description, an opening balance and two lists, one of
 * Balance_Statement_Entity items and one of TransferHistory_Entity items, behind plain getters and
 * setters that store and return references without copying.
 */
package entity;

import java.util.ArrayList;

public class Link_Entity {

	/**
	 * url and ErrorDesc start as empty strings, so reading them before any setter gives "" rather
	 * than null; OpeningBalance has no initializer and stays null until set.
	 */
	String url = "";
	String ErrorDesc = "";
	String OpeningBalance;
	/**
	 * statement_list stays null until setStatement_list runs, while history_list starts as an
	 * empty list, so only statement_list needs a null check before iterating.
	 */
	ArrayList<Balance_Statement_Entity> statement_list;
	ArrayList<TransferHistory_Entity> history_list = new ArrayList<TransferHistory_Entity>();

	public String getOpeningBalance() {
		return OpeningBalance;
	}

	public void setOpeningBalance(String openingBalance) {
		OpeningBalance = openingBalance;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getErrorDesc() {
		return ErrorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		ErrorDesc = errorDesc;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public ArrayList<Balance_Statement_Entity> getStatement_list() {
		return statement_list;
	}

	public void setStatement_list(ArrayList<Balance_Statement_Entity> statement_list) {
		this.statement_list = statement_list;
	}

	public ArrayList<TransferHistory_Entity> getHistory_list() {
		return history_list;
	}

	public void setHistory_list(ArrayList<TransferHistory_Entity> history_list) {
		this.history_list = history_list;
	}
}
