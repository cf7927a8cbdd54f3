/*
 * Runs the login screen: it checks the typed credentials, then logs in against locally cached user
 * and permission tables when offline, or through a web service on a background thread when online.
 * On each resume it first reads the latest version from the store listing page. A newer version
 * brings up an update dialog; otherwise any saved credentials are filled in and login starts
 * automatically. Every login passes through getLoginOperation, which gets the phone-state
 * permission before doLogin runs. Whichever path succeeds fills the shared user_Entity, which is
 * passed to Main as a Parcelable extra and stored in C.current_user.
 */
package com.welrario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;

import entity.Permission;
import entity.Permissions;
import entity.User;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import utility.C;
import utility.ContentUpdater;
import utility.DatabaseHelper;
import utility.MyProgressDialog;
import utility.Utility;
import utility.WebService;

public class Login extends Activity
{
	EditText edt_Username;
	EditText edt_Password;
	Button btn_Login;
	CheckBox cb_RememberMe;
	User user_Entity;
    /**
     * Opened in onCreate and used by the offline queries below and by updater, which receives db.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private ContentUpdater updater;
    /**
     * Spinner shared by the update check and the login request. Null means none is showing. Each
     * place that dismisses it also resets it to null, so the next show creates a fresh one.
     */
    MyProgressDialog progress = null;
    /**
     * Request code that onRequestPermissionsResult matches to resume the login.
     */
    private static final int PERMISSION_DEVICE_READ_PHONE_STATE = 323;
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		 super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

         // The database has to be opened before updater is constructed, since updater is given db.
         dbHelper = new DatabaseHelper(this);
         db = dbHelper.getWritableDatabase();

        updater = new ContentUpdater(this,db);

	    edt_Username = findViewById(R.id.edt_Username);
	    edt_Password = findViewById(R.id.edt_Password);

