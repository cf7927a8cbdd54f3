/*
 * Sends this user's downloaded pins and their sale details to the server through
 * WebService.SynchStockAndSales. The constructor opens a writable database and immediately starts
 * the sync when the device is connected. SynchStockAndSalesObservable runs
 * SynchStockAndSalesOperation on the io scheduler and delivers its integer result on the main
 * thread. getAllPins builds the list from Table_DownloadedPins; when the list is empty, the web
 * call is skipped and the result is -3.
 */
package com.welrario;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import entity.AllSynchedSerials;
import entity.RequestResponse;
import entity.User;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.Utility;
import utility.WebService;

public class SyncData {
	
	User user_Entity;

	private ContentUpdater updater;
	   // Declare Database object
	private SQLiteDatabase db;
	private DatabaseHelper dbHelper;
		
	private Context context;

	RequestResponse requestresponse_Entity;
	

	  /**
	   * Built with create, so each subscribe reruns the whole sync. The constructor subscribes
	   * once.
	   */
	  final Observable SynchStockAndSalesObservable = Observable.create(new Observable.OnSubscribe<Object>() {

	        @Override
	        public void call(Subscriber<? super Object> subscriber) {
	        subscriber.onNext(SynchStockAndSalesOperation());
	        subscriber.onCompleted();

	        }

	    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

	
	//constructor
		public SyncData(Context context,User user_Entity){
			// The writable database is kept in db for getAllPins. Sync starts at the end of
			// construction, so creating the object starts the upload.
			this.context = context;
			this.user_Entity = user_Entity;
			
			//initialize db
	        dbHelper = new DatabaseHelper(context);
	        db = dbHelper.getWritableDatabase();
			
			synchStockAndSalesOperation();
		}
		
	    /**
	     * Returns -3 when no rows match and -1 when anything throws, including a non-numeric
	     * Amount in getAllPins. Otherwise it returns whatever WebService.SynchStockAndSales
	     * returns. requestresponse_Entity is recreated on each call and passed to that call.
	     */
	    private Integer SynchStockAndSalesOperation(){

	        int iReturn = -1;

	        try{
	        	requestresponse_Entity= new RequestResponse();
	            
	            String appVersion = Utility.getAppVersion(context);
		      	 String currentLanguage = Utility.getCurrentLanguage(context);

	            ArrayList<AllSynchedSerials> listAllSerials = new ArrayList<>();
	            getAllPins(user_Entity.getID(), listAllSerials);
	            
	            if (listAllSerials.size() != 0) //if there is any sold pin to Sync
	            {
	           
		              String DeviceID = Utility.getDeviceId(context);

	                iReturn = WebService.SynchStockAndSales(user_Entity.getID(), user_Entity.getReferenceID(),  DeviceID, listAllSerials ,appVersion, currentLanguage, requestresponse_Entity);

	            } else {
	                iReturn = -3;
	            }
	        }catch (Exception ex){
	            iReturn = -1;
	        }

	        return iReturn;

	    }
	    
	    
	    /**
	     * Appends one AllSynchedSerials to the caller's list for each row of this user whose
	     * isDownloaded is '1'. The list is filled in place rather than returned.
	     */
	    private void getAllPins(String UserID ,ArrayList<AllSynchedSerials> listAllSerials ){

        Cursor cursor = db.rawQuery("select * from Table_DownloadedPins Where UserID = ? AND isDownloaded= '1'", new String[]{String.valueOf(UserID)});
       if (cursor.moveToFirst()) {
            while ( cursor.isAfterLast() == false) {

            	AllSynchedSerials serial = new AllSynchedSerials();
            	
            	serial.setSerialNo(cursor.getString(cursor.getColumnIndex("SerialNo")));
            	serial.setServiceID(cursor.getString(cursor.getColumnIndex("ServiceID")));
            	serial.setServiceProvider(cursor.getString(cursor.getColumnIndex("ServiceProvider")));
                             
            	serial.setSaleDate(cursor.getString(cursor.getColumnIndex("SoldDate")));
                serial.setSaleTime(Utility.formateDateFromstring("HH:mm:ss", "HHmmss", cursor.getString(cursor.getColumnIndex("SoldTime"))));
    
               
                //Price and purchasePrice
                serial.setAmount(Double.parseDouble(cursor.getString(cursor.getColumnIndex("Amount"))));
                // Amount and PurchasePrice both come from the Amount column. Double.parseDouble
                // throws on a null or non-numeric value, which makes the sync return -1.
                serial.setPurchasePrice(Double.parseDouble(cursor.getString(cursor.getColumnIndex("Amount"))));
                
                serial.setIsSold(cursor.getInt(cursor.getColumnIndex("IsSold")));
                
               
                 serial.setCashierName(cursor.getString(cursor.getColumnIndex("PrintedBy")));

                listAllSerials.add(serial);

                cursor.moveToNext();
            }
        }
        cursor.close();

    }

    
    private void synchStockAndSalesOperation(){
    	// Without a network connection, nothing is sent and no result is produced.
    	if( Utility.isConnected(context) ){

            SynchStockAndSalesObservable.subscribe(new Subscriber() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {


                }

                @Override
                public void onNext(Object obj) {

                    // The Integer returned by SynchStockAndSalesOperation, delivered on the main
                    // thread.
                    Integer intReturn = (Integer) obj;

                // -1 and -3 are the failure and nothing-to-send codes from
                // SynchStockAndSalesOperation. Only other results reach the error-description
                // check.
                if (intReturn != -1 && intReturn != -3) {

                  if (!requestresponse_Entity.getErrorDesc().equals("")) {
      

                    }

                }


                }

            });

        
    	}

    }

}
