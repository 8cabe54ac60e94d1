/*
 * Runs a bill enquiry and payment screen for one phone number, then prints a receipt.
 * onCreateView() binds the views through initDate(), reads the session from the userinfo prefs and
 * wires three buttons. Enquiry calls inquiry(), which stores the server's amounts in fields and
 * shows the pay button. Pay calls pay_bill(), which sends those same fields back and then prints
 * either on the wireless printer (printReciept2()) or over Bluetooth (printProcess(), then a
 * device pick, then printReciept() from mHandler). Refresh calls getPoints() for the balance. A
 * session error in any reply wipes the stored token and opens Login.
 */
package com.quariro.amany.target.fragments.fragment_mobile_bill;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State for one enquiry-then-pay cycle is kept in fields. inquiry() fills the amount fields that
 * pay_bill() posts and both receipt methods print, so they always reflect the most recent
 * successful inquiry.
 */
public class frg_etislat_kh extends Fragment {

    EditText phone_num;
    Toolbar toolbar;
    /**
     * Sent unchanged as ServiceId by both inquiry() and pay_bill().
     */
    String ServiceID = "6";
    Button enquiry, pay;
    LinearLayout lin_etislat_kh, bill, lin_cost, lin_totalCost, lin_com;
    ScrollView scrollView;
    /**
     * Set from phone_num only when the enquiry button passes the 11-character check. pay_bill()
     * and both receipts reuse this copy rather than reading the text box again.
     */
    String txt_phone_num;
    ImageView refresh;
    TextView result, txt_bill_etislat, txt_cost, txt_com, txt_totalCost, t_credit;
    progressDialog progess;
    /**
     * Server strings from the last successful inquiry, kept exactly as sent. amount, totalAmount
     * and Commission go back in the payment body as AmountInServiceProvider, ActualAmount and
     * Commission.
     */
    String amount, ServiceCost, Commission, totalAmount, WillBeDeducted, LasttCredit, status;
    Boolean BalancePayable;// true  ->>  can pay,their is balance
    SharedPreferences preferences;
    String userID, token;
    api api;
    Click_Etislat_kh itemClick;
    String credit;
    /**
     * Arabic receipt labels are assigned in initDate() and drawn by printReciept(). type holds the
     * printer kind read from the printer_shared prefs, which pay_bill() uses to choose the print
     * path.
     */
    String date, time, ph, valueCh, totalach, air, header, type, centerName;
    /**
     * Printer used by the wireless path: printReciept2() and printPhoto().
     */
    Printer printer = Printer.getInstance();

