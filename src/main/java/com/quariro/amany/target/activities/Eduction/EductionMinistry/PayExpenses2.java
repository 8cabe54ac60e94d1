/*
 * Shows a payment summary passed in by the Intent, posts the payment to a remote billing endpoint
 * with Volley and, on success, prints a receipt by one of two printer paths. onCreate binds the
 * views, then assign reads the login, label and printer-type preferences, and getData fills the
 * amount and service fields that payBill and both receipt methods later read. The stored printer
 * type picks the path. "wireless" prints straight through the Printer singleton in printReciept2.
 * "bluetooth" lists paired devices, opens a BluetoothPrinter and waits for its connection messages
 * in mHandler before drawing the receipt as images. Result is started after the wireless print and
 * when the Bluetooth connection drops.
 */
package com.quariro.amany.target.activities.Eduction.EductionMinistry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PayExpenses2 extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView textToolbar;
    private TextView txtAmount, txtNumber, txtTotal, txtService;
    private Button btnPay;
    private String token, userID;
    private String ServiceID, ServiceName;
    private String AmountInServiceProvider, ServiceCost, Commission, EndUserPay, Number;
    private SharedPreferences preferences;
    /**
     * Empty until a successful payment stores InvoiceId. Both receipts skip the operation line
     * when it holds the text "null", which is what org.json getString yields for a JSON null.
     */
    private String operationID = "";
    private progressDialog progressDialog;
    /**
     * Read from the Intent in getData with a default of false. It alone decides whether the pay
     * button is shown.
     */
    private Boolean BalancePayable;
    /**
     * These hold the receipt labels and header, which assign sets once, plus the printer type read
     * from preferences. The type decides which print path runs after payment.
     */
    private String centerName, ph, valueCh, totalach, header, time, date, type;
    // ------------------------BLUTOOH------------------------------
    private AlertDialog alertDialog;
    /**
     * This array runs parallel to name and is filled in the same order by printProcess. Slot k
     * holds the k-th paired device whose name matched, so a dialog row index maps straight to its
     * device. It is sized for ten, so the scan stops at ten matches.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    /**
     * Stays null until a device is picked in the printProcess dialog. printReciept and the delayed
     * close in mHandler test it, so without a connection neither does anything.
     */
    BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    // ---------------------- END BLUTOOTH---------------------------

    // ------------------------PRINTER--------------------------
    private Printer p = Printer.getInstance();
    /**
     * Stays empty except for service 370, where getData reads it from the Intent. payBill appends
     * it as the cType query value either way.
     */
    private String PaymentTypeID = "";

    // Printer connection state messages sent by BluetoothPrinter
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the printer state code. 100 only shows a toast, 101 prints, 102
            // ends this screen, 103 opens Result, and any other code is ignored.
            switch (msg.what) {
                case 100:
                    Toast.makeText(PayExpenses2.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                case 101:

                    try {
                        Toast.makeText(PayExpenses2.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is drawn only once this connected message arrives, which
                        // follows payBill's success, printProcess and a device pick.
                        printReciept();
                        // This posts the close to run 10 seconds later without blocking the thread
                        // that runs this handler. The connection closes only after printReciept has
                        // returned and the 10 seconds are over.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // Walks the whole decor view so any EditText, at any depth, is emptied
                        // after the print.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception ex) {
                        // Any exception while printing shows the paired-devices error and hides
                        // the progress dialog. The delayed close is skipped in that case.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }

                    break;

                case 102:
                    Toast.makeText(PayExpenses2.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayExpenses2.this);
                    // After a failed connection this screen closes without printing and without
                    // opening Result.
                    finish();
                    break;

                case 103:
                    Toast.makeText(PayExpenses2.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Passes the service id as "keyR". The clear flags remove this screen from the
                    // back stack.
                    Intent i = new Intent(PayExpenses2.this, Result.class);
                    i.putExtra("keyR", ServiceID);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    progressDialog.HideProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_expenses2);
        // init must run before onClick, because the listeners attach to toolbar and btnPay, which
        // init looks up.
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        textToolbar = findViewById(R.id.serviceName);
        txtAmount = findViewById(R.id.amount);
        txtTotal = findViewById(R.id.total);
        txtService = findViewById(R.id.serviceCost);
        txtNumber = findViewById(R.id.number);
        btnPay = findViewById(R.id.pay);

        assign();

    }
    /**
     * Runs from init once the views are bound. It creates the progress dialog that every later
     * step shows or hides, and it ends with getData, so the payment fields are set before any tap.
     */
    private void assign() {
        progressDialog = new progressDialog(this);
        ServiceID = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");

        // The language comes from getLangCode, which defaults to "ar". Only "en" gets the left
        // arrow; any other code gets the right one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        textToolbar.setText(ServiceName);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing keys default to "0". token and userID go into the payment request as SecretKey
        // and AgentId, and userID and centerName are printed on the receipt.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "نوفا للدفع الالكترونى";
        SharedPreferences sharedPreferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // Defaults to "wireless". Only "wireless" and "bluetooth" lead to a print after payment.
        type = sharedPreferences.getString("printerType", "wireless");
        getData();

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back passes the same service id and name to InquiryExpenses, and the clear flags
                // drop this screen.
                Intent intent = new Intent(PayExpenses2.this, InquiryExpenses.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID",ServiceID);
                intent.putExtra("serviceName",ServiceName);
                startActivity(intent);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button is disabled before the request so repeated taps cannot send a
                    // second payment. Only the error listener makes it clickable again.
                    btnPay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payBill();
                } else
                    Toast.makeText(PayExpenses2.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getData() {
        // data
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        Number = getIntent().getStringExtra("NationalID");
        // Set Data
        txtAmount.setText(AmountInServiceProvider);
        txtService.setText(ServiceCost);
        txtTotal.setText(EndUserPay);
        txtNumber.setText(Number);
        // A screen opened without BalancePayable true hides the button, so it cannot pay.
        if (BalancePayable)
            btnPay.setVisibility(View.VISIBLE);
        else
            btnPay.setVisibility(View.GONE);


        // Only service "370" reads a payment type; for any other service PaymentTypeID stays
        // empty.
        if (ServiceID.equals("370"))
            PaymentTypeID = getIntent().getStringExtra("PaymentType");

    }

    private void payBill() {
        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject json = new JSONObject();
        // The body is built from the fields set in assign and getData. A JSONException is logged
        // and the request is still sent with whatever keys were already put.
        try {
            json.put("AgentId", userID);
            json.put("SecretKey", token);
            json.put("ServiceId", ServiceID);
            json.put("Phone", Number);
            json.put("AmountInServiceProvider", AmountInServiceProvider);
            json.put("ActualAmount", EndUserPay);
            json.put("Commission", Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
        // PaymentTypeID is appended as is, so for services other than 370 the cType value is
        // empty.
        String inappURL = "https://www.billing-portal.example//api/PaymentMobServices/PayInvoice?cType=" + PaymentTypeID;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, inappURL, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response_ = response.getString("Response");
                    // Only the literal values "Success" and "Error" are handled. Any other
                    // Response value falls through both branches and does nothing.
                    if (Response_.equals("Success")) {// SUCCESS
                        progressDialog.HideProgressDialog();
                        Toast.makeText(PayExpenses2.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");
                        // The printer type read in assign picks the path. A type other than
                        // "wireless" or "bluetooth" prints nothing and stays on this screen.
                        if (type.equals("wireless"))

                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();


                    } else if (Response_.equals("Error")) {// Error
                        String textError = response.getString("Message");
                        // The message is matched by its exact text, including the trailing space.
                        // On a match the stored token and id become "x" and credit becomes "0",
                        // then Login opens as a new task with the back stack cleared.
                        if (textError.equals("Invalied SecretKey ")) {// error token
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent in = new Intent(PayExpenses2.this, Login.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);
                        } else {
                            Toast.makeText(PayExpenses2.this, textError, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                // Re-enables the button so the user can retry after any network error.
                btnPay.setClickable(true);

                // The message is picked by class equality, not instanceof, so subclasses of these
                // errors get the generic text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayExpenses2.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayExpenses2.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(PayExpenses2.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Sets a 50000 ms timeout, a maximum of -1 retries and a backoff of 0. DefaultRetryPolicy
        // retries only while its count, which starts at 0 and rises before each check, stays at or
        // below the maximum. So the payment is sent once and never re-posted after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    // ----------------------- Print Blutooth--------------------
    public void printProcess() {
        // Shows the progress dialog again, since payBill's success path hid it before calling
        // here. It stays up until a connection message, a cancel or an error hides it.
        progressDialog.ShowProgressDialog(false);
        int i = 0;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices;
        try {
            pairedDevices = bluetoothAdapter
                    .getBondedDevices();

            // Keeps only devices whose trimmed name contains one of the listed substrings, packing
            // them at indexes 0 to i-1 of name and bD. For example, bonded devices named "Phone",
            // "POS-58" and "PT200" give i = 2 with name[0] = "POS-58".
            for (BluetoothDevice device : pairedDevices) {
                address[i] = device.getAddress();

                if (device.getName().trim().contains("POS") || device.getName().trim().contains("Razy") || device.getName().trim().contains("T12")
                        || device.getName().trim().contains("RM") || device.getName().trim().contains("TIII") || device.getName().trim().contains("AB") || device.getName().trim().contains("PT200")) {
                    name[i] = device.getName();
                    bD[i] = device;
                    i++;
                }
                // Stops at ten matches, the size of the arrays, so i never indexes past 9.
                if (i == 10) {
                    break;
                }
            }


        } catch (Exception ex) {
            // If the adapter or the device names cannot be read, progress is hidden and the error
            // dialog is shown. i keeps the matches counted so far, so the code below still runs.
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);
        }
        // With no match the user gets the info dialog and no printer is opened.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {
            // The dialog rows are the first i names, so row which maps to name[which] and
            // bD[which].
            CharSequence[] devices = new CharSequence[i];
            for (int k = 0; k < i; k++) {
                devices[k] = name[k];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the list hides the progress dialog and opens no printer.
                    progressDialog.HideProgressDialog();
                }
            });
            builder.setItems(devices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Repeats the name check from the scan; every listed name already passed
                        // it.
                        if ((name[which].contains("POS") || name[which].contains("Razy")) || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB") || name[which].contains("PT200")) {
                            {
                                // Attaches mHandler before openConnection, so the connection
                                // messages reach mHandler, where case 101 prints the receipt.
                                mPrinter = new BluetoothPrinter(
                                        bD[which]);
                                mPrinter.setCurrentPrintType(PrinterType.TIII);
                                mPrinter.setEncoding("GBK");
                                mPrinter.setHandler(mHandler);
                                mPrinter.openConnection();

                            }
                        }
                    } catch (Exception ex) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(PayExpenses2.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The dialog is not cancelable, so the only way out is the button, which closes it and then
     * calls progressDialog.Diaolg_erro. It also replaces whatever alertDialog held, such as the
     * device list.
     */
    public void Infodialog(String m) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(m);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(PayExpenses2.this);
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    public void findEdits(ViewGroup parent) {
        // A depth-first walk that tests for ViewGroup first and recurses into it. An EditText is
        // not a ViewGroup, so each EditText reached is emptied, and a parent with no children
        // returns at once.
        for (int i = 0, count = parent.getChildCount(); i < count; i++) {
            View v = parent.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                ((EditText) v).setText("");
            }
        }

    }

    public String printReciept() {
        // Draws the receipt onto PrintGraphics canvases 576 wide and sends each one with
        // printImage. Fixed x offsets put each value at the left and its label further right. The
        // method returns "success" whether or not mPrinter is set.
        String dateForTrade = GetCurrentDate(), timeForTrade = GetCurrentTime();

        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int width = pg.getWidth() / 2;
            Drawable m = this.getResources().getDrawable(R.drawable.logo_blutooth);
            // x centres the logo in the left half of the canvas. With a half width of 288 and a
            // drawable 200 wide, x = (288 - 100) / 2 = 94. The image itself is drawn at y 0, so y
            // only sets where the text starts.
            int x = (width - (m.getIntrinsicWidth() / 2)) / 2;
            int y = 15 + m.getIntrinsicHeight() / 2;
            pg.drawImage(x, 0, PayExpenses2.this, R.drawable.logo_blutooth);
            // Text begins 120 plus half the logo height down the canvas.
            y += 105;
            pg.initPaint2();
            pg.drawText(110, y, header);
            y += 30;

            pg.initPaint();
            pg.initPaint();

            pg.drawText(5, y, Number);
            pg.drawText(285, y, ph);
            y += 35;
            pg.drawText(5, y, AmountInServiceProvider);
            pg.drawText(280, y, valueCh);
            y += 35;
            pg.drawText(5, y, EndUserPay);
            pg.drawText(270, y, totalach);
            y += 40;

            // The operation line and its extra 50 of height are added only when an invoice id was
            // stored.
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y += 50;
            }


            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.initPaint();


            pg.drawText(5, y, timeForTrade);
            pg.drawText(325, y, time);
            y += 35;

            pg.drawText(5, y, dateForTrade);
            pg.drawText(320, y, date);
            y += 35;

            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");
            y += 35;

            pg.drawText(5, y, userID);
            pg.drawText(250, y, "رقم المركز : ");
            y += 35;

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;

            pg.drawText(150, y, "خدمة العملاء");
            y += 35;
            // Flush the canvas and start a new one when the page is full
            if (y >= 410) {

                // From the start of 120 plus half the logo height, the steps add 385 more (435
                // with an operation line). Half the height is at least 0 in integer division, so y
                // is at least 505 here and this first flush always happens. The phone line then
                // goes on a fresh canvas at y 35.
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 0;
                y += 35;
            }

            pg.drawText(125, y, Info.phone_print);
            y += 35;

            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 0;
                y += 35;
            }


            pg.drawText(90, y, "www.billing-portal.example");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            // Sends the last canvas, holding the phone, the site line and three empty lines.
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";

    }

    public static boolean isProbablyArabic(String s) {
        // Walks by code point rather than by char, so a surrogate pair counts as one step. Returns
        // true at the first code point from 0x0600 to 0x06E0 inclusive, and false for an empty
        // string or when none is in range, e.g. "A1" gives false.
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    //-------------------- Wire Less-----------------------
    private String printReciept2() {
        // Prints through the Printer singleton p after checking paper status and voltage. It opens
        // Result after a print, an exception or an unknown status, and returns a short status
        // string.
        try {
            int i = p.getPaperStatus();

            switch (i) {
                // Status 0 and status 2 show the error dialog and return without opening Result. A
                // status other than 0, 1 or 2 skips the switch and goes on to Result.
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    boolean flag = p.voltageCheck();

                    // A false voltage check returns "Low baterry" with no dialog and no
                    // navigation, leaving this screen open.
                    if (flag) {
                        String dateForTrade = GetCurrentDate(), timeForTrade = GetCurrentTime();

                        printPhoto(R.drawable.logo_machine);

                        // Each label is joined to its value in one string here, unlike the
                        // Bluetooth receipt, which draws label and value at separate x positions.
                        p.printText("      " + ServiceName, true);
                        p.printText(" رقم التليفون : " + Number, true);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);

                        p.printText("-------------------------------", true);

                        p.printText("الوقت                       " + timeForTrade, true);
                        p.printText("التاريخ                 " + dateForTrade, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("رقم المركز : " + userID, true);
                        p.printText("-------------------------------", true);

                        p.printText("             خدمة العملاء", true);

                        // The phone text and the site line pass through reverse, which flips their
                        // byte order before printing. The other values print as they are.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.billing-portal.example"), true);

                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);


                    } else {
                        return "Low baterry";
                    }
                    break;

                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            // Any exception shows the error dialog and is logged, then falls through to Result as
            // a successful print does.
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        // Reached after a completed print, an unknown status or a caught exception.
        Intent i = new Intent(PayExpenses2.this, Result.class);
        i.putExtra("keyR", ServiceID);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }

    /**
     * Uses the yyyy-MM-dd pattern with the US locale, so the digits stay Western whatever the
     * default locale is.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        return dateFormat.format(date.getTime());
    }

    /**
     * A 24-hour clock with the US locale; for example, a quarter past two in the afternoon gives
     * "14:15".
     */
    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", java.util.Locale.US);
        return dateFormat.format(date.getTime());
    }

    /**
     * Reverses the bytes in the platform default encoding and then decodes them back. For one-byte
     * characters this reverses the text, e.g. "abc" gives "cba".
     */
    public String reverse(String s) {
        byte[] st = s.getBytes();
        byte[] st2 = new byte[st.length];
        for (int i = 0; i < st.length; i++) {
            st2[i] = st[st.length - i - 1];
        }
        return new String(st2);
    }


    //---------------- end Wire Less---------------------
    public void printPhoto(int img) {
        // Decodes the drawable, converts it with Utils.decodeBitmap and sends it to p with its
        // pixel width and height. A null bitmap or an exception is only logged, so printing
        // carries on without the logo.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), img);
            if (bitmap != null) {
                byte[] imgbyte = Utils.decodeBitmap(bitmap);
                int bmpHeight = bitmap.getHeight();
                int bmpWidth = bitmap.getWidth();
                p.printImage(imgbyte, bmpWidth, bmpHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    // --------------------- Language --------------------------------
    private void loadLanguage() {
        // Sets both the JVM default locale and the resource configuration from the stored language
        // code.
        String lang = getLangCode();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Read from "key_lang" in the "lang" preferences; the result is "ar" when unset.
        SharedPreferences sp = getSharedPreferences("lang", MODE_PRIVATE);
        return sp.getString("key_lang", "ar");
    }

}
