/*
 * Runs a mobile-charge purchase: it loads charge values and card types from a remote API into two
 * spinners, quotes an invoice for the chosen card type and phone number, pays it, and can print a
 * receipt. Control flows assign → getTransactionsValue → getCardType to fill the spinners, then
 * the enquiry button → enquiry → confirmation dialog → pay → print. The quoted amounts that
 * enquiry stores in instance fields are read again by pay and by both receipt builders, so they
 * hold whatever the latest successful quote returned. print picks the built-in printer path
 * (printReciept2 through the Printer singleton) or the Bluetooth path (printProcess, which
 * connects a BluetoothPrinter whose status messages arrive in mHandler and trigger printReciept).
 */
package com.quariro.amany.target.activities.Faka;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.quariro.amany.target.activities.AirCharge.add_contact;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.ServiceList;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.api;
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

/**
 * All transaction state lives in instance fields shared between UI listeners and Volley callbacks;
 * Volley delivers responses on the main thread, so those callbacks touch views directly.
 */
public class ChargeVodafoneMard extends AppCompatActivity {

    private TextView t_credit, txt_bill, txt_commision, txt_serviceCost, txt_totalCost,txt_phone;
    private EditText txtPhone;
    private Button btnEnquiry;
    private Dialog myDialog;
    private SharedPreferences preferences;
    private String userID, token, phoneNum, cType, type;
    private progressDialog progess;
    private Button yes, no;
    /**
     * valueCharge, ServiceCost, Commision and TotalAmount are filled from enquiry's success
     * response and reused in pay's request body and in both receipts; ServiceID is fixed by the
     * constructor and sent as ServiceId and passed on as an intent extra.
     */
    private String ServiceCost, Commision, TotalAmount, valueCharge, ServiceID,valueCh,totalach;
    /**
     * Set from InvoiceId after a successful payment; both receipts leave out the operation-number
     * line when this holds the four-letter text null.
     */
    private String operationID;
    /**
     * Amount of the selected card type, sent as the shhipping_val query parameter of the invoice
     * request.
     */
    private String amount;
    private ImageView contact;
    /**
     * Request code handed to requestPermissions when READ_CONTACTS is not yet granted.
     */
    private static final int Request_User_Contact = 500;

    private LinearLayout layoutProgress,layoutCharge;
    private ArrayList<String> listTypes;
    private ArrayList<String> listValues;
    /**
     * header and ph are drawn by printReciept; its local date and time variables shadow the fields
     * of the same names here.
     */
    private String header, date, time,ph;
    private Spinner spinnerType,spinnerValues;
    /**
     * Kept index-aligned with listTypes, so a spinnerType position maps straight to the
     * ServiceList that supplies amount and cType; both lists are rebuilt on every card-type
     * response.
     */
    private ArrayList<ServiceList> serviceListTypes;
    /**
     * Index-aligned with listValues shown in spinnerValues; each entry's Value is the path segment
     * getCardType requests.
     */
    private ArrayList<ServiceList> serviceListValues;
    private String centerName;
    private Toolbar toolbar;

    public ChargeVodafoneMard() {
        // Set before onCreate, so every request and intent extra built later sees the same service
        // id.
        ServiceID = "291";
    }

    /**
     * Filled by printProcess with matching paired devices; bD and name share indexes with the
     * chooser items, and the size 10 is why printProcess stops after ten matches.
     */
    private final BluetoothDevice bD[] = new BluetoothDevice[10];
    /**
     * Singleton built-in printer used by printReciept2 and printPhoto.
     */
    private final Printer p = Printer.getInstance();


    private AlertDialog alertDialog;

    private final String address[] = new String[10];
    private final String name[] = new String[10];

