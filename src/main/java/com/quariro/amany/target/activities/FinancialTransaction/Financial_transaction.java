/*
 * Runs a screen for a financial transaction to a mobile number: the agent enters an 11-digit phone
 * number and an amount, the service cost is fetched and shown in a confirmation dialog, and
 * confirming posts the transaction. Shared fields carry values between steps: the pay click stores
 * phoneNum and amount, serviceCost fills serviceCost, comission and totalAmount, and pay reads
 * them all and then stores operationID for the receipt. After a successful transaction, the saved
 * printer type picks the receipt path: either the device's built-in printer, or a paired Bluetooth
 * printer whose connection events come back through mHandler. When the server reports an invalid
 * session, the stored credentials are cleared and the app returns to Login.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the whole flow's state in fields, so each step depends on earlier ones having run; for
 * example, pay must only run after serviceCost has filled totalAmount and comission.
 */
public class Financial_transaction extends AppCompatActivity {
    /**
     * The typed amount, kept as a string; it is parsed to a double for the total and also sent
     * unchanged as ActualAmount.
     */
    String amount;
    Button done_dialog, cancle_diaolg;
    String phoneNum;
    TextView title, v_amount, diaolg_amont, dialog_total, dialog_service, dialog_comm;
    TextView num;
    String header, ph, time, date;
    Button pay;
    Toolbar toolbar;
    Dialog dialog;
    Locale locale;
    String token, userID;
    /**
     * Filled from the cost reply: serviceCost from Cost, comission from returns, and totalAmount
     * as cost plus amount; comission is shown and sent but not added into the total.
     */
    Double serviceCost, comission, totalAmount;
    SharedPreferences preferences;
    String key;
    String type;
    progressDialog progress;
    String serviceID;
    String type_print;
    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    /**
     * bD, address and name each hold up to ten bonded devices, matching the cap in printProcess;
     * bD and name share the index that the picker's which value uses.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothDevice bDevice;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] dialogList;

    private String[] address = new String[10];

    /**
     * Set only when the user picks a device in printProcess; printReciept draws nothing while it
     * is null.
     */
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];

    private PrintGraphics pg;
    /**
     * Built-in printer used by printReciept2 and printPhoto, obtained once when the activity
     * object is created.
     */
    Printer p = Printer.getInstance();
    /**
     * Invoice id from a successful pay reply; the receipts compare it with the text null, which
     * org.json's getString returns for a JSON null, and then leave out the operation-number line.
     */
    String operationID="";
    /**
     * 接收处理信息
     */

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created with the activity on the main thread, so toasts, dialogs and
            // activity starts are allowed here.
            switch (msg.what) {
                case 100: // 等待状态
                    Toast.makeText(Financial_transaction.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101: // 连接成功状态
                    try {
                        Toast.makeText(Financial_transaction.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is printed as soon as the link is up. The connection is kept
                        // open for ten seconds before closing so the printer can finish the
                        // buffered image. The close is posted to the thread that handles this
                        // message, which stays free meanwhile.
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }


                        // Empties every text field on the screen so the form starts blank for the
                        // next transaction.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    } catch (Exception ex) {
                        // Any failure while printing shows the paired-device error, then the
                        // payment confirmation, since the transaction was already accepted by the
                        // server.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        PaidDone();
                        progress.HideProgressDialog();
                    }


                    break;
                case 102: // 连接失败状态
                    Toast.makeText(Financial_transaction.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Finishing here drops the form; the transaction had already been accepted
                    // before the connection was tried.
                    finish();
                    progress.HideProgressDialog();

                    break;

                case 103: // 连接中断状态
                    Toast.makeText(Financial_transaction.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // keyR 12 is passed to the result screen the same way as on the built-in
                    // printer path.
                    Intent result = new Intent(Financial_transaction.this, Result.class);
                    result.putExtra("keyR","12");
                    startActivity(result);
                    progress.HideProgressDialog();
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the saved language.
        loadLanguage();
        setContentView(R.layout.activity_financial_transaction);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_bill_fin_pay);
        num = findViewById(R.id.mobile_fin);
        v_amount = findViewById(R.id.amount_fin);
        pay = findViewById(R.id.pay_fin);
        title = findViewById(R.id.toolbar_title_fin);
        progress = new progressDialog(this);

        assign();
    }

    private void assign() {
        // Receipt labels for the Bluetooth layout; they are fixed text rather than resources, so
        // they print the same whatever the app language.
        header = "نوفا للدفع الألكترونى";
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون" ;

        // keyFinancial picks the toolbar title; serviceID is passed through to both server calls.
        key = getIntent().getStringExtra("keyFinancial");
        serviceID =(getIntent().getStringExtra("serviceID"));

        preferences = getSharedPreferences(
                "userinfo", Context.MODE_PRIVATE);
        // Missing entries read as 0; the logout branches in this file write x instead.
        token = preferences.getString("usertoken", "0");
        // userID goes into both request bodies. The printer type read next defaults to wireless,
        // the built-in printer path, when none has been saved.
        userID = preferences.getString("userid", "0");
        //printer_shared
        type_print = getSharedPreferences(
                "printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");


        // Only English gets the left arrow; Arabic, the default, and any other code get the right
        // arrow for a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Keys other than 1, 2 and 3 leave the title as set in the layout; printReciept,
        // printReciept2 and PaidDone later reuse this title text.
        if (key.equals("1")) {
            title.setText(getResources().getString(R.string.orange_mone));
        } else if (key.equals("2")) {
            title.setText(getResources().getString(R.string.vodafone_cash));
        } else if (key.equals("3")) {
            title.setText(getResources().getString(R.string.etisalt_cash));
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the category list, clearing the task so this screen is not kept
                // behind it.
                Intent intent = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, then both fields filled, then a phone number
                // of exactly 11 characters; only when all pass are the values stored and the cost
                // requested.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (!num.getText().toString().isEmpty() && !v_amount.getText().toString().isEmpty()) {
                        if (num.getText().toString().length() != 11) {
                            Toast.makeText(Financial_transaction.this,getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
                        } else {
                            // These fields are read later by serviceCost, pay and the receipts, so
                            // they must be set before the cost call.
                            phoneNum = num.getText().toString();
                            amount = v_amount.getText().toString();
                            // Not cancelable; the serviceCost callbacks hide it.
                            progress.ShowProgressDialog(false);
                            serviceCost(serviceID);
                        }
                    } else
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

                } else
                    Toast.makeText(Financial_transaction.this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();


            }
        });
    }

    private void dialog_check() {
        // Builds a fresh dialog on each call, so the view fields always point at the dialog about
        // to be shown.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);
        done_dialog = dialog.findViewById(R.id.yes_fin);
        cancle_diaolg = dialog.findViewById(R.id.no_fin);
        diaolg_amont = dialog.findViewById(R.id.fin_amount);
        dialog_comm = dialog.findViewById(R.id.fin_commision);
        dialog_service = dialog.findViewById(R.id.fin_service);
        dialog_total = dialog.findViewById(R.id.total_fin);
    }


    public void serviceCost(final String servid) {
        // The body names the agent, amount and service; the token travels in the URL path instead.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("usid",userID);
            jsonBody.put("Amount",amount);
            jsonBody.put("ServiceID",servid);

            // A new request queue is created for each call.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.paygate.example//api/servicesapi/getserviceCost/" + token, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply with a status field is a failure: the token-not-found
                                // status logs the user out, and any other status only hides the
                                // progress dialog.
                                String status = response.getString("status");
                                if(status.equals("tookeen not found")){
                                    preferences = getSharedPreferences(
                                            "userinfo", Context.MODE_PRIVATE);

                                    // The keys are overwritten rather than removed, leaving x as
                                    // the marker that no session is stored; credit is reset to 0.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(Financial_transaction.this, Login.class);
                                    // The new-task and clear flags start Login as the only screen,
                                    // so back cannot return here.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                else {
                                    progress.HideProgressDialog();
                                }
                            }catch (JSONException w){
                                // no status field: the response carries the cost details
                                try {
                                    // Reached only when status is absent. Example: amount 100 with
                                    // Cost 2.5 and returns 1.0 shows commission 1.0, service 2.5
                                    // and total 102.5. A missing Cost or returns key lands in the
                                    // inner catch.
                                    serviceCost = response.getDouble("Cost");
                                    comission = response.getDouble("returns");
                                    double am = Double.parseDouble(amount);
                                    totalAmount = serviceCost + am;

                                    dialog_check();
                                    dialog_comm.setText(""+comission);
                                    dialog_service.setText(""+serviceCost);
                                    dialog_total.setText(""+totalAmount);
                                    diaolg_amont.setText(""+am);
                                    progress.HideProgressDialog();
                                    // The dialog is shown before its buttons get listeners; both
                                    // happen in the same main-thread callback, so no tap can
                                    // arrive in between.
                                    dialog.show();

                                    done_dialog.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Confirm starts the transaction with the same service
                                            // id that priced it.
                                            pay (servid);
                                        }
                                    });
                                    cancle_diaolg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Log.e("** service id",servid);
                                    Log.e("** service cost",""+serviceCost);
                                    Log.e("** commision ",""+comission);
                                    Log.e("** total amount",""+totalAmount);

                                }catch (JSONException j){
                                    Log.e("** err json",j.toString());
                                    progress.HideProgressDialog();
                                }


                            }



                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.HideProgressDialog();
                    // Exact class check: only a TimeoutError gets the connection message, and
                    // every other error gets the try-again text.
                    if (error.getClass().equals(TimeoutError.class)) {
                        // Show timeout error message
                        Toast.makeText(Financial_transaction.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(Financial_transaction.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                    }

                }
            });
            jsonObjectRequest.setShouldCache(false);
            int socketTimeout = 10000;//10 seconds
            // Ten-second timeout with a negative retry count, so Volley does not resend the
            // request; the zero multiplier keeps the timeout from growing.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
            jsonObjectRequest.setRetryPolicy(policy);

            requestQueue.add(jsonObjectRequest);


        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
    }

    /**
     * Posts the transaction using the values stored by the pay click and serviceCost; here the
     * token goes in the body as SecretKey rather than in the URL.
     */
    private void pay(String serviceId) {
        progress.ShowProgressDialog(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("SecretKey", token);
            jsonBody.put("AgentId",userID);
            jsonBody.put("Mobile",phoneNum);
            // Amount is the total including service cost, while ActualAmount is the amount as
            // typed.
            jsonBody.put("Amount", totalAmount);
            jsonBody.put("Commission",comission);
            jsonBody.put("ServiceId",serviceId);
            jsonBody.put("ActualAmount",amount);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** errorJsonObject", e.getMessage());
            progress.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.paygate.example//api/FinancialTransactions/Add", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String finRespon = response.getString("Response");
                    String finMessage = response.getString("Message");
                    // Response is matched as Done, Error or anything else; any other value is
                    // shown to the user as is.
                    if (finRespon.equals("Done")) {
                        progress.HideProgressDialog();
                        Toast.makeText(Financial_transaction.this, getResources().getString(R.string.paiddone), Toast.LENGTH_LONG).show();
                        // Read before printing because both receipt paths include it; a missing
                        // InvoiceId throws into the catch below, after the success toast has shown
                        // and before any receipt is printed.
                        operationID = response.getString("InvoiceId");
                        // wireless uses the built-in printer and bluetooth asks for a paired
                        // device; any other saved value prints nothing and stays on this screen.
                        if (type_print.equals("wireless"))
                            printReciept2();
                        else if (type_print.equals("bluetooth"))
                            printProcess();
                    } else if (finRespon.equals("Error")) {

                        // These two messages mean the session is not valid, so the credentials are
                        // cleared as in serviceCost.
                        if (finMessage.equals("Agent Not Found") || finMessage.equals("Invalied SecretKey")) {
                            progress.HideProgressDialog();
                            preferences = getSharedPreferences(
                                    "userinfo", Context.MODE_PRIVATE);

                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(Financial_transaction.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if (finMessage.equals("NotEnoughtCreditMsg")) {
                            progress.HideProgressDialog();
                            Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notenough_credit), Toast.LENGTH_LONG).show();
                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(Financial_transaction.this, finMessage, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progress.HideProgressDialog();
                        Toast.makeText(Financial_transaction.this, finRespon, Toast.LENGTH_LONG).show();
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
                // Timeout, server error and anything else each get their own message.
                if (error.getClass().equals(TimeoutError.class)) {

                    // Show timeout error message
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(Financial_transaction.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        jsonObjectRequest.setShouldCache(false);
        int socketTimeout = 20000;//20 seconds
        // Same single-attempt policy as serviceCost, with a 20-second timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);

        requestQueue.add(jsonObjectRequest);

    }

    private void loadLanguage() {
        // Sets both the process default locale and the resources configuration; the default
        // language code is ar.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    public String GetCurrentDate() {
        Date date = new Date();
        // Locale.US keeps the digits Western whatever default locale loadLanguage set; the result
        // is year-month-day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        return sdf.format(date.getTime());

    }

    public String GetCurrentTime() {
        Date date = new Date();
        // 24-hour hours and minutes, with Locale.US for the same reason.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.US);
        return sdf.format(date.getTime());

    }

    /**
     * Draws the receipt on a 576-wide canvas and sends it to the Bluetooth printer as images; each
     * text row moves line down by 35. Returns success whether or not anything was printed.
     */
    public String printReciept() {
        // Rows start below the logo and the two header lines, which are drawn at fixed positions.
        int line = 250;
        String timeStamp = GetCurrentDate();
        String tripTime = GetCurrentTime();

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();

            pg.drawImage(90, -50, this, R.drawable.logo_blutooth);

            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint2();
            pg.drawText(120, 235, title.getText().toString());

            pg.initPaint();
            // Values are drawn at the left edge and their labels at the right, to be read right to
            // left.
            pg.drawText(5, line += 35, phoneNum);
            pg.drawText(285, line, ph  );

            pg.drawText(5, line += 35, "" + amount);
            pg.drawText(270, line, "قيمة المبلغ");

            pg.drawText(5, line += 35, "" + serviceCost);
            pg.drawText(270, line, "تكلفة الخدمة");

            pg.drawText(5, line += 35, "" + totalAmount);
            pg.drawText(270, line, "اجمالى التكلفة");

            if (!operationID.equals("null")) {
                pg.drawText(5, line += 35, operationID);
                pg.drawText(275, line, "رقم العملية");
            }

            pg.drawText(0, line += 35, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.initPaint();

            pg.drawText(5, line += 35, tripTime);
            pg.drawText(325, line, time);

            pg.drawText(5, line += 35, timeStamp);
            pg.drawText(320, line, date);

            pg.drawText(0, line += 35, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.drawText(155, line += 35, "خدمة العملاء");

            // handle page break
            line += 35;
            // Any canvas that reaches 410 is printed and replaced. Trace: rows run 285, 320, 355,
            // 390, then 425 with an operation id, through the dividers, time, date and footer to
            // 635, or to 600 without the id. Both pass 410, so the top part is sent here and the
            // rest starts at 35.
            if (line >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                line = 35;

            }
            // number
            pg.drawText(125, line, Info.phone_print);
            line += 35;
            // After the page break, line is 70 here, so this check does not fire with the rows
            // shown.
            if (line >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                line = 35;

            }

            pg.drawText(90, line, "www.paygate.example");

            pg.drawText(100, line += 35, "");

            pg.drawText(100, line += 35, "");

            pg.drawText(100, line += 35, "");

            // Prints the second canvas with the phone number, the website and three empty rows.
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

    /**
     * Prints a text receipt on the built-in printer after checking paper and voltage. Paper status
     * 0 or 2 shows PaidDone and returns without leaving the screen. Low voltage returns without
     * printing or leaving. Status 1 with enough voltage, or any other status, goes on to the
     * result screen. An exception shows PaidDone and then still reaches the result screen. pay
     * ignores the returned text.
     */
    public String printReciept2() {

        try {
            switch (p.getPaperStatus()) {
                case 0:
                    PaidDone();
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {
                        String timeStamp = GetCurrentDate();
                        String tripTime = GetCurrentTime();
                        // The logo is sent before the text lines.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("             " + title.getText().toString(), true);
                        p.printText("رقم التليفون            "+phoneNum, true);
                        p.printText("قيمة المبلغ : "+amount, true);
                        p.printText("تكلفة الخدمة : "+serviceCost, true);
                        p.printText("اجمالي التكلفة :"+totalAmount, true);
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : "+operationID, true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        "+tripTime, true);
                        p.printText("التاريخ                  "+timeStamp, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and website pass through reverse before printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.paygate.example"), true);
                        // Three empty lines follow the last text line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);


                    } else
                        return "Low baterry";
                    break;
                case 2:
                    PaidDone();
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
            PaidDone();
        }
        // The form is finished once the result screen opens, so back cannot return to it and
        // send the same transfer again.
        Intent result = new Intent(Financial_transaction.this, Result.class);
        result.putExtra("keyR","12");
        result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(result);
        finish();

        return "success";
    }

    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap and sends the bytes with the
     * bitmap's width and height; a resource that does not decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command, width, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reverses the bytes of the string's default-charset encoding; for single-byte characters this
     * reverses the text, so 123 becomes 321.
     */
    public String reverse(String i) {
        byte[] strAsByteArray = i.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int j = 0; j < strAsByteArray.length; j++)
            result[j] =
                    strAsByteArray[strAsByteArray.length - j - 1];

        return new String(result);
    }
    /**
     * Shows a message that can only be closed with its button, because the dialog is not
     * cancelable.
     */
    public void Infodialog(String error) {
        AlertDialog.Builder infoAlert = new AlertDialog.Builder(this);
        infoAlert.setMessage(error);
        // ok
        infoAlert.setPositiveButton(
                getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Stored in alertDialog, which printProcess also reuses for the device picker.
        alertDialog = infoAlert.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Walks the view tree depth first and empties every EditText it finds; other leaf views are
     * left unchanged.
     */
    public void findEdits(ViewGroup v) {
        int count = v.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                EditText e = ((EditText) child);
                e.setText("");
            }
        }
    }

    /**
     * Lists bonded Bluetooth devices whose names contain one of the listed markers and lets the
     * user pick one; the choice opens a connection whose progress arrives in mHandler.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);

        int count = 0;
        try {
            // On a device without Bluetooth, getDefaultAdapter returns null; the exception from
            // using it is caught below and leaves count at 0.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            for (Iterator iterator = bAdapter.getBondedDevices().iterator(); iterator.hasNext(); ) {
                bDevice = (BluetoothDevice) iterator.next();
                // count only grows for a matching name, so name and bD stay packed from index 0
                // and line up with the picker rows.
                address[count] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {
                    name[count++] = bDevice.getName();
                    bD[count - 1] = bDevice;
                }
                // Stops at ten matches, the size of the arrays.
                if (count == 10) {
                    break;
                }
            }

        } catch (Exception ex) {
        }
        // With no printer found, the transaction is still confirmed through PaidDone.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            PaidDone();
            progress.HideProgressDialog();
            return;
        }

        // Copies only the filled names, so the picker has exactly count rows.
        dialogList = new String[count];
        for (int i = 0; i < count; ++i) {
            dialogList[i] = name[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Financial_transaction.this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker only hides the progress dialog; nothing is printed.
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


                    // Repeats the name test from the scan; every listed name has already passed
                    // it.
                    if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB")) {
                        BluetoothDevice device1 = bD[which];
                        // Stored before openConnection so that, when message 101 arrives,
                        // printReciept finds it set.
                        mPrinter = new BluetoothPrinter(device1);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }
                } catch (Exception e) {
                    Toast.makeText(Financial_transaction.this, e.getMessage(), Toast.LENGTH_LONG).show();

                }


            }
        });

        alertDialog = builder.create();
        alertDialog.show();


    }
    /**
     * Confirms the payment with the service title and offers an exit that opens the category list;
     * it is shown when a receipt cannot be printed or no printer is found.
     */
    private void PaidDone() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.Financial_transactions) + " " + title.getText())
                .setMessage(getResources().getString(R.string.paiddone))
                .setPositiveButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Financial_transaction.this, Financial_transactions_category.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
        builder.create();
        builder.show();
    }





}
