/*
 * Shows a bill that an earlier screen fetched (amount, commission, customer, total), pays it with
 * a Volley POST and prints a receipt. onCreate applies the saved language before inflating the
 * layout, then init finds the views, and assign and getData load preferences and Intent extras;
 * the pay button is shown only when the BalancePayable extra is true. On a Success response the
 * invoice id goes into operationID, and the printerType preference picks a print path. The
 * wireless path prints line by line through the Printer singleton. The bluetooth path lets the
 * user pick a paired device, opens a BluetoothPrinter, and mHandler draws a canvas receipt once
 * that printer reports a connection.
 */
package com.quariro.amany.target.activities.GeneralFacilities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesPay extends AppCompatActivity {
    String AmountInServiceProvider;
    String Commission;
    String CustomerName;
    String EndUserPay;
    String ServiceCost;
    String header = "";
    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Fixed capacity of 10: printProcess stops collecting matching paired devices once it has 10,
     * so these arrays are never indexed past 9.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    Button btn_pay;
    Toolbar toolbar;
    TextView textView_Amount;
    TextView textView_commisson;
    TextView textView_endUBill;
    TextView textView_name;
    TextView textView_serviceCost;
    TextView textView_title;
    progressDialog progressDialog;
    SharedPreferences preferences;
    String token;
    RequestQueue requestQueue;
    TextView textview_num;
    String userID;
    String serviceId;
    String number;
    String centerName;
    Locale locale;
    String title;
    private String[] dialogList;
    private PrintGraphics pg;
    /**
     * Singleton used only by the wireless path (printReciept2 and printPhoto); the bluetooth path
     * uses mPrinter instead.
     */
    Printer p = Printer.getInstance();
    /**
     * Set from the BalancePayable extra; getData hides the pay button when it is false, so payBill
     * can only be triggered when it was true.
     */
    Boolean blanacable;

    String type;
    String time;
    String date;
    String ph;
    String valueCh;
    String totalach;


    /**
     * Filled from the InvoiceId of a successful payment before either print path runs; both
     * receipts skip the operation-number row when it equals the text "null".
     */
    String operationID = "";
    private String billsID = "";
    private String billsName = "";


    /**
     * loadLanguage must run before setContentView so the layout and its strings are inflated with
     * the saved locale rather than the device default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_general_facilities_pay);
        init();

        onClick();
    }

    /**
     * assign is called last because it writes to the toolbar and, through getData, to the text
     * views found here.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills_pay);
        textView_serviceCost = findViewById(R.id.serviceCost_elect);
        textView_name = findViewById(R.id.name_elect);
        textView_endUBill = findViewById(R.id.total_elect);
        textView_Amount = findViewById(R.id.amount_elect);
        textView_commisson = findViewById(R.id.commision_elect);
        btn_pay = findViewById(R.id.pay_elect);
        textview_num = findViewById(R.id.phone_elect);
        textView_title = findViewById(R.id.title_elct_pay);
        assign();
    }


    /**
     * Both listeners rely on init having run, so onCreate calls this after init.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // CLEAR_TOP and CLEAR_TASK restart the enquiry screen, and the title, service and
                // bill extras are passed back so it can rebuild the same query.
                Intent intent = new Intent(GeneralFacilitiesPay.this, GeneralFacilitiesEnquiry.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("title", title);
                intent.putExtra("serviceID", serviceId);
                intent.putExtra("billsID", billsID);
                intent.putExtra("billsName", billsName);

                startActivity(intent);
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button before the request blocks a second payment while one is in
                // flight; the error paths in payBill re-enable it, while a success leaves it
                // disabled.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    progressDialog.ShowProgressDialog(false);
                    btn_pay.setClickable(false);

                    payBill();
                } else {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Missing preferences fall back to defaults: "0" for token, user id and center name, and
     * "wireless" for the printer type, so an unconfigured device takes the Printer singleton path.
     */
    private void assign() {
        requestQueue = Volley.newRequestQueue(GeneralFacilitiesPay.this);
        progressDialog = new progressDialog(this);
        // Any language other than "en" (the default is "ar") gets the right-pointing arrow, to
        // match a right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        SharedPreferences sh = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = sh.getString("printerType", "wireless");

        // Receipt labels used as fixed captions by printReciept; the local date and time there
        // hold the values while these fields hold the captions.
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";

        header = "نوفا للدفع الالكترونى";

        getData();
    }

    /**
     * Every value is a String extra except BalancePayable; a missing String extra comes back as
     * null and is shown and sent as is.
     */
    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        title = getIntent().getStringExtra("title");
        serviceId = getIntent().getStringExtra("serviceId");
        number = getIntent().getStringExtra("number");
        blanacable = getIntent().getBooleanExtra("BalancePayable", false);

        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");

        textView_Amount.setText(AmountInServiceProvider);
        textView_commisson.setText(Commission);
        textView_endUBill.setText(EndUserPay);
        textView_name.setText(CustomerName);
        textView_serviceCost.setText(ServiceCost);
        textview_num.setText(number);
        textView_title.setText(title);

        if (blanacable) {
            btn_pay.setVisibility(View.VISIBLE);
        } else {
            btn_pay.setVisibility(View.GONE);
        }

    }


    /**
     * Builds the payment body from the extras loaded in getData and the stored credentials. Note
     * that the body's ServiceId is billsID, while serviceId goes into the cType query parameter.
     */
    private void payBill() {


        JSONObject js = new JSONObject();
        try {
            js.put("AgentId", userID);
            js.put("SecretKey", token);
            js.put("ServiceId", billsID);
            js.put("Phone", number);
            js.put("CustomerPhone", "");
            js.put("AmountInServiceProvider", AmountInServiceProvider);
            js.put("ActualAmount", EndUserPay);
            js.put("Commission", Commission);
            js.put("CustomerName", CustomerName);
            js.put("CompanyName", title);
        } catch (JSONException e) {
            // A failed put still falls through and sends the request with whatever fields were
            // added before the exception.
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.nova-pay.example//api/PaymentMobServices/PayInvoice?cType=" + serviceId, js,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only "Success" and "Error" are handled; getString throws when the
                            // key is missing, which lands in the JSONException branch below.
                            String Response = response.getString("Response");
                            if (Response.equals("Success")) {
                                progressDialog.HideProgressDialog();
                                Toast.makeText(GeneralFacilitiesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();

                                // Read after the success toast; if InvoiceId is absent, getString
                                // throws, so neither print path runs.
                                operationID = response.getString("InvoiceId");
                                // A printerType value other than "wireless" or "bluetooth" means
                                // no receipt is printed and the screen stays as is.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }
                            } else if (Response.equals("Error")) {
                                String Message = response.getString("Message");
                                // The match is exact, including the trailing space. On a match,
                                // the token and user id are overwritten with "x" and the credit
                                // with "0" before the login screen opens as a new task, which
                                // forces a fresh sign-in.
                                if (Message.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(GeneralFacilitiesPay.this, Login.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(GeneralFacilitiesPay.this, Message, Toast.LENGTH_SHORT).show();
                                    progressDialog.HideProgressDialog();
                                    btn_pay.setClickable(true);
                                }


                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json", e.toString());
                            progressDialog.HideProgressDialog();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.HideProgressDialog();
                btn_pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // Compares the exact class, so a subclass of TimeoutError or ServerError falls
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(GeneralFacilitiesPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }


            }
        });

        // 50000 ms timeout, and a max retry count of -1 with zero backoff. In Volley the first
        // retry attempt already exceeds the limit, so a failed or timed-out request is reported
        // once and never resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Replaces both the process-wide default locale and the resources' configuration, so later
     * getString calls also use the saved language.
     */
    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    /**
     * Prints through the Printer singleton, branching on paper status. Statuses 0 and 2 show the
     * error dialog and return without leaving the screen. Status 1 prints only when voltageCheck
     * passes, otherwise it returns with no dialog. Any other status, a completed status-1 print,
     * or a caught exception all continue to the Result screen.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {

                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";

                case 1:


                    if (p.voltageCheck()) {

                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // These locals shadow the fields: date and time hold the current values,
                        // and title is the bill name rather than the company title.
                        String title = billsName;

                        printPhoto(R.drawable.logo_machine);
                        p.printText("         " + title, true);
                        p.printText("الرقم  : " + number);

                        // The second argument true is passed on most lines, but not on the number
                        // line above.
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);

                        if (!operationID.equals("null")) {
                            p.printText(" رقم العملية : " + operationID, true);
                        }

                        p.printText("-------------------------------", true);


                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("اسم المركز : " + centerName, true);


                        p.printText("-------------------------------", true);

                        p.printText("             خدمة العملاء", true);
                        // The phone and site text are passed through reverse before printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.nova-pay.example"), true);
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
        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        // The same extras ("keyR" 25 plus the bill ids) are sent by mHandler's disconnect case,
        // with a different typeR caption.
        Intent intent = new Intent(this, Result.class);
        intent.putExtra("keyR", "25");
        intent.putExtra("typeR", "فواتير الكهربا");
        intent.putExtra("billsID", billsID).putExtra("billsName", billsName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }


    /**
     * Uses Locale.US so the digits stay Western regardless of the locale set by loadLanguage. For
     * example, a call on the 5th of March gives 2024-03-05 for that year.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        String strDateFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.US);

        String formattedDate = dateFormat.format(date.getTime());

        return formattedDate;
    }


    /**
     * 24-hour clock with Locale.US digits; a quarter past two in the afternoon gives 14:15.
     */
    public String GetCurrentTime() {
        Date date = new Date();
        String strDateFormat = "HH:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.US);

        String formattedDate = dateFormat.format(date.getTime());

        return formattedDate;
    }

    /**
     * Reverses the byte order of the string's default-charset encoding, so "abc" becomes "cba".
     */
    public String reverse(String order) {
        byte[] src = order.getBytes();
        byte[] dst = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            dst[i] = src[src.length - i - 1];
        }

        return new String(dst);
    }


    /**
     * Converts the drawable into printer bytes via Utils.decodeBitmap and hands them on with the
     * bitmap's pixel size; a missing resource is only logged, so the text lines still print
     * without the logo.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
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
     * Collects up to 10 paired devices whose trimmed name contains one of the listed substrings,
     * then offers them in a picker. Choosing one opens a connection, and printing continues
     * asynchronously in mHandler. With no match, the info dialog is shown instead.
     */
    public void printProcess() {
        int i = 0;
        progressDialog.ShowProgressDialog(false);
        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();


            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                // The address is written at the current match count before the name check, so a
                // non-matching device's address is overwritten by the next device.
                address[i] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    ++i;
                }
                // Checked after the increment, so the loop stops as soon as the 10th match fills
                // the last array slot.
                if (i == 10) {
                    break;
                }


            }
        } catch (Exception localException) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);
        }

        // i is the number of matches, so dialogList's positions line up with name and bD, and the
        // picker index can be used directly on both.
        if (i != 0) {
            dialogList = new String[i];

            for (int j = 0; j < i; ++j) {
                dialogList[j] = name[j];
            }

            android.app.AlertDialog.Builder adb = new android.app.AlertDialog.Builder(this);
            adb.setTitle(getResources().getString(R.string.pairedDevices));
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    progressDialog.HideProgressDialog();

                }
            });

            adb.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                    try {

                        // Repeats the substring test that already filtered these entries, so every
                        // listed device passes it.
                        if (name[paramInt].contains("POS") || name[paramInt].contains("Razy") || name[paramInt].contains("T12") || name[paramInt].contains("RM") || name[paramInt].contains("TIII") || name[paramInt].contains("AB")) {

                            mPrinter = new BluetoothPrinter(bD[paramInt]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // Connection progress comes back as messages to mHandler; printing
                            // only starts there once the connection is reported.
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();

                        }
                    } catch (Exception localException) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
                    }

                }
            });

            alertDialog = adb.create();
            alertDialog.show();

        } else {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();

        }
    }

    /**
     * Not cancelable, so the user must press the button, which closes this dialog and then shows
     * the progress dialog's error dialog. It also overwrites alertDialog, so that field no longer
     * refers to the device picker.
     */
    public void Infodialog(String info) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralFacilitiesPay.this);

        builder.setMessage(info);

        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);

            }
        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {

                case 100:
                    Toast.makeText(GeneralFacilitiesPay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(GeneralFacilitiesPay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // Draws and prints the whole receipt first, then asks the printer to close
                        // its connection after 10000 ms, which leaves time for the data to be
                        // sent.
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Clears every EditText under the window's root view once printing has
                        // been started.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    } catch (Exception localException) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(GeneralFacilitiesPay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(GeneralFacilitiesPay.this);
                    finish();
                    break;
                case 103:
                    Toast.makeText(GeneralFacilitiesPay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(GeneralFacilitiesPay.this, Result.class);
                    intent.putExtra("keyR", "25");
                    intent.putExtra("typeR", "فواتير الشركه");
                    intent.putExtra("billsID", billsID).putExtra("billsName", billsName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();


                    break;

            }
        }
    };

    /**
     * Recurses depth first. ViewGroups are searched and never cleared themselves, and only leaf
     * EditText views have their text set to "".
     */
    public void findEdits(ViewGroup viewParent) {
        int numberOfChildren = viewParent.getChildCount();
        for (int i = 0; i < numberOfChildren; i++) {
            View child = viewParent.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Draws the receipt on a PrintGraphics canvas of width 576, flushing it to mPrinter whenever
     * the running y reaches 410. It does nothing when no printer has been opened, yet still
     * returns "success".
     */
    public String printReciept() {


        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();

            int startX = (pg.getWidth() / 2);

            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);

            // The offset is halved twice: with a canvas width of 576 and a 200-pixel-wide logo,
            // (288 - 100) / 2 gives 94.
            startX = (startX - (d.getIntrinsicWidth() / 2)) / 2;
            // startY is derived from the logo height, but the logo itself is drawn at y 0. For a
            // 100-pixel logo the header row lands at 50 + 15 + 105 = 170.
            int startY = d.getIntrinsicHeight() / 2;

            startY = startY + 15;

            pg.drawImage(startX, 0, GeneralFacilitiesPay.this, R.drawable.logo_blutooth);

            startY = startY + 105;

            pg.initPaint2();
            // initPaint2 is used for the header and bill name; initPaint below switches paint for
            // the remaining rows.
            pg.drawText(110, startY, header);


            startY = startY + 30;

            pg.drawText(110, startY, billsName);

            pg.initPaint();

            startY = startY + 40;

            pg.drawText(5, startY, number);

            pg.drawText(285, startY, ph);

            startY = startY + 35;

            pg.drawText(5, startY, AmountInServiceProvider);
            pg.drawText(280, startY, valueCh);

            startY = startY + 35;

            pg.drawText(5, startY, "" + EndUserPay);
            pg.drawText(270, startY, totalach);

            startY = startY + 35;

            // Each drawn row advances startY by 35; skipping this row moves everything below it up
            // by that amount.
            if (!operationID.equals("null")) {

                pg.drawText(5, startY, operationID);
                pg.drawText(275, startY, "رقم العملية");
                startY = startY + 35;
            }

            pg.drawText(0, startY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            startY = startY + 35;
            pg.initPaint();

            // The first text is the local current time; this.time is the caption field set in
            // assign.
            pg.drawText(5, startY, time);
            pg.drawText(325, startY, this.time);

            startY = startY + 35;

            pg.drawText(5, startY, date);
            pg.drawText(320, startY, this.date);

            startY = startY + 35;

            pg.drawText(5, startY, centerName);

            pg.drawText(250, startY, "اسم المركز : ");


            startY = startY + 35;
            pg.drawText(0, startY, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            startY = startY + 35;

            // Trace with a 100-pixel logo and an operation id: header 170, bill name 200, number
            // 240, amount 275, total 310, operation 345, separator 380, time 415, date 450, center
            // 485, separator 520, this row 555.
            pg.drawText(150, startY, "خدمة العملاء");

            startY = startY + 35;
            // Canvas is full: print it and continue on a fresh one
            if (startY >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                startY = 35;

            }

            pg.drawText(125, startY, Info.phone_print);


            startY = startY + 35;
            // After a flush above, startY is 70 here, so the site row shares the new canvas with
            // the phone row.
            if (startY >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                startY = 35;

            }
            pg.drawText(90, startY, "www.nova-pay.example");

            startY = startY + 35;

            // The blank rows only lengthen the final canvas section, which feeds extra paper after
            // the text.
            pg.drawText(100, startY, "");

            startY = startY + 35;
            pg.drawText(100, startY, "");


            startY = startY + 35;
            pg.drawText(100, startY, "");


            // Sends the last canvas; without this call, the rows drawn after the most recent flush
            // would not print.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }


}
