/*
 * Keeps app-wide static state and constants shared by the rest of the app: the preferences file
 * and its editor, the printer handle and connection, in-memory pin and top-up lists, cached
 * bitmaps, the signed-in user, and the string keys and table names other code reads and writes.
 * UserPreferences must run before sharedPref or editor are used; storeLanguage and getLanguage
 * call it themselves on every call, reassigning both fields. SetLanguage saves the chosen language
 * code, then applies it as the default Locale and to the context's resources. Every field is
 * static and most are mutable, so a value set on one screen is seen and can be overwritten by any
 * other.
 */
package utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.printer.ZebraPrinter;

import entity.Pin;
import entity.TopUp;
import entity.User;

import java.util.ArrayList;
import java.util.Locale;

public class C {
    /**
     * Stays null until UserPreferences runs, so reading through it earlier throws a
     * NullPointerException.
     */
    public static SharedPreferences sharedPref;

    /**
     * Printer and connection are held statically so that every screen uses the same ones; both
     * start null.
     */
    public static ZebraPrinter printer;
    public static Connection connection;

    /**
     * These lists are shared by the whole app, and ArrayList is not synchronized, so callers on
     * several threads must coordinate their access.
     */
    public static ArrayList<Pin> PINS = new ArrayList<Pin>();
    public static ArrayList<TopUp> TOPUP = new ArrayList<TopUp>();
    /**
     * Each UserPreferences call replaces this with a fresh editor from sharedPref, so puts made on
     * the previous editor are lost unless they were committed first.
     */
    public static SharedPreferences.Editor editor;
    public static int SyncCount = 0;
    public static String TAG = "POS";
    public static String APPNAME = "POS";

    /**
     * Opens the "UserPreferences" file in MODE_PRIVATE, which only this app can read, and creates
     * an editor for it; storeLanguage and getLanguage rely on it having set both fields.
     */
    public static void UserPreferences(Context _context) {
        C.sharedPref = _context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        C.editor = C.sharedPref.edit();
    }

    public static String IV_KEY = "IV_KEY_16_CHARS_";
    public static String C_USERNAME = "USERNAME";
    public static String C_REMEMBERED = "REMEMBERED";
    public static String C_PASSWORD = "PASSWORD";
    public static String C_DEFAULT_VALUE = "";
    public static String C_ISREMEMBERED = "ISREMEMBERED";
    public static String C_TOKEN = "";

    /**
     * Starts as "en" and changes only through SetLanguage; getLanguage reads the stored value, not
     * this field, so the two can differ until SetLanguage runs.
     */
    public static String LANGUAGE = "en";
    /**
     * Kept as text rather than a boolean, so any check must compare against the same spelling,
     * such as "False".
     */
    public static String IS_TOKEN_CHANGED = "False";
    /**
     * DatabaseHelper uses this one name for the asset it copies and for the database file it
     * opens.
     */
    public static final String DATABASE_NAME = "posdb_1";
    /**
     * Not read any more: DatabaseHelper takes context.getDatabasePath(DATABASE_NAME), the file
     * SQLiteOpenHelper opens, for both the existence check and the copy target.
     */
    public static final String DATABASE_PATH = "data/data/com.welrario/databases/";
    /**
     * Static references keep these bitmaps in memory for as long as the process lives, or until
     * they are replaced.
     */
    public static Bitmap LOGO_IMAGE;
    public static Bitmap SERVICEPROVIDERINSTRUCTION;
    public static Bitmap SERVICEINSTRUCTION;


