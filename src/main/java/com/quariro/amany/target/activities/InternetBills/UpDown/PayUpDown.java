/*
 * Shows a bill whose customer, amount, cost and date details arrive as Intent extras, pays it with
 * one Volley POST, and prints a receipt. onCreate applies the saved language, then init finds the
 * views, assign loads the agent id, key and printer type from SharedPreferences, and getIntentData
 * fills the views and decides whether the pay button shows. When the server replies "Done", the
 * stored printer type picks the print path: the Printer singleton prints text lines directly in
 * printReciept2, while a Bluetooth path lets the user pick a paired device in printProcess and
 * draws the receipt in printReciept once mHandler receives the connection message. An invalid-key
 * reply wipes the stored credentials and opens Login.
 */
package com.quariro.amany.target.activities.InternetBills.UpDown;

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
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.InternetBills.Internet_bills_categories;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUpDown extends AppCompatActivity {
    /**
     * Display fields filled once in getIntentData; they are not updated after the payment.
     */
    TextView textView_name, textView_phone, textView_amount, textView_commision, textView_serviceCost,
            textView_Total, textView_start, textView_end;
    /**
     * Created in assign but not called anywhere in this class.
     */
    api api;
    // Declaration Of Variables
    RequestQueue requestQueue;
    /**
     * The "userinfo" preferences, read in assign and overwritten in the invalid-key branch of
     * payUpDown.
     */
    SharedPreferences preferences;
    /**
     * token and userID default to "0" when nothing is stored, and are then sent as-is in the
     * request body; type defaults to "wireless".
     */
    String token, userID, type;

    /**
     * One dialog instance is shown when paying and when scanning for printers, and hidden on every
     * outcome that ends a step.
     */
    progressDialog progressDialog;
    Button btn_pay;
    Toolbar toolbar;
    /**
     * centerName comes from the stored "userName" and is printed as the center name on both
     * receipt layouts.
     */
    String CustomerPhone, centerName;
    /**
     * Values copied from Intent extras; any extra that is absent stays null, and the null is
     * passed on to setText, the JSON body and the receipts.
     */
    String StartDate, endBill, EndDate, ServiceCost, Commission, startBill, EndUserPay
            , AmountInServiceProvider, CustomerName, AccountNumber, valuePromotion, valueSpeed, valueDuration, speedValue, valueLimit;
    /**
     * Arabic receipt labels set in assign; they are fixed strings, so the receipts stay in Arabic
     * whatever language loadLanguage applied.
     */
    String ph, totalach, valueCh, air, header, clientName, date, time;
    Locale locale;
    /**
     * bDevice ends up holding the last paired device the loop visited, whether or not its name
     * matched.
     */
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel arrays indexed by the match count in printProcess, so at
     * most 10 matching printers can be offered.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    /**
     * Stays null until a device is picked in the printProcess dialog; printReciept and the 101
     * handler both check it before using it.
     */
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    /**
     * Only the first count entries are filled, and dialogList copies exactly those, so the dialog
     * index i matches bD[i].
     */
    private String name[] = new String[10];
    private android.app.AlertDialog alertDialog;
    private android.app.AlertDialog.Builder alert;
    private String[] dialogList;
    /**
     * Built-in printer used when the stored type is "wireless"; printReciept2 asks it for paper
     * status and battery voltage before printing.
     */
    Printer p = Printer.getInstance();
    /**
     * Starts empty and is set to CustomerName in getIntentData; both receipts print it as the
     * title line.
     */
    String billerName = "";

    /**
     * Created with the no-argument constructor while the activity object is built on the main
     * thread, so it uses the main looper and every case may touch views directly. mPrinter gets
     * this handler in printProcess and reports the connection progress through what-codes 100 to
     * 103.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(PayUpDown.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(PayUpDown.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Message 101 means the printer connected. The receipt is printed first,
                        // and only then are the EditTexts cleared and the connection closed.
                        // Closing before printReciept returns would cut the print short.
                        printReciept();
                        // The close is posted to run 10 seconds later, so handleMessage returns at
                        // once and the main thread is not blocked. The printer connection stays
                        // open while the canvas data is sent, and the UI stays responsive for that
                        // whole time.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Clears every EditText found under the window's root view, after the
                        // print and the delayed close have both been started.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    } catch (Exception e) {
                        // Any exception from printing or clearing lands here: the user sees the
                        // paired-devices error and the spinner is hidden.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }

                    break;
                case 102:
                    Toast.makeText(PayUpDown.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayUpDown.this);
                    // This activity is closed right after the error dialog is requested, so the
                    // user has to start again from the previous screen.
                    finish();

                    break;
                case 103:
                    Toast.makeText(PayUpDown.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Opens Result with its own keyR code; CLEAR_TOP and CLEAR_TASK remove this
                    // screen from the back stack.
                    Intent ix = new Intent(PayUpDown.this, Result.class);
                    ix.putExtra("keyR", "128");
                    ix.putExtra("typeR", "رفع / خفض وى");
                    ix.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(ix);
                    progressDialog.HideProgressDialog();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the saved locale's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_pay_up_down);
        init();
        onClick();

    }

    /**
     * Views have to be found here before assign runs, because assign ends by calling
     * getIntentData, which writes into them.
     */
    private void init() {
        textView_name = (TextView) findViewById(R.id.client_name);
        textView_amount = (TextView) findViewById(R.id.bill_amount);
        textView_commision = (TextView) findViewById(R.id.comm_cost);
        textView_serviceCost = (TextView) findViewById(R.id.serv_cost);
        textView_Total = (TextView) findViewById(R.id.total_amount);
        textView_start = (TextView) findViewById(R.id.bill_start);
        textView_end = (TextView) findViewById(R.id.bill_end);
        toolbar = (Toolbar) findViewById(R.id.toolbar_upDown);
        btn_pay = (Button) findViewById(R.id.payUpDown);


        textView_phone = (TextView) findViewById(R.id.bill_phone);
        assign();

    }

    private void assign() {
        progressDialog = new progressDialog(PayUpDown.this);
        requestQueue = Volley.newRequestQueue(this);
        api = new api(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        // Printer type is read from a separate "printer_shared" file, and a missing value counts
        // as "wireless", which is the built-in Printer path.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        // Arabic is laid out right to left, so the back arrow points right; every other language
        // code gets the left arrow.
        if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "رفع / خفض وى";
        header = "نوفا للدفع الالكترونى";
        clientName = "اسم العميل";
        startBill = "بداية الفاتورة";
        endBill = "نهاية الفاتورة";
        getIntentData();
    }

    private void getIntentData() {
        StartDate = getIntent().getStringExtra("StartDate");
        EndDate = getIntent().getStringExtra("EndDate");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        CustomerName = getIntent().getStringExtra("CustomerName");
        billerName = CustomerName;
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        AccountNumber = getIntent().getStringExtra("AccountNumber");
        valuePromotion = getIntent().getStringExtra("valuePromotion");
        valueSpeed = getIntent().getStringExtra("valueSpeed");
        valueDuration = getIntent().getStringExtra("valueDuration");
        valueLimit = getIntent().getStringExtra("valueLimit");
        speedValue = getIntent().getStringExtra("speedValue");
        // A missing BalancePayable extra reads as false, which hides the pay button, so the bill
        // can only be viewed.
        Boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        textView_phone.setText(CustomerPhone);
        textView_end.setText(EndDate);
        textView_start.setText(StartDate);
        textView_Total.setText(EndUserPay);
        textView_serviceCost.setText(ServiceCost);
        textView_phone.setText(CustomerPhone);
        textView_name.setText(CustomerName);
        textView_commision.setText(Commission);
        textView_amount.setText(AmountInServiceProvider);

        if (BalancePayable) {
            btn_pay.setVisibility(View.VISIBLE);

        } else {
            btn_pay.setVisibility(View.GONE);

        }

    }

    private void onClick() {

        // The toolbar's back arrow opens the categories screen and clears the task, so back does
        // not return to this bill.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ix = new Intent(PayUpDown.this, Internet_bills_categories.class);
                ix.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(ix);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection only a toast is shown and the button stays active, so the
                // user can tap it again.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button is disabled before the request starts, so a second tap cannot
                    // send a second payment while the first is pending.
                    btn_pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payUpDown();
                } else {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Builds the JSON body from the Intent values and the stored agent id and key, then POSTs it
     * once. The reply's "Message" field chooses the outcome: "Done" starts printing, "Invalied
     * SecretKey" logs the agent out, and any other text is shown to the user as a toast.
     */
    private void payUpDown() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CustomerPhone", CustomerPhone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Secretkey", token);
            jsonObject.put("Adsl_Duration", valueDuration);
            jsonObject.put("Adsl_Limitation", valueLimit);
            jsonObject.put("Adsl_Speed", valueSpeed);
            jsonObject.put("Amount", EndUserPay);
            jsonObject.put("CustomerName", CustomerName);
            jsonObject.put("SpeedValue", speedValue);
            jsonObject.put("PromotionValue", valuePromotion);


        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were already set.
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/UpgradDowngrad/Pay", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {

                try {
                    String message = response.getString("Message");
                    // The comparison is exact and case-sensitive, so only the literal "Done"
                    // counts as a successful payment.
                    if (message.equals("Done")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(PayUpDown.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                        // Only the two exact values lead to printing; with any other stored type,
                        // the success toast is shown and nothing else happens.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();

                        }
                    } else if (message.equals("Invalied SecretKey")) {
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent in = new Intent(PayUpDown.this, Login.class);
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);

                    } else {
                        Toast.makeText(PayUpDown.this, message, Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                Log.e("** err pay", error.toString());
                // Error types are matched by exact class, so a subclass of TimeoutError or
                // ServerError falls through to the generic try-again toast.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(com.android.volley.ServerError.class)) {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayUpDown.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 50-second timeout with a retry count of -1 leaves no retry attempt, so Volley sends
        // the payment POST only once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000
                , -1, 0.0f));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Builds a blank Configuration holding only the saved locale and makes that locale the process
     * default, which also affects date formats that do not name a locale.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Language code is stored under "key_lang" in the "lang" preferences; "ar" is the default when
     * nothing is saved.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Walks the string by code points, using Character.charCount so a surrogate pair is skipped as
     * one unit, and returns true at the first code point from 0x0600 to 0x06E0. For example, "Ali"
     * returns false, and so does an empty string, because the loop never runs; a null argument
     * throws from s.length().
     */
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Collects up to 10 bonded Bluetooth devices whose trimmed name contains one of six fragments,
     * then offers them in a list dialog. Choosing an item opens a BluetoothPrinter connection
     * whose progress reaches mHandler, where message 101 triggers printReciept.
     */
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);
        int count = 0;

        try {
            // If the adapter or a device name is null, the exception is caught here; count is then
            // still 0, so the no-devices dialog below is shown as well.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                // address is written at index count for every device, so a non-matching device's
                // address is overwritten by the next device checked.
                address[count] = device.getAddress();
                if (device.getName().trim().contains("POS") ||
                        device.getName().trim().contains("Razy") ||
                        device.getName().trim().contains("T12") ||
                        device.getName().trim().contains("RM") ||
                        device.getName().trim().contains("TIII") ||
                        device.getName().trim().contains("AB")) {
                    name[count] = device.getName();

                    bD[count] = device;
                    count++;
                }
                // Stops at 10 matches, the size of the bD and name arrays, so adding to the list
                // cannot go past their bounds.
                if (count == 10)
                    break;
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(PayUpDown.this);

        }

        // With no match, Infodialog tells the user and the spinner is hidden; pressing its button
        // then shows the error dialog too.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {

            dialogList = new String[count];
            for (int i = 0; i < count; i++) {
                dialogList[i] = name[i];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(PayUpDown.this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the chooser only hides the spinner; the payment has already succeeded, so
            // the receipt is not printed.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    try {
                        // The entries in name already passed the same check in the scan loop, so a
                        // click on any listed item opens a connection.
                        if (name[i].contains("POS") || name[i].contains("Razy")
                                || name[i].contains("T12") || name[i].contains("RM") || name[i].contains("TIII") || name[i].contains("AB")) {
                            mPrinter = new BluetoothPrinter(bD[i]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            // The connection result arrives on mHandler, not as a return value, so
                            // printing has to wait for message 101.
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(PayUpDown.this);

                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

        }
    }

    /**
     * Shows a message that cannot be dismissed by back or an outside tap; its only button closes
     * it and then shows the shared error dialog.
     */
    public void Infodialog(String messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PayUpDown.this);
        builder.setMessage(messageId).setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressDialog.Diaolg_erro(PayUpDown.this);
            }
        });
        // Reuses the alertDialog field, so a reference to a device chooser held in it is replaced.
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // ////// تفريغ جميع خانات الادخال من البيانات المدخلة
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();
        for (int i = 0; i < len; i++) {
            View c = v.getChildAt(i);

            // The ViewGroup test runs first, so nested layouts are searched depth-first and every
            // EditText at any depth is cleared.
            if (c instanceof ViewGroup) {
                findEdits((ViewGroup) c); // recursive call
            } else if (c instanceof EditText) {
                EditText e = (EditText) c;
                e.setText("");
            }
        }
    }

    /**
     * Draws the receipt on a canvas 576 wide, with y positions in py, and sends each full canvas
     * to mPrinter. If mPrinter is null nothing is drawn, and "success" is returned on every path.
     */
    public String printReciept() {
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();

        int width;
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int py = 0;
            width = pg.getWidth() / 2;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            // Centers half the logo width within the left half of the canvas: if getWidth returns
            // 576 and the logo is 200 wide, then (288 - 100) / 2 gives x = 94.
            int bitmapWidth = (width - (drawable.getIntrinsicWidth() / 2)) / 2;
            // Text starts below the logo at bitmapHeight plus 105, so a taller logo pushes every
            // later line down.
            int bitmapHeight = (drawable.getIntrinsicHeight() / 2) + 15;
            pg.drawImage(bitmapWidth, py, this, R.drawable.logo_blutooth);

            //سطر الليبل الثانى
            py = bitmapHeight + 105;
            pg.initPaint2();
            pg.drawText(110, py, header);
            //سطر الليبل الثالث
            py += 30;
            pg.initPaint2();
            pg.drawText(100, py, air);

            py += 50;
            pg.initPaint();
            String titleText = billerName;
            pg.initPaint3();
            pg.drawText(5, py, titleText);
            pg.initPaint();


            //سطر الرقم


            py += 40;
            pg.drawText(5, py, CustomerPhone);

            pg.drawText(285, py, ph);


            //سطر قيمه الفاتوره

            py += 35;
            pg.drawText(5, py, AmountInServiceProvider);
            pg.drawText(280, py, valueCh);
            //سطر اجمالى التكلفه

            py += 35;
            pg.drawText(5, py, EndUserPay + "");
            pg.drawText(270, py, totalach);

            //فاصل

            py += 50;
            pg.drawText(0, py, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            //سطر الوقت / التاريخ / اسم المركز
            py += 35;
            pg.initPaint();
            pg.drawText(5, py, currentTime);
            pg.drawText(325, py, time);

            py += 35;
            pg.drawText(5, py, currentDate);
            pg.drawText(320, py, date);

            py += 35;
            pg.drawText(5, py, centerName);
            pg.drawText(250, py, "اسم المركز : ");

            py += 35;
            pg.drawText(0, py, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            //سطر خدمة العملاء
            py += 35;
            pg.drawText(150, py, "خدمة العملاء");
            //سطر رقم التليفون
            py += 35;
            // Adding up the steps from the header, py here is bitmapHeight + 555, which is at
            // least 570, because bitmapHeight is at least 15 for any intrinsic height of -1 or
            // more. So the first canvas is always printed here, and the support phone starts a new
            // canvas at 35.
            if (py >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                // A new canvas only gets initPaint, not initPaintImage, since no image is drawn
                // after the logo.
                pg.initPaint();
                py = 35;
            } pg.drawText(125, py, Info.phone_print);
            py += 35;
            // After the flush above, py is 70 at this check, so the website line stays on the same
            // second canvas.
            if (py >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                py = 35;
            }
            pg.drawText(90, py, "www.payments.example");
            py += 35;
            pg.drawText(100, py, "");
            py += 35;
            pg.drawText(100, py, "");
            py += 35;
            pg.drawText(100, py, "");
            // Sends the second canvas, holding the phone, the website and three empty rows;
            // without this call only the first part would print.
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

    /**
     * Prints on the built-in Printer only when getPaperStatus returns 1 and voltageCheck passes.
     * Status 0 or 2 shows the error dialog and returns early, and a failed voltage check returns
     * "Low baterry" without a dialog; in those three cases Result is not opened. Any other status,
     * a finished print, or an exception all go on to the Result screen.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    progressDialog.Diaolg_erro(PayUpDown.this);
                    return "No paper";
                case 2:
                    progressDialog.Diaolg_erro(PayUpDown.this);
                    return "Printing error";
                case 1:
                    if (p.voltageCheck()) {

                        String currentDate = GetCurrentDate();
                        String currentTime = GetCurrentTime();

                        this.printPhoto(R.drawable.logo_machine);
                        p.printText("        " + air, true);
                        // Names that contain Arabic code points print as given, and all other
                        // names are byte-reversed by reverse before printing.
                        p.printText((isProbablyArabic(billerName)) ? billerName : reverse(billerName), true);
                        p.printText(" رقم التليفون : " + CustomerPhone, true);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + currentTime, true);
                        p.printText("التاريخ                 " + currentDate, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The support phone and the website are byte-reversed as well, while the
                        // Arabic labels above print unchanged.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);

                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);


                    } else {
                        return "Low baterry";
                    }

            }
        } catch (Exception e) {
            // After an exception, the error dialog is shown and control still goes on to open
            // Result below.
            progressDialog.Diaolg_erro(PayUpDown.this);
            Log.e("**err", e.toString());
        }

        // Opens Result with keyR "34"; the caller ignores this method's return value.
        Intent ix = new Intent(PayUpDown.this, Result.class);
        ix.putExtra("keyR", "34");
        ix.putExtra("typeR", "رفع / خفض وي");
        ix.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(ix);
        return "success";
    }

    public String GetCurrentDate() {
        final Date date = new Date();
        // Locale.US keeps the pattern and digits fixed instead of following the default locale
        // that loadLanguage sets.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date.getTime());
    }

    public String GetCurrentTime() {
        final Date date = new Date();
        // HH gives a 24-hour clock, so a quarter past two in the afternoon prints as 14:15.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(date.getTime());
    }

    /**
     * Reverses the bytes produced with the default charset and decodes them again with the same
     * charset; for example, "ab1" becomes "1ba".
     */
    public String reverse(final String text) {
        final byte[] array = text.getBytes();
        final byte[] result = new byte[array.length];
        for (int i = 0; i < array.length; ++i) {
            result[i] = array[array.length - 1 - i];
        }
        return new String(result);
    }

    /**
     * Decodes the drawable resource, turns it into printer command bytes with Utils.decodeBitmap,
     * and passes those bytes with the bitmap's own width and height. A missing bitmap or any
     * exception is only logged, so the text lines after it still print.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);


                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
