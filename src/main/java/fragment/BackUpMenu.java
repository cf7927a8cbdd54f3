/*
 * Shows a menu grid with one backup entry. Tapping it asks for permission to write to external
 * storage. If permission is already granted and the device reports a connection, it copies the
 * app's "posdb_1" database file into a time-stamped file in a POS_BackUP folder on external
 * storage. onCreateView builds the grid and opens the database helper, writable database and
 * ContentUpdater on its first call only. The click handler either requests the permission or calls
 * backupOperation, which subscribes to BackupObservable. That observable runs strBackUpDatabase on
 * an io thread and hands its result string to the main thread, where the text decides between a
 * success dialog and a plain message.
 */
package fragment;

import adapter.MenuGridAdapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;

public class BackUpMenu extends Fragment {
    View myFragmentView;
    GridView gridView;
    MenuGridAdapter adapter;
    User user_Entity;
    MyProgressDialog progress;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private ContentUpdater updater;
    /**
     * Each subscription runs the copy again, because the OnSubscribe body executes per subscriber.
     * It emits exactly one string, the result of strBackUpDatabase, and then completes. The work
     * runs on the io scheduler and the callbacks arrive on the main thread, so the subscriber in
     * backupOperation can show dialogs directly.
     */
    final Observable BackupObservable = Observable.create(
            new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    subscriber.onNext(BackupOperation());
                    subscriber.onCompleted();
                }

            }
    ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    private String BackupOperation() {

        return strBackUpDatabase();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final String[] colors = {"#5eb6e4"
        };
        final String[] gridText = { getString(R.string.backup)};


        // Setup happens only when no view exists yet; later calls return the same inflated view,
        // database handle and click listener.
        if (myFragmentView == null) {
            myFragmentView = inflater.inflate(R.layout.menu, container, false);
            user_Entity = getArguments().getParcelable("user_entity");
            this.dbHelper = new DatabaseHelper(getActivity());
            this.db = this.dbHelper.getWritableDatabase();
            this.updater = new ContentUpdater(getActivity(), db);

            adapter = new MenuGridAdapter(getActivity(), gridText, colors);
            gridView = myFragmentView.findViewById(R.id.gv_Menu);

            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Request code passed to requestPermissions; when permission is denied, this
                    // tap only makes the request and does not start the backup.
                    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5;
                       if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {


                        // Both branches issue the same permission request, so the rationale answer
                        // does not change what happens on this tap.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            
                        }else {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    }else{
                        // Permission is already granted, so the copy can start straight away.
                        backupOperation();
                    }
                    }


            });


        }
        return myFragmentView;
    }
    private void backupOperation() {
        // Without a connection the method returns without a dialog and without running the backup.
        if (Utility.isConnected(getActivity())) {
            // The progress dialog is shown before subscribing and is dismissed in onCompleted or
            // onError, whichever the observable reaches.
            progress = MyProgressDialog.show(getActivity(), null, null, true, false, null);

            BackupObservable.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    progress.dismiss();


                }

                @Override
                public void onError(Throwable e) {
                    progress.dismiss();

                }

                @Override
                public void onNext(Object o) {
                    String message=(String)o;
                    // Matches the success text set in strBackUpDatabase. Every other result goes
                    // to Utility.normal, including the empty string returned when the outer catch
                    // is reached.
                    if(message.contains("successfully"))
                        {
                        SweetAlertDialog alert= new SweetAlertDialog(getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText(message)
                                .setConfirmText(getActivity().getString(R.string.ok));
                        alert.setCancelable(false);
                        alert.show();
                        }
                    else
                        Utility.normal(getActivity(), message).show();



                }

            });
        }
    }
   /**
    * Reports its outcome as a human-readable string instead of throwing; backupOperation sorts the
    * outcome by searching that text for "successfully".
    */
   private String strBackUpDatabase(){
String strResult="";
try{
    String fileName="BackUp";
    // The name is "BackUp" followed by day-month-year, then hour-minute-second, with no separator
    // between the year and the hour. Backups made in different seconds therefore get distinct
    // files.
    fileName+= DateFormat.format("dd-MM-yyyyHH-mm-ss", new Date()).toString();
	File backupDB = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"POS_BackUP"+File.separator+fileName);
	File currentDB = new File(getActivity().getApplicationContext().getDatabasePath("posdb_1")+"");
    File f=new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"POS_BackUP");
    // mkdir creates only the last folder and returns false if it already exists. The canWrite
    // check that follows decides whether the copy goes ahead.
    f.mkdir();
    if(!f.canWrite())
        return(strResult="Unable to write into external storage");
    if(!currentDB.exists()){
        strResult="Database doesn't exists";
    } else {
        try {
            String currentDBPath =  currentDB.getAbsolutePath();
            File src = new File(currentDBPath);

            FileInputStream fis=new FileInputStream(src);
            // location we want the file to be at
            String backupDBPath = backupDB.getAbsolutePath();
            OutputStream myOutput = new FileOutputStream(backupDBPath);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, so the loop stops there and writes only the bytes
            // actually read into the buffer.
            while ((length = fis.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close and clear the streams
            myOutput.flush();
            myOutput.close();
            fis.close();

            // Copies the database again through channels into the same backup path. Opening a
            // FileOutputStream truncates the file, so the final file is the channel copy of
            // src1.size() bytes.
            FileChannel src1 = new FileInputStream(currentDB).getChannel();
            FileChannel dst = new FileOutputStream(backupDB).getChannel();
            dst.transferFrom(src1, 0, src1.size());
            src1.close();
            dst.close();
            // Asks the media scanner to index the new file so it appears to other apps browsing
            // external storage.
            MediaScannerConnection.scanFile(
                    getActivity().getApplicationContext(),
                    new String[]{backupDB.toString()},
                    null, null
            );



            strResult="Database successfully copied to external storage";

        } catch (Exception e){
            // Any failure while opening or copying the files ends here, and the generic text is
            // shown to the user as a plain message.
            strResult="Got exception";
        }
}
}catch(Exception e){}
return strResult;
}
}