    /**
     * Field-name keys. Several constants share the same text: ID and USER_ID are both "ID", USERID
     * and PERMISSION_USERID are both "UserID", and TYPE and USER_TYPE are both "Type", so either
     * name of a pair finds the same entry.
     */
    public static final String LANGCODE = "LangCode";
    public static final String LOGO = "Logo";
    public static final String ERRORMSG = "ErrorMsg";
    public static final String CODE = "Code";
    public static final String STATUS = "Status";
    public static final String SERIALNO = "SerialNo";
    public static final String TOTALREQUESTED = "TotalRequested";
    public static final String TOTALRESERVED = "TotalReserved";
    public static final String TOTALAMOUNTRESERVED = "TotalAmountReserved";
    public static final String MOBILENO = "MobileNo";
    public static final String DATA = "Data";
    public static final String INSTRUCTIONID = "InstructionID";
    public static final String KEY = "Key";
    public static final String SERVICEID = "ServiceID";
    public static final String ID = "ID";
    public static final String SERVICEPROVIDER = "ServiceProvider";
    public static final String ISACTIVE = "IsActive";
    public static final String MAINLOGO = "MainLogo";
    public static final String SERVICELOGO = "ServiceLogo";
    public static final String SERVICEPROVIDERLOGO = "ServiceProviderLogo";
    public static final String SERVICENAME = "ServiceName";
    public static final String EXPIRYDATE = "ExpiryDate";
    public static final String AMOUNT = "Amount";
    public static final String TYPE = "Type";


    public static final String ACCOUNTID = "AccountID";
    public static final String SOLDDATE = "SoldDate";
    public static final String SOLDTIME = "SoldTime";
    public static final String TRANSACTIONTYPE = "TransactionType";
    public static final String FROMDATE = "FromDate";
    public static final String TODATE = "ToDate";
    public static final String ISREPRINT = "IS_REPRINT";
    public static final String REFERENCENO = "ReferenceNo";
    public static final String ISOFFLINE = "IS_OFFLINE";
    public static final String PRINTEDBY = "PrintedBy";
    public static final String REGION = "Region";
    public static final String PERMISSIONS_BUNDLES = "Permission_bundles";
    public static final String DATE = "Date";


    public static final String SID = "SID";
    public static final String EntityID = "EntityID";
    public static final String COMMISSION = "Commission";
    public static final String TAX = "Tax";
    public static final String SPID = "SPID";

    public static final String ISSOLD = "IsSold";

    // Permission Params
    public static final String PERMISSION_USERID = "UserID";
    public static final String PERMISSION_ACCESS = "Access";
    public static final String PERMISSION_FUNCTIONID = "FunctionID";
    public static final String PERMISSION_FUNCTIONNAME = "FunctionName";
    // User Params
    public static final String USERID = "UserID";
    public static final String USERENTITY = "UserEntity";
    public static final String USER_TYPENAME = "TypeName";
    public static final String USER_ISMOBILE = "IsMobile";
    public static final String USER_ISZAINTYPE = "IsZainType";
    public static final String USER_KAMDISTRIBUTOR = "KAMDistributor";
    public static final String USER_TRNXMOBILE = "TrnxMobile";
    public static final String USER_COMMERCIALNAME = "CommercialName";
    public static final String USER_LEVEL = "Level";
    public static final String USER_ISBULK = "IsBulk";
    public static final String USER_ISZAINKAM = "IsZainKAM";
    public static final String USER_SESSIONTIMEOUT = "SessionTimeOut";
    /**
     * The values spell "Transfar" while the constant names spell TRANSFER; matching is done on the
     * value text.
     */
    public static final String USER_TRANSFERTOTERMINAL = "TransfarToTerminal";
    public static final String USER_TRANSFERFROMTERMINAL = "TransfarFromTerminal";
    public static final String USER_TRANSFERTOMERCHANT = "TransfarToMerchant";
    public static final String USER_TRANSFERFROMMERCHANT = "TransfarFromMerchant";
    public static final String USER_TRANSFERTODISTRIBUTOR = "TransfarToDistributor";
    public static final String USER_TRANSFERFROMDISTRIBUTOR = "TransfarFromDistributor";
    public static final String USER_TRANSFERTODIFFERENTROOT = "TransfarToDifferentRoot";
    public static final String USER_UPPERDAILYLIMIT = "UpperDailyLimit";
    public static final String USER_UPPERDAILYPERTRANSACTION = "UpperDailyPerTransaction";
    public static final String USER_TOTALAMOUNTTRANSFERRED = "TotalAmountTransferred";

    public static final String USER_TYPE = "Type";
    public static final String USER_USESTOCKFOROTHERUSERSRELATEDTOSAMEWALLET = "UseStockForOtherUsersRelatedtoSameWallet";
    public static final String USER_ISCHECKINGDAILYLIMIT = "isCheckingDailyLimit";

