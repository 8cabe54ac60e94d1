/*
 * Shows the details of one internet bill handed over in Intent extras, chooses per service ID
 * which rows to show, and may fetch or recompute fees from a server before letting the user pay.
 * Payment goes through one of three requests, chosen by service ID. On success the receipt goes to
 * either the built-in printer or a paired Bluetooth printer, and the Result screen opens. The text
 * fields Amount, TotalAmount, Commission, billerName, From and To start from the extras and are
 * overwritten by the cost and inquiry responses. The pay requests and both receipt builders then
 * read them. onCreate fixes the order: language, layout, view lookup, reading extras and display,
 * then the click listeners.
 */
package com.quariro.amany.target.activities.InternetBills;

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
import android.graphics.Color;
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
import android.widget.Spinner;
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
import com.quariro.amany.target.Network.Api;
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.adapter.adapter_packages_we;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.PayBill;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.Voucher;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class Internet_bills_pay extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Filled from Intent extras as text. The text "null" marks a missing value, and displayData
     * and payBillRetrofit test for it with equals, so these must not be Java null when they are
     * read.
     */
    String To, From, NoteTheDateOfPayment;
    /**
     * Money values are kept as text. The cost responses overwrite Amount, TotalAmount and
     * Commission, and the pay requests send those strings as they stand.
     */
    String phone, gov, Amount, serviceID, ServiceCost, Commission, TotalAmount, WillBeDeducted, LasttCredit, mobNum;
    EditText textWeBill;
    String valueCh, totalach, air, header, clientName, startBill, endBill, userID, token;
    TextView amount, name_t, sms_tx, bill_start, bill_end, bill_duration, t_credit, Serv_cost, Comm_Cost, Total_Amount, numofmonths;
    Button pay, updateBill, inquiry, btn_applyVoucher, btn_enquiryVoucher;
    progressDialog progress;
    LinearLayout linear_sms, linVoucher, lin_start, lin_end, lin_duration, lin_numMonth,linBill;
    Locale locale;
    TextView lin_clientName;
    /**
     * Both are set from getBooleanExtra with a false default, so neither is null after
     * getIntentData.
     */
    Boolean VoucherApply, BalancePayable;
    /**
     * Set only by the one-argument serviceCost response. The service-36 pay request reads them, so
     * they stay null until that response has been parsed.
     */
    Double Service_Cost_etislat, Commission_etislat, Total_Amount_etisalt;
    /**
     * Index into arrayVoucher taken from the spinner when a voucher enquiry starts.
     */
    int selectedVoucher;

    ArrayList<Voucher> arrayVoucher;
    Spinner spinnerVoucher;
    CustomSpinnerAdapter customSpinnerAdapter;
    ArrayList<String> arrStringVoucher;

    ImageView refresh;
    String time, date, ph, NewServiceId;
    SharedPreferences preferences;
    Api apiService;
    api api;
    String credit, Title;
    String type;

    private LinearLayout layoutPackages;
    private RecyclerView recyclePackages;

    //for print
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Together with address and name these are parallel slots for at most 10 matching paired
     * devices; printProcess stops scanning when all 10 are filled.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private PrintGraphics pg;
    /**
     * Built-in printer instance shared by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    private AlertDialog alertDialog;
    private String[] dialogList;
    String centerName;

    String billerName = "";
    /**
     * Set only by a successful payBillRetrofit response. Both receipts leave out the operation
     * line only when this holds the text "null".
     */
    String operationID = "";
    /**
     * Value of the voucher chosen in the last enquiry. It stays empty when no enquiry ran, and
     * tedatePay_renew sends it as it is.
     */
    String selectedVoucherName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the stored language's resources.
        loadLanguage();
        setContentView(R.layout.activity_bill__informations);
        init();
        // Must follow init, since the listeners attach to views that init looks up.
        onClick();
    }


    private void init() {
        toolbar = findViewById(R.id.bill_info_toolbar);
        refresh = findViewById(R.id.refresh_internet);
        lin_clientName = findViewById(R.id.lin_clientName);
        lin_numMonth = findViewById(R.id.lin_numMonth);
        lin_end = findViewById(R.id.lin_bill_end);
        lin_start = findViewById(R.id.lin_billstart);
        t_credit = findViewById(R.id.creditUser_info);
        pay = findViewById(R.id.paybill);
        lin_duration = findViewById(R.id.lin_duration);
        bill_duration = findViewById(R.id.bill_duration);
        linear_sms = findViewById(R.id.linear_sms);
        sms_tx = findViewById(R.id.sms);
        amount = findViewById(R.id.bill_amount);
        name_t = findViewById(R.id.client_name);
        bill_start = findViewById(R.id.bill_start);
        bill_end = findViewById(R.id.bill_end);
        numofmonths = findViewById(R.id.bill_months);
        Serv_cost = findViewById(R.id.serv_cost);
        Comm_Cost = findViewById(R.id.comm_cost);
        Total_Amount = findViewById(R.id.total_amount);
        btn_applyVoucher = findViewById(R.id.applyvoucher);
        linVoucher = findViewById(R.id.linVoucher);
        spinnerVoucher = findViewById(R.id.spinner_voucher);
        btn_enquiryVoucher = findViewById(R.id.enquiryVoucher);
        linBill = findViewById(R.id.linBill);
        //we
        textWeBill = findViewById(R.id.textWeBill);
        layoutPackages = findViewById(R.id.layoutPackages);
        recyclePackages = findViewById(R.id.recyclePackages);
        updateBill = findViewById(R.id.updateBill);
        inquiry = findViewById(R.id.inquiry);

        assign();
    }

    private void assign() {
        api = new api(Internet_bills_pay.this);

        progress = new progressDialog(Internet_bills_pay.this);

        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة فواتير انترنت";
        header = "نوفا للدفع الالكترونى";
        clientName = "اسم العميل";
        startBill = "بداية الفاتورة";
        endBill = "نهاية الفاتورة";

        //for printer type
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is returned when nothing is stored. The token is appended to the cost URL and sent
        // as SecretKey in the other requests.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        credit = api.getCredit(userID, token, t_credit);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);
        // Only "en" gets the left arrow; every other code, including the "ar" default, gets the
        // right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);


        getIntentData();
    }

    private void getIntentData() {
        // None of these extras has a default, so a missing string extra reads as null.
        Amount = getIntent().getStringExtra("Amount");

        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        WillBeDeducted = getIntent().getStringExtra("WillBeDeducted");
        LasttCredit = getIntent().getStringExtra("LasttCredit");
        phone = getIntent().getStringExtra("phone");
        gov = getIntent().getStringExtra("gov");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        mobNum = getIntent().getStringExtra("mobNum");
        To = getIntent().getStringExtra("To");
        From = getIntent().getStringExtra("From");

        NoteTheDateOfPayment = getIntent().getStringExtra("NoteTheDateOfPayment");
        VoucherApply = getIntent().getBooleanExtra("applyVoucher", false);
        // The "serviceID" extra is required, because equals on a null would throw here. The
        // voucher list loads under the same condition that makes displayData show the
        // apply-voucher button, so arrayVoucher is set whenever that button can be tapped.
        if (serviceID.equals("33") && VoucherApply) {
            arrayVoucher = new ArrayList<>();
            arrayVoucher = (ArrayList<Voucher>) getIntent().getSerializableExtra("applyVoucherList");
        }
        Log.e("** service id", serviceID);


        // Pay stays hidden unless the sender marked the balance payable. Later cost responses can
        // change this visibility again.
        if (BalancePayable == false)
            pay.setVisibility(View.GONE);
        else
            pay.setVisibility(View.VISIBLE);
        displayData();
    }

    private void displayData() {

        // Each branch fills the fee rows and chooses which rows to show for one group of service
        // IDs; unlisted IDs fall to the last branch, which hides the name and date rows.
        if (serviceID.equals("33") || serviceID.equals("126") || serviceID.equals("125")) {

            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);

            // From and To must be present for this branch. Either the text "null" or an empty
            // string hides its row instead of showing it.
            if (From.equals("null") || From.equals(""))
                lin_start.setVisibility(View.GONE);
            else
                bill_start.setText(From);

            if (To.equals("null") || To.equals(""))
                lin_end.setVisibility(View.GONE);
            else
                bill_end.setText(To);
            amount.setText(Amount);

            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        } else if (serviceID.equals("195")) {
            billerName = getIntent().getStringExtra("Name");
            NewServiceId = getIntent().getStringExtra("NewServiceId");

            try {
                // The "packages" extra is parsed as JSON array text. A parse failure is only
                // logged, and the package section below is still made visible.
                setPackagesWe(new JSONArray(getIntent().getStringExtra("packages")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            layoutPackages.setVisibility(View.VISIBLE);

            name_t.setText(billerName);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
            // Lets the user reopen the amount field and request fees for another amount.
            updateBill.setVisibility(View.VISIBLE);
        } else if (serviceID.equals("3")) {
            billerName = getIntent().getStringExtra("Name");
            Log.e("** biller name", billerName);
            name_t.setText(billerName);


            // The extra must be present here. The text "null" means no payment note, so the
            // from/to range is shown; any other value is shown as the duration, and the range rows
            // are hidden.
            if (NoteTheDateOfPayment.equals("null")) {
                lin_end.setVisibility(View.VISIBLE);
                lin_start.setVisibility(View.VISIBLE);
                bill_end.setText(To);
                bill_start.setText(From);
            } else {
                lin_duration.setVisibility(View.VISIBLE);
                bill_duration.setText(NoteTheDateOfPayment);
                lin_end.setVisibility(View.GONE);
                lin_start.setVisibility(View.GONE);
            }
            amount.setText(Amount);

            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        } else if (serviceID.equals("36")) {
            name_t.setVisibility(View.GONE);
            lin_clientName.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);

            // The fee rows are left empty here and filled by the serviceCost response, which hides
            // this progress dialog on every path.
            progress.ShowProgressDialog(false);
            serviceCost("36");

        } else if (serviceID.equals("127") || serviceID.equals("129")) {
            billerName = getIntent().getStringExtra("Name");
            name_t.setText(billerName);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        } else if (serviceID.equals("8")) {
            billerName = getIntent().getStringExtra("Name");
            // The "Name" extra must be present; its text "null" hides the client name row.
            if (billerName.equals("null")) {
                name_t.setVisibility(View.GONE);
                lin_clientName.setVisibility(View.GONE);
            } else {
                name_t.setText(billerName);
            }

            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        } else {
            name_t.setVisibility(View.GONE);
            lin_clientName.setVisibility(View.GONE);
            lin_start.setVisibility(View.GONE);
            lin_end.setVisibility(View.GONE);
            amount.setText(Amount);
            Serv_cost.setText(ServiceCost);
            Comm_Cost.setText(Commission);
            Total_Amount.setText(TotalAmount);
        }
        /*------------------apply Voucher & enquiry Voucher----------------------*/
        if (serviceID.equals("33") && VoucherApply) {
            linVoucher.setVisibility(View.GONE);
            spinnerVoucher.setVisibility(View.GONE);
            btn_applyVoucher.setVisibility(View.VISIBLE);
        } else {
            linVoucher.setVisibility(View.GONE);
            spinnerVoucher.setVisibility(View.GONE);
            btn_applyVoucher.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the user id, the current Amount field and the given service id to the cost endpoint,
     * with the token in the path. A normal cost reply has no "status" key, so getString throws
     * JSONException and the catch block is the success path. A reply with "status" is an error or
     * expired session. Example: Amount "100" and Cost 2.5 give total 102.5, stored as TotalAmount
     * "102.5".
     */
    public void serviceCost(final String serviceid) {

        JSONObject jsonObjectRequeset = new JSONObject();
        try {
            jsonObjectRequeset.put("usid", userID);
            jsonObjectRequeset.put("Amount", Amount);
            jsonObjectRequeset.put("ServiceID", serviceid);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.novapay.example//api/servicesapi/getserviceCost/" + token, jsonObjectRequeset, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("** response service", response.toString());
                        // This exact server text clears the stored token, user id and credit. It
                        // then restarts at Login with the task cleared, so no screen of the old
                        // session stays on the back stack.
                        if (response.getString("status").equals("tookeen not found")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(Internet_bills_pay.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                            progress.HideProgressDialog();

                        } else {
                            progress.HideProgressDialog();

                            Toast.makeText(Internet_bills_pay.this, "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        try {
                            Service_Cost_etislat = response.getDouble("Cost");
                            Commission_etislat = response.getDouble("returns");


                            // Amount must be numeric text here; only JSON errors are caught by the
                            // surrounding blocks.
                            double amo = Double.parseDouble(Amount);

                            Total_Amount_etisalt = Service_Cost_etislat + amo;
                            TotalAmount = "" + Total_Amount_etisalt;


                            amount.setText(Amount);
                            Serv_cost.setText("" + Service_Cost_etislat);
                            Comm_Cost.setText("" + Commission_etislat);
                            Total_Amount.setText("" + Total_Amount_etisalt);

                            // A plain string test: only the exact text "0" hides pay, so "0.0"
                            // would still show it.
                            if (Amount.equals("0")) {
                                pay.setVisibility(View.GONE);

                            } else {
                                pay.setVisibility(View.VISIBLE);
                            }
                            progress.HideProgressDialog();

                            Log.e("** etisalt", "yes");
                        } catch (JSONException e2) {

                            progress.HideProgressDialog();

                        }

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progress.HideProgressDialog();
                    Log.e("** err service", error.toString());
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });
            objectRequest.setShouldCache(false);
            // 20 s timeout. A negative retry count means Volley gives up after the first attempt,
            // so a slow reply becomes a TimeoutError instead of a repeated request.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0f));
            requestQueue.add(objectRequest);
        } catch (JSONException e) {

            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    /**
     * Same request and reply handling as serviceCost, but with the typed amount and the service id
     * from the NewServiceId extra. On success it commits the amount to the fields that
     * payBillRetrofit later sends.
     */
    public void serviceCostWe(final String amountWe) {

        JSONObject jsonObjectRequeset = new JSONObject();
        try {
            jsonObjectRequeset.put("usid", userID);
            jsonObjectRequeset.put("Amount", amountWe);
            jsonObjectRequeset.put("ServiceID", NewServiceId);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.novapay.example//api/servicesapi/getserviceCost/" + token, jsonObjectRequeset, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("** response service", response.toString());
                        if (response.getString("status").equals("tookeen not found")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(Internet_bills_pay.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                            progress.HideProgressDialog();

                        } else {
                            progress.HideProgressDialog();

                            Toast.makeText(Internet_bills_pay.this, "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        try {
                            // These locals shadow the fields of the same names, so the service-36
                            // pay fields are left untouched here.
                            double Service_Cost_etislat = response.getDouble("Cost");
                            double Commission_etislat = response.getDouble("returns");


                            double amo = Double.parseDouble(amountWe);

                            double Total_Amount_etisalt = Service_Cost_etislat + amo;
                            TotalAmount = "" + Total_Amount_etisalt;
                            // The typed amount becomes Amount only after the server has priced it,
                            // so a failed request leaves the previous bill values in place.
                            Amount = amountWe;
                            Commission = "" + Commission_etislat;
                            amount.setText(Amount);
                            Serv_cost.setText("" + Service_Cost_etislat);
                            Comm_Cost.setText("" + Commission);
                            Total_Amount.setText("" + TotalAmount);

                            linBill.setVisibility(View.VISIBLE);
                            Log.e("** Amount",Amount);
                            Log.e("** TotalAmount",TotalAmount);
                            Log.e("** Commission",Commission);
                            // The inquiry button is hidden after a priced amount; updateBill shows
                            // it again.
                            inquiry.setVisibility(View.GONE);

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Uses the credit cached in preferences, which getPoints refreshes.
                            // The test is strict: credit 100 with Amount "100" does not show pay
                            // and shows the not-enough-credit toast instead.
                            double credit = Double.parseDouble(preferences.getString("credit", "0"));
                            if (!Amount.equals("0")) {
                                if (credit > Double.parseDouble(Amount)) {
                                    pay.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(Internet_bills_pay.this,getResources().getString(R.string.notenough_credit),Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                pay.setVisibility(View.GONE);

                            }
                            progress.HideProgressDialog();
                        } catch (JSONException e2) {
                            progress.HideProgressDialog();

                        }

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progress.HideProgressDialog();
                    // Unlocks the input and the inquiry button that the inquiry click disabled, so
                    // the user can try again.
                    textWeBill.setEnabled(true);
                    inquiry.setEnabled(true);
                    Log.e("** err service", error.toString());
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });
            objectRequest.setShouldCache(false);
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0f));
            requestQueue.add(objectRequest);
        } catch (JSONException e) {

            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Internet_bills_pay.this, Internet_bills_categories.class);
                // Clearing the top returns to an existing categories screen instead of stacking a
                // new one on this activity.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Fetches the latest balance into t_credit and preferences.
                    getPoints(userID, token);
                } else
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // Disabled before the request starts so a second tap cannot send a second
                    // payment while the first is pending.
                    pay.setEnabled(false);
                    // Service 36 and service 33 each use their own Volley pay request; every other
                    // service uses the Retrofit payBill call.
                    if (serviceID.equals("36")) {
                        Log.e("** distributer", "done");
                        EtisalatPayInvoice();
                    } else if (serviceID.equals("33")) {
                        Log.e("** distributer tedate", "done");
                        tedatePay_renew();
                    } else {
                        payBillRetrofit(serviceID);
                        Log.e("** distributer", "cancle");
                    }

                } else
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });

        btn_applyVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linVoucher.setVisibility(View.VISIBLE);
                spinnerVoucher.setVisibility(View.VISIBLE);
                // Pay is hidden until a voucher enquiry has repriced the bill; the two-argument
                // serviceCost shows it again.
                pay.setVisibility(View.GONE);
                btn_applyVoucher.setVisibility(View.GONE);
                btn_enquiryVoucher.setVisibility(View.VISIBLE);

                arrStringVoucher = new ArrayList<>();
                // The names are added in list order, so spinner positions match arrayVoucher
                // indices.
                for (int i = 0; i < arrayVoucher.size(); i++) {
                    arrStringVoucher.add(arrayVoucher.get(i).getName());
                }
                customSpinnerAdapter = new CustomSpinnerAdapter(Internet_bills_pay.this, arrStringVoucher);
                spinnerVoucher.setAdapter(customSpinnerAdapter);

            }
        });

        btn_enquiryVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);

                    // The selected item id is used directly as the arrayVoucher index. The
                    // voucher's value, not its shown name, is what gets sent and later paid with.
                    selectedVoucher = Integer.parseInt("" + spinnerVoucher.getSelectedItemId());
                    selectedVoucherName = arrayVoucher.get(selectedVoucher).getValue();
                    Log.e("** selected voucher", selectedVoucherName);
                    tedateInquiry_renew(selectedVoucherName);

                } else
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

            }
        });

        inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(textWeBill.getText().toString().isEmpty())) {
                    // Amounts under 5 are refused, and so is text that is not a whole number; the
                    // field's input type is not set in this code.
                    if (textWeBill.getText().toString().matches("[0-9]{1,9}") && Integer.parseInt(textWeBill.getText().toString()) >= 5) {
                        // The {1,9} pattern caps the text at 999,999,999, below the int maximum,
                        // so parseInt above cannot overflow. The input and button stay locked
                        // until the serviceCostWe request fails.
                        inquiry.setEnabled(false);
                        progress.ShowProgressDialog(true);
                        textWeBill.setEnabled(false);
                        //WE
                        serviceCostWe(textWeBill.getText().toString());
                    } else {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.validate5), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        updateBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to amount entry, prefilled with the current Amount. The bill rows and
                // pay are hidden until a new inquiry succeeds.
                updateBill.setVisibility(View.GONE);
                pay.setVisibility(View.GONE);
                inquiry.setVisibility(View.VISIBLE);
                textWeBill.setVisibility(View.VISIBLE);
                textWeBill.setText(Amount);
                amount.setVisibility(View.GONE);
                linBill.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Asks the server for the renewal invoice that matches the chosen voucher. On "Done" the name,
     * dates and amount are replaced with the server's, and the bill is repriced. Any other reply
     * shows the server message.
     */
    private void tedateInquiry_renew(final String selectedvoucher) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Gov", gov);
            jsonObject.put("SecretKey", token);
            jsonObject.put("Phone", phone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Voucher", selectedvoucher);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());
        }

        Log.e("** json object", jsonObject.toString());

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.novapay.example//api/DisterMob/GetRenewInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String response2 = response.getString("Response");
                    Log.e("** response", response.toString());
                    if (response2.equals("Done")) {
                        // These overwrite values that came from the Intent, so the later payment
                        // and receipt use the invoice returned for the voucher.
                        JSONObject customerDetails = response.getJSONObject("CustomerDetails");
                        billerName = customerDetails.getString("Name");
                        From = customerDetails.getString("StartDate");
                        To = customerDetails.getString("EndDate");
                        Amount = customerDetails.getString("Amount");

                        name_t.setText(billerName);
                        bill_start.setText(From);
                        bill_end.setText(To);
                        amount.setText(Amount);

                        // The two-argument overload prices the server's amount, updates
                        // ServiceCost, Commission and TotalAmount, and brings pay back.
                        serviceCost("33", Amount);
                    } else {
                        // The key is read with this exact spelling; a reply without it throws, and
                        // the catch below hides the progress dialog.
                        Toast.makeText(Internet_bills_pay.this, response.getString("Messsage"), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** error response", e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** error", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 60 s timeout with no retry; the backoff multiplier has no effect when no retry is made.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 1.0f));
        requestQueue.add(objectRequest);

    }

    /**
     * Pays the renewal with the values left by the last inquiry and repricing. TotalAmount goes as
     * "Amount" and the provider amount goes as "AmountInServiceProvider". With no voucher enquiry,
     * Voucher is sent as an empty string.
     */
    private void tedatePay_renew() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Gov", gov);
            jsonObject.put("SecretKey", token);
            jsonObject.put("Phone", phone);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Voucher", selectedVoucherName);
            jsonObject.put("Amount", TotalAmount);
            jsonObject.put("CustomerName", billerName);
            jsonObject.put("AgentCommetion", Commission);
            jsonObject.put("InvoiceFrom", From);
            jsonObject.put("InvoiceTo", To);
            jsonObject.put("AmountInServiceProvider", Amount);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.toString());
        }


        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.novapay.example//api/DisterMob/PayRenewInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response te date", response.toString());
                    // "State" is checked first. If it is missing, getString throws and the catch
                    // hides the progress dialog. "Response" is read only when State is not "Done".
                    if (response.getString("State").equals("Done")) {
                        progress.HideProgressDialog();
                        Toast.makeText(Internet_bills_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();

                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();

                    } else if (response.getString("Response").equals("Error")) {
                        Toast.makeText(Internet_bills_pay.this, response.getString("Messsage"), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** error response", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err", "" + error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 120 s timeout and no retry; a timeout shows the not-connected message but does not tell
        // whether the server applied the payment.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0));
        requestQueue.add(objectRequest);


    }

    /**
     * Pays service 36 with the cost fields from the one-argument serviceCost. The body mixes the
     * Double total and commission with the text Amount.
     */
    private void EtisalatPayInvoice()//Destrebtor  pay
    {

        RequestQueue queue = Volley.newRequestQueue(this);
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("Phone", phone);
            jsonObject.put("Gov", gov);
            jsonObject.put("SecretKey", token);
            jsonObject.put("AgentId", userID);
            jsonObject.put("Amount", Total_Amount_etisalt);
            jsonObject.put("AgentCommetion", Commission_etislat);
            jsonObject.put("AmountInServiceProvider", Amount);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** errorJsonObject", e.toString());
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.novapay.example//api/EtisalatMob/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response etislat ", response.toString());

                    String response2 = response.getString("Response");
                    if (response2.equals("Done")) {
                        progress.HideProgressDialog();
                        Toast.makeText(Internet_bills_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Printing starts only after the server reports "Done".
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();
                    } else if (response2.equals("Error")) {
                        String Message = response.getString("Message");
                        Toast.makeText(Internet_bills_pay.this, Message, Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    }

                    Log.e("** message ", response.getString("Message"));
                    progress.HideProgressDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** error response", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress.HideProgressDialog();
                Log.e("** fail response", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 50 s timeout with no retry.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        queue.add(objectRequest);
    }

    /**
     * Sends the bill through the Retrofit payBill call. It first builds the invoice note and the
     * phone format that the service needs. On "Success" the invoice id is stored for the receipt
     * before printing starts.
     */
    private void payBillRetrofit(String serviceid) {

        String invoiceNote = "";

        // Only service 3 sends a note: the NoteTheDateOfPayment extra, or the bill end date when
        // that extra is the text "null". Every other service sends an empty note.
        if (serviceid.equals("3")) {
            if (NoteTheDateOfPayment.equals("null"))
                invoiceNote = To;
            else
                invoiceNote = NoteTheDateOfPayment;
        }


        String phoneNumber;

        // Services 127 and 129 send the bare phone. The others prefix the governorate code, so gov
        // "02" and phone "12345678" give "02-12345678".
        if (serviceid.equals("127") || serviceid.equals("129"))
            phoneNumber = phone;
        else
            phoneNumber = gov + "-" + phone;

        apiService = Service.getService().creatRetrofite();

        Call<PayBill> call = apiService.payBill(userID, token, serviceid, phoneNumber, mobNum, Amount, TotalAmount, Commission, billerName, invoiceNote);
        call.enqueue(new Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, retrofit2.Response<PayBill> response) {

                // Hidden before any branch, so every reply path leaves the dialog closed.
                progress.HideProgressDialog();

                if (response.isSuccessful()) {

                    if (response.body() != null) {

                        String responsee = response.body().getResponse();
                        if (responsee.equals("Success")) {
                            // This id is what both receipts print as the operation number.
                            operationID = String.valueOf(response.body().getInvoiceId());

                            progress.HideProgressDialog();
                            Toast.makeText(Internet_bills_pay.this, R.string.paiddone, Toast.LENGTH_LONG).show();

                            if (type.equals("wireless"))
                                printReciept2();
                            else if (type.equals("bluetooth"))
                                printProcess();

                        } else if (responsee.equals("Error")) {
                            String message = response.body().getMessage();
                            // Compared exactly, trailing space included. Only this message ends
                            // the session; any other error message is shown as a toast.
                            if (message.equals("Invalied SecretKey ")) {

                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();

                                Intent i = new Intent(Internet_bills_pay.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);

                            } else {
                                Toast.makeText(Internet_bills_pay.this, message, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();

                            }
                        }

                    } else {
                        progress.HideProgressDialog();
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progress.HideProgressDialog();
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err pay", t.toString());
                progress.HideProgressDialog();
                // Retrofit reports a timeout as SocketTimeoutException, which gets the
                // not-connected message.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void loadLanguage() {
        // Sets the process default locale and the resource configuration together, so later
        // resource lookups use the chosen language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is the default when no language has been saved.
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Lists paired Bluetooth devices whose names contain one of the listed markers, up to 10, and
     * lets the user pick one. Opening the connection sends its progress to mHandler, which prints
     * on success. With no match, an info dialog is shown instead of the list.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int count = 0;
        try {
            // Any exception while reading paired devices shows the error dialog. The count stays
            // at whatever was reached before the exception.
            bAdapter = BluetoothAdapter.getDefaultAdapter();

            for (Iterator<BluetoothDevice> iterator = bAdapter.getBondedDevices()
                    .iterator(); iterator.hasNext(); ) {

                bDevice = iterator.next();
                // Written before the name test, so a device that does not match leaves its address
                // in a slot the next device overwrites.
                address[count] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS")
                        || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12")
                        || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII")
                        || bDevice.getName().trim().contains("AB")) {
                    name[count] = bDevice.getName();

                    bD[count] = bDevice;
                    count++;
                }
                // Stops at 10 so count never indexes past the 10-slot arrays.
                if (count == 10) {
                    break;
                }
            }
        } catch (Exception e1) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(Internet_bills_pay.this);

        }
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // Only matched slots are copied, so the dialog position `which` indexes name and bD
        // directly.
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {

            dialogList[i] = name[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Internet_bills_pay.this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    if (name[which].contains("POS")
                            || name[which].contains("Razy")
                            || name[which].contains("T12")
                            || name[which].contains("RM")
                            || name[which].contains("TIII")
                            || name[which].contains("AB"))
                    {

                        // The connection outcome arrives later as messages 100 to 103 on mHandler;
                        // nothing is printed in this click.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        // The printer encoding is fixed to GBK for this printer type.
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e)
                {
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(Internet_bills_pay.this);
                }
            }
        });

        alertDialog = builder.create();

        alertDialog.show();
    }


    // Bluetooth printer connection states: 100 start, 101 success, 102 failed, 103 lost
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 100:
                    Toast.makeText(Internet_bills_pay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    break;
                case 101:
                    try {

                        Toast.makeText(Internet_bills_pay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG)
                                .show();

                        // Draws the receipt onto canvases and sends them to mPrinter.
                        printReciept();

                        // The close is posted on the handler's thread (the main looper) to run 10 s
                        // later. This gives the printer time to take the image, and the UI stays
                        // responsive meanwhile.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                        // Empties every text field in the window once the receipt is sent, so the
                        // entered bill data does not stay on screen.
                        findEdits(viewGroup);

                    } catch (Exception er) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;

                case 102:
                    Toast.makeText(Internet_bills_pay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(Internet_bills_pay.this);
                    // A failed connection closes this screen after the error dialog is shown.
                    finish();
                    break;


                case 103:
                    Toast.makeText(Internet_bills_pay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    Intent i = new Intent(Internet_bills_pay.this, Result.class);
                    // Opens Result with the same extras and flags that printReciept2 uses after
                    // built-in printing.
                    i.putExtra("keyR", "4");
                    i.putExtra("typeR", Title);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);

                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Shows a message that can be closed only with its button. The button shows the shared error
     * dialog after closing.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Internet_bills_pay.this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

                progress.Diaolg_erro(Internet_bills_pay.this);
            }
        });
        alertDialog = builder.create();
        // Not cancelable, so Back or an outside tap cannot close it without the button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // Clears every EditText in the view hierarchy
    public void findEdits(ViewGroup view) {
        // Depth-first: nested layouts are searched recursively, and only the leaf EditText views
        // are cleared.
        int count = view.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = view.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                EditText et = (EditText) v;
                et.setText("");

            }
        }
    }

    /**
     * Draws the Bluetooth receipt onto a 576-pixel-wide canvas. A full canvas is sent and a new
     * one started when y passes 410. It returns "success" even when mPrinter is null and nothing
     * is drawn.
     */
    public String printReciept() {
        String datee = GetCurrentDate();
        String timee = GetCurrentTime();


        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int x = pg.getWidth() / 2;

            Drawable d1 = getResources().getDrawable(R.drawable.logo_blutooth);
            // Centres the logo in the left half. Example: width 576 gives 288, and a 200-px logo
            // gives (288 - 100) / 2 = 94.
            x = (x - d1.getIntrinsicWidth() / 2) / 2;

            int y = 0;
            y = y + d1.getIntrinsicHeight() / 2 + 15;
            // y - y is 0, so the logo sits at the top. y (half the logo height plus 15, then plus
            // 105) then becomes the baseline for the first text line.
            pg.drawImage(x, y - y, Internet_bills_pay.this, R.drawable.logo_blutooth);
            y = y + 105;

            pg.initPaint2();
            // The x offsets are fixed pixel positions. Values go at the left edge and their Arabic
            // labels sit to the right, from x 250 to 325.
            pg.drawText(110, y, header);
            y += 30;
            pg.initPaint2();
            pg.drawText(100, y, air);
            y += 35;
            pg.drawText(110, y, Title);
            y += 50;

            pg.initPaint();
            String printData = billerName;
            pg.initPaint3();

            pg.drawText(5, y, printData);
            pg.initPaint();
            y += 40;
            pg.drawText(5, y, gov + "-" + phone);
            pg.drawText(285, y, ph);
            y += 35;
            pg.drawText(5, y, Amount);
            pg.drawText(280, y, valueCh);
            y += 35;
            pg.drawText(5, y, TotalAmount + "");
            pg.drawText(270, y, totalach);
            y += 40;

            // Skipped only for the text "null". The default empty string still prints an empty
            // value beside the label.
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID + "");
                pg.drawText(275, y, "رقم العملية");
                y += 50;
            }

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.initPaint();
            pg.drawText(5, y, timee);
            pg.drawText(325, y, time);
            y += 35;
            pg.drawText(5, y, datee);
            pg.drawText(320, y, date);

            String printName = centerName;

            y += 35;
            pg.drawText(5, y, printName);
            pg.drawText(250, y, "اسم المركز : ");

            y += 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(150, y, "خدمة العملاء");

            y += 35;
            // Flush the current canvas and start a new one when the page is full
            if(y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(125, y, Info.phone_print);
            y += 35;

            if(y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, "www.novapay.example");

            // Three empty lines feed blank paper after the footer.
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");

            // Sends the last canvas; the earlier ones were sent at the page breaks.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Prints the receipt on the built-in printer line by line, then opens Result. The return value
     * is a status text that the payment callbacks ignore.
     */
    private String printReciept2() {
        String datee;
        String timee;
        try {
            // Paper status: 0 no paper, 1 normal, 2 printing error
            switch (p.getPaperStatus()) {
                // No paper, printing error and low voltage all return before the Result screen
                // opens, so the user stays on this screen.
                case 0:
                    progress.Diaolg_erro(Internet_bills_pay.this);
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {

                        datee = GetCurrentDate();
                        timee = GetCurrentTime();
                        String printData = Title;

                        printPhoto(R.drawable.logo_machine);
                        p.printText("        " + air, true);
                        p.printText("         " + printData, true);

                        // A name containing an Arabic code point prints as it is; any other name
                        // is printed byte-reversed.
                        if (isProbablyArabic(billerName))
                            p.printText(billerName, true);
                        else
                            p.printText(reverse(billerName), true);

                        // This receipt prints phone then governorate, the reverse of the gov-phone
                        // order on the Bluetooth receipt.
                        p.printText(" رقم التليفون : " + phone + "-" + gov, true);

                        p.printText(" قيمة الفاتورة : " + Amount, true);

                        p.printText(" اجمالي التكلفة : " + TotalAmount, true);


                        // Printed only when the id is not the text "null".
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);

                        p.printText("-------------------------------", true);
                        p.printText("الوقت" + "                       " + timee, true);
                        p.printText("التاريخ" + "                 " + datee, true);
                        String printName = centerName;

                        p.printText("اسم المركز : " + printName, true);

                        p.printText("-------------------------------", true);

                        p.printText("             خدمة العملاء", true);
                        // The phone and web lines are byte-reversed like the non-Arabic names
                        // above.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.novapay.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    } else
                        return "Low baterry";
                    break;
                case 2:
                    progress.Diaolg_erro(Internet_bills_pay.this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception e) {
            progress.Diaolg_erro(Internet_bills_pay.this);
            Log.e("**err", e.toString());
        }

        // Reached after a successful print, after an unknown paper status, and after any exception
        // while printing.
        Intent i = new Intent(Internet_bills_pay.this, Result.class);
        i.putExtra("keyR", "4");
        i.putExtra("typeR", Title);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }

    public String GetCurrentDate() {
        Date date = new Date();
        long time = date.getTime();
        // Locale.US keeps Western digits, whatever default locale loadLanguage has set.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(time);
    }

    public String GetCurrentTime() {
        Date date = new Date();
        long time = date.getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormat.format(time);
    }

    /**
     * Reverses the bytes of the platform-default encoding. For one-byte characters this reverses
     * the text, so "123" becomes "321".
     */
    public String reverse(String in) {
        byte[] bs = in.getBytes();
        byte[] out = new byte[bs.length];
        for (int i = 0; i < bs.length; i++) {
            out[i] = bs[bs.length - i - 1];
        }
        return new String(out);
    }

    public void printPhoto(int image) {
        try {

            // The image is decoded from app resources. A null bitmap only logs, so the receipt
            // goes on without its logo.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), image);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                // Sends the converted bitmap bytes with the bitmap's own pixel width and height.
                p.printImage(command, w, h);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Posts the user id and token to the account endpoint. A reply without "status" is the normal
     * case, handled in the catch as in serviceCost. The balance read there is shown and cached in
     * preferences.
     */
    private void getPoints(final String id, final String tooken) {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", id);
            jsonObject.put("tooken", tooken);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.novapay.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The same expired-session text as in the cost replies triggers the same
                    // logout to Login.
                    if (response.getString("status").equals("tookeen not found")) {
                        progress.HideProgressDialog();

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent i = new Intent(Internet_bills_pay.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);

                    } else {
                        Toast.makeText(Internet_bills_pay.this, "there exists error", Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                    }
                } catch (JSONException e) {

                    try {

                        // The key "cridet1" is read as spelled. The cached value is what
                        // serviceCostWe compares with the amount before showing pay.
                        String cridet = String.valueOf(response.getDouble("cridet1"));

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("credit", cridet).apply();
                        t_credit.setText(cridet);

                        progress.HideProgressDialog();
                        Log.e("**credit**", cridet);
                    } catch (JSONException e1) {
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
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // No retry policy is set here, so Volley's default timeout and retries apply.
        requestQueue.add(objectRequest);
    }

    /**
     * Returns true as soon as any code point falls in U+0600 to U+06E0. Surrogate pairs are
     * stepped over as one code point. "Ali" gives false; an empty string gives false.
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
     * Reprices a voucher renewal with the amount the inquiry returned instead of the Amount field.
     * It uses the same status-missing success path as the one-argument version. It also updates
     * ServiceCost, Commission and TotalAmount, which tedatePay_renew sends.
     */
    public void serviceCost(final String serviceid, final String amount) {

        JSONObject jsonObjectRequeset = new JSONObject();
        try {
            jsonObjectRequeset.put("usid", userID);
            jsonObjectRequeset.put("Amount", amount);
            jsonObjectRequeset.put("ServiceID", serviceid);
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.novapay.example//api/servicesapi/getserviceCost/" + token, jsonObjectRequeset, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("** response service", response.toString());
                        if (response.getString("status").equals("tookeen not found")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(Internet_bills_pay.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                            progress.HideProgressDialog();

                        } else {
                            progress.HideProgressDialog();

                            Toast.makeText(Internet_bills_pay.this, "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                        try {
                            double Service_Cost = response.getDouble("Cost");
                            ServiceCost = "" + Service_Cost;
                            Commission = "" + response.getDouble("returns");

                            double amo = Double.parseDouble(amount);
                            // Example: amount "150" and Cost 3.0 give TotalAmount "153.0".
                            TotalAmount = "" + (Service_Cost + amo);
                            Total_Amount.setText(TotalAmount);
                            Serv_cost.setText(ServiceCost);

                            // Only the exact text "0" hides pay; any other amount shows it,
                            // including after the apply-voucher click hid it.
                            if (amount.equals("0"))
                                pay.setVisibility(View.GONE);
                            else
                                pay.setVisibility(View.VISIBLE);

                            // Closes the voucher picker once repricing is done, leaving the
                            // repriced bill and pay.
                            linVoucher.setVisibility(View.GONE);
                            btn_enquiryVoucher.setVisibility(View.GONE);
                            progress.HideProgressDialog();

                        } catch (JSONException e2) {

                            progress.HideProgressDialog();

                            Log.e("** err response", e2.toString());
                        }


                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progress.HideProgressDialog();
                    Log.e("** err service", error.toString());
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(Internet_bills_pay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });
            objectRequest.setShouldCache(false);
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0f));
            requestQueue.add(objectRequest);
        } catch (JSONException e) {

            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    //for we
    private void setPackagesWe(JSONArray package_id_title) {
        // Builds the package titles that the list adapter shows. Each array element must be a JSON
        // string; elements that cannot be read are logged and left out.
        ArrayList<String> s = new ArrayList<>();
        for (int i = 0;
        i < package_id_title.length(); i++) {
            try {
                s.add((String) package_id_title.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        adapter_packages_we adapter =
        new adapter_packages_we(s, Internet_bills_pay.this);

        // A vertical linear list, one row per package title.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Internet_bills_pay.this);
        recyclePackages.setLayoutManager(mLayoutManager);
        recyclePackages.setAdapter(adapter);

    }
}
