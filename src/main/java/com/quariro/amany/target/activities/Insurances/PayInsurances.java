/*
 * Shows a payment summary for an insurance document, posts the payment to the server and then
 * prints a receipt on either a built-in printer or a paired Bluetooth printer. onCreate applies
 * the saved language, binds the views, copies the amounts passed in the launching Intent onto the
 * screen, and shows the pay button only when the Intent says the balance is payable. A tap on pay
 * sends one Volley POST; a "Success" reply stores the invoice id in operationID and chooses
 * printReciept2 or printProcess from the saved printer type. The Bluetooth path is asynchronous: a
 * device picked in a dialog opens a connection, and mHandler prints on connect and moves to the
 * Result screen when the connection closes.
 */
package com.quariro.amany.target.activities.Insurances;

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

public class PayInsurances extends AppCompatActivity {


    /**
     * Default adapter looked up in printProcess only when a Bluetooth receipt is needed.
     */
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;

    private BluetoothPrinter mPrinter = null;
    /**
     * Holds the matching paired devices at the same index as their names in name, so the index
     * picked in the dialog selects the device. Capacity 10 matches the cap on count in
     * printProcess.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];

    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * Display names of matching paired devices, filled from index 0 up to the count found in
     * printProcess.
     */
    private String[] name = new String[10];

    /**
     * Slot is written for every bonded device, including skipped ones, whose value the next device
     * overwrites because count does not advance for them.
     */
    private String[] address = new String[10];
    private String dialogList[];


    Locale locale;
    TextView txtCustomerName, txtInsuranceNumber, textService, textTotal, textAmount;

    Button pay;
    Toolbar toolbar;
    TextView titleName;
    progressDialog progressDialog;

    /**
     * Values taken from the launching Intent in getData, except operationID, which is set from the
     * InvoiceId field of a successful payment reply and read by both receipt methods.
     */
    String AmountInServiceProvider, ServiceCost, EndUserPay
            , Commission, CustomerName, InsuranceNumber
            , ServiceName, operationID, type = "";
    /**
     * Sent as ServiceId in every payment request.
     */
    String ServiceID = "220";
    /**
     * Session key and center id read from "userinfo"; "0" when no login has stored them.
     */
    String token, userID;
    SharedPreferences preferences;
    Boolean BalancePayable;

    /**
     * Arabic receipt labels assigned in assign and drawn only on the Bluetooth receipt; centerName
     * is the stored user name printed as the center name.
     */
    String centerName, date, time, ph, valueCh, totalach, header = "";

    /**
     * Built-in printer singleton used by the "wireless" path; its paper status, voltage check,
     * text and image output drive printReciept2.
     */
    Printer p = Printer.getInstance();
    DecimalFormat dec = new DecimalFormat("#0.000");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the resources of the chosen
        // language.
        loadLanguage();
        setContentView(R.layout.activity_pay_insurances);

