/*
 * Shows a DatePickerDialog and writes the chosen date into a given EditText as day/month/year with
 * a 1-based month. The same choice can also make an ImageView visible and is written into a Date
 * the caller owns. The constructors take the target views and an optional starting date; -1 for
 * year, month and day means the dialog opens on today. The targets exist only through those
 * constructors, so when the system recreates the fragment with the empty constructor, onCreate
 * dismisses it.
 */
package utility;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private EditText activity_edittext;
    /**
     * The month is 0-based, as Calendar and DatePicker use it; -1 in all three fields means no
     * starting date was given.
     */
    private int d_year, d_month, d_day;
    private ImageView imageview;
    /**
     * The caller's own Date object. setTime changes it in place, so the caller sees the choice
     * without any callback.
     */
    private Date current_date;

    public DatePickerFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(EditText d_editext) {
        this.activity_edittext = d_editext;
        d_year = -1;
        d_month = -1;
        d_day = -1;
        this.imageview = null;
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(EditText d_editext, ImageView imageView) {
        this.activity_edittext = d_editext;
        d_year = -1;
        d_month = -1;
        d_day = -1;
        this.imageview = imageView;
    }

    /**
     * The month is 0-based here: 0 opens the dialog on January.
     */
    @SuppressLint("ValidFragment")
    public DatePickerFragment(EditText d_editext, int year, int month, int day){
        this.activity_edittext = d_editext;
        d_year = year;
        d_month = month;
        d_day = day;
        this.imageview = null;
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(EditText d_editext, ImageView imageView, int year, int month, int day){
        this.activity_edittext = d_editext;
        d_year = year;
        d_month = month;
        d_day = day;
        this.imageview = imageView;
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(EditText d_editext, ImageView imageView, int year, int month, int day, Date current_date){
        this.activity_edittext = d_editext;
        d_year = year;
        d_month = month;
        d_day = day;
        this.imageview = imageView;
        this.current_date = current_date;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system through the empty constructor, the picker has no EditText to
        // write into, so it closes; the recreated screen opens a new one.
        if (activity_edittext == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        if (d_year == -1 && d_month == -1 && d_day == -1) {
            final Calendar c = Calendar.getInstance();
            d_year = c.get(Calendar.YEAR);
            d_month = c.get(Calendar.MONTH);
            d_day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, this, d_year, d_month, d_day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The 0-based month gets 1 added and nothing is zero-padded, so day 5 with month index 2
        // is written as "5/3/" followed by the year.
        activity_edittext.setText(String.valueOf(day) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year));
        if (imageview != null) {
            imageview.setVisibility(View.VISIBLE);
        }
        if (this.current_date != null) {
            // Calendar.getInstance starts at the current moment, and only year, month and day are
            // replaced, so the stored Date keeps the present time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            this.current_date.setTime(calendar.getTimeInMillis());
        }
    }

}
