/*
 * Collects a customer name, a second identifying number and a phone number, fetches a fee quote
 * for a fixed service, shows it in a dialog, pays it and prints a receipt. Concrete subclasses
 * pass the service id, layout and view ids, receipt title, its x position and the number label
 * through the constructor, and define back(). Control runs from the done button to inquiry(),
 * whose reply fills the four amount fields that showFees(), pay() and both receipt builders then
 * read. After a successful payment the stored printer type picks the built-in printer
 * (printReciept2) or the Bluetooth path, where printProcess() opens a connection and mHandler
 * prints once the connected message arrives.
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

/** Government fee screen shared by frg_ID_Alex and frg_commerical_reg_extract. */
abstract class frg_government_fee extends Fragment {

    /**
     * Resource ids chosen by the subclass: layout is inflated in onCreateView, the view ids are
     * looked up in init(), and titleX is the x coordinate at which title is drawn on the Bluetooth
     * receipt.
     */
    final int layout, toolbarId, nameId, numberId, clientNumId, doneId, titleX;
    final String title;

    /**
     * ServiceID is sent as ServiceId in both the quote and the payment request, and numberLabel is
     * printed beside the second field's value on both receipt kinds.
     */
    frg_government_fee(String serviceID, int layout, int toolbarId, int nameId, int numberId, int clientNumId,
                       int doneId, String title, int titleX, String numberLabel) {
        ServiceID = serviceID;
        this.layout = layout;
        this.toolbarId = toolbarId;
        this.nameId = nameId;
        this.numberId = numberId;
        this.clientNumId = clientNumId;
        this.doneId = doneId;
        this.title = title;
        this.titleX = titleX;
        this.numberLabel = numberLabel;
    }

    /**
     * Called from the toolbar's navigation button; each subclass decides where that leads.
     */
    abstract void back();

