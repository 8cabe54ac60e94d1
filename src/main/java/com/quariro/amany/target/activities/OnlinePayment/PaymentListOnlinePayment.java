/*
 * Shows a bill-payment confirmation screen filled from Intent extras, posts the payment to a
 * payment server with Volley, and on success prints a receipt either on a built-in printer or on a
 * paired Bluetooth printer the user picks. Control runs onCreate → loadLanguage → init → assign →
 * getData, and the pay button then calls payBill. payBill's success listener stores the invoice id
 * and optional card fields, then chooses printReciept2 or printProcess from the saved printer
 * type. The Bluetooth path is asynchronous: printProcess opens a connection, and mHandler prints
 * with printReciept once the printer reports it is connected. Both print paths read fields set by
 * assign, getData and payBill, so they only make sense after a successful payment response.
 */
package com.quariro.amany.target.activities.OnlinePayment;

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

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListOnlinePayment extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Filled in getData straight from the Intent extras, so they show whatever strings the
     * previous screen passed.
     */
    private TextView txtToolbar, txtAmount, txtTotal, txtService , txtName , txtNumber;
    private Button btnPay;
    private progressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * ServiceID, ServiceName, Key and Value are read in assign and handed back unchanged when the
     * toolbar navigates back; Value also becomes the cType query parameter of the payment request.
     */
    private String token, userID, ServiceName, ServiceID, Key, Value, AmountInServiceProvider, Commission,
            CustomerName, EndUserPay, number;
    /**
     * Stays empty until a successful response sets it to InvoiceId; both receipts skip the
     * operation-number line when it holds the literal text "null".
     */
    private String operationID = "";
    /**
     * bD, address and name are parallel arrays of ten slots, filled by printProcess at the same
     * index, so dialog row i maps to name[i] and bD[i].
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String address[] = new String[10];
    private String name[] = new String[10];
    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    /**
     * Stays null until the user picks a Bluetooth device; printReciept draws nothing while it is
     * null.
     */
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    private String centerName;
    private AlertDialog alertDialog;
    private String[] dialogList;
    /**
     * Built-in printer instance used by printReciept2 and printPhoto.
     */
    private Printer p = Printer.getInstance();
    /**
     * Printer type from the printer_shared preferences, defaulting to "wireless"; payBill uses it
     * to pick the print path.
     */
    private String type;
    /**
     * date, time, ph, valueCh, totalach and header hold Arabic labels set in assign and drawn
     * beside values on the Bluetooth receipt; printReciept shadows date and time with locals, so
     * it reaches these labels through this.
     */
    String date, time, header = "", ph , valueCh , totalach;
    /**
     * PayType stays empty unless the response for service 365, 366 or 367 carries Paytype;
     * ChargeCode and CardSerial are only set when that value is "Direct".
     */
    private String PayType="" , ChargeCode , CardSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout inflates with resources
        // for the chosen language.
        loadLanguage();
        setContentView(R.layout.activity_payment_list_online_payment);
        // init has to run before onClick, because the listeners are attached to views that init
        // looks up.
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_onlinePay);
        txtToolbar = (TextView) findViewById(R.id.serviceName);
        txtAmount = (TextView) findViewById(R.id.amount);
        txtTotal = (TextView) findViewById(R.id.total);
        txtService = (TextView) findViewById(R.id.serviceCost);
        txtName = (TextView) findViewById(R.id.name);
        txtNumber = (TextView) findViewById(R.id.number);
        btnPay = (Button) findViewById(R.id.pay_online);
        // assign and getData write into the views, so they run only after every findViewById
        // above.
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(this);
        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // These extras are kept so the back navigation can rebuild the enquiry screen with the
        // same service.
        ServiceID = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");
        Key = getIntent().getStringExtra("Key");
        Value = getIntent().getStringExtra("Value");
        txtToolbar.setText(ServiceName);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is the fallback when no login was stored; it is sent as-is in the payment body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        SharedPreferences preferences2 = getSharedPreferences("printer_shared", MODE_PRIVATE);
        type = preferences2.getString("printerType", "wireless");
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم الوثيقة";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "تارجت للدفع الالكترونى";
        // getData writes into the views and the button, so it runs last.
        getData();
    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation starts the enquiry screen with CLEAR_TOP and CLEAR_TASK and
                // forwards the same four service extras.
                Intent intent = new Intent(PaymentListOnlinePayment.this, EnquiryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", ServiceID);
                intent.putExtra("serviceName", ServiceName);
                intent.putExtra("Key", Key);
                intent.putExtra("Value", Value);
                startActivity(intent);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable before the request to block a second submission;
                // in this class it is re-enabled only by the network error listener.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    btnPay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payBill();
                } else {
                    Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getData() {
        // All amounts arrive as strings and are shown and sent unchanged, with no parsing or
        // arithmetic.
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        CustomerName = getIntent().getStringExtra("CustomerName");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        String ServiceCost = getIntent().getStringExtra("ServiceCost");
        number = getIntent().getStringExtra("number");
        // A missing BalancePayable extra counts as false, which hides the pay button.
        boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        txtAmount.setText(AmountInServiceProvider);
        txtTotal.setText(EndUserPay);
        txtName.setText(CustomerName);
        txtService.setText(ServiceCost);
        txtNumber.setText(number);

        // The previous screen passes the literal text "null" for an unknown customer, and that
        // case hides the name view. The extra must be present, because equals is called on it.
        if (CustomerName.equals("null"))
            txtName.setVisibility(View.GONE);
        else txtName.setText(CustomerName);

        if (BalancePayable) {
            btnPay.setVisibility(View.VISIBLE);

        } else {
            btnPay.setVisibility(View.GONE);

        }
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration, so later getString
        // calls and layout direction follow the stored language.
        Locale myLocale = new Locale(getLangCode());
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to Arabic when no language was saved.
        return preferences.getString("key_lang", "ar");
    }

    private void payBill() {
        RequestQueue queue = Volley.newRequestQueue(this);
        // The body carries the agent id and token from preferences along with the amounts and name
        // from the Intent; ActualAmount is the EndUserPay value shown as the total.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("Phone", number);
            // CustomerPhone is always sent as an empty string; the paid number travels as Phone.
            jsonObject.put("CustomerPhone", "");
            jsonObject.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonObject.put("ActualAmount", EndUserPay);
            jsonObject.put("Commission", Commission);
            jsonObject.put("CustomerName", CustomerName);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }
        // Value from the Intent is appended unencoded as the cType query parameter.
        String Url = "https://www.payments.example//api/PaymentMobServices/PayInvoice?cType=" + Value;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response pay", response.optString("Response"));
                            // getString throws JSONException when Response is missing, and the
                            // catch below then hides the progress dialog.
                            String Response = response.getString("Response");
                            if (Response.equals("Success")) {
                                progressDialog.HideProgressDialog();
                                Toast.makeText(PaymentListOnlinePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                                // InvoiceId becomes operationID, which both receipts print unless
                                // it is the text "null".
                                operationID = response.getString("InvoiceId");
                                // Only these three service ids read Paytype; a "Direct" pay type
                                // also carries a charge code and card serial that the receipts
                                // print in an extra block.
                                if(ServiceID.equals("366") || ServiceID.equals("367") || ServiceID.equals("365")){
                                    PayType = response.getString("Paytype");
                                    if(PayType.equals("Direct")){
                                        ChargeCode=response.getString("ChargeCode");
                                        CardSerial = response.getString("CardSerial");
                                    }
                                }
                                // The stored type picks the printer: "wireless" prints on the
                                // built-in device, "bluetooth" asks for a paired printer, and any
                                // other value prints nothing.
                                if (type.equals("wireless"))
                                    printReciept2();
                                else if (type.equals("bluetooth"))
                                    printProcess();

                            } else if (Response.equals("Error")) {
                                String message = response.getString("Message");
                                // The comparison matches the exact server text, including the
                                // trailing space. On a match the saved token and user id become
                                // "x" and credit becomes "0", and the login screen starts in a
                                // fresh task.
                                if (message.equals("Invalied SecretKey ")) {
                                    preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(PaymentListOnlinePayment.this, Login.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } else {
                                    Toast.makeText(PaymentListOnlinePayment.this, message, Toast.LENGTH_SHORT).show();
                                    progressDialog.HideProgressDialog();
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
                btnPay.setClickable(true);
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else Toast.makeText(PaymentListOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // Volley's DefaultRetryPolicy takes the timeout in milliseconds, the maximum retry count
        // and the backoff multiplier. Here that is 50 seconds, and a maximum count below zero
        // means a failed attempt is not retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1, 0));
        queue.add(jsonObjectRequest);
    }

    //==========================   Print Reciept  ============================
    public static boolean isProbablyArabic(String s) {
        // Walks code points rather than chars so surrogate pairs are stepped over whole. It
        // returns true at the first one in U+0600 to U+06E0, so "Ali" gives false and any string
        // holding one Arabic letter gives true. An empty string gives false.
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    public String GetCurrentDate() {
        SimpleDateFormat formatter;
        String dateNtime;
        Date now = new Date();
        // Locale.US keeps the digits Western in the printed date, whatever the default locale is.
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateNtime = formatter.format(now.getTime());
        return dateNtime;
    }

    public String GetCurrentTime() {
        SimpleDateFormat formatter;
        String dateNtime;
        Date now = new Date();
        // Uses the same Locale.US reasoning as the date, giving 24-hour text such as "14:05".
        formatter = new SimpleDateFormat("HH:mm", Locale.US);
        dateNtime = formatter.format(now.getTime());
        return dateNtime;
    }

    public String reverse(String src) {
        // Reverses the bytes of the default-charset encoding, so "abc" becomes "cba". Only
        // single-byte text keeps its characters intact, because multi-byte sequences are reversed
        // byte by byte too.
        byte[] strAsByteArray = src.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        return new String(result);
    }

    public void printPhoto(int img) {
        try {
            Bitmap bmp = null;
            // decodeResource returns null when the resource cannot be decoded; that case is logged
            // rather than printed.
            bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into the command bytes, and the bitmap's own
                // size is passed along with them.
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
     * Returns a status string. Paper present with enough voltage prints the whole receipt, low
     * voltage returns before anything is printed, and no paper or a printing error shows the error
     * dialog and returns. A thrown exception shows the error dialog too, but still falls through
     * to the Result screen.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            // 1: paper present, 0: no paper, 2: printing error
            switch (status) {
                case 1:
                    if (p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        // The logo is printed before any text, so it heads the receipt.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("      " + ServiceName, true);

                        // Non-Arabic names are reversed byte-wise before printing, while Arabic
                        // names go out as they are.
                        if (isProbablyArabic(CustomerName))
                            p.printText(CustomerName, true);
                        else
                            p.printText(reverse(CustomerName), true);
                        p.printText("الرقم : " + number, true);


                        // The card block appears only when the payment response marked the pay
                        // type as "Direct".
                        if(PayType.equals("Direct")){
                            p.printText("رقم الكارت", true);
                            p.printText(ChargeCode, 2);

                            p.printText("رقم المسلسل : " +CardSerial, true);
                        }

                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        // The operation line is dropped when the invoice id came back as the text
                        // "null".
                        if (!operationID.equals("null"))
                            p.printText(" رقم العملية : " + operationID, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("-------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and the site name pass through reverse like non-Arabic
                        // customer names.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);
                        // The three empty lines leave blank space below the last line of text.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else
                        return "Low baterry";
                    break;
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
            }

        } catch (Exception e) {
            progressDialog.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        // Reached after a full print and after a caught exception; the service id is passed as
        // keyR.
        Intent intent = new Intent(PaymentListOnlinePayment.this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    // =========================== Bluetooth Connection ===========================
    public void printProcess() {
        // The progress dialog stays up while a device is chosen and connected, and the handler or
        // a cancel hides it.
        progressDialog.ShowProgressDialog(false);
        int Index = 0;
        try {
            // If there is no adapter or no bonded set, the exception is caught and the error
            // dialog is shown, and Index stays at whatever count was reached.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice device : bAdapter.getBondedDevices()) {
                bDevice = device;
                // address is written for every bonded device at the current slot, while name and
                // bD only advance for devices whose name contains one of the listed markers.
                address[Index] = device.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12")
                        || bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {

                    name[Index] = device.getName();
                    bD[Index] = bDevice;
                    Index++;
                }
                // Stops at ten matches, because the three arrays have only ten slots.
                if (Index == 10)
                    break;
            }

        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);
        }

        // With no matching device an info dialog is shown, and no dialog list is built.
        if (Index == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }

        // The list is sized to the match count, so each row i matches name[i] and bD[i].
        dialogList = new String[Index];
        for (int i = 0; i < Index; i++) {
            dialogList[i] = name[i];
        }

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the device list without a choice hides the progress dialog.
        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDialog.HideProgressDialog();
            }
        });
        // The chosen device gets a printer with the TIII type, GBK encoding and mHandler; the
        // result of openConnection comes back as handler messages rather than a return value.
        builder1.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12")
                            || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB")) {
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PaymentListOnlinePayment.this);
                }
            }
        });
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled with back, and its button closes it and then opens the shared
     * error dialog.
     */
    public void Infodialog(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(PaymentListOnlinePayment.this);
                    }
                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection lost
                case 103: {
                    Toast.makeText(PaymentListOnlinePayment.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection still moves on to the Result screen, passing the service
                    // id as both keyR and typeR.
                    Intent intent = new Intent(PaymentListOnlinePayment.this, Result.class);
                    intent.putExtra("keyR", ServiceID);
					intent.putExtra("typeR", ServiceID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                }
                break;

                // unable to connect
                case 102: {
                    Toast.makeText(PaymentListOnlinePayment.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PaymentListOnlinePayment.this);
                    // A failed connection finishes this activity once the error dialog has been
                    // shown.
                    finish();
                }
                break;

                // connecting
                case 100: {
                    Toast.makeText(PaymentListOnlinePayment.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                }
                break;

                // connected
                case 101: {
                    try {
                        Toast.makeText(PaymentListOnlinePayment.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt image is sent at once, and only then is the delayed close
                        // scheduled.
                        printReciept();
                        // The close is posted to run 10 seconds later, giving the printer time to
                        // take the image before the connection is closed.

                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }

                        // Clears every EditText on the screen after printing.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                }
                break;
            }
        }
    };

    public void findEdits(ViewGroup vg) {
        // Recurses into every child ViewGroup, so EditTexts at any depth are cleared, while other
        // leaf views are left alone.
        int len = vg.getChildCount();
        int i = 0;
        View v;
        for (i = 0; i < len; i++) {
            v = vg.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else {
                if (v instanceof EditText) {
                    EditText tv = (EditText) v;
                    tv.setText("");
                }
            }
        }
    }

    public String printReciept() {
        // These locals hold the current date and time values, while this.date and this.time are
        // the labels drawn beside them.
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            // Everything is drawn on a canvas 576 pixels wide. Values go at x=5, labels near x=250
            // to 325, and each row is normally 35 pixels below the last.
            pg.initCanvas(576);
            pg.initPaintImage();
            int x = pg.getWidth();
            // Logo x is half the canvas width minus half the logo width, halved again. With a
            // width of 576 and a 200-pixel logo that gives (288 - 100) / 2 = 94.
            x = x / 2;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            int iWidth = drawable.getIntrinsicWidth();
            iWidth = iWidth / 2;
            x = x - iWidth;
            x = x / 2;
            int iHeight = drawable.getIntrinsicHeight();
            iHeight = iHeight / 2;
            iHeight = iHeight + 15;
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);
            // The header row sits at half the logo height plus 15 plus 105, so a 100-pixel logo
            // puts it at 50 + 15 + 105 = 170.
            iHeight = iHeight + 105;
            pg.initPaint2();
            pg.drawText(110, iHeight, header);
            iHeight = iHeight + 30;
            pg.drawText(110, iHeight, ServiceName);
            pg.initPaint();

            iHeight = iHeight + 40;
            pg.drawText(5, iHeight, number);
            pg.drawText(285, iHeight, ph);
            iHeight = iHeight + 35;
            // The Direct card block adds two rows, the charge code with its own paint and the
            // serial with its label, pushing everything below down 75 pixels.
            if (PayType.equals("Direct")) {
                pg.initPaint4();
                pg.drawText(5, iHeight, ChargeCode);
                pg.initPaint();
                iHeight = iHeight + 40;
                pg.drawText(5, iHeight, CardSerial);
                pg.drawText(260, iHeight, "الرقم المسلسل");
                iHeight = iHeight + 35;
            }
            pg.drawText(5, iHeight, AmountInServiceProvider);
            pg.drawText(280 , iHeight, valueCh);
            iHeight = iHeight + 35;
            pg.drawText(5, iHeight, EndUserPay+"");
            pg .drawText(270 , iHeight , totalach);
            iHeight = iHeight + 35;
            // Skipping the operation row also skips its 35-pixel step.
            if (!operationID.equals("null")) {
                pg.drawText(5, iHeight, operationID);
                pg.drawText(275, iHeight, "رقم العملية");
                iHeight = iHeight + 35;
            }
            pg .drawText(0, iHeight ,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            iHeight = iHeight + 35;
            pg.initPaint();
            pg.drawText(5, iHeight, time);
            pg.drawText(325, iHeight, this.time);
            iHeight = iHeight + 35;
            pg.drawText(5, iHeight, date);
            pg.drawText(320, iHeight, this.date);
            iHeight = iHeight + 35;
            pg.drawText(5, iHeight, centerName);
            pg.drawText(250, iHeight, "اسم المركز : ");
            iHeight = iHeight + 35;
            pg .drawText(0, iHeight ,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            iHeight = iHeight + 35;
            pg .drawText(150, iHeight , "خدمة العملاء");
            iHeight = iHeight + 35;
            // Once the running height reaches 410, the canvas so far is printed and a fresh one
            // starts at 35. With a 100-pixel logo, no card block and an operation id, the
            // customer-service row lands at 555, so the height is 590 here and the phone line
            // starts a new canvas at 35.
            if (iHeight >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                iHeight = 35;
            }
            pg.drawText(125, iHeight, Info.phone_print);
            iHeight = iHeight + 35;
            // The same split test runs before the site name; after a split at the previous check
            // the height is 70 here, so no second split happens.
            if (iHeight >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                iHeight = 35;
            }
            pg.drawText(90, iHeight, "www.payments.example");
            iHeight = iHeight + 35;
            pg.drawText(100, iHeight, "");
            iHeight = iHeight + 35;
            pg.drawText(100, iHeight, "");
            iHeight = iHeight + 35;
            pg.drawText(100, iHeight, "");

            // Prints the last canvas, which holds the rows drawn since the most recent split.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }
}