        init();
        onClick();
    }


    private void init() {
        txtCustomerName = findViewById(R.id.insuranceCustomerName);
        txtInsuranceNumber = findViewById(R.id.numberInsurances);
        textService = findViewById(R.id.serviceInsur);
        textTotal = findViewById(R.id.totalInsur);
        textAmount = findViewById(R.id.amountInsur);
        titleName = findViewById(R.id.titleName);
        toolbar = findViewById(R.id.toolbar_insurances);
        pay = findViewById(R.id.payInsurance);
        assign();
    }

    /**
     * Reads the saved session and printer settings, sets the back arrow direction and then fills
     * the screen through getData, so the views from init must already be bound.
     */
    private void assign() {
        progressDialog = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");

        SharedPreferences printer_shared = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Without a saved choice the built-in "wireless" printer is used; any value other than
        // "wireless" or "bluetooth" means a successful payment prints nothing.
        type = printer_shared.getString("printerType", "wireless");

        // Only "en" gets the left arrow; "ar", the default, and any other language get the right
        // arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);


        date = "التاريخ";
        time = "الوقت";
        ph = "رقم الوثيقة";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "مثال للدفع الالكترونى";


        getData();

    }

    /**
     * A missing string extra leaves its field null, and TextView shows null as empty text.
     */
    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        InsuranceNumber = getIntent().getStringExtra("InsuranceNumber");
        ServiceName = getIntent().getStringExtra("ServiceName");
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        txtCustomerName.setText(CustomerName);
        txtInsuranceNumber.setText(InsuranceNumber);
        textAmount.setText(AmountInServiceProvider);
        textTotal.setText(EndUserPay);
        textService.setText(ServiceCost);
        titleName.setText(ServiceName);

        // A missing BalancePayable extra counts as false, which hides pay, so no payment can
        // start.
        if (BalancePayable)
            pay.setVisibility(View.VISIBLE);
        else
            pay.setVisibility(View.GONE);

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns to the inquiry screen with the insurance name it expects, clearing the
                // activities above it instead of just finishing this one.
                Intent intentGoBack = new Intent(PayInsurances.this, InquiryInsurances.class);
                intentGoBack.putExtra("InsurancesName", getResources().getString(R.string.InsurancesAllianz));
                intentGoBack.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentGoBack);

            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Blocks repeat taps while the request is in flight; only the server "Error"
                    // branch that is not a session error turns it back on.
                    pay.setClickable(false);

                    progressDialog.ShowProgressDialog(false);
                    payment(InsuranceNumber);

                } else {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Builds a JSON body with the document id, session key, service id and center id and posts it
     * once, handling the reply on the main thread through Volley's listeners.
     */
    private void payment(String valueBoxNumber) {

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // A JSONException from put only logs, so the request still goes out with whatever fields
        // were added.
        JSONObject param = new JSONObject();
        try {
            param.put("DocumentId", valueBoxNumber);
            param.put("SecretKey", token);
            param.put("ServiceId", ServiceID);
            param.put("CenterId", userID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/Insurances/PayYanz", param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // After this, pay stays unclickable on the success path, on a reply that is
                // neither "Success" nor "Error", and when reading Response or Message fails, since
                // none of them re-enable it.
                progressDialog.HideProgressDialog();
                try {
                    String ResResponse = response.getString("Response");
                    String ResMessage = response.getString("Message");

                    if (ResResponse.equals("Success")) {
                        Toast.makeText(PayInsurances.this, getResources().getText(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        // A JSON null InvoiceId comes back from getString as the text "null",
                        // which both receipt methods test for to leave out the operation line.
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();

                    } else if (ResResponse.equals("Error")) {
                        // The match is exact, trailing space included; on it the stored session is
                        // overwritten and Login opens as a new task with the back stack cleared.
                        if (ResMessage.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(PayInsurances.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                        } else {
                            Toast.makeText(PayInsurances.this, ResMessage, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            pay.setClickable(true);

                        }
                    } else
                        Toast.makeText(PayInsurances.this, ResResponse, Toast.LENGTH_SHORT).show();


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The message is chosen by the exact error class: timeout, server error, or
                // anything else such as no connection or a parse error.
                progressDialog.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayInsurances.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });
        // A 60-second socket timeout with a retry count of -1 and no backoff, so Volley gives up
        // after the first attempt instead of resending the payment.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, -1, 0.0F));

        requestQueue.add(request);
    }


    /**
     * Prints on the built-in printer and returns a status text that callers ignore. Only when the
     * paper check reports 1 and the voltage check passes does it print; in that case, for a status
     * other than 0, 1 or 2, and after an exception, it goes on to the Result screen. Status 0 or 2
     * and low voltage return early and stay on this screen.
     */
    private String printReciept2() {


        try {
            switch (p.getPaperStatus()) {
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 1:
                    // A failed voltage check returns without an error dialog and without leaving
                    // the screen.
                    if (p.voltageCheck()) {

                        String currDate = GetCurrentDate();
                        String currTime = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);


                        p.printText("         " + "أليانز للتأمينات", true);
                        p.printText("رقم الوثيقة : " + InsuranceNumber);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        // Skips the operation line when the server gave a JSON null InvoiceId.
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + currTime, true);
                        p.printText("التاريخ                 " + currDate, true);
                        p.printText("اسم المركز : " + centerName, true);

                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // reverse flips the bytes of the phone number and the site name before
                        // printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);

                        // Three empty lines feed paper past the last printed line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                        break;
                    } else {
                        return "Low baterry";

                    }
                case 2:
                    progressDialog.Diaolg_erro(this);

                    return "Printing error";


            }

        } catch (Exception ex) {
            // The error dialog shows but execution falls through to the Result screen below.
            progressDialog.Diaolg_erro(this);

            Log.e("**err", ex.toString());
        }
        Intent intent_success = new Intent(PayInsurances.this, Result.class);
        intent_success.putExtra("keyR", "200");
        intent_success.putExtra("typeR", "أليانز للتأمينات");
        intent_success.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent_success);

        return "success";

    }


    public String GetCurrentDate() {
        // Fixed to Locale.US so the digits and format do not follow the default locale that
        // loadLanguage sets; for example "2024-03-05".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date now = new Date();
        return formatter.format(now.getTime());
    }

    public String GetCurrentTime() {
        // Same Locale.US rule with a 24-hour clock, for example "14:07".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);

        Date now = new Date();
        return formatter.format(now.getTime());
    }

    /**
     * Reverses the bytes of the text in the platform default encoding, not its characters; for
     * "123" this gives "321", since each digit is one byte.
     */
    public String reverse(String text) {
        byte[] strAsByteArray = text.getBytes();

        byte[] result =
                new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] =
                    strAsByteArray[strAsByteArray.length - i - 1];

        return new String(result);
    }

    /**
     * Decodes a drawable resource and sends it to the built-in printer as bytes from
     * Utils.decodeBitmap with the bitmap's width and height; a resource that does not decode is
     * only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);

            if (mBitmap != null) {
                byte[] sendData = Utils.decodeBitmap(mBitmap);
                int nHeight = mBitmap.getHeight();
                int nWidth = mBitmap.getWidth();

                p.printImage(sendData, nWidth, nHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }

    }


    /**
     * Lists paired Bluetooth devices whose names contain one of six markers, at most 10, and lets
     * the user pick one; the pick opens a connection and the rest of the printing happens in
     * mHandler.
     */
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);
        int count = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // getBondedDevices returns an empty set when Bluetooth is off, which leads to the
            // no-devices dialog below.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                address[count] = bt.getAddress();
                // A bonded device whose name is null throws here; the catch ends the scan but the
                // devices found before it are still offered.
                if (bt.getName().trim().contains("POS") || bt.getName().trim().contains("Razy")
                        || bt.getName().trim().contains("T12")
                        || bt.getName().trim().contains("RM")
                        || bt.getName().trim().contains("TIII")
                        || bt.getName().trim().contains("AB")) {
                    name[count] = bt.getName();
                    bD[count] = bt;

                } else {
                    continue;
                }

                count = count + 1;
                // Stops at 10 so the fixed arrays are never written past their end.
                if (count == 10)
                    break;
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);
        }

        // With no match the info dialog opens, and its button shows the error dialog.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {
            // The dialog list is cut to count entries so it has no null names from unused slots.
            dialogList = new String[count];
            for (int x = 0; x < count; x++)
                dialogList[x] = name[x];
            AlertDialog.Builder adb = new AlertDialog.Builder(this);


            adb.setTitle(getResources().getString(R.string.pairedDevices));
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();

                }
            });
            adb.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS") || name[which].contains("Razy")
                                || name[which].contains("T12")
                                || name[which].contains("RM")
                                || name[which].contains("TIII")
                                || name[which].contains("AB")) {
                            // Connection results arrive later as messages 100 to 103 on mHandler,
                            // which prints once message 101 comes in.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            // GBK text encoding and the TIII print type are set before
                            // openConnection.
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(PayInsurances.this);
                    }
                }
            });

            alertDialog = adb.create();
            alertDialog.show();

        }
    }

    /**
     * Receives the Bluetooth printer's connection events on the main looper it was created on, and
     * moves the screen on once the connection ends.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connecting to the printer
                case 100:
                    Toast.makeText(PayInsurances.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // connected to the printer
                case 101:
                    try {
                        Toast.makeText(PayInsurances.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is sent and then held for 10 s before closing, so the printer
                        // can finish. The close is posted on the handler's thread, which is the
                        // main thread here, so the UI stays responsive for that time.
                        printReciept();

                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Clears every EditText in the window after the receipt is sent.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;
                // connection to the printer failed
                case 102:
                    Toast.makeText(PayInsurances.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PayInsurances.this);
                    // finish closes this screen after a failed connection, so the payment is not
                    // shown again.
                    finish();

                    break;
                // connection to the printer closed
                case 103:
                    Toast.makeText(PayInsurances.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // Message 103 opens the Result screen with the same extras as the built-in
                    // printer path, so both paths end alike.
                    Intent intent_success = new Intent(PayInsurances.this, Result.class);
                    intent_success.putExtra("keyR", "200");
                    intent_success.putExtra("typeR", "أليانز للتأمينات");
                    intent_success.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent_success);
                    progressDialog.HideProgressDialog();


                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a message that cannot be dismissed with Back; its only button closes it and then shows
     * the progress helper's error dialog.
     */
    public void Infodialog(String InsuranceMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PayInsurances.this);
        builder.setMessage(InsuranceMessage);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressDialog.Diaolg_erro(PayInsurances.this);

            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Walks the view tree depth-first and empties every EditText it finds; other views are left
     * unchanged.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();

        for (int i = 0; i < len; i++) {
            View vi = v.getChildAt(i);
            if (vi instanceof ViewGroup)
                findEdits((ViewGroup) vi);//recursive call
            else if (vi instanceof EditText)
                ((EditText) vi).setText("");

        }
    }


    /**
     * Draws the receipt on 576-wide canvases and sends each full canvas to mPrinter as an image;
     * it does nothing when no printer was chosen, and always returns "success".
     */
    public String printReciept() {
        String currDate = GetCurrentDate();
        String currTime = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);

            pg.initPaintImage();


            // The centering uses half the canvas width; for example, a width of 576 and a
            // 200-pixel-wide logo give width 288, w 188 and X 94.
            int width = pg.getWidth() / 2;


            Drawable img = getResources().getDrawable(R.drawable.logo_blutooth);

            int w = width - img.getIntrinsicWidth() / 2;
            int h = img.getIntrinsicHeight();
            int X = w / 2;
            // Y places the text below the logo; a 100-pixel-high logo gives Y 65, so the header is
            // drawn at y 170.
            int Y = (h / 2) + 15;
            float xPixel = X;
            float yPixel = 0;
            pg.drawImage(xPixel, yPixel, PayInsurances.this, R.drawable.logo_blutooth);

           // Text is drawn in two columns: the value at the left edge and its Arabic label further
           // right.
           int x = 110;
            int y = Y + 105;
            pg.initPaint2();
            pg.drawText(x, y, header);
            y = y + 30;
            pg.drawText(x, y, "أليانز للتأمينات");
            pg.initPaint();


            y = y + 40;
            pg.drawText(5, y, InsuranceNumber);
            pg.drawText(285, y, ph);
            y = y + 35;
            pg.drawText(5, y, AmountInServiceProvider);
            pg.drawText(280, y, valueCh);
            y = y + 35;
            pg.drawText(5, y, EndUserPay + "");
            pg.drawText(270, y, totalach);

            // The operation row and its 35-pixel step appear only when InvoiceId was not JSON
            // null.
            if (!operationID.equals("null")) {
                y = y + 35;
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
            }
            y = y + 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            y = y + 35;
            pg.initPaint();
            pg.drawText(5, y, currTime);
            pg.drawText(325, y, time);
            y = y + 35;
            pg.drawText(5, y, currDate);
            pg.drawText(320, y, date);

            y = y + 35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");

            y = y + 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y = y + 35;
            pg.drawText(150, y, "خدمة العملاء");
            y = y + 35;
            // With the 170 start from the example above and an operation row, y reaches 590 here,
            // so the canvas is printed and the phone line starts a new canvas at y 35.
            if (y >= 410) {
                // canvas is full: print it and continue on a new one
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            // Unlike the built-in printer path, the phone number and site name are drawn without
            // reverse.
            pg.drawText(125, y, Info.phone_print);
            y = y + 35;
            if (y >= 410) {
                // canvas is full: print it and continue on a new one
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, "www.payments.example");
            // The empty text lines only move y down, adding blank space to the canvas.
            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");

            // Prints the last canvas, which holds whatever was drawn after the last split.
            mPrinter.printImage(pg.getCanvasImage());


        }


        return "success";
    }
    /**
     * Current canvas for printReciept; it is replaced with a new one at each page split.
     */
    private PrintGraphics pg;


    /**
     * Sets the process-wide default locale and updates the resource configuration, which changes
     * the language of resources loaded after this call.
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
     * Saved language code; "ar" when none has been stored.
     */
    private String getLangCode() {
        return getSharedPreferences("lang", Context.MODE_PRIVATE)
                .getString("key_lang", "ar");
    }


}