    //////////////////////////// for printing
    String operationID = "";
    /*BlueTooth*/
    private PrintGraphics pg;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Capacity 10 matches the cap in printProcess(), which stops collecting at 10 matches.
     * pairedDevices and deviceNames share indexes, so the picker's which selects the same slot in
     * each.
     */
    private BluetoothDevice[] pairedDevices = new BluetoothDevice[10];
    private String[] deviceAddresses = new String[10];
    private BluetoothPrinter mPrinter = null;
    private AlertDialog alertDialog;
    private String[] deviceNames = new String[10];
    /**
     * Holds exactly the i matched names, so the picker shows no empty rows.
     */
    private String[] dialogList;
    Locale locale;
    /**
     * Handles codes from the Bluetooth printer created in printProcess(), which passes this
     * handler to it. Case 101 does the actual printing; the other cases show a toast and end or
     * leave the flow.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only codes 100 to 103 have a case; any other what value does nothing.
            switch (msg.what) {
                case 100: {
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                }
                case 101: {
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Draws and sends the receipt over the link opened in printProcess();
                        // mPrinter was assigned there before openConnection().
                        printReciept(); // printing
                        // The connection close is posted to run on the main thread ten seconds
                        // after the receipt is sent, and the UI stays responsive meanwhile.
                        // Shortening the delay may close the link before the printer has taken all
                        // the image data.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // Walks the whole view tree from the window's decor view and blanks every
                        // EditText, not only the phone box.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any exception while printing, scheduling the close or clearing fields
                        // ends here with the info dialog and HideProgressDialog, and is not thrown
                        // out of the handler.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                }
                case 102: {
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                    // Closes the host activity after the failed connection, once Diaolg_erro has
                    // been called.
                    getActivity().finish();
                    break;
                }
                case 103: {
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Opens Result with keyR "5" and the clear flags. printReciept2() makes the
                    // same hand-off after wireless printing.
                    Intent i = new Intent(getActivity(), Result.class);
                    i.putExtra("keyR", "5");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    progess.HideProgressDialog();
                    break;
                }
            }
        }

    };

    public frg_etislat_kh() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Must run before inflate so the layout and getString calls resolve in the stored
        // language.
        loadLanguage();

        View view = inflater.inflate(R.layout.frg_etislat_kh, container, false);

        // Runs before anything else touches the views: the listeners below and getCredit use
        // fields that are bound only there.
        initDate(view);

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        api = new api(getActivity());
        // t_credit must already be bound by initDate() because it is handed to getCredit here.
        credit = api.getCredit(userID, token, t_credit);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the number, then notifies itemClick. setListener() must have been called
                // first, since itemClick is used without a null check.
                phone_num.setText("");
                itemClick.clickBackEtislat();
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // Hides the previous result and the pay button on every attempt, so pay can
                    // reappear only after a fresh successful inquiry.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // Counts characters only. A 10-character number is rejected locally and no
                    // request is sent; any 11-character text goes to the server.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
                        // inquiry()'s callbacks call HideProgressDialog on the Success, Error,
                        // parse-failure and network-error paths.
                        progess.ShowProgressDialog(false);
                        inquiry(ServiceID);
                    }

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // getPoints() is responsible for hiding this progress dialog in its callbacks.
                    progess.ShowProgressDialog(false);
                    getPoints(userID, token);

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // Disabled before the request goes out, so a second tap cannot post a second
                    // payment while this one is pending.
                    pay.setEnabled(false);

                    progess.ShowProgressDialog(false);
                    pay_bill();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Binds every view this screen uses, picks the toolbar arrow, sets the receipt labels and
     * printer type, and reloads the session values and credit from prefs.
     */
    private void initDate(View view) {

        Log.e("** etislat", "khatmaty");
        toolbar = view.findViewById(R.id.toolbar_etislatBills_kh);
        phone_num = view.findViewById(R.id.phone_num_etislat_bill_kh);
        enquiry = view.findViewById(R.id.enquiry_etislat_kh);
        lin_etislat_kh = view.findViewById(R.id.linear_data_etislat_kh);
        refresh = view.findViewById(R.id.refresh_etislat_kh);
        scrollView = view.findViewById(R.id.scroll_etislat_kh);

        // Only "en" gets the left arrow; every other code, including the "ar" default, gets the
        // right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else toolbar.setNavigationIcon(R.drawable.right__arrow);

        result = view.findViewById(R.id.result_etislat_kh);
        pay = view.findViewById(R.id.pay_bill_etislat_kh);

        bill = view.findViewById(R.id.bill_etislat_kh);
        txt_bill_etislat = view.findViewById(R.id.txt_bill_etislat_kh);

        lin_cost = view.findViewById(R.id.cost_etislat_lin_kh);
        txt_cost = view.findViewById(R.id.txt_cost_etislat_kh);

        lin_com = view.findViewById(R.id.re_etislat_lin_kh);
        txt_com = view.findViewById(R.id.txt_re_etislat_kh);

        lin_totalCost = view.findViewById(R.id.totalCost_etislat_lin_kh);
        txt_totalCost = view.findViewById(R.id.totalCost_etislat_kh);

        progess = new progressDialog(getActivity());
        t_credit = view.findViewById(R.id.creditUser);

        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة فواتير الموبايل";
        header = "خدمة الدفع الالكترونى";
        // Falls back to "wireless" when no printer type was ever saved.
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        api = new api(getActivity());
        credit = api.getCredit(userID, token, t_credit);

    }

    /**
     * Builds a Locale from the stored code, makes it the JVM default and pushes it into this
     * fragment's Resources configuration, so later inflation and string lookups use it.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration,
                getResources().getDisplayMetrics());
    }

    /**
     * Returns "ar" when nothing is stored under key_lang in the lang prefs.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * Must be called by the host before the user taps the toolbar's back icon.
     */
    public void setListener(Click_Etislat_kh mList) {
        itemClick = mList;
    }

    /**
     * Callback the host implements to react to the back icon.
     */
    public interface Click_Etislat_kh {
        void clickBackEtislat();
    }

