/*
 * Shows a confirmation screen for a card top-up whose amounts come from the launching intent, and
 * posts the payment to a remote service with the agent credentials saved in preferences.
 * getIntentData fills the labels and shows the pay button only when the balance is payable. A
 * successful reply stores the invoice id and prints a receipt. The saved printer type picks the
 * path: "wireless" prints straight to the built-in printer singleton and then opens Result.
 * "bluetooth" lists paired printers, opens a connection, and lets mHandler's messages drive
 * printReciept and the move to Result. The saved language is applied before the layout is
 * inflated.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the values shown on screen and the print state in fields, so the network callback, the
 * printing methods and the handler all read the same data.
 */
public class OneCardPay extends AppCompatActivity {
    String serviceID;
    String num_acc;
    String phone;
    String AmountInServiceProvider;
    String ServiceCost;
    String Commission;
    String EndUserPay;
    /**
     * Filled from a primitive boolean extra, so it is non-null once getIntentData has run; the
     * unboxing in getIntentData depends on that.
     */
    Boolean BalancePayable;
    Toolbar toolbar;
    TextView textView_amount, textView_serviceCost, textView_totalAmount, textView_commission, textView_phone, textView_numAcc;
    Button btn_pay;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Session values read from the "userinfo" preferences, with "0" when no value is stored.
     */
    String token, userID,credit;
    Locale locale;
    //for print
    String centerName="";
    String date;
    String time;
    /**
     * Fixed Arabic captions drawn beside each value by printReciept; assign sets them whatever the
     * app language is.
     */
    String ph,valueCh,totalach,header ;

    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel arrays sharing an index; printProcess fills at most 10
     * slots, matching their length.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private android.app.AlertDialog alertDialog;
    private String[] dialogList;
    private PrintGraphics pg;
    /**
     * Built-in printer singleton used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();

    /**
     * Printer mode read in assign; only "wireless" and "bluetooth" lead to printing.
     */
    String type="";
    /**
     * Set from the server's InvoiceId on success. org.json returns the text "null" for a JSON
     * null, which is why the receipts compare against that string.
     */
    String operationID="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings resolve in the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_one_card_pay);
        // init runs before onClick because the listeners are attached to views that init looks up.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_onecard);
        textView_amount = findViewById(R.id.amount_oneCard);
        textView_totalAmount = findViewById(R.id.total_oneCard);
        textView_commission = findViewById(R.id.commision_oneCard);
        textView_phone = findViewById(R.id.phone_oneCard);
        textView_serviceCost = findViewById(R.id.serviceCost_onecard);
        textView_numAcc = findViewById(R.id.numAcc_oneCard);
        btn_pay = findViewById(R.id.pay_oneCard);

        // Runs only after the views are found, since it sets the toolbar icon and getIntentData
        // writes into the text views.
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(OneCardPay.this);
        requestQueue = Volley.newRequestQueue(OneCardPay.this);
        preferences = this.getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName =  preferences.getString("userName", "0");
        // English gets a left arrow and Arabic a right arrow; any other code leaves the toolbar
        // with no navigation icon.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else if (getLangCode().equals("ar")){
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        //for print
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "تارجت للدفع الالكترونى";

        getIntentData();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back returns to the inquiry screen rather than finishing this one.
                Intent intent = new Intent(OneCardPay.this, OneCardInquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Blocks repeat taps while the request is in flight; only the server error
                    // message branch and the Volley error listener turn it back on.
                    btn_pay.setClickable(false);
                    // "27" is the service id in the body, and the account number travels as the
                    // cType query parameter.
                    pay("27", num_acc);
                } else {
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getIntentData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
         serviceID = getIntent().getStringExtra("serviceID");
         num_acc = getIntent().getStringExtra("num_acc");
         BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

         textView_amount.setText(AmountInServiceProvider);
         textView_numAcc.setText(num_acc);
         textView_phone.setText(phone);
         textView_commission.setText(Commission);
         textView_totalAmount.setText(EndUserPay);
         textView_serviceCost.setText(ServiceCost);
         // A missing extra reads as false, so the pay button stays hidden unless the caller says
         // the balance is payable.
         if(BalancePayable){
             btn_pay.setVisibility(View.VISIBLE);
         }
         else btn_pay.setVisibility(View.GONE);
    }

    /**
     * Builds the JSON body from the agent credentials and the amounts received in the intent. It
     * queues one POST and handles the reply in the listeners: "Success" leads to printing, and
     * "Error" leads to logout or a message.
     */
    private void pay(final String serviceId, String consternation) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", serviceId);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

