/*
 * Shows an internet bill passed in through the launching Intent, lets the user quote a different
 * amount, pays it and prints a receipt. onCreate runs init, which calls assign, then getIntentData
 * and displayData in a chain, and then onClick wires the buttons. An inquiry posts the typed
 * amount to the service-cost endpoint through Volley and refreshes the Amount, Commission and
 * TotalAmount fields. Pay sends those same fields through the Retrofit service. On success the
 * printerType preference picks either the Printer singleton (printReciept2) or a paired Bluetooth
 * printer (printProcess). The Bluetooth printer reports its connection state back through
 * mHandler, and message 101 there draws the receipt with printReciept.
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
import android.widget.LinearLayout;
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
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.adapter.adapter_packages_we;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class WePayment extends AppCompatActivity {
    /**
     * Receives connection events from the BluetoothPrinter that printProcess hands it through
     * setHandler. The no-argument Handler binds to the looper of the thread that builds the
     * activity, the main thread, so the Toasts and dialogs below run on the UI thread.
     */
    public final Handler mHandler = new Handler() {
        @SuppressLint("WrongConstant")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 101 is the connected case: the receipt is drawn and sent only now, because
                // mPrinter cannot take images before its connection opens.
                case 101:
                    try {
                        Toast.makeText(WePayment.this,"تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();

                        // The close is posted to run 10 seconds later, giving the printer time to
                        // receive the image. The UI stays responsive meanwhile.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Walks the whole window view tree and blanks every EditText, so the typed
                        // amount in textWeBill is cleared after printing.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception ex) {
                        // Any exception while drawing or sending lands here; the dialog's button
                        // then also shows the generic error dialog.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                // 102 is the failure case: the progress dialog is hidden, the error dialog is
                // shown and the activity finishes without a receipt.
                case 102:
                    Toast.makeText(WePayment.this,"فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(WePayment.this);
                    finish();
                    break;
                // 103 leads to the same Result screen, with keyR "4" and the bill title, that
                // printReciept2 opens after the other printer type prints.
                case 103:
                    Toast.makeText(WePayment.this,"انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Clearing the task and top keeps the back stack from returning into this
                    // payment screen after the bill is paid.
                    Intent i = new Intent(WePayment.this, Result.class);
                    i.putExtra("keyR", "4");
                    i.putExtra("typeR", Title);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    progress.HideProgressDialog();

                    break;
                // 100 only shows a Toast; the progress dialog from printProcess stays up until
                // 101, 102 or 103 arrives.
                case 100:
                    Toast.makeText(WePayment.this,"جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }
        }
    };
    private Toolbar toolbar;
    private TextView t_credit, amount, name_t, Serv_cost, Comm_Cost, Total_Amount;
    private Button pay, inquiry;
    private LinearLayout linBill, layoutPackages, layoutWe;
    private RecyclerView recyclePackages;
    private EditText textWeBill;
    private TextView offerName, price, startBill, endBill, total, used, result, creditPackage, status;
    private Button updateBill;
    private LinearLayout layoutDetailsNewWe;
    /**
     * Bill values kept as the strings the Intent and the inquiry response supply. Amount,
     * Commission and TotalAmount are overwritten by a successful inquiry, and payBillRetrofit
     * sends whatever they hold at that moment.
     */
    private String Amount, ServiceCost, Commission, TotalAmount, mobNum, phone, gov, serviceID, userID, token, Title, centerName, NoteTheDateOfPayment;
    private SharedPreferences preferences;
    private progressDialog progress;
    /**
     * Arabic receipt labels set in assign. printReciept reads these fields with this.time and
     * this.date, while its locals of the same names hold the current time and date.
     * payBillRetrofit replaces ph with the joined number.
     */
    private String time, date, ph, valueCh, totalach, air, header, type;
    private AlertDialog alertDialog;
    /**
     * bD, address and name are parallel arrays of 10 slots filled by printProcess. Index i of bD
     * and name belong to the i-th matching paired printer.
     */
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    private String address[] = new String[10];
    /**
     * Created only when a device is picked in printProcess. It stays null for the wireless printer
     * type, which is why the handler and printReciept check it.
     */
    private BluetoothPrinter mPrinter = null;
    // array of strings to store names of all devices
    private String name[] = new String[10];
    /**
     * Printer singleton used only by the wireless path in printReciept2 and printPhoto.
     */
    private Printer printer = Printer.getInstance();
    private String billerName = "";
    /**
     * Starts empty and is set from the invoice id only on a successful payment. Receipts skip the
     * operation line only when it holds the text "null".
     */
    private String operationID = "";
    /**
     * Service id sent with the cost inquiry in serviceCostWe; the payment call uses serviceID
     * instead.
     */
    private String NewServiceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_payment);
        // init must run before onClick, because onClick attaches listeners to the views that init
        // looks up.
        init();
        onClick();

    }

    private void init() {
        toolbar = findViewById(R.id.bill_info_toolbar);
        t_credit = findViewById(R.id.creditUser_info);
        pay = findViewById(R.id.paybill);
        amount = findViewById(R.id.bill_amount);
        name_t = findViewById(R.id.client_name);
        Serv_cost = findViewById(R.id.serv_cost);
        Comm_Cost = findViewById(R.id.comm_cost);
        Total_Amount = findViewById(R.id.total_amount);
        linBill = findViewById(R.id.linBill);
        textWeBill = findViewById(R.id.textWeBill);
        layoutPackages = findViewById(R.id.layoutPackages);
        recyclePackages = findViewById(R.id.recyclePackages);
        updateBill = findViewById(R.id.updateBill);
        inquiry = findViewById(R.id.inquiry);
        offerName = findViewById(R.id.offerName);
        price = findViewById(R.id.price);
        startBill = findViewById(R.id.startBill);
        endBill = findViewById(R.id.endBill);
        total = findViewById(R.id.total);
        used = findViewById(R.id.used);
        result = findViewById(R.id.result);
        creditPackage = findViewById(R.id.creditPackage);
        status = findViewById(R.id.status);
        layoutDetailsNewWe = findViewById(R.id.detailsNewWe);
        layoutWe = findViewById(R.id.layoutWe);
        // assign, and through it getIntentData and displayData, runs only after every findViewById
        // above, since those steps write into the views.
        assign();
    }

    private void assign() {
        progress = new progressDialog(this);
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة فواتير انترنت";
        header = "ألفا للدفع الالكتروني";
        // Chooses the print path after payment: "wireless" (the default when unset) uses
        // printReciept2, and "bluetooth" uses printProcess. Any other value prints nothing.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");


        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing keys fall back to "0"; these credentials go into every request this screen
        // sends.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        api a = new api(this);
        // The api helper receives the credit TextView as well as the credentials, and its returned
        // string is shown at once.
        String credit = a.getCredit(userID, token, t_credit);
        t_credit.setText(credit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.billinfo);
        toolbar.setTitleTextColor(Color.WHITE);
        // Only "en" gets the left arrow. The default "ar" and any other code get the right arrow,
        // which suits right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        getIntentData();

    }

    private void getIntentData() {
        Amount = getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        TotalAmount = getIntent().getStringExtra("EndUserPay");
        phone = getIntent().getStringExtra("phone");
        gov = getIntent().getStringExtra("gov");
        serviceID = getIntent().getStringExtra("serviceID");
        Title = getIntent().getStringExtra("Title");
        boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        mobNum = getIntent().getStringExtra("mobNum");
        NoteTheDateOfPayment = getIntent().getStringExtra("NoteTheDateOfPayment");

        // The pay button shows only when the launcher passes BalancePayable true; a missing extra
        // counts as false.
        if (BalancePayable == false) {
            pay.setVisibility(View.GONE);
        } else {
            pay.setVisibility(View.VISIBLE);
        }

        Log.e("** commisson", Commission);
        displayData();
    }

    private void displayData() {
        // billerName and NewServiceId are read here rather than in getIntentData, but before any
        // button can use them.
        billerName = getIntent().getStringExtra("Name");
        NewServiceId = getIntent().getStringExtra("NewServiceId");
        // Service "195" carries extra WE details (status, remaining credit, offers, current
        // package). Service "3" hides that whole block.
        if (serviceID.equals("195")) {
            String statusWe = getIntent().getStringExtra("status");
            String preamount = getIntent().getStringExtra("preamount");

            status.setText(statusWe);
            creditPackage.setText(preamount);

            try {
                // A missing "Offers" extra makes the JSONArray constructor throw. The exception is
                // only logged, so layoutPackages keeps its layout default.
                JSONArray offers = new JSONArray(getIntent().getStringExtra("Offers"));
                if (offers.length() != 0) {
                    layoutPackages.setVisibility(View.VISIBLE);
                    setOffers(offers);
                } else {
                    layoutPackages.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            try {
                // Only element 0 of "packages" is shown. An empty array hides the details block,
                // and a missing key in the object aborts the fill at that point.
                JSONArray packages = new JSONArray(getIntent().getStringExtra("packages"));
                if (packages.length() != 0) {
                    layoutDetailsNewWe.setVisibility(View.VISIBLE);

                    JSONObject obj = packages.getJSONObject(0);
                    // These locals shadow the fields of the same names, so the package price goes
                    // only to the price view. The field Amount still feeds the amount view below.
                    String Amount = obj.getString("Amount");
                    String OfferName = obj.getString("OfferName");
                    String EffectiveTime = obj.getString("EffectiveTime");
                    String ExpireTime = obj.getString("ExpireTime");
                    JSONObject jobj = obj.getJSONObject("Cota");
                    String TotalInitialAmount = jobj.getString("TotalInitialAmount");
                    String Result = jobj.getString("Result");
                    String TotalUnusedAmount = jobj.getString("TotalUnusedAmount");


                    total.setText(TotalInitialAmount);
                    result.setText(Result);
                    // Used quota is initial minus unused, for example 140 and 40 give 100.0, shown
                    // with Java's double text "100.0". Non-numeric text throws
                    // NumberFormatException, which this catch does not handle.
                    double valueUsed = Double.parseDouble(TotalInitialAmount) - Double.parseDouble(TotalUnusedAmount);
                    used.setText(valueUsed + "");
                    price.setText(Amount);
                    offerName.setText(OfferName);
                    startBill.setText(EffectiveTime);
                    endBill.setText(ExpireTime);


                } else {
                    layoutDetailsNewWe.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if (serviceID.equals("3")) {
            // Service "3" has no WE details, so the whole WE section is hidden.
            layoutWe.setVisibility(View.GONE);
        }
        // These views are filled for every service id from the Intent values.
        name_t.setText(billerName);
        amount.setText(Amount);
        Serv_cost.setText(ServiceCost);
        Comm_Cost.setText(Commission);
        Total_Amount.setText(TotalAmount);
        // The update button always starts visible; tapping it switches the screen into the
        // amount-entry mode.
        updateBill.setVisibility(View.VISIBLE);
    }

    private void onClick() {
        // The back arrow restarts the internet-bill category screen with a cleared task instead of
        // popping the stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(WePayment.this, Internet_bills_categories.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        // Pays only when AppStatus reports a connection; otherwise the user just gets a Toast.
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progress.ShowProgressDialog(false);
                    // Disabled so that a second tap cannot send a duplicate payment while the
                    // request is pending.
                    pay.setEnabled(false);
                    // serviceID is the activity field from the Intent, not the NewServiceId that
                    // the inquiry uses.
                    payBillRetrofit(serviceID);

                } else {
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.notConnect_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Accepts whole amounts from 5 upward, for example "05" passes the pattern and parses to
        // 5, while "4" and "5.5" are refused with the validate5 message.
        inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textWeBill.getText().toString().isEmpty()) {
                    // Non-numeric or decimal text and values beyond the int range are refused like
                    // amounts under 5. Any amount of 5 or more goes on to the cost inquiry.
                    if (!textWeBill.getText().toString().matches("[0-9]{1,9}") || Integer.parseInt(textWeBill.getText().toString()) < 5) {
                        Toast.makeText(WePayment.this,
                                getResources().getString(R.string.validate5),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The button and field are locked until serviceCostWe's error listener
                        // unlocks them. On success the inquiry button is hidden instead.
                        inquiry.setEnabled(false);
                        progress.ShowProgressDialog(true);
                        textWeBill.setEnabled(false);
                        serviceCostWe(textWeBill.getText().toString());
                    }
                } else {
                    // Empty input reaches this branch and shows the notConnect_internet string.
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.notConnect_internet),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Switches to entry mode: the fixed amount and bill rows are hidden, pay is hidden until a
        // new quote arrives, and the field is prefilled with the current Amount.
        updateBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Asks the server for the cost of paying amountWe and, on a cost reply, rewrites Amount,
     * Commission and TotalAmount and the matching views. Those new values are what payBillRetrofit
     * later sends.
     */
    public void serviceCostWe(String amountWe) {
        JSONObject params = new JSONObject();
        try {
            params.put("usid", userID);
            params.put("Amount", amountWe);
            // NewServiceId, from the Intent, identifies the service here rather than serviceID.
            params.put("ServiceID", NewServiceId);
            RequestQueue requestQueue;
            // A new RequestQueue is built for each inquiry.
            requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "https://www.payments.example//api/servicesapi/getserviceCost/" + token,
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        Log.e("** response service", jsonObject.toString());
                        // A reply that has a "status" key is an error reply. A cost reply has no
                        // such key, so getString throws and the catch below parses the cost. The
                        // success path therefore runs inside the JSONException handler.
                        String resp = jsonObject.getString("status");
                        // This exact status means the session is gone: the stored token, id and
                        // credit are reset and Login opens on a fresh task.
                        if (resp.equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(WePayment.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            progress.HideProgressDialog();
                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(WePayment.this, "token error", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // Cost reply: "Cost" is the service fee and "returns" the commission. A
                        // reply missing either one only hides the progress dialog.
                        try {
                            double MobCost = jsonObject.getDouble("Cost");
                            double commission = jsonObject.getDouble("returns");
                            // The payer total is fee plus amount, for example Cost 3.5 and amount
                            // "100" give TotalAmount "103.5". The commission is not added.
                            double userpay = MobCost + Double.parseDouble(amountWe);
                            TotalAmount = userpay + "";
                            Amount = amountWe;
                            Commission = commission + "";
                            amount.setText(Amount);
                            Serv_cost.setText(MobCost + "");
                            Comm_Cost.setText(Commission + "");
                            Total_Amount.setText(TotalAmount + "");
                            linBill.setVisibility(View.VISIBLE);
                            inquiry.setVisibility(View.GONE);

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Reads the credit cached in preferences, defaulting to "0", rather
                            // than asking the server.
                            double mycredit = Double.parseDouble(preferences.getString("credit", "0"));
                            // A zero amount hides pay. Otherwise pay appears only when credit is
                            // strictly above Amount, so credit 100 against amount "100" gives the
                            // not-enough-credit Toast and pay stays hidden.
                            if (Amount.equals("0")) {
                                pay.setVisibility(View.GONE);
                            } else if (mycredit > Double.parseDouble(Amount)) {
                                pay.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(WePayment.this,
                                        getResources().getString(R.string.notenough_credit), Toast.LENGTH_SHORT).show();
                            }

                            progress.HideProgressDialog();

                        } catch (JSONException e1) {
                            progress.HideProgressDialog();

                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Re-enables the field and button locked by the inquiry click so that the user
                    // can retry.
                    progress.HideProgressDialog();
                    textWeBill.setEnabled(true);
                    inquiry.setEnabled(true);
                    Log.e("** err service", volleyError.toString());
                    // The exact class is compared, so only a TimeoutError itself gets the
                    // connection message; every other error gets try_again.
                    if (volleyError.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(WePayment.this,
                                getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WePayment.this,
                                getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                    }
                }
            });
            // Adding request to request queue
            jsonObjectRequest.setShouldCache(false);
            // A 20-second timeout with a negative retry count means Volley makes no retry after
            // the first attempt, so a payment-cost quote is never re-sent by itself.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
            requestQueue.add(jsonObjectRequest);
        } catch (JSONException e1) {
            // Reached only if building the JSON parameters fails; the request is then never
            // queued.
            e1.printStackTrace();
            progress.HideProgressDialog();

        }

    }

    /**
     * Sends the payment through the Retrofit service using the current bill fields. On "Success"
     * it stores the invoice id and starts the printer path chosen by type.
     */
    private void payBillRetrofit(String serviceID) {
        String noteDate = NoteTheDateOfPayment;
        // Overwrites ph, which assign set to a label, with "gov-phone"; printReciept later draws
        // ph at x 285 beside the same number.
        ph = gov + "-" + phone;
        Service.getService().creatRetrofite().payBill(userID, token, serviceID, ph, mobNum, Amount, TotalAmount, Commission, billerName, noteDate).enqueue(new retrofit2.Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, retrofit2.Response<PayBill> response) {
                Log.e("** response pay", String.valueOf(response.body()));
                progress.HideProgressDialog();
                // Any HTTP error status or an empty body gets the pleaseTryagain Toast without
                // touching the stored credentials.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        String res = response.body().getResponse();
                        // Only "Success" and "Error" are handled; any other response text leaves
                        // the screen as it is after the progress dialog closes.
                        if (res.equals("Success")) {
                            // String.valueOf turns a null invoice id into the text "null", which
                            // both receipt methods test for.
                            operationID = String.valueOf(response.body().getInvoiceId());
                            progress.HideProgressDialog();
                            Toast.makeText(WePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            // The printer type read in assign picks the receipt route.
                            if (type.equals("wireless"))
                                printReciept2();
                            else if (type.equals("bluetooth"))
                                printProcess();
                        } else if (res.equals("Error")) {
                            String code = response.body().getMessage();
                            // The match is exact, including the trailing space, so any other
                            // message text is shown as a Toast instead of logging out.
                            if (code.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(WePayment.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                Toast.makeText(WePayment.this, code, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }
                        }
                    } else {
                        progress.HideProgressDialog();
                        Toast.makeText(WePayment.this,
                                getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }
                } else {
                    progress.HideProgressDialog();
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err pay", t.toString());
                progress.HideProgressDialog();
                // t is the Retrofit failure, so it is matched by instanceof: a socket timeout gets
                // notConnect and everything else falls through to try_again.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
    }

    /**
     * Sets the JVM default locale and pushes it into the resource configuration, so strings
     * resolve in the language stored under "key_lang".
     */
    private void loadLanguage() {
        String langCode = getLangCode(); // you will get Language code here
        Locale locale = new Locale(langCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * Falls back to "ar" when no language has been chosen.
     */
    private String getLangCode() {
        SharedPreferences pref = getSharedPreferences("lang", MODE_PRIVATE);
        return pref.getString("key_lang", "ar");
    }

    /**
     * Lists paired Bluetooth devices whose names contain one of the accepted printer tags and lets
     * the user pick one. Picking opens a connection whose outcome arrives as a message to
     * mHandler.
     */
    public void printProcess() {
        // The progress dialog stays up until mHandler, the cancel listener or an error path hides
        // it.
        progress.ShowProgressDialog(false);

        // variable to keep count of paired devices
        int ipaired = 0;

        // Any failure while listing bonded devices, such as no adapter being present, shows the
        // error dialog and leaves ipaired at 0.
        try {
            // get the paired devices and add it to the list
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter()
                    .getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                // address is written for every bonded device, matching or not, at the current
                // count, so a later device can overwrite an entry.
                address[ipaired] = device.getAddress();
                // Only names containing POS, Razy, T12, RM, TIII or AB are kept, and the matches
                // fill slots 0 to 9 in order.
                if (device.getName().trim().contains("POS")
                        || device.getName().trim().contains("Razy")
                        || device.getName().trim().contains("T12")
                        || device.getName().trim().contains("RM")
                        || device.getName().trim().contains("TIII")
                        || device.getName().trim().contains("AB")) {

                    name[ipaired] = device.getName();
                    bD[ipaired] = device;
                    ipaired++;
                }

                // Stops at 10 matches because the three arrays have 10 slots; an eleventh match
                // would overflow them.
                if (ipaired == 10) {
                    break;
                }

            }

        } catch (Exception ex) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(this);
        }

        // With no matching printer the user gets the not-found dialog and no connection is tried.
        if (ipaired == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();

            return;
        }

        // Copies just the filled names, since the dialog list must not contain null entries from
        // unused slots.
        String[] DevList = new String[ipaired];
        for (int i = 0; i < ipaired; i++) {
            DevList[i] = name[i];
        }

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(getResources().getString(R.string.pairedDevices));

        // Dismissing the list without a choice only hides the progress dialog.
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        // which is the list index, and it lines up with name and bD because DevList was copied
        // from the same slots.
        ab.setItems(DevList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {

                    // Repeats the name filter before connecting, so only a tagged device is
                    // opened.
                    if (name[which].contains("POS")
                            || name[which].contains("Razy")
                            || name[which].contains("T12")
                            || name[which].contains("RM")
                            || name[which].contains("TIII")
                            || name[which].contains("AB")) {
                        // Every chosen printer is driven as the TIII type with GBK encoding, and
                        // mHandler receives its connection messages.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        // Opening happens asynchronously from the user's view: the result comes
                        // back as handler message 101, 102 or 103.
                        mPrinter.openConnection();
                    }
                } catch (Exception ex) {

                    progress.HideProgressDialog();
                    progress.Diaolg_erro(WePayment.this);
                }

            }
        });

        // alertDialog is shared with Infodialog, so it holds whichever dialog was created last.
        alertDialog = ab.create();
        alertDialog.show();

    }

    /**
     * Shows a non-cancelable message; its button closes it and then shows the general error
     * dialog.
     */
    public void Infodialog(String err) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(err);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progress.Diaolg_erro(WePayment.this);
            }
        });

        alertDialog = builder.create();
        // Not cancelable, so the user must tap the button, which also brings up the error dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Descends depth-first through nested ViewGroups and blanks each EditText it meets; a leaf
     * that is neither is skipped.
     */
    public void findEdits(ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = parent.getChildAt(i);
            if (childView instanceof ViewGroup) {
                findEdits((ViewGroup) childView);
            }
            else if (childView instanceof EditText) {
                ((EditText) childView).setText("");

            }
        }
    }

    /**
     * Draws the receipt onto PrintGraphics canvases and sends each one to the Bluetooth printer.
     * It does nothing when mPrinter is null and always returns "success".
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {

            // A fresh PrintGraphics is set up with a 576-wide canvas; every x value below is
            // placed on that width.
            PrintGraphics pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            // The logo's x offset is half of the centred position: for a 576-wide canvas,
            // halfPageWidth is 288, and a 200-wide logo gives (288 - 100) / 2 = 94.
            int halfPageWidth = (pg.getWidth() / 2);
            ///start print
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int h = (halfPageWidth - ((d.getIntrinsicWidth()) / 2)) / 2;
            // v is the running baseline. It starts below the logo's half height plus 15, and each
            // text row moves it down by 30 to 50.
            int v = (d.getIntrinsicHeight() / 2) + 15;
            pg.drawImage(h, 0, this, R.drawable.logo_blutooth);
            // **  Name of Market
            v = v + 105;
            pg.initPaint2();
            pg.drawText(110, v, header);
            v = v + 30;
            pg.initPaint2();
            pg.drawText(100, v, air);
            v = v + 35;
            // Each row draws the value at the left and the Arabic label to its right, suited to
            // right-to-left reading.
            String titleRe = Title;
            pg.drawText(110, v, titleRe);
            v = v + 50;
            pg.initPaint();
            String userName = billerName;
            String userNameAr = userName;
            pg.initPaint3();
            pg.drawText(5, v, userNameAr);
            pg.initPaint();
            v = v + 40;
            pg.drawText(5, v, gov+"-"+phone);
            // Draws ph, which after a payment holds the same "gov-phone" number drawn at x 5.
            pg.drawText(285, v, ph);
            v = v + 35;
            pg.drawText(5, v, Amount);
            pg.drawText(280, v, valueCh);
            v = v + 35;
            pg.drawText(5, v, "" + TotalAmount);
            pg.drawText(270, v, totalach);
            v = v + 40;
            // The operation row is left out when the invoice id came back null as the text "null".
            if (!operationID.equals("null")) {
                pg.drawText(5, v, operationID);
                pg.drawText(275, v, "رقم العملية");
                v = v + 50;
            }

            pg.drawText(0, v, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            v = v + 35;
            pg.initPaint();
            // The local time value goes at the left and the label field this.time at the right;
            // the date row follows the same split.
            pg.drawText(5, v, time);
            pg.drawText(325, v, this.time);
            v = v + 35;

            pg.drawText(5, v, date);
            pg.drawText(320, v, this.date);
            v = v + 35;
            pg.drawText(5, v, centerName);
            pg.drawText(250,v,"اسم المركز : ");
            v = v + 35;

            pg.drawText(0, v, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            v =v+35;
            pg.drawText(150,v,"خدمة العملاء");

            v =v+35;
            // Once v reaches 410, the filled canvas is sent and a new one starts at v 35, so the
            // rest of the receipt prints as a separate image.
            if (v >= 410) {

                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                v = 35;
            }
            // Info.phone_print is the support number printed under the customer-service heading.
            pg.drawText(125, v, Info.phone_print);
            v =v+35;
            if (v >= 410) {

                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                v = 35;
            }
            pg.drawText(90, v, "www.payments.example");
            v =v+35;
            // Three empty rows add blank space at the end of the receipt before it leaves the
            // printer.
            pg.drawText(100, v, "");
            v =v+35;
            pg.drawText(100, v, "");
            v =v+35;
            pg.drawText(100, v, "");

            // Sends the last canvas; whether the footer needed a split or not, this is the final
            // image of the receipt.
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

    /**
     * Prints on the wireless printer after checking paper and voltage, then opens the Result
     * screen. The paper states 0 and 2 and low voltage return early with a message and do not
     * navigate.
     */
    private String printReciept2() {
        try {
            // Status 1 is the only printable state; state 0 and state 2 show the error dialog and
            // return at once.
            int status = printer.getPaperStatus();
            switch (status) {
                case 0:
                    progress.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // Printing runs only when voltageCheck passes; otherwise the method returns
                    // "Low baterry" without printing or navigating.
                    boolean voltage = printer.voltageCheck();
                    if (voltage) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        String titleRe = Title;
                        printPhoto(R.drawable.logo_machine);
                        printer.printText("        " + air, true);
                        printer.printText("         " + titleRe, true);
                        // An Arabic name is sent as it is, and any other name is reversed first,
                        // matching how the phone number and site text below are reversed.
                        if (isProbablyArabic(billerName))
                            printer.printText(billerName, true);
                        else
                            printer.printText(reverse(billerName), true);

                        // Here the number is printed as "phone-gov", the reverse of the
                        // "gov-phone" order used in the Bluetooth receipt and in the request.
                        printer.printText(" رقم التليفون : " + phone+"-"+gov, true);
                        printer.printText(" قيمة الفاتورة : " + Amount, true);
                        printer.printText(" اجمالي التكلفة : " + TotalAmount, true);
                        // The operation row is skipped when the invoice id came back null as the
                        // text "null".
                        if (!operationID.equals("null")) {
                            printer.printText(" رقم العملية : " + operationID, true);
                        }
                        printer.printText("-------------------------------", true);
                        printer.printText("الوقت                       " + time, true);
                        printer.printText("التاريخ                 " + date, true);
                        printer.printText("اسم المركز : " + centerName, true);
                        printer.printText("-------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // The support number and site name are byte-reversed before printing, like
                        // a non-Arabic biller name.
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.payments.example"), true);
                        // Three empty lines add blank space at the end of the receipt before it
                        // leaves the printer.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progress.Diaolg_erro(this);
                    return "Printing error";
                // Any other status falls out of the switch and reaches the Result screen without
                // printing.
                default:
                    break;
            }
        } catch (Exception ex) {
            // A thrown exception shows the error dialog but still continues to the Result screen
            // below.
            progress.Diaolg_erro(this);
            String errorMessage = ex.toString();
            Log.e("**err", errorMessage);
        }
        // The same Result screen with keyR "4" is opened after printing, after an unknown status
        // and after an exception.
        Intent i = new Intent(WePayment.this, Result.class);
        i.putExtra("keyR", "4");
        i.putExtra("typeR", Title);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        return "success";
    }

    /**
     * Formats today's date as yyyy-MM-dd. Locale.US keeps the digits Western whatever the device
     * language is.
     */
    public String GetCurrentDate() {
        Date dateNow = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatDate.format(dateNow.getTime());
    }

    /**
     * Formats the current time as 24-hour HH:mm, for example 14:05, with Western digits via
     * Locale.US.
     */
    public String GetCurrentTime() {
        Date dateNow = new Date();
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", Locale.US);
        String formattedTime = formatTime.format(dateNow.getTime());

        return formattedTime;
    }

    /**
     * Reverses the byte order of the string's encoding in the platform default charset, for
     * example "0123" becomes "3210". It works on bytes, not characters.
     */
    public String reverse(String source) {
        byte[] strAsByteArray = source.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        }
        return new String(result);
    }

    /**
     * Decodes a drawable into a bitmap and sends it to the Printer singleton as command bytes from
     * Utils.decodeBitmap with its width and height. A missing resource or any exception is only
     * logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                printer.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Fetches the account credit and, on a credit reply, stores it in preferences and shows it. It
     * uses the same status-versus-JSONException split as serviceCostWe.
     */
    private void getPoints(String usID, String token) {
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(this);
        JSONObject params = new JSONObject();
        try {
            // The keys are "Id" and "tooken"; if building them fails the request is still sent
            // with whatever the params object holds.
            params.put("Id", usID);
            params.put("tooken", token);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, "https://www.payments.example//api/servicesapi/ACCOUNTDATA"
                , params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A reply with "status" is an error; a reply without it throws here and is
                    // parsed as the credit record in the catch.
                    String resp = jsonObject.getString("status");
                    // Same session-lost handling as the inquiry: credentials are reset and Login
                    // opens on a new task.
                    if (resp.equals("tookeen not found")) {
                        progress.HideProgressDialog();
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent i = new Intent(WePayment.this, Login.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    } else {
                        Toast.makeText(WePayment.this, "there exists error",
                                Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    try {
                        // "cridet1" is read as a double and stored as its Java text, for example
                        // 250.0 becomes "250.0". The inquiry later parses that text back.
                        String creditUser = String.valueOf(jsonObject.getDouble("cridet1"));
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("credit", creditUser).apply();
                        t_credit.setText(creditUser);
                        progress.HideProgressDialog();
                        Log.e("**credit**", creditUser);

                    } catch (JSONException e1) {
                        // Logs the first exception e, the one from the status lookup, not e1.
                        String errorMessage = e.toString();
                        Log.e("**err", errorMessage);
                        e.printStackTrace();
                        progress.HideProgressDialog();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Exact-class matching gives timeouts notConnect, server errors err_try and all
                // other failures try_again.
                Log.e("**err", volleyError.toString());
                progress.HideProgressDialog();
                if (volleyError.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (volleyError.getClass().equals(ServerError.class)) {
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WePayment.this,
                            getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });
        // Adding request to request queue
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns true as soon as any code point lies between U+0600 and U+06E0 in the Arabic block.
     * An empty string returns false.
     */
    public static boolean isProbablyArabic(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            // One matching character is enough, so a Latin name containing a single Arabic letter
            // still counts as Arabic.
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            // Advances by the code point's char count, so a surrogate pair is read as one code
            // point, not two halves.
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Fills the offers list from the JSON array, keeping every element whose text form is not
     * "null". Elements are passed as raw JSON values to adapter_packages_we.
     */
    private void setOffers(JSONArray jsonArray) {
        Log.e("** json", jsonArray.toString());
        ArrayList arrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // JSON null entries are dropped, so the adapter receives only real offer entries.
                // A JSONException stops the loop and keeps the entries collected so far.
                if (!jsonArray.get(i).toString().equals("null")) {
                    arrayList.add(jsonArray.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new adapter and LinearLayoutManager are set each time, so the list shows exactly this
        // array's offers.
        adapter_packages_we lineAdpter = new adapter_packages_we(arrayList, this);
        recyclePackages.setLayoutManager(new LinearLayoutManager(this));
        recyclePackages.setAdapter(lineAdpter);

    }

}
