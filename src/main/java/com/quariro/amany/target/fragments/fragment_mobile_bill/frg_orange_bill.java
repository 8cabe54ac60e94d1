/*
 * Lets an agent look up a mobile bill by an 11-digit phone number, optionally change the amount,
 * pay it, and print a receipt. onCreateView binds the views, reads the session and language from
 * shared preferences, and fetches the balance through getPoints. The enquiry button calls inquiry,
 * which fills the shared amount, cost, commission and total fields. The edit dialog calls
 * getServiceCost, which recomputes those fields. The pay button calls pay_bill, which sends the
 * same fields; on success the stored printer type chooses between printReciept2 on the built-in
 * Printer and printProcess for a paired Bluetooth printer. A server reply that reports an unknown
 * token or key marks the stored session with "x" and opens Login.
 */
package com.quariro.amany.target.fragments.fragment_mobile_bill;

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
import androidx.cardview.widget.CardView;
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
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields carry state between requests: inquiry or getServiceCost writes amount,
 * ServiceCost, Commission and totalAmount, and pay_bill and both receipt printers read them later.
 * The host must call setListener before the back arrow is pressed, because the toolbar handler
 * calls itemClick without a null check.
 */
public class frg_orange_bill extends Fragment {
    LinearLayout bill, lin_com, lin_cost, lin_totalCost, lin_orange;
    Toolbar toolbar;
    EditText phone_num;
    String txt_phone_num;
    /**
     * Fixed service id sent by inquiry and pay_bill. The edit path instead sends NewServiceId,
     * which comes from the inquiry response.
     */
    String ServiceID = "5";
    Button enquiry;
    ImageView refresh, img_editValue;
    RequestQueue requestQueue;
    /**
     * Filled from the "userinfo" preferences in onCreateView; each falls back to "0" when the key
     * is absent, and the "x" value marks a cleared session.
     */
    String userID = "", token = "";
    TextView txt_bill_orange, txt_com, txt_cost, result, t_credit, txt_totalCost;
    CardView card_details;
    Button pay;
    /**
     * Kept as the strings the server returned; only getServiceCost parses numbers, and it writes
     * its results back here as strings.
     */
    String amount, Commission, ServiceCost, totalAmount, WillBeDeducted, LasttCredit, NewServiceId;
    /**
     * Boxed Booleans that are set only on a "Success" inquiry and unboxed in the same step, so
     * they are never read while null.
     */
    Boolean BalancePayable, InvoiceIsPending;
    progressDialog progess;
    SharedPreferences preferences;
    /**
     * Host callback for the back arrow; it stays null until setListener is called.
     */
    Click_Orange itemClick;
    Locale locale;
    /**
     * Receipt labels assigned in initDate; printReciept draws each one beside its value, and
     * printReciept2 uses air.
     */
    String header, date, time, ph, valueCh, totalach, air;
    /**
     * Results of the last getServiceCost call. TotalAmount is the entered amount plus cost.
     */
    Double cost, returns, TotalAmount;
    /**
     * Balance as a decimal string. It comes from preferences at start and is later replaced by
     * getPoints, and getServiceCost parses it with Double.parseDouble.
     */
    String credit;
    /**
     * Raw text of the last value typed into the edit dialog, passed to getServiceCost unvalidated.
     */
    String amountDialog = "";
    Dialog dialog;
    /**
     * A second progress dialog used only by the edit-value path, so getServiceCost can hide it
     * without touching progess, which the other requests use.
     */
    progressDialog progressNewValue;
    ScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflate so the layout's strings resolve under the locale stored in the
        // "lang" preferences.
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_orange_bill, container, false);
        // Must run before onclick, because the listeners attach to the views initDate binds; it
        // also creates both progress dialogs and reads the printer type.
        initDate(v);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Center name printed on both receipt layouts.
        centerName = preferences.getString("userName", "0");
        // This loads the balance without showing the progress dialog. Until this request
        // succeeds, credit is the stored balance.
        credit = preferences.getString("credit", "0");
        // Passing false means no progress dialog was shown for this call, so getPoints skips
        // hiding one on every path.
        getPoints(userID, token, false);
        onclick();
        return v;
    }

    /**
     * Attaches the click handlers; each network action first checks AppStatus and only shows a
     * toast when offline.
     */
    private void onclick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the entered number before handing back to the host.
                phone_num.setText("");
                itemClick.clickBack_Org();
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Hides the previous error text, pay button and bill panel so a new enquiry
                    // never shows stale results.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);

                    txt_phone_num = phone_num.getText().toString();
                    // Only the length is checked: a 10- or 12-character entry shows the num_11
                    // message, while 11 characters of any kind go to the server.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog opened here is closed inside inquiry's response and error
                        // handlers.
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
            public void onClick(View view) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    // true tells getPoints to hide the dialog that was just shown once the reply
                    // or error arrives.
                    getPoints(userID, token, true);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Disabled so a second tap cannot send a second payment while one is pending.
                    // pay_bill turns it back on after an error message or a network error, and
                    // leaves it off after success.
                    pay.setEnabled(false);
                    progess.ShowProgressDialog(false);
                    pay_bill();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        img_editValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    showDialogEdit();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Must be called by the host before the back arrow is used; it replaces any earlier listener.
     */
    public void setListener(Click_Orange listener) {
        this.itemClick = listener;
    }

    /**
     * Callback the host implements to leave this screen when the toolbar's back arrow is pressed.
     */
    public interface Click_Orange {
        void clickBack_Org();
    }

    /**
     * Posts the user id, a service id and a new amount, and reads back the fee (Cost) and
     * commission (returns) for that amount. The reply either has a "status" field, which means a
     * session or other error, or has none and carries the cost data. On success it rewrites the
     * shared amount fields, so a following pay_bill sends the edited values.
     */
    private void getServiceCost(final String amountOrdNewVal, String serviceID) {
        // A new queue is made on each call and kept in the field; inquiry, pay_bill and getPoints
        // use local queues instead.
        requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject param = new JSONObject();
        try {
            param.put("usid", userID);
            param.put("ServiceID", serviceID);
            param.put("Amount", amountOrdNewVal);
        } catch (JSONException e) {
            e.printStackTrace();
            progressNewValue.HideProgressDialog();
        }
        // Unlike inquiry and pay_bill, which send the token in the body as SecretKey, this call
        // appends it to the URL path.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/servicesapi/getserviceCost/" + token, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when "status" is missing; that exception is
                    // the path to the success parsing below.
                    if (response.getString("status").equals("tookeen not found")) {
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        // Overwriting token and user id with "x" makes later requests from this
                        // screen carry that value until Login stores new ones.
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivity(intent);
                    } else {
                        // Any other status value keeps the edit dialog open and only hides its
                        // progress dialog.
                        Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                        progressNewValue.HideProgressDialog();
                    }
                } catch (JSONException e4) {
                    // No "status" field: the response carries the cost data
                    try {
                        cost = response.getDouble("Cost");
                        returns = response.getDouble("returns");
                        // amountOrdNewVal must parse as a number, or the catch below hides the
                        // progress dialog and leaves the edit dialog open. For example, "100"
                        // plus a Cost of 2.5 gives 102.5.
                        TotalAmount = Double.parseDouble(amountOrdNewVal) + cost;
                        Log.e("****cost", cost + "");
                        Log.e("****returns", returns + "");
                        Log.e("****total", TotalAmount + "");
                        // The edit dialog closes only after both numbers parsed, so a failed parse
                        // leaves it open for another try.
                        progressNewValue.HideProgressDialog();
                        dialog.dismiss();
                        // Overwrites the values from inquiry, so pay_bill and the receipts use the
                        // edited amount and its new fees.
                        amount = amountOrdNewVal;
                        ServiceCost = String.valueOf(cost);
                        Commission = String.valueOf(returns);
                        // String.valueOf on a double always has a decimal part, so an amount of
                        // 100 with a cost of 2 is shown and sent as "102.0".
                        totalAmount = String.valueOf(TotalAmount);
                        txt_bill_orange.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        card_details.setVisibility(View.VISIBLE);
                        img_editValue.setVisibility(View.VISIBLE);
                        Log.e("** credit", credit);
                        // credit holds the balance from the last getPoints response, or the
                        // stored balance before one. Pay stays hidden whenever the new total is
                        // more than that balance.
                        if (TotalAmount > Double.parseDouble(credit)) {
                            // For example, a credit of "100.0" and a TotalAmount of 102.5 hide
                            // Pay; a TotalAmount of 100.0 shows it, because the test is a strict
                            // greater-than.
                            pay.setVisibility(View.GONE);
                        } else {
                            pay.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException | NumberFormatException e12) {
                        // Catches both a missing field and an amount or credit that does not parse
                        // as a number.
                        e12.printStackTrace();
                        progressNewValue.HideProgressDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** error cost", error.toString());
                progressNewValue.HideProgressDialog();
                // The match is on the exact class, so subclasses of TimeoutError or ServerError
                // get the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Binds every view this screen uses, creates both progress dialogs, assigns the receipt
     * labels, and sets the toolbar arrow.
     */
    private void initDate(View view) {
        toolbar = view.findViewById(R.id.toolbar_orangeBills);
        phone_num = view.findViewById(R.id.phone_num_orange_bill);
        enquiry = view.findViewById(R.id.enquiry_orange);
        refresh = view.findViewById(R.id.refresh_orange);
        card_details = view.findViewById(R.id.cardDetailsOrange);
        img_editValue = view.findViewById(R.id.edit_orange_bill);
        progressNewValue = new progressDialog(getActivity());
        // Only the language code "en" gets the left arrow; every other code, including the default
        // "ar", gets the right arrow for right-to-left layouts.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        result = view.findViewById(R.id.result_orange);
        pay = view.findViewById(R.id.pay_bill_orange);
        bill = view.findViewById(R.id.bill_orange);
        txt_bill_orange = view.findViewById(R.id.txt_bill_orange);
        txt_com = view.findViewById(R.id.txt_re_orange);
        txt_cost = view.findViewById(R.id.txt_cost_orange);
        lin_com = view.findViewById(R.id.re_orange_lin);
        lin_cost = view.findViewById(R.id.cost_orange_lin);
        lin_totalCost = view.findViewById(R.id.totalCost_orange_lin);
        txt_totalCost = view.findViewById(R.id.totalCost_re_orange);
        t_credit = view.findViewById(R.id.creditUser);
        lin_orange = view.findViewById(R.id.linear_data_orange);
        scrollView = view.findViewById(R.id.scroll_orange);
        progess = new progressDialog(getActivity());
        // Fixed Arabic labels used on the Bluetooth receipt, whatever the app's language setting.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة فواتير الموبايل";
        header = "مثال للدفع الالكترونى";
        //************Printer************
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE)
                .getString("printerType", "wireless");
    }

    /**
     * Sets the JVM default locale and updates the resources' configuration, so text from
     * getResources follows the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences pref = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return pref.getString("key_lang", "ar");
    }

    /**
     * Asks the server for the bill of the entered number. A "Success" reply fills the shared
     * amount fields and decides, from server flags, whether Pay and the edit icon are shown. An
     * "Error" reply with the invalid-key message logs the user out; any other error message is
     * shown as a toast.
     */
    private void inquiry(String serviceID) {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject param = new JSONObject();
        try {
            param.put("AgentId", userID);
            // The session token goes in the body as SecretKey here and in pay_bill.
            param.put("SecretKey", token);
            param.put("ServiceId", serviceID);
            param.put("Phone", txt_phone_num);
            // Sent as an empty string on every inquiry and payment.
            param.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws JSONException when a field is missing, which falls through
                    // to the catch that hides the dialog.
                    String responseStatus = response.getString("Response");
                    String Message = response.getString("Message");
                    if (responseStatus.equals("Success")) {
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        BalancePayable = response.getBoolean("BalancePayable");
                        InvoiceIsPending = response.getBoolean("InvoiceIsPending");
                        NewServiceId = response.getString("NewServiceId");
                        // Pay visibility here follows the server's BalancePayable flag, not the
                        // local credit comparison that getServiceCost uses.
                        if (!BalancePayable) {
                            pay.setVisibility(View.GONE);
                        } else {
                            pay.setVisibility(View.VISIBLE);
                        }
                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);
                        txt_bill_orange.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_com.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        card_details.setVisibility(View.VISIBLE);
                        // The edit icon, and with it the path to getServiceCost, appears only when
                        // the server marks the invoice as pending.
                        if (InvoiceIsPending) {
                            img_editValue.setVisibility(View.VISIBLE);
                        } else {
                            img_editValue.setVisibility(View.GONE);
                        }
                        // Freezes the number field, so the number shown stays the one in
                        // txt_phone_num that pay_bill and the receipts use.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        progess.sendScroll(scrollView);
                        progess.HideProgressDialog();
                    } else if (responseStatus.equals("Error")) {
                        // Exact string match, including the trailing space; any other wording goes
                        // to the toast branch.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            // The stored balance is also reset, so the next onCreateView starts
                            // from "0".
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            // These flags start Login in a fresh task and drop the existing
                            // activity stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
                        }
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
                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30-second socket timeout with a negative retry count, so Volley makes no retry, and a
        // backoff multiplier of zero.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Pays the bill using the values from the last inquiry, or from getServiceCost if the amount
     * was edited. On success it stores InvoiceId in operationID and prints according to the stored
     * printer type; on an error message or network failure it re-enables Pay.
     */
    private void pay_bill() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject param = new JSONObject();
        try {
            param.put("AgentId", userID);
            param.put("SecretKey", token);
            param.put("ServiceId", ServiceID);
            param.put("Phone", txt_phone_num);
            param.put("CustomerPhone", "");
            // amount, totalAmount and Commission are sent exactly as the strings held in the
            // fields.
            param.put("AmountInServiceProvider", amount);
            param.put("ActualAmount", totalAmount);
            param.put("Commission", Commission);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
            progess.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/PaymentMobServices/PayInvoice", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String responseStatus = response.getString("Response");
                    if (responseStatus.equals("Success")) {
                        progess.HideProgressDialog();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Hides the data panel so the paid bill cannot be paid again from this
                        // view.
                        lin_orange.setVisibility(View.GONE);
                        phone_num.setText("");
                        // org.json returns the text "null" for a JSON null, and both receipt
                        // methods test for that text to skip the operation-number line.
                        operationID = response.getString("InvoiceId");
                        // Only "wireless" and "bluetooth" print; any other stored value prints
                        // nothing.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (responseStatus.equals("Error")) {
                        // The message is read only in the Error branch, because a success reply is
                        // handled without it.
                        String Message = response.getString("Message");
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                            pay.setEnabled(true);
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
                pay.setEnabled(true);
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same no-retry policy as inquiry, with a longer 50-second timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Opens the new-value dialog. Its button starts getServiceCost with NewServiceId from the last
     * inquiry, and getServiceCost dismisses the dialog on success.
     */
    private void showDialogEdit() {
        dialog = new Dialog(getActivity());
        // Android requires the window feature to be requested before setContentView.
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_editvalue);
        dialog.show();
        Button edit = dialog.findViewById(R.id.btnNewValue_orange);
        EditText edit_newValue = dialog.findViewById(R.id.editNewValue_orange);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so each tap sends the text currently in the dialog.
                amountDialog = edit_newValue.getText().toString();
                progressNewValue.ShowProgressDialog(false);
                getServiceCost(amountDialog, NewServiceId);

            }
        });
    }
    //**********************Start Printer************************//

    // Message to show the connecting printer
    private final int CONNECTING_PRINTER = 100;
    // Message to show the connection failed
    private final int CONNECTION_FAILED = 102;
    // Message to show the printer is disconnected
    private final int PRINTER_DISCONNECTED = 103;
    // Paired device list
    private String[] dialogList;
    /**
     * Created only when a device is chosen in printProcess; while it is null, printReciept draws
     * and prints nothing.
     */
    private BluetoothPrinter mPrinter = null;

    // Bluetooth adapter
    private BluetoothAdapter bAdapter;
    // Bluetooth device
    private BluetoothDevice bDevice;
    /**
     * Shared by Infodialog and the device picker, so it holds whichever dialog was shown last.
     */
    private AlertDialog alertDialog;
    // Error dialog
    private AlertDialog.Builder alert;
    private PrintGraphics pg;
    /**
     * Read from the "userName" preference in onCreateView.
     */
    String centerName;

    // paired device list
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    // paired device names
    private String[] name = new String[10];

    // Show an error information dialog box
    public void Infodialog(String Str) {

        // Builds a one-button alert; the button closes it and then calls Diaolg_erro.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Str);

        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.cancel();
                progess.Diaolg_erro(getActivity());
            }
        });

        alertDialog = builder.create();
        // Not cancelable, so the back key cannot close it and the done button is the only way out.
        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * Parallel to name and bD, with room for ten entries.
     */
    private String[] address = new String[10];
    /**
     * Lists paired Bluetooth devices whose names contain one of six fragments, up to ten, and
     * shows them in a picker. Choosing one opens a BluetoothPrinter connection, and the receipt is
     * printed later from mHandler when the connection reports code 101.
     */
    public void printProcess() {
        progess.ShowProgressDialog(false);

        // Search for the paired bluetooth printer
        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // getDefaultAdapter returns null on hardware without Bluetooth; the resulting
            // exception lands in the catch below.
            for (BluetoothDevice device : bAdapter.getBondedDevices()) {
                bDevice = device;
                address[i] = bDevice.getAddress();

                // Only names containing one of these fragments are kept; i counts matches, so name
                // and bD stay packed from index 0.
                if (bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy")||
                        bDevice.getName().trim().contains("T12")||bDevice.getName().trim().contains("RM")||
                        bDevice.getName().trim().contains("TIII")||bDevice.getName().trim().contains("AB")){
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }

                    // Stops at ten matches, the size of the name and bD arrays.
                    if (i == 10) {
                        break;
                    }
            }
        } catch (Exception e) {
            // After a failure i can still be 0, so the check below also runs and shows the
            // no-devices dialog.
            progess.Diaolg_erro(getActivity());
            progess.HideProgressDialog();
        }


        // Cannot find the bluetooth printer
        // Show an information dialog box
        if (i == 0) {
            // No matching paired device means nothing to pick; the dialog is closed and nothing
            // prints.
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }


        // Copies just the i matched names, so picker row n is name[n] and bD[n].
        dialogList = new String[i];
        for (int j = 0; j < i; j++) {
            dialogList[j] = name[j];
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the picker without a choice only closes the progress dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                progess.HideProgressDialog();

            }
        });
        // The clicked row index id is used directly into name and bD, which works because
        // dialogList was copied from them in the same order.
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {

                    // Check that the selected device is a supported printer
                    if (name[id].contains("POS")||name[id].contains("Razy")||name[id].contains("T12")
                            ||name[id].contains("RM")||name[id].contains("TIII")||name[id].contains("AB")) {


                                // The connection result is not known here; it arrives as a message
                                // to mHandler, which was set on the printer just before the open.
                                mPrinter = new BluetoothPrinter(bD[id]);

                                // Set the current printer type to TIII
                                mPrinter.setCurrentPrintType(PrinterType.TIII);
                                // Set the character code
                                mPrinter.setEncoding("GBK");

                                // Set handler
                                mPrinter.setHandler(mHandler);
                                // Open the bluetooth printer
                                mPrinter.openConnection();

                    }

                } catch (Exception e) {
                    // Any exception while building or opening the printer closes the progress
                    // dialog and calls Diaolg_erro.
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

    }

    // Show the printer connecting process message
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        // Handler given to the BluetoothPrinter through setHandler. It acts on codes 100, 101, 102
        // and 103 and ignores every other code.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connecting the printer
                case CONNECTING_PRINTER:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // Connecting to the printer failed
                case CONNECTION_FAILED:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                    // A failed connection ends the hosting activity after the error call.
                    getActivity().finish();
                    break;
                // The printer is disconnected
                case PRINTER_DISCONNECTED:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Opens Result with keyR "6", the same screen printReciept2 opens after the
                    // built-in printer prints.
                    Intent intent = new Intent(getActivity(), Result.class);
                    intent.putExtra("keyR", "6");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progess.HideProgressDialog();
                    break;
                // Printer successfully connected, print the receipt
                case 101:

                    // Case 101 is the connected state; printing runs from here so the receipt is
                    // drawn only once a connection exists.
                    try {

                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Print the receipt
                        printReciept();
                        // The connection close is posted to run 10 seconds after the receipt is
                        // sent; this thread stays free meanwhile.
                        // Close the printer connection
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }

                        // Starting from the window's root view, clears every EditText on screen,
                        // not only this fragment's.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception ex) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices)); // Show the error
                        progess.HideProgressDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    // Search the EditText and clear it's text
    public void findEdits(ViewGroup v) {

        View child;
        // Depth-first walk: ViewGroups recurse, and leaf EditTexts are cleared.
        int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            child = v.getChildAt(i);
            if (child instanceof ViewGroup)
                findEdits((ViewGroup) child);
            else if (child instanceof EditText)
                ((EditText) child).setText("");

        }
    }

    // Print the receipt
    public String printReciept() {
        // Vertical step between receipt lines in canvas pixels; y tracks the next line's baseline.
        int lineStep = 35;
        int y = 0;
        String currentTime = GetCurrentTime();
        String currentDate = GetCurrentDate();
        //********************
        if (mPrinter != null) {
            // Canvas width in pixels for the Bluetooth printer; values are drawn near the left
            // edge and labels at fixed x positions to their right.
            int width = 576;
            pg = new PrintGraphics();
            pg.initCanvas(width);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);

            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint2();
            pg.drawText(95, 220, air);
            pg.drawText(125, 255, "فاتورة أورانج");

            pg.initPaint();
            pg.drawText(5, 305, txt_phone_num);
            pg.drawText(285, 305, ph);

            pg.drawText(5, 340, amount + "");
            pg.drawText(280, 340, valueCh);

            pg.drawText(5, 375, totalAmount + "");
            pg.drawText(270, 375, totalach);

            pg.initPaint();
            y = 410;

            // Skips the operation-number line when InvoiceId was JSON null, and moves y down only
            // when that line is drawn.
            if (!operationID.equals("null")){
                pg.drawText(5, 410, operationID);
                pg.drawText(275, 410, "رقم العملية");
                // Subtracting a negative adds, so y goes from 410 to 445.
                y = y - -35;
            }

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            // Trace with an operation number: dashes at 445, time at 480, date at 515, center at
            // 550, dashes at 585, customer-service line at 620. Without one, every line is 35
            // higher.
            y = y - -lineStep;
            pg.drawText(5, y, currentTime + "");
            pg.drawText(325, y, time);

            y = y - -lineStep;
            pg.drawText(5, y, currentDate + "");
            pg.drawText(320, y, date);

            y = y - -lineStep;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");

            y = y - -lineStep;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            y = y - -lineStep;
            pg.drawText(155, y, "خدمة العملاء");

            y= y-(-lineStep);
            // At this point y is 655, or 620 without an operation number, so the first canvas is
            // printed and a fresh one starts at y=35.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(width);
                pg.initPaint();
                y = lineStep;
            }
            // On the fresh canvas the phone lands at 35 and the site at 70. The 410 check before
            // the site does not trigger, so both stay on the second canvas.
            pg.drawText(125, y, Info.phone_print);
            y= y-(-lineStep);
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(width);
                pg.initPaint();
                y = lineStep;
            }
            pg.drawText(90, y, "www.payments.example");


            y= y-(-lineStep);
            // Three empty lines at 105, 140 and 175 add blank space at the bottom before the
            // second canvas is printed.
            pg.drawText(100, y, "");
            y= y-(-lineStep);
            pg.drawText(100, y, "");
            y= y-(-lineStep);
            pg.drawText(100, y, "");
            mPrinter.printImage(pg.getCanvasImage());
        }
        // Returns "success" whether or not a printer existed.
        return "success";
    }

    /**
     * Locale.US keeps Western digits even after loadLanguage has set an Arabic default locale.
     */
    public String GetCurrentDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        return "" + sdf.format(dt.getTime());
    }

    /**
     * 24-hour hours and minutes, for example "14:05", also in Locale.US.
     */
    public String GetCurrentTime() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.US);
        return "" + sdf.format(dt.getTime());
    }

    //*****************Start Printer wireless**********//
    String operationID = "";
    /**
     * Set in initDate from the "printer_shared" preferences, defaulting to "wireless"; pay_bill
     * reads it to choose a print path.
     */
    String type ;
    /**
     * Singleton fetched when the fragment is created, used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();

    /**
     * Prints the receipt on the built-in printer after checking its paper status. Status 0x01 with
     * a passing voltage check prints and then opens Result. Statuses 0x00 and 0x02 call
     * Diaolg_erro and return without navigating, and a failed voltage check also returns. Any
     * other status, or an exception, still goes on to open Result.
     */
    public String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0x01:
                    if (p.voltageCheck()) {
                        String currentDate2 = GetCurrentDate();
                        String currentTime2 = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        // Leading spaces push these text lines toward the middle of the paper.
                        p.printText("          " + air, true);
                        p.printText("          " + "شحن فاتورة اورنج", true);
                        p.printText("رقم التليفون : " + txt_phone_num, true);
                        p.printText("قيمة الشحن : " + amount, true);
                        p.printText("اجمالي التكلفة : " + totalAmount, true);
                        // Same "null" text check as the Bluetooth receipt.
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + currentTime2, true);
                        p.printText("التاريخ                  " + currentDate2, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and the site pass through reverse before printing, so
                        // their characters come out in the opposite order.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        break;
                    } else {
                        // Returns before the navigation below, so the user stays on this screen.
                        return "Low baterry";
                    }
                case 0x00:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";

                case 0x02:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
            }
        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
        }
        // Reached after a successful print, an unknown paper status, or an exception.
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "6");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the bytes of the string in the platform default charset; for single-byte text such
     * as "123" this gives "321".
     */
    public String reverse(String value) {
        byte[] len = value.getBytes();
        byte[] temp = new byte[len.length];
        for (int i = 0; i < len.length; i++) {
            temp[i] = len[len.length - i - 1];
        }
        return new String(temp);
    }

    /**
     * Decodes a drawable resource, converts it with Utils.decodeBitmap, and sends it with its
     * pixel size to the built-in printer. A missing image or a failure is only logged, so the text
     * lines still print.
     */
    public void printPhoto(int img) {
        try {

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);

            if (mBitmap != null) {
                byte[] bt = Utils.decodeBitmap(mBitmap);
                int bitmapHeight = mBitmap.getHeight();
                int bitmapWidth = mBitmap.getWidth();

                p.printImage(bt, bitmapWidth, bitmapHeight);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    //********************************************
    private void getPoints(String userID, String key, final Boolean visibleProgress) {
        // Fetches the agent's balance, stores it in credit and in preferences, and shows it in
        // t_credit. visibleProgress says whether the caller showed progess, so every path hides it
        // only in that case.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        final JSONObject param = new JSONObject();
        try {
            param.put("Id", userID);
            // The server expects these exact key names.
            param.put("tooken", key);

        } catch (JSONException e) {
            e.printStackTrace();
            if (visibleProgress) {
                progess.HideProgressDialog();
            }
        }
        JsonObjectRequest obj = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/servicesapi/ACCOUNTDATA", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with a "status" field is an error; a reply without one throws here
                    // and is parsed below as account data.
                    if (response.getString("status").equals("tookeen not found")) {
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        // Clears the stored balance together with the session before opening
                        // Login.
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        // Any other status value only shows a toast and keeps the current credit.
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        if (visibleProgress) {
                            progess.HideProgressDialog();
                        }
                    }
                } catch (JSONException e4) {
                    // No "status" field: the response carries the account data
                    try {
                        // Stored as String.valueOf of a double, for example 250 becomes "250.0",
                        // which getServiceCost later parses back.
                        credit = String.valueOf(response.getDouble("cridet1"));
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        // Saved so the next onCreateView starts from this balance before its own
                        // getPoints reply arrives.
                        preferences.edit().putString("credit", credit).apply();
                        t_credit.setText(credit);
                        if (visibleProgress) {
                            progess.HideProgressDialog();
                        }
                        Log.e("**credit**", credit);
                    } catch (JSONException e5) {
                        Log.e("**err", e4.toString());
                        e4.printStackTrace();
                        if (visibleProgress) {
                            progess.HideProgressDialog();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                // Hidden only when this call's caller showed it; the start-up call in onCreateView
                // passes false.
                if (visibleProgress) {
                    progess.HideProgressDialog();
                }
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        requestQueue.add(obj);

    }
}