        String url = "https://www.paygate.example//api/PaymentMobServices/PayInvoice?cType=" + consternation;
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String resp = response.getString("Response");
                    // Only "Success" and "Error" are handled; any other value leaves the dialog
                    // and button as they are.
                    if (resp.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(OneCardPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Read after the success toast; if the key is absent, getString throws and
                        // the catch below hides the dialog with nothing printed.
                        operationID = response.getString("InvoiceId");
                        // If type is neither value, nothing is printed and the screen stays open.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {

                            printProcess();
                        }
                    } else if (resp.equals("Error")) {
                        String msg = response.getString("Message");
                        // This message ends the session: credentials are overwritten with
                        // placeholder values and Login opens as a fresh task, so the back stack is
                        // dropped.
                        if (msg.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(OneCardPay.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(OneCardPay.this, msg, Toast.LENGTH_SHORT).show();
                            progressDialog.HideProgressDialog();
                            btn_pay.setClickable(true);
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
                btn_pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // Compares exact classes, so subclasses of these errors get the generic try-again
                // message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(OneCardPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // A 50-second timeout with a negative retry count: Volley retries only while the attempt
        // count is at most the maximum, so 0 <= -1 fails and the payment is never resent. The zero
        // multiplier keeps the timeout from growing.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sets both the JVM default locale and the resource configuration, so formatting and string
     * lookup follow the saved code.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().
                getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is the default when no language is saved; each call reads preferences and logs
        // the code.
        String code = pref.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }

    /**
     * Prints the receipt as text lines on the built-in printer and then opens Result. The returned
     * string only reports the outcome. The early returns for no paper, low battery and a printing
     * error skip the Result screen.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    progressDialog.Diaolg_erro(OneCardPay.this);
                    return "No paper";

                case 1:
                    //Normal status
                    boolean batteryNormal = p.voltageCheck();
                    // Low battery returns without a dialog or navigation, so the screen stays as
                    // it is.
                    if (batteryNormal) {

                        // These locals hold the current date and time and hide the label fields of
                        // the same names.
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);

                        p.printText("         " + "شحن وان كارد", true);

                        p.printText("الرقم  : " + phone);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        // The operation row is left off when the server sent a JSON null invoice
                        // id.
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }

                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Both lines are printed through reverse, so their bytes go out in reverse
                        // order.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.paygate.example"), true);

                        // Three empty lines feed paper past the last printed line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    } else {

                        return "Low baterry";
                    }
                    break;

                case 2:
                    progressDialog.Diaolg_erro(OneCardPay.this);
                    return "Printing error";

                default:
                    break;
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(OneCardPay.this);
            Log.e("**err", e.toString());
        }
        // Reached after a normal print, after an unknown paper status, or after an exception that
        // was caught and shown as an error dialog.
        Intent intent = new Intent(OneCardPay.this, Result.class);
        intent.putExtra("keyR", "27");
        intent.putExtra("typeR", "شحن الوان كارد");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }


    public String GetCurrentDate() {
        Date dNow = new Date();
        // Locale.US keeps ASCII digits even when the app locale is Arabic.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return ft.format(dNow.getTime());
    }

    public String GetCurrentTime() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm", Locale.US);
        return ft.format(dNow.getTime());
    }

    /**
     * Reverses the bytes of the default-charset encoding rather than the characters; for example
     * "12ab" becomes "ba21". Only single-byte characters come through unchanged.
     */
    public String reverse(String Text) {
        byte[] store = Text.getBytes();
        byte[] store2 = new byte[store.length];
        for (int i = 0; i < store.length; i++) {
            store2[i] = store[store.length - i - 1];
        }
        return new String(store2);
    }

    /**
     * Decodes a drawable and sends it to the built-in printer. A missing resource or a failed
     * conversion is only logged, so the receipt text still prints.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bt = BitmapFactory.decodeResource(getResources(), img);
            if (bt != null) {
                byte[] bitmapdata1 = Utils.decodeBitmap(bt);
                p.printImage(bitmapdata1, bt.getWidth(), bt.getHeight());

            } else {

                Log.e("Print Photo error", "the file isn't exists");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }



    /**
     * Shows progress and collects bonded devices whose names contain one of the listed markers. It
     * offers them in a picker and opens a connection to the chosen one; the rest of the work
     * happens in mHandler.
     */
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);
        Set<BluetoothDevice> pairedDevices;
        int count = 0;
        try {
            // No adapter, or a device without a name, throws into the catch. The catch shows the
            // error dialog, and count stays as far as it got.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                address[count] = bDevice.getAddress();

                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                    // Stops at 10 because the three arrays hold only 10 entries.
                    if (count == 10) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {

            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(OneCardPay.this);
        }

        // With no matching printer, the info dialog is shown and the flow stops there.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();

        } else {
            // Copies only the filled slots, so item indexes in the picker match the indexes in
            // name and bD.
            dialogList = new String[count];
            for (int i = 0; i < count; i++) {
                dialogList[i] = name[i];
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));

            // Dismissing the picker removes the progress dialog, which would otherwise stay on
            // screen.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    progressDialog.HideProgressDialog();
                }
            });

            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        // Names in the list already passed the same marker test when they were
                        // collected.
                        if (name[item].contains("POS") || name[item].contains("Razy")
                                || name[item].contains("T12") || name[item].contains("RM")
                                || name[item].contains("TIII") || name[item].contains("AB")) {

                            mPrinter = new BluetoothPrinter(bD[item]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // The handler must be set before openConnection, because connection
                            // progress is reported to mHandler as messages.
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();

                        }
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(OneCardPay.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(OneCardPay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(OneCardPay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        // The connection is held open for 10 seconds after the receipt is sent and
                        // then closed. The close is posted on the handler, so the screen stays
                        // responsive meanwhile.
                        if (mPrinter != null) mPrinter.closeConnectionLater(10 * 1000);

                        // Clears the text of every EditText in the window after the receipt is
                        // sent.
                        findEdits((ViewGroup) OneCardPay.this.getWindow().getDecorView());
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(OneCardPay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(OneCardPay.this);


                    // The failed-connection path closes this screen instead of reaching Result.
                    finish();

                    break;
                case 103:
                    Toast.makeText(OneCardPay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Result gets the same extras as the built-in printer path, so both show the
                    // same outcome screen.
                    Intent intent = new Intent(OneCardPay.this, Result.class);
                    intent.putExtra("keyR", "27");
                    intent.putExtra("typeR", "شحن الوان كارد");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();

            }
        }
    };

    /**
     * The dialog cannot be dismissed by back or an outside tap; its button closes it and then
     * shows the error dialog.
     */
    public void Infodialog(String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(OneCardPay.this);

                    }
                });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth first, clearing each EditText and descending into every nested
     * ViewGroup.
     */
    public void findEdits(ViewGroup viewGroup) {

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {

                EditText edittext = (EditText) view;
                edittext.setText("");

            }
        }
    }


    /**
     * Draws the receipt on a 576-pixel-wide canvas and sends it to the connected Bluetooth printer
     * as images. Values go near x = 5 and their Arabic captions further right. It does nothing
     * when no printer is set, yet still returns "success".
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            // If getWidth returns the initial 576, center is 288; a 200-pixel-wide logo gives 288
            // - 100 = 188, halved to 94.
            int center = pg.getWidth() / 2;

            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            center -= (d.getIntrinsicWidth() / 2);
            center = center / 2;
            // size is the running baseline: half the logo height plus 15, then 105 more, puts the
            // header below the logo.
            int size = (d.getIntrinsicHeight()) / 2;
            size += 15;
            pg.drawImage(center, 0, OneCardPay.this, R.drawable.logo_blutooth);
            size += 105;

            pg.initPaint2();
            pg.drawText(110, size, header);
            size += 30;
            pg.drawText(110, size, "شحن الوان كارد");

            pg.initPaint();

            size += 40;
            pg.drawText(5, size, phone);
            pg.drawText(285, size, ph);
            size += 35;
            pg.drawText(5, size, AmountInServiceProvider);
            pg.drawText(280, size, valueCh);

            size += 35;
            pg.drawText(5, size, EndUserPay + "");
            pg.drawText(270, size, totalach);

            size += 35;
            // The operation row and its 35-pixel advance are skipped for a null invoice id.
            if (!operationID.equals("null")) {
                pg.drawText(5, size, operationID);
                pg.drawText(275, size, "رقم العملية");
                size += 35;
            }

            pg.drawText(0, size, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            size += 35;
            pg.initPaint();
            pg.drawText(5, size, time);
            // this.time is the caption field, and time is the local clock value.
            pg.drawText(325, size, this.time);

            size += 35;
            pg.drawText(5, size, date);
            pg.drawText(320, size, this.date);


            size += 35;
            pg.drawText(5, size, centerName);
            pg.drawText(250, size, "اسم المركز : ");
            size += 35;
            pg.drawText(0, size, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            size += 35;
            pg.drawText(150, size, "خدمة العملاء");
            size += 35;
            // flush the canvas and start a new one when the page is full
            if (size >= 410) {
                // With a logo height of 0, size reaches 540 here, so this first check always
                // flushes. After the reset to 35, the second check reaches only 70 and does not
                // flush.
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                size = 35;
            }
            pg.drawText(125, size, Info.phone_print);

            size += 35;
            if (size >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                size = 35;
            }
            pg.drawText(90, size, "www.paygate.example");

            size += 35;
            pg.drawText(100, size, "");

            size += 35;
            pg.drawText(100, size, "");

            size += 35;
            pg.drawText(100, size, "");


            // Sends the last canvas, holding the phone line, the site line and the blank rows.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

}
