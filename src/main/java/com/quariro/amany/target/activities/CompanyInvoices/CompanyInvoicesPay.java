/*
 * Shows a company invoice ready to pay, built from intent extras, and posts the payment to the
 * server with Volley when the pay button is tapped. On success it prints a receipt and then moves
 * to the Result screen. The stored "printerType" preference picks the print path. With "wireless",
 * text lines go to the built-in printer singleton p and Result is started directly. With
 * "bluetooth", the user picks a paired printer, and mHandler drives printing and navigation from
 * the connection messages. The server's InvoiceId is kept in operationID and read by both receipt
 * builders.
 */
package com.quariro.amany.target.activities.CompanyInvoices;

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
import com.quariro.amany.target.activities.Home;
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

public class CompanyInvoicesPay extends AppCompatActivity {
    Toolbar toolbar;

    /**
     * One loading dialog shared by the whole screen: shown before a payment or printer search,
     * hidden by each response path, and also used to raise the error dialog.
     */
    progressDialog progressDialog;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Session values read in assign with "0" as the default; pay sends them as AgentId and
     * SecretKey.
     */
    String token;
    String userID;
    Locale locale;
    TextView totalAmount, commission, phone, amount, serviceCost;
    Button btn_pay;
    /**
     * Raw strings from the launching intent, shown on screen and printed unchanged on both receipt
     * types.
     */
    String phoneNum, ServiceCost, Commission, EndUserPay, AmountInServiceProvider;



    /**
     * bD, name and address are parallel arrays indexed by the count of matching printers;
     * printProcess stops filling them at 10 so the index never passes their length.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private String[] address = new String[10];
    /**
     * Stays null until the user picks a device in the paired-printer dialog; printReciept draws
     * nothing while it is null.
     */
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private PrintGraphics pg;

