/*
 * Runs the government-service payment screen for one agent: it loads the service types into a
 * spinner, asks the server for the bill of an entered account number, shows the amounts in a
 * dialog, pays, and then prints a receipt. Control runs getServiceTypes on start, enquiry from the
 * button, payBill from the dialog's send button, and then either printReciept2 on the built-in
 * printer or printProcess and mHandler on a paired Bluetooth printer. Each step hands its results
 * to the next through fields rather than arguments, so the calls must happen in that order. Token
 * and user id from the userinfo preferences go with every request, and a secret-key error from
 * enquiry or payBill sends the agent to Login.
 */
package com.quariro.amany.target.activities.AdministrativeServices;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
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
import android.widget.ScrollView;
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
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Electricity;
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

/**
 * Holds the inputs of one payment in fields. The enquiry click fills AccountNumber, ServiceTypeID
 * and ServiceName, enquiry fills the four amount strings, payBill fills operationID, and both
 * receipt printers read all of them afterwards.
 */
public class PaymentGovernmentServices extends AppCompatActivity {

    private Toolbar toolbar;
    private Spinner spinnerServiceType;
    private EditText txtAccountNumber;
    private Button btnEnquiry;
    private ArrayList<Electricity> listServicesType;
    private LinearLayout layoutProgress;
    /**
     * Fixed service id used by every request on this screen: it goes in the list URL, the
     * ServiceId body field of enquiry and payBill, the enquiry query string, and the keyR extra
     * sent to Result. The type picked in the spinner goes only into payBill's cType parameter.
     */
    private String ServiceID = "369";
    private CustomSpinnerAdapter adapterServiceTypes;
    /**
     * Created only in the enquiry button handler and then reused by enquiry, payBill and both
     * printing paths, so all of them depend on that click having run first.
     */
    private progressDialog progressDialog;
    private SharedPreferences preferences;
    private String token, userID;
    private ScrollView layoutView;
    private String AccountNumber;
    private Dialog myDialog;
    private String AmountInServiceProvider;
    private String Commission;
    private String EndUserPay;
    private String ServiceCost;
    private String ServiceTypeID;
    private TextView txt_bill;
    private TextView txt_commision;
    private TextView txt_serviceCost;
    private TextView txt_totalCost;
    private Button sendRequest;
    /**
     * Printer setting read in assign. After a successful payment, "wireless" selects the built-in
     * printer path and "bluetooth" the paired-device path; any other value prints nothing.
     */
    private String type;
    private String centerName;