    /**
     * Stays null until the user picks a device in printProcess; printReciept draws nothing while
     * it is null.
     */
    private BluetoothPrinter mPrinter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_vodafone_mard);

        // init must run before onClick, because the listeners are attached to views that init
        // looks up.
        init();
        onClick();
    }

    private void init() {
        txtPhone = findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = findViewById(R.id.toolbar_item_air_charging);

        btnEnquiry = findViewById(R.id.enquiryCharge);
        t_credit = findViewById(R.id.creditUser);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact= findViewById(R.id.contact);
        spinnerValues= findViewById(R.id.spinnerValues);

        assign();
    }

    private void assign() {

        api api = new api(this);
        progess = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing keys default to "0"; these values go out as AgentId and SecretKey in enquiry and
        // pay, and are overwritten with "x" when the server rejects the key.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        api.getCredit(userID, token,t_credit);

        SharedPreferences sharedPref = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // Defaults to "wireless"; print calls printReciept2 for "wireless", printProcess for
        // "bluetooth", and does nothing on Yes for any other stored value.
        type = sharedPref.getString("printerType", "wireless");

        // Labels drawn on the Bluetooth receipt next to their values.
        header="مثال للدفع الألكترونى";
        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة الشحن";
        totalach="اجمالي التكلفة";


        // When the activity is started with a phoneN extra, the phone field is prefilled with it.
        String phoneN= getIntent().getStringExtra("phoneN");
        if(phoneN!=null){
            txtPhone.setText(phoneN);
        }

        // getLangCode falls back to "ar", so the arrow points right unless "en" is stored.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        // layoutProgress is hidden only by getCardType's callbacks or getTransactionsValue's error
        // callback, so it stays up until card types arrive or a request fails.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getTransactionsValue();


        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

        }
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigates to CategoryFaka with CLEAR_TOP instead of calling finish.
                Intent i= new Intent(ChargeVodafoneMard.this, CategoryFaka.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permission_showContact();
            }
        });

        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) while
                    // spinnerType has no selection, for example before any card types have been
                    // loaded.
                    if (txtPhone.getText().toString().isEmpty() || spinnerType.getSelectedItemPosition() < 0) {

                        Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT)
                                .show();


                    } else {

                        phoneNum = txtPhone.getText().toString();

                        // amount and cType come from the same ServiceList: with Amount "10" and
                        // Value "A", enquiry posts with shhipping_val=10, and pay later uses
                        // cType=A.
                        amount = serviceListTypes.get(spinnerType.getSelectedItemPosition()).getAmount();
                        cType = serviceListTypes.get(spinnerType.getSelectedItemPosition()).getValue();


                        // Every branch of enquiry's response and error callbacks is responsible
                        // for hiding this dialog again.
                        progess.ShowProgressDialog(false);
                        enquiry(amount);


                                }



                } else {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }

        });

        spinnerValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The progress dialog is shown here and hidden by getCardType's success and error
                // paths, because this call passes true.
                progess.ShowProgressDialog(false);

                // Uses the spinner's current position, which is the same as the position argument
                // i here, to find the matching Value for the card-type request.
                String value=serviceListValues.get(spinnerValues.getSelectedItemPosition()).getValue();

                getCardType(value,true);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the card types for one charge value and rebuilds spinnerType from them;
     * statusProgress says whether the caller showed the modal progress dialog, which is true from
     * the spinner listener and false from the initial load.
     */
    private void getCardType(String cardValue,final boolean statusProgress){
        // Volley.newRequestQueue creates and starts a new queue on every call, and each request
        // method here does the same.
        RequestQueue rq = Volley.newRequestQueue(this);

        // The card value is appended as the last path segment without encoding.
        String url = "https://www.payments.example//api/InqueryMobServices/Mard/Vodafone/CardType/" +cardValue;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        layoutProgress.setVisibility(View.GONE);
                        try {


                            // New lists replace the old ones rather than adding to them, keeping
                            // spinner positions and serviceListTypes indexes aligned.
                            serviceListTypes = new ArrayList<>();
                            listTypes = new ArrayList<>();
                            JSONArray jsonArray = response.getJSONArray("ServiceList");


                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                ServiceList serviceList = new ServiceList();

                                // getString throws JSONException when a key is missing, which ends
                                // the loop and skips the adapter update, so spinnerType keeps its
                                // previous items.
                                serviceList.setAmount(jsonObject.getString("Amount"));
                                serviceList.setKey(jsonObject.getString("Key"));
                                serviceList.setValue(jsonObject.getString("Value"));

                                serviceListTypes.add(serviceList);
                                listTypes.add(jsonObject.getString("Key"));
                            }

                            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ChargeVodafoneMard.this,listTypes);
                            spinnerType.setAdapter(adapter);
                            // The charge form first becomes visible here, so the enquiry button
                            // cannot be reached before a card-type list has loaded once.
                            layoutCharge.setVisibility(View.VISIBLE);


                                    // On a JSON error this line is never reached, and the progress
                                    // dialog shown by the spinner listener stays visible.
                                    if (statusProgress) {
                                        progess.HideProgressDialog();

                                    }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The comparison is on the exact class, so subclasses of TimeoutError or
                // ServerError, like any other error such as NoConnectionError, show the try_again
                // message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                layoutProgress.setVisibility(View.GONE);
                if (statusProgress) {
                    progess.HideProgressDialog();
                }

            }
        });

        // A 90-second timeout; with a maximum retry count of -1, Volley's first retry check (retry
        // count 1 <= -1) fails, so the request is tried once, and backoff 0 keeps the timeout
        // fixed.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                -1,
                0.0f));

        rq.add(jsonObjectRequest);

    }

    /**
     * Loads the list of charge values into spinnerValues, then chains getCardType for the selected
     * value so both spinners are filled on start.
     */
    private void getTransactionsValue(){
        RequestQueue rq = Volley.newRequestQueue(this);



        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.payments.example//api/InqueryMobServices/Mard/Vodafone/ServiceList", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                                serviceListValues = new ArrayList<>();
                                listValues = new ArrayList<>();
                                JSONArray jsonArray = response.getJSONArray("ServiceList");


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    ServiceList serviceList = new ServiceList();

                                    serviceList.setAmount(jsonObject.getString("Amount"));
                                    serviceList.setKey(jsonObject.getString("Key"));
                                    serviceList.setValue(jsonObject.getString("Value"));

                                    serviceListValues.add(serviceList);
                                    listValues.add(jsonObject.getString("Key"));
                                }

                                CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ChargeVodafoneMard.this,listValues);
                               spinnerValues.setAdapter(adapter);


                            // Right after setAdapter the spinner's selected position is normally
                            // 0. An empty ServiceList array leaves nothing to select, so no card
                            // types are asked for.
                            if (serviceListValues.isEmpty()) return;
                            String value=serviceListValues.get(spinnerValues.getSelectedItemPosition()).getValue();

                            // false because this path shows only layoutProgress, not the modal
                            // dialog, so there is nothing for getCardType to hide.
                            getCardType(value,false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("** err", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                layoutProgress.setVisibility(View.GONE);

            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                90000,
                -1,
                0.0f));

        rq.add(jsonObjectRequest);

    }






    /**
     * Posts the agent's credentials and ServiceID with the chosen amount in the query string, and
     * on Success turns the quote into a confirmation dialog whose Yes button leads to pay.
     */
    private void enquiry(String amountValue) {
        RequestQueue rq1 = Volley.newRequestQueue(this);

        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        String url = "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+amountValue;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String status;
                        try {
                            // Only Success and Error are handled; any other Response value ends
                            // the callback with the progress dialog still shown.
                            status = response.getString("Response");
                            if (status.equals("Success")) {

                                // The Message value is read but not kept; the call still throws if
                                // the key is absent, sending control to the catch block.
                                response.getString("Message");
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // When BalancePayable is false, Yes is hidden and No is
                                // relabelled, so the user can only close the quote.
                                boolean balance = response.getBoolean("BalancePayable");

                                // A new Dialog is built for every quote, and the yes/no fields are
                                // rebound to its buttons, so the listeners below act on the latest
                                // dialog.
                                myDialog = new Dialog(ChargeVodafoneMard.this);
                                myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                // requestWindowFeature has to be called before setContentView,
                                // otherwise Android throws an AndroidRuntimeException.
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaolg_aircharge);

                                txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                                txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                                txt_phone = myDialog.findViewById(R.id.phone_number_air);
                                LinearLayout layout= (LinearLayout) myDialog.findViewById(R.id.lin_phone);
                                // The layout's phone row is made visible so the quote shows the
                                // number that will be charged.
                                layout.setVisibility(View.VISIBLE);

                                yes = (Button) myDialog.findViewById(R.id.yes);
                                no = (Button) myDialog.findViewById(R.id.no);

                                txt_bill.setText(valueCharge);
                                txt_totalCost.setText(TotalAmount);
                                txt_commision.setText(Commision);
                                txt_serviceCost.setText(ServiceCost);
                                txt_phone.setVisibility(View.VISIBLE);
                                txt_phone.setText(phoneNum);

                                myDialog.show();
                                if (!balance) {
                                    yes.setVisibility(View.GONE);
                                    no.setText(getResources().getString(R.string.notenough_credit));
                                }
                                yes.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                            // Disabling Yes stops a second tap from starting
                                            // another pay call before the dialog is dismissed.
                                            yes.setEnabled(false);
                                            progess.ShowProgressDialog(false);

                                            myDialog.dismiss();
                                            // pay reads valueCharge, TotalAmount, Commision,
                                            // phoneNum and cType as set by this quote and the
                                            // enquiry click.
                                            pay();

                                        } else {
                                            Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                no.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialog.dismiss();
                                    }
                                });
                                progess.HideProgressDialog();


                            } else if (status.equals("Error")) {

                                String v = response.getString("Message");

                                // The match is exact, including the trailing space; on this path
                                // the stored credentials are replaced with "x", credit is reset to
                                // "0", and Login is opened without hiding the progress dialog.
                                if (v.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo",
                                            MODE_PRIVATE);
                                    // Each apply writes its edit to disk asynchronously; the
                                    // in-memory values change at once.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent loginIntent = new Intent(ChargeVodafoneMard.this, Login.class);
                                    startActivity(loginIntent);

                                } else {
                                    Toast.makeText(ChargeVodafoneMard.this, v, Toast.LENGTH_SHORT).show();
                                    progess.HideProgressDialog();

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 20-second timeout with the same single attempt as the other requests; pay allows 120
        // seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                -1,
                0.0f));

        rq1.add(jsonObjectRequest);

    }

    /**
     * Submits the payment for the last quote: the body combines credentials, the phone number and
     * the quoted amounts, and cType goes in the query; on Success it stores InvoiceId and offers
     * to print.
     */
    private void pay() {
        RequestQueue rq1 = Volley.newRequestQueue(this);

        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
            object.put("Phone", phoneNum);
            // CustomerPhone is always sent as an empty string.
            object.put("CustomerPhone", "");
            object.put("AmountInServiceProvider", valueCharge);
            object.put("ActualAmount", TotalAmount);
            object.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        String url ="https://www.payments.example//api/PaymentMobServices/PayInvoice?cType="+cType;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String status;
                        String msg;
                        try {
                            Log.e("** response pay", response.toString());

                            status = response.getString("Response");
                            if (status.equals("Success")) {

                                msg = response.getString("Message");
                                // Kept for the receipts; print runs only on this Success path.
                                operationID = response.getString("InvoiceId");

                                progess.HideProgressDialog();
                                Toast.makeText(ChargeVodafoneMard.this, msg, Toast.LENGTH_LONG).show();

                                print();


                            } else if (status.equals("Error")) {

                                String v = response.getString("Message");

                                if (v.equals("Invalied SecretKey ")) {

                                    preferences = getSharedPreferences("userinfo",
                                            MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent loginIntent = new Intent(ChargeVodafoneMard.this, Login.class);
                                    // Combined with NEW_TASK, CLEAR_TASK clears the whole task, so
                                    // Back from Login does not return here; the matching branch in
                                    // enquiry starts Login without these flags.
                                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(loginIntent);

                                } else {
                                    Toast.makeText(ChargeVodafoneMard.this, v, Toast.LENGTH_SHORT).show();
                                    progess.HideProgressDialog();


                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progess.HideProgressDialog();
                            Log.e("** err json", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(ChargeVodafoneMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                0.0f));

        rq1.add(jsonObjectRequest);

    }

    /**
     * Locale.US keeps ASCII digits in the year-month-day text even when the default locale is
     * Arabic.
     */
    public String GetCurrentDate() {
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(c.getTime());
    }

    /**
     * 24-hour hours and minutes, e.g. 14:05, formatted with Locale.US for ASCII digits.
     */
    public String GetCurrentTime() {
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        return df.format(c);

    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(ChargeVodafoneMard.this,"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(ChargeVodafoneMard.this,"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        printReciept();
                        // This posts the printer connection close to the Handler's thread (the main
                        // thread when the Handler is created there) to run 10 seconds later, so the
                        // UI stays responsive meanwhile. The input fields are cleared before the
                        // printer connection is closed.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // Walks the whole window, so every EditText on screen is emptied,
                        // including the phone field.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any exception while drawing or printing ends here with an info dialog
                        // and the progress dialog hidden.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(ChargeVodafoneMard.this,"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();

                    progess.Diaolg_erro(ChargeVodafoneMard.this);
                    // The activity finishes after a failed connection instead of returning to the
                    // form.
                    finish();
                    break;

                case 103:
                    Toast.makeText(ChargeVodafoneMard.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(ChargeVodafoneMard.this, Result.class);
                    // ServiceID is passed as both keyR and typeR, matching the other Result
                    // launches.
                    intent.putExtra("keyR", ServiceID);
                    intent.putExtra("typeR", ServiceID);
                    startActivity(intent);
                    progess.HideProgressDialog();

                    break;
            }
        }
    };

    /**
     * Lists paired Bluetooth devices whose names contain one of six markers, lets the user pick
     * one, and opens a BluetoothPrinter on it; the outcome comes back as messages to mHandler.
     */
    public void printProcess() {
        int i = 0;
        progess.ShowProgressDialog(false);
        try {
            // getDefaultAdapter returns null on a device without Bluetooth; the following call
            // then throws, the catch shows Diaolg_erro, and because i stays 0 the no-devices
            // dialog is shown as well.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    address[i] = device.getAddress();

                    // A device whose getName returns null throws here, which ends the scan through
                    // the catch block with the devices matched so far.
                    if (device.getName().trim().contains("POS")
                            || device.getName().trim().contains("Razy")
                            || device.getName().trim().contains("T12")
                            || device.getName().trim().contains("RM")
                            || device.getName().trim().contains("TIII")
                            || device.getName().trim().contains("AB")) {
                        name[i] = device.getName();
                        bD[i] = device;

                        // i counts matched devices only, so name and bD stay packed from index 0
                        // and line up with the chooser items.
                        i++;
                    }
                    // Stops at ten matches so writes stay within the ten-slot arrays.
                    if (i == 10)
                        break;

                }
            }

        } catch (Exception e) {

            progess.Diaolg_erro(this);

        }

        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();

        } else {
            // n holds just the matched names, so the chooser's which index selects the same slot
            // in name and bD.
            String n[] = new String[i];

            for (int j = 0; j < i; j++) {
                n[j] = name[j];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    progess.HideProgressDialog();

                }
            });
            builder.setItems(n, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS")
                                || name[which].contains("Razy")
                                || name[which].contains("T12")
                                || name[which].contains("RM")
                                || name[which].contains("TIII")
                                || name[which].contains("AB")) {

                            mPrinter = new BluetoothPrinter(bD[which]);
                            // The printer type, the GBK encoding and the handler are all set on
                            // the new BluetoothPrinter before openConnection is called.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();

                        }
                    } catch (Exception e) {
                        progess.Diaolg_erro(ChargeVodafoneMard.this);
                    }
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }

    }


    /**
     * Shows a modal message that Back cannot close; Done cancels it and then shows Diaolg_erro.
     * The builder's result replaces alertDialog, so an earlier chooser reference is dropped.
     */
    public void Infodialog(String str) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);


        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progess.Diaolg_erro(ChargeVodafoneMard.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();


    }

    /**
     * Depth-first over the view tree: container views are searched recursively and each EditText
     * found is emptied; the shared loop variable is reset by the for header.
     */
    public void findEdits(ViewGroup v) {
        int i = 0;
        int count = v.getChildCount();
        for (i = 0; i < count; i++) {
            View child = v.getChildAt(i);

            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);

            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Draws the receipt on a 576-pixel-wide canvas with a vertical cursor: values sit at x 5 and
     * labels at x 250 to 325, and each row advances the cursor by s = 35. Even with a logo of
     * height 0 the cursor is 515 at the first 410 check, so the body always goes out as one image
     * and the hotline and web address as a second.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        PrintGraphics pg;
        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int cursor = 0;
            int main = pg.getWidth() / 2;
            Drawable id = getResources().getDrawable(R.drawable.logo_blutooth);
            // With width 576, main is 288; a logo 200 pixels wide gives x = (288 - 100) / 2 = 94.
            int x = (main - id.getIntrinsicWidth() / 2) / 2;
            int cursorL = id.getIntrinsicHeight() / 2;
            cursor += 15;
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);
            cursor += cursorL;

            int s = 35;
            // The header is drawn at x 110, and the subtitle at x 120 after the increment below.
            int te = 100 + 10;
            pg.initPaint2();

            cursor += 105;
            pg.drawText(te, cursor, header);

            cursor += 30;
            pg.initPaint2();
            te += 10;

            pg.drawText(te, cursor, "شحن هوا فودافون");

            cursor += 50;
            pg.initPaint();

            pg.drawText(5, cursor, phoneNum);
            pg.drawText(275, cursor, ph);

            cursor += s;
            pg.drawText(5, cursor,   "" + valueCharge);
            pg.drawText(275, cursor, valueCh);

            cursor += s;
            pg.drawText(5, cursor,  "" + TotalAmount);
            pg.drawText(270, cursor,  totalach);


            cursor += s;

            // The operation row and its extra 35-pixel advance are skipped when operationID is the
            // text null.
            if (!operationID.equals("null")) {

                pg.drawText(5, cursor, operationID);
                pg.drawText(275, cursor, "رقم العملية");
                cursor += s;
            }

            pg.drawText(0, cursor, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            cursor += s;
            pg.initPaint();

            pg.drawText(5, cursor, time);
            pg.drawText(325, cursor, "الوقت");

            cursor += s;

            pg.drawText(5, cursor, date);
            pg.drawText(320, cursor, "التاريخ");

            cursor += s;

            pg.drawText(5, cursor,  centerName);
            pg.drawText(250, cursor, "اسم المركز : ");

            pg.drawText(0, cursor += s, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            cursor += s;

            pg.drawText(155, cursor, "خدمة العملاء");

            // start a new canvas once the current one is full
            if ((cursor += s) >= 410) {
                mPrinter.printImage(pg.getCanvasImage());

                pg = new PrintGraphics();
                pg.initCanvas(576);


                // Restarts at one row height so the first line on the new canvas is not cut off at
                // the top edge.
                cursor = s;

                pg.initPaint();

            }
            pg.drawText(125, cursor, Info.phone_print);
            if ((cursor += s) >= 410) {
                mPrinter.printImage(pg.getCanvasImage());

                pg = new PrintGraphics();
                pg.initCanvas(576);


                cursor = s;

                pg.initPaint();

            }
            pg.drawText(90, cursor, "www.payments.example");

            // Three empty rows advance the cursor by 105 pixels, leaving blank paper after the
            // last line.
            pg.drawText(100, cursor += s, "");
            pg.drawText(100, cursor += s, "");
            pg.drawText(100, cursor += s, "");
            mPrinter.printImage(pg.getCanvasImage());


        }
        // Returns "success" whether or not anything was printed; the handler ignores the value.
        return "success";

    }

    /**
     * Prints a text receipt on the built-in printer after checking its paper status. Status 0 or 2
     * and a failed voltage check return early, leaving the activity open; every other outcome,
     * including an exception, ends by opening Result with the task cleared.
     */
    public String printReciept2() {


        StringBuilder details = new StringBuilder();
        try {
            switch (p.getPaperStatus()) {

                case 0:
                    progess.Diaolg_erro(this);

                    return "No paper";

                case 1:
                    // Printing goes ahead only when voltageCheck returns true; otherwise the
                    // method returns "Low baterry" without printing.
                    boolean check = p.voltageCheck();
                    if (check) {


                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // The logo is sent first, so it appears above the text lines.
                        printPhoto(R.drawable.logo_machine);
                        details.append("         ").append("شحن هوا فودافون");
                        p.printText(details.toString(), true);
                        p.printText("رقم التليفون : " + phoneNum, true);
                        p.printText("قيمة الشحن : " + valueCharge, true);
                        p.printText("اجمالي التكلفة : " + TotalAmount, true);

                        if (!operationID.equals("null")) {
                            p.printText("رقم العملية : " + operationID, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + time, true);
                        p.printText("التاريخ                  " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);

                        // reverse flips the byte order of ASCII text, so "abc" is printed as
                        // "cba".
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }

                    break;
                case 2:

                    progess.Diaolg_erro(this);
                    return "Printing error";

                default:
                    break;
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }


        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.putExtra("typeR", ServiceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * Asks whether to print after a successful payment; Yes follows the stored printer type and No
     * goes straight to Result.
     */
    private void print() {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))

                // Set the action buttons
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }
                })

                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(ChargeVodafoneMard.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        intent.putExtra("typeR", ServiceID);
                        intent.putExtra("keyR", ServiceID);
                        startActivity(intent);
                    }
                })
                .show();

        // getButton returns null until the dialog is shown, so styling is applied after show().
        Button button2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button2.setTextColor(getResources().getColor(R.color.appColor));

        Button button1 = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button1.setTextColor(getResources().getColor(R.color.appColor));

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);


        // The same params object is given to both buttons to space them 10 pixels apart
        // horizontally.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(layoutParams);
    }


    // 打印图片
    public void printPhoto(int rec) {
        // Decodes the drawable, converts it with Utils.decodeBitmap and sends it with its pixel
        // size; a resource that fails to decode is only logged, and the receipt text still prints.
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), rec);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int width = mBitmap.getWidth();
                p.printImage(command, width, height);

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
     * Reverses the bytes of the default-charset encoding and decodes them again; for ASCII text,
     * "ab.c" becomes "c.ba".
     */
    public String reverse(String s) {
        byte[] j = s.getBytes();

        byte[] jj = new byte[j.length];

        for (int i = 0; i < j.length; i++) {
            jj[i] = j[j.length - i - 1];
        }
        return new String(jj);
    }

    private void loadLanguage(){

        // Builds a Locale from the stored language code and makes it the process default before
        // updating the resources' configuration.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    private String getLangCode(){
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // Returns the stored language code, or "ar" when none has been saved.
        return prefs.getString("key_lang", "ar");
    }

    private void permission_showContact(){
        // Without READ_CONTACTS the method only requests it, so add_contact opens only on a tap
        // made while the permission is already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    Request_User_Contact);
        }
        else {
            Intent intent= new Intent(this,add_contact.class);
            // ServiceID is parsed to the int 291 for the add_contact screen.
            intent.putExtra("key",Integer.parseInt(ServiceID));
            startActivity(intent);

        }
    }
}