    /////////////// for printer 2 ///////////
    Printer p = Printer.getInstance();
    /**
     * header is used only by the Bluetooth receipt; type holds the printer preference that pay
     * checks after a successful payment.
     */
    String header = "", type, centerName;
    /**
     * These fields hold fixed Arabic label text set in assign, not values; printReciept reads them
     * as this.date and this.time because its locals of the same names hold the current date and
     * time.
     */
    String date, time, ph, valueCh,
            totalach;
    /**
     * Starts empty and is replaced by the server's InvoiceId; both receipts leave out the invoice
     * line only when it equals the text "null", which org.json getString returns for a JSON null.
     */
    String operationID = "";
    /////////////// for printer 2 ///////////
    private String[] dialogList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before setContentView so the layout inflates with the chosen
        // language's resources.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_pay_company_invoices);
        // init must run before onClick, because the listeners are attached to views that init
        // looks up.
        init();
        onClick();
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_companyInvoices);
        amount = findViewById(R.id.amount_companyInvoice);
        totalAmount = findViewById(R.id.total_companyInvoice);
        commission = findViewById(R.id.commision_companyInvoice);
        phone = findViewById(R.id.phone_companyInvoice);
        serviceCost = findViewById(R.id.serviceCost_companyInvoice);
        btn_pay = findViewById(R.id.pay_companyInvoice);
        // assign runs after the views are found because it sets the toolbar icon and getData fills
        // the TextViews.
        assign();
    }

    private void assign() {
        /////////////////////for printer 2 type/////////////////////////
        date =  "التاريخ"    ;
        time =   "الوقت"  ;
        ph =  "رقم التليفون"  ;
        valueCh =  "قيمة الفاتورة" ;
        totalach =  "اجمالي التكلفة" ;
        header =  "نوفا للدفع الالكترونى" ;
        /////////////////////for printer 2 type/////////////////////////

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        //initialize loading dialog
        progressDialog = new progressDialog(this);
        /////////////for printer///////
        SharedPreferences sh = getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless"; any value other than "wireless" or "bluetooth" lets a payment
        // succeed with no receipt and no move to Result.
        type = sh.getString("printerType", "wireless");
        //////////////for printer/////

        requestQueue = Volley.newRequestQueue(this);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        centerName = preferences.getString("userName","0");
        // The back arrow follows reading direction: a left arrow for "en" and a right arrow for
        // "ar"; any other code leaves no navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        getData();

    }

    private void getData() {
        // These extra keys must match the ones the launching screen puts in; a missing extra gives
        // null here.
        phoneNum = getIntent().getStringExtra("phone");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");

        phone.setText(phoneNum);
        totalAmount.setText(EndUserPay);
        commission.setText(Commission);
        serviceCost.setText(ServiceCost);
        amount.setText(AmountInServiceProvider);
    }


    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back returns to Home and clears the task, so this screen is not kept on
                // the back stack.
                Intent intent = new Intent(CompanyInvoicesPay.this, Home.class);
                //clear activity history
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable before the request so a second tap cannot send a
                // duplicate payment; only the failure paths in pay make it clickable again.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    btn_pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    pay(phoneNum);
                } else {
                    Toast.makeText(CompanyInvoicesPay.this
                            , getResources().getString(R.string.notConnect_internet)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void loadLanguage() {
        String languageCode = getLangCode();
        // Sets both the JVM default locale and the resource configuration, so later string and
        // drawable lookups use the stored language.
        locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language is stored; each call reads the preference again and
        // logs it.
        String returnLang = preferences.getString("key_lang", "ar");
        Log.e("**code", returnLang);
        return returnLang;
    }

    private void pay(String phone) {
        RequestQueue queue = Volley.newRequestQueue(this);
        // Request body with the agent id, secret key and customer phone; a JSONException is only
        // printed, and the request is still sent.
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("Phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // POSTs to the company invoices pay endpoint; both callbacks run on the main thread, so
        // they can touch views and dialogs directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.pay-agent.example//api/CompanyInvoices/pay", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success means the "Response" field equals exactly "Success"; if that field
                    // or InvoiceId is missing, the JSONException is caught below, and the dialog
                    // and the disabled button are left as they are.
                    String x = response.getString("Response");
                    if (x.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(CompanyInvoicesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        operationID = response.getString("InvoiceId");
                       // On success the button stays unclickable; the chosen printer path is then
                       // responsible for leaving this screen.
                       if (type.equals("wireless")) {
                            printReciept2();
                        }else if (type.equals("bluetooth")) {
                            printProcess();
                        }


                    } else {
                        // On a server-side refusal the button is re-enabled so the user can retry,
                        // and the server's "Message" text is shown.
                        btn_pay.setClickable(true);
                        progressDialog.HideProgressDialog();
                        Toast.makeText(CompanyInvoicesPay.this, response.getString("Message")
                                , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_pay.setClickable(true);
                Log.e("** err api", error.toString());
                progressDialog.HideProgressDialog();
                // Exact class comparison, so any other VolleyError subclass falls through to the
                // generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(CompanyInvoicesPay.this
                            , getResources().getString(R.string.notConnect)
                            , Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(CompanyInvoicesPay.this
                            , getResources().getString(R.string.err_try)
                            , Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CompanyInvoicesPay.this
                            , getResources().getString(R.string.try_again)
                            , Toast.LENGTH_LONG).show();
                }
            }
        });
        // 60-second timeout per attempt with a backoff multiplier of 0.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                -1,
                0.0F));
        queue.add(jsonObjectRequest);
    }
    /**
     * Checks paper status first: 0 shows the error dialog and returns; 1 prints if the voltage is
     * fine; 2 shows the error dialog and returns. Low battery returns with no dialog. Each early
     * return leaves the user on this screen. A printed receipt, an unknown status or a caught
     * exception all fall through to start Result. The returned text is ignored by pay.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0: // no paper
                    progressDialog.Diaolg_erro(CompanyInvoicesPay.this);
                    return "No paper";
                case 1: // paper ok
                    if (p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        // The logo is printed first so it sits at the top of the receipt, above
                        // the text lines.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("         " + "فواتير الشركات",true);
                        p.printText("رقم التليفون : " + phoneNum);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider,true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay,true);
                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID,true);
                        }
                        p.printText("-------------------------------",true);
                        p.printText("الوقت" + "                       " + time,true);
                        p.printText("التاريخ" + "                 " + date,true);
                        p.printText("اسم المركز : "+centerName,true);
                        p.printText("-------------------------------",true);
                        p.printText("             خدمة العملاء",true);
                        // The support phone and site text are passed through reverse before
                        // printing.
                        p.printText("           " + reverse(Info.phone_print),true);
                        p.printText("         " + reverse("www.pay-agent.example"),true);
                        // Blank lines feed paper past the tear bar after the last text line.
                        p.printText("",true);
                        p.printText("",true);
                        p.printText("",true);
                        break;
                    } else return "Low baterry";
                case 2: // printer error
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception ex) {
            progressDialog.Diaolg_erro(CompanyInvoicesPay.this);
            Log.e("**err", ex.toString());

        }

        // Same extras as the connection-lost case in mHandler: keyR "20" and a fixed Arabic type
        // label, with the back stack cleared.
        Intent intent = new Intent(CompanyInvoicesPay.this, Result.class);
        intent.putExtra("keyR", "20");
        intent.putExtra("typeR", "فواتير الشركه");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }
    /**
     * Four-digit year, two-digit month and day joined by hyphens, using Locale.US so the digits
     * stay Western whatever the app locale is.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return df.format(date.getTime());
    }

    /**
     * 24-hour time with minutes, e.g. 9:05 pm gives "21:05".
     */
    public String GetCurrentTime() {
        Date date = new Date();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        return df.format(date.getTime());
    }
    /**
     * Reverses the byte order of the platform-default encoding, so "abc" becomes "cba".
     */
    public String reverse(String s) {
        byte[] words = s.getBytes();
        byte[] res = new byte[words.length];
        for (int i = 0; i < words.length; i++) {
            res[i] = words[words.length - 1 - i];
        }
        return new String(res);
    }
    /**
     * Converts a drawable resource into printer image bytes with Utils.decodeBitmap and sends it
     * with its pixel size; if the resource cannot be decoded, only a log line is written.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                p.printImage(command,width,height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /////////////////////for bluetooth printer/////////////////////////
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 100 to 103 are connection events sent by BluetoothPrinter after
            // openConnection; they arrive here because printProcess passes this handler with
            // setHandler.
            switch (msg.what) {
                case 100: // waiting for connection
                    Toast.makeText(CompanyInvoicesPay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    break;

                case 101: // connected
                    try {
                        Toast.makeText(CompanyInvoicesPay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG)
                                .show();

                        // Printing runs only after a connection is reported, because printReciept
                        // needs the opened mPrinter.
                        printReciept();
                        // The close is posted to run 10 seconds later so the printer can take in
                        // the data before the connection closes, while the screen stays responsive.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // Clears every EditText in the window once the receipt has been sent.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception ex) {
                        // Any failure while printing shows an info dialog, and the loading dialog
                        // is hidden.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));

                        progressDialog.HideProgressDialog();
                    }
                    break;

                case 102: // connection failed
                    Toast.makeText(CompanyInvoicesPay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(CompanyInvoicesPay.this);
                    // After a failed connection, this activity closes without going to Result.
                    finish();
                    break;

                case 103: // connection lost
                    Toast.makeText(CompanyInvoicesPay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    // On a lost connection, the user is taken to Result with the same extras as
                    // the wireless path.
                    Intent intent = new Intent(CompanyInvoicesPay.this, Result.class);
                    intent.putExtra("keyR", "20");
                    intent.putExtra("typeR", "فواتير الشركه");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;

            }
        }

    };
    /**
     * Collects up to 10 bonded Bluetooth devices whose names contain one of the accepted printer
     * substrings and offers them in a pick list. Choosing one opens the connection, and the rest
     * continues in mHandler. A missing adapter or a device with no name throws, and the exception
     * is caught here; with no matches, an info dialog is shown instead.
     */
    public void printProcess() {
        progressDialog.ShowProgressDialog(false);

        int count = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bd : pairedDevices) {
                bDevice = bd;
                address[count] = bd.getAddress();
                // Names are trimmed before the substring test, so leading or trailing spaces do
                // not hide a match.
                if (bd.getName().trim().contains("POS")
                        || bd.getName().trim().contains("Razy")
                        || bd.getName().trim().contains("T12")
                        || bd.getName().trim().contains("RM")
                        || bd.getName().trim().contains("TIII")
                        || bd.getName().trim().contains("AB")) {
                    name[count] = bd.getName();
                    bD[count] = bd;
                    count++;

                }
                // Ten is the length of bD and name, so the loop ends before an index could
                // overflow.
                if (count == 10)
                    break;
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(CompanyInvoicesPay.this);

        }

        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }

        // The list holds only the first count names, so a pick index lines up with name and bD.
        dialogList = new String[count];
        for (int i = 0; i < count; i++) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the list without a pick hides the loading dialog so the screen is usable
        // again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                progressDialog.HideProgressDialog();
            }
        });

        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // name holds only entries that passed the same filter, so for any listed item
                    // this test is true.
                    if (name[which].contains("POS")
                            || name[which].contains("Razy")
                            || name[which].contains("T12")
                            || name[which].contains("RM")
                            || name[which].contains("TIII")
                            || name[which].contains("AB")) {
                        // The printer is set to the TIII type with GBK text encoding;
                        // openConnection reports its result later through mHandler, not by a
                        // return value.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(CompanyInvoicesPay.this);

                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Non-cancelable message dialog; its done button closes it and then shows the shared error
     * dialog.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(CompanyInvoicesPay.this);

                    }
                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Walks the view tree depth-first; ViewGroup is tested first, so containers are searched and
     * only leaf EditTexts are emptied.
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
     * Draws the receipt on a PrintGraphics canvas 576 wide, with values at leftMargin and Arabic
     * labels at label-specific offsets from rightMargin. yIndex moves down 35 per line, with 30 or
     * 40 after the header. At two points, a yIndex of 410 or more prints the canvas so far and
     * starts a fresh one at 35. It returns "success" even when mPrinter is null and nothing is
     * drawn.
     */
    public String printReciept() {
        int yIndex = 35;
        int leftMargin = 5;
        int rightMargin = 170;
        int centerMargin = 150;
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);

            pg.initPaintImage();

            // calculate the point to display the image in the center of the
            // page
            int x = (pg.getWidth() / 2 - getResources().getDrawable(R.drawable.logo_blutooth).getIntrinsicWidth() / 2) / 2;
            // The text start depends on logo height: a logo 120 high gives y = 15 + 60 = 75, so
            // yIndex becomes 75 + 105 = 180.
            int y = 15 + getResources().getDrawable(R.drawable.logo_blutooth).getIntrinsicHeight() / 2;

            pg.drawImage(x, 0, CompanyInvoicesPay.this, R.drawable.logo_blutooth);

            yIndex = y + 70 + 35;

            pg.initPaint2();
            // initPaint2 is used for the header and title, and initPaint is restored below for the
            // body lines.
            pg.drawText(rightMargin - 60, yIndex, header);
            yIndex += 30;
            pg.drawText(rightMargin - 60, yIndex, "فواتير الشركات" );

            pg.initPaint();
            yIndex += 40;
            pg.drawText(leftMargin, yIndex, phoneNum);
            pg.drawText(rightMargin + 115, yIndex, ph);
            yIndex += 35;
            pg.drawText(leftMargin, yIndex, AmountInServiceProvider);
            pg.drawText(rightMargin + 110, yIndex, valueCh);
            yIndex += 35;
            pg.drawText(leftMargin, yIndex, "" + EndUserPay);
            pg.drawText(rightMargin + 100, yIndex, totalach);
            // operation ID
            if (!operationID.equals("null")) {
                yIndex += 35;
                pg.drawText(leftMargin, yIndex, operationID);
                pg.drawText(rightMargin + 105, yIndex, "رقم العملية");
            }

            yIndex += 35;
            pg.drawText(0, yIndex, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            yIndex += 35;
            pg.initPaint();
            pg.drawText(leftMargin, yIndex, time);
            // The local time is the value; this.time is the Arabic label field set in assign.
            pg.drawText(rightMargin + 155, yIndex, this.time);

            yIndex += 35;
            pg.drawText(leftMargin, yIndex, date);
            pg.drawText(rightMargin + 150, yIndex, this.date);

            yIndex += 35;
            pg.drawText(leftMargin, yIndex, centerName);
            pg.drawText(rightMargin + 80, yIndex, "اسم المركز : ");

            yIndex += 35;
            pg.drawText(0, yIndex, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            yIndex += 35;
            pg.drawText(centerMargin, yIndex, "خدمة العملاء");

            yIndex += 35;
            // Page split: with that 120-high logo and an invoice number, the lines land at 180,
            // 210, 250, 285, 320, 355, 390, 425, 460, 495, 530 and 565, so yIndex reaches 600
            // here. The first canvas is printed, and the phone line starts a new one at 35.
            if (yIndex >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yIndex = 35;
            }
            pg.drawText(centerMargin - 25, yIndex, Info.phone_print);

            yIndex += 35;
            if (yIndex >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                yIndex = 35;
            }
            pg.drawText(centerMargin - 60, yIndex, "www.pay-agent.example");
            yIndex += 35;
            // Empty lines keep adding 35 so the final image includes blank space below the site
            // text.
            pg.drawText(centerMargin - 50, yIndex, "");
            yIndex += 35;
            pg.drawText(centerMargin - 50, yIndex, "");

            yIndex += 35;
            pg.drawText(centerMargin - 50, yIndex, "");

            // Whatever is left on the current canvas is sent as the last image.
            Bitmap bitmap = pg.getCanvasImage();
            mPrinter.printImage(bitmap);
        }
        return "success";
    }

}
