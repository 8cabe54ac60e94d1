/*
 * Takes a machine number and an amount, asks the server what the service costs, confirms the total
 * with the agent, books the transfer and prints a receipt. A tap on pay validates the input and
 * calls serviceCost, whose reply fills serviceCost, comission and totalAmount and opens
 * showConfirm. Its yes button calls pay, which posts the transfer and on success picks
 * printReciept2 for the built-in printer or printProcess for a Bluetooth one, by the stored
 * printer type. On the Bluetooth path the chosen printer reports back through mHandler, which
 * prints, clears the fields and later moves on to Result. The fields machine, amount, the cost
 * values and operationID carry data from one step to the next, so the steps must run in this
 * order.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tops up a Fawry (service 164) or Aman (204) payment machine from the agent's credit, picked by
 * the extra "typeMachine" ("fawry" / "aman") from Financial_transactions_category. Same steps as
 * Financial_transaction: service cost, confirm dialog, FinancialTransactions/Add with the machine
 * number as Mobile, print, Result "12" (exit to Home).
 */
public class MachineCharge extends AppCompatActivity {
    /**
     * The two inputs; both are cleared by findEdits after a Bluetooth print.
     */
    EditText machineNum, v_amount;
    TextView title;
    Button pay;
    Toolbar toolbar;
    Dialog dialog;
    Locale locale;
    progressDialog progress;
    SharedPreferences preferences;
    /**
     * Read once in init from the "userinfo" and "printer_shared" preferences; a missing entry
     * gives "0", or "wireless" for the printer type.
     */
    String token, userID, centerName, type_print;
    /**
     * machine and amount are copied from the inputs when pay is tapped, so later edits to the
     * fields do not change the request or the receipt.
     */
    String serviceID, machine, amount;
    /**
     * Stays "" until a "Done" reply sets it from InvoiceId; the receipts skip the invoice row only
     * when it equals the text "null".
     */
    String operationID = "";
    /**
     * Null until a cost reply arrives; showConfirm and pay read them, so they must only run after
     * serviceCost has filled them.
     */
    Double serviceCost, comission, totalAmount;
    /**
     * Fixed receipt labels set in init and drawn beside the matching values by printReciept.
     */
    String header, date, time, num;

