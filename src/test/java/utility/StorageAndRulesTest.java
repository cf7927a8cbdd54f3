/*
 * Exercises the local storage layer and helper rules under Robolectric, using the application
 * context from RuntimeEnvironment. DatabaseHelper copies the database asset into the context's
 * database path, and ContentUpdater then reads and writes rows through the same SQLiteDatabase
 * handle. Utility's static rules are checked with boundary inputs, and SquareImageView and
 * DatePickerFragment are driven through measure passes and an activity recreation. The printer
 * classes are checked by round trips and by comparing shaped output with fixed expected strings.
 * The copy-failure test expects no database file at the path when it starts, so it relies on each
 * test beginning with a fresh application.
 */
package utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.zenrato.printer.ZenratoArabic;
import com.zenrato.printer.ZenratoCryptography;

import entity.Permission;
import entity.Permissions;
import entity.Pin;
import entity.TopUp;
import entity.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The database asset, ContentUpdater on it, Utility's rules and views, the entities that travel
 * serialized, and the printer's cryptography and Arabic shaping.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageAndRulesTest {

    @Test
    public void databaseAssetArrivesAndContentUpdaterKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Asking DatabaseHelper for a writable database is what puts the copied file in place, so
        // the existence check after it confirms the file landed at the path the context reports.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertTrue(context.getDatabasePath(C.DATABASE_NAME).exists());
        // ContentUpdater shares this db handle, so the raw query below reads exactly what its save
        // methods wrote.
        ContentUpdater updater = new ContentUpdater(context, db);

        User user = new User();
        user.setID("7");
        user.setUserName("cashier7");
        user.setPassword("secret77");
        updater.saveContentsForUser(user);
        // The raw select bypasses ContentUpdater and checks that saveContentsForUser stored the
        // user name and password in Table_User under the user's ID.
        Cursor cursor = db.rawQuery("select UserName, Password from Table_User where ID = ?", new String[] { "7" });
        assertTrue(cursor.moveToFirst());
        assertEquals("cashier7", cursor.getString(0));
        assertEquals("secret77", cursor.getString(1));
        cursor.close();

        // Inserting a user who is already stored must leave the saved password intact.
        // getUserPassword finds the row by user name, and once the row is deleted it returns null
        // rather than an empty string.
        updater.insertUserIfNotExist(user);
        assertEquals("secret77", updater.getUserPassword("cashier7"));
        updater.deleteUserIfExists(user);
        assertEquals(null, updater.getUserPassword("cashier7"));

        // The same ID and type are saved twice, and the read gives back the second value. A type
        // with nothing saved reads as an empty string, not null.
        updater.saveContentsForChangedDate("7", "20260101", "SP");
        updater.saveContentsForChangedDate("7", "20260202", "SP");
        assertEquals("20260202", updater.getChangedDate("7", "SP"));
        assertEquals("", updater.getChangedDate("7", "S"));
    }

    @Test
    public void passwordRulesNeedEightCharactersWithLettersAndDigits() {
        // These are boundary cases: eight characters mixing letters and digits pass, seven
        // characters fail on length, and eight letters alone or eight digits alone fail on
        // content.
        assertTrue(Utility.checkPasswordRules("abcd1234"));
        assertFalse(Utility.checkPasswordRules("abc1234"));
        assertFalse(Utility.checkPasswordRules("abcdefgh"));
        assertFalse(Utility.checkPasswordRules("12345678"));
    }

    @Test
    public void datesConvertFromThePickerToTheServiceFormat() {
        // The picker gives day/month/year without zero padding, so day 5 and month 3 come out
        // padded as 0305 after the year. An empty input stays empty, and a null input to
        // formateDateFromstring yields an empty string rather than an exception.
        assertEquals("20260305", Utility.formatWorkingDate("5/3/2026"));
        assertEquals("", Utility.formatWorkingDate(""));
        assertEquals("", Utility.formateDateFromstring("yyyyMMdd", "dd/MM/yyyy", null));
        // getFormatedDate turns yyyyMMdd into dd/MM/yyyy, and getFormatedTime turns HHmmss into
        // colon-separated HH:mm:ss.
        assertEquals("17/12/2026", Utility.getFormatedDate("20261217"));
        assertEquals("09:05:00", Utility.getFormatedTime("090500"));
    }

    @Test
    public void permissionNeedsItsFunctionWithAccessOne() {
        Permissions permissions = new Permissions();
        // The Permission arguments run user ID, function name, access, function ID and main flag.
        // Function 14 has access 1 and function 9 has access 0.
        permissions.setPermission(new ArrayList<>(Arrays.asList(
                new Permission("1", "Balance", "1", "14", "true"),
                new Permission("1", "Stock", "0", "9", "true"))));
        User user = new User();
        user.setPermissions(permissions);
        // A matching function ID grants only when its access is 1. An ID with no entry at all is
        // refused rather than raising an error.
        assertTrue(Utility.checkPermission("14", user));
        assertFalse(Utility.checkPermission("9", user));
        assertFalse(Utility.checkPermission("99", user));
    }

    @Test
    public void pinCodeDecryptsWithTheOrderKeyAndIv() throws Exception {
        // The 16-byte ASCII key makes this AES-128. The encryption mirrors what doAESDecryption
        // must undo: CBC with PKCS5 padding, C.IV_KEY as the IV, and Base64 with DEFAULT flags.
        // Those flags append a line break, so the decryption has to accept it. Sixteen plaintext
        // bytes pad to 32 cipher bytes.
        String key = "0123456789abcdef";
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(C.IV_KEY.getBytes("UTF-8")));
        String code = Base64.encodeToString(cipher.doFinal("5566778899001122".getBytes("UTF-8")), Base64.DEFAULT);
        assertEquals("5566778899001122", Utility.doAESDecryption(code, key, C.IV_KEY));
    }

    @Test
    public void printerCryptographyRoundTripsInTripleDesAndAes() {
        byte[] data = "track data 0123456789".getBytes();
        // Mode 1 is paired with a 24-byte key and mode 7 with a 32-byte key. The mode is set
        // through a static call before each encrypt and decrypt pair, so both calls of a pair run
        // under the same mode.
        ZenratoCryptography.setEncryptionMode(1);
        byte[] desKey = "0123456789abcdefFEDCBA98".getBytes();
        byte[] sealed = ZenratoCryptography.encrypt(desKey, data);
        assertNotNull(sealed);
        // Inequality with the plain bytes shows the data was actually transformed. The round trip
        // then shows that decrypt inverts encrypt under the same key and mode.
        assertFalse(Arrays.equals(data, sealed));
        assertArrayEquals(data, ZenratoCryptography.decrypt(desKey, sealed));

        ZenratoCryptography.setEncryptionMode(7);
        byte[] aesKey = "0123456789abcdef0123456789abcdef".getBytes();
        sealed = ZenratoCryptography.encrypt(aesKey, data);
        assertFalse(Arrays.equals(data, sealed));
        assertArrayEquals(data, ZenratoCryptography.decrypt(aesKey, sealed));
    }

    @Test
    public void databaseCopyThatFailsLeavesNoFileAndIsReported() {
        Context context = RuntimeEnvironment.getApplication();
        // If the file already existed, DatabaseHelper could skip the copy and the failure path
        // would never run.
        assertFalse(context.getDatabasePath(C.DATABASE_NAME).exists());
        // The wrapper keeps the real context, including its database path, but supplies the system
        // asset manager. That manager lacks the app's database asset, so the copy has to fail.
        Context withoutAsset = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        try {
            // Constructing the helper is enough to trigger the copy. A failed copy must surface as
            // a RuntimeException, not as a helper that treats the database as present.
            new DatabaseHelper(withoutAsset);
            fail("the database was taken as copied");
        } catch (RuntimeException expected) {
        }
        // No partial file is left at the path after the failure.
        assertFalse(context.getDatabasePath(C.DATABASE_NAME).exists());
        // the next start copies the asset afresh
        Cursor cursor = new DatabaseHelper(context).getReadableDatabase().rawQuery("select count(*) from Table_User", null);
        // count(*) on Table_User only succeeds if the copied file carries the schema, so a
        // returned row shows the asset arrived whole.
        assertTrue(cursor.moveToFirst());
        cursor.close();
    }

    @Test
    public void squareImageViewTakesItsWidthAsItsHeight() {
        SquareImageView view = new SquareImageView(RuntimeEnvironment.getApplication());
        // The width spec is 120 and the height spec is 60, both EXACTLY. The view discards the
        // offered height and measures 120 by 120.
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        assertEquals(120, view.getMeasuredWidth());
        assertEquals(120, view.getMeasuredHeight());
    }

    @Test
    public void datePickerRecreatedWithoutItsFieldCloses() {
        // setup() takes the activity to the resumed state, so its fragment manager can show a
        // dialog fragment.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        EditText field = new EditText(controller.get());
        // The fragment receives the EditText it writes into through its constructor. Idling the
        // main looper runs the pending transaction so the dialog appears.
        new DatePickerFragment(field).show(controller.get().getSupportFragmentManager(), "datePicker");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // recreate() rebuilds the activity as a configuration change does. The assertions expect
        // the restored picker, which no longer has its field, to remove itself and leave no dialog
        // showing.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("datePicker"));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The check passes when no dialog exists after recreation or when the latest dialog is
        // closed.
        assertTrue(picker == null || !picker.isShowing());
    }

    @Test
    public void pinAndTopUpWithAReceiptStillSerialize() throws Exception {
        // Bitmap is not Serializable, so writing these objects only succeeds if Pin and TopUp keep
        // the receipt out of their serialized form.
        Bitmap receipt = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Pin pin = new Pin();
        pin.setCode("5566778899001122");
        pin.setReceipt(receipt);
        TopUp topUp = new TopUp();
        topUp.setMobileNo("36001122");
        topUp.setReceipt(receipt);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both objects share one stream and are read back in the same order, and the casts on read
        // depend on that order.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(pin);
            out.writeObject(topUp);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("5566778899001122", ((Pin) in.readObject()).getCode());
            assertEquals("36001122", ((TopUp) in.readObject()).getMobileNo());
        }
    }

    private static String shaped(String text) {
        // encodeTTF returns UTF-16 big-endian bytes, so decoding them gives the presentation-form
        // characters that the expected strings are written in.
        return new String(ZenratoArabic.encodeTTF(text), StandardCharsets.UTF_16BE);
    }

    @Test
    public void zenratoArabicPrintsNewlinesTabsAndGreek() throws Exception {
        // The results go into an array because the lambda can only capture effectively final
        // locals. A completed join makes the writes visible to this thread.
        String[] printed = new String[3];
        // on a thread of its own, so a text it cannot get past fails the test instead of holding it
        Thread printing = new Thread(() -> {
            // encodePFB output is read as US-ASCII, and the newline must pass through unchanged.
            printed[0] = new String(ZenratoArabic.encodePFB("Total:\n5"), StandardCharsets.US_ASCII);
            printed[1] = shaped("a\tb");
            printed[2] = shaped("\u0391\u03b8\u03ae\u03bd\u03b1");
        });
        // Making the thread a daemon keeps a stuck thread from holding the JVM open. join waits at
        // most 20 seconds, and isAlive then tells a timeout from completion.
        printing.setDaemon(true);
        printing.start();
        printing.join(20000);
        assertFalse("still shaping", printing.isAlive());
        assertEquals("Total:\n5", printed[0]);
        assertEquals("a\tb", printed[1]);
        assertEquals("\u0391\u03b8\u03ae\u03bd\u03b1", printed[2]);
    }

    @Test
    public void zenratoArabicWordAfterALamAlefWordKeepsAllItsLetters() {
        // "la bt": the lam-alef word alone, then beh (initial) and teh (final)
        assertEquals("\ufe96\ufe91 \ufefb", shaped("\u0644\u0627 \u0628\u062a"));
        // The expected strings show the output in reverse order, with the second word first. The
        // same two letters shaped alone give the same pair, so the ligature word before them
        // removes none of their letters.
        assertEquals("\ufe96\ufe91", shaped("\u0628\u062a"));
    }

    /**
     * Each expected string is again the input in reverse character order, with the ligature
     * counted as one character.
     */
    @Test
    public void zenratoArabicLamAlefEndingAWordOrBeforeItsLastLetter() {
        // kaf, lam, alef: the ligature joins the kaf and stays
        assertEquals("\ufefc\ufedb", shaped("\u0643\u0644\u0627"));
        // lam, alef, beh: the beh after the ligature stands alone
        assertEquals("\ufe8f\ufefb", shaped("\u0644\u0627\u0628"));
        // lam, alef, lam at the end of the text
        assertEquals("\ufedd\ufefb", shaped("\u0644\u0627\u0644"));
    }

    @Test
    public void zenratoArabicLamAlefStartingAWordTakesTheIsolatedForm() {
        // lam, alef, beh, dal: isolated ligature, beh initial, dal final
        assertEquals("\ufeaa\ufe91\ufefb", shaped("\u0644\u0627\u0628\u062f"));
    }

    @Test
    public void zenratoArabicHamzaAndDigitsPassUnshaped() {
        // sheen, yeh, hamza: the hamza has no forms in the table and prints as itself
        assertEquals("\u0621\ufef4\ufeb7", shaped("\u0634\u064a\u0621"));
        // The digits keep their own code points but also come back in reverse order, like the
        // letters.
        assertEquals("\u0662\u0661", shaped("\u0661\u0662"));
    }
}
