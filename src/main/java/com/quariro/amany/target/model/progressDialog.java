/*
 * Gathers UI helpers that the screens share: one reusable wait dialog, a blocking printer-error
 * dialog that leads back to Home, lookups in the "pref_privilage" preferences, and scrolling a
 * ScrollView to its end. The wait dialog is created on its first show and then kept. Each screen
 * should therefore hold one instance and pair every Show with a Hide.
 */
package com.quariro.amany.target.model;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ScrollView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;

/**
 * The wait dialog every screen shows around its server calls, the printer-error dialog, and the
 * service privileges Login stored in "pref_privilage" (one entry per service, "false" hides it).
 */
public class progressDialog {

    Context context;
    ProgressDialog dialog;
    SharedPreferences privileges;

    public progressDialog(Context context) {
        this.context = context;
        privileges = context.getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
    }

    /**
     * Cancelable is applied on every call, so the same dialog can block for one request and be
     * cancelable for the next.
     */
    public void ShowProgressDialog(boolean cancelable) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getResources().getString(R.string.wait));
        }
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void HideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so it may be called
        // before any Show or twice in a row.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // The receipt could not be printed: the payment is done, so the only way out is Home.
    public void Diaolg_erro(final Context context) {
        // Uses the context passed in, not the field, so both the dialog and the Home launch belong
        // to the calling screen.
        final Dialog myDialog = new Dialog(context);
        myDialog.setContentView(R.layout.diaolg_error_print);
        myDialog.setCancelable(false);
        myDialog.findViewById(R.id.exit_err_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Intent intent = new Intent(context, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        myDialog.show();
    }

    // State of a stored privilege entry ("true" / "false").
    public String getString(String entry) {
        // A missing entry reads "true", so a service with no stored privilege stays visible.
        return privileges.getString(entry, "true");
    }

    // The service id of a privilege entry: its digits.
    public String getInt(String entry) {
        // Strips every non-digit: "srv_12" gives "12", and an entry with no digits gives an empty
        // string.
        return entry.replaceAll("[^0-9]", "");
    }

    // Brings the quote under the form into view.
    public void sendScroll(final ScrollView scrollView) {
        // Posting defers the scroll until after the pending layout pass, when newly shown content
        // has a height to scroll to.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