    private AlertDialog alertDialog;
    /**
     * Parallel arrays: index i holds a matching printer and its name, filled by printProcess and
     * read back by the list dialog's index, so at most 10 fit.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] name = new String[10];
    /**
     * Null until a printer is picked in printProcess; printReciept draws nothing while it is null.
     */
    private BluetoothPrinter mPrinter = null;
    /**
     * The built-in printer used by printReciept2, printPhoto and the receipt text.
     */
    Printer p = Printer.getInstance();

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 connecting, 101 connected, 102 connection failed, 103 disconnected. The progress
            // dialog opened in printProcess stays up until 102 or 103 arrives, or until 101 fails.
            switch (msg.what) {
                case 100:
                    Toast.makeText(MachineCharge.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(MachineCharge.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Printing runs only once the connection is confirmed, because
                        // printReciept needs an open mPrinter.
                        printReciept();
                        if (mPrinter != null) {
                            // Closing after 10 seconds gives the two images time to print; the
                            // disconnect that follows arrives as 103 and opens Result.
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Starts at the window's root view so both inputs are emptied, ready for
                        // another top-up.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception ex) {
                        // The payment is already booked at this point, so a print failure shows
                        // the info dialog and the paid dialog rather than an error about the
                        // transfer.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        PaidDone();
                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(MachineCharge.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // The transfer is already booked, so the screen just closes without a receipt.
                    finish();
                    break;
                case 103:
                    Toast.makeText(MachineCharge.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent result = new Intent(MachineCharge.this, Result.class);
                    // "12" is the code Result receives for this flow.
                    result.putExtra("keyR", "12");
                    startActivity(result);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and strings load in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_machine_charge);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_machine_charge);
        title = findViewById(R.id.title_machine);
        machineNum = findViewById(R.id.machine_num);
        v_amount = findViewById(R.id.amount_machine);
        pay = findViewById(R.id.pay_machine);
        progress = new progressDialog(this);

        header = "نوفا للدفع الألكترونى";
        date = "التاريخ";
        time = "الوقت";
        num = "رقم الماكينة";

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        type_print = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        // With English the back arrow points left; with any other stored code, "ar" by default, it
        // points right for a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // anything but "aman" is the Fawry machine
        if ("aman".equals(getIntent().getStringExtra("typeMachine"))) {
            serviceID = "204";
            title.setText(getResources().getString(R.string.machine_aman));
        } else {
            serviceID = "164";
            title.setText(getResources().getString(R.string.machine_fawry));
        }
    }

    private void onClick() {
        // Goes back to the category screen on a cleared task instead of just finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MachineCharge.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, so nothing is sent while
                // offline or with an empty or malformed field.
                if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                } else if (machineNum.getText().toString().isEmpty() || v_amount.getText().toString().isEmpty()) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                } else if (!v_amount.getText().toString().matches("[0-9]+(\\.[0-9]+)?")) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.enterValidAmount), Toast.LENGTH_LONG).show();
                } else {
                    machine = machineNum.getText().toString();
                    amount = v_amount.getText().toString();
                    // Not cancelable; serviceCost hides it on every reply and error path.
                    progress.ShowProgressDialog(false);
                    serviceCost();
                }
            }
        });
    }

    /**
     * Asks the cost of the typed amount for serviceID. A reply with a "status" key is a refusal;
     * any other reply carries "Cost" and "returns" (read in the catch, as Financial_transaction
     * does).
     */
    public void serviceCost() {
        JSONObject jsonBody = new JSONObject();
        try {
            // Only the amount typed by the agent is sent; the returned cost is added to it later.
            jsonBody.put("usid", userID);
            jsonBody.put("Amount", amount);
            jsonBody.put("ServiceID", serviceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The session token is part of the path rather than the body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.paygate.example//api/servicesapi/getserviceCost/" + token, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // Only this status value ends the session; any other status just hides
                            // the progress and leaves the form as it is, with no message.
                            if (status.equals("tookeen not found")) {
                                logout();
                            } else {
                                progress.HideProgressDialog();
                            }
                        } catch (JSONException w) {
                            // no status field: the response carries the cost details
                            try {
                                // Example: amount "100" and Cost 2.5 give totalAmount 102.5. The
                                // "returns" value is shown and sent as the commission but is not
                                // added to the total.
                                serviceCost = response.getDouble("Cost");
                                comission = response.getDouble("returns");
                                double am = Double.parseDouble(amount);
                                totalAmount = serviceCost + am;
                                progress.HideProgressDialog();
                                showConfirm(am);
                            } catch (JSONException j) {
                                Log.e("** err json", j.toString());
                                progress.HideProgressDialog();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                // Compares exact classes, so only a plain TimeoutError gets the no-connection
                // message; every other error, including subclasses, gets try-again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        jsonObjectRequest.setShouldCache(false);
        // 10-second timeout; with a retry count of -1 and no backoff, Volley makes no second
        // attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void showConfirm(double am) {
        // A new dialog is built for each cost reply, so a new quote never reuses an old button
        // that is already disabled.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);
        final Button done_dialog = dialog.findViewById(R.id.yes_fin);
        Button cancle_diaolg = dialog.findViewById(R.id.no_fin);
        ((TextView) dialog.findViewById(R.id.fin_amount)).setText("" + am);
        ((TextView) dialog.findViewById(R.id.fin_commision)).setText("" + comission);
        ((TextView) dialog.findViewById(R.id.fin_service)).setText("" + serviceCost);
        ((TextView) dialog.findViewById(R.id.total_fin)).setText("" + totalAmount);
        dialog.show();
        done_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disabled and closed first so a second tap cannot add the transfer twice
                done_dialog.setEnabled(false);
                dialog.dismiss();
                pay();
            }
        });
        cancle_diaolg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes; the progress was already hidden, so the agent can edit the fields
                // and tap pay again for a new quote.
                dialog.dismiss();
            }
        });
    }

    /**
     * Same body as Financial_transaction: Amount = total (cost + amount), ActualAmount = the typed
     * amount, Mobile = the machine number.
     */
    private void pay() {
        // Stays up through the print step on success; each error path hides it.
        progress.ShowProgressDialog(false);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("SecretKey", token);
            jsonBody.put("AgentId", userID);
            jsonBody.put("Mobile", machine);
            // Amount is the total as a Double while ActualAmount is the typed text, so the server
            // gets both the charge and the amount that reaches the machine.
            jsonBody.put("Amount", totalAmount);
            jsonBody.put("Commission", comission);
            jsonBody.put("ServiceId", serviceID);
            jsonBody.put("ActualAmount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.paygate.example//api/FinancialTransactions/Add", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Both keys are read before branching, so a reply lacking either one lands in
                    // the catch and only hides the progress.
                    String finRespon = response.getString("Response");
                    String finMessage = response.getString("Message");
                    if (finRespon.equals("Done")) {
                        progress.HideProgressDialog();
                        Toast.makeText(MachineCharge.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                        // Must be set before printing, because both receipt methods read
                        // operationID.
                        operationID = response.getString("InvoiceId");
                        // A stored type that is neither "wireless" nor "bluetooth" prints nothing
                        // and leaves the agent on this screen after the toast.
                        if (type_print.equals("wireless"))
                            printReciept2();
                        else if (type_print.equals("bluetooth"))
                            printProcess();
                    } else if (finRespon.equals("Error")) {
                        // These two messages mean the agent or token is no longer valid, so the
                        // session is ended as in serviceCost.
                        if (finMessage.equals("Agent Not Found") || finMessage.equals("Invalied SecretKey")) {
                            logout();
                        } else if (finMessage.equals("NotEnoughtCreditMsg")) {
                            progress.HideProgressDialog();
                            Toast.makeText(MachineCharge.this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_LONG).show();
                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(MachineCharge.this, finMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progress.HideProgressDialog();
                        Toast.makeText(MachineCharge.this, finRespon, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MachineCharge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        jsonObjectRequest.setShouldCache(false);
        // never retried: a resent Add could book the transfer twice
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Expired session: the stored token, user id and credit get placeholders and Login opens on a
     * cleared task.
     */
    private void logout() {
        progress.HideProgressDialog();
        // Three separate apply calls each write one key; "x" and "0" replace the stored values so
        // a later read does not find the old session.
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        Intent intent = new Intent(MachineCharge.this, Login.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from Login cannot return to
        // this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void loadLanguage() {
        // Sets the process default locale and the resource configuration together, so strings and
        // formatting follow the stored code.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Defaults to "ar" when no language has been chosen.
        return preferences.getString("key_lang", "ar");
    }

    public String GetCurrentDate() {
        // Fixed to Locale.US so the digits do not follow the default locale set by loadLanguage.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String GetCurrentTime() {
        // 24-hour hours and minutes, also fixed to Locale.US digits.
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Draws the receipt as an image for the connected Bluetooth printer (called on message 101).
     */
    public String printReciept() {
        // Rows below the logo and titles start here; each row adds 35 before drawing, so machine
        // is at 285, amount 320, cost 355, total 390 and the invoice, when present, at 425.
        int line = 250;
        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            // 576 is the canvas width in pixels; values sit at the left edge and their labels at
            // about x 270 and beyond.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, this, R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint2();
            pg.drawText(120, 235, title.getText().toString());

            pg.initPaint();
            // Each value is drawn first with line += 35, and its label reuses the same line so
            // both share one row.
            pg.drawText(5, line += 35, machine);
            pg.drawText(285, line, num);
            pg.drawText(5, line += 35, "" + amount);
            pg.drawText(270, line, "قيمة المبلغ");
            pg.drawText(5, line += 35, "" + serviceCost);
            pg.drawText(270, line, "تكلفة الخدمة");
            pg.drawText(5, line += 35, "" + totalAmount);
            pg.drawText(270, line, "اجمالى التكلفة");
            // org.json turns a JSON null InvoiceId into the text "null", which is why that exact
            // string hides the row.
            if (!operationID.equals("null")) {
                pg.drawText(5, line += 35, operationID);
                pg.drawText(275, line, "رقم العملية");
            }
            pg.drawText(0, line += 35, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(5, line += 35, GetCurrentTime());
            pg.drawText(325, line, time);
            pg.drawText(5, line += 35, GetCurrentDate());
            pg.drawText(320, line, date);
            pg.drawText(5, line += 35, centerName);
            pg.drawText(250, line, "اسم المركز : ");
            pg.drawText(0, line += 35, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, line += 35, "خدمة العملاء");
            // the canvas is full: print it and go on with a new one
            mPrinter.printImage(pg.getCanvasImage());
            // The second canvas restarts its rows at 35 for the contact lines.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            line = 35;
            pg.drawText(125, line, Info.phone_print);
            pg.drawText(90, line += 35, "www.paygate.example");
            // Empty rows feed blank paper below the text.
            pg.drawText(100, line += 35, "");
            pg.drawText(100, line += 35, "");
            pg.drawText(100, line += 35, "");
            mPrinter.printImage(pg.getCanvasImage());
        }
        // Returns "success" even when mPrinter is null and nothing was drawn; the caller ignores
        // the value.
        return "success";
    }

    /**
     * Prints on the built-in printer. No paper or a printer error show the paid dialog instead of
     * Result; a low battery returns without either.
     */
    public String printReciept2() {
        try {
            // 0 means no paper, 1 ready, 2 a printer error; any other value prints nothing and
            // falls through to Result.
            switch (p.getPaperStatus()) {
                case 0:
                    PaidDone();
                    return "No paper";
                case 1:
                    // Reached only with paper present; the text lines are sent only after the
                    // voltage check passes.
                    if (p.voltageCheck()) {
                        printPhoto(R.drawable.logo_machine);
                        // The true flag is passed with every line, blank lines included.
                        p.printText("             " + title.getText().toString(), true);
                        p.printText("رقم الماكينة            " + machine, true);
                        p.printText("قيمة المبلغ : " + amount, true);
                        p.printText("تكلفة الخدمة : " + serviceCost, true);
                        p.printText("اجمالي التكلفة :" + totalAmount, true);
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + GetCurrentTime(), true);
                        p.printText("التاريخ                  " + GetCurrentDate(), true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone and site lines go through reverse so they come out left to
                        // right on this printer.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.paygate.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else
                        return "Low baterry";
                    break;
                case 2:
                    PaidDone();
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
            // After a thrown exception the code still falls through to the Result start below.
            PaidDone();
        }
        Intent result = new Intent(MachineCharge.this, Result.class);
        result.putExtra("keyR", "12");
        // Clears the task so back from Result does not return to this paid form.
        result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(result);
        return "success";
    }

    public void printPhoto(int img) {
        try {
            // decodeResource gives null when the drawable cannot be decoded as a bitmap, which the
            // next check handles.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into the command bytes that the printer
                // takes along with the bitmap's width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                p.printImage(command, bmp.getWidth(), bmp.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Byte-reverses single-byte text (phone, site) for the right-to-left built-in printer.
     */
    public String reverse(String i) {
        // Uses the platform default charset. Example: "123" becomes "321".
        byte[] b = i.getBytes();
        byte[] r = new byte[b.length];
        for (int j = 0; j < b.length; j++)
            r[j] = b[b.length - j - 1];
        return new String(r);
    }

    public void Infodialog(String error) {
        AlertDialog.Builder infoAlert = new AlertDialog.Builder(this);
        infoAlert.setMessage(error);
        infoAlert.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog = infoAlert.create();
        // Not cancelable, so only the done button closes it and the message cannot be skipped with
        // back.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    public void findEdits(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            // Recurses into every container and clears each EditText at any depth; EditText is not
            // a ViewGroup, so the order of checks cannot miss one.
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Lists up to 10 bonded printers whose names carry one of the accepted markers; the chosen one
     * is connected and reports back through mHandler (100 to 103).
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int count = 0;
        try {
            // Any exception, for example when there is no adapter or a device has no name, ends
            // the scan and keeps the printers counted so far.
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                String n = device.getName().trim();
                // Case-sensitive substring checks on the trimmed name; the untrimmed name is what
                // the list shows.
                if (n.contains("POS") || n.contains("Razy") || n.contains("T12") || n.contains("RM") || n.contains("TIII") || n.contains("AB")) {
                    name[count] = device.getName();
                    bD[count] = device;
                    count++;
                }
                // Stops at 10 because the two arrays hold only 10 entries.
                if (count == 10) {
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("** err bluetooth", ex.toString());
        }
        // the payment is done even when no printer is found
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            PaidDone();
            progress.HideProgressDialog();
            return;
        }
        // Copies only the filled part of name, so the list has no null entries.
        String[] dialogList = new String[count];
        for (int i = 0; i < count; ++i) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(MachineCharge.this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Backing out of the list hides the progress and leaves this screen open without a
        // receipt.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    mPrinter = new BluetoothPrinter(bD[which]);
                    // The printer type and GBK encoding are set before the connection opens so
                    // they apply to what printReciept sends.
                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                    mPrinter.setEncoding("GBK");
                    // The handler must be in place before openConnection so the 100 to 103
                    // messages reach mHandler.
                    mPrinter.setHandler(mHandler);
                    // The connection opens asynchronously; the result arrives later as a handler
                    // message, not as a return value.
                    mPrinter.openConnection();
                } catch (Exception e) {
                    // A failure here shows only the exception message, and the progress from
                    // printProcess stays up.
                    Toast.makeText(MachineCharge.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The payment went through but nothing was printed: tells so and leads back to the category.
     */
    private void PaidDone() {
        // Uses the androidx dialog; the one button leads to the category screen on a cleared task,
        // and back just closes the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.Financial_transactions) + " " + title.getText())
                .setMessage(getResources().getString(R.string.paiddone))
                .setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MachineCharge.this, Financial_transactions_category.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                })
                .show();
    }
}
