package utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The schema and data come from a prebuilt database shipped in assets. It is copied into place the
 * first time the database file is missing.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static int DATABASE_VERSION = 1;
    Context context;

    public DatabaseHelper(Context context) {
        super(context, C.DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

        if (this.check_database()) {
            //Database exists
            //Nothing to do
        } else {
            // Opening the database creates the file and its folder, so the copy has a target path.
            // Closing it releases the file before it is overwritten.
            this.getReadableDatabase();
            this.close();
            this.copy_database();
        }
    }


    /**
     * Left empty because the tables arrive with the copied asset, not from SQL here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    /**
     * Only logs. The existing data is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        Log.w(C.TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
    }

    private void copy_database() {
        // Path to the just created empty database
        // Open the empty database as the output stream
        try (InputStream myInput = context.getAssets().open(C.DATABASE_NAME);
             OutputStream myOutput = new FileOutputStream(context.getDatabasePath(C.DATABASE_NAME))) {
            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, so the loop stops there.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception ex) {
            // A partial or empty file would pass check_database at the next start, so it goes,
            // and the failure reaches the caller instead of an app without its tables.
            context.getDatabasePath(C.DATABASE_NAME).delete();
            throw new RuntimeException("Copying the database asset failed", ex);
        }
    }

    private boolean check_database() {
        File file = context.getDatabasePath(C.DATABASE_NAME);
        try {
            if (file.exists()) {
                return true;
            }
        } catch (SQLiteException e) {
            System.out.println("Database doesn't exist");
            return false;
        }
        return false;
    }


}