    Toolbar toolbar;
    EditText name_t, txt_number, clientNum;
    Button done, sendRequest;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    progressDialog progress;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    String token, userID, type, ServiceID;
    String v_name, v_number, v_phone;
    /**
     * Amount strings are kept exactly as the quote returned them and are reused unchanged by pay()
     * and the receipts; operationID starts empty and only a successful payment sets it.
     */
    String AmountInServiceProvider, ServiceCost, Commission, EndUserPay, operationID = "";
    String date, time, ph, valueCh, totalach, air, header, clientName, numberLabel;
    Locale locale;
    private AlertDialog alertDialog;
    private String[] dialogList;
    /**
     * name and bD are parallel arrays of at most 10 matching paired devices, so a row index in the
     * picker is also the index into bD.
     */
    private String[] name = new String[10];
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    /**
     * Handle to the built-in printer, used only by printReciept2() and printPhoto().
     */
    Printer printer = Printer.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflating so the inflated layout and later string lookups
        // follow the saved language.
        loadLanguage();
        View view = inflater.inflate(layout, container, false);
        init(view);
        onClick();
        return view;
    }

    private void init(View view) {
        toolbar = view.findViewById(toolbarId);
        name_t = view.findViewById(nameId);
        txt_number = view.findViewById(numberId);
        clientNum = view.findViewById(clientNumId);
        done = view.findViewById(doneId);
        // assign() sets the navigation icon on toolbar, so it has to run after the views are
        // looked up.
        assign();
    }

    private void assign() {
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Without stored values the token and agent id are sent as "0".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // Any value other than "wireless" or "bluetooth" means nothing is printed after payment.
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        // Fixed Arabic labels for the Bluetooth receipt, drawn to the right of their values.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "تارجت للدفع الالكترونى";
        clientName = "اسم العميل";
        // Only "en" gets the left arrow; any other code, the default "ar" included, gets the right
        // arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Only emptiness is checked; the content of the three fields goes to the
                    // server as typed.
                    if (!name_t.getText().toString().isEmpty() && !txt_number.getText().toString().isEmpty()
                            && !clientNum.getText().toString().isEmpty()) {
                        // The button stays unclickable until inquiry() answers; its Success,
                        // Error, JSON-failure and network-error branches each hide the progress
                        // and make it clickable again.
                        progress.ShowProgressDialog(false);
                        done.setClickable(false);
                        v_name = name_t.getText().toString();
                        v_number = txt_number.getText().toString();
                        v_phone = clientNum.getText().toString();
                        inquiry();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Overwrites the stored token and id with "x" and the credit with "0", then starts Login in a
     * fresh task with the back stack cleared.
     */
    private void logout() {
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        Intent intent = new Intent(getActivity(), Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Compares exact classes, so a subclass of TimeoutError or ServerError gets the generic
     * try-again message.
     */
    private void showVolleyError(VolleyError error) {
        if (error.getClass().equals(TimeoutError.class)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
        } else if (error.getClass().equals(ServerError.class)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Step one: the fee quote, shown in the fee dialog; its send button leads to pay().
     */
    private void inquiry() {
        // A failed put is only logged; the request is still sent with whatever keys were added.
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("ServiceId", ServiceID);
            parameter.put("Phone", v_phone);
            // The client number goes in Phone; CustomerPhone is always sent empty.
            parameter.put("CustomerPhone", "");
        } catch (JSONException e) {
            Log.e("** err Json", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce", parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws when "Response" is missing, which lands in the catch below.
                    String _response = response.getString("Response");
                    if (_response.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        // Decides in showFees() whether the send button is offered at all.
                        boolean BalancePayable = response.getBoolean("BalancePayable");
                        showFees(BalancePayable);
                        progress.HideProgressDialog();
                        done.setClickable(true);
                    } else if (_response.equals("Error")) {
                        String _msg = response.getString("Message");
                        // The message is trimmed and compared with this exact text; on a match the
                        // user is sent to Login instead of seeing a toast.
                        if (_msg.trim().equals("Invalied SecretKey")) {
                            logout();
                        } else {
                            Toast.makeText(getActivity(), _msg, Toast.LENGTH_LONG).show();
                        }
                        progress.HideProgressDialog();
                        done.setClickable(true);
                    }
                } catch (JSONException e) {
                    Log.e("** err Json", e.toString());
                    progress.HideProgressDialog();
                    done.setClickable(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err inquiry", error.toString());
                progress.HideProgressDialog();
                done.setClickable(true);
                showVolleyError(error);
            }
        });
        // Volley retries only while the attempt count is at most the maximum, so -1 gives a single
        // attempt that goes to the error listener after 30000 ms, with no backoff.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    private void showFees(boolean BalancePayable) {
        // A new dialog for every quote: a window feature cannot be requested again once a dialog
        // has its content.
        myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
        txt_bill = myDialog.findViewById(R.id.passport_bill);
        txt_commision = myDialog.findViewById(R.id.passport_commision);
        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
        sendRequest = myDialog.findViewById(R.id.passport_send);
        // The quoted amounts are shown as the text the server sent, with no formatting.
        txt_bill.setText(AmountInServiceProvider);
        txt_commision.setText(Commission);
        txt_serviceCost.setText(ServiceCost);
        txt_totalCost.setText(EndUserPay);
        // Without enough credit the dialog shows the fees only.
        sendRequest.setVisibility(BalancePayable ? View.VISIBLE : View.GONE);
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // The button is made unclickable and the dialog dismissed before pay(), so a
                    // quick second tap cannot start another payment from this dialog.
                    sendRequest.setClickable(false);
                    progress.ShowProgressDialog(false);
                    myDialog.dismiss();
                    pay();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        myDialog.show();
    }

    /**
     * Step two: the generic payment with the amounts of the last quote; the second field
     * (national ID or register number) travels as the note.
     */
    private void pay() {
        // Sends the amounts of the most recent quote; a new tap on done replaces them before any
        // later payment.
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("ServiceId", ServiceID);
            parameter.put("Phone", v_phone);
            parameter.put("CustomerPhone", "");
            parameter.put("AmountInServiceProvider", AmountInServiceProvider);
            // ActualAmount carries the quoted end-user total, EndUserPay.
            parameter.put("ActualAmount", EndUserPay);
            parameter.put("Commission", Commission);
            parameter.put("CustomerName", v_name);
            parameter.put("Note", v_number);
        } catch (JSONException e) {
            Log.e("** err json", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/PaymentMobServices/PayInvoice", parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                try {
                    String _response = response.getString("Response");
                    if (_response.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        // Stored before printing so both receipt builders can show the invoice id.
                        operationID = response.getString("InvoiceId");
                        // The progress is already hidden here; printProcess() shows its own.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (_response.equals("Error")) {
                        String err_msg = response.getString("Message");
                        // On a key mismatch the user goes straight to Login.
                        if (err_msg.trim().equals("Invalied SecretKey")) {
                            logout();
                        } else {
                            Toast.makeText(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                            // Nothing is re-enabled here because the send button belonged to the
                            // dismissed dialog; another attempt starts with a new quote from done.
                            progress.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("** err json", e.toString());
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay", error.toString());
                progress.HideProgressDialog();
                showVolleyError(error);
            }
        });
        // No retry: a payment must never be sent twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        // Locale.setDefault changes the default locale for the whole process, not just this
        // fragment.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Defaults to "ar" when no language has been saved.
        return getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }

    //----------------------->> Bluetooth printer <<---------------------------

    public void printProcess() {
        progress.ShowProgressDialog(true);
        int count = 0;
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth; the exception is
            // caught, count stays 0 and the no-device dialog below is shown.
            BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice device : bAdapter.getBondedDevices()) {
                // A device with no name is treated as "" so it matches none of the substrings.
                String n = device.getName() == null ? "" : device.getName().trim();
                // Case-sensitive substring test: "POS-58" matches through "POS", while "pos-58"
                // matches none of them.
                if (n.contains("POS") || n.contains("Razy") || n.contains("T12") || n.contains("RM")
                        || n.contains("TIII") || n.contains("AB")) {
                    name[count] = device.getName();
                    bD[count] = device;
                    count++;
                }
                // Stops at 10 because name and bD hold 10 entries.
                if (count == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            // A failure mid-scan keeps the matches found so far, and the picker is still built
            // from them.
            progress.HideProgressDialog();
        }
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // Trimmed to count so the picker shows only filled slots and its index range 0..count-1
        // matches bD.
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Choosing a row only starts the connection; printing happens later in
                    // mHandler when the connected message arrives.
                    mPrinter = new BluetoothPrinter(bD[which]);
                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                    mPrinter.setEncoding("GBK");
                    mPrinter.setHandler(mHandler);
                    mPrinter.openConnection();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread constructing the
     * fragment and runs handleMessage there.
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
                        // After the receipt is drawn the printer is asked to close its connection
                        // later, and then every EditText in the activity window is cleared.
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection closes the hosting activity as well.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Result.class);
                    // Goes to Result with key "13", the same screen the built-in path opens after
                    // printing.
                    intent.putExtra("keyR", "13");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * The dialog can only be closed by its button; it also replaces alertDialog, which had held
     * the device picker.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk; an EditText is not a ViewGroup, so each child is handled by exactly one of
     * the two tests.
     */
    public void findEdits(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); ++i) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Prints two images on canvases initialised with width 576, the receipt body and then the
     * contact footer, and returns "success" even when no printer was opened.
     */
    public String printReciept() {
        String nn = GetCurrentDate();
        String tt = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            // initPaint2 and initPaint switch between two paint setups; the header, section name
            // and title use the second.
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, tt);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, nn);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(115, 340, air);
            // titleX comes from the subclass, so each service places its own title.
            pg.drawText(titleX, 375, title);
            pg.initPaint();
            pg.drawText(5, 425, v_name);
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460, v_number);
            pg.drawText(290, 460, numberLabel);
            pg.drawText(5, 495, v_phone);
            pg.drawText(290, 495, ph);
            pg.drawText(5, 530, "" + AmountInServiceProvider);
            pg.drawText(290, 530, valueCh);
            pg.drawText(5, 565, "" + EndUserPay);
            pg.drawText(270, 565, totalach);
            // Rows are 35 apart; with an operation id the rule lands at 635 and the
            // customer-service line at 670, without one at 600 and 635.
            int y = 600;
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y += 35;
            }
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(155, y, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // A fresh PrintGraphics gives the footer its own canvas and second image.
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
        // Locale.US keeps the digits and separators fixed, independent of the default locale set
        // in loadLanguage().
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String GetCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    //----------------------->> Built-in printer <<---------------------------

    private String printReciept2() {
        try {
            // Status 0 and 2, and status 1 with a failed voltage check, return early with no
            // navigation; a finished print, any other status or an exception falls through to
            // Result.
            switch (printer.getPaperStatus()) {
                case 0:
                    return "No paper";
                case 1:
                    if (printer.voltageCheck()) {
                        printPhoto(R.drawable.logo_machine);
                        printer.printText("  " + title, true);
                        printer.printText("  ", true);
                        printer.printText(" اسم العميل : " + v_name, true);
                        printer.printText(" " + numberLabel + " : " + v_number, true);
                        printer.printText(" رقم التليفون : " + v_phone, true);
                        printer.printText(" تكلفة الخدمة : " + EndUserPay, true);
                        if (!operationID.equals("null")) {
                            printer.printText(" رقم العملية : " + operationID, true);
                        }
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                       " + GetCurrentTime(), true);
                        printer.printText("التاريخ                 " + GetCurrentDate(), true);
                        printer.printText("--------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // Only the phone number and the web address are passed through reverse()
                        // before printing.
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.payments.example"), true);
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                        break;
                    }
                    return "Low baterry";
                case 2:
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "13");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    /**
     * Reverses the default-charset bytes: "abc" gives "cba"; a character encoded in several bytes
     * has those bytes reordered too.
     */
    public String reverse(String s) {
        byte[] bytes = s.getBytes();
        byte[] res = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            res[i] = bytes[bytes.length - i - 1];
        }
        return new String(res);
    }

    /**
     * A resource that cannot be decoded gives null and only a log line; the converted bytes go to
     * the printer together with the bitmap's width and height.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                printer.printImage(command, bmp.getWidth(), bmp.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