        // When the username field loses focus, a password cached locally for that name is filled
        // in and remember-me is ticked. If no password is found, both fields are left as they are.
        edt_Username.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
            if(!hasFocus)
            {
               String strUserName=((EditText)v).getText().toString().trim();
               String UserPassword=updater.getUserPassword(strUserName);
               if(UserPassword!=null)
               {
                edt_Password.setText(UserPassword);
                cb_RememberMe.setChecked(true);
               }
            }
            }
        });

        TextView txt_Version=findViewById(R.id.version);
        txt_Version.setText(getString(R.string.version)+" "+getAppVersion());

	    cb_RememberMe = findViewById(R.id.cb_Rememberme);

	    btn_Login = findViewById(R.id.btn_Login);
	    btn_Login.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				Utility.dismissKeyBoard(Login.this);
				// The username is trimmed but the password is read exactly as typed, so a password
				// of spaces still passes the empty check.
				String  username = edt_Username.getText().toString().trim();
				String password=edt_Password.getText().toString();

				// The username is checked first, so when both fields are empty only the
				// username_missing toast appears.
				if(username.equalsIgnoreCase(""))
				{
					Utility.showToast(Login.this, getString(R.string.username_missing));
					return;
				}
				else if(password.equalsIgnoreCase(""))
				{
					Utility.showToast(Login.this, getString(R.string.password_missing));
					return;
				}
				else {

				    getLoginOperation();

                }


			}
		});
	}

    /**
     * Auto-login runs only when both the saved username and the saved password differ from
     * C.C_DEFAULT_VALUE. The remember-me box is ticked only when the remembered flag equals
     * C.C_REMEMBERED.
     */
    private void fillAndLogin()
    {
        if(!Utility.getData(this,C.C_USERNAME).equals(C.C_DEFAULT_VALUE) && !Utility.getData(this,C.C_PASSWORD).equals(C.C_DEFAULT_VALUE))
        {
            edt_Username.setText(Utility.getData(this,C.C_USERNAME));
            edt_Password.setText(Utility.getData(this,C.C_PASSWORD));

            if(Utility.getData(this,C.C_ISREMEMBERED).equals(C.C_REMEMBERED))
            {
                cb_RememberMe.setChecked(true);
            }


            getLoginOperation();
        }

    }
    /**
     * Without READ_PHONE_STATE this only requests it and returns. The login then continues from
     * onRequestPermissionsResult, and only if the permission is granted; a denial ends the attempt
     * with no message.
     */
    private void getLoginOperation() {
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.READ_PHONE_STATE"},
                        PERMISSION_DEVICE_READ_PHONE_STATE);

            } else {
                doLogin();
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_DEVICE_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                   doLogin();

                }
                break;
            }
        }
    }

    /**
     * Offline, credentials are checked synchronously against the local tables. Online, the button
     * is disabled, the spinner is shown and LoginObservable is subscribed; it runs LoginOperation
     * on an io thread and delivers the result on the main thread.
     */
    private void doLogin() {

        if (!Utility.isConnected(Login.this)) {
            user_Entity = new User();
            // OfflineLogin returns 1 on a match, 0 when no row matches and -1 on an exception.
            // Anything other than 1 shows the wrong-credentials toast.
            if (OfflineLogin(edt_Username.getText().toString().trim(), edt_Password.getText().toString()) == 1) {
                C.current_user = user_Entity;
                Intent intent = new Intent(Login.this, Main.class);
                intent.putExtra("user", (Parcelable) user_Entity);
                startActivity(intent);
                finish();
            } else {
                Utility.showToast(Login.this, getString(R.string.wrong_username_password));
            }
            return;
        }
        // Disabling the button keeps a second subscription from starting while a request is in
        // flight. onCompleted and onError both re-enable it.
        btn_Login.setEnabled(false);


        if (progress == null) {
            progress = MyProgressDialog.show(Login.this, null, null, true, false, null);
        }


        // Each subscription runs LoginOperation again, so every login attempt makes a new web
        // service call.
        LoginObservable.subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                btn_Login.setEnabled(true);


                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }

            @Override
            public void onError(Throwable e) {
                btn_Login.setEnabled(true);

                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }

            }

            @Override
            public void onNext(Object ret) {
                // A value of -1 means LoginOperation did not reach the service or threw. Any other
                // value is treated as a reply, and success is decided by an empty error
                // description on user_Entity, not by the number itself.
                int value = (int) ret;

                if (value == -1) {
                    Utility.showToast(Login.this, getString(R.string.connectionerror));

                } else {
                    if (!user_Entity.getErrorDesc().equals("")) {
                        Utility.showToast(Login.this, user_Entity.getErrorDesc());
                    }

                    else
                    {
                        try
                        {
                            // The typed credentials (both trimmed here) are stored on the entity,
                            // so the local cache and Main receive them.
                            user_Entity.setUserName(edt_Username.getText().toString().trim());

                            user_Entity.setPassword(edt_Password.getText().toString().trim());

                            // Online logins always set user type "1"; offline logins read it from
                            // column 24 instead.
                            user_Entity.setUserType("1");
                            // When remember-me is ticked, the credentials go to preferences and
                            // the user is cached locally, which lets a later offline login match.
                            // When it is unticked, the cached user is removed.
                            if (cb_RememberMe.isChecked())
                            {
                                Utility.saveData(Login.this, C.C_USERNAME, edt_Username.getText().toString().trim());
                                Utility.saveData(Login.this, C.C_PASSWORD, edt_Password.getText().toString().trim());
                                Utility.saveData(Login.this, C.C_ISREMEMBERED, C.C_REMEMBERED);
                                updater.insertUserIfNotExist(user_Entity);
                            }
                            else
                            {
                                updater.deleteUserIfExists(user_Entity);
                            }

                            {
                                // Connectivity is checked again before content is fetched for the
                                // user, because the connection may have dropped during the
                                // request.
                                if(Utility.isConnected(Login.this)) {
                                   updater.saveContentsForUser(user_Entity);
                                }
                            }

                            // The timeout is given in minutes and converted to milliseconds; for
                            // example, "15" gives 15*60*1000 = 900000. A non-numeric value throws,
                            // the catch below ends the handler, and the screen stays open.
                            if (user_Entity.getTimeout() != null && !user_Entity.getTimeout().equals("")) {
                                TimeoutActivity.DISCONNECT_TIMEOUT = Integer.parseInt(user_Entity.getTimeout()) * 60 * 1000;
                            }
                            C.current_user = user_Entity;;
                            Intent intent = new Intent(Login.this, Main.class);
                            intent.putExtra("user", (Parcelable) user_Entity);
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                }
            }
        });
    }


    /**
     * Looks up rows that match the credentials. For each row it copies columns 0–35 by position
     * into user_Entity and loads that user's permission rows. Because the query uses select *,
     * these indexes depend on the column order of Table_User.
     */
    private int OfflineLogin(String username, String password) {
        int value=0;

        try
        {
            Cursor cursor_User=getUserContentsCursor(username,password);
            cursor_User.moveToFirst();
            // When no row matches, an error description is set and value stays 0.
            if(cursor_User.getCount()==0)
            {
                user_Entity.setErrorDesc(getString(R.string.wrong_username_password));
            }
            else
            {
                if(cursor_User != null) {
                    // If several rows match, each one overwrites the same entity, so the last row
                    // wins.
                    while (!cursor_User.isAfterLast()) {
                        user_Entity.setID(cursor_User.getString(0));
                        user_Entity.setType(cursor_User.getString(1));
                        user_Entity.setLocked(cursor_User.getString(2));
                        user_Entity.setDisabled(cursor_User.getString(3));
                        user_Entity.setReferenceID(cursor_User.getString(4));
                        user_Entity.setIsMobile(cursor_User.getString(5));
                        user_Entity.setFirstLogin(cursor_User.getString(6));
                        user_Entity.setPhoneNumber(cursor_User.getString(7));
                        user_Entity.setIsZainKAM(cursor_User.getString(8));
                        user_Entity.setKAMDistributor(cursor_User.getString(9));
                        user_Entity.setIsZainType(cursor_User.getString(10));
                        user_Entity.setTrnxMobile(cursor_User.getString(11));
                        user_Entity.setLevel(cursor_User.getString(12));
                        user_Entity.setTypeName(cursor_User.getString(13));
                        user_Entity.setIsBulk(cursor_User.getString(14));
                        user_Entity.setLanguage(cursor_User.getString(15));
                        user_Entity.setEmail(cursor_User.getString(16));
                        user_Entity.setUserName(cursor_User.getString(17));
                        user_Entity.setPassword(cursor_User.getString(18));
                        user_Entity.setIsRemembered(cursor_User.getString(19));
                        user_Entity.setTransfer_To_Distributor(cursor_User.getString(20));
                        user_Entity.setTransfer_To_Merchant(cursor_User.getString(21));
                        user_Entity.setTransfer_From_Distributor(cursor_User.getString(22));
                        user_Entity.setTransfer_From_Merchant(cursor_User.getString(23));
                        user_Entity.setUserType(cursor_User.getString(24));
                        user_Entity.setCommercialName(cursor_User.getString(25));
                        user_Entity.setTID(cursor_User.getString(26));
                        user_Entity.setTransfer_To_Terminal(cursor_User.getString(27));
                        user_Entity.setTransfer_To_DifferentRoot(cursor_User.getString(28));
                        user_Entity.setTransfer_From_Terminal(cursor_User.getString(29));
                        user_Entity.setUpperDailyLimit(cursor_User.getString(30));
                        user_Entity.setUpperDailyPerTransaction(cursor_User.getString(31));
                        user_Entity.setTotalAmountTransferred(cursor_User.getString(32));
                        user_Entity.setIsCheckingDailyLimit(cursor_User.getString(33));
                        user_Entity.setUseStockForOtherUsersRelatedtoSameWallet(cursor_User.getString(34));
                        user_Entity.setTimeout(cursor_User.getString(35));

                        // Permission fields are read from columns 1 to 3 of each Table_Permission
                        // row; column 0 is not read.
                        Cursor cursor_UserPermissions = getUserPermissionsContentsCursor(user_Entity.getID());

                        Permissions permissions = new Permissions();
                        ArrayList<Permission> arrayUserPermissions = new ArrayList<>();
                        cursor_UserPermissions.moveToFirst();
                        if(cursor_UserPermissions != null) {
                            while (!cursor_UserPermissions.isAfterLast()) {
                                Permission permission = new Permission();
                                permission.setFunctionName(cursor_UserPermissions.getString(1));
                                permission.setFunctionID(cursor_UserPermissions.getString(2));
                                permission.setAccess(cursor_UserPermissions.getString(3));
                                arrayUserPermissions.add(permission);
                                cursor_UserPermissions.moveToNext();
                            }
                            cursor_UserPermissions.close();
                        }
                        permissions.setPermission(arrayUserPermissions);
                        user_Entity.setPermissions(permissions);
                        value=1;
                        cursor_User.moveToNext();
                    }

                    cursor_User.close();
                }
            }
        }
        catch(Exception e)
        {
            // Any exception, including a null cursor returned by a failed query, makes the result
            // -1.
            value=-1;
        }

        return value;
    }



    /**
     * The username is compared case-insensitively through UPPER and NOCASE, while the password
     * must match exactly; for example, "admin" matches a stored "ADMIN".
     */
    private Cursor getUserContentsCursor(String strUserName,String strPassword) {

        Cursor value;
        try {

            String query =String.format(Locale.US, "select *  from %s where UPPER(UserName) = UPPER(?) COLLATE NOCASE AND Password = ? ",
                    "Table_User"
                   );

            // Values are bound as arguments instead of being formatted into the SQL text
            value= db.rawQuery(query,new String[]{String.valueOf(strUserName), String.valueOf(strPassword)});

        }
        catch (Exception ex) {
            // Null on failure; OfflineLogin's catch turns that into -1.
            value=null;
        }


        return value;
    }

    /**
     * Returns every Table_Permission row whose UserID equals the given id, or null if the query
     * throws.
     */
    private Cursor getUserPermissionsContentsCursor( String strUserID) {

        Cursor value;
        try {

            String query = String.format(Locale.US, "select *  from %s  where (UserID) = (?)",
                    "Table_Permission"
                    );
            value = db.rawQuery(query, new String[]{String.valueOf(strUserID)});

        } catch (Exception ex) {
            value = null;
        }


        return value;
    }







    /**
     * Returns the installed versionName. It is shown in the version label and parsed as a float in
     * the update check.
     */
    public  String getAppVersion()
    {
        PackageInfo packageInfo = null;
        PackageManager packageManager = getPackageManager();

        try
        {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }

    /**
     * Built once, when the activity's fields are initialised. Each subscription calls
     * LoginOperation on an io thread, emits its int once, then completes, and delivers both events
     * on the main thread.
     */
    Observable LoginObservable = Observable.create(new Observable.OnSubscribe() {
        @Override
        public void call(Object o) {
            final Subscriber subscriber = (Subscriber) o;
            int value = LoginOperation();
            subscriber.onNext(value);
            subscriber.onCompleted();
        }
    }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());


     /**
      * Kept in a field so onStop can dismiss the update dialog.
      */
     SweetAlertDialog dialog;

    /**
     * Downloads the app's store listing page with Jsoup and takes the latest version text from
     * fixed element positions. It then compares that with the installed version to choose between
     * the update dialog and auto-login.
     */
    public class ForceUpdateAsync extends AsyncTask<String,String,JSONObject> {

        private String latestVersion;
        private String currentVersion;
        private Context context;

        public ForceUpdateAsync(String currentVersion,Context context){
            this.currentVersion = currentVersion;
            this.context =context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the progress field shared with the login flow, so onPostExecute dismisses the
            // same spinner.
            if (progress == null) {
                progress = MyProgressDialog.show(Login.this, null, null, true, false, null);
            }



                }

        @Override
        protected JSONObject doInBackground(String... params) {
            try{
                // Any failure, such as a network error, the 30-second timeout, or a missing
                // element or index in the page, leaves latestVersion null. The result is read from
                // latestVersion, not from the returned object.
                latestVersion= Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName()+"&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .body()
                        .getElementsByClass("BgcNfc")
                        .get(3)
                        .parent()
                        .getElementsByClass("htlgb")
                        .get(1)
                        .text();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }
        @Override
        protected void onPostExecute(JSONObject jsonObject) {


            if(progress!= null)
            {
            	progress.dismiss();
            	progress = null;
            }
                // When no version could be read, auto-login goes ahead.
                if (latestVersion != null) {
                    try
                    {
                        // Both versions are compared as floats; for example, "1.5" < "1.6" shows
                        // the dialog. A value such as "1.2.3" cannot be parsed, so the catch falls
                        // through to fillAndLogin.
                        if (Float.parseFloat(currentVersion) < Float.parseFloat(latestVersion)){
                            showForceUpdateDialog();
                        }else{
                            fillAndLogin();
                        }

                    }
                    catch(Exception e)
                    {
                        fillAndLogin();
                    }
                }
                else
                {
                    fillAndLogin();
                }
        }

        /**
         * The update button opens the app's market: details page. Cancel finishes this activity.
         */
        public void showForceUpdateDialog() {

               dialog = Utility.showAlertwithcancel(Login.this,
                       context.getString(R.string.youAreNotUpdatedMessage) + " " + latestVersion + " " +
                context.getString(R.string.youAreNotUpdatedMessage1),
                       getString(R.string.update), getString(R.string.cancel), new Callable<Void>() {
                    @Override
                    public Void call()
                    {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        return null;
                    }
                           }, new Callable<Void>() {
                               @Override
                               public Void call() {
                                   finish();
                                   return null;
                               }
                           });
        }
    }


    /**
     * The check runs only when connected. Offline, neither the check nor fillAndLogin runs, so
     * saved credentials are not filled in automatically.
     */
    public void forceUpdate(){

        if(Utility.isConnected(Login.this)) {

            String currentVersion = getAppVersion();
            new ForceUpdateAsync(currentVersion, this).execute();

        }

    }


    /**
     * Runs on every resume, so the update check, and possibly auto-login, repeats each time the
     * screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        forceUpdate();
    }

    @Override
    protected void onStop() {
        // Dismissing the dialog here keeps it from staying attached to an activity that is no
        // longer visible.
        super.onStop();
        if (dialog!= null) {
            dialog.dismiss();
        }
    }

    /**
     * Runs on the io thread from LoginObservable. It creates a new user_Entity, which the web
     * service call is given to fill, and returns -1 unless that call was made and completed.
     */
    private int LoginOperation() {
        int value=-1;
      try {
          String appVersion = Utility.getAppVersion(this);
          user_Entity = new User();
          String lang = Utility.getCurrentLanguage(this);
            String username = edt_Username.getText().toString().trim();
            String password = edt_Password.getText().toString();
          // The call needs both connectivity and a Firebase token. If the token is null, -1 is
          // returned and the subscriber shows the connection error toast.
          if (Utility.isConnected(Login.this) && FirebaseInstanceId.getInstance().getToken() != null) {
              value = WebService.Login(username, password, appVersion, lang, FirebaseInstanceId.getInstance().getToken(), Utility.getDeviceId(this), user_Entity);
          } else {

              Utility.showToast(Login.this, getString(R.string.no_internet));
          }
      }
      catch(Exception e)
      {
          // If an exception occurs, the spinner is dismissed here; the caller still receives -1.
          if(progress!= null)
          {
              progress .dismiss();
              progress = null;
          }
      }

        return value;
	}

}
