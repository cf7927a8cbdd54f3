/*
 * Shows the splash layout for iSplashTime milliseconds, then opens Login and finishes so the
 * splash does not stay on the back stack. Backup is a separate static helper that copies one file
 * path to another.
 */
package com.welrario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Splash extends Activity {

	int iSplashTime = 3000;
	
	Handler exitHandler = null;
	Runnable exitRunnable = null;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);
	    
	    exitHandler = new Handler();
	    
	    exitRunnable = new Runnable()
	    {
	    	public void run()
	    	{
	    		exitSplash();
	    	}
	    };
	    
	    // The Handler is created in onCreate on the main thread, so exitSplash runs on the UI
	    // thread after the 3000 ms delay.
	    exitHandler.postDelayed(exitRunnable, iSplashTime);
	    
	    
	    
	}
	
	
	private void exitSplash(){
		
		
        Intent loginIntent = new Intent(this, Login.class);
        startActivity(loginIntent);
        
        finish();
	}
	
	
	 /**
	  * Copies the file in 1024-byte chunks until read returns no more bytes, then flushes and
	  * closes both streams. Any exception is swallowed, and the caller gets no indication of
	  * success or failure.
	  */
	 public static void Backup(String inputDBPath, String outputBackupPath)
	  {
	      try
	      {
	          File inputFile = new File(inputDBPath);

	          // Open the db as the input stream
	          FileInputStream inputStream = new FileInputStream(inputFile);

	          OutputStream outputStream = new FileOutputStream(outputBackupPath);

	          // Transfer bytes from the inputfile to the outputfile
	          byte[] buffer = new byte[1024];

	          int length;

	          while ((length = inputStream.read(buffer)) > 0)
	              outputStream.write(buffer, 0, length);
	          outputStream.flush();

	          // Close the streams
	          outputStream.close();
	          inputStream.close();
	      }

	      catch (Exception er)
	      {
	      }
	  }
	
}