    /**
     * Posts the session, service ID and captured phone number to the invoice lookup endpoint. On
     * Success it stores the amounts and reveals the bill section. On a session error it logs out;
     * on any other Error it shows the server's message.
     */
    private void inquiry(final String serviceID) {


        // Creates a new queue on every call instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            jsonBody.put("Phone", txt_phone_num);
            // CustomerPhone is always sent empty, here and in pay_bill().
            jsonBody.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.payment-service.example//api/v2/InqueryMobServices/GetInvoce"
                , jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The screen may have been left while the request was pending.
                if (!isAdded()) return;
                try {

                    Log.e("** response inquiry", response.toString());
                    // getString throws when Response or Message is absent. That lands in the catch
                    // below, which only hides the progress dialog and logs.
                    String val = response.getString("Response");
                    String message = response.getString("Message");

                    if (val.equals("Success")) {

                        // All amounts are kept as strings. A missing key, or a BalancePayable that
                        // is not boolean, throws partway through, so some fields may already hold
                        // the new values.
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        BalancePayable = response.getBoolean("BalancePayable");

                        // BalancePayable false keeps the pay button hidden, so pay_bill() cannot
                        // be reached for this bill.
                        if (!BalancePayable)
                            pay.setVisibility(View.GONE);  // can't pay
                        else pay.setVisibility(View.VISIBLE); // can pay

                        result.setVisibility(View.VISIBLE);

                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);

                        txt_bill_etislat.setText(amount);
                        result.setText(status);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);

                        // Stops further focus on the phone box, so the number shown stays the one
                        // that was looked up and will be paid.
                        phone_num.setFocusable(false);
                        phone_num.setFocusable(false);

                        progess.sendScroll(scrollView);
                        progess.HideProgressDialog();

                    } else if (val.equals("Error")) {

                        // Matching is exact and case-sensitive, trailing space included. Any other
                        // Error text falls through to the toast.
                        if (message.equals("Invalied SecretKey") ||
                                message.equals("Object Is Nullable ")) {

                            // Overwrites token and id with "x" and credit with "0". Login then
                            // opens with flags that clear the current task, so the user cannot go
                            // back to this screen.
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path needs the same guard, because getResources() and getActivity()
                // need an attached fragment.
                if (!isAdded()) return;


                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());

                // Compares exact classes, so a subclass of TimeoutError or ServerError gets the
                // generic message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // 30000 ms timeout with max retries -1 and multiplier 0. Volley retries only while the
        // attempt count stays at or below the maximum; after the first failure the count is 1,
        // which exceeds -1, so the request is sent once and never retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Assumes inquiry() succeeded for the same number: the pay button only becomes visible then,
     * and the body reuses its fields.
     */
    public void pay_bill() {

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
            jsonBody.put("Phone", txt_phone_num);
            jsonBody.put("CustomerPhone", "");
            jsonBody.put("AmountInServiceProvider", amount);
            // ActualAmount carries the EndUserPay value that inquiry() stored in totalAmount.
            jsonBody.put("ActualAmount", totalAmount);
            jsonBody.put("Commission", Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progess.HideProgressDialog();
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.payment-service.example//api/PaymentMobServices/PayInvoice"
                , jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String val = response.getString("Response");
                    if (val.equals("Success")) {

                        // The progress dialog is hidden before printing; printProcess() shows its
                        // own.
                        progess.HideProgressDialog();

                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();

                        // Hides the bill data section and clears the number, so the next customer
                        // starts with a new enquiry.
                        lin_etislat_kh.setVisibility(View.GONE);
                        phone_num.setText("");


                        // org.json returns a JSON null as the text "null", which is why both
                        // receipts compare against that word.
                        operationID = response.getString("InvoiceId");

                        // Any other type value prints nothing and does not open Result.
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();


                    } else if (val.equals("Error")) {

                        String message = response.getString("Message");

                        // Here the second text has no trailing space. Both comparisons are exact.
                        if (message.equals("Object Is Nullable") ||
                                message.equals("Invalied SecretKey")) {

                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            // Only this branch hides the progress dialog; the logout branch leaves
                            // it while Login starts.
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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

                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // 50000 ms timeout and a single attempt, by the same retry arithmetic as in inquiry().
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Refreshes the balance. The reply carries either a status text (session expiry or another
     * error) or, without one, the balance under cridet1, which is saved to prefs and shown.
     */
    private void getPoints(String id, String tokenR) {

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("Id", id);
            jsonBody.put("tooken", tokenR);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.payment-service.example//api/servicesapi/ACCOUNTDATA"
                , jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // getString throws if status is absent, which sends control to the balance
                    // branch in the catch.
                    String status = response.getString("status");

                    // Only this exact text logs out; any other status shows a generic toast.
                    if (status.equals("tookeen not found")) {
                        progess.HideProgressDialog();
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    // no "status" key: the response carries the credit instead
                    try {
                        // String.valueOf on a double always adds a fraction: a balance of 150 is
                        // stored and shown as "150.0".
                        double credit = response.getDouble("cridet1");
                        String creditStr = String.valueOf(credit);
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit", creditStr).apply();
                        t_credit.setText(creditStr);
                        progess.HideProgressDialog();
                        Log.e("**credit**", creditStr);
                    } catch (JSONException e1) {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        progess.HideProgressDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("**err", error.toString());

                progess.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // No retry policy is set, so Volley's default timeout and retry count apply here.
        requestQueue.add(jsonObjectRequest);
    }

    ///////////////////////////////////////////// initialize printer

    /*BLUETOOTH*/
    public void printProcess() {
        progess.ShowProgressDialog(true);
        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // On a device without Bluetooth getDefaultAdapter() returns null. The call then
            // throws, and control lands in the catch below.
            Set<BluetoothDevice> pairedDev = bAdapter.getBondedDevices();
            if (pairedDev.size() > 0) {
                for (BluetoothDevice device : pairedDev) {
                    bDevice = device;
                    deviceAddresses[i] = bDevice.getAddress();

                    // Substring matches are case-sensitive. For example, "POS-58" matches, but
                    // "pos-58" does not.
                    if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") ||
                            bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM") ||
                            bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {
                        deviceNames[i] = bDevice.getName();
                        pairedDevices[i] = bDevice;
                        i++;
                    }
                    // Stops at 10 matches, which is the capacity of the three arrays.
                    if (i == 10)
                        break;
                }
            }
        } catch (Exception e) {
            progess.HideProgressDialog();
            progess.Diaolg_erro(getActivity());
        }

        // i is also 0 when the catch ran before any match, so the user still gets the no-devices
        // dialog.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }


        dialogList = new String[i];
        for (int x = 0; x < dialogList.length; x++) {
            dialogList[x] = deviceNames[x];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Backing out of the picker without choosing still hides the progress dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Runs the same marker check on the chosen name before connecting.
                    if (deviceNames[which].contains("POS") || deviceNames[which].contains("Razy") ||
                            deviceNames[which].contains("T12") || deviceNames[which].contains("RM") ||
                            deviceNames[which].contains("TIII") || deviceNames[which].contains("AB")) {
                        mPrinter = new BluetoothPrinter(pairedDevices[which]);
                        // Every matched device is driven as TIII with GBK encoding, whatever its
                        // name.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        // Returns before any printing; the receipt is drawn only when mHandler
                        // gets code 101.
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progess.Diaolg_erro(getActivity());

                    progess.HideProgressDialog();
                }


            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a message that can only be closed with its button; that button also calls Diaolg_erro.
     */
    public void Infodialog(String res) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(res);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
                progess.Diaolg_erro(getActivity());

            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Depth-first recursion over the children. An EditText is not a ViewGroup, so every EditText
     * reaches the second branch.
     */
    public void findEdits(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }


    /**
     * Draws the receipt as images on a 576-pixel-wide canvas. Each row advances yAxis, with the
     * value at the left margin and the Arabic label further right. The canvas is sent and
     * restarted when yAxis reaches 410. Returns "success" even when mPrinter is null and nothing
     * prints.
     */
    public String printReciept() {
        //bluetooth
        String Date = GetCurrentDate();
        String Time = GetCurrentTime();

        if (mPrinter != null) {
            int yAxis = 0;
            int margin = 5;
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The logo is placed 50 pixels above the canvas top, and the first text row starts at
            // 185.
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            yAxis += 185;
            pg.initPaint2();
            pg.drawText(110, yAxis, header);
            yAxis += 50;
            pg.initPaint2();
            pg.drawText(95, yAxis, air);


            yAxis += 35;
            pg.drawText(125, yAxis, "فاتورة اتصالات");

            yAxis += 50;

            pg.initPaint();
            pg.drawText(margin, yAxis, txt_phone_num);
            pg.drawText(285, yAxis, ph);

            yAxis += 35;
            pg.drawText(margin, yAxis, "" + amount);
            pg.drawText(280, yAxis, valueCh);

            yAxis += 35;
            pg.drawText(margin, yAxis, "" + totalAmount);
            pg.drawText(270, yAxis, totalach);

            yAxis += 35;
            // With an operation ID the rows after this shift down by 35.
            if (!operationID.equals("null")) {
                pg.drawText(margin, yAxis, operationID);
                pg.drawText(275, yAxis, "رقم العملية");
                yAxis += 35;
            }
            pg.drawText(0, yAxis, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            yAxis += 35;

            pg.initPaint();
            pg.drawText(margin, yAxis, Time);
            pg.drawText(325, yAxis, time);

            yAxis += 35;

            pg.drawText(margin, yAxis, Date);
            pg.drawText(320, yAxis, date);


            yAxis += 35;
            pg.drawText(margin, yAxis, centerName);
            pg.drawText(250, yAxis, "اسم المركز : ");

            yAxis += 35;
            pg.drawText(0, yAxis, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            yAxis += 35;
            pg.drawText(155, yAxis, "خدمة العملاء");


            yAxis += 35;
            // Trace with an operation ID: 185, 235, 270, 320, 355, 390, 425, 460, 495, 530, 565,
            // 600, 635, then 670 here. Without it this is 635. Both reach 410, so the first canvas
            // is sent and a new one starts at 35.
            if (yAxis >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yAxis = 35;
            }

            pg.drawText(125, yAxis, Info.phone_print);

            yAxis += 35;
            // After the reset above yAxis is 70 here, below 410, so this second split does not
            // fire on the current layout.
            if (yAxis >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yAxis = 35;
            }

            pg.drawText(90, yAxis, "www.payment-service.example");

            yAxis += 35;
            pg.drawText(100, yAxis, "");

            yAxis += 35;
            pg.drawText(100, yAxis, "");

            yAxis += 35;
            pg.drawText(100, yAxis, "");

            // Sends the last canvas, which holds the contact lines and three blank rows of feed.
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }


    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps ASCII digits on the receipt even after loadLanguage() has made Arabic
        // the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.US);
        return formatter.format(date.getTime());
    }

    public String GetCurrentTime() {
        Date date = new Date();
        // 24-hour hours and minutes, also with Locale.US digits.
        SimpleDateFormat formatter = new SimpleDateFormat("HH"
                + ":mm", Locale.US);
        return formatter.format(date.getTime());
    }

    /*wireless*/

    public String printReciept2() {


        // Prints on the wireless Printer using its paper status. A printed receipt, any exception,
        // or a status other than 0, 1 or 2 all continue to the Result hand-off at the end.
        try {

            // Status 0 and 2 call Diaolg_erro and return at once, without opening Result.
            switch (printer.getPaperStatus()) {
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1: {
                    // If voltageCheck() fails, the low-battery text is returned and Result does
                    // not open.
                    if (printer.voltageCheck()) {
                        String Date = GetCurrentDate();
                        String Time = GetCurrentTime();

                        printPhoto(R.drawable.logo_machine);

                        // Each printText call prints one line; the leading spaces move the text
                        // toward the middle of the paper.
                        printer.printText("          " + air, true);

                        printer.printText("          " + "شحن فاتورة اتصالات", true);

                        printer.printText(" رقم التليفون : " + txt_phone_num, true);

                        printer.printText("قيمة الشحن : " + amount, true);

                        printer.printText("اجمالي التكلفة : " + totalAmount, true);

                        if (!operationID.equals("null"))
                            printer.printText(" رقم العملية : " + operationID, true);


                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                       " + Time, true);
                        printer.printText("التاريخ                  " + Date, true);
                        printer.printText("اسم المركز : " + centerName, true);

                        printer.printText("--------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // Only the phone and web lines go through reverse().
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.payment-service.example"), true);

                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                        break;
                    }
                    return "Low baterry";
                }
                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }
        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
        }


        // Reached after a successful print, after an exception, or after an unlisted status.
        Intent i = new Intent(getActivity(), Result.class);
        i.putExtra("keyR", "5");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        return "success";
    }


    /**
     * Reverses the bytes of the text in the platform's default encoding. For single-byte
     * characters this reverses the characters, for example "abc" becomes "cba".
     */
    public String reverse(String text) {
        byte[] binary = text.getBytes();
        byte[] binaryRev = new byte[binary.length];
        for (int n = 0; n < binary.length; n++) {
            binaryRev[n] = binary[binary.length - n - 1];
        }

        return new String(binaryRev);
    }

    /**
     * Decodes a drawable resource, converts it with Utils.decodeBitmap and sends it with width
     * then height. An undecodable resource or any exception is only logged, and the text lines
     * still print.
     */
    public void printPhoto(int img) {

        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);

            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int location = bmp.getHeight();
                int location2 = bmp.getWidth();
                printer.printImage(command, location2, location);
            } else {
                Log.e("Print Photo error",
                        "the file isn't exists");
            }
        } catch (Exception e) {

            e.printStackTrace();

            Log.e("PrintTools", "the file isn't exists");
        }
    }

}
