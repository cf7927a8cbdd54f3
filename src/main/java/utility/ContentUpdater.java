/*
 * Stores data fetched for a logged-in user in a local SQLite database and reads it back to build
 * lists and screens. One instance holds a Context and an open SQLiteDatabase, and every method
 * works through that shared db. Per-user catalog data (permissions, service providers, services,
 * instructions and voucher languages) is saved by deleting the user's old rows and then inserting,
 * for each item, one link row keyed by UserID and one detail row; readers reach the detail rows
 * through the link table. Stock requests and downloaded pins change state through the Status,
 * isDownloaded and IsSold columns, each set by its own update method. Each write method catches
 * its own exceptions, and only the int-returning ones report an outcome.
 */
package utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welrario.R;

import entity.AllSynchedSerials;
import entity.Logos_Entity;
import entity.Permission;
import entity.Permissions;
import entity.Pin;
import entity.Service;
import entity.ServiceInstruction;
import entity.ServiceInstructions;
import entity.ServiceProvider;
import entity.ServiceProviderInstruction;
import entity.ServiceProviderInstructions;
import entity.ServiceProviders;
import entity.Services;
import entity.StockRequestResponse;
import entity.TopUp;
import entity.TopUps;
import entity.User;
import entity.VoucherLanguage;
import entity.VoucherLanguages;

import java.util.ArrayList;

/**
 * Many methods are synchronized on this instance. That orders them only against each other on the
 * same ContentUpdater, so unsynchronized ones such as saveContentsForUser, UpdateToSold and the
 * readers can run alongside them.
 */
public class ContentUpdater {
	/**
	 * Used only in getAllServiceProviders and getAllServices, to read the current language and a
	 * string resource.
	 */
	private Context context;
	/**
	 * Supplied by the caller and never opened or closed here, so its lifetime belongs to the
	 * caller.
	 */
	private SQLiteDatabase db;

	public ContentUpdater(Context context, SQLiteDatabase db) {
		this.context = context;
		this.db = db;
	}

