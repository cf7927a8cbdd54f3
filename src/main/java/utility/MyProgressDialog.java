/*
 * A Dialog in the NewDialog style whose only content is a spinning ProgressBar. The shorter show
 * overloads fill in defaults (indeterminate false, cancelable false, no cancel listener) and pass
 * everything to the six-argument overload, which builds the dialog, shows it and returns it.
 */
package utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.welrario.R;

public class MyProgressDialog extends Dialog{
    public static MyProgressDialog show(
            Context context, CharSequence title, CharSequence message) {
        return show(context, title, message, false);
    }
    public static MyProgressDialog show(
            Context context, CharSequence title, CharSequence message,
            boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }
    public static MyProgressDialog show(
            Context context, CharSequence title,
            CharSequence message, boolean indeterminate,
            boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }
    public static MyProgressDialog show(
            Context context, CharSequence title,
            CharSequence message, boolean indeterminate,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // The dialog is shown before it is returned, so callers receive a dialog that is already
        // on screen and are responsible for dismissing it.
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        /* The next line will add the ProgressBar to the dialog. */
        dialog.addContentView(new ProgressBar(context), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        return dialog;
    }

    public MyProgressDialog(Context context) {
        super(context, R.style.NewDialog);
    }
}
