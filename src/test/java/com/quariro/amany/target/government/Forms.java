package com.quariro.amany.target.government;

import static com.quariro.amany.target.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quariro.amany.target.R;
import com.quariro.amany.target.printer_type2.Printer;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Test helper: fills the forms of this area and goes through their fee dialog. */
final class Forms {

    private Forms() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types each text into the field of the id before it: id, text, id, text... */
    static void type(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Taps the back arrow of the form's toolbar. */
    static void tapBackArrow(Activity screen, int toolbar) {
        Toolbar bar = screen.findViewById(toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        idle();
    }

    /** Taps the date field and picks 5 March 2001 in its date picker. */
    static void pickDate(Activity screen, int id) {
        tap(screen, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The fee dialog of the quote, once it is up. */
    static Dialog feeDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.passport_send) != null);
        return ShadowDialog.getLatestDialog();
    }

    static String total(Dialog fees) {
        return ((TextView) fees.findViewById(R.id.passport_totalCost)).getText().toString();
    }

    /** Taps Pay in the fee dialog and returns the receipt once it is printed. */
    static List<String> pay(Dialog fees) throws InterruptedException {
        fees.findViewById(R.id.passport_send).performClick();
        waitFor(() -> !Printer.getInstance().printed().isEmpty());
        return Printer.getInstance().printed();
    }
}
