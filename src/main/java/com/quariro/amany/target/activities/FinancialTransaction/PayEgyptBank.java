/*
 * Collects a customer's name, phone, national ID and amount, asks the server for the cost of
 * service "79", submits the payment and prints a receipt. The pay button calls serviceCost, whose
 * callback computes the total and calls pay. On success pay stores the invoice id, then prints on
 * the device printer via printReciept2 or lets the user pick a paired Bluetooth printer in
 * printProcess, depending on the saved printer type. On the Bluetooth path, mHandler reacts to
 * connection messages and, once connected, prints with printReciept. The printing methods read
 * totalAmount, operationID and the label fields, so the earlier steps must run first.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen whose state is shared between the network callbacks and the two printing paths;
 * every callback runs on the main thread, so the fields are read and written without locking.
 */
public class PayEgyptBank extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Shown when a payment starts and hidden by whichever callback ends the flow; paths that
     * neither hide it nor leave the screen keep it on screen.
     */
    progressDialog progressDialog;

    EditText edit_name, edit_amount,edit_phone,edit_national;
    Button btn_pay;

    SharedPreferences preferences;
    String token, userID, credit;
    RequestQueue requestQueue;

    Locale locale;

    String centerName = "";

    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    /**
     * Holds up to ten paired Bluetooth devices, filled in printProcess in the same order as the
     * name array, so a dialog index picks both the label and the device.
     */
    private BluetoothDevice bDevice, bD[] = new BluetoothDevice[10];

    private PrintGraphics pg;
    /**
     * totalach and header are receipt text for the Bluetooth layout, assigned in assign before any
     * receipt can be drawn.
     */
    String totalach, header = "";

    DecimalFormat dec = new DecimalFormat("#0.000");

    /**
     * Null until the user picks a device in printProcess; printReciept and the handler check it
     * before use.
     */
    private BluetoothPrinter mPrinter = null;

    private String dialogList[];

    /**
     * Parallel arrays of at most ten entries; printProcess stops scanning once ten matching
     * devices are stored, which keeps every index inside these bounds.
     */
    private String[] address = new String[10];
    private String[] name = new String[10];
    /**
     * Chosen printer mode read from preferences in assign; only "wireless" and "bluetooth" lead to
     * a printout.
     */
    String type = "";

    /**
     * Device printer used by the "wireless" path through printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();

    /**
     * serviceCost, comission and totalAmount are set from the cost response before pay is called
     * and stay null until then.
     */
    Double serviceCost;
    Double comission;
    Double totalAmount;
    /**
     * Starts empty and is replaced by the invoice id from a successful payment; the receipts skip
     * the id line when it equals the text "null".
     */
    String operationID = "";
    String date;
    /**
     * date, time, ph and valueCh hold label text for the Bluetooth receipt, not values;
     * printReciept uses local variables for the actual date and time.
     */
    String time;
    String ph;
    String valueCh;


    /**
     * Receives the connection-state codes 100 to 103 that the BluetoothPrinter posts after
     * setHandler in printProcess, and moves the flow on from each state.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    Toast.makeText(PayEgyptBank.this, "جاري الاتصال بالطابعة" , Toast.LENGTH_LONG).show();

                    break;
                // Connected: print, clear every EditText on the screen for the next payment, and
                // close the connection 10 seconds later so the printer can finish the queued image
                // data.
                case 101:

                    try {

                        Toast.makeText(PayEgyptBank.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // Draws the receipt onto canvas bitmaps and sends them to mPrinter; if
                        // this throws, the delayed close and form clearing are skipped and only
                        // the progress dialog is hidden.
                        printReciept();

                        // The close is posted to run ten seconds later, so the UI stays responsive
                        // after every Bluetooth receipt.

                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }

                        // Starting from the window's decor view reaches every EditText in the
                        // layout, whatever its nesting.
                        ViewGroup vg = (ViewGroup) getWindow().getDecorView();
                        findEdits(vg);

                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                    }

                    break;
                case 102:

                    Toast.makeText(PayEgyptBank.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    // Shows the error dialog, then finish closes this screen, so the payment form
                    // cannot be reused after a failed connection.
                    progressDialog.Diaolg_erro(PayEgyptBank.this);

                    finish();

                    break;
                case 103:

                    Toast.makeText(PayEgyptBank.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // A lost connection still counts as a completed payment and opens the result
                    // screen for service "79".
                    Intent intent = new Intent(PayEgyptBank.this, Result.class);
                    intent.putExtra("keyR", "79");
                    intent.putExtra("typeR", "سداد أقساط بنك مصر");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    startActivity(intent);
                    progressDialog.HideProgressDialog();

                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the stored language.
        loadLanguage();
        setContentView(R.layout.activity_pay_egypt_bank);

        init();
        // init must run first, because onClick attaches listeners to the views found there.
        onClick();
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_egy);
        edit_name = findViewById(R.id.name_egy);
        edit_amount = findViewById(R.id.amount_egy);
        edit_phone = findViewById(R.id.phone_egy);
        edit_national = findViewById(R.id.nationalID_egy);
        btn_pay = findViewById(R.id.pay_egy);

        assign();

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(PayEgyptBank.this,Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The network check and the non-empty check on all four fields both come before
                // any request, so each path either shows a message or starts serviceCost.
                if (AppStatus.getInstance(PayEgyptBank.this.getApplicationContext()).isOnline()) {

                    if (!edit_amount.getText().toString().isEmpty()
                            && !edit_name.getText().toString().isEmpty()
                            && !edit_national.getText().toString().isEmpty()
                            && !edit_phone.getText().toString().isEmpty()
                    ) {

                        // Passing false presumably keeps the dialog from being dismissed by the
                        // user; it stays until a callback hides it.
                        progressDialog.ShowProgressDialog(false);

                        serviceCost("79", edit_amount.getText().toString());

                    } else {
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Posts the user id, amount and service id to the cost endpoint with the token in the path;
     * success is signalled by the absence of a status field rather than by an HTTP code.
     */
    public void serviceCost(final String servid, final String amount) {

        JSONObject params = new JSONObject();
        try {
            params.put("usid", userID);
            params.put("Amount", amount);
            params.put("ServiceID", servid);

            // Builds its own request queue instead of the one created in assign.
            RequestQueue requestQueue = Volley.newRequestQueue(PayEgyptBank.this);
            JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "https://www.pay-portal.example//api/servicesapi/getserviceCost/" + token, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        String stat = response.getString("status");
                        // A status of "tookeen not found" clears the stored token, user id and
                        // credit, then moves to the transactions screen; any other status hides
                        // the progress dialog and stops.
                        if (stat.equals("tookeen not found")) {

                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(PayEgyptBank.this, Financial_transaction.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                        } else {

                            progressDialog.HideProgressDialog();

                        }
                    } catch (JSONException e) {

                        // no "status" field: the response carries the cost
                        try {
                            // Both Cost and returns must be present; a missing key throws
                            // JSONException and the catch below hides the progress dialog.
                            serviceCost = response.getDouble("Cost");
                            comission = response.getDouble("returns");

                            // Throws NumberFormatException on text that is not a number, such as a
                            // lone ".". The catch below then hides the progress dialog.
                            double am = Double.parseDouble(amount);

                            // Only the service cost is added to the amount; the commission is sent
                            // separately. For example, Cost 2.5 and amount "100" give 102.5,
                            // passed to pay as the text "102.5".
                            totalAmount = serviceCost + am;

                            Log.e("** service id", servid);
                            Log.e("** service cost", serviceCost + "");
                            Log.e("** commision ", comission + "");
                            Log.e("** total amount", totalAmount + "");

                            // The form fields are read again here, so edits made while the cost
                            // request was pending reach the payment request.
                            pay(edit_phone.getText().toString(),
                                    edit_name.getText().toString(),
                                    edit_national.getText().toString(), edit_amount.getText().toString(), totalAmount + "", comission + "");


                        } catch (JSONException | NumberFormatException e1) {
                            Log.e("** err json", e1.toString());
                            progressDialog.HideProgressDialog();

                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.HideProgressDialog();

                    // Compares exact classes, so subclasses of TimeoutError fall into the generic
                    // message branch.
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });

            jr.setShouldCache(false);
            // Ten-second timeout; with a retry count of -1, Volley's default policy makes no
            // retries, so a slow server gives a single timeout error.
            jr.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));
            requestQueue.add(jr);
        } catch (JSONException e1) {
            e1.printStackTrace();
            progressDialog.HideProgressDialog();

        }

    }

    /**
     * Loads the session and printer settings from preferences and sets the receipt labels; missing
     * session values default to "0".
     */
    private void assign() {

        toolbar = findViewById(R.id.toolbar_egy);

        requestQueue = Volley.newRequestQueue(this);
        preferences = this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = preferences.getString("credit", "0");
        centerName = preferences.getString("userName", "0");

        progressDialog = new progressDialog(this);

        // Only "en" and "ar" set a navigation icon; any other stored code leaves the toolbar's
        // default.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        Log.e("***id***", userID);

        SharedPreferences printerType = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless", so the device printer is used until another mode is saved.
        type = printerType.getString("printerType", "wireless");

        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "نوفا للدفع الالكترونى";


    }

    /**
     * Sends the payment with the token as SecretKey and the agent id; amount is the entered value
     * and actualmount the total including the service cost.
     */
    private void pay(final String phone, final String customer_name, final String NationalNumber,
                     final String amount, final String actualmount, final String commission) {

        JSONObject requestt = new JSONObject();

        try {

            requestt.put("CustomerName", customer_name);
            requestt.put("SecretKey", token);
            requestt.put("AgentId", userID);
            requestt.put("Phone", phone);
            requestt.put("Amount", amount);
            requestt.put("Commission", commission);
            requestt.put("NationalNumber", NationalNumber);
            requestt.put("ActualAmount", actualmount);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, "https://www.pay-portal.example//api/BankEgypt/Add", requestt, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Message is read even on success, so a response without it throws before the
                    // invoice id is stored and only the stack trace is logged.
                    String res = response.getString("Response");
                    String mes = response.getString("Message");

                    if (res.equals("Done")) {

                        Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progressDialog.HideProgressDialog();

                        // Read only after the progress dialog is hidden, because printProcess and
                        // printReciept2 show their own dialogs.
                        operationID = response.getString("InvoiceId");

                        // Any other printer type stores the invoice id but prints nothing and
                        // stays on this screen.
                        if (type.equals("wireless")) {

                            printReciept2();
                        } else if (type.equals("bluetooth")) {

                            printProcess();

                        }

                    } else if (res.equals("Error")) {

                        // An invalid key clears the session the same way as the cost check does,
                        // but sends the user to Login instead.
                        if (mes.equals("Invalied SecretKey")) {

                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent intent = new Intent(PayEgyptBank.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);

                        } else {

                            Toast.makeText(PayEgyptBank.this, mes, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();

                        }
                    } else {

                        Toast.makeText(PayEgyptBank.this, mes, Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressDialog.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(PayEgyptBank.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            }
        });

        // Thirty-second timeout with no retries, so one slow response ends in a timeout message
        // rather than a second submission.
        jr.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1,
                0.0F));

        requestQueue.add(jr);
    }

    private void loadLanguage() {

        // Defaults to "ar" when nothing is stored, which also decides the toolbar arrow in assign.
        String languageToLoad = getLangCode();

        locale = new Locale(languageToLoad);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences mSharedPreferences = this.getSharedPreferences("lang",
                Context.MODE_PRIVATE);
        String language = mSharedPreferences.getString("key_lang", "ar");

        Log.e("**code", language);

        return language;
    }

    /**
     * Prints on the device printer according to paper status: 0 and 2 show the error dialog and
     * return. Status 1 prints only if the voltage check passes. Any other status skips printing.
     * Only the printing branch, an exception and an unknown status reach the result screen; low
     * battery returns without leaving this screen.
     */
    private String printReciept2() {

        try {

            switch (p.getPaperStatus()) {

                case 0:
                    progressDialog.Diaolg_erro(PayEgyptBank.this);

                    return "No paper";

                case 1:

                    if (p.voltageCheck()) {

                        // These locals hide the label fields of the same names; this layout writes
                        // its labels as literals instead.
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        String ph = edit_phone.getText().toString();
                        String val = edit_amount.getText().toString();

                        printPhoto(R.drawable.logo_machine);

                        p.printText("         " + "سداد أقساط بنك مصر", true);

                        p.printText("الرقم  : " + ph);

                        p.printText(" قيمة الفاتورة : " + val, true);
                        p.printText(" اجمالي التكلفة : " + totalAmount, true);

                        // JSON null from getString comes back as the text "null", so this hides
                        // the id line when the server sent no invoice id.
                        if (!operationID.equals("null")) {

                            p.printText(" رقم العملية : " + operationID, true);
                        }

                        p.printText("-------------------------------", true);

                        p.printText("الوقت" + "                       " + time, true);
                        p.printText("التاريخ" + "                 " + date, true);

                        p.printText("اسم المركز : " + centerName, true);

                        p.printText("-------------------------------", true);

                        p.printText("             " + "خدمة العملاء", true);

                        // The phone number and address are passed through reverse before printing,
                        // unlike the Arabic lines above.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.pay-portal.example"), true);


                        // Three empty lines feed paper past the tear bar.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);


                        break;
                    } else {

                        return "Low baterry";
                    }

                case 2:
                    progressDialog.Diaolg_erro(PayEgyptBank.this);

                    return "Printing error";
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(PayEgyptBank.this);
            Log.e("**err", e.toString());

        }

        Intent i = new Intent(PayEgyptBank.this, Result.class);
        i.putExtra("keyR", "79");
        i.putExtra("typeR", "سداد أقساط بنك مصر");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);

        return "success";

    }

    public String GetCurrentDate() {

        Date nowDate = new Date();
        // Locale.US keeps the digits Western on the receipt even when the app language is Arabic.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(nowDate.getTime());

        return date;

    }

    public String GetCurrentTime() {

        Date nowDate = new Date();
        SimpleDateFormat sdft = new SimpleDateFormat("HH:mm", Locale.US);
        String time = sdft.format(nowDate.getTime());

        return time;

    }

    // reverses the byte order of the text for the receipt printer
    public String reverse(String source) {
        // Uses the platform default charset, so a character encoded as several bytes has those
        // bytes reversed too; for single-byte text such as digits, "123" becomes "321".
        byte[] s = source.getBytes();
        int i, len = s.length;
        byte[] dest = new byte[len];
        for (i = 0; i < len; i++) {
            dest[i] = s[len - i - 1];
        }
        return new String(dest);
    }

    /**
     * Converts a drawable into printer image bytes through Utils.decodeBitmap and sends them with
     * the bitmap's size; a missing or undecodable resource is only logged.
     */
    public void printPhoto(int drawable) {

        try {

            Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(),
                    drawable);

            if (tempBitmap != null) {

                byte[] command = Utils.decodeBitmap(tempBitmap);

                int aHeight = tempBitmap.getHeight();
                int aWidth = tempBitmap.getWidth();
                p.printImage(command, aWidth, aHeight);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Lists bonded Bluetooth devices whose names contain "POS" or "Razy" and lets the user choose
     * one; choosing it opens the connection, and the rest of the flow continues in mHandler.
     */
    public void printProcess() {

        progressDialog.ShowProgressDialog(false);

        int i = 0, size = 0;

        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            for (BluetoothDevice bt : pairedDevices) {

                bDevice = bt;

                address[i] = bt.getAddress();

                // Only matching devices advance i, so name and bD stay packed from index 0, while
                // address is written at the current i for every device.
                if (bt.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[i] = bt.getName();
                    bD[i] = bt;

                    i++;
                }

                // size tracks i after each device, so it ends equal to the number of matches, at
                // most ten.
                size = i;

                if (i == 10)
                    break;
            }

        } catch (Exception e) {

            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(PayEgyptBank.this);

        }

        if (size == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));

            progressDialog.HideProgressDialog();
            return;
        }

        // Copies exactly size names, so dialog index which matches name[which] and bD[which].
        dialogList = new String[size];

        for (int j = 0; j < size; j++)
            dialogList[j] = name[j];

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the chooser only hides the progress dialog; the payment is already done and
        // no receipt is printed.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                progressDialog.HideProgressDialog();

            }
        });

        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    if (name[which].contains("POS") || name[which].contains("Razy")) {

                        mPrinter = new BluetoothPrinter(bD[which]);

                        // Type, encoding and handler are set before openConnection, so the first
                        // connection message already reaches mHandler.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {

                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayEgyptBank.this);

                }

            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Non-cancelable message dialog; its single button closes it and then shows the error dialog.
     */
    public void Infodialog(String msg) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                progressDialog.Diaolg_erro(PayEgyptBank.this);

            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk that clears the text of every EditText below v; nested groups are searched
     * recursively.
     */
    public void findEdits(ViewGroup v) {

        int count = v.getChildCount();
        for (int idx = 0; idx < count; idx++) {

            View currentView = v.getChildAt(idx);

            if (currentView instanceof ViewGroup) {
                findEdits((ViewGroup) currentView);

            } else if (currentView instanceof EditText) {

                ((EditText) currentView).setText("");

            }
        }
    }

    /**
     * Lays out the Bluetooth receipt on 576-wide canvases, values at the left edge and labels near
     * the right, then sends each filled canvas to mPrinter as a bitmap. Does nothing when no
     * printer was chosen.
     */
    public String printReciept() {

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            int img_left, img_top;
            int r_right = pg.getWidth();

            Drawable img1 = getResources().getDrawable(R.drawable.logo_blutooth);
            int im_w = img1.getIntrinsicWidth();
            // Centres the logo in the canvas's left half: with a width of 576 and a logo 200 wide,
            // (288 - 100) / 2 = 94.
            img_left = ((r_right / 2) - im_w / 2) / 2;

            // img_top is used only to place the first text line below the logo; the logo itself is
            // drawn at top 0.
            img_top = 15;
            int im_h = img1.getIntrinsicHeight();
            img_top += im_h / 2;

            pg.drawImage(img_left, 0, this, R.drawable.logo_blutooth);

            // With a logo 100 high, img_top is 15 + 50 = 65, so the header starts at y = 170.
            int y_ax = img_top + 105;
            pg.initPaint2();

            pg.drawText(110, y_ax, header);

            y_ax += 30;
            pg.drawText(80, y_ax, "سداد أقساط بنك مصر");

            y_ax += 40;
            pg.initPaint();
            pg.drawText(5, y_ax, edit_phone.getText().toString());
            pg.drawText(285, y_ax, ph);

            y_ax += 35;
            pg.drawText(5, y_ax, edit_amount.getText().toString());
            pg.drawText(280, y_ax, valueCh);

            y_ax += 35;
            pg.drawText(5, y_ax, totalAmount+"");
            pg.drawText(270, y_ax, totalach);

            y_ax += 35;

            if (!operationID.equals("null")) {

                pg.drawText(5, y_ax, operationID);

                pg.drawText(275, y_ax, "رقم العملية");

                y_ax += 35;

            }
            pg.drawText(0, y_ax, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            y_ax += 35;
            pg.initPaint();
            pg.drawText(5, y_ax, time);
            // this.time is the label field and time is the local clock value; the same pairing
            // holds for the date line below.
            pg.drawText(325, y_ax, this.time);

            y_ax += 35;
            pg.drawText(5, y_ax, date);
            pg.drawText(320, y_ax, this.date);

            y_ax += 35;
            pg.drawText(5, y_ax, centerName);
            pg.drawText(250, y_ax, "اسم المركز : ");

            y_ax += 35;
            pg.drawText(0, y_ax, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y_ax += 35;

            pg.drawText(150, y_ax, "خدمة العملاء");

            y_ax += 35;
            // print the filled canvas and continue on a fresh one
            if (y_ax >= 410) {

                Bitmap cpb = pg.getCanvasImage();
                mPrinter.printImage(cpb);

                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();

                y_ax = 35;
                pg.drawText(125, y_ax, Info.phone_print);

            }
            else {

                pg.drawText(125, y_ax, Info.phone_print);

            }

            y_ax += 35;
            // After a fresh canvas, y is 70 at this point, so the web address normally goes on the
            // same canvas.
            if (y_ax >= 410) {

                Bitmap cpb = pg.getCanvasImage();
                mPrinter.printImage(cpb);

                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y_ax = 35;
                pg.drawText(90, y_ax, "www.pay-portal.example");
            } else
                pg.drawText(90, y_ax, "www.pay-portal.example");

            // Empty lines extend the last canvas so the paper feeds past the final text.
            y_ax += 35;
            pg.drawText(100, y_ax, "");

            y_ax += 35;
            pg.drawText(100, y_ax, "");

            y_ax += 35;
            pg.drawText(100, y_ax, "");

            // Sends the last canvas; the connection stays open until the handler's delayed close.
            Bitmap cpb = pg.getCanvasImage();
            mPrinter.printImage(cpb);

        }

        return "success";

    }
}
