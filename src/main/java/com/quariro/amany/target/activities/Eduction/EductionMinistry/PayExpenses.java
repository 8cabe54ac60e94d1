/*
 * Shows the details of a tuition-expense bill passed in by the launching screen, submits its
 * payment with a Volley POST, and prints a receipt once the server reports success. The intent
 * extras fill the text views and a RecyclerView of key/value lines, and the same fields later feed
 * the receipt. After payment, the stored printer type picks one of two print paths: the built-in
 * `Printer` singleton, or a Bluetooth printer the user chooses from paired devices. The Bluetooth
 * path is event-driven: `printProcess` opens a connection, and `mHandler` prints when the connect
 * message arrives.
 */
package com.quariro.amany.target.activities.Eduction.EductionMinistry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.adapter.adapter_expenses;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.ExpensesModel;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayExpenses extends AppCompatActivity {
    TextView textAmount, textTotal, textService, nationalID, activityName;
    ArrayList<ExpensesModel> arrayListExp;
    RecyclerView recycleDetails;
    /**
     * Raw string extras from the launching intent; they are shown as they arrive and reused
     * unchanged when a receipt is printed.
     */
    String ServiceId, ServiceName, AmountInServiceProvider, Commission, ServiceCost, EndUserPay, Details, NationalID;
    Boolean BalancePayable;
    String token, userID, centerName;
    /**
     * Printer mode read from the "printer_shared" preferences; "wireless" (the default) and
     * "bluetooth" are the only values that trigger printing after a payment.
     */
    String type;

    /**
     * Spinner for the payment request; the printing flow uses the separate `progress` instance, so
     * hiding one does not hide the other.
     */
    progressDialog progressDialog;
    /**
     * Bill number from a successful payment; while it stays empty, both receipt layouts omit the
     * payment-number line.
     */
    String operationID = "";
    //print
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Parallel arrays indexed by the same counter in `printProcess`, so entry k of `bD`, `name`
     * and `address` describes one paired device; their size of 10 caps how many printers can be
     * offered.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private String[] name = new String[10];
    private String[] dialogList;
    private BluetoothPrinter mPrinter = null;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private PrintGraphics pg;
    progressDialog progress;
    Printer p = Printer.getInstance();
    DecimalFormat dec = new DecimalFormat("#0.000");
    //------------- change language and make back toolbar--------------
    Toolbar toolbar;
    SharedPreferences preferences;
    Button pay;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale has to be applied before `setContentView`, so the layout is inflated with
        // strings in the stored language.
        loadLanguage();
        setContentView(R.layout.activity_pay_expenses);
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_expenses);
        pay = findViewById(R.id.payExpenses);
        textAmount = findViewById(R.id.amountExp);
        textTotal = findViewById(R.id.totalExp);
        textService = findViewById(R.id.serviceExp);
        recycleDetails = findViewById(R.id.recycle_details);
        nationalID = findViewById(R.id.nationalID);
        activityName = findViewById(R.id.expensesName);
        // Runs only after every view lookup above, because `assign` and `getIntentData` write into
        // these views.
        assign();

    }

    private void assign() {
        progressDialog = new progressDialog(this);
        progress = new progressDialog(this);
        // Missing login values fall back to the string "0" rather than null, and they are sent
        // as-is in the payment body.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        SharedPreferences sharedPrinter = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = sharedPrinter.getString("printerType", "wireless");

        // Only "en" gets the left-pointing back arrow; every other language code, including the
        // default "ar", gets the right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        ServiceId = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");
        activityName.setText(ServiceName);

        getIntentData();
    }

    private void getIntentData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Details = getIntent().getStringExtra("InvoiceDetails");
        NationalID = getIntent().getStringExtra("NationalID");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        nationalID.setText(NationalID);
        textService.setText(ServiceCost);
        textTotal.setText(EndUserPay);
        textAmount.setText(AmountInServiceProvider);
        // `Log.e` is given `Details` directly, so this line expects the "InvoiceDetails" extra to
        // be present.
        Log.e("** details", Details);


        // The pay button is shown only when the caller passed `BalancePayable` as true; a missing
        // extra counts as false and hides it.
        if (BalancePayable) {
            pay.setVisibility(View.VISIBLE);
        } else {
            pay.setVisibility(View.GONE);
        }


        try {


            // The list is created before parsing, so a JSON error part-way leaves it holding the
            // rows read so far, with no adapter attached; those rows still appear on a printed
            // receipt.
            arrayListExp = new ArrayList<>();

            // `Details` is expected to be a JSON array of objects, each with string "Key" and
            // "Value" fields, for example `[{"Key":"Grade","Value":"3"}]`, which yields one row.
            JSONArray jsonArray2 = new JSONArray(Details);

            for (int i = 0; i < jsonArray2.length(); i++) {

                JSONObject object2 = jsonArray2.getJSONObject(i);

                ExpensesModel expensesModel = new ExpensesModel();

                expensesModel.setKey(object2.getString("Key"));
                expensesModel.setValue(object2.getString("Value"));

                arrayListExp.add(expensesModel);

            }
            adapter_expenses adapterExpenses = new adapter_expenses(PayExpenses.this, arrayListExp);
            recycleDetails.setLayoutManager(new LinearLayoutManager(this));
            recycleDetails.setAdapter(adapterExpenses);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation starts the inquiry screen again with the same service id and
                // name, so the user can re-query that service.
                Intent intent = new Intent(PayExpenses.this, InquiryExpenses.class);
                intent.putExtra("serviceID", ServiceId);
                intent.putExtra("serviceName", ServiceName);
                // CLEAR_TASK together with NEW_TASK-less start clears the existing task stack, so
                // this payment screen is not left behind it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button stays unclickable until either Volley callback re-enables it, so
                    // repeated taps while a request is pending do not send duplicate payments.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);

                    pay(NationalID);
                } else {
                    Toast.makeText(PayExpenses.this, getResources().getText(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the payment body from the national id plus the stored token, service id and user id,
     * and POSTs it on a new request queue; both callbacks hide the spinner and re-enable the
     * button before handling the result.
     */
    private void pay(String nationalID) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JSONObject object = new JSONObject();
        try {
            object.put("NationalNumber", nationalID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceId);
            object.put("CenterId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley delivers both listeners on the main thread, so they can touch views and show
        // toasts directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.payments-api.example/api/TuitionExpenses/PayMinistryofEducation", object,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("** res ", response.toString());
                        try {

                            progressDialog.HideProgressDialog();
                            pay.setClickable(true);
                            String value = response.getString("Response");
                            String message = response.getString("Message");

                            // Only a "Response" value of exactly "Success" counts as paid; any
                            // other value shows the server's "Message" text instead.
                            if (value.equals("Success")) {
                                Toast.makeText(PayExpenses.this, getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                // The bill number is stored before printing because both receipt
                                // builders read `operationID` to decide whether to add the
                                // payment-number line.
                                operationID = response.getString("BillNumber");
                                // A printer type other than "wireless" or "bluetooth" ends the
                                // flow after the success toast, with no receipt printed.
                                if (type.equals("wireless")) {
                                    printReciept2();

                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }

                            } else {
                                Toast.makeText(PayExpenses.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.HideProgressDialog();
                pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // The error type is compared by exact class, so subclasses of these Volley errors
                // fall through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(PayExpenses.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Under Volley's DefaultRetryPolicy, 50000 ms is the socket timeout and a negative retry
        // count means a timed-out payment is never sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    //---------------------------change language---------------------
    private void loadLanguage() {
        // The language code comes from the "lang" preferences, defaulting to "ar", and is applied
        // both as the JVM default locale and as the resources configuration.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

//-------------------for print--------------------------

    public void printProcess() {
        // Scans paired devices for names containing one of the printer markers, offers the matches
        // in a chooser dialog, and opens a connection to the selected one; the receipt itself is
        // printed later, when `mHandler` receives the connect message.
        progress.ShowProgressDialog(false);

        // `k` counts matching devices only, so it is both the next free slot in `name`/`bD` and
        // the final list length; for example, paired devices "POS-58", "Headset" and "RM-80" give
        // k = 2.
        int k = 0;
        try {
            this.bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            Iterator<BluetoothDevice> iterator = pairedDevices.iterator();

            while (iterator.hasNext()) {
                this.bDevice = iterator.next();
                this.address[k] = this.bDevice.getAddress();
                if (this.bDevice.getName().trim().contains("POS") || this.bDevice.getName().trim().contains("Razy") ||
                        this.bDevice.getName().trim().contains("T12") || this.bDevice.getName().trim().contains("RM") ||
                        this.bDevice.getName().trim().contains("TIII") || this.bDevice.getName().trim().contains("AB")) {
                    this.name[k] = this.bDevice.getName();
                    this.bD[k] = this.bDevice;
                    ++k;
                }
                // Stops once 10 matches are stored, because the arrays have exactly 10 slots.
                if (k == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(PayExpenses.this);
        }

        // With no matching paired device, an info dialog is shown instead of the chooser.
        if (k == 0) {
            this.Infodialog(this.getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            this.dialogList = new String[k];

            for (int j = 0; j < k; ++j) {
                this.dialogList[j] = this.name[j];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });
            // `which` is a position in `dialogList`, which was copied from `name[0..k)`, so it
            // indexes `name` and `bD` directly.
            builder.setItems(this.dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS") || name[which].contains("Razy") ||
                                name[which].contains("T12") || name[which].contains("RM") ||
                                name[which].contains("TIII") || name[which].contains("AB")) {
                            // Connection results are reported to `mHandler`, which must be set
                            // before `openConnection` so the connect message is not missed.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception ex) {
                        progress.HideProgressDialog();
                        progress.Diaolg_erro(PayExpenses.this);
                    }
                }
            });

            this.alertDialog = builder.create();
            this.alertDialog.show();
        }
    }

    /**
     * Non-cancelable message dialog; its button closes it and then opens the shared error dialog
     * from `progress`.
     */
    public void Infodialog(final String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);
        builder1.setPositiveButton(this.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progress.Diaolg_erro(PayExpenses.this);
            }
        });

        this.alertDialog = builder1.create();
        this.alertDialog.setCancelable(false);
        this.alertDialog.show();
    }

    /**
     * Walks the view tree depth-first and clears the text of every EditText it finds; containers
     * are checked first, so nested layouts are searched all the way down.
     */
    public void findEdits(ViewGroup parent) {
        int count;
        int i;
        View child;

        count = parent.getChildCount();

        for (i = 0; i < count; i++) {
            child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }

    }

    /**
     * Receives the Bluetooth printer's status codes on the main thread: 100 connecting, 101
     * connected, 102 connect failed, 103 disconnected.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:
                    Toast.makeText(PayExpenses.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(PayExpenses.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // The receipt is drawn and sent only after the connection is reported
                        // open, which is why printing is started here rather than in the chooser.
                        printReciept();
                        // Posts the close to run 10 seconds later, giving the printer time to
                        // finish the image; the handler's thread is not held meanwhile, so the UI
                        // stays responsive.

                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);


                        }
                        // Clears every EditText on this screen once the receipt has been sent.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();

                    }

                    break;
                // A failed connection shows the error dialog and then closes this screen.
                case 102:
                    Toast.makeText(PayExpenses.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    progress.HideProgressDialog();

                    progress.Diaolg_erro(PayExpenses.this);
                    finish();
                    break;
                // A disconnect, including the one caused by `closeConnectionLater`, moves on to
                // the Result screen with code "127" and a cleared task.
                case 103:
                    Toast.makeText(PayExpenses.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(PayExpenses.this, Result.class);
                    intent.putExtra("keyR", "127");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();

                    break;
            }
        }
    };


    /**
     * Renders the whole receipt as one image on a 576-pixel-wide canvas and sends it to the open
     * Bluetooth printer; with no printer connected it draws nothing but still returns "success".
     */
    public String printReciept() {


        GetCurrentDate();
        GetCurrentTime();
        if (mPrinter != null) {
            this.pg = new PrintGraphics();
            this.pg.initCanvas(576);
            this.pg.initPaintImage();

            // The logo's x is half of the centred offset: for a 576-wide canvas and a 200-pixel
            // logo, (288 - 100) / 2 = 94.
            int x = this.pg.getWidth() / 2;
            Drawable d = this.getResources().getDrawable(R.drawable.logo_blutooth);
            x -= d.getIntrinsicWidth() / 2;
            x /= 2;
            // `y` starts at half the logo height plus 15, and the next step adds 125 more to clear
            // the logo; a 100-pixel logo puts the first title line at y = 50 + 15 + 125 = 190.
            int y = 0 + d.getIntrinsicHeight() / 2 + 15;
            this.pg.drawImage((float) x, 0F, this, R.drawable.logo_blutooth);

            this.pg.initPaint2();

            y = y + 105 + 20;
            this.pg.drawText(100F, (float) y, "وزارة التربية والتعليم");

            y += 40;
            this.pg.drawText(50F, (float) y, "الدفع الفوري للمصاريف الدراسية");

            y += +50;
            this.pg.drawText(240F, (float) y, "الرقم القومي");
            y += 40;

            this.pg.drawText(5, (float) y, NationalID + "");

            y += 40;
            // Each detail row takes two 40-pixel lines, with the key on the right and the value on
            // the left.
            for (int i = 0; i < arrayListExp.size(); i++) {
                this.pg.drawText(240F, (float) y, arrayListExp.get(i).getKey());
                y += 40;
                this.pg.drawText(5F, (float) y, arrayListExp.get(i).getValue() + "");
                y += 40;
            }


            this.pg.drawText(5, (float) y, AmountInServiceProvider + "");
            this.pg.drawText(280F, (float) y, "القيمة");
            y += 40;

            this.pg.drawText(60F, (float) y, "المدفوع بزيادة " + ServiceCost + " ج فقط رسوم");

            y = y + 40;
            if (!operationID.equals("")) {
                this.pg.drawText(60F, (float) y, "عملية دفع ناجحه برقم " + operationID);
                y = y + 40;
            }
            this.pg.drawText(240F, (float) y, "توقيت السداد");
            y = y + 40;

            this.pg.drawText(5F, (float) y, GetCurrentDate() + "  " + GetCurrentTime());
            y += 35;
            this.pg.drawText(100F, (float) y, "");
            y += 35;
            this.pg.drawText(100F, (float) y, "");
            y += 35;
            this.pg.drawText(100F, (float) y, "");
            // The three empty lines above only advance `y`; the image is sent once, after all
            // drawing is done.
            this.mPrinter.printImage(pg.getCanvasImage());

        }

        return "success";
    }

    /**
     * Prints the receipt as text lines on the built-in printer after checking paper status: 0 and
     * 2 show the error dialog and return, and 1 prints if the voltage check passes, otherwise
     * returns without printing.
     */
    private String printReciept2() {
        try {
            int iPaperStatus = p.getPaperStatus();
            switch (iPaperStatus) {
                case 0:
                    progress.Diaolg_erro(PayExpenses.this);

                    return "No paper";
                case 1:
                    // A failed voltage check returns early, so neither the error dialog nor the
                    // Result screen is reached.
                    if (p.voltageCheck()) {
                        String _date = GetCurrentDate();
                        String _time = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        p.printText("", true);
                        p.printText("          وزارة التربية والتعليم  ", true);
                        p.printText("        الدفع الفوري للمصاريف الدراسية", true);
                        p.printText("الرقم القومي : " + NationalID, true);
                        for (int i = 0; i < arrayListExp.size(); i++) {
                            p.printText(arrayListExp.get(i).getKey() + " : " + arrayListExp.get(i).getValue(), true);
                        }
                        p.printText("القيمة : " + AmountInServiceProvider, true);
                        p.printText("المدفوع : " + EndUserPay + " بزيادة " + ServiceCost + " ج فقط رسوم خدمة ", true);
                        if (!operationID.equals("")) {
                            p.printText("عملية دفع ناجحه برقم  " + operationID, true);
                        }
                        p.printText("توقيت السداد  " + _time + "  " + _date, true);

                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                        // Leaving the switch after a successful print falls through to the Result
                        // launch below.
                        break;
                    } else {
                        return "Low baterry";
                    }
                case 2:
                    progress.Diaolg_erro(PayExpenses.this);
                    return "Printing error";
            }
        } catch (Exception e) {
            // An exception shows the error dialog but does not return, so the Result screen with
            // code "200" is still started.
            progress.Diaolg_erro(PayExpenses.this);
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(PayExpenses.this, Result.class);
        intent.putExtra("keyR", "200");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";

    }

    /**
     * `Locale.US` keeps the digits Western whatever the app language is, so a printed date reads
     * as yyyy-MM-dd in ASCII digits.
     */
    public String GetCurrentDate() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(now.getTime());
    }

    /**
     * Uses the 24-hour "HH:mm" form, so a quarter past two in the afternoon prints as 14:15.
     */
    public String GetCurrentTime() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return simpleDateFormat.format(now.getTime());
    }

    /**
     * Returns true as soon as any code point falls between U+0600 and U+06E0; an empty string
     * returns false.
     */
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            // Advancing by the code point's char count steps over surrogate pairs, so a character
            // outside the BMP is read as one code point rather than two halves.
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Reverses the bytes of the string in the platform default charset and decodes the result with
     * that charset; for ASCII input such as "abc", the result is "cba".
     */
    public String reverse(String str) {


        byte[] strAsByteArray = str.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] =
                    strAsByteArray[strAsByteArray.length -
                            i - 1];
        }
        str = new String(result);

        return str;
    }

    /**
     * Decodes a drawable resource into a bitmap, converts it with `Utils.decodeBitmap`, and passes
     * the bytes and the bitmap's width and height to the built-in printer; a null bitmap is only
     * logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                p.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