    /**
     * These three arrays are parallel slots for up to ten paired printers, indexed by the position
     * shown in the picker dialog. printProcess stops collecting at ten, so no index passes the end
     * of an array.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private String[] name = new String[10];
    private String date, ph, valueCh, time, totalach, header;
    /**
     * Built-in printer used by printReciept2 and printPhoto, obtained from its getInstance when
     * the activity is constructed.
     */
    private Printer p = Printer.getInstance();
    private PrintGraphics pg;
    private String[] dialogList;
    private AlertDialog alertDialog;
    private String ServiceName;
    /**
     * Set from InvoiceId on a successful payment; both receipts leave out its line when it equals
     * the text "null".
     */
    private String operationID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_government_services);

        // init must run first because it binds the views and, through assign, loads the
        // credentials and starts the list request; onClick then attaches listeners to those bound
        // views.
        init();
        onClick();
    }

    private void init() {

        txtAccountNumber = findViewById(R.id.accNum);
        spinnerServiceType = findViewById(R.id.spinnerServiceType);
        btnEnquiry = findViewById(R.id.enquiry);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutView = findViewById(R.id.layoutView);
        toolbar = findViewById(R.id.toolbar_government);

        assign();
    }

    private void assign() {

        // Missing credentials default to "0"; both values go into every request, in the URL or in
        // the JSON body.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName","0");

        // The language defaults to "ar". Only "en" gets the left-pointing back arrow; every other
        // code gets the right-pointing one.
        String lang = getLangCode();
        if (lang.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        SharedPreferences settings = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = settings.getString("printerType", "wireless");

        // These labels are drawn next to the values on the Bluetooth receipt by printReciept, and
        // header is drawn on its top text row.
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "بيل بوينت للدفع الالكترونى";

        final AppStatus appStatus = AppStatus.getInstance(getApplicationContext());
        // Only a successful list response makes layoutView visible, so when offline the form is
        // never revealed by this code and the list is not requested.
        if (appStatus.isOnline()) {
            getServiceTypes();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back goes to administrative_services with CLEAR_TOP and CLEAR_TASK rather than
                // just finishing this activity.
                Intent intent=new Intent(PaymentGovernmentServices.this, administrative_services.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // getSelectedItemPosition returns -1 when the spinner has no adapter or no
                    // items, which is the case until getServiceTypes succeeds. So this check also
                    // blocks enquiries before the list has loaded or when it came back empty.
                    if (txtAccountNumber.getText().toString().isEmpty() || spinnerServiceType.getSelectedItemPosition() < 0) {
                        Toast.makeText(PaymentGovernmentServices.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabling the button stops a second enquiry while one is in flight; the
                        // enquiry error and message paths turn it back on.
                        btnEnquiry.setClickable(false);
                        progressDialog = new progressDialog(PaymentGovernmentServices.this);
                        progressDialog.ShowProgressDialog(false);
                        AccountNumber = txtAccountNumber.getText().toString();
                        // The selected item id is used as an index into listServicesType, which
                        // was filled in the same order as the spinner's name list.
                        ServiceTypeID = listServicesType.get(Integer.parseInt("" + spinnerServiceType.getSelectedItemId())).getServiceId();
                        ServiceName = listServicesType.get(Integer.parseInt("" + spinnerServiceType.getSelectedItemId())).getServiceName();
                        enquiry();
                    }
                } else {
                    Toast.makeText(PaymentGovernmentServices.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads the service types for ServiceID with a GET request, fills the spinner and reveals the
     * form. When Response is anything other than "Success", only the progress bar is hidden and
     * the server's Message is shown as a toast.
     */
    private void getServiceTypes() {

        RequestQueue queue = Volley.newRequestQueue(this);
        // Here the credentials travel in the URL path, while enquiry and payBill send them in a
        // JSON body.
        String url = "https://www.billpoint.example//api/InqueryMobServices/service/" + ServiceID + "/GetListOfBills/" + token + "/" + userID;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        JSONArray list = response.getJSONArray("List");
                        // listServicesType and dummyArray are built in step, so spinner entry i
                        // and listServicesType entry i always describe the same service.
                        listServicesType = new ArrayList<>();
                        ArrayList<String> dummyArray = new ArrayList<>();
                        for (int i = 0; i < list.length(); i++) {
                            Electricity electricity = new Electricity();
                            JSONObject obj = list.getJSONObject(i);
                            electricity.setServiceName(obj.getString("ServiceName"));
                            electricity.setServiceId(obj.getString("ServiceId"));
                            dummyArray.add(obj.getString("ServiceName"));
                            listServicesType.add(electricity);
                        }
                        adapterServiceTypes = new CustomSpinnerAdapter(PaymentGovernmentServices.this, dummyArray);
                        spinnerServiceType.setAdapter(adapterServiceTypes);
                        layoutProgress.setVisibility(View.GONE);
                        layoutView.setVisibility(View.VISIBLE);
                    } else {
                        layoutProgress.setVisibility(View.GONE);
                        Toast.makeText(PaymentGovernmentServices.this, response.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                layoutProgress.setVisibility(View.GONE);
                Log.e("** err types", error.toString());
                // Errors are matched by exact class with equals, not instanceof, so a subclass of
                // TimeoutError or ServerError gets the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sets a 30000 ms timeout. A negative retry count leaves Volley no retry, so the request
        // is sent once. enquiry uses the same policy, and payBill uses 50000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1, 0.0f));
        queue.add(request);

    }

    /**
     * Asks the server for the bill of AccountNumber under the fixed ServiceID. On success it
     * stores the four amounts and shows them in a dialog whose send button starts payBill. The
     * body is POSTed as JSON, the account number travels as Phone, and the query string repeats
     * ServiceID.
     */
    private void enquiry() {

        RequestQueue queue = Volley.newRequestQueue(this);

        // A JSONException while building the body is only printed, and the request is still sent
        // with whatever fields were added.
        JSONObject data = new JSONObject();
        try {
            data.put("AgentId", userID);
            data.put("SecretKey", token);
            data.put("ServiceId", ServiceID);
            data.put("Phone", AccountNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://www.billpoint.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + ServiceID;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Hidden first so that every branch below, including a JSONException, leaves
                    // no progress dialog on screen.
                    progressDialog.HideProgressDialog();
                    String status = response.getString("Response");
                    String message = response.getString("Message");

                    if (status.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        ServiceCost = response.getString("ServiceCost");
                        // BalancePayable decides whether the send button is shown at all; when it
                        // is false, the agent sees the amounts but cannot pay from this dialog.
                        boolean sendBtn = response.getBoolean("BalancePayable");

                        myDialog = new Dialog(PaymentGovernmentServices.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(AmountInServiceProvider);
                        txt_commision.setText(Commission);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(EndUserPay);

                        myDialog.show();
                        if (!sendBtn) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        // The dialog and its views are rebuilt on each successful enquiry, so this
                        // listener is attached to a new button every time.
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // sendRequest is disabled before the dialog is dismissed so a
                                    // quick second tap cannot start another payment; payBill's
                                    // error paths enable it again.
                                    sendRequest.setClickable(false);
                                    progressDialog.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    payBill();
                                } else {
                                    Toast.makeText(PaymentGovernmentServices.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else if (status.equals("Error")) {
                        // The match is exact, trailing space included. The stored token and user
                        // id are replaced with "x" and credit with "0" before Login opens, so
                        // later screens find no usable credentials.
                        if (message.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(PaymentGovernmentServices.this, Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PaymentGovernmentServices.this, message, Toast.LENGTH_LONG).show();
                            // Re-enabled only for server messages and network errors; after the
                            // secret-key logout the button stays disabled because the agent leaves
                            // the screen.
                            btnEnquiry.setClickable(true);
                        }
                    } else {
                        Toast.makeText(PaymentGovernmentServices.this, message, Toast.LENGTH_LONG).show();
                        btnEnquiry.setClickable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progressDialog.HideProgressDialog();
                btnEnquiry.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1, 0.0f));
        queue.add(request);

    }

    /**
     * Pays the bill found by enquiry and must follow a successful enquiry, because it sends the
     * amounts enquiry stored. ActualAmount carries EndUserPay, the total shown to the agent.
     * CustomerPhone and CustomerName are sent empty, and ServiceTypeID from the spinner goes in
     * the cType query parameter.
     */
    private void payBill() {

        RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject data = new JSONObject();
        try {
            data.put("AgentId", userID);
            data.put("SecretKey", token);
            data.put("ServiceId", ServiceID);
            data.put("Phone", AccountNumber);
            data.put("CustomerPhone", "");
            data.put("AmountInServiceProvider", AmountInServiceProvider);
            data.put("ActualAmount", EndUserPay);
            data.put("Commission", Commission);
            data.put("CustomerName", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

        String url = "https://www.billpoint.example//api/PaymentMobServices/PayInvoice?cType=" + ServiceTypeID;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                data, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.HideProgressDialog();
                try {
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(PaymentGovernmentServices.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // InvoiceId is read before the printer is chosen so that both receipt
                        // methods can print it.
                        operationID = response.getString("InvoiceId");
                        // Only "wireless" and "bluetooth" produce a receipt. With any other
                        // printer setting, the activity stays where it is after the success toast.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (res.equals("Error")) {
                        String msg = response.getString("Message");
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(PaymentGovernmentServices.this, Login.class);
                            // This logout also clears the task and starts Login in a new one,
                            // unlike the enquiry logout, which starts Login with no flags.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PaymentGovernmentServices.this, msg, Toast.LENGTH_SHORT).show();
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                sendRequest.setClickable(true);
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PaymentGovernmentServices.this, PaymentGovernmentServices.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Payment gets a longer 50000 ms timeout, still with no retry, so Volley never resends a
        // slow payment.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1, 0.0f));
        queue.add(request);
    }

    /**
     * Reads the saved language from the "lang" preferences, falling back to "ar" when none is
     * stored.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Prints the receipt on the built-in printer and then opens Result. The returned string is
     * only a status. Paper status 0 or 2 and a failed voltage check return before Result opens,
     * while a finished print, any other paper status and any exception all reach Result.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0: {
                    // out of paper
                    progressDialog.Diaolg_erro(PaymentGovernmentServices.this);
                    return "No paper";
                }
                case 2: {
                    // error in printing
                    progressDialog.Diaolg_erro(PaymentGovernmentServices.this);
                    return "Printing error";
                }
                case 1: {
                    // voltageCheck must pass before anything is printed; if it fails, the method
                    // returns without printing or navigating.
                    if (p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        String amount = AmountInServiceProvider;
                        // Despite its name, commission holds EndUserPay, the same value payBill
                        // sent as ActualAmount.
                        String commission = EndUserPay;
                        String serviceName = ServiceName;
                        String phoneNumber = AccountNumber;

                        printPhoto(R.drawable.logo_machine);
                        p.printText("         "+serviceName,true);
                        p.printText("الرقم  : " + phoneNumber);
                        p.printText(" قيمة الفاتورة : "+amount,true);
                        p.printText(" اجمالي التكلفة : " + commission, true);
                        // getString returns the text "null" when InvoiceId is a JSON null, so that
                        // case drops the operation-number line.
                        if (!operationID.equals("null")){
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       "+time,true);
                        p.printText("التاريخ                 "+date,true);
                        p.printText("اسم المركز : " + centerName, true);

                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء",true);
                        // The phone and site text pass through reverse before going to this
                        // printer; printReciept draws the same two strings unreversed.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.billpoint.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry"; // low baterry
                    }
                }
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(PaymentGovernmentServices.this);
            Log.e("**err", e.toString());
        }
        // Result receives ServiceID and ServiceName as keyR and typeR; the Bluetooth path sends
        // the same extras from mHandler when the printer disconnects.
        Intent intent = new Intent(PaymentGovernmentServices.this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.putExtra("typeR", ServiceName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Formats today as year-month-day; Locale.US keeps the digits Western whatever the device
     * language is.
     */
    public String GetCurrentDate() {
        Date d = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(d.getTime());

    }

    /**
     * Formats the current time in 24-hour hours and minutes, for example 14:05 at five past two in
     * the afternoon.
     */
    public String GetCurrentTime() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(currentTime.getTime());
    }

    /**
     * Reverses the bytes of the string in the platform default charset and decodes them again. For
     * one-byte characters this reverses the text, so "abc" becomes "cba", and an empty string
     * stays empty.
     */
    public String reverse(String arabic) {
        byte[] bytes = arabic.getBytes();
        byte[] returnedBytes = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            returnedBytes[i] = bytes[bytes.length - 1 - i];
        }
        return new String(returnedBytes);
    }

    /**
     * Sends a drawable to the built-in printer. Utils.decodeBitmap turns the bitmap into printer
     * bytes, which are printed with the bitmap's pixel width and height. A resource that fails to
     * decode, or any exception, is only logged, so the text lines that follow still print.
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

    /**
     * Starts the Bluetooth receipt path. It collects up to ten bonded devices whose names contain
     * one of six fixed substrings and lets the agent pick one. Picking opens a BluetoothPrinter
     * that reports back through mHandler, which prints on message 101. When nothing matches,
     * Infodialog is shown instead.
     */
    public void printProcess() {
        int deviceCount = 0;
        // The progress dialog was hidden by payBill's response. It is shown again here and hidden
        // on cancel, on failure, or when mHandler gets 102 or 103.
        progressDialog.ShowProgressDialog(false);
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter
                    .getBondedDevices();
            for (BluetoothDevice bd : pairedDevices) {
                bDevice = bd;
                address[deviceCount] = bd.getAddress();
                // A device counts as a printer only if its trimmed name contains one of these
                // substrings. Only matching devices fill name and bD, so picker index i maps to
                // name[i] and bD[i].
                if (bd.getName().trim().contains("POS")
                        || bd.getName().trim().contains("Razy")
                        || bd.getName().trim().contains("T12")
                        || bd.getName().trim().contains("RM")
                        || bd.getName().trim().contains("TIII")
                        || bd.getName().trim().contains("AB")) {
                    name[deviceCount] = bd.getName();
                    bD[deviceCount] = bd;
                    deviceCount++;
                    // The arrays hold ten entries, so collection stops at the tenth match, and
                    // later bonded devices are not offered.
                    if (deviceCount == 10)
                        break;
                }
            }

        } catch (Exception e) {
            // Any failure while reading bonded devices, such as a null adapter on a device without
            // Bluetooth, shows the error dialog. deviceCount keeps what was counted before the
            // failure, and the branches below still run.
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(PaymentGovernmentServices.this);
        }
        if (deviceCount == 0) {

            // With no match, the info dialog appears, and its Done button then shows the error
            // dialog as well.
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {
            dialogList = new String[deviceCount];
            for (int i = 0; i < deviceCount; i++) {
                dialogList[i] = name[i];

            }

            AlertDialog.Builder builder = new AlertDialog.Builder(PaymentGovernmentServices.this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the picker only hides the progress dialog; no printer is opened and the
            // activity stays open.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    try {
                        if (name[item].contains("POS")
                                || name[item].contains("Razy")
                                || name[item].contains("T12")
                                || name[item].contains("RM")
                                || name[item].contains("TIII")
                                || name[item].contains("AB")) {
                            // The printer is set to the TIII print type and GBK encoding and
                            // reports connection states to mHandler. The outcome of openConnection
                            // arrives later as a message, not as a return value.
                            mPrinter = new BluetoothPrinter(bD[item]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(PaymentGovernmentServices.this);
                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();

        }

    }

    /**
     * Shows a non-cancelable message whose Done button closes it and then opens the error dialog
     * through progressDialog. It also overwrites alertDialog, the field that held the device
     * picker.
     */
    public void Infodialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentGovernmentServices.this);
        builder.setMessage(content);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(PaymentGovernmentServices.this);
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Created with the activity on the main thread, so messages are handled there. Only 101
     * prints, only 103 opens Result, and 102 ends the activity after showing the error dialog.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // connecting to printer
                    Toast.makeText(PaymentGovernmentServices.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    break;
                case 102: // connection failed
                    Toast.makeText(PaymentGovernmentServices.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    // On failure, no Result screen is opened for this payment, because finish
                    // closes the activity right after the error dialog.
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PaymentGovernmentServices.this);
                    finish();
                    break;
                case 103: // disconnected
                    Toast.makeText(PaymentGovernmentServices.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent(PaymentGovernmentServices.this, Result.class);
                    intent.putExtra("keyR", ServiceID);
                    intent.putExtra("typeR", ServiceName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;
                case 101: // connected, ready to print
                    try {
                        Toast.makeText(PaymentGovernmentServices.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG)
                                .show();
                        printReciept();
                        // The close is posted to run 10 s later, so the screen stays responsive. It
                        // keeps the connection open after printReciept has queued the image, and
                        // only then closes it.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Once printing has been queued, every EditText on screen is emptied, so
                        // the account field is blank for the next payment.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        PaymentGovernmentServices.this.Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Walks the view tree depth first: each ViewGroup is searched recursively and each EditText
     * found is emptied. The ViewGroup test comes first, and an EditText is a TextView, so the cast
     * holds.
     */
    public void findEdits(ViewGroup viewParent) {
        int childCount = viewParent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = viewParent.getChildAt(i);
            if (v instanceof ViewGroup)
                findEdits((ViewGroup) v);
            else if (v instanceof EditText)
                ((TextView) v).setText("");

        }

    }

    /**
     * Draws the Bluetooth receipt on canvases 576 wide and sends each one to mPrinter as an image.
     * Each row moves top down by a fixed step, with values at x 5 and labels further right.
     * Nothing is drawn when no printer was opened.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            int image1 = (pg.getWidth() / 2);
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int top = 0;
            // The logo's left edge is half of (half the canvas width minus half the logo width).
            // For a 576-wide canvas and a 200-wide logo: (288 - 100) / 2 = 94.
            int LeftX = (image1 - (d.getIntrinsicWidth() / 2)) / 2;

            int s = (d.getIntrinsicHeight()) / 2;

            // After the logo, top is half the logo's intrinsic height plus 120, so a 160-high logo
            // puts the header row at 80 + 15 + 105 = 200. The logo itself is always drawn at y 0.
            top += s + 15;
            pg.drawImage(LeftX, 0, PaymentGovernmentServices.this, R.drawable.logo_blutooth);
            top += 105;

            pg.initPaint2();
            pg.drawText(110, top, header);
            top += 30;
            pg.drawText(110, top, ServiceName);


            pg.initPaint();
            top += 40;
            pg.drawText(5, top, AccountNumber);
            pg.drawText(285, top, ph);
            top += 35;
            pg.drawText(5, top, AmountInServiceProvider);
            pg.drawText(280, top, valueCh);

            top += 35;
            pg.drawText(5, top, EndUserPay + "");
            pg.drawText(270, top, totalach);
            // Same "null" text check as in printReciept2; when the line is skipped, every row
            // below moves up by 35.
            if (!operationID.equals("null")){
                top += 35;
                pg.drawText(5, top, operationID);
                pg.drawText(275, top, "رقم العملية");
            }


            top += 35;
            pg.drawText(0, top, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            top += 35;
            pg.initPaint();
            pg.drawText(5, top, time);
            pg.drawText(325, top, "الوقت");


            top += 35;
            pg.drawText(5, top, date);
            pg.drawText(320, top, "التاريخ");

            top += 35;
            pg.drawText(5, top, centerName);
            pg.drawText(250, top, "اسم المركز : ");

            top += 35;
            pg.drawText(0, top, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            top += 35;
            pg.drawText(150, top, "خدمة العملاء");
            top += 35;
            // Once top reaches 410, the current canvas is printed and a fresh one starts at 35.
            // Tracing with the header at 200 and an operation id present, rows land at 230, 270,
            // 305, 340, 375, 410, 445, 480, 515, 550 and 585. That makes top 620 here, so the
            // phone number starts a new canvas at 35.
            if (top >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                top = 35;
            }
            pg.drawText(125, top, Info.phone_print);
            top += 35;
            // In that trace the phone sits at 35, so top is 70 here and the site text shares the
            // second canvas.
            if (top >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                top = 35;
            }
            pg.drawText(90, top, "www.billpoint.example");

            // Three empty rows follow the site text, at 105, 140 and 175 in the trace, before the
            // final printImage sends whichever canvas is current.
            top += 35;
            pg.drawText(100, top, "");
            top += 35;
            pg.drawText(100, top, "");
            top += 35;
            pg.drawText(100, top, "");
            mPrinter.printImage(pg.getCanvasImage());


        }
        // Returns "success" whether or not mPrinter existed; mHandler does not use the value.
        return "success";
    }
}
