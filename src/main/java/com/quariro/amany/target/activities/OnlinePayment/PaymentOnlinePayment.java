/*
 * Shows the amounts of a bill that an enquiry screen has already priced, sends the payment to the
 * server, and prints a receipt. onCreate applies the stored language and inflates the layout. init
 * then binds the views, and assign reads the intent extras, the saved credentials and the printer
 * type before getData fills the fields. The pay button calls payBill. After a successful payment,
 * the stored printer type picks the path: printReciept2 prints text lines on the built-in printer,
 * while printProcess lists paired Bluetooth devices and connects, after which mHandler calls
 * printReciept. Result is opened by printReciept2 and by the handler's 103 case.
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

import com.android.volley.ServerError;
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.PayBill;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class PaymentOnlinePayment extends AppCompatActivity {


    private SharedPreferences preferences;
    private Toolbar toolbar;
    private TextView textToolbar;
    /**
     * Views that getData fills. textName is the label beside the number, and assign picks its text
     * from the service ID.
     */
    private TextView txtAmount, txtTotal, txtService, txtName, txtNumber,textName;
    private Button btnPay;
    private progressDialog progressDialog;
    /**
     * Request values read from the intent. NationalID stays empty unless the service ID is 364.
     * operationID stays empty until a successful payment stores the invoice ID as text, and both
     * receipts skip it when it reads "null".
     */
    private String ServiceID, ServiceName, AmountInServiceProvider, Commission, EndUserPay, Name, Number,
            token, userID, NationalID = "", operationID = "";
    /**
     * Arabic labels set in assign and drawn by the Bluetooth receipt. The wireless receipt writes
     * its own literal labels instead, and printReciept shadows date and time with locals, so it
     * reaches these fields through this.date and this.time.
     */
    String header, date, time, ph, valueCh, totalach, clientName, type;
    /**
     * The built-in printer used by the wireless path, fetched when the activity object is
     * constructed.
     */
    Printer printer = Printer.getInstance();
    private String centerName;
    /**
     * Slots for up to ten matching paired printers, filled by printProcess. deviceNames[i] always
     * belongs to bluetoothDevices[i], and the dialog click relies on this. address is written at
     * the current count for every bonded device, so a non-matching device's address is overwritten
     * by the next one.
     */
    private String[] deviceNames = new String[10];
    private BluetoothDevice[] bluetoothDevices = new BluetoothDevice[10];
    private String[] address = new String[10];
    /**
     * Null until a device is picked in the dialog. While it is null, printReciept draws nothing.
     */
    private BluetoothPrinter mPrinter = null;
    /**
     * Holds whichever dialog was shown last, either the device list or the info dialog.
     */
    private AlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage runs before setContentView so the layout inflates with resources for the
        // stored language.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_payment_on_line_payment);
        // init reads every extra, through assign and getData, before onClick attaches the
        // listeners that use those values.
        init();
        onClick();
    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_onlinePay);
        textToolbar = findViewById(R.id.serviceName);
        txtAmount = findViewById(R.id.amount);
        txtTotal = findViewById(R.id.total);
        txtService = findViewById(R.id.serviceCost);
        txtName = findViewById(R.id.name);
        txtNumber = findViewById(R.id.number);
        btnPay = findViewById(R.id.pay_online);
        textName=findViewById(R.id.textName);
        assign();
    }

    private void assign() {

        progressDialog = new progressDialog(PaymentOnlinePayment.this);
        // The serviceID extra must be present, because calling equals on a null string would throw
        // here.
        ServiceID = getIntent().getStringExtra("serviceID");
        ServiceName = getIntent().getStringExtra("serviceName");

        // Picks the label of the number field from the service ID. Any other ID keeps the label
        // from the layout.
        if (ServiceID.equals("237")) {
            textName.setText(getResources().getString(R.string.mobile_num));
        } else if (ServiceID.equals("239")) {
            textName.setText(getResources().getString(R.string.registrationNumber));
        } else if (ServiceID.equals("238")) {
            textName.setText(getResources().getString(R.string.fawryCode));
        }

        // Every language other than "en" gets the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        textToolbar.setText(ServiceName);
        // Credentials saved at login. The default "0" is returned when a key is absent.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "تارجت للدفع الالكترونى";
        clientName = "اسم العميل";

        // Only "wireless" and "bluetooth" lead to printing after a payment. Any other stored value
        // prints nothing and does not open Result either.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        // getData runs last because it tests ServiceID, which is set above.
        getData();

    }

    private void onClick() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the enquiry screen with the same service ID and name, and the
                // flags clear the task so this payment screen is not kept beneath it.
                Intent intent = new Intent(PaymentOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", ServiceID);
                intent.putExtra("serviceName", ServiceName);
                startActivity(intent);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a tap only shows a toast and leaves the button clickable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    btnPay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payBill();
                } else {
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getData() {
        // Every amount stays the string the enquiry passed, and payBill sends it to the server
        // unchanged.
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        String ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        Name = getIntent().getStringExtra("Name");
        // A missing BalancePayable extra counts as false, which hides the pay button so this bill
        // cannot be paid here.
        boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        Number = getIntent().getStringExtra("Number");

        txtAmount.setText(AmountInServiceProvider);
        txtName.setText(Name);
        txtService.setText(ServiceCost);
        txtTotal.setText(EndUserPay);
        txtNumber.setText(Number);

        // The name view is hidden when the name is the text "null". A missing Name extra would
        // throw on equals.
        if (Name.equals("null")) {
            txtName.setVisibility(View.GONE);
        } else {
            txtName.setText(Name);
        }
        if (BalancePayable) {
            btnPay.setVisibility(View.VISIBLE);
        } else {
            btnPay.setVisibility(View.GONE);
        }

        // NationalID is read only for service 364. For other services payBill sends the empty
        // default.
        if (ServiceID.equals("364")) {
            NationalID = getIntent().getStringExtra("NationalID");
        }
    }

    private void payBill() {

        // enqueue sends the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so the views below are touched directly. The final
        // argument is always an empty string.
        Service.getService().creatRetrofite().payBill(userID, token, ServiceID, Number, NationalID, AmountInServiceProvider, EndUserPay, Commission, Name, "").enqueue(new retrofit2.Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                progressDialog.HideProgressDialog();
                // The button is enabled again on every response and on every failure, undoing the
                // setClickable(false) in the pay handler that blocks double submission. A paid
                // bill hides it.
                btnPay.setClickable(true);

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        // Only "Success" and "Error" are acted on. Any other value leaves the
                        // screen unchanged, apart from the button being clickable again.
                        String payBillResult = response.body().getResponse();

                        if (payBillResult.equals("Success")) {

                            // Stored before printing starts so both receipt paths can show the
                            // operation number.
                            operationID = String.valueOf(response.body().getInvoiceId());
                            progressDialog.HideProgressDialog();
                            btnPay.setVisibility(View.GONE);
                            Toast.makeText(PaymentOnlinePayment.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                            // Printing starts only after the server has confirmed the payment.
                            if (type.equals("wireless")) {
                                printReciept2();
                            } else if (type.equals("bluetooth")) {
                                printProcess();
                            }
                        } else if (payBillResult.equals("Error")) {
                            String message = response.body().getMessage();
                            // This exact text, including its trailing space, triggers a logout.
                            // The token and user ID are overwritten with "x", credit is set to
                            // "0", and Login opens in a fresh task, clearing the back stack.
                            if (message.equals("Invalied SecretKey ")) {
                                preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent i = new Intent(PaymentOnlinePayment.this, Login.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                            } else {
                                // Any other error message from the server is shown exactly as
                                // received.
                                Toast.makeText(PaymentOnlinePayment.this, message, Toast.LENGTH_SHORT).show();
                                progressDialog.HideProgressDialog();
                            }

                        }

                    } else {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                    }

                } else {
                    progressDialog.HideProgressDialog();
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err pay", t.toString());
                progressDialog.HideProgressDialog();
                btnPay.setClickable(true);

                // Timeouts, ServerError and all other failures each get their own message.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(PaymentOnlinePayment.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

    }

    private void loadLanguage() {
        // This also changes the process-wide default locale. That is why the date and time
        // formatters below pass Locale.US explicitly.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences
                = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is the default when no language has been saved.
        return sharedPreferences.getString("key_lang", "ar");
    }

    //-------------wireless------------------
    public static boolean isProbablyArabic(String s) {
        // Steps through the string by code point, so a surrogate pair counts as one character. It
        // returns true at the first character in 0x0600–0x06E0: "Ali علي" is true at its first
        // Arabic letter, while "Ali" and the empty string are false.
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            if (c >= 0x0600 && c <= 0x06E0)
                return true;
            i += Character.charCount(c);
        }
        return false;
    }

    /**
     * Prints the receipt on the built-in printer and then opens Result. The paper status picks the
     * branch. Status 0 or 2 shows the error dialog and returns without opening Result. Status 1
     * prints only if voltageCheck passes, and otherwise returns without opening Result. Any other
     * status prints nothing but still opens Result. payBill ignores the returned string.
     */
    private String printReciept2() {

        try {
            switch (printer.getPaperStatus()) {

                case 0:
                    progressDialog.Diaolg_erro(PaymentOnlinePayment.this);
                    return "No paper";
                case 1:
                    if (printer.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        printer.printText("      " + ServiceName, true);
                        // An Arabic name is printed as stored. Any other name is byte-reversed
                        // first, like the phone and web lines further down.
                        if (isProbablyArabic(Name)) {

                            printer.printText(Name, true);
                        } else {

                            String note_text = reverse(Name);
                            printer.printText(note_text, true);

                        }
                        printer.printText(" رقم التليفون : " + Number, true);
                        printer.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        printer.printText(" اجمالي التكلفة : " + EndUserPay, true);

                        // The operation number line is left out when operationID reads "null".
                        if (!operationID.equals("null"))
                            printer.printText(" رقم العملية : " + operationID, true);
                        printer.printText("-------------------------------", true);

                        printer.printText("الوقت                       " + time, true);
                        printer.printText("التاريخ                 " + date, true);
                        printer.printText("اسم المركز : " + centerName, true);
                        printer.printText("-------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.billpay-service.example"), true);
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                    } else {
                        return "Low baterry";
                    }

                    break;
                case 2:
                    progressDialog.Diaolg_erro(PaymentOnlinePayment.this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(PaymentOnlinePayment.this);
            Log.e("**err", e.toString());
        }
        // This is also reached after an exception, so Result opens even when the print failed
        // partway. The paid form then closes, so back cannot return to it.
        Intent resulted = new Intent(PaymentOnlinePayment.this, Result.class);
        resulted.putExtra("keyR", ServiceID);
        resulted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(resulted);
        finish();

        return "success";
    }

    /**
     * Locale.US keeps the digits independent of the default locale that loadLanguage sets.
     * GetCurrentTime below does the same.
     */
    public String GetCurrentDate() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(now.getTime());
    }

    public String GetCurrentTime() {
        Date now = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        return simpleDateFormat.format(now.getTime());
    }

    /**
     * Reverses the bytes of the platform-encoded string, then decodes them back. For example,
     * "ab12" gives "21ba".
     */
    public String reverse(String source) {
        byte[] tmp = source.getBytes();
        byte[] value = new byte[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            value[i] = tmp[tmp.length - i - 1];

        }
        return new String(value);
    }

    /**
     * Utils.decodeBitmap turns the drawable into the byte form that printImage takes, along with
     * its pixel width and height. A resource that cannot be decoded is only logged.
     */
    public void printPhoto(final int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                printer.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //---------------------bluetooth----------------------


    public void printProcess() {

        // Offers up to ten paired devices whose names contain one of the listed fragments. Picking
        // one gives it mHandler and opens the connection, and mHandler's messages drive printing.
        // This progress dialog is hidden on cancel, on an error, or when nothing matches.
        progressDialog.ShowProgressDialog(false);

        int availableBluetoothDevicesCount = 0;

        try {
            // getDefaultAdapter returns null on a device without Bluetooth. The resulting
            // exception lands in the catch, the count stays zero, and the info dialog follows as
            // well.
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                address[availableBluetoothDevicesCount] = device.getAddress();
                // Names match by substring, so a name such as "MyPOS-58" qualifies. A device with
                // a null name throws into the catch, which ends the scan with the devices found so
                // far.
                if (device.getName().trim().contains("POS") || device.getName().trim().contains("Razy") || device.getName().trim().contains("T12") || device.getName().trim().contains("RM") || device.getName().trim().contains("TIII") || device.getName().trim().contains("AB")) {
                    deviceNames[availableBluetoothDevicesCount] = device.getName();
                    bluetoothDevices[availableBluetoothDevicesCount] = device;
                    availableBluetoothDevicesCount++;
                }
                // The scan stops at ten because every slot array holds ten entries.
                if (availableBluetoothDevicesCount == 10)
                    break;
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(PaymentOnlinePayment.this);
        }

        if (availableBluetoothDevicesCount == 0) {

            String msg = getResources().getString(R.string.unableToFindPairedDevices);
            Infodialog(msg);
            progressDialog.HideProgressDialog();
        } else {

            // Copies only the filled slots, since the dialog lists every element of the array it
            // is given.
            String[] devices_names = new String[availableBluetoothDevicesCount];
            for (int i = 0; i < availableBluetoothDevicesCount; i++) {
                devices_names[i] = deviceNames[i];
            }

            AlertDialog.Builder dlog = new AlertDialog.Builder(this);
            dlog.setTitle(getResources().getString(R.string.pairedDevices));
            dlog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();
                }
            });
            dlog.setItems(devices_names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {

                    try {
                        // The click index lines up with the slots because the names were copied in
                        // order. This test repeats the filter above, so it always passes for a
                        // listed item.
                        if (deviceNames[item].contains("POS") || deviceNames[item].contains("Razy") || deviceNames[item].contains("T12") || deviceNames[item].contains("RM") || deviceNames[item].contains("TIII") || deviceNames[item].contains("AB")) {

                            mPrinter = new BluetoothPrinter(bluetoothDevices[item]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // mHandler receives the connection messages that lead to printReciept
                            // being called.
                            mPrinter.setHandler(mHandler);

                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(PaymentOnlinePayment.this);
                    }
                }
            });

            alertDialog = dlog.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a message that can only be dismissed with its button. Pressing the button cancels the
     * dialog and then shows the error dialog too.
     */
    public void Infodialog(String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(PaymentOnlinePayment.this);
            }
        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first and empties every EditText it finds. After a Bluetooth print
     * it is called on the decor view.
     */
    public void findEdits(ViewGroup viewgroup) {
        int count = viewgroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewgroup.getChildAt(i);
            if (view instanceof ViewGroup)
                findEdits((ViewGroup) view);
            else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main looper. It acts on codes 100 to 103 and ignores all others, and only 101 prints.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {// Handler

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    Toast.makeText(PaymentOnlinePayment.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:

                    try {
                        Toast.makeText(PaymentOnlinePayment.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // If printReciept throws, the delayed close is skipped and the info dialog
                        // reports the failure instead.
                        printReciept();
                        // The close is posted to run ten seconds later on the thread the handler is
                        // bound to, so that thread is not blocked meanwhile; the delay lets the
                        // printer take in the image data already sent.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // Once the print has been sent, any text fields on screen are cleared.
                        findEdits((ViewGroup) getWindow().getDecorView());

                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;

                case 102:
                    Toast.makeText(PaymentOnlinePayment.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PaymentOnlinePayment.this);
                    // This case closes the screen without opening Result.
                    finish();
                    break;

                case 103:
                    Toast.makeText(PaymentOnlinePayment.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // This case opens Result with the service ID as both extras, but does not call
                    // finish itself.
                    Intent resulted = new Intent(PaymentOnlinePayment.this, Result.class);
                    resulted.putExtra("keyR", ServiceID);
                    resulted.putExtra("typeR", ServiceID);
                    resulted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(resulted);
                    progressDialog.HideProgressDialog();

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Draws the Bluetooth receipt on a 576-pixel-wide PrintGraphics canvas and sends it to
     * mPrinter as one or more bitmaps. y is the running baseline, and each row adds 30 to 40
     * pixels to it. Before each of the last two footer lines, a y of 410 or more sends the current
     * canvas and starts a new one, with y back at 35. The value is always "success", and the
     * handler ignores it.
     */
    public String printReciept() {
        String result;
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            //初始化 二维打印机的宽度(Initialize the width of the 2D printer)
            pg.initCanvas(576);
            //初始化画笔(Initialize brush)
            pg.initPaintImage();
            //初始化画布绘制的内容，位置
            int w = pg.getWidth() / 2;
            Drawable make = getResources().getDrawable(R.drawable.logo_blutooth);
            // x centres the logo within the left half of the canvas. For a 200-pixel-wide logo,
            // (288 - 100) / 2 = 94. The image is drawn at top 0, and y, which is 15 plus half the
            // logo height, becomes the start of the text rows.
            int x = (w - make.getIntrinsicWidth() / 2) / 2;
            int y = (15 + make.getIntrinsicHeight() / 2);
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);

            y = y + 105;
            pg.initPaint2();
            // The two title lines use the paint set by initPaint2, and the rows after them use the
            // one set by initPaint.
            pg.drawText(110, y, header);//عنوان الفاتورة
            y = y + 30;
            pg.drawText(110, y, ServiceName);
            y = y + 40;
            pg.initPaint();
            // Each row draws its value at the left edge and its label further right, at a position
            // fitted to that label.
            pg.drawText(5, y, Number);
            pg.drawText(285, y, ph);
            y = y + 35;
            pg.drawText(5, y, AmountInServiceProvider);
            pg.drawText(280, y, valueCh);
            y = y + 35;
            pg.drawText(5, y, EndUserPay + "");
            pg.drawText(270, y, totalach);

            y = y + 35;

            // When the ID reads "null", this row and its 35 pixels are left out, so the rows below
            // move up.
            if (!operationID.equals("null")) {  //رقم العمليه
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y = y + 35;
            }

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            y = y + 35;

            pg.initPaint();
            pg.drawText(5, y, time);
            pg.drawText(325, y, this.time);

            y = y + 35;

            pg.drawText(5, y, date);
            pg.drawText(320, y, this.date);
            y = y + 35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");

            y = y + 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y = y + 35;
            pg.drawText(150, y, "خدمة العملاء");
            y = y + 35;
            // Example with a 100-pixel-high logo and no operation number. y starts at 65, the
            // header sits at 170, the amount rows at 240–310, the time at 380, the date at 415,
            // and the last label at 520. y is then 555, so this canvas is sent and the phone line
            // starts a new one at 35.
            if (y >= 410) {
                Bitmap pp = pg.getCanvasImage();
                mPrinter.printImage(pp);
                pg = new PrintGraphics();
                //初始化 二维打印机的宽度(Initialize the width of the 2D printer)
                pg.initCanvas(576);
                //初始化画笔(Initialize brush)
                pg.initPaint();
                y = 35;
            }
            // The same split rule is checked again before the last line.
            pg.drawText(125, y, Info.phone_print);
            y = y + 35;
            if (y >= 410) {
                Bitmap pp = pg.getCanvasImage();
                mPrinter.printImage(pp);
                pg = new PrintGraphics();
                //初始化 二维打印机的宽度(Initialize the width of the 2D printer)
                pg.initCanvas(576);
                //初始化画笔(Initialize brush)
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, "www.billpay-service.example");
            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");
            y = y + 35;
            pg.drawText(100, y, "");

            // The final canvas, holding everything drawn since the last split, is always sent.
            Bitmap pp = pg.getCanvasImage();
            mPrinter.printImage(pp);

        }

        result = "success";

        return result;


    }


}
