/*
 * Looks up and pays a landline phone bill, then prints a receipt. onCreate applies the saved
 * language, binds the views, reads the session values from preferences and hides the form when the
 * privilege list disables service "1". The enquiry button sends a Volley request whose success
 * handler fills the shared bill fields (amount, cost, commission, customer name, payment date).
 * The pay button sends those same fields through Retrofit, so a successful enquiry must come
 * before paying. A paid bill is printed either on the built-in printer or on a chosen paired
 * Bluetooth printer, whose connection events come back through mHandler; any invalid-key answer
 * wipes the stored session and opens Login.
 */
package com.quariro.amany.target.activities.LandPhone;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.quariro.amany.target.Network.Api;
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.PayBill;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Land_phone_bill extends AppCompatActivity {

    Toolbar toolbar;
    Button btn_enquiry, pay;
    EditText phone_num, government;
    TextView result, t_credit, txt_bill_landPhone, service_available, txt_cost, txt_comm, txt_totalCost, txt_userName;
    LinearLayout bill, lin_land, lin_cost, lin_comm, lin_totalCost, lin_name;
    ScrollView scroll;
    ImageView refresh;
    /**
     * Bill fields written by a successful inquiry and read later by payRetrofit and both receipt
     * printers; they stay null until the first successful enquiry.
     */
    String credit, phone, gov_code, billerName, AmountInServiceProvider, ServiceCost, Commission, EndUserPay, WillBeDeducted;
    Boolean BalancePayable;
    String LasttCredit, res, code, status, userID, token, centerName, type;
    /**
     * Payment date taken from the enquiry response and sent as the last argument of the pay call.
     */
    String Date = "";
    /**
     * serviceID is overwritten by each privilege entry scanned in onCreate, while Turn holds the
     * value progress returns for that entry.
     */
    String serviceID = "", Turn;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    api obj_api;
    progressDialog progress;
    Locale locale;
    Api apiService;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;

    private BluetoothAdapter bAdapter;
    /**
     * The device, name and address arrays each hold 10 slots, which is why printProcess stops
     * collecting printers at 10.
     */
    private BluetoothDevice bDevice, bD[] = new BluetoothDevice[10];
    private String[] dialogList;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String address[] = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String name[] = new String[10];
    /**
     * Receipt labels and header lines drawn by printReciept; they are filled in initData.
     */
    String ph, valueCh, totalach, air, header, clientName, date, time;
    Printer p = Printer.getInstance();
    private PrintGraphics pg;
    /**
     * Invoice id from a successful payment; it stays empty until then, and the receipt printers
     * skip the line when it holds the text "null".
     */
    String operationID = "";

    /**
     * Receives the connection events of the BluetoothPrinter created in printProcess, which is
     * handed this handler through setHandler. Code 100 only reports that a connection is being
     * made. Code 101 prints the receipt, asks the printer to close later and clears every text
     * field. Code 102 means the connection failed: it shows the error dialog and finishes the
     * activity. Code 103 means the connection dropped: it opens Result with keyR "3".
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(Land_phone_bill.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    break;
                case 101:
                    try {
                        Toast.makeText(Land_phone_bill.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // Printing runs only after the connection reports success, so mPrinter is
                        // already open here; any exception falls to the paired-device info dialog.
                        printReciept();
                        if (null != mPrinter)
                            mPrinter.closeConnectionLater(10000);
                        // Starts from the decor view so the recursive walk reaches every EditText
                        // on the screen.
                        findEdits((ViewGroup) Land_phone_bill.this.getWindow().getDecorView());
                    } catch (Exception e) {

                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(Land_phone_bill.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(Land_phone_bill.this);
                    finish();
                    break;
                case 103:
                    Toast.makeText(Land_phone_bill.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Land_phone_bill.this, Result.class);
                    intent.putExtra("keyR", "3");
                    // CLEAR_TASK together with CLEAR_TOP drops this activity from the back stack,
                    // so going back does not return to a paid bill.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and every later getString resolve in the
        // saved language.
        loadLanguage();
        setContentView(R.layout.activity_land_phone_bill);

        initData();

        // The set may be missing, in which case the list is empty and the form stays visible.
        ArrayList<String> arr = getListFromPreference();
        for (int i = 0; i < arr.size(); i++) {

            Log.e("** arr", arr.get(i));
            Turn = progress.getString(arr.get(i));
            // Keeps only the digits of the entry, e.g. an entry "srv1" gives "1"; an entry with no
            // digits gives "".
            serviceID = arr.get(i).replaceAll("[^0-9]", "");

            // Any entry whose digits are exactly "1" with a value of "false" hides the whole form
            // and shows the unavailable notice instead; the other entries leave the screen as it
            // is.
            if (((serviceID.equals("1")) && (Turn.equals("false")))) {
                scroll.setVisibility(View.GONE);
                service_available.setVisibility(View.VISIBLE);
            }
        }
        // Registered after initData, so this navigation listener replaces the one set there.
        onClick();

    }

    private void initData() {
        toolbar = findViewById(R.id.toolbar_land_phone_bill);
        btn_enquiry = findViewById(R.id.enquiry_land_phone_bill);
        phone_num = findViewById(R.id.phone_land_bill);
        government = findViewById(R.id.code_gov_land_bill);
        result = findViewById(R.id.result_landBill);
        pay = findViewById(R.id.pay_bill_land);
        bill = findViewById(R.id.bill_landBill);
        txt_bill_landPhone = findViewById(R.id.txt_bill_land);
        t_credit = findViewById(R.id.creditUser_L);
        refresh = findViewById(R.id.refresh_landBill);
        lin_land = findViewById(R.id.linear_data_landBill);
        obj_api = new api(this);
        service_available = findViewById(R.id.service_available);
        scroll = findViewById(R.id.scroll_landBill);
        progress = new progressDialog(this);

        lin_cost = findViewById(R.id.cost_landPhone_lin);
        txt_cost = findViewById(R.id.txt_cost_landPhone);

        lin_comm = findViewById(R.id.commision_landPhone_lin);
        txt_comm = findViewById(R.id.txt_commison_landPhone);

        lin_totalCost = findViewById(R.id.totalCost_landPhone_lin);
        txt_totalCost = findViewById(R.id.totalCost_landPhone);

        lin_name = findViewById(R.id.userName_landPhone_lin);
        txt_userName = findViewById(R.id.txt_userName_landPhone);

        // Only "en" gets the left arrow; every other language code, including the default "ar",
        // gets the right arrow to match right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Land_phone_bill.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة شحن تليفون أرضي";
        header = "بايجيت للدفع الالكترونى";
        clientName = "اسم العميل";

        // Chooses the receipt path after payment: "wireless" (the default) or "bluetooth"; any
        // other value prints nothing.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");


        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing session values default to "0"; they are sent as the agent id and secret key in
        // every request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Passes t_credit so obj_api can show the balance in it.
        credit = obj_api.getCredit(userID, token, t_credit);

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Land_phone_bill.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    phone = phone_num.getText().toString();
                    gov_code = government.getText().toString();
                    // Drops the first character of the governorate code, e.g. "02" becomes "2"; an
                    // empty code stays empty.
                    code = gov_code.length() > 0 ? (String) gov_code.subSequence(1, gov_code.length()) : gov_code;
                    // Hides the earlier result, pay button and bill panel first, so a failed or
                    // rejected enquiry never leaves an old bill on screen.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    // Numbers longer than 8 characters are rejected locally with a message and no
                    // request is sent.
                    if (phone.length() > 8) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.check_land_num));

                    } else {
                        progress.ShowProgressDialog(false);
                        // The literal "1" is the service id for this screen; it shadows the
                        // serviceID field inside inquiry.
                        inquiry("1");
                    }
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // Disabled before the request so a second tap cannot send a second payment;
                    // only the non-session error branch enables it again.
                    pay.setEnabled(false);
                    payRetrofit();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    getPoints(userID, token);
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    private void inquiry(String serviceID) {
        // Each call creates its own request queue.
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.paygate.example//api/v2/InqueryMobServices/GetInvoce";

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            // The number is sent as the raw governorate text, a dash and the phone, e.g. "02" and
            // "12345678" give "02-12345678".
            jsonBody.put("Phone", government.getText().toString() + "-" + phone_num.getText().toString());
            jsonBody.put("CustomerPhone", "");


        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response inquiry", response.toString());
                            String status = response.getString("Response");
                            String message = response.getString("Message");
                            // Only "Success" and "Error" are handled; any other status leaves the
                            // screen unchanged.
                            if (status.equals("Success")) {

                                // These values are kept in fields because payRetrofit sends them
                                // back unchanged and the receipts print them.
                                AmountInServiceProvider = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commission = response.getString("Commission");
                                EndUserPay = response.getString("EndUserPay");
                                WillBeDeducted = response.getString("WillBeDeducted");
                                LasttCredit = response.getString("LasttCredit");
                                // getBoolean throws when the key is missing, which lands in the
                                // JSONException handler with the bill panel still hidden.
                                BalancePayable = response.getBoolean("BalancePayable");
                                billerName = response.getString("CustomerName");
                                Date=response.getString("NoteTheDateOfPayment");

                                // The pay button is shown only when the response marks the balance
                                // payable; the bill details are shown either way.
                                if (!BalancePayable){
                                    pay.setVisibility(View.GONE);
                                }
                                else{
                                    pay.setVisibility(View.VISIBLE);
                                }
                                bill.setVisibility(View.VISIBLE);
                                lin_cost.setVisibility(View.VISIBLE);
                                lin_totalCost.setVisibility(View.VISIBLE);
                                lin_name.setVisibility(View.VISIBLE);
                                txt_bill_landPhone.setText(AmountInServiceProvider);
                                result.setText(message);
                                txt_comm.setText(Commission);
                                txt_cost.setText(ServiceCost);
                                txt_totalCost.setText(EndUserPay);
                                txt_userName.setText(billerName);
                                // Locks both inputs after a successful enquiry so the number on
                                // screen stays the one that was looked up, since payment uses the
                                // values captured when the button was pressed.
                                phone_num.setFocusable(false);
                                phone_num.setClickable(false);
                                government.setClickable(false);
                                government.setFocusable(false);
                                progress.sendScroll(scroll);
                                progress.HideProgressDialog();
                            } else if (status.equals("Error")) {
                                // Matched exactly, trailing space included. On a match the token
                                // and id are replaced with "x" and credit with "0", and Login
                                // opens as a new task.
                                if (message.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(Land_phone_bill.this, Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(Land_phone_bill.this, message, Toast.LENGTH_LONG).show();
                                }

                                progress.HideProgressDialog();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.HideProgressDialog();
                            Log.e("** err Json", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.HideProgressDialog();

                        Log.e("** err inquiry", error.toString());
                        // Compares exact classes, so subclasses of these errors fall to the
                        // generic retry message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // a negative retry count means the request is never retried
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0F));

        // Sent with a 30000 ms timeout and a backoff multiplier of 0.
        queue.add(jsonObjectRequest);
    }


    private void payRetrofit() {
        // A Retrofit service is built on every payment.
        apiService = Service.getService().creatRetrofite();
        // Sends service "1", the number as governorate code, dash and phone, an empty customer
        // phone and the values stored by the last successful enquiry.
        Call<PayBill> payCall = apiService.payBill(userID, token, "1", gov_code + "-" + phone, "", AmountInServiceProvider, EndUserPay, Commission, billerName, Date);
        payCall.enqueue(new retrofit2.Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, retrofit2.Response<PayBill> response) {
                Log.e("** res", String.valueOf(response.body()));
                // The spinner is hidden on every response before the status is checked.
                progress.HideProgressDialog();
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.e("** resp", response.body().getResponse());
                        String status = response.body().getResponse();
                        if (status.equals("Success")) {
                            // Kept as text for the receipt; when the id is a null reference
                            // String.valueOf gives "null", which the printers test for.
                            operationID = String.valueOf(response.body().getInvoiceId());
                            // Hides the bill data and clears the inputs so the same bill is not
                            // shown as still payable.
                            lin_land.setVisibility(View.GONE);
                            phone_num.setText("");
                            government.setText("");
                            Toast.makeText(Land_phone_bill.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            if (type.equals("wireless")) {
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printProcess();
                            }


                        } else if (status.equals("Error")) {
                            String msg = response.body().getMessage();
                            // Matched exactly, without a trailing space. On a match the session is
                            // wiped as in inquiry and Login opens.
                            if (msg.equals("Invalied SecretKey")) {
                                preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(Land_phone_bill.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(Land_phone_bill.this, msg, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                pay.setEnabled(true);
                            }

                        } else {
                            Log.e("** response3", status);
                            progress.HideProgressDialog();
                        }
                    } else {
                        progress.HideProgressDialog();
                        Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progress.HideProgressDialog();
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.HideProgressDialog();
                // Timeouts and server errors get their own messages; every other failure shows the
                // generic retry text.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

  private void loadLanguage() {
        // The language code defaults to "ar" when none is saved.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Changes the activity's resource configuration and the JVM default locale together, so
        // both resource lookups and default-locale formatting follow the saved language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Collects up to 10 bonded Bluetooth devices whose names contain one of the known printer
     * markers and lists them in a dialog. Picking one opens a connection, and the rest of the flow
     * (printing, closing, errors) continues in mHandler. With no matching device an info dialog is
     * shown instead. Cancelling the list only hides the spinner.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);

        int arrayCount = 0;
        try {
            // Any exception here, such as a device without an adapter, hides the spinner and shows
            // the error dialog; arrayCount then stays at whatever was reached.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                bDevice = device;
                // The address is written at the current slot for every bonded device, so a
                // non-matching device's address is overwritten by the next one.
                address[arrayCount] = bDevice.getAddress();
                // A device is kept only if its trimmed name contains one of the markers; matching
                // devices fill name and bD at the same index, which the dialog later uses through
                // the index of the picked item.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice
                        .getName().trim().contains("T12") || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {
                    name[arrayCount] = bDevice.getName();
                    bD[arrayCount] = bDevice;
                    arrayCount++;
                }
                // Stops at 10 because the name, address and device arrays hold 10 entries.
                if (arrayCount == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(this);
        }
        if (arrayCount == 0) {

            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {

            dialogList = new String[arrayCount];
            // Copies only the filled slots, so the dialog index maps directly to name and bD.
            for (int i = 0; i < arrayCount; i++) {
                dialogList[i] = name[i];
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.pairedDevices));
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });
            alert.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains
                                ("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[
                                which].contains("AB")) {
                            // The connection result comes back asynchronously as codes 100 to 103
                            // on mHandler; nothing is printed in this listener.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progress.HideProgressDialog();
                        progress.Diaolg_erro(Land_phone_bill.this);

                    }
                }
            });

            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a message that can be closed only with its button; pressing it dismisses the dialog
     * and then shows the progress error dialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                progress.Diaolg_erro(Land_phone_bill.this);
            }
        });
        alertDialog = alertDialogBuilder.create();
        // Not cancelable, so the user must press the button and reach the error dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first and empties the text of every EditText it finds, including
     * nested ones.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();
        View c;
        for (int i = 0; i < len; i++) {
            c = v.getChildAt(i);
            if (c instanceof ViewGroup) {
                findEdits((ViewGroup) c);
            } else if (c instanceof EditText) {
                EditText cv = (EditText) c;
                cv.setText("");
            }
        }
    }

    /**
     * Draws the receipt onto a 576-pixel-wide canvas and sends it to the Bluetooth printer. Text
     * rows move down 35 pixels each, with values drawn at the left and labels further right. Once
     * the cursor reaches 410 the canvas is printed and a fresh one is started at 35. It returns
     * "success" even when mPrinter is null and nothing is printed.
     */
    public String printReciept() {
        String mDate = GetCurrentDate();
        String mTime = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            Drawable image = getResources().getDrawable(R.drawable.logo_blutooth);
            // Centers half the gap, e.g. if getWidth returns 576 for a 200-pixel-wide logo: (288 -
            // 100) / 2 = 94.
            int xImageLeft = ((pg.getWidth() / 2) - image.getIntrinsicWidth() / 2) / 2;
            int yImageBottom = image.getIntrinsicHeight() / 2 + 15;
            pg.drawImage(xImageLeft, 0, this, R.drawable.logo_blutooth);
            // Leaves room below the logo for the header, which is drawn 105 pixels below the first
            // cursor value.
            yImageBottom += 105;
            pg.initPaint2();
            pg.drawText(110, yImageBottom, header);
            yImageBottom += 30;

            pg.initPaint2();
            pg.drawText(80, yImageBottom, air);
            yImageBottom += 50;
            pg.initPaint();

            String miniBillerName = billerName;

            pg.initPaint3();
            pg.drawText(5, yImageBottom, miniBillerName);
            pg.initPaint();
            yImageBottom += 35;

            pg.drawText(5, yImageBottom, gov_code + "-" + phone);
            pg.drawText(275, yImageBottom, ph);
            yImageBottom += 35;

            pg.drawText(5, yImageBottom, "" + AmountInServiceProvider);
            pg.drawText(270,yImageBottom, valueCh);
            yImageBottom += 35;

            pg.drawText(5, yImageBottom, "" + EndUserPay);
            pg.drawText(270, yImageBottom, totalach);
            yImageBottom += 35;
            // Skipped when the invoice id was a null reference and became the text "null".
            if (!operationID.equals("null")) {
                pg.drawText(5, yImageBottom, operationID);
                pg.drawText(275, yImageBottom, "رقم العملية");
                yImageBottom += 35;
            }

            pg.drawText(0, yImageBottom, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            yImageBottom += 35;

            pg.initPaint();
            pg.drawText(5, yImageBottom, mTime);
            pg.drawText(325, yImageBottom, time);
            yImageBottom += 35;
            pg.drawText(5, yImageBottom, mDate);
            pg.drawText(320, yImageBottom, date);
            yImageBottom += 35;
            pg.drawText(5, yImageBottom, centerName);
            pg.drawText(250, yImageBottom, "اسم المركز : ");
            yImageBottom += 35;
            pg.drawText(0, yImageBottom, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            yImageBottom += 35;
            pg.drawText(150, yImageBottom, "خدمة العملاء");
            yImageBottom += 35;
            // Checked only before the last two blocks; once the cursor reaches 410 the filled
            // canvas is printed and drawing restarts at the top of a new one.
            if (yImageBottom >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yImageBottom = 35;
            }
            pg.drawText(125, yImageBottom, Info.phone_print);
            yImageBottom += 35;
            if (yImageBottom >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yImageBottom = 35;
            }
            pg.drawText(90, yImageBottom, "www.paygate.example");
            yImageBottom += 35;
            pg.drawText(100, yImageBottom, "");
            yImageBottom += 35;
            pg.drawText(100, yImageBottom, "");
            yImageBottom += 35;
            pg.drawText(100, yImageBottom, "");
            // Sends the final canvas, with three blank rows drawn at the bottom.
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

    public String GetCurrentDate() {
        Date today = new Date();
        // Locale.US keeps Western digits on the receipt whatever default locale loadLanguage set.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(today.getTime());
    }

    public String GetCurrentTime() {
        // get current time
        Date today = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(today.getTime());
    }

    /**
     * Prints the receipt line by line on the built-in printer after checking paper and battery.
     * Status 0 or 2 shows the error dialog and returns without leaving the screen, and a low
     * battery returns "Low baterry" with no dialog. After a normal print, an exception or any
     * other status, it opens Result with keyR "3".
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    progress.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    // get Battery status
                    if (p.voltageCheck()) {
                        String mDate = GetCurrentDate();
                        String mTime = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        p.printText("            " + "فاتورة تليفون أرضي", true);
                        p.printText(billerName + "      ", true);
                        p.printText("رقم التليفون : " + phone + "-" + gov_code, true);
                        p.printText("قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText("تكلفة الخدمة : " + ServiceCost, true);
                        p.printText("اجمالي التكلفة : " + EndUserPay, true);
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                     " + mTime, true);
                        p.printText("التاريخ               " + mDate, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The customer service phone and the site address are printed with their
                        // bytes reversed.
                        p.printText("           " + (reverse(Info.phone_print)), true);
                        p.printText("         " + (reverse("www.paygate.example")), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;

                case 2:
                    progress.Diaolg_erro(this);
                    return "Printing error";
            }
        } catch (Exception e) {
            progress.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        // Reached after printing, after an exception and for any status other than 0, 1 and 2.
        Intent intent = new Intent(Land_phone_bill.this, Result.class);
        intent.putExtra("keyR", "3");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the bytes of the string's default-charset encoding, e.g. "123" becomes "321"; it
     * reverses whole characters only when each one is a single byte.
     */
    public String reverse(String str) {
        byte[] str1 = str.getBytes();
        byte[] str2 = new byte[str1.length];
        for (int i = 0; i < str1.length; ++i) {
            str2[i] = str1[str1.length - i - 1];
        }
        return new String(str2);
    }

    /**
     * Decodes a drawable resource into a bitmap, converts it with Utils.decodeBitmap and sends the
     * bytes with the bitmap's width and height to the built-in printer. A null bitmap or an
     * exception is only logged, so printing goes on without the logo.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                    img);
            if (mBitmap != null) {
                byte[] imgbits = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                p.printImage(imgbits, w, h);
            } else {
                Log.e("Print Photo error",
                        "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Refreshes the agent's credit. A response carrying a "status" field is treated as an error,
     * and "tookeen not found" wipes the session and opens Login. A response with no "status" field
     * is read as the credit. This request uses Volley's default retry policy.
     */
    private void getPoints(final String userid, final String tooken) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.paygate.example//api/servicesapi/ACCOUNTDATA";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Id", userid);
            jsonBody.put("tooken", tooken);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        queue.add(new JsonObjectRequest
                (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            if (status.equals("tookeen not found")) {
                                progress.HideProgressDialog();
                                preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(Land_phone_bill.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                Toast.makeText(Land_phone_bill.this, "there exists error", Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }
                        } catch (JSONException e) {
                            // no "status" field: the response carries the account credit
                            try {

                                // Read as a double and turned into text, e.g. 12.5 gives "12.5";
                                // it is saved under "credit" and shown in t_credit.
                                String credit = String.valueOf(response.getDouble("cridet1"));

                                preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("credit", credit).apply();
                                t_credit.setText(credit);
                                progress.HideProgressDialog();
                                Log.e("**credit**", credit);
                            } catch (JSONException e1) {
                                // A response that has neither field ends here with only the
                                // spinner hidden.
                                Log.e("**err", e.toString());
                                e.printStackTrace();
                                progress.HideProgressDialog();
                            }

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("**err", error.toString());
                        progress.HideProgressDialog();
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(Land_phone_bill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                }));
    }
    /**
     * Returns a new list copied from the stored privilege set, or an empty list when none is
     * stored; its order follows the set's iteration, which is unspecified.
     */
    public ArrayList<String> getListFromPreference() {
        Set<String> a = getSharedPreferences("pref_privilage",Context.MODE_PRIVATE).getStringSet("arr_priviliage",null);
        ArrayList<String> list = new ArrayList<>();
        if (a != null) {
            list = new ArrayList<String>(a);
        }
        return list;
    }
}
