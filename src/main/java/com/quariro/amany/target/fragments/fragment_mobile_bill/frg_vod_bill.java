/*
 * Looks up a post-paid mobile bill for an 11-character phone number, shows its cost breakdown,
 * pays it and prints a receipt, while also showing and refreshing the agent's credit. onCreateView
 * wires four actions: back hands control to the host through the Click_Vod listener, enquiry calls
 * inquiry(), refresh calls getPoints(), and pay calls pay_bill(). inquiry() stores the amounts
 * that pay_bill() and both receipt builders read, and it locks the phone field. A successful
 * payment unlocks the field, records the invoice id and prints through the built-in printer or,
 * via printProcess() and mHandler, a Bluetooth printer. Each request builds its own Volley queue.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vodafone post-paid bill, service "4": inquiry, pay, print, then Result with keyR "7", whose exit
 * reopens this screen in Mobile_bills.
 */
public class frg_vod_bill extends Fragment {
    Toolbar toolbar;
    Button enquiry, pay;
    TextView result;
    EditText phone_num;
    ScrollView scrollView;
    LinearLayout bill, lin_vod;
    TextView txt_bill_vod, t_credit;
    LinearLayout lin_com, lin_cost, lin_totalCost;
    TextView txt_comm, txt_cost, txt_totalCost;
    /**
     * Filled by a successful inquiry and sent back unchanged by pay_bill(); txt_phone_num is
     * captured on the enquiry tap.
     */
    String txt_phone_num, ServiceCost, Commission, totalAmount, WillBeDeducted, LasttCredit, amount;
    /**
     * ServiceID is fixed; date, time, ph, valueCh, totalach, air and header are receipt labels set
     * in initDate().
     */
    String ServiceID = "4", userID, token, credit, date, time, centerName, ph, valueCh, totalach, air, header;
    private AlertDialog alertDialog;
    private String[] dialogList;
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    SharedPreferences preferences;
    api api;
    progressDialog progess;
    private PrintGraphics pg;
    Boolean BalancePayable;
    Click_Vod itemClick;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private String address[] = new String[10];
    private BluetoothPrinter mPrinter = null;
    /**
     * name and bD are parallel, holding at most 10 matching devices in picker order.
     */
    private String name[] = new String[10];
    Locale locale;
    ImageView refresh;
    String operationID = "", type;
    Printer p = Printer.getInstance();

    /**
     * Implemented by the host to leave this screen.
     */
    public interface Click_Vod {
        void clickBack_vod();
    }