	/**
	 * Upserts the user row and replaces the user's permissions. Only string fields that are
	 * non-null and non-empty go into the row. On the update path, any column left out keeps its
	 * stored value.
	 */
	public void saveContentsForUser(User user) {
		try {

			ContentValues cv = new ContentValues();
			// ID is always written, because the update below uses it as the key.
			cv.put("ID", user.getID());
			// Each optional field follows this pattern. For example, if getPassword() returns "",
			// Password is left out of cv, so an update keeps the old Password and a fresh insert
			// gets the column's default.
			if (user.getUserName() != null
					&& !user.getUserName().equals("")) {
				cv.put("UserName", user.getUserName());
			}
			if (user.getPassword() != null
					&& !user.getPassword().equals("")) {
				cv.put("Password", user.getPassword());
			}
			if (user.getType() != null
					&& !user.getType().equals("")) {
				cv.put("Type", user.getType());
			}
			if (user.getLocked() != null
					&& !user.getLocked().equals("")) {
				cv.put("Locked", user.getLocked());
			}
			if (user.getDisabled() != null
					&& !user.getDisabled().equals("")) {
				cv.put("Disabled", user.getDisabled());
			}
			if (user.getReferenceID() != null
					&& !user.getReferenceID().equals("")) {
				cv.put("ReferenceID", user.getReferenceID());
			}
			if(user.getIsMobile() != null&&!user.getIsMobile().equals(""))
				cv.put("IsMobile", user.getIsMobile());
			if (user.getFirstLogin() != null
					&& !user.getFirstLogin().equals("")) {
				cv.put("FirstLogin", user.getFirstLogin());
			}
			if (user.getPhoneNumber() != null
					&& !user.getPhoneNumber().equals("")) {
				cv.put("PhoneNumber",
						user.getPhoneNumber());
			}
			if (user.getIsZainKAM() != null
					&& !user.getIsZainKAM().equals("")) {
				cv.put("IsZainKAM", user.getIsZainKAM());
			}
			if (user.getKAMDistributor() != null
					&& !user.getKAMDistributor().equals("")) {
				cv.put("KAMDistributor",
						user.getKAMDistributor());
			}
			if (user.getIsZainType() != null
					&& !user.getIsZainType().equals("")) {
				cv.put("IsZainType", user.getIsZainType());
			}
			if (user.getTrnxMobile() != null
					&& !user.getTrnxMobile().equals("")) {
				cv.put("TrnxMobile",
						user.getTrnxMobile());
			}
			if (user.getLevel() != null
					&& !user.getLevel().equals("")) {
				cv.put("Level", user.getLevel());
			}
			if (user.getTypeName() != null
					&& !user.getTypeName().equals("")) {
				cv.put("TypeName",
						user.getTypeName());
			}
			if (user.getIsBulk() != null
					&& !user.getIsBulk().equals("")) {
				cv.put("IsBulk", user.getIsBulk());
			}
			if (user.getLanguage() != null
					&& !user.getLanguage().equals("")) {
				cv.put("Language",
						user.getLanguage());
			}
			if (user.getEmail() != null
					&& !user.getEmail().equals("")) {
				cv.put("Email",
						user.getEmail());
			}
			if (user.getIsRemembered() != null
					&& !user.getIsRemembered().equals("")) {
				cv.put("IsRemembered",
						user.getIsRemembered());
			}
			if (user.getCommercialName() != null && !user.getCommercialName().equals("")) {
				cv.put("CommercialName", user.getCommercialName());
			}
			if (user.getCommercialName() != null && !user.getCommercialName().equals("")) {
				cv.put("CommercialName", user.getCommercialName());
			}
			if (user.getTransfer_To_Distributor() != null && !user.getTransfer_To_Distributor().equals("")) {
				// These keys are spelled TransfarTo... and TransfarFrom..., unlike the getters.
				// ContentValues keys must match the table's column names exactly as the table
				// spells them.
				cv.put("TransfarToDistributor", user.getTransfer_To_Distributor());
			}
			if (user.getTransfer_To_Merchant() != null && !user.getTransfer_To_Merchant().equals("")) {
				cv.put("TransfarToMerchant", user.getTransfer_To_Merchant());
			}
			if (user.getTransfer_To_Terminal() != null && !user.getTransfer_To_Terminal().equals("")) {
				cv.put("TransfarToTerminal", user.getTransfer_To_Terminal());
			}
			if (user.getTransfer_To_DifferentRoot() != null && !user.getTransfer_To_DifferentRoot().equals("")) {
				cv.put("TransfarToDifferentRoot", user.getTransfer_To_DifferentRoot());
			}
			if (user.getTransfer_From_Distributor() != null && !user.getTransfer_From_Distributor().equals("")) {
				cv.put("TransfarFromDistributor", user.getTransfer_From_Distributor());
			}
			if (user.getTransfer_From_Merchant() != null && !user.getTransfer_From_Merchant().equals("")) {
				cv.put("TransfarFromMerchant", user.getTransfer_From_Merchant());
			}
			if (user.getTransfer_From_Terminal() != null && !user.getTransfer_From_Terminal().equals("")) {
				cv.put("TransfarFromTerminal", user.getTransfer_From_Terminal());
			}
			if (user.getUpperDailyLimit() != null && !user.getUpperDailyLimit().equals("")) {
				cv.put("UpperDailyLimit", user.getUpperDailyLimit());
			}
			if (user.getUpperDailyPerTransaction() != null && !user.getUpperDailyPerTransaction().equals("")) {
				cv.put("UpperDailyPerTransaction", user.getUpperDailyPerTransaction());
			}
			if (user.getTimeout() != null && !user.getTimeout().equals("")) {
				// The timeout value is stored under the column name SessionTimeOut.
				cv.put("SessionTimeOut", user.getTimeout());
			}
			if (user.getTotalAmountTransferred() != null && !user.getTotalAmountTransferred().equals("")) {
				cv.put("TotalAmountTransferred", user.getTotalAmountTransferred());
			}
			if (user.getIsCheckingDailyLimit() != null && !user.getIsCheckingDailyLimit().equals("")) {
				cv.put("isCheckingDailyLimit", user.getIsCheckingDailyLimit());
			}
			if (user.getUseStockForOtherUsersRelatedtoSameWallet() != null && !user.getUseStockForOtherUsersRelatedtoSameWallet().equals("")) {
				// When this value is "1", getSyncPins reads pins by ReferenceID and TID instead of
				// by UserID.
				cv.put("UseStockForOtherUsersRelatedtoSameWallet", user.getUseStockForOtherUsersRelatedtoSameWallet());
			}
			if (user.getTID() != null && !user.getTID().equals("")) {
				cv.put("TID", user.getTID());
			}
			if (user.getUserType() != null && !user.getUserType().equals("")) {
				cv.put("UserType", user.getUserType());
			}

			// Permissions are written before the user row. They are saved even when the insert and
			// update that follow do not succeed.
			saveContentsForUserPermission(user.getID(), user.getPermissions());

			// insert returns -1 when the row cannot be added. The same values are then applied as
			// an update keyed by ID, so an existing user row is overwritten column by column.
			if (db.insert("Table_User", null, cv) == -1) {
				db.update("Table_User", cv, "ID= ?", new String[] { String.valueOf(user.getID()) });
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + user.toString();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Replaces every stored permission of the user with the given set. A null set, or one carrying
	 * error text, leaves the existing rows untouched.
	 */
	public synchronized void saveContentsForUserPermission(String userID, Permissions permissions) {

		try {

			// An empty error description is treated as a successful response. If getErrorDesc()
			// returns null, equals throws inside the try and nothing is deleted.
			if (permissions != null && permissions.getErrorDesc().equals("")) {

				// The old rows are deleted first so that repeated saves do not pile up duplicates.
				// An empty permission list therefore leaves the user with no permission rows.
				deleteAllOldContentsForUserPermission(userID);

				for (Permission permission : permissions.getPermission()) {

					// This call resolves to the private single-Permission overload below.
					saveContentsForUserPermission(userID, permission);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one permission row. Empty or null FunctionID, FunctionName and Access are left out,
	 * so those columns take their defaults.
	 */
	private void saveContentsForUserPermission(String userID, Permission permission) {

		try {

			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			if (permission.getFunctionID() != null && !permission.getFunctionID().equals("")) {
				cv.put("FunctionID", permission.getFunctionID());
			}
			if (permission.getFunctionName() != null && !permission.getFunctionName().equals("")) {
				cv.put("FunctionName", permission.getFunctionName());
			}
			if (permission.getAccess() != null && !permission.getAccess().equals("")) {
				cv.put("Access", permission.getAccess());
			}

			// Each insert is wrapped in its own try, so one failing permission does not stop the
			// loop in the caller.
			if (db.insert("Table_Permission", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + permission.toString();
			}

		} catch (Exception e) {
		}
	}

	public synchronized void deleteAllOldContentsForUserPermission(String userID) {
		try {
			String sql = "DELETE FROM Table_Permission Where UserID = ?";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps one Date per (UserID, Type) by deleting and then inserting. The two steps are not in a
	 * transaction. If the insert fails after the delete, no row remains and getChangedDate returns
	 * "".
	 */
	public void saveContentsForChangedDate(String userID, String changedDate, String changedType) {

		try {

			String sql = "DELETE FROM Table_ChangedDate Where UserID = ? AND Type = ?";

			db.execSQL(sql, new Object[] { String.valueOf(userID), String.valueOf(changedType) });

			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			cv.put("Date", changedDate);
			cv.put("Type", changedType);

			db.insert("Table_ChangedDate", null, cv);

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the stored Date for the user and type. It returns "" when there is no row or when an
	 * SQLException reaches the outer catch.
	 */
	public synchronized String getChangedDate(String userID, String type) {
		try {

			Cursor cursor = null;
			String changedDate = "";

			cursor = db.rawQuery(
					"select Date from Table_ChangedDate where UserID=? AND Type=?",
					new String[] { String.valueOf(userID), String.valueOf(type) });
			if (cursor != null) {
				try {
					// Only the first matching row is used. saveContentsForChangedDate keeps at
					// most one row per pair.
					if (cursor.moveToFirst()) {
						changedDate = cursor.getString(0);// Date.
						// Returning inside the try still runs the finally, so the cursor is closed
						// before the value leaves.
						return changedDate;
					}
				} catch (Exception e) {
				} finally {
					cursor.close();
				}
			}
			return changedDate;

		} catch (SQLException e) {
			// Only SQLException is handled here and logged under C.TAG. Other runtime exceptions
			// from rawQuery reach the caller.
			Log.e(C.TAG, "An exception was thrown", e);
			return "";
		}
	}

	/**
	 * Replaces the user's service providers when the response has no error text. The two deletes
	 * must run in this order. The detail delete finds provider rows through the user's link rows,
	 * so it has to run while those links still exist. Reversing the order would leave the old
	 * provider rows in place.
	 */
	public synchronized void saveContentsForServiceProvider(String userID, ServiceProviders serviceProviders) {

		try {
			if (serviceProviders != null && serviceProviders.getErrorDesc().equals("")) {
				// Provider rows are keyed by ID alone. Any provider this user links to is removed,
				// even if another user's link rows also point to it. The inserts that follow put
				// back the ones still in the new list.
				deleteAllOldContentsForServiceProviders(userID);
				deleteAllOldContentsForUserServiceProviders(userID);

				for (ServiceProvider serviceProvider : serviceProviders.getServiceProvider()) {
					saveContentsForUserServiceProviders(userID, serviceProvider);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the link row (UserID, ServiceID) and then the provider's detail row. When an insert
	 * returns -1, nothing is updated, so any row already present for that ID keeps its old values.
	 */
	private void saveContentsForUserServiceProviders(String userID, ServiceProvider serviceProvider) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			// The link column is named ServiceID but holds the provider's ID.
			// deleteAllOldContentsForServiceProviders and getAllServiceProviders join on it.
			cv.put("ServiceID", serviceProvider.getID());
			if (db.insert("Table_UserServiceProviders", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + serviceProvider.toString();
			}

			cv = new ContentValues();
			cv.put("ID", serviceProvider.getID());
			cv.put("NameEn", serviceProvider.getNameEn());
			cv.put("NameAr", serviceProvider.getNameAr());
			cv.put("Logo", serviceProvider.getLogo());

			if (db.insert("Table_ServiceProvider", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + serviceProvider.toString();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Must run before deleteAllOldContentsForUserServiceProviders, because its subquery reads the
	 * link rows that the other method deletes.
	 */
	public synchronized void deleteAllOldContentsForServiceProviders(String userID) {
		try {
			String sql = "DELETE FROM Table_ServiceProvider Where ID in ( Select ServiceID From Table_UserServiceProviders Where UserID = ?)";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteAllOldContentsForUserServiceProviders(String userID) {
		try {
			String sql = "DELETE FROM Table_UserServiceProviders Where UserID = ?";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same replace sequence as for providers. The service detail rows are deleted through
	 * Table_UserServices first, then the link rows, then both are re-inserted for each service in
	 * the list.
	 */
	public synchronized void saveContentsForService(String userID, Services services) {

		try {
			if (services != null && services.getErrorDesc().equals("")) {
				deleteAllOldContentsForServices(userID);
				deleteAllOldContentsForUserServices(userID);

				for (Service service : services.getService()) {
					saveContentsForUserServices(userID, service);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the link row and the detail row for one service. The ServiceProvider column is what
	 * getAllServices filters on to list a provider's services.
	 */
	private void saveContentsForUserServices(String userID, Service service) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			cv.put("ServiceID", service.getID());
			if (db.insert("Table_UserServices", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + service.toString();
			}

			cv = new ContentValues();
			cv.put("ID", service.getID());
			cv.put("NameEn", service.getNameEn());
			cv.put("NameAr", service.getNameAr());
			cv.put("Amount", service.getAmount());
			cv.put("Type", service.getType());
			cv.put("Tax", service.getTax());
			cv.put("Commission", service.getCommission());
			cv.put("ServiceProvider", service.getServiceProvider());

			if (db.insert("Table_Service", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + service.toString();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Removes every service row that any of this user's link rows points to. It has to run before
	 * the link rows are deleted.
	 */
	public synchronized void deleteAllOldContentsForServices(String userID) {
		try {
			String sql = "DELETE FROM Table_Service Where ID in ( Select ServiceID From Table_UserServices Where UserID = ?)";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteAllOldContentsForUserServices(String userID) {
		try {
			String sql = "DELETE FROM Table_UserServices Where UserID = ?";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the user's service-provider instructions. The detail rows are found through
	 * InstructionID in the link table, so they are deleted before the links.
	 */
	public synchronized void saveContentsForServiceProviderInstructions(String userID,
			ServiceProviderInstructions serviceInstructions) {

		try {
			if (serviceInstructions != null && serviceInstructions.getErrorDesc().equals("")) {
				deleteAllOldContentsForServiceProviderInstructions(userID);
				deleteAllOldContentsForUserServiceProviderInstructions(userID);

				for (ServiceProviderInstruction serviceProviderInstruction : serviceInstructions
						.getServiceProviderInstruction()) {
					saveContentsForUserServiceProviderInstructions(userID, serviceProviderInstruction);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one link row and one instruction detail row. All detail fields are put as returned,
	 * including null values.
	 */
	private void saveContentsForUserServiceProviderInstructions(String userID,
			ServiceProviderInstruction serviceInstruction) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			cv.put("InstructionID", serviceInstruction.getID());
			if (db.insert("Table_UserServiceProviderInstructions", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + serviceInstruction.toString();
			}

			cv = new ContentValues();
			cv.put("ID", serviceInstruction.getID());
			cv.put("SPID", serviceInstruction.getSPID());
			cv.put("Data", serviceInstruction.getData());
			cv.put("LangCode", serviceInstruction.getLangCode());
			cv.put("Region", serviceInstruction.getRegion());
			cv.put("FromDate", serviceInstruction.getFromDate());
			cv.put("ToDate", serviceInstruction.getToDate());
			cv.put("IsActive", serviceInstruction.getIsActive());

			if (db.insert("Table_ServiceProviderInstruction", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + serviceInstruction.toString();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The subquery selects on InstructionID, so this must run while
	 * Table_UserServiceProviderInstructions still holds the user's links.
	 */
	public synchronized void deleteAllOldContentsForServiceProviderInstructions(String userID) {
		try {
			String sql = "DELETE FROM Table_ServiceProviderInstruction Where ID in ( Select InstructionID From Table_UserServiceProviderInstructions Where UserID = ?)";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteAllOldContentsForUserServiceProviderInstructions(String userID) {
		try {
			String sql = "DELETE FROM Table_UserServiceProviderInstructions Where UserID = ?";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the user's service instructions in the same delete-detail, delete-link, re-insert
	 * order as the other catalog tables.
	 */
	public synchronized void saveContentsForServiceInstructions(String userID, ServiceInstructions serviceInstructions) {

		try {
			if (serviceInstructions != null && serviceInstructions.getErrorDesc().equals("")) {
				deleteAllOldContentsForServiceInstructions(userID);
				deleteAllOldContentsForUserServiceInstructions(userID);

				for (ServiceInstruction serviceInstruction : serviceInstructions.getServiceInstruction()) {
					saveContentsForUserServiceInstructions(userID, serviceInstruction);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Detail rows carry both SID and SPID alongside the text data, language, region, date range
	 * and active flag.
	 */
	private void saveContentsForUserServiceInstructions(String userID, ServiceInstruction serviceInstruction) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			cv.put("InstructionID", serviceInstruction.getID());
			if (db.insert("Table_UserServiceInstructions", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + serviceInstruction.toString();
			}

			cv = new ContentValues();
			cv.put("ID", serviceInstruction.getID());
			cv.put("SID", serviceInstruction.getSID());
			cv.put("SPID", serviceInstruction.getSPID());
			cv.put("Data", serviceInstruction.getData());
			cv.put("LangCode", serviceInstruction.getLangCode());
			cv.put("Region", serviceInstruction.getRegion());
			cv.put("FromDate", serviceInstruction.getFromDate());
			cv.put("ToDate", serviceInstruction.getToDate());
			cv.put("IsActive", serviceInstruction.getIsActive());

			if (db.insert("Table_ServiceInstruction", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + serviceInstruction.toString();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Depends on the link rows that deleteAllOldContentsForUserServiceInstructions removes, so it
	 * has to be called first.
	 */
	public synchronized void deleteAllOldContentsForServiceInstructions(String userID) {
		try {
			String sql = "DELETE FROM Table_ServiceInstruction Where ID in ( Select InstructionID From Table_UserServiceInstructions Where UserID = ?)";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteAllOldContentsForUserServiceInstructions(String userID) {
		try {
			String sql = "DELETE FROM Table_UserServiceInstructions Where UserID = ?";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the user's voucher languages. Detail rows are linked through the EntityID column
	 * and deleted before the links.
	 */
	public synchronized void saveContentsForVoucherLanguages(String userID, VoucherLanguages voucherLanguages) {

		try {
			if (voucherLanguages != null && voucherLanguages.getErrorDesc().equals("")) {
				deleteAllOldContentsForVoucherLanguages(userID);
				deleteAllOldContentsForUserVoucherLanguages(userID);

				for (VoucherLanguage voucherLanguage : voucherLanguages.getVoucherLanguage()) {
					saveContentsForUserVoucherLanguages(userID, voucherLanguage);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the link row (UserID, EntityID) and the voucher language row with its names and
	 * MobileNo.
	 */
	private void saveContentsForUserVoucherLanguages(String userID, VoucherLanguage voucherLanguage) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			cv.put("EntityID", voucherLanguage.getID());
			if (db.insert("Table_UserVoucherLanguages", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + voucherLanguage.toString();
			}

			cv = new ContentValues();
			cv.put("ID", voucherLanguage.getID());
			cv.put("NameEn", voucherLanguage.getNameEn());
			cv.put("NameAr", voucherLanguage.getNameAr());
			cv.put("MobileNo", voucherLanguage.getMobileNo());

			if (db.insert("Table_VoucherLanguage", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + voucherLanguage.toString();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Must run before deleteAllOldContentsForUserVoucherLanguages, because the subquery reads
	 * EntityID from the link rows.
	 */
	public synchronized void deleteAllOldContentsForVoucherLanguages(String userID) {
		try {
			String sql = "DELETE FROM Table_VoucherLanguage Where ID in ( Select EntityID From Table_UserVoucherLanguages Where UserID = ?)";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteAllOldContentsForUserVoucherLanguages(String userID) {
		try {
			String sql = "DELETE FROM Table_UserVoucherLanguages Where UserID = ?";
			db.execSQL(sql, new Object[] { String.valueOf(userID) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records a new stock request with Status "R" and isDownloaded "0". Later methods move it to
	 * "C" (cancelled) or "U", and set isDownloaded to "1". A null response throws inside the try,
	 * and no row is added.
	 */
	public synchronized void saveContentsForRequestedStock(String userID, String accountID, StockRequestResponse stockRequestResponse){
		try {
			ContentValues cv = new ContentValues();
			cv.put("UserID", userID);
			cv.put("AccountID", accountID);
			cv.put("ReferenceNo", stockRequestResponse.getReferenceNo());
			cv.put("TotalRequested", stockRequestResponse.getTotalRequested());
			cv.put("TotalReserved", stockRequestResponse.getTotalReserved());
			cv.put("TotalAmountReserved", stockRequestResponse.getTotalAmountReserved());
			cv.put("Status", "R");
			cv.put("isDownloaded", "0");
			if (db.insert("Table_RequestedStock", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: "
						+ stockRequestResponse.toString();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Matches on UserID, AccountID and ReferenceNo together. If no row matches, nothing changes.
	 */
	public synchronized void cancelRequestedStock(String userID, String accountID, String referenceNO){
		try{
			ContentValues cv = new ContentValues();
			cv.put("Status", "C");
            db.update("Table_RequestedStock", cv, "UserID= ? AND AccountID= ? AND ReferenceNo= ?",
                    new String[] { String.valueOf(userID), String.valueOf(accountID), String.valueOf(referenceNO) });
		}catch (Exception e){
		}
	}

	public synchronized void updateRequestedStockToUploaded(String userID, String accountID, String referenceNO){
		try{
			ContentValues cv = new ContentValues();
			cv.put("Status", "U");
			db.update("Table_RequestedStock", cv, "UserID= ? AND AccountID= ? AND ReferenceNo= ?",
					new String[] { String.valueOf(userID), String.valueOf(accountID), String.valueOf(referenceNO) });
		}catch (Exception e){
		}
	}

	/**
	 * Marks the stock request and its pins as downloaded. Pins are matched on UserID and
	 * ReferenceNo only. getSyncPins and deleteAllSyncedPins select only pins whose isDownloaded is
	 * '1'.
	 */
	public synchronized void updateRequestedStockToFinishDownload(String userID, String accountID, String referenceNO){
		try{
			ContentValues cv = new ContentValues();
			cv.put("isDownloaded", "1");
			db.update("Table_RequestedStock", cv, "UserID= ? AND AccountID= ? AND ReferenceNo= ?",
					new String[] { String.valueOf(userID), String.valueOf(accountID), String.valueOf(referenceNO) });
			db.update("Table_DownloadedPins", cv, "UserID= ? AND ReferenceNo= ?",
					new String[] { String.valueOf(userID), String.valueOf(referenceNO) });
		}catch (Exception e){
		}
	}


	/**
	 * Replaces the pins stored for one reference number. A null list leaves the old pins in place,
	 * while an empty list removes them all. The same key is stored on every pin.
	 */
	public synchronized void saveContentsForDownloadedPin(User user, String refno, String key, ArrayList<Pin> pins) {

		try {
			if (pins != null) {
				deleteAllOldContentsForUserPins(user.getID(), refno);
				for (Pin pin : pins) {
					saveContentsForDownloadedPin(user, refno, key, pin);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one pin as unsold and not yet downloaded. TID and ReferenceID are copied from the
	 * user so that the wallet-wide query in getSyncPins can find the pin.
	 */
	public synchronized void saveContentsForDownloadedPin(User user, String referenceNo, String key,
			Pin pin) {

		try {

			ContentValues cv = new ContentValues();
			cv.put("UserID", user.getID());
			cv.put("TID", user.getTID());
			cv.put("ReferenceID", user.getReferenceID());
			cv.put("ReferenceNo", referenceNo);
			cv.put("Key", key);
			cv.put("SerialNo", pin.getSerialNo());
			cv.put("ServiceID", pin.getServiceID());
			cv.put("ServiceProvider", pin.getServiceProvider());
			cv.put("ExpiryDate", pin.getExpiryDate());
			cv.put("Code", pin.getCode());
			cv.put("Amount", pin.getAmount());
			cv.put("IsSold", "0");
			cv.put("isDownloaded", "0");

			if (db.insert("Table_DownloadedPins", null, cv) == -1) {
				String msg = "ContentUpdater.saveContents: Unable to insert content: " + pin.toString();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Limited to one user and one reference number, so pins from other requests stay.
	 */
	public synchronized void deleteAllOldContentsForUserPins(String userId, String refno) {
		try {
			String sql = "DELETE FROM Table_DownloadedPins Where UserID = ? AND ReferenceNo = ?";
			db.execSQL(sql, new Object[] { String.valueOf(userId), String.valueOf(refno) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a pin as sold and records the seller's user name in PrintedBy. It returns the number
	 * of rows db.update changed, for example 1 for a matching SerialNo and ReferenceNo and 0 for
	 * none. It returns -1 if an exception is caught.
	 */
	public int UpdateToSold(Pin pin, User user) {

		try {
			ContentValues cv = new ContentValues();
			cv.put("IsSold", "1");
			cv.put("SoldDate", pin.getSoldDate());
			cv.put("SoldTime", pin.getSoldTime());
			cv.put("PrintedBy", user.getUserName());

			// The match uses SerialNo and ReferenceNo only, not the user.
			return db.update("Table_DownloadedPins", cv, "SerialNo = ?" + " AND " + "ReferenceNo = ? ",
					new String[] { pin.getSerialNo(), pin.getReferenceNo() });

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;

	}

	/**
	 * Removes only pins this user printed that are both downloaded and sold. Unsold or
	 * not-yet-downloaded pins stay.
	 */
	public synchronized void deleteAllSyncedPins(User user) {
		try {
			String sql = "DELETE FROM Table_DownloadedPins Where PrintedBy = ? AND isDownloaded ='1' AND IsSold ='1'";
			db.execSQL(sql, new Object[] { String.valueOf(user.getUserName()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts every row whose PrintedBy is this user name, whatever the IsSold and isDownloaded
	 * flags are. count(*) always yields one row, so moveToFirst succeeds. Query errors are not
	 * caught here.
	 */
	public int getCountSold(User user) {

		String sql = "select count(*) FROM Table_DownloadedPins WHERE PrintedBy = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(user.getUserName()) });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	/**
	 * Appends downloaded pins to listSyncPins without clearing it.
	 * getUseStockForOtherUsersRelatedtoSameWallet() must be non-null, because trim() is called on
	 * it.
	 */
	public void getSyncPins(User user, ArrayList<AllSynchedSerials> listSyncPins) {
		String sql;
		String[] args;
		
		// For example, a value of " 1 " trims to "1" and selects by ReferenceID and TID across
		// users. Any other value selects by UserID.
		if(user.getUseStockForOtherUsersRelatedtoSameWallet().trim().equals("1")){
			sql = "select * from Table_DownloadedPins Where ReferenceID = ? AND TID = ? AND isDownloaded= '1'";
			args = new String[] { String.valueOf(user.getReferenceID()), String.valueOf(user.getTID()) };
		}else{
			sql = "select * from Table_DownloadedPins Where UserID = ? AND isDownloaded= '1'";
			args = new String[] { String.valueOf(user.getID()) };
		}
		
		Cursor c = db.rawQuery(sql, args);
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				AllSynchedSerials pin = new AllSynchedSerials();
				pin.setSerialNo((c.getString(c.getColumnIndex("SerialNo"))));
				pin.setServiceID((c.getString(c.getColumnIndex("ServiceID"))));
				pin.setServiceProvider((c.getString(c.getColumnIndex("ServiceProvider"))));
				pin.setSaleDate(c.getString(c.getColumnIndex("SoldDate")));
				// Reformats SoldTime between the HHmmss and HH:mm:ss patterns using Utility.
				String time = Utility.formateDateFromstring("HH:mm:ss", "HHmmss",
						c.getString(c.getColumnIndex("SoldTime")));
				pin.setSaleTime(time);
				// Amount is parsed as a double and used for both amount and purchase price. A null
				// or non-numeric Amount throws to the caller.
				pin.setAmount(Double.parseDouble(c.getString(c.getColumnIndex("Amount"))));
				pin.setPurchasePrice(Double.parseDouble(c.getString(c.getColumnIndex("Amount"))));
				// IsSold is written as the text "0" or "1". getInt reads it back as a number.
				pin.setIsSold(c.getInt(c.getColumnIndex("IsSold")));
				pin.setCashierName(c.getString(c.getColumnIndex("PrintedBy")));

				listSyncPins.add(pin);
				c.moveToNext();

			}

		}
		c.close();
	}

	/**
	 * Replaces the user's last transaction of this type with the given pins. It returns 0 once the
	 * loop ends and does not look at each insert's result. It returns -1 if an exception is
	 * caught. A null pin list throws after the delete, leaving no rows.
	 */
	public int InsertLastTranaction(ArrayList<Pin> pins, User user, int transactionType) {

		try {

			// transactionType is an int, so it is concatenated into the where clause, while UserID
			// is bound.
			db.delete("Table_LastTransaction", "UserID = ? AND TransactionType = " + transactionType,
					new String[] { user.getID() });

			for (Pin pin : pins) {

				ContentValues cv = new ContentValues();
				cv.put("UserID", user.getID());
				cv.put("Key", pin.getKey());
				cv.put("SerialNo", pin.getSerialNo());
				cv.put("ServiceID", pin.getServiceID());
				cv.put("ServiceName", pin.getServiceName());
				cv.put("ServiceProvider", pin.getServiceProvider());
				cv.put("ExpiryDate", pin.getExpiryDate());
				cv.put("Code", pin.getCode());
				cv.put("Amount", pin.getAmount());
				cv.put("SoldDate", pin.getSoldDate());
				cv.put("SoldTime", pin.getSoldTime());
				cv.put("TID", user.getTID());
				cv.put("TransactionType", transactionType);
				cv.put("ReferenceNo", pin.getReferenceNo());
				db.insert("Table_LastTransaction", null, cv);

			}
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Clears lastPins and then fills it from the stored last transaction of the given type, with
	 * Amount kept as text.
	 */
	public void getLastPins(User user, ArrayList<Pin> lastPins, int transactiontype) {

		lastPins.clear();
		String sql = "select * from Table_LastTransaction Where UserID = ? AND TransactionType = "
				+ transactiontype;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(user.getID()) });
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				Pin pin = new Pin();

				pin.setKey(c.getString(c.getColumnIndex("Key")));
				pin.setSerialNo(c.getString(c.getColumnIndex("SerialNo")));
				pin.setServiceID(c.getString(c.getColumnIndex("ServiceID")));
				pin.setServiceName(c.getString(c.getColumnIndex("ServiceName")));
				pin.setServiceProvider(c.getString(c.getColumnIndex("ServiceProvider")));
				pin.setExpiryDate(c.getString(c.getColumnIndex("ExpiryDate")));
				pin.setCode(c.getString(c.getColumnIndex("Code")));
				pin.setAmount(c.getString(c.getColumnIndex("Amount")));
				pin.setSoldDate(c.getString(c.getColumnIndex("SoldDate")));
				pin.setSoldTime(c.getString(c.getColumnIndex("SoldTime")));

				lastPins.add(pin);
				c.moveToNext();

			}

		}

		c.close();
	}

	/**
	 * Keeps a single logo row per user and transaction type by deleting the old row before
	 * inserting. It returns 0 on success and -1 on exception.
	 */
	public int InsertLastTranactionLogos(String main, String serviceProvider, String service, User user, int transactionType) {
		try {
			db.delete("Table_LastTransactionLogos", "UserID = ? AND TransactionType = " + transactionType, new String[] { user.getID() });
			ContentValues contentValues = new ContentValues();
			contentValues.put("UserID", user.getID());
			contentValues.put("TransactionType", transactionType);
			contentValues.put("MainLogo", main);
			contentValues.put("ServiceLogo", service);
			contentValues.put("ServiceProviderLogo", serviceProvider);
			db.insert("Table_LastTransactionLogos", null, contentValues);
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -1;
		}
	}

	/**
	 * Every matching row overwrites the same entity, so the last row read wins. With no row,
	 * logos_entity is left as it was.
	 */
	public void getLastLogos(Logos_Entity logos_entity, User user, int transactiontype) {

		String sql = "select * from Table_LastTransactionLogos Where UserID = ? AND TransactionType = " + transactiontype;
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(user.getID()) });
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				logos_entity.setMain_logo(c.getString(c.getColumnIndex("MainLogo")));
				logos_entity.setService_logo(c.getString(c.getColumnIndex("ServiceLogo")));
				logos_entity.setService_provider_logo(c.getString(c.getColumnIndex("ServiceProviderLogo")));
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * Clears the list and reads rows of transaction type 2, the type that InsertLastTopUp writes.
	 */
	public void getLastTopUps(User user, TopUps topUps) {

		topUps.getTopup().clear();
		String sql = "select * from Table_LastTransaction Where UserID = ?"
				+ " AND TransactionType = 2";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(user.getID()) });
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {

				TopUp topUp = new TopUp();

				topUp.setSolddate(c.getString(c.getColumnIndex("SoldDate")));
				topUp.setSoldtime(c.getString(c.getColumnIndex("SoldTime")));
				// ErrorMsg is set on the TopUps container for each row, so the last row's value
				// remains. InsertLastTopUp stores the same text on every row.
				topUps.setErrorDesc(c.getString(c.getColumnIndex("ErrorMsg")));
				topUp.setMobileNo(c.getString(c.getColumnIndex("MobileNo")));
				topUp.setAmount(c.getString(c.getColumnIndex("Amount")));
				topUp.setReferenceNo(c.getString(c.getColumnIndex("ReferenceNo")));

				topUps.getTopup().add(topUp);

				c.moveToNext();
			}
		}

		c.close();

	}

	/**
	 * Replaces the user's last top-up (TransactionType 2) with the given rows, in the columns
	 * getLastTopUps(User, TopUps) reads. The error text is stored on every row.
	 */
	public int InsertLastTopUp(TopUps topUps, User user) {

		try {

			db.delete("Table_LastTransaction", "UserID = ? AND TransactionType = ?",
					new String[] { user.getID(), "2" });

			for (TopUp topUp : topUps.getTopup()) {

				ContentValues cv = new ContentValues();
				cv.put("UserID", user.getID());
				cv.put("TID", user.getTID());
				cv.put("TransactionType", 2);
				cv.put("MobileNo", topUp.getMobileNo());
				cv.put("Amount", topUp.getAmount());
				cv.put("ReferenceNo", topUp.getReferenceNo());
				cv.put("SoldDate", topUp.getSolddate());
				cv.put("SoldTime", topUp.getSoldtime());
				cv.put("ErrorMsg", topUps.getErrorDesc());
				db.insert("Table_LastTransaction", null, cv);

			}
			return 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Deletes any row with this ID and then inserts a fresh one, so an existing entry is replaced
	 * with the current user name and password.
	 */
	public void insertUserIfNotExist(User user) {
		try {
			db.delete("Table_RememberedUsers", "ID = ? ", new String[] { user.getID() });
			ContentValues contentValues = new ContentValues();
			contentValues.put("ID", user.getID());
			contentValues.put("UserName", user.getUserName());
			contentValues.put("Password", user.getPassword());
			db.insert("Table_RememberedUsers", null, contentValues);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void deleteUserIfExists(User user) {
		try {
			db.delete("Table_RememberedUsers", "ID = ? ", new String[] { user.getID() });
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the Password of the last row matching userName, or null when there is none.
	 */
	public String getUserPassword(String userName){

		String password = null;
		String sql = "select * from Table_RememberedUsers Where UserName = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userName) });
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				password = c.getString(c.getColumnIndex("Password"));
				c.moveToNext();
			}
		}
		c.close();

		return password;
	}

	/**
	 * The user's service providers, with their logos. Names are added in the same order, so
	 * spinner positions index both lists.
	 */
	public void getAllServiceProviders(String UserID, ArrayList<ServiceProvider> serviceProvider_Entities, ArrayList<String> spnrVals)
	{
		// Appends to both lists without clearing them. Providers are found through the user's link
		// rows in Table_UserServiceProviders.
		Cursor c = db.rawQuery("select * from Table_ServiceProvider Where ID in ( Select ServiceID From Table_UserServiceProviders Where UserID = ?)",
				new String[]{ String.valueOf(UserID) });
		
		if (c.moveToFirst()) {
			
			do {
				
				ServiceProvider serviceProvider_Entity = new ServiceProvider();
				
				serviceProvider_Entity.setID(c.getString(c.getColumnIndex("ID")));
				serviceProvider_Entity.setNameEn(c.getString(c.getColumnIndex("NameEn")));
				serviceProvider_Entity.setNameAr(c.getString(c.getColumnIndex("NameAr")));
				serviceProvider_Entity.setLogo(c.getString(c.getColumnIndex("Logo")));
				
				serviceProvider_Entities.add(serviceProvider_Entity);
				
				// The language is read for each row. Any value other than "en", in any case, adds
				// the Arabic name.
				if (Utility.getCurrentLanguage(context).equalsIgnoreCase("en"))
				{
					spnrVals.add(serviceProvider_Entity.getNameEn());
				}
				else
				{
					spnrVals.add(serviceProvider_Entity.getNameAr());
				}
				
			} while (c.moveToNext());
		}
		
		c.close();
	}
	
	/**
	 * The placeholder is added only when the provider has services, so an empty list means none.
	 */
	public void getAllServices(String UserID, String ServiceProviderID, ArrayList<Service> service_Entities, ArrayList<String> serviceNames)
	{
		// Selects services that are linked to this user and belong to the given provider.
		Cursor c = db.rawQuery("select * from Table_Service Where ID in ( Select ServiceID From Table_UserServices Where UserID = ?) AND ServiceProvider = ?",
				new String[]{ String.valueOf(UserID), String.valueOf(ServiceProviderID) });
		
		if (c.moveToFirst()) 
		{
			Service placeholder = new Service();
			// The ID "-1" marks the placeholder at index 0, so real services start at index 1 in
			// both lists. For example, two stored services give lists of size 3.
			placeholder.setID("-1");
			placeholder.setNameEn(context.getString(R.string.service));
			placeholder.setNameAr(context.getString(R.string.service));
			service_Entities.add(placeholder);
			
			if (Utility.getCurrentLanguage(context).equalsIgnoreCase("en"))
			{
				serviceNames.add(placeholder.getNameEn());
			}
			else
			{
				serviceNames.add(placeholder.getNameAr());
			}
			
			do {
				
				Service service_Entity = new Service();
				
				service_Entity.setID(c.getString(c.getColumnIndex("ID")));
				service_Entity.setNameEn(c.getString(c.getColumnIndex("NameEn")));
				service_Entity.setNameAr(c.getString(c.getColumnIndex("NameAr")));
				// Only ID, names and Amount are loaded, so Type, Tax, Commission and
				// ServiceProvider stay unset on the returned objects.
				service_Entity.setAmount(c.getString(c.getColumnIndex("Amount")));
				
				service_Entities.add(service_Entity);
				
				if (Utility.getCurrentLanguage(context).equalsIgnoreCase("en"))
				{
					serviceNames.add(service_Entity.getNameEn());
				}
				else
				{
					serviceNames.add(service_Entity.getNameAr());
				}
				
			} while (c.moveToNext());
		}
		
		c.close();
	}
}
