/*
 * Lists the current user's unfinished stock requests from the local SQLite table and lets a chosen
 * one be cancelled or downloaded through web-service calls. Each action runs a WebService call on
 * an io thread through an RxJava Observable and delivers an integer status on the main thread. On
 * success it updates the local database, removes the row, rebuilds the list, and shows a
 * confirmation dialog. The row acted on is the static iSelected index, which must be set before
 * cancelRequestOperation or downloadRequestOperation runs. A successful download chains into
 * finishDownloadRequestOperation, and a confirmed cancel chains into a balance check.
 */
package fragment;

import adapter.UnfinishedOrderAdapter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.Main;
import com.welrario.R;

import entity.Balance;
import entity.DownloadOrder;
import entity.StockRequestResponse;
import entity.UnfinishedOrder;
import entity.User;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class UnfinishedOrders extends Fragment {

	// variables
	public static int iSelected;

	// Components
	View myFragmentView;
	RecyclerView mRecyclerView;

	User user_Entity;
	/**
	 * Response entities are replaced with fresh instances and filled on the io thread, then read
	 * by onNext on the main thread once the status arrives.
	 */
	StockRequestResponse cancelresponse;
	StockRequestResponse downloadedresponse;
	/**
	 * Also supplies the key and pin that FinishDownloadRequestOperation saves, so the download
	 * call must complete before the finish step.
	 */
	DownloadOrder downloadorder;
	Balance balance_Entity;
	/**
	 * Shared by the cancel and download flows and dismissed by their operations' catch blocks; the
	 * finish and balance flows use local dialogs instead.
	 */
	MyProgressDialog progress;

	/**
	 * The same list instance is handed to every adapter, so removals here change what the list
	 * shows once an adapter is set.
	 */
	ArrayList<UnfinishedOrder> unfinishedOrder;

	SQLiteDatabase db;
	private DatabaseHelper dbHelper;
	private ContentUpdater updater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (myFragmentView == null) {
			myFragmentView = inflater.inflate(R.layout.unfinished_order, container, false);

			// The fragment must be created with arguments holding a parcelable under
			// "user_entity"; every later call reads its IDs.
			user_Entity = getArguments().getParcelable("user_entity");

			new DatabaseHelper(getActivity());
			dbHelper = new DatabaseHelper(getActivity());

			// One writable handle serves both the list query below and the ContentUpdater writes.
			db = dbHelper.getWritableDatabase();
			updater = new ContentUpdater(getActivity(), db);

			mRecyclerView = myFragmentView.findViewById(R.id.rv_List);
			unfinishedOrder = new ArrayList<UnfinishedOrder>();

			// get requested stock from DB
			getUnfinishedOrders(user_Entity.getID(), unfinishedOrder);

			// Set up the RecyclerView
			RecyclerView.Adapter mAdapter = new UnfinishedOrderAdapter(user_Entity, unfinishedOrder, getActivity(), this);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}

		return myFragmentView;
	}

	public void cancelRequestOperation() {

		// When offline, nothing happens: no dialog and no request.
		if (Utility.isConnected(getActivity())) {
			progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
			// The observable is cold, so each subscribe runs CancelRequestOperation again on an io
			// thread.
			CancelRequestObservable.subscribe(new Subscriber() {

				@Override
				public void onCompleted() {
					progress.dismiss();
				}

				@Override
				public void onError(Throwable e) {

					progress.dismiss();

				}

				@Override
				public void onNext(Object retrievedStatus) {

					// The operation returns -1 when the call failed or threw, and this value takes
					// the connection-error branch.
					int status = Integer.parseInt(retrievedStatus.toString());

					if (status == -1) {
						Utility.showAlert(getActivity(), getString(R.string.connectionerror));
					} else {
						// An empty error description is treated as success; anything else is shown
						// to the user as is.
						if (!cancelresponse.getErrorDesc().equals("")) {
							Utility.showAlert(getActivity(), cancelresponse.getErrorDesc());
						} else {
							SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(cancelresponse.getMessage()).
									setConfirmText(getString(R.string.ok)).
									setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.dismissWithAnimation();


											// The local update runs only after the user confirms.
											// It reads the reference number before the removal
											// below, because removing shifts later rows down: with
											// three rows and iSelected 1, the former row 2 becomes
											// row 1.
											updater.cancelRequestedStock(user_Entity.getID(), user_Entity.getReferenceID(), unfinishedOrder.get(iSelected).getReferenceNo());
											// remove item from unfinished order array
											unfinishedOrder.remove(iSelected);

											// A new adapter is built over the shortened list
											// rather than notifying the old one.
											RecyclerView.Adapter mAdapter = new UnfinishedOrderAdapter(user_Entity, unfinishedOrder, getActivity(), UnfinishedOrders.this);
											mRecyclerView.setAdapter(mAdapter);
											mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
											mRecyclerView.setItemAnimator(new DefaultItemAnimator());

											// check balance
											checkBalanceOperation();
										}
									});
							pDialog.setCancelable(false);
							pDialog.show();
						}
					}
				}
			});
		}
	}

	public void downloadRequestOperation() {
		if (Utility.isConnected(getActivity())) {
			progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
			DownloadRequestObservable.subscribe(new Subscriber() {

				@Override
				public void onCompleted() {
					progress.dismiss();
				}

				@Override
				public void onError(Throwable e) {

					progress.dismiss();
				}

				@Override
				public void onNext(Object retrievedStatus) {

					int status = Integer.parseInt(retrievedStatus.toString());

					if (status == -1) {
						Utility.showAlert(getActivity(), getString(R.string.connectionerror));
					} else {
						if (!downloadorder.getErrorDesc().equals("")) {
							Utility.showAlert(getActivity(), downloadorder.getErrorDesc());
						} else {
							// The order is marked uploaded locally, then the finish step starts at
							// once without waiting for the user.
							updater.updateRequestedStockToUploaded(user_Entity.getID(), user_Entity.getReferenceID(), unfinishedOrder.get(iSelected).getReferenceNo());
							finishDownloadRequestOperation();
						}
					}
				}
			});
		}
	}

	private void finishDownloadRequestOperation() {
		if (Utility.isConnected(getActivity())) {
			// A local dialog, captured by the anonymous subscriber, so it does not overwrite the
			// shared progress field.
			MyProgressDialog progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
			FinishDownloadRequestObservable.subscribe(new Subscriber() {

				@Override
				public void onCompleted() {
					progress.dismiss();
				}

				@Override
				public void onError(Throwable e) {

					progress.dismiss();
				}

				@Override
				public void onNext(Object retrievedStatus) {

					int status = Integer.parseInt(retrievedStatus.toString());

					if (status == -1) {
						Utility.showAlert(getActivity(), getString(R.string.connectionerror));
					} else {
						if (!downloadedresponse.getErrorDesc().equals("")) {
							Utility.showAlert(getActivity(), downloadedresponse.getErrorDesc());
						} else {

							SweetAlertDialog pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(downloadedresponse.getMessage()).
									setConfirmText(getString(R.string.ok)).
									setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.dismissWithAnimation();
											// The same confirm-then-remove order as the cancel
											// flow: the row's reference number is read before the
											// removal.
											updater.updateRequestedStockToFinishDownload(user_Entity.getID(), user_Entity.getReferenceID(), unfinishedOrder.get(iSelected).getReferenceNo());
											unfinishedOrder.remove(iSelected);

											RecyclerView.Adapter mAdapter = new UnfinishedOrderAdapter(user_Entity, unfinishedOrder, getActivity(), UnfinishedOrders.this);
											mRecyclerView.setAdapter(mAdapter);
											mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
											mRecyclerView.setItemAnimator(new DefaultItemAnimator());
										}
									});
							pDialog.setCancelable(false);
							pDialog.show();
						}
					}
				}
			});
		}
	}

	private void checkBalanceOperation() {

		if (Utility.isConnected(getActivity())) {
			MyProgressDialog progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);
			BalanceObservable.subscribe(new Subscriber() {

				@Override
				public void onCompleted() {
					progress.dismiss();
				}

				@Override
				public void onError(Throwable e) {

					progress.dismiss();
				}

				@Override
				public void onNext(Object retrievedStatus) {

					int status = Integer.parseInt(retrievedStatus.toString());

					// The label changes only when the call succeeded and returned no error;
					// failures leave the old balance silently. For example, an amount of 12.500
					// shows as "12.500 BD".
					if (status != -1 && balance_Entity.getErrorDesc().equals("")) {
						Main.tv_Balance.setText(balance_Entity.getAmount() + " BD");
					}
				}
			});
		}
	}

	/**
	 * Emits exactly one status and then completes. The work runs on Schedulers.io() and delivery
	 * happens on the Android main thread; the pipeline is built once at field initialization.
	 */
	final Observable CancelRequestObservable = Observable.create(new Observable.OnSubscribe() {

		@Override
		public void call(Object t) {
			Subscriber subscriber = (Subscriber) t;

			subscriber.onNext(CancelRequestOperation());
			subscriber.onCompleted();
		}
	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

	final Observable DownloadRequestObservable = Observable.create(new Observable.OnSubscribe() {

		@Override
		public void call(Object t) {
			Subscriber subscriber = (Subscriber) t;

			subscriber.onNext(DownloadRequestOperation());
			subscriber.onCompleted();
		}
	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

	final Observable FinishDownloadRequestObservable = Observable.create(new Observable.OnSubscribe() {

		@Override
		public void call(Object t) {
			Subscriber subscriber = (Subscriber) t;

			subscriber.onNext(FinishDownloadRequestOperation());
			subscriber.onCompleted();
		}
	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

	final Observable BalanceObservable = Observable.create(new Observable.OnSubscribe() {

		@Override
		public void call(Object t) {
			Subscriber subscriber = (Subscriber) t;

			subscriber.onNext(BalanceOperation());
			subscriber.onCompleted();
		}
	}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

	private Integer CancelRequestOperation() {

		// Stays -1 if anything before or inside the WebService call throws.
		int status = -1;

		try {
			cancelresponse = new StockRequestResponse();
			String versionText = Utility.getAppVersion(getActivity());
			String languageText = Utility.getCurrentLanguage(getActivity());

			status = WebService.CancelOrder(user_Entity.getID(), user_Entity.getReferenceID(), unfinishedOrder.get(iSelected).getReferenceNo(), languageText, versionText, cancelresponse);

		} catch (Exception e) {
			progress.dismiss();
		}

		return status;
	}

	private Integer DownloadRequestOperation() {

		int status = -1;

		try {
			downloadorder = new DownloadOrder();
			String versionText = Utility.getAppVersion(getActivity());
			String languageText = Utility.getCurrentLanguage(getActivity());

			// Version is passed before language here, the reverse of the argument order in the
			// CancelOrder call.
			status = WebService.DownloadOrder(user_Entity.getID(), user_Entity.getReferenceID(), unfinishedOrder.get(iSelected).getReferenceNo(), versionText, languageText, downloadorder);

		} catch (Exception e) {
			progress.dismiss();
		}

		return status;
	}

	private Integer FinishDownloadRequestOperation() {

		int status = -1;

		try {
			downloadedresponse = new StockRequestResponse();
			// The downloaded key and pin are saved locally before the server is told, so they are
			// already stored even if ChangeDownloadFlag then fails.
			updater.saveContentsForDownloadedPin(user_Entity, unfinishedOrder.get(iSelected).getReferenceNo(), downloadorder.getKey(), downloadorder.getPin());

			String versionText = Utility.getAppVersion(getActivity());
			String languageText = Utility.getCurrentLanguage(getActivity());

			// Sends the flag value "1" for the selected reference number.
			status = WebService.ChangeDownloadFlag(user_Entity.getID(), user_Entity.getReferenceID(), unfinishedOrder.get(iSelected).getReferenceNo(), "1", versionText, languageText, downloadedresponse);
		} catch (Exception e) {
			progress.dismiss();
		}

		return status;
	}

	private Integer BalanceOperation() {

		int status = -1;

		try {
			balance_Entity = new Balance();
			String versionText = Utility.getAppVersion(getActivity());
			String languageText = Utility.getCurrentLanguage(getActivity());

			status = WebService.CheckBalance(user_Entity.getID(), versionText, languageText, balance_Entity);

		} catch (Exception e) { }

		return status;
	}

	private void getUnfinishedOrders(String userid, ArrayList<UnfinishedOrder> listArray) {

		// Selects the user's rows whose Status is 'R', or whose Status is 'U' with isDownloaded
		// '0'.
		Cursor c = db.rawQuery("select * from Table_RequestedStock " +
				"Where UserID = ? " +
				"AND (Status ='R' OR (Status ='U' AND isDownloaded ='0'))", new String[] { String.valueOf(userid) });
		// An empty result leaves the list empty, and the adapter then shows no rows.
		if (c.moveToFirst()) {
			while (c.isAfterLast() == false) {

				UnfinishedOrder item = new UnfinishedOrder();

				// Every column is read as a string, including the totals.
				item.setUserID(c.getString(c.getColumnIndex("UserID")));
				item.setAccountID(c.getString(c.getColumnIndex("AccountID")));
				item.setReferenceNo(c.getString(c.getColumnIndex("ReferenceNo")));
				item.setTotalRequested(c.getString(c.getColumnIndex("TotalRequested")));
				item.setTotalReserved(c.getString(c.getColumnIndex("TotalReserved")));
				item.setTotalAmountReserved(c.getString(c.getColumnIndex("TotalAmountReserved")));

				listArray.add(item);
				c.moveToNext();
			}
		}
		c.close();
	}
}