    // Database Table Names
    public static final String TABLE_USER = "Table_User";
    public static final String TABLE_REMEMBEREDUSERS = "Table_RememberedUsers";
    public static final String TABLE_SERVICE = "Table_Service";
    public static final String TABLE_SERVICEINSTRUCTION = "Table_ServiceInstruction";
    public static final String TABLE_SERVICEPROVIDER = "Table_ServiceProvider";
    public static final String TABLE_SERVICEPROVIDERINSTRUCTION = "Table_ServiceProviderInstruction";
    public static final String TABLE_LASTTRANSACTION = "Table_LastTransaction";
    public static final String TABLE_LASTTRANSACTIONLOGOS = "Table_LastTransactionLogos";
    public static final String TABLE_DOWNLOADEDPINS = "Table_DownloadedPins";
    public static final String TABLE_CHANGEDDATE = "Table_ChangedDate";
    public static final String TABLE_PERMISSION = "Table_Permission";
    public static final String TABLE_REQUESTEDSTOCK = "Table_RequestedStock";
    public static final String TABLE_USERVOUCHERLANGUAGE = "Table_UserVoucherLanguages";
    public static final String TABLE_VOUCHERLANGUAGE= "Table_VoucherLanguage";

    public static final String ISDOWNLOADED = "isDownloaded";

    public static final String TABLE_USERSERVICEPROVIDER = "Table_UserServiceProviders";

    public static final String TABLE_USERSERVICE="Table_UserServices";

    public static final String TABLE_USERSERVICEINSTRUCTION="Table_UserServiceInstructions";
    public static final String TABLE_USERSERVICEPROVIDERINSTRUCTION="Table_UserServiceProviderInstructions";
    public static final String TERMINALS_BUNDLE = "terminals_bundles";
    public static final String USER_BUNDLE = "user_entity";
    public static final String LANGUAGE_SELECTED = "SELECTED_LANGUAGE";

    /**
     * Each prefix already ends with a colon, so a value is appended directly: MOPRE + "123" gives
     * "MOPREFIX:123".
     */
    public static final String MOPRE = "MOPREFIX:";
    public static final String NIPRE = "NICKPREFIX:";



    public static final String NAMEEN = "NameEn";
    public static final String NAMEAR = "NameAr";

    public static final String USER_SETTINGS = "USER_SETTINGS";
    public static final String USER_USERNAME = "UserName";
    public static final String USER_PASSWORD = "Password";
    public static final String USER_PHONENUMBER = "PhoneNumber";
    public static final String USER_REFERENCEID = "ReferenceID";
    public static final String USER_ISREMEMBERED = "IsRemembered";
    public static final String USER_LANGUAGE = "Language";
    public static final String USER_DISABLED = "Disabled";
    public static final String USER_EMAIL = "Email";
    public static final String USER_LOCKED = "Locked";
    public static final String USER_FIRSTLOGIN = "FirstLogin";
    public static final String USER_ID = "ID";
    public static final String USER_TID = "TID";


    /**
     * Starts null, so code that reads it before it is assigned must handle null.
     */
    public static User current_user = null;



    /**
     * Saves the language first and only then applies it. Locale.setDefault changes
     * locale-dependent formatting across the whole process, and updateConfiguration makes this
     * context's resources resolve strings for the new language, for example "ar" through new
     * Locale("ar"). Views inflated earlier keep their old text until they are recreated.
     */
    public static void SetLanguage(Context context,String lang) {
        C.storeLanguage(context, lang);
        C.LANGUAGE = lang;
        Locale locale = new Locale(C.LANGUAGE);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());

    }
    /**
     * commit writes synchronously before it returns, so a getLanguage call made right after sees
     * the new value.
     */
    public static void storeLanguage(Context context, String lang){
        C.UserPreferences(context);
        C.editor.putString(C.USER_LANGUAGE, lang);
        C.editor.commit();
    }

    public static String getLanguage(Context context){
        C.UserPreferences(context);
        // Returns "en" when no language has been stored yet.
        return C.sharedPref.getString(C.USER_LANGUAGE, "en");
    }



}
