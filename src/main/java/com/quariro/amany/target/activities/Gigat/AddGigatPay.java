/*
 * Finishes a phone-based payment whose amounts arrive as Intent extras, shows them, and on the pay
 * button sends them through Retrofit with the stored agent id and secret key. On a Success reply
 * the returned invoice id is kept in operationID and a receipt is printed by one of two paths,
 * chosen by the saved printerType preference. The wireless path checks paper status and voltage
 * before printing text lines. The Bluetooth path lists paired printers in a chooser and prints
 * from mHandler once the chosen printer reports that it is connected. Either path can go on to the
 * Result screen with the same extras, while an invalid secret key wipes the stored credentials and
 * returns to Login. The saved language sets the locale and the back arrow before the layout is
 * inflated.
 */
package com.quariro.amany.target.activities.Gigat;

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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.Network.Api;
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.PayGigat;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddGigatPay extends AppCompatActivity {
    TextView txt_phone, txt_amount, txt_commision, txt_serviceCost, txt_totalAmount;
    Button pay;
    SharedPreferences preferences;
    String token, userID, phoneNum;
    RequestQueue requestQueue;
    /**
     * Amounts as received in the Intent extras, kept as text; they are shown, sent in the payment
     * request and printed on the receipt without parsing or rounding.
     */
    String AmountInServiceProvider, ServiceCost, EndUserPay, Commission;
    progressDialog progressDialog;
    Toolbar toolbar;
    Api api;
    Locale locale;
    private AlertDialog alertDialog;
    /**
     * date, time, totalach, valueCh and header get fixed Arabic captions in assign and serve only
     * as receipt labels. centerName holds the stored user name printed on the receipt. The print
     * methods declare locals named date and time for the actual values, so this.date and this.time
     * are the captions.
     */
    String centerName, date, time, totalach, valueCh, header;
    String ph;

    /**
     * Entries shown in the Bluetooth chooser; printProcess rebuilds it with exactly as many
     * entries as matching devices, so a chosen position lines up with the same index in name and
     * the device array.
     */
    private String[] dialogList;

    //***************************************************************** printer_type1
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private AlertDialog.Builder alert;
    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * Sized 10 to match the cap of ten listed printers in printProcess.
     */
    private String[] address = new String[10];

    //********************************************************************printer_type1

    //***************************************************************** printer_type2
    private BluetoothPrinter mPrinter = null;
    /**
     * Names of paired devices that passed the name filter, filled from index 0 upward in the order
     * they were found.
     */
    private String[] name = new String[10];

    Printer p = Printer.getInstance();
    /**
     * The success handlers print only for the exact values "wireless" or "bluetooth", so any other
     * saved value skips printing.
     */
    String type;
    //********************************************************************printer_type2
    String operationID = "";

    /**
     * The locale must be set before setContentView so the inflated layout takes its strings and
     * direction from the saved language. init must come after inflation because it looks up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_add_gigat_pay);

        init();
        onClick();
    }

    /**
     * Views are bound before assign runs, because getData at the end of assign writes the extras
     * into these text views.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_addGigatPay);
        txt_phone = findViewById(R.id.phone_addGigat);
        txt_amount = findViewById(R.id.amount_addGigat);
        txt_commision = findViewById(R.id.commision_addGigat);
        txt_serviceCost = findViewById(R.id.serviceCost_addGigat);
        txt_totalAmount = findViewById(R.id.total_addGigat);
        pay = findViewById(R.id.pay_addGigat);
        assign();
    }

    private void assign() {
        // Missing entries default to "0", and these values are sent unchanged with the payment.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        progressDialog = new progressDialog(this);
        // One Volley queue per activity instance, used by the JSON request in payInvoice.
        requestQueue = Volley.newRequestQueue(this);
        //================================================
        if (getLangCode().equals("en")) {
            // English runs left to right, so back points left; every other language code,
            // including the default "ar", gets the right-pointing arrow.
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Captions for the Bluetooth receipt are fixed strings rather than resources, so they
        // print the same whatever locale is active.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "نجمة للدفع الالكترونى";
        //==========================================================printer_type

        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        //==========================================================
        api = Service.getService().creatRetrofite();
        //==========================================================
        getData();

    }

    /**
     * Reads the five values passed by the caller. A missing extra is null, and the matching text
     * view shows empty.
     */
    private void getData() {
        phoneNum = getIntent().getStringExtra("phone");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        txt_totalAmount.setText(EndUserPay);
        txt_commision.setText(Commission);
        txt_amount.setText(AmountInServiceProvider);
        txt_phone.setText(phoneNum);
        txt_serviceCost.setText(ServiceCost);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = locale;
        // Applies the locale to this activity's resources. Locale.setDefault also makes it the
        // default for later formatting that names no locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * The language code is saved under key_lang; with nothing saved it is "ar", so Arabic is the
     * starting language.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the enquiry screen rather than just finishing, clearing any
                // activities above it if it is already in the stack.
                Intent i = new Intent(AddGigatPay.this, AddGigatEnquiry.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });


        pay.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SuspiciousIndentation")
            @Override
            public void onClick(View view) {
                // The network check comes first, so no request starts while offline; in that case
                // only a toast appears and the button stays usable.
                if (AppStatus.getInstance(AddGigatPay.this.getApplicationContext()).isOnline()) {
                    // Disabling the button before the call keeps a second tap from sending the
                    // same payment again while the request is in flight; the error branches turn
                    // it back on.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payInvoiceRetrofit();
                } else {
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the payment through Retrofit, with the callbacks running on the main thread. Success
     * prints; Error either logs the agent out or shows the server message; transport failures
     * become toasts in onFailure.
     */
    private void payInvoiceRetrofit() {
        Log.e("** pay ret", "yes");
        // Arguments follow the field order of the JSON body in payInvoice: agent id, secret key,
        // service id "35", phone, provider amount, the amount the end user pays, and commission.
        api.addGigat(userID, token, "35", phoneNum
                , AmountInServiceProvider, EndUserPay, Commission)
                .enqueue(new Callback<PayGigat>() {
                    @Override
                    public void onResponse(Call<PayGigat> call, Response<PayGigat> response) {
                        // An unsuccessful response or an empty body is reported as a server error,
                        // and the agent can pay again.
                        if (response.isSuccessful()&&response.body()!=null) {
                            String payRes = response.body().getResponse();
                            // The Response text is matched case-sensitively against "Success" and
                            // "Error".
                            if (payRes.equals("Success")) {
                                progressDialog.HideProgressDialog();
                                Toast.makeText(AddGigatPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // The invoice id is stored before printing because both receipt
                                // methods read operationID. String.valueOf turns a null reference
                                // into the text "null", which the receipt code checks so it can
                                // leave out the operation line.
                                operationID = String.valueOf(response.body().getInvoiceId());
                                // The progress dialog is hidden just above; printProcess shows it
                                // again while it looks for Bluetooth devices.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }
                            } else if (payRes.equals("Error")) {
                                String msgError = response.body().getMessage();
                                // The message is compared exactly, trailing space included; only
                                // that text leads to the logout below, and any other message is
                                // shown to the user.
                                if (msgError.equals("Invalied SecretKey ")) {
                                    // Overwrites the stored id and key with "x" and the credit
                                    // with "0", so later screens cannot reuse them. It then
                                    // restarts at Login in a new task with the old one cleared, so
                                    // the back stack cannot return here.
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(AddGigatPay.this, Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(AddGigatPay.this, msgError, Toast.LENGTH_LONG).show();
                                    progressDialog.HideProgressDialog();
                                    pay.setClickable(true);
                                }
                            }
                        } else {
                            // Passes a Volley ServerError into onFailure so that a bad HTTP status
                            // or missing body shows the err_try message.
                            onFailure(call, new ServerError());
                            pay.setClickable(true);
                        }
                    }

                    // Hides progress and picks a message by exception type. A socket timeout gives
                    // notConnect, the ServerError passed from onResponse gives err_try, and
                    // anything else gives try_again.
                    @Override
                    public void onFailure(Call<PayGigat> call, Throwable t) {
                        Log.e("** err", t.toString());
                        progressDialog.HideProgressDialog();
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(AddGigatPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (t instanceof ServerError) {
                            Toast.makeText(AddGigatPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(AddGigatPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                        }
                    }
                });
    }

    /**
     * A Volley version of the same payment. It posts the fields as a JSON body and handles the
     * reply with the same Success, Error and logout rules as payInvoiceRetrofit.
     */
    private void payInvoice() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", "35");
            jsonObject.put("Phone", phoneNum);
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST
                , "https://www.billing-service.example//api/PaymentMobServices/PayInvoice", jsonObject, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when Response or Message is absent, and the
                    // catch at the end only logs it.
                    String payRes = response.getString("Response");
                    if (payRes.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(AddGigatPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // JSONObject.getString returns "null" for a JSON null id, which matches
                        // the check in the receipt code.
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (payRes.equals("Error")) {
                        String msgError = response.getString("Message");
                        if (msgError.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(AddGigatPay.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(AddGigatPay.this, msgError, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            pay.setClickable(true);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error classes are compared exactly with getClass, so a subclass of TimeoutError
                // or ServerError gets the generic try_again message.
                pay.setClickable(true);
                progressDialog.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(AddGigatPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

                Log.e("** err pay", error.toString());
            }
        });
        // Waits up to 60 seconds for a reply. With a retry count below zero, Volley makes no
        // second attempt, so a timed-out payment POST is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, -1
                , 0.0F));
        requestQueue.add(request);

    }
    //==============================================================================printer_type1
    //=====================================================================================printer_type2
    private String printReciept2() {
        // Returns text naming the outcome. No paper and printing error show the error dialog and
        // return before Result opens, and low battery returns with neither. An exception shows the
        // error dialog, then the code goes on to Result, as it does for a status outside 0 to 2 or
        // a finished print.
        try {
            switch (p.getPaperStatus()) {
                case 0: // No paper
                    progressDialog.Diaolg_erro(AddGigatPay.this);
                    return "No paper";
                case 1: // paper OK
                    if (p.voltageCheck()) {
                        // These locals hold the formatted date and time and hide the caption
                        // fields of the same names.
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        // Lines print in call order, so the order of the calls below is the
                        // receipt layout, with the logo first.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("         " + "شحن جيجات", true);
                        p.printText("رقم التليفون : " + phoneNum);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        // The operation number line is skipped when operationID is the text
                        // "null".
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The customer-service number and the site text pass through reverse,
                        // which flips their byte order before printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.billing-service.example"), true);
                        // Three empty lines add blank space after the last printed line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);


                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2: // printing error
                    progressDialog.Diaolg_erro(AddGigatPay.this);
                    return "Printing error";

            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(AddGigatPay.this);

            Log.e("**err", e.toString());
        }
        // Result receives keyR "21" and the typeR label; the Bluetooth disconnect case in mHandler
        // sends the same extras.
        Intent i = new Intent(AddGigatPay.this, Result.class);
        i.putExtra("keyR", "21");
        i.putExtra("typeR", "شحن جيجات");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }

    /**
     * Formats the date as year-month-day. Locale.US keeps Western digits even when loadLanguage
     * has made Arabic the default locale.
     */
    public String GetCurrentDate() {
        Date d = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(d.getTime());
    }

    /**
     * Hours in 24-hour form and minutes, formatted with Locale.US for the same reason as
     * GetCurrentDate.
     */
    public String GetCurrentTime() {
        Date d = new Date();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        return format.format(d.getTime());
    }

    /**
     * Reverses the byte sequence of msg in the default charset, with i walking forward from the
     * start and j backward from the end. For plain ASCII this reverses the characters, so "12345"
     * becomes "54321"; an empty string gives an empty string.
     */
    public String reverse(String msg) {
        byte[] temp = msg.getBytes();
        byte[] output = new byte[temp.length];
        int i = 0;
        int j = temp.length - i - 1;
        while (i < temp.length) {
            output[i] = temp[j];
            i++;
            j--;
        }
        return new String(output);
    }

    /**
     * Decodes the drawable to a Bitmap, converts it with Utils.decodeBitmap, and sends the bytes
     * with the pixel width and height. A missing resource or any exception is only logged, so the
     * text lines after it still print.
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

    //================================================================pinter_type1
    public void printProcess() {
        // Shows progress again, collects up to ten paired Bluetooth devices whose names match
        // known printer name parts, and offers them in a chooser. The receipt itself prints later,
        // in mHandler, once the chosen printer reports that it is connected.
        progressDialog.ShowProgressDialog(false);

        int i = 0;
        try {
            // On a device with no Bluetooth adapter, getDefaultAdapter returns null. The catch
            // below handles the resulting exception with the error dialog, and the method then
            // goes on with whatever devices were collected.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice pairedDevice : pairedDevices) {

                bDevice = pairedDevice;
                address[i] = bDevice.getAddress();

                // A device is listed when its trimmed name contains any of these parts; for
                // example, "POS-58" matches "POS". A name without any of them takes no slot, so i
                // always equals the number of devices listed so far.
                if (bDevice.getName().trim().contains("POS") ||
                        bDevice.getName().trim().contains("Razy") ||
                        bDevice.getName().trim().contains("T12") ||
                        bDevice.getName().trim().contains("RM") ||
                        bDevice.getName().trim().contains("TIII") ||
                        bDevice.getName().trim().contains("AB")) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;

                    // Stops at ten so the index never passes the end of the ten-slot arrays. With
                    // twelve matching printers paired, only the first ten in iteration order are
                    // offered.
                    if (i == 10)
                        break;
                }
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(AddGigatPay.this);
        }

        int j;
        // With no match, an information dialog says no paired device was found, and no connection
        // is attempted.
        if (i == 0) {

            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }

        // Copies only the filled slots, so the chooser shows exactly i entries and each position
        // matches its array index.
        dialogList = new String[i];
        for (j = 0; j < i; j++) {
            dialogList[j] = name[j];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the chooser without a choice hides the progress dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                try {
                    if (name[which].contains("POS") ||
                            name[which].contains("Razy") ||
                            name[which].contains("T12") ||
                            name[which].contains("RM") ||
                            name[which].contains("TIII") ||
                            name[which].contains("AB")) {

                        // Builds the printer for the chosen device, sets the print type, GBK
                        // encoding and mHandler, and then opens the connection. Printing waits for
                        // the connected message in mHandler.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }
                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(AddGigatPay.this);
                }
            }
        });


        // Kept in alertDialog, which Infodialog also overwrites.
        alertDialog = builder.create();
        alertDialog.show();

    }

    // Printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        // Handles printer status on the thread that created this handler, with msg.what as the
        // state code.
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    Toast.makeText(AddGigatPay.this,
                            "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(AddGigatPay.this,
                                "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // Printing starts only on the connected state, so no receipt is drawn
                        // before a connection exists.
                        printReciept();

                        // The close is posted to run ten seconds later so the printer can drain its
                        // buffer first; closing earlier could cut off the receipt, and the UI stays
                        // responsive meanwhile.

                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);

                        // After printing, every EditText in the window is cleared, starting from
                        // the decor view.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any exception while printing shows the device error dialog and hides
                        // progress.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(AddGigatPay.this,
                            "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(AddGigatPay.this);
                    // A failed connection closes this screen after requesting the error dialog.
                    finish();
                    break;

                case 103:
                    Toast.makeText(AddGigatPay.this,
                            "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // Once the printer reports a disconnect, the same Result extras as the
                    // wireless path are sent, so both printer types end on the Result screen.
                    Intent i = new Intent(AddGigatPay.this, Result.class);
                    i.putExtra("keyR", "21");
                    i.putExtra("typeR", "شحن جيجات");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                    progressDialog.HideProgressDialog();

                default:
                    break;
            }
        }
    };

    /**
     * Shows a message the user must acknowledge: it cannot be cancelled, and pressing done closes
     * it and then shows the shared error dialog. Here type is the message text and hides the
     * printer-type field.
     */
    public void Infodialog(String type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AddGigatPay.this);
        builder.setMessage(type);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(AddGigatPay.this);

            }
        });


        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Clears every EditText under v, recursing depth-first into nested groups before moving to
     * later siblings; other views are left alone.
     */
    public void findEdits(ViewGroup v) {

        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = v.getChildAt(i);

            if (child instanceof ViewGroup) findEdits((ViewGroup) child);
            else if (child instanceof EditText) {
                EditText edittext = (EditText) child;
                edittext.setText("");
            }
        }
    }

    private PrintGraphics pg;

    /**
     * Draws the Bluetooth receipt on a 576-pixel-wide canvas and sends it as images; nothing
     * happens when no printer has been created. yCord is the baseline of the next row and grows by
     * rowWidth, 35, per row.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int midX = (pg.getWidth() / 2);

            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int width = d.getIntrinsicWidth();
            int height = d.getIntrinsicHeight();
            // The logo's left edge is centred and then halved. If midX is 288 and the logo is 200
            // pixels wide, (288 - 100) / 2 gives 94.
            int xCord = (midX - (width / 2));
            xCord = xCord / 2;
            int rowWidth = 35;
            // The text starts below the logo: a 100-pixel-tall logo gives 50 + 15 = 65 here, and
            // 170 after the next step, where the header is drawn.
            int yCord = (height / 2) + 15;

            pg.drawImage(xCord, 0, this, R.drawable.logo_blutooth);
            yCord = yCord + 105;
            pg.initPaint2();
            pg.drawText(110, yCord, header);
            yCord = yCord + 30;
            pg.drawText(110, yCord, "شحن جيجات");
            pg.initPaint();
            yCord = yCord + 40;

            // Each row draws the value at the left and its Arabic caption further right, with each
            // caption's x chosen to fit its length.
            pg.drawText(5, yCord, phoneNum);
            pg.drawText(285, yCord, ph);
            yCord += rowWidth;

            pg.drawText(5, yCord, AmountInServiceProvider);
            pg.drawText(280, yCord, valueCh);
            yCord += rowWidth;

            pg.drawText(5, yCord, "" + EndUserPay + "");
            pg.drawText(270, yCord, totalach);
            yCord += rowWidth;
            // The operation row is drawn and counted only when an invoice id came back, which
            // shifts every later row down by 35.
            if (!operationID.equals("null")) {
                pg.drawText(5, yCord, operationID);
                pg.drawText(275, yCord, "رقم العملية");
                yCord += rowWidth;
            }
            pg.drawText(0, yCord, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            yCord = yCord + rowWidth;
            pg.initPaint();
            // time and date here are the formatted locals; this.time and this.date are the caption
            // fields set in assign.
            pg.drawText(5, yCord, time);
            pg.drawText(325, yCord, this.time);
            yCord = yCord + rowWidth;

            pg.drawText(5, yCord, date);
            pg.drawText(320, yCord, this.date);
            yCord = yCord + rowWidth;

            pg.drawText(5, yCord, centerName);
            pg.drawText(250, yCord, "اسم المركز : ");

            yCord = yCord + rowWidth;
            pg.drawText(0, yCord, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            yCord = yCord + rowWidth;
            pg.drawText(150, yCord, "خدمة العملاء");

            // Trace with a 100-pixel logo and an operation id: the rows sit at 240, 275, 310 and
            // 345, with the separator at 380. Time, date and centre follow at 415, 450 and 485,
            // then the separator at 520 and customer service at 555. That makes yCord 590 here, so
            // the check below starts a new canvas with the phone number at 35.
            yCord = yCord + rowWidth;

            // Page full: flush the current canvas and continue on a new one
            if (yCord >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yCord = rowWidth;
            }
            pg.drawText(125, yCord, Info.phone_print);
            yCord = yCord + rowWidth;

            // In the trace above yCord is 70 here, below 410, so the site text stays on the same
            // canvas.
            if (yCord >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yCord = rowWidth;
            }
            pg.drawText(90, yCord, "www.billing-service.example");
            yCord = yCord + rowWidth;
            // Three empty rows add 105 pixels of blank space at the bottom of the last canvas.
            pg.drawText(100, yCord, "");
            yCord = yCord + rowWidth;
            pg.drawText(100, yCord, "");
            yCord = yCord + rowWidth;
            pg.drawText(100, yCord, "");


            // The last canvas is always sent, even when it holds only the rows after a page break.
            mPrinter.printImage(pg.getCanvasImage());


        }
        // The same text is returned whether or not a printer existed.
        return "success";
    }
    //================================================================pinter_type1
}
