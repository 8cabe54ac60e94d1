/*
 * Runs a donation screen: it loads the donation types offered by one service provider, asks the
 * server to price a typed amount, shows that quote, pays it and prints a receipt. On start
 * getTypes fills the spinner. The enquiry button then calls inquiry, and the quote dialog's send
 * button calls payDonation. A successful payment prints either through the Printer singleton p
 * (printReciept2) or through a chosen Bluetooth printer (printProcess, then mHandler, then
 * printReciept). The quote amounts, phone number and chosen type live in fields between these
 * asynchronous steps, so each step reads what the previous response stored. One shared
 * progressDialog is shown before each request and hidden in its callbacks.
 */
package com.quariro.amany.target.activities.Donation;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.DonationModel;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Donations2Enquiry extends AppCompatActivity {
    EditText editTextAount, editTextPhone;
    Spinner spinnerTypes;
    Button btnEnquiry;
    Toolbar toolbar;
    SharedPreferences preferences;
    RequestQueue requestQueue;
    /**
     * ServiceId is fixed at 183 and goes into both the quote and payment bodies. The type picked
     * in the spinner travels separately, as cType in the payment URL.
     */
    String ServiceProviderID, ServiceProviderName, token, userID, ServiceId = "183", numberPhone;
    TextView textViewName, txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    progressDialog progress;
    LinearLayout linProgressDonation;
    ArrayList<String> arrayListTypesString;
    ArrayList<DonationModel> arrayListDonationModel;
    Locale locale;
    /**
     * Filled from the quote response in inquiry and read later by payDonation and both receipt
     * builders, so they always hold the most recent quote. cType stays empty until the enquiry
     * button picks a type.
     */
    String valueCharge, Commision, ServiceCost, TotalAmount, operationID, cType = "", ServiceName;
    Button sendRequest;
    Dialog myDialog;

    /**
     * Receipt labels set in assign; printReciept draws each one beside its matching value.
     */
    String time, date,ph,valueCh,air,totalach,header;

    private AlertDialog alertDialog;
    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    private String[] dialogList;
    /**
     * Parallel ten-slot arrays filled by printProcess. Index i of bD and name describe the same
     * matching paired device, so the position tapped in the device list maps straight back to that
     * index.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    /**
     * The Printer singleton, used by printReciept2 and printPhoto when the printer type is
     * wireless.
     */
    Printer p = Printer.getInstance();
    /**
     * Printer choice read in assign from the printer_shared preferences, defaulting to wireless.
     * payDonation prints only for wireless or bluetooth.
     */
    String type;
    private PrintGraphics pg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donation2_enquiry);
        // init binds the views and, through assign, may start the type request. Listeners are
        // attached only afterwards, once every view reference exists.
        init();
        onClick();
    }

    private void init() {
        editTextAount = findViewById(R.id.DonationValue);
        editTextPhone = findViewById(R.id.userPhone);
        spinnerTypes = findViewById(R.id.spinnerDonationType);
        btnEnquiry = findViewById(R.id.donation_inq);
        toolbar = findViewById(R.id.toolbar_donation2);
        linProgressDonation = findViewById(R.id.linProgressDonation);
        textViewName = findViewById(R.id.donationName);
        assign();
    }

    private void assign() {
        // One queue serves the type and quote requests; payDonation builds its own.
        requestQueue = Volley.newRequestQueue(this);
        progress = new progressDialog(this);
        ServiceProviderID = getIntent().getStringExtra("ServiceProviderID");
        ServiceProviderName = getIntent().getStringExtra("ServiceProviderName");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Token and user ID fall back to "0" when nothing is stored, and are sent as they are in
        // every request.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        textViewName.setText(ServiceProviderName);
        // Types are requested only when online; offline, a toast is shown and the spinner gets no
        // adapter.
        if (AppStatus.getInstance(this.getApplicationContext()).isOnline()) {
            getTypes();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
        // This local variable shadows the field, so the field still refers to userinfo.
        SharedPreferences preferences = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = preferences.getString("printerType", "wireless");

        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة التبرع";
        totalach = "اجمالي التكلفة";
        air = "خدمة التبرعات";
        header = "نوفا للدفع الالكترونى";
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation opens Donations2 instead of simply finishing this screen.
                Intent intent = new Intent(Donations2Enquiry.this, Donations2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(Donations2Enquiry.this.getApplicationContext()).isOnline()) {

                    // Both fields must be non-empty and a type chosen. The amount is passed on as
                    // typed, without numeric validation.
                    if (!editTextAount.getText().toString().isEmpty() && !editTextPhone.getText().toString().isEmpty()
                            && spinnerTypes.getSelectedItemPosition() >= 0) {
                        // The spinner position indexes arrayListDonationModel directly, because
                        // getTypes adds to it and to the spinner's name list in the same order.
                        int posis = spinnerTypes.getSelectedItemPosition();
                        cType = arrayListDonationModel.get(posis).getServiceId();
                        ServiceName = arrayListDonationModel.get(posis).getName();
                        Log.e("** ctype", cType);
                        numberPhone = editTextPhone.getText().toString();
                        // Shown here and hidden in inquiry's callbacks.
                        progress.ShowProgressDialog(true);
                        inquiry(editTextAount.getText().toString());
                    } else {
                        Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void inquiry(String s) {
        // The amount travels in the query string, while the agent credentials and the fixed
        // ServiceId go in the JSON body.
        String url = "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + s;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The Response field picks the branch: "Success" carries the quote and "Error"
                    // carries a Message. Any other value matches neither branch.
                    String response1 = response.getString("Response");
                    if (response1.equals("Success")) {
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // getBoolean throws JSONException when the field is absent, which lands in
                        // the catch below and hides the progress.
                        Boolean balancePayable = response.getBoolean("BalancePayable");


                        // A fresh dialog is inflated for each quote, and the text view and button
                        // fields are rebound to it every time.
                        myDialog = new Dialog(Donations2Enquiry.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();


                        // When the balance is not payable, the quote still shows but the send
                        // button is hidden, so nothing can be paid from this dialog.
                        if (!balancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(Donations2Enquiry.this.getApplicationContext()).isOnline()) {
                                    // Disabling the button before dismissing keeps a second tap
                                    // from starting another payment.
                                    sendRequest.setEnabled(false);
                                    // Shown again here for the payment; payDonation's callbacks
                                    // hide it.
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    payDonation();
                                } else {
                                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // Hidden only after the quote dialog is on screen.
                        progress.HideProgressDialog();
                    } else if (response1.equals("Error")) {
                        String error = response.getString("Message");
                        // On this exact message, the stored token and ID are overwritten with "x"
                        // and credit with "0", and Login is opened on top of this screen.
                        if (error.equals("Invalied SecretKey")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(Donations2Enquiry.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Donations2Enquiry.this, error, Toast.LENGTH_LONG).show();
                            progress.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err enq", error.toString());
                // The classes are compared exactly, so any subclass of TimeoutError or ServerError
                // gets the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });

        // 40-second timeout with zero backoff. Volley allows a retry only while its retry count is
        // at most the maximum, so -1 means no retry after a timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                40000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void payDonation() {
        // A separate queue is created for each payment.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceId);
            // The number typed by the user goes in Phone; CustomerPhone is always sent empty.
            jsonObject.put("Phone", numberPhone);
            jsonObject.put("CustomerPhone", "");
            // The amounts come unchanged from the last quote response: AmountInServiceProvider,
            // EndUserPay as ActualAmount, and Commission.
            jsonObject.put("AmountInServiceProvider", valueCharge);
            jsonObject.put("ActualAmount", TotalAmount);
            jsonObject.put("Commission", Commision);
            // For example, provider "A" and type "B" give the note "A-B".
            jsonObject.put("Note", ServiceProviderName + "-" + ServiceName);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        // The spinner's ServiceId picked at enquiry time goes into the URL as cType.
        String url = "https://www.payments.example//api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String s = response.getString("Response");
                    if (s.equals("Success")) {
                        String msg = response.getString("Message");
                        // The invoice ID is kept in operationID.
                        operationID = response.getString("InvoiceId");
                        progress.HideProgressDialog();
                        Toast.makeText(Donations2Enquiry.this, msg, Toast.LENGTH_LONG).show();

                        // The stored printer type decides the path. Any value other than wireless
                        // or bluetooth prints nothing.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (s.equals("Error")) {
                        String error = response.getString("Message");
                        // Same reset of stored credentials as in inquiry, but the flags start
                        // Login in a fresh task that replaces this one.
                        if (error.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(Donations2Enquiry.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(Donations2Enquiry.this, error, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        }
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
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Payment waits up to 120 seconds, again with no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                0.0f));
        requestQueue.add(jsonObjectRequest);

    }

    private void getTypes() {
        // Provider ID, token and user ID are path segments of a GET request, so no body is sent.
        String url = "https://www.payments.example/api/InqueryMobServices/ServiceInDonations/" + ServiceProviderID + "/" + token + "/" + userID;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** res", response.toString());
                // Both lists are recreated on every response before parsing begins.
                arrayListDonationModel = new ArrayList<>();
                arrayListTypesString = new ArrayList<>();
                try {
                    String s = response.getString("Response");
                    if (s.equals("Success")) {
                        JSONArray jsonArray = response.getJSONArray("ServiceList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DonationModel donationModel = new DonationModel();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            donationModel.setName(jsonObject1.getString("Name"));
                            donationModel.setServiceId(jsonObject1.getString("ServiceId"));
                            arrayListDonationModel.add(donationModel);
                            // The name is added to the spinner list in the same order as its
                            // model, keeping positions aligned.
                            arrayListTypesString.add(jsonObject1.getString("Name"));
                        }
                        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(Donations2Enquiry.this, arrayListTypesString);
                        spinnerTypes.setAdapter(adapter);
                        linProgressDonation.setVisibility(View.GONE);
                    } else {
                        linProgressDonation.setVisibility(View.GONE);
                        Toast.makeText(Donations2Enquiry.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linProgressDonation.setVisibility(View.GONE);
                Log.e("** err types", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Donations2Enquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Applies the stored language by setting the JVM default Locale and updating this activity's
     * resource configuration; for example, "en" selects English resources.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Get language code from the shared preference
     *
     * @return : user language
     */
    private String getLangCode() {
        // Falls back to "ar" when no language has been saved.
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    //wireless printer
    private String printReciept2() {
        // Paper status 0 returns "No paper" and 2 returns "Printing error". Status 1 prints only
        // if voltageCheck passes, and returns "Low baterry" otherwise. Any other status, and any
        // exception, ends with "success".
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {
                        String currentDate = GetCurrentDate();
                        String currentTime = GetCurrentTime();
                        // The selected donation type's name heads the receipt.
                        String idOfBill = ServiceName;
                        // The logo is printed before any text, through printPhoto.
                        printPhoto(R.drawable.logo_machine);
                        //reciech header
                        p.printText("  "+idOfBill, true);
                        p.printText("  ", true);

                        //data
                        p.printText(" قيمة التبرع : " + TotalAmount, true);

                        // The amount printed above is TotalAmount, the EndUserPay value from the
                        // quote, followed by the phone typed by the user.
                        p.printText(" رقم التليفون : " + numberPhone, true);
                        p.printText("--------------------------------", true);
                        // Each label and its value share one text line, separated by padding
                        // spaces.
                        p.printText("الوقت" + "                       " + currentTime, true);
                        p.printText("التاريخ" + "                 " + currentDate, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The customer-service phone and the website text pass through reverse
                        // before printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);

                        // Three empty lines follow the footer.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    } else {
                        return "Low baterry";
                    }
                    break;

                case 2:
                    return "Printing error";


            }

        } catch (Exception ex) {
            Log.e("**err", ex.toString());
        }
        return "success";

    }


    /**
     * Shows progress, lists paired Bluetooth devices whose names match, and opens the one the user
     * taps. The outcome then arrives in mHandler, which prints. Progress is hidden on cancel, on
     * failure, or by the handler.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int i = 0;
        try {
            // getDefaultAdapter returns null on a device without Bluetooth. The call below then
            // throws; the catch handles it and i stays 0.
            bAdapter = BluetoothAdapter.getDefaultAdapter();

            Set<BluetoothDevice> pairedDevices;
            pairedDevices = bAdapter.getBondedDevices();

            for (BluetoothDevice bt : pairedDevices) {

                bDevice = bt;
                address[i] = bDevice.getAddress();
                // Only names containing POS or Razy are kept, and i advances only for those, so bD
                // and name stay packed from slot 0.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }
                // Stops at ten matches so the ten-slot arrays are never overrun.
                if (i == 10) {
                    break;
                }

            }
        } catch (Exception ex) {
            progress.HideProgressDialog();
        }
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            // The list shows exactly the i matched names, in the same order as bD.
            dialogList = new String[i];
            for (int l = 0; l < i; l++) {
                dialogList[l] = this.name[l];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the list hides the progress that printProcess showed.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface p1) {
                    progress.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS") || name[which].contains("Razy")) {
                            // The printer is set to TIII with GBK encoding and given mHandler, so
                            // openConnection reports its result as messages to that handler.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(Donations2Enquiry.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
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
            // 100 only shows a toast. 101 prints, schedules the close and clears the fields. 103
            // returns to Home with the task cleared. 102 finishes this screen. Any other value is
            // ignored.
            switch (msg.what) {
                case 100:
                    Toast.makeText(Donations2Enquiry.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(Donations2Enquiry.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The Bluetooth receipt is built as images by printReciept, not
                        // printReciept2.
                        printReciept();
                        // The close is posted to run ten seconds later so the printer can finish
                        // the queued images before the connection is closed; the screen stays
                        // responsive for that whole time.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // This clears every EditText under the decor view, found recursively, so
                        // the amount and phone fields are empty for the next donation once the
                        // receipt has been sent.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception ex) {
                        // An exception while printing shows an info dialog and hides the progress.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 103:
                    Toast.makeText(Donations2Enquiry.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(Donations2Enquiry.this, Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
                case 102:
                    Toast.makeText(Donations2Enquiry.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    finish();
                    break;

                default:
                    break;
            }
        }

    };


    /**
     * Shows a message that can be closed only with its done button. It reuses the alertDialog
     * field, replacing any reference to the device list dialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first. Containers are recursed into first, and every EditText
     * found is emptied.
     */
    public void findEdits(ViewGroup ll) {
        for (int i = 0; i < ll.getChildCount(); i++) {
            View viewInsideViewGroup = ll.getChildAt(i);
            if (viewInsideViewGroup instanceof ViewGroup) {
                findEdits((ViewGroup) viewInsideViewGroup);
            } else if (viewInsideViewGroup instanceof EditText) {
                EditText editText = (EditText) viewInsideViewGroup;
                editText.setText("");
            }
        }
    }

    /**
     * Draws the receipt onto two 576-pixel-wide canvases and sends each one as an image. Labels
     * sit near the right and values at x 5 or 0, on rows 35 pixels apart. Nothing is printed when
     * mPrinter is null, yet "success" is still returned.
     */
    public String printReciept() {
        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The logo starts at y -50, so its top is cut off by the canvas edge.
            pg.drawImage(90, -50, Donations2Enquiry.this, R.drawable.logo_blutooth);
            pg.initPaint2();
            // initPaint2 is used for the header and the service title; initPaint for everything
            // else.
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, currentTime);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, currentDate);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(125, 340, air);
            pg.drawText(110, 375, "");
            pg.initPaint();
            pg.drawText(5, 425, numberPhone);
            pg.drawText(285, 425, ph);

            // Only TotalAmount is printed, not the base amount or commission.
            pg.drawText(5, 460, "" + TotalAmount);
            pg.drawText(275, 460, totalach);
            pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 530, "خدمة العملاء");
            //رقم العملاء
            mPrinter.printImage(pg.getCanvasImage());
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

    public String GetCurrentDate() {
        Date now = new Date();
        // Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the default locale is.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        return formatter.format(now.getTime());
    }

    public String GetCurrentTime() {
        Date now = new Date();
        // 24-hour hours and minutes, for example 14:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(now);
    }

    public String reverse(String s) {
        // Reverses the default-charset bytes of the string, so "12345" becomes "54321".
        byte[] dest = s.getBytes();
        byte[] reversed = new byte[dest.length];
        for (int i = 0; i < dest.length; i++) {
            reversed[i] = dest[dest.length - i - 1];
        }
        return new String(reversed);
    }

    public void printPhoto(int resId) {
        try {
            // Decodes the drawable into a bitmap. Utils.decodeBitmap turns it into bytes, which
            // are sent with the bitmap's width and height. A null bitmap is only logged.
            Bitmap ds = BitmapFactory.decodeResource(Donations2Enquiry.this.getResources(), resId);
            if (ds != null) {
                byte[] data = Utils.decodeBitmap(ds);
                int height = ds.getHeight();
                int width = ds.getWidth();
                p.printImage(data, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

}
