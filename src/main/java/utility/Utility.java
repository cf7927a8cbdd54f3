package utility;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.welrario.R;

import entity.Permission;
import entity.User;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fragment.Menu;

/**
 * Static helpers shared by every screen: messages and dialogs, stored values, permission and
 * password checks, date and number formatting, bitmaps, Bluetooth and PIN decryption.
 */
public class Utility {

    /**
     * Safe to call from any thread: off the main thread the toast is posted to the main looper.
     */
    public static void showToast(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Called off the main thread, it shows the dialog on the main thread, as showToast does.
     */
    public static void showAlert(final Context context, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAlert(context, message);
                }
            });
            return;
        }
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(message)
                .setConfirmText(context.getString(R.string.ok))
                .show();
    }

    public static void showSuccess(Activity activity, String message) {
        new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                .setTitleText(message)
                .setConfirmText(activity.getString(R.string.ok))
                .show();
    }

    /**
     * Returns the dialog unshown; callers call show().
     */
    public static SweetAlertDialog normal(Context context, String message) {
        return new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(message)
                .setConfirmText(context.getString(R.string.ok));
    }

    /**
     * Shows the message; its OK leaves the fragment: the back stack is emptied and a fresh Menu
     * for the user takes the container. Not cancelable, so OK is the only way out.
     */
    public static void normalAndFinish(Activity activity, String message, final User user, final Fragment fragment) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(message)
                .setConfirmText(activity.getString(R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        FragmentManager manager = fragment.getFragmentManager();
                        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        Fragment menu = new Menu();
                        Bundle args = new Bundle();
                        args.putParcelable(C.USER_BUNDLE, user);
                        menu.setArguments(args);
                        manager.beginTransaction().replace(R.id.fl_Container, menu).commit();
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns the progress dialog unshown; callers show and dismiss it.
     */
    public static SweetAlertDialog showLoadingWithText(Context context, String text) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(text);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows a two-button dialog and returns it. Each button dismisses the dialog, then runs its
     * action.
     */
    public static SweetAlertDialog showAlertwithcancel(Activity activity, String message, String ok, String cancel,
                                                       final Callable<Void> okAction, final Callable<Void> cancelAction) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(message)
                .setConfirmText(ok)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        try {
                            okAction.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setCancelButton(cancel, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        try {
                            cancelAction.call();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getCurrentLanguage(Context context) {
        return C.getLanguage(context);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The device's ANDROID_ID. Where there is none, an ID made once for this install and kept in
     * the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = getData(context, "DeviceID");
            if (id.equals(C.C_DEFAULT_VALUE)) {
                id = UUID.randomUUID().toString();
                saveData(context, "DeviceID", id);
            }
        }
        return id;
    }

    public static void saveData(Context context, String key, String value) {
        C.UserPreferences(context);
        C.editor.putString(key, value);
        C.editor.commit();
    }

    /**
     * C.C_DEFAULT_VALUE when nothing is stored under the key.
     */
    public static String getData(Context context, String key) {
        C.UserPreferences(context);
        return C.sharedPref.getString(key, C.C_DEFAULT_VALUE);
    }

    /**
     * The first permission with this function ID decides: access "1" grants. No entry denies.
     */
    public static boolean checkPermission(String functionId, User user) {
        for (Permission permission : user.getPermissions().getPermission()) {
            if (permission.getFunctionID().equalsIgnoreCase(functionId)) {
                return permission.getAccess().equals("1");
            }
        }
        return false;
    }

    /**
     * At least 8 characters, with at least one letter and one digit.
     */
    public static boolean checkPasswordRules(String password) {
        return password.length() >= 8 && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void dismissKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * DatePickerFragment's "d/M/yyyy" to "yyyyMMdd". An empty date gives "".
     */
    public static String formatWorkingDate(String date) {
        return formateDateFromstring("d/M/yyyy", "yyyyMMdd", date);
    }

    /**
     * Gives "" when the value is null or does not match inPattern.
     */
    public static String formateDateFromstring(String inPattern, String outPattern, String value) {
        if (value == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(inPattern, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(date);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /**
     * The service's request date, yyyyMMdd, shown as dd/MM/yyyy.
     */
    public static String getFormatedDate(String date) {
        return formateDateFromstring("yyyyMMdd", "dd/MM/yyyy", date);
    }

    /**
     * The service's request time, HHmmss, shown as HH:mm:ss.
     */
    public static String getFormatedTime(String time) {
        return formateDateFromstring("HHmmss", "HH:mm:ss", time);
    }

    /**
     * Request status letters as Follow_Request filters them. Any other value is shown as it is.
     */
    public static String getStatusText(String status) {
        String s = status.trim().toUpperCase();
        if (s.equals("A")) {
            return "Approved";
        } else if (s.equals("P")) {
            return "Pending";
        } else if (s.equals("R")) {
            return "Rejected";
        } else if (s.equals("V")) {
            return "Reversed";
        }
        return status;
    }

    /**
     * Up to three decimals, without trailing zeros.
     */
    public static String formatDoubleNumber(double number) {
        return new DecimalFormat("0.###", new DecimalFormatSymbols(Locale.ENGLISH)).format(number);
    }

    public static Bitmap GetBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Measures and lays out the view for its current content at its current width first, so the
     * snapshot holds what was just set, then draws it as getBitmapFromView does.
     */
    public static Bitmap getScreenViewBitmap(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(),
                view.getTop() + view.getMeasuredHeight());
        return getBitmapFromView(view);
    }

    /**
     * Draws the laid-out view on a white background. Null while the view has no size yet.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Turns the default adapter on or off. Does nothing on a device without Bluetooth.
     */
    public static void setBluetooth(boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        if (enable && !adapter.isEnabled()) {
            adapter.enable();
        } else if (!enable && adapter.isEnabled()) {
            adapter.disable();
        }
    }

    /**
     * AES/CBC/PKCS5Padding; key and IV are the UTF-8 bytes of the strings, the code is Base64.
     * Gives "" when the code cannot be decrypted.
     */
    public static String doAESDecryption(String code, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(iv.getBytes("UTF-8")));
            return new String(cipher.doFinal(Base64.decode(code, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Log.e(C.TAG, "PIN decryption failed", e);
            return "";
        }
    }
}