    /**
     * Must be called before the toolbar's back button is tapped, since itemClick is used without a
     * null check.
     */
    public void setListener(Click_Vod listener) {
        itemClick = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applied before inflating so the layout follows the saved language.
        loadLanguage();
        final View view = inflater.inflate(R.layout.frg_vod_bill, container, false);
        initDate(view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone_num.setText("");
                itemClick.clickBack_vod();
            }
        });
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Hides any earlier result, fee panel and pay button before a new lookup.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // Only the length is checked: a 10-character entry shows the hint in the
                    // result view and as a toast, and no request is sent.
                    if (txt_phone_num.length() != 11) {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    } else {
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
                    progess.ShowProgressDialog(false);
                    // Uses the id and token read in initDate(), not a fresh read of the
                    // preferences.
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
                    progess.ShowProgressDialog(false);
                    // Disabled while the payment is pending so a second tap cannot pay twice.
                    pay.setEnabled(false);
                    pay_bill();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * Looks up views, reads the stored session and labels, and asks api for the credit; the
     * navigation icon is set here too, so the toolbar is found first.
     */
    private void initDate(View view) {
        toolbar = view.findViewById(R.id.toolbar_vodBills);
        phone_num = view.findViewById(R.id.phone_num_vod_bill);
        enquiry = view.findViewById(R.id.enquiry_vod);
        lin_vod = view.findViewById(R.id.linear_data_vod);
        refresh = view.findViewById(R.id.refresh_vod);
        scrollView = view.findViewById(R.id.scroll_vod);
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        result = view.findViewById(R.id.result_vod);
        pay = view.findViewById(R.id.pay_bill_vod);
        bill = view.findViewById(R.id.bill_vod);
        txt_bill_vod = view.findViewById(R.id.txt_bill_vod);
        progess = new progressDialog(getActivity());
        txt_comm = view.findViewById(R.id.txt_re_vod);
        lin_com = view.findViewById(R.id.re_vod_lin);
        txt_cost = view.findViewById(R.id.txt_cost_vod);
        lin_cost = view.findViewById(R.id.cost_vod_lin);
        lin_totalCost = view.findViewById(R.id.totalCost_vod_lin);
        txt_totalCost = view.findViewById(R.id.totalCost_re_vod);
        t_credit = view.findViewById(R.id.creditUser);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Printed on both receipt kinds as the center name; "0" when not stored.
        centerName = preferences.getString("userName", "0");
        api = new api(getActivity());
        // api receives t_credit along with the session, and its return value is kept in credit.
        credit = api.getCredit(userID, token, t_credit);
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        air = "خدمة فواتير الموبايل";
        header = "بوابة الدفع الالكترونى";

        SharedPreferences printer_shared = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless", the built-in printer; values other than "wireless" and
        // "bluetooth" print nothing.
        type = printer_shared.getString("printerType", "wireless");
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    private void logout() {
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // One editor takes all three puts; each apply() writes what has been put so far.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("usertoken", "x").apply();
        editor.putString("userid", "x").apply();
        editor.putString("credit", "0").apply();
        Intent go = new Intent(getActivity(), Login.class);
        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(go);
    }

    private void showVolleyError(VolleyError error) {
        if (error.getClass().equals(TimeoutError.class)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
        } else if (error.getClass().equals(ServerError.class)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    private void inquiry(String servicid) {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", servicid);
            jsonObject.put("Phone", txt_phone_num);
            jsonObject.put("CustomerPhone", "");
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments-portal.example//api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    String response_t = response.getString("Response");
                    // Message is read before the status check, so a reply without it throws and
                    // only hides the progress, even on Success.
                    String message = response.getString("Message");
                    if (response_t.equals("Success")) {
                        amount = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        totalAmount = response.getString("EndUserPay");
                        // Both keys are required by this parse: a missing one throws into the
                        // catch and nothing is shown.
                        WillBeDeducted = response.getString("WillBeDeducted");
                        LasttCredit = response.getString("LasttCredit");
                        BalancePayable = response.getBoolean("BalancePayable");
                        // Pay is offered only when the server says the agent's credit covers it.
                        if (!BalancePayable) {
                            pay.setVisibility(View.GONE);
                        } else {
                            pay.setVisibility(View.VISIBLE);
                            pay.setEnabled(true);
                        }
                        lin_vod.setVisibility(View.VISIBLE);
                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);
                        txt_bill_vod.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_comm.setText(Commission);
                        // Each text shows the server's string as received.
                        txt_totalCost.setText(totalAmount);
                        // The number is locked so the one shown is the one that is paid.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        progess.sendScroll(scrollView);
                        progess.HideProgressDialog();
                    } else if (response_t.equals("Error")) {
                        // A trimmed match on this exact text logs the user out; any other message
                        // is shown as a toast.
                        if (message.trim().equals("Invalied SecretKey")) {
                            logout();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                        // The field is locked only on success, so after an error the number can be
                        // corrected and looked up again.
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    progess.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err inquiry", error.toString());
                showVolleyError(error);
            }
        });
        // With a maximum of -1 retries Volley makes one attempt, timing out after 30000 ms.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0f));
        requestQueue.add(objectRequest);
    }

    /**
     * Uses the values stored by the latest successful inquiry; nothing is re-read from the screen.
     */
    public void pay_bill() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", txt_phone_num);
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", amount);
            // ActualAmount is the quoted EndUserPay total; no CustomerName or Note is sent for
            // this service.
            jsonObject.put("ActualAmount", totalAmount);
            jsonObject.put("Commission", Commission);
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.payments-portal.example//api/PaymentMobServices/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    String response_t = response.getString("Response");
                    if (response_t.equals("Success")) {
                        progess.HideProgressDialog();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Success hides the quote and restores the field;
                        // setFocusableInTouchMode(true) also makes it focusable again.
                        lin_vod.setVisibility(View.GONE);
                        phone_num.setText("");
                        phone_num.setFocusableInTouchMode(true);
                        phone_num.setClickable(true);
                        // Stored before printing so either receipt can show it.
                        operationID = response.getString("InvoiceId");
                        // With any other printer type nothing is printed and Result is not opened.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (response_t.equals("Error")) {
                        String message = response.getString("Message");
                        if (message.trim().equals("Invalied SecretKey")) {
                            logout();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                            // Nothing was paid, so the same bill can be tried again.
                            pay.setEnabled(true);
                        }
                    }
                } catch (JSONException e) {
                    // pay stays disabled after a parse or network failure; the next successful
                    // inquiry enables it again.
                    progess.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());
                showVolleyError(error);
            }
        });
        // No retry: a timed-out payment must not be posted a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(request);
    }

    /**
     * Lists bonded devices whose names look like printers and lets the user pick one; the receipt
     * itself is printed later from mHandler.
     */
    public void printProcess() {
        progess.ShowProgressDialog(true);
        int count = 0;
        try {
            // A null adapter on hardware without Bluetooth throws here and is caught; with count
            // still 0 the no-device dialog follows.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice device : bAdapter.getBondedDevices()) {
                bDevice = device;
                address[count] = bDevice.getAddress();
                if (isPrinterName(bDevice.getName())) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                }
                // Capped at 10, the size of name and bD.
                if (count == 10)
                    break;
            }
        } catch (Exception e) {
            // A failure mid-scan keeps the matches found so far, and the picker is still built
            // from them.
            progess.HideProgressDialog();
            progess.Diaolg_erro(getActivity());
        }

        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }

        // Sized to count so picker indices 0..count-1 map straight onto bD.
        dialogList = new String[count];
        for (int i = 0; i < count; i++)
            dialogList[i] = name[i];

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getResources().getString(R.string.pairedDevices));
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        alert.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Selecting a row only opens the connection; its state then arrives as
                    // messages on mHandler.
                    mPrinter = new BluetoothPrinter(bD[which]);
                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                    mPrinter.setEncoding("GBK");
                    mPrinter.setHandler(mHandler);
                    mPrinter.openConnection();
                } catch (Exception e) {
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                }
            }
        });
        alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Null names become "" and fail every test; "RM-80" passes through "RM", while "rm-80" fails
     * because the test is case-sensitive.
     */
    private boolean isPrinterName(String deviceName) {
        String n = deviceName == null ? "" : deviceName.trim();
        return n.contains("POS") || n.contains("Razy") || n.contains("T12") || n.contains("RM")
                || n.contains("TIII") || n.contains("AB");
    }

    /**
     * Not cancelable, so only the button closes it, and the button also calls Diaolg_erro;
     * alertDialog now refers to this dialog.
     */
    public void Infodialog(String Msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                progess.Diaolg_erro(getActivity());
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Recursive depth-first walk that clears every EditText under the given view.
     */
    public void findEdits(ViewGroup viewParent) {
        for (int i = 0; i < viewParent.getChildCount(); i++) {
            View v = viewParent.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                ((EditText) v).setText("");
            }
        }
    }

    /**
     * No Looper is passed, so the handler binds to the constructing thread's Looper and handles
     * the printer's messages there.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 100 connecting, 101 connected, 102 failed, 103 lost (BluetoothPrinter).
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is drawn once the connection is up; afterwards every
                        // EditText in the activity window is cleared.
                        printReciept();
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                    // A failed connection also finishes the hosting activity.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent go = new Intent(getActivity(), Result.class);
                    // Result opens with "7", the same key the built-in path uses.
                    go.putExtra("keyR", "7");
                    go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(go);
                    progess.HideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the receipt body and a contact footer as two images on canvases initialised with
     * width 576, and returns "success" even when no printer was opened.
     */
    public String printReciept() {
        String da = GetCurrentDate();
        String tm = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint2();
            pg.drawText(95, 220, air);
            pg.drawText(115, 255, "فاتورة فودافون");
            pg.initPaint();
            pg.drawText(5, 305, txt_phone_num);
            pg.drawText(285, 305, ph);
            pg.drawText(5, 340, "" + amount);
            pg.drawText(280, 340, valueCh);
            pg.drawText(5, 375, "" + totalAmount);
            pg.drawText(270, 375, totalach);
            // Rows are 35 apart: with an operation id the rule below sits at 445 and the
            // customer-service line lands at 620, without one at 410 and 585.
            int y = 410;
            // InvoiceId read from a JSON null is the text "null"; the row is left off then.
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y += 35;
            }
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(5, y, tm);
            pg.drawText(325, y, time);
            y += 35;
            pg.drawText(5, y, da);
            pg.drawText(320, y, date);
            y += 35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");
            y += 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(150, y, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // A fresh PrintGraphics puts the phone number and web address on a second image.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments-portal.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    public String printReciept2() {
        try {
            // Status 0 and 2 call Diaolg_erro and return without leaving; status 1 with a failed
            // voltage check returns "Low baterry" with neither. A finished print, any other status
            // or an exception reaches Result.
            switch (p.getPaperStatus()) {
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {
                        String da = GetCurrentDate();
                        String tm = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        p.printText("          " + air, true);
                        p.printText("          " + "دفع فاتورة فودافون", true);
                        p.printText("رقم التليفون : " + txt_phone_num, true);
                        p.printText("قيمة الفاتورة : " + amount, true);
                        p.printText("اجمالي التكلفة : " + totalAmount, true);
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + tm, true);
                        p.printText("التاريخ                  " + da, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Only the phone number and web address are passed through reverse()
                        // before printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments-portal.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        break;
                    }
                    return "Low baterry";
                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
        }
        Intent go = new Intent(getActivity(), Result.class);
        go.putExtra("keyR", "7");
        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(go);
        return "success";
    }

    public String GetCurrentDate() {
        // Locale.US fixes digits and separators regardless of the default locale set in
        // loadLanguage().
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String GetCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Reverses default-charset bytes, e.g. "abc" to "cba"; a multi-byte character has its bytes
     * reordered as well.
     */
    public String reverse(String str) {
        byte[] old = str.getBytes();
        byte[] bb = new byte[old.length];
        for (int i = 0; i < old.length; i++) {
            bb[i] = old[old.length - i - 1];
        }
        return new String(bb);
    }

    public void printPhoto(int img) {
        try {
            // decodeResource gives null for an undecodable resource, which is only logged; the
            // converted bytes go to the printer with the bitmap's width and height.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                p.printImage(command, bmp.getWidth(), bmp.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Refreshes the credit shown on screen and stored under "credit"; no retry policy is set, so
     * Volley's default one applies.
     */
    private void getPoints(final String userID, final String userToken) {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject = new JSONObject();
        try {
            // This endpoint takes the id and token under "Id" and "tooken", not the keys the bill
            // requests use.
            jsonObject.put("Id", userID);
            jsonObject.put("tooken", userToken);
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments-portal.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a refusal carries "status"; a normal reply has the credit in "cridet1".
                if (response.has("status")) {
                    progess.HideProgressDialog();
                    // The exact status "tookeen not found" logs out; any other status gets a
                    // generic toast.
                    if (response.optString("status").equals("tookeen not found")) {
                        logout();
                    } else {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                try {
                    // String.valueOf of the double turns a credit of 150 into "150.0", and that
                    // text is both stored and shown.
                    credit = String.valueOf(response.getDouble("cridet1"));
                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                    preferences.edit().putString("credit", credit).apply();
                    t_credit.setText(credit);
                } catch (JSONException e) {
                    // A missing or non-numeric "cridet1" is only logged; the old credit stays and
                    // the progress is still hidden below.
                    Log.e("**err", e.toString());
                }
                progess.HideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                progess.HideProgressDialog();
                showVolleyError(error);
            }
        });
        requestQueue.add(jsonObjectRequest);
    }
}
