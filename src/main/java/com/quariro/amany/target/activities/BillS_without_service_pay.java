/*
 * Shows one bill for one of three bill-payment services, chosen by the Type extra, then pays it
 * and prints a receipt. onCreate applies the stored language, and init then reads the login
 * preferences. assign reads the intent extras, picks a service ID and calls serviceCost, whose
 * reply fills Service_Cost, Commission and Total_Amount; the pay button's request bodies later
 * read those same fields. After a "Done" reply, printing takes one of two routes by the stored
 * printer kind. For "wireless", printReciept2 prints on the built-in Printer singleton and then
 * opens Result. For "bluetooth", printProcess picks a paired device, and BluetoothPrinter reports
 * to mHandler: case 101 draws the receipt with printReciept, and case 103 opens Result.
 */
package com.quariro.amany.target.activities;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillS_without_service_pay extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView Client_Name_txt, Bill_Start, Bill_End,
            Amount_txt, Service_Cost_txt,
            Commission_txt, Total_Amount_txt, title_type,
            txtView_name,txtView_phone;
    LinearLayout lin_start,
            lin_end;
    progressDialog progress;
    /**
     * Set only by the success branch of the cost lookup, so they stay null until it answers; the
     * payment bodies and receipts read them as they stand.
     */
    Double Service_Cost, Commission, Total_Amount;
    /**
     * Service ID sent to the cost lookup: 33, 36 or 71 by Type in assign, or 0 when Type matches
     * none of the three.
     */
    int servid;
    String token, userID;
    api api;
    /**
     * Type, gov and phone come from the launching intent; Amount, Client_Name and the two dates
     * are read only in the assign branches that need them.
     */
    private String Type, Client_Name, Start_Date, End_Date,Amount,phone,gov;
    private String[] dialogList;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    Button pay;
    SharedPreferences preferences;
    /**
     * Arabic label strings for the Bluetooth receipt, set in assign; date and time here are
     * labels, while printReciept draws the actual values from locals of the same names.
     */
    String start,end,valueCh,totalach,time,date,air,header,endBill,ph,clientName,startBill;
    String billerName;
    private PrintGraphics pg;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel arrays indexed by the scan counter in printProcess; their
     * length of 10 caps how many matching printers the picker can list.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec=new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private Locale locale;
    /**
     * Built-in printer singleton, used only by printReciept2 and printPhoto.
     */
    Printer printer=Printer.getInstance();
    /**
     * Printer kind read from the "printer_shared" preferences, defaulting to "wireless"; after a
     * payment only "wireless" and "bluetooth" lead to printing.
     */
    String type;
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // The default branch comes first, but switch order has no effect: codes other than 100
            // to 103 are simply ignored.
            switch (message.what) {
                default:
                    return;
                case 100:
                    Toast.makeText(BillS_without_service_pay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    return;
                // The receipt is printed only once the connection is confirmed. Every EditText on
                // screen is then cleared right away, and the connection is closed 10 seconds
                // later.
                case 101:
                    try {
                        Toast.makeText(BillS_without_service_pay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        findEdits((ViewGroup) getWindow().getDecorView());
                        return;
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                        return;
                    }
                case 103:
                    Toast.makeText(BillS_without_service_pay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // On the Bluetooth path, only a disconnect opens the result screen, passing
                    // keyR "15" and the bill Type just as printReciept2 does after a built-in
                    // print.
                    Intent intent = new Intent(BillS_without_service_pay.this, Result.class);
                    intent.putExtra("keyR", "15");
                    intent.putExtra("typeR", Type);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    BillS_without_service_pay.this.startActivity(intent);
                    progress.HideProgressDialog();
                    return;
                case 102:
                    Toast.makeText(BillS_without_service_pay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection closes this screen without reaching the result screen.
                    finish();
                    return;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language is applied before setContentView so the layout inflates with the stored
        // locale's resources.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_bill_s_without_service_pay);
        // init must run before onClick, because the listeners attach to views that init looks up.
        init();
        onClick();
    }

    private void onClick() {
        // The back arrow returns to Home and clears the activities above it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BillS_without_service_pay.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first; an offline tap only shows a toast and leaves the
                // button enabled.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // Disabling the button keeps a second tap from sending a second payment while
                    // one is pending; this class never enables it again.
                    pay.setEnabled(false);
                    // The payment endpoint is picked by matching Type against the same three
                    // string resources that assign uses.
                    if (Type.equals(getResources().getString(R.string.tedata)))
                        tedatePay_renew();
                    else if (Type.equals(getResources().getString(R.string.etisalat)))
                        EtisalatPayInvoice();
                    else if (Type.equals(getResources().getString(R.string.etislat_mobile_bill)))
                        EtisalatMobPayInvoice();
                } else
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_bill_without_pay);
        pay = (Button) findViewById(R.id.paybill_without);
        Client_Name_txt = (TextView) findViewById(R.id.without_service_client_name);
        Amount_txt = (TextView) findViewById(R.id.without_service_bill_amount);
        Bill_Start = (TextView) findViewById(R.id.without_service_bill_start);
        Bill_End = (TextView) findViewById(R.id.without_service_bill_end);
        Service_Cost_txt = (TextView) findViewById(R.id.without_service_serv_cost);
        Commission_txt = (TextView) findViewById(R.id.without_service_comm_cost);
        Total_Amount_txt = (TextView) findViewById(R.id.without_service_total_amount);
        lin_start = (LinearLayout) findViewById(R.id.without_service_billstart);
        lin_end = (LinearLayout) findViewById(R.id.without_service_layout_bill_end);
        txtView_name = (TextView) findViewById(R.id.without_service_clientName);
        txtView_phone=(TextView)findViewById(R.id.without_service_bill_phone);
        title_type = (TextView) findViewById(R.id.toolbar_title_service_without_pay);
        // The token and user ID default to "0" when missing; the cost lookup appends the token to
        // its URL, and the payment bodies send it as SecretKey.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        progress = new progressDialog(this);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        type=getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        api = new api(this);
        // This dialog stays up until the cost lookup started from assign gets an answer; its
        // response and error handlers are what hide it.
        progress.ShowProgressDialog(false);
       assign();
    }
    private void assign() {
        // Receipt labels are hard-coded Arabic, so the Bluetooth receipt text does not follow the
        // app language.
        date="التاريخ";
         time="الوقت";
         ph="رقم التليفون";
         valueCh="قيمة الفاتورة";
         totalach="اجمالي التكلفة";
         air="خدمة دفع فواتير ";
        header="تارجت للدفع الالكترونى";
        clientName="اسم العميل";
        startBill="بداية الفاتورة";
        endBill="نهاية الفاتورة";
        // Type, gov and phone are read for every service; Type is then compared with equals, so it
        // must not be null.
        Type = getIntent().getStringExtra("Type");
        gov=getIntent().getStringExtra("gov");
        phone=getIntent().getStringExtra("phone");
        Log.e("**gov",gov);
        Log.e("**phone",phone);
        title_type.setText(Type);
        // Only service 33 shows the customer name and the billing period, and its name becomes
        // billerName, the only name either receipt prints.
        if (Type.equals(getResources().getString(R.string.tedata))) {
            Amount = getIntent().getStringExtra("Amount");
            Client_Name = getIntent().getStringExtra("Name");
            billerName = Client_Name;
            Start_Date = getIntent().getStringExtra("StartDate");
            End_Date = getIntent().getStringExtra("EndDate");
            Client_Name_txt.setText(Client_Name);
            Bill_End.setText(End_Date);
            Bill_Start.setText(Start_Date);
            // For services 33 and 36 the phone line joins gov and phone with a hyphen; service 71
            // shows the phone alone.
            txtView_phone.setText(gov+"-"+phone);
            servid = 33;
        } else if (Type.equals(getResources().getString(R.string.etisalat))) {
            Amount = getIntent().getStringExtra("Amount");
            txtView_name.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            txtView_phone.setText(gov+"-"+phone);
            servid = 36;
        }else if (Type.equals(getResources().getString(R.string.etislat_mobile_bill))) {
            Amount = getIntent().getStringExtra("Amount");
            lin_end.setVisibility(View.GONE);
            txtView_name.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            txtView_phone.setText(phone);
            servid = 71;
        }
        // The cost lookup sends the Amount read above; the total shown, and later paid, comes from
        // its answer.
        serviceCost(servid);
        // Only the code "en" gets the left arrow; any other code, including the default "ar", gets
        // the right arrow to match right-to-left reading.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
    }

    /**
     * Posts userID, Amount and ServiceID to the cost endpoint, with the token in the URL, and
     * fills the cost fields and text views from the reply.
     */
    public void serviceCost(int ServiceID) {
        JSONObject params = new JSONObject();
        try {
            params.put("usid", userID);
            params.put("Amount", Amount);
            params.put("ServiceID", ServiceID);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    "https://www.billpay.example//api/servicesapi/getserviceCost/" + token,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A "status" field only comes back when the token is rejected
                                if (response.getString("status").equals("tookeen not found")) {
                                    // A rejected token resets the stored token and user ID to "x"
                                    // and the credit to "0", then sends the user to Login in a
                                    // fresh task.
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(BillS_without_service_pay.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    progress.HideProgressDialog();

                                } else {
                                    // Any other status value also gets the token toast, but keeps
                                    // the stored login.
                                    progress.HideProgressDialog();
                                    Toast.makeText(BillS_without_service_pay.this, "token error", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Getting here means the reply had no "status" key, which is the
                                // normal shape of a cost reply.
                                try {

                                    Service_Cost = response.getDouble("Cost");
                                    Commission = response.getDouble("returns");
                                    // Amount comes from the caller's string extra, as the bill's
                                    // server gave it.
                                    double amount = Double.parseDouble(Amount);
                                    // Only Cost is added to the bill, while Commission is shown
                                    // but not added. For example, Amount "120.5" with Cost 3.0
                                    // gives Total_Amount 123.5, whatever "returns" holds.
                                    Total_Amount = Service_Cost + amount;
                                    Amount_txt.setText(Amount);
                                    // The doubles use Java's default formatting, so a cost of 3.0
                                    // is shown as "3.0".
                                    Service_Cost_txt.setText(Service_Cost + "");
                                    Commission_txt.setText(Commission + "");
                                    Total_Amount_txt.setText(Total_Amount + "");
                                    progress.HideProgressDialog();

                                } catch (JSONException e1) {
                                    Toast.makeText(BillS_without_service_pay.this, "" + e1.toString(), Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.HideProgressDialog();
                            Log.e("** err service", error.toString());
                            // Only a timeout gets its own message; every other Volley error shows
                            // the generic try-again text.
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            // Caching is off, so each lookup asks the server for the current cost.
            jsonRequest.setShouldCache(false);
            // This sets a 10-second timeout, and a retry count of -1 means Volley makes one
            // attempt and does not retry.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));
            requestQueue.add(jsonRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    /**
     * Pays a service-33 bill; the body carries the paid total, the commission from the cost
     * lookup, the customer name and the billing period.
     */
    private void tedatePay_renew() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Gov", gov);
            jsonBody.put("SecretKey", token);
            jsonBody.put("Phone", phone);
            jsonBody.put("AgentId", userID);
            // Voucher is always sent empty.
            jsonBody.put("Voucher", "");
            // Total_Amount is the bill plus the service cost; if the cost lookup has not succeeded
            // it is null, and org.json removes the key rather than sending it.
            jsonBody.put("Amount", Total_Amount);
            jsonBody.put("CustomerName", Client_Name);
            jsonBody.put("ResellerCommision", Commission);
            jsonBody.put("InvoiceFrom", Start_Date);
            jsonBody.put("InvoiceTo", End_Date);
        } catch (JSONException error) {
            error.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", error.getMessage());
        }
        JsonObjectRequest paywithOutvoichRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.billpay.example//api/DisterMob/PayRenewInvoice", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject successResponse) {
                        try {
                            String paybill = successResponse.getString("Response");
                            // Only "Done" counts as paid; the print route then depends on the
                            // stored printer kind, and any other kind ends here with the screen
                            // left open.
                            if (paybill.equals("Done")) {
                                progress.HideProgressDialog();
                                Toast.makeText(BillS_without_service_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printProcess();
                            } else {
                                // The failure text is read from the key "Messsage" spelled as
                                // here; if that key is missing, getString throws and the catch
                                // below hides the progress dialog.
                                Toast.makeText(BillS_without_service_pay.this, successResponse.getString("Messsage"), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }
                        } catch (JSONException error) {
                            error.printStackTrace();
                            progress.HideProgressDialog();
                            Log.e("** error response", error.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                progress.HideProgressDialog();
                Log.e("** error fail response", responseError.toString());
                // Timeouts, server errors and all other failures each get their own message.
                if (responseError.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (responseError.getClass().equals(ServerError.class)) {
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // The payment gets a 50-second timeout and, as with the lookup, no retry, so a slow reply
        // is reported as an error instead of being sent again.
        paywithOutvoichRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(paywithOutvoichRequest);
    }

    /**
     * Pays a service-71 bill; Gov is sent empty, matching the phone-only display set in assign,
     * and the commission is sent under AgentCommetion.
     */
    private void EtisalatMobPayInvoice() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Phone", phone);
            jsonBody.put("Gov", "");
            jsonBody.put("SecretKey", token);
            jsonBody.put("AgentId", userID);
            jsonBody.put("Amount", Total_Amount);
            jsonBody.put("AgentCommetion", Commission);
        } catch (JSONException error) {
            error.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", error.getMessage());
        }
        JsonObjectRequest paywithOutvoichRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.billpay.example//api/EtisalatMob/PayInvoice", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject successResponse) {
                        try {
                            String paybill = successResponse.getString("Response");
                            if (paybill.equals("Done")) {
                                progress.HideProgressDialog();
                                Toast.makeText(BillS_without_service_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printProcess();
                            } else if (paybill.equals("Error")) {

                                String err=successResponse.getString("Message");
                                Toast.makeText(BillS_without_service_pay.this, err, Toast.LENGTH_LONG).show();
                                progress.HideProgressDialog();
                            }
                            // This log line runs after every parsed reply; if "Message" is
                            // missing, getString throws and the catch hides the progress dialog.
                            Log.e("** message ", successResponse.getString("Message"));
                        } catch (JSONException error) {
                            error.printStackTrace();
                            progress.HideProgressDialog();
                            Log.e("** error response", error.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                Log.e("** fail response", responseError.toString());
                progress.HideProgressDialog();
                if (responseError.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (responseError.getClass().equals(ServerError.class)) {
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        paywithOutvoichRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(paywithOutvoichRequest);
    }

    /**
     * Pays a service-36 bill with the same body keys as the service-71 payment, except that gov is
     * sent filled in.
     */
    private void EtisalatPayInvoice() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Phone", phone);
            jsonBody.put("Gov", gov);
            jsonBody.put("SecretKey", token);
            jsonBody.put("AgentId", userID);
            jsonBody.put("Amount", Total_Amount);
            jsonBody.put("AgentCommetion", Commission);
        } catch (JSONException error) {
            error.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", error.toString());
        }
        JsonObjectRequest paywithOutvoichRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.billpay.example//api/EtisalatMob/PayInvoice", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject successResponse) {
                        try {
                            String paybill = successResponse.getString("Response");
                            if (paybill.equals("Done")) {
                                progress.HideProgressDialog();
                                Toast.makeText(BillS_without_service_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printProcess();
                            } else if (paybill.equals("Error")) {
                                String err=successResponse.getString("Message");
                                Toast.makeText(BillS_without_service_pay.this, err, Toast.LENGTH_LONG).show();
                                progress.HideProgressDialog();
                            }
                            Log.e("** message ", successResponse.getString("Message"));
                            // After any parsed reply this handler hides the progress dialog,
                            // whatever Response holds, and the catch covers replies that fail to
                            // parse.
                            progress.HideProgressDialog();
                        } catch (JSONException error) {
                            error.printStackTrace();
                            progress.HideProgressDialog();
                            Log.e("** error response", error.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError responseError) {
                progress.HideProgressDialog();
                Log.e("** fail response", responseError.toString());
                if (responseError.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (responseError.getClass().equals(ServerError.class)) {
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(BillS_without_service_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        paywithOutvoichRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(paywithOutvoichRequest);
    }
    /**
     * Sets the stored language as the JVM default locale and on the resources configuration;
     * because of that default, the date and time formatters below pin Locale.US.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Stored language code, or "ar" when none has been saved.
     */
    private String getLangCode() {
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
    /**
     * Lists the paired Bluetooth devices whose names contain either of the two filter strings and
     * lets the user pick one; opening its connection hands control to mHandler.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int k = 0;
        try {
            // On a device with no Bluetooth adapter, getDefaultAdapter returns null and the next
            // call throws; the catch then leaves k at 0, so the no-devices dialog appears.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Iterator iterator = bAdapter.getBondedDevices().iterator();
            do {
                if (!iterator.hasNext())
                    break;
                bDevice = ((BluetoothDevice) iterator.next());
                // Only matching devices move k forward, so slots 0 to k-1 of all three arrays
                // refer to the same printers.
                this.address[k] = bDevice.getAddress();
                // A device whose name is null throws here; the catch ends the scan, and any
                // devices already found are still offered.
                if ((bDevice.getName().trim().contains("POS")) || (bDevice.getName().trim().contains("Razy"))) {
                    this.name[k] = bDevice.getName();
                    this.bD[k] = bDevice;
                    k++;
                }
            } while (k != 10);
        } catch (Exception e) {
            progress.HideProgressDialog();
        }
        if (k == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        } else {
            // The picker shows only the first k names; with three matching printers, for example,
            // dialogList holds entries 0 to 2.
            dialogList = new String[k];
            for (int i = 0; i < k; i++) {
                dialogList[i] = name[i];
            }
            alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the picker without a choice hides the progress dialog and prints nothing.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });
            alert.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if ((name[which].contains("POS")) || (name[which].contains("Razy"))) {
                            // The print type, GBK encoding and handler are set before
                            // openConnection, which then reports through mHandler; its case 101
                            // draws the receipt.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                        return;
                    } catch (Exception e) {
                        // An exception while opening the connection shows its message and hides
                        // the progress dialog, leaving the screen open.
                        progress.HideProgressDialog();
                        Toast.makeText(BillS_without_service_pay.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
            alertDialog = alert.create();
            alertDialog.show();
        }
    }
    /**
     * Shows a message that only its button can close, since cancelling is off; it replaces the
     * alertDialog reference that otherwise holds the device picker.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Walks the view tree depth-first, emptying every EditText; nested ViewGroups are searched,
     * and other views are left alone.
     */
    public void findEdits(ViewGroup viewgroup) {
        int childCount = viewgroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewgroup.getChildAt(i);
            if (child instanceof ViewGroup)
                findEdits((ViewGroup) child);
            else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Draws the Bluetooth receipt onto 576-pixel-wide canvases, moving a y cursor down, and prints
     * each canvas as an image. Without an mPrinter it draws nothing and still returns "success".
     */
    public String printReciept() {
        int y=320;
        // The local date and time hold the current values and shadow the label fields, which are
        // reached as this.date and this.time.
        String date=GetCurrentDate();
        String time=GetCurrentTime();
        String gov=this.gov;
        String phone=this.phone;
        if(mPrinter != null) {
            pg=new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The logo is drawn with a negative y offset; the header texts follow at y 185 to 270
            // and the body starts at y 320.
            pg.drawImage(90, -50, this, R.drawable.logo_machine);
            pg.initPaint2();
            pg.drawText(110, 185,header);
            pg.initPaint2();
            pg.drawText(100, 235,air);
            pg.drawText(110, 270,Type);
            pg.initPaint();
            String customerName=billerName;
            // Only service 33 prints the customer name, in its own paint, which pushes everything
            // below down by 40.
            if(Type.equals(getResources().getString(R.string.tedata))){
                pg.initPaint3();
                pg.drawText(5, y,customerName);
                pg.initPaint();
                y+=40;
            }
            // Values are drawn near the left edge and labels near x 270 to 325, so each row has
            // its label on the right; gov and phone are joined here without the hyphen used on
            // screen.
            pg.drawText(5, y,gov+phone);
            pg.drawText(285, y,ph);
            y+=35;
            pg.drawText(5, y,Amount+"");
            pg.drawText(280, y,valueCh);
            y+=35;
            pg.drawText(5, y,Total_Amount+"");
            pg.drawText(270, y,totalach);
            y+=40;
            if(Type.equals(getResources().getString(R.string.tedata))){
                pg.drawText(5, y,start+"");
                pg.drawText(280, y,startBill);
                y+=35;
                pg.drawText(5, y,end+"");
                pg.drawText(280, y,endBill);
                y+=50;
            }
            pg.drawText(0, y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y+=35;
            pg.initPaint();
            pg.drawText(5, y,time);
            pg.drawText(325, y,this.time);
            y+=35;
            pg.drawText(5,y,date);
            pg.drawText(320, y,this.date);
            y+=35;
            pg.drawText(0, y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y+=35;
            pg.drawText(150, y,"خدمة العملاء");
            y+=35;
            // Flush the canvas to the printer and start a new one once it is full
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            // Info.phone_print and the web address go on the second canvas.
            pg.drawText(125, y,Info.phone_print);
            y+=35;
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y,"www.billpay.example");
            y+=35;
            pg.drawText(100, y,"");
            y+=35;
            pg.drawText(100, y,"");
            y+=35;
            pg.drawText(100, y,"");
            // Only the last canvas is printed here; this method does not navigate, and leaves that
            // to mHandler's disconnect case.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }
    /**
     * Prints through the built-in Printer as text lines after checking the paper and voltage, then
     * opens the result screen. The early returns for no paper, a printing error or a failed
     * voltage check skip that navigation and leave this screen open.
     */
    private String printReciept2() {
        try {
        int status = printer.getPaperStatus();
        // A status other than 0, 1 or 2 falls out of the switch without printing, but still
        // reaches the result screen.
        switch (status) {
            case 1:
                // Paper present
                if (!printer.voltageCheck()) {
                    return "Low baterry";
                }

                String date=GetCurrentDate();
                String time=GetCurrentTime();
                String gov=this.gov;
                String phone=this.phone;
                String type=this.Type;
                    printPhoto(R.drawable.logo_machine);
                    printer.printText("        "+air,true);
                    printer.printText("         "+type,true);
                    String customerName=billerName;
                    if(Type.equals(getResources().getString(R.string.tedata))){
                        // A name with any Arabic character prints as it is; any other name is
                        // byte-reversed first, as the phone number and web address below are.
                        if(textContainsArabic(customerName)) {
                            printer.printText( customerName,true);
                        }else {
                            customerName=reverse(billerName);
                            printer.printText( customerName,true);
                        }
                    }
                // Each line here holds both label and value, unlike the Bluetooth canvas, where
                // they are drawn separately.
                printer.printText(" رقم التليفون : "+gov+phone,true);
                printer.printText(" قيمة الفاتورة : "+Amount,true);
                printer.printText(" اجمالي التكلفة : "+Total_Amount,true);
                printer.printText("-------------------------------",true);
                printer.printText("الوقت                       "+time,true);
                printer.printText("التاريخ                 "+date,true);
                printer.printText("-------------------------------",true);
                printer.printText("             خدمة العملاء",true);
                printer.printText("           "+reverse(Info.phone_print),true);
                printer.printText("         "+reverse("www.billpay.example"),true);
                printer.printText("",true);
                printer.printText("",true);
                printer.printText("",true);
                break;
            case 0:
                // Out of paper
                return "No paper";
            case 2:
                return "Printing error";
        }
        }catch (Exception e){
            Log.e("**err",e.toString());
        }
        // Reached after a full print or an unknown status, and passes the same keyR "15" and Type
        // as mHandler's disconnect case.
        Intent intent = new Intent(BillS_without_service_pay.this, Result.class);
        intent.putExtra("keyR", "15");
        intent.putExtra("typeR", Type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";


    }
    /**
     * Locale.US keeps ASCII digits, whatever default locale loadLanguage has set.
     */
    public String GetCurrentDate(){
        Date d=new Date();
        SimpleDateFormat ft =new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return ft.format(d.getTime());
    }
    /**
     * Uses the 24-hour clock, for example "14:05".
     */
    public String GetCurrentTime(){
        Date d=new Date();
        SimpleDateFormat ft =new SimpleDateFormat("HH:mm", Locale.US);
        return ft.format(d.getTime());
    }
    /**
     * Reverses the bytes of the string's default-charset encoding; for one-byte characters this is
     * a plain character reversal, so "ab12" becomes "21ba".
     */
    public String reverse(String string) {
        byte[] bts = string.getBytes();
        byte[] bts_reverse = new byte[bts.length];
        for (int i = 0; i < bts.length; i++) {
            bts_reverse[i] = bts[bts.length - i - 1];
        }
        return new String(bts_reverse);
    }
    /**
     * Returns true at the first character found in the Unicode Arabic block; an empty string gives
     * false, and a null string throws NullPointerException.
     */
    public static boolean textContainsArabic(String string) {
        char[] chars = string.toCharArray();
        Boolean flag = false;
        for (char ch : chars) {
            if (Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.ARABIC) {
                flag = true;
                break;
            }
        }
        return flag;
    }
    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap and sends it with its pixel width
     * and height. A resource that does not decode is only logged, and exceptions are caught and
     * logged, so the text lines still print without the image.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(
                    this.getResources(), img);
            if(mBitmap!=null)
            {
                byte[] data = Utils.decodeBitmap(mBitmap);
                int h=mBitmap.getHeight();
                int w=mBitmap.getWidth();
                printer.printImage(data,w,h);
            }else
            {
                Log.e("Print Photo error","the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools","the file isn't exists");
        }

    }
}
