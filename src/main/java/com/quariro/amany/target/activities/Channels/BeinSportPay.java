/*
 * Takes a quote handed over in Intent extras, lets the agent pay it once, and then prints a
 * receipt before moving on to Result. getData fills the screen and decides whether Pay is shown at
 * all. A Pay tap runs payBill. On success, payBill branches on the stored printer type. The
 * built-in printer path prints text lines and opens Result itself. The Bluetooth path lists paired
 * devices and connects, then hands control to mHandler, which draws the receipt image on message
 * 101 and opens Result after a delay or when the connection drops. Both receipt builders read the
 * same quote fields and the operationID set by payBill.
 */
package com.quariro.amany.target.activities.Channels;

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
import android.widget.Button;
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

/**
 * Pay step of a beIN Sports renewal (service 127): shows the quote BeinSportInquiry received,
 * pays it with the generic PayInvoice call, prints the receipt and ends on Result "127", whose
 * exit returns to ChanelCategory.
 */
public class BeinSportPay extends AppCompatActivity {

    /**
     * Holds the "userinfo" store. It is read for the session values in assign and overwritten with
     * placeholders when the server rejects the key.
     */
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private TextView txtTitle, txtPhone, txtProgram, txtType, txtDescription,
            txtAmount, txtServiceCost, txtCommission, txtTotal;
    private Button btnPay;
    private progressDialog progressDialog;
    /**
     * The quote values arrive as strings from the Intent and go back to the server unchanged in
     * payBill. operationID starts empty and is set only by a successful payment, so both receipts
     * depend on payBill having succeeded first.
     */
    private String serviceID, title, phone, mobNum, Amount, ServiceCost, Commission, EndUserPay,
            ServiceType, ProgramName, Description, token, userID, centerName, operationID = "";
    /**
     * Receipt captions plus the printer type. type is read once in assign and chooses the receipt
     * path after payment.
     */
    String header, date, time, ph, valueCh, totalach, program, type;
    /**
     * Built-in printer instance shared by printReciept2 and printPhoto.
     */
    Printer printer = Printer.getInstance();
    /**
     * Parallel arrays filled by printProcess. The name at index n labels bluetoothDevices[n], so
     * the row index the dialog returns selects the matching device. There are ten slots, and the
     * listing loop stops at ten.
     */
    private String[] deviceNames = new String[10];
    private BluetoothDevice[] bluetoothDevices = new BluetoothDevice[10];
    /**
     * Set when a device is picked and reset to null when the connection closes. The delayed close
     * in mHandler tests it, so only one of the two exits opens Result.
     */
    private BluetoothPrinter mPrinter = null;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the stored language's resources
        // and direction.
        loadLanguage();
        setContentView(R.layout.activity_bein_sport_pay);
        // init goes on to assign and getData, so the screen is filled before the click listeners
        // are attached.
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarBeinPay);
        txtTitle = findViewById(R.id.channelBeinPay);
        txtPhone = findViewById(R.id.phoneBeinPay);
        txtProgram = findViewById(R.id.programBeinPay);
        txtType = findViewById(R.id.typeBeinPay);
        txtDescription = findViewById(R.id.descriptionBeinPay);
        txtAmount = findViewById(R.id.amountBeinPay);
        txtServiceCost = findViewById(R.id.serviceCostBeinPay);
        txtCommission = findViewById(R.id.commissionBeinPay);
        txtTotal = findViewById(R.id.totalBeinPay);
        btnPay = findViewById(R.id.payBein);
        assign();
    }

    private void assign() {
        progressDialog = new progressDialog(BeinSportPay.this);
        // The back arrow points left for English and right for Arabic, the default, or any other
        // stored code.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing values default to "0" and are sent as they are with the payment.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        // Captions of the Bluetooth receipt.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        program = "الباقة";
        header = "نوفا للدفع الالكترونى";

        // Only "wireless" and "bluetooth" are acted on after payment. Any other stored value
        // prints nothing and leaves this screen open.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        getData();
    }

    private void getData() {
        // A missing string extra reads as null, and setText(null) shows an empty view.
        serviceID = getIntent().getStringExtra("serviceID");
        title = getIntent().getStringExtra("title");
        phone = getIntent().getStringExtra("phone");
        mobNum = getIntent().getStringExtra("mobNum");
        Amount = getIntent().getStringExtra("Amount");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        Commission = getIntent().getStringExtra("Commission");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        ServiceType = getIntent().getStringExtra("ServiceType");
        ProgramName = getIntent().getStringExtra("ProgramName");
        Description = getIntent().getStringExtra("Description");
        // Defaults to false, so without the flag the Pay button stays hidden.
        boolean BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);

        txtTitle.setText(title);
        txtPhone.setText(phone);
        txtProgram.setText(ProgramName);
        txtType.setText(ServiceType);
        txtDescription.setText(Description);
        txtAmount.setText(Amount);
        txtServiceCost.setText(ServiceCost);
        txtCommission.setText(Commission);
        txtTotal.setText(EndUserPay);

        // Pay is offered only when the inquiry said the agent's credit covers the total.
        if (BalancePayable)
            btnPay.setVisibility(View.VISIBLE);
        else
            btnPay.setVisibility(View.GONE);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the inquiry screen with the channel title under "channel_name".
                Intent intent = new Intent(BeinSportPay.this, BeinSportInquiry.class);
                intent.putExtra("channel_name", title);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps only show a toast, and the button stays clickable.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Unclickable until the answer arrives, so the bill is not sent twice.
                    btnPay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payBill();
                } else {
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void payBill() {
        // Sends the quote exactly as received, with the last two arguments fixed as empty strings.
        // Retrofit on Android delivers these callbacks on the main thread, so the views are
        // touched directly.
        Service.getService().creatRetrofite().payBill(userID, token, serviceID, phone, mobNum, Amount, EndUserPay, Commission, "", "").enqueue(new retrofit2.Callback<PayBill>() {
            @Override
            public void onResponse(Call<PayBill> call, Response<PayBill> response) {
                // Both outcomes first hide the progress and re-enable the button, so a rejected or
                // failed payment can be tried again.
                progressDialog.HideProgressDialog();
                btnPay.setClickable(true);
                // A non-2xx status or an empty body gets a generic retry message, with no server
                // text.
                if (response.isSuccessful() && response.body() != null) {
                    String payBillResult = response.body().getResponse();
                    if (payBillResult.equals("Success")) {
                        // String.valueOf turns a null invoice id into the text "null". Both
                        // receipts test for that text before printing the operation line.
                        operationID = String.valueOf(response.body().getInvoiceId());
                        // Paid: the button goes so the same bill cannot be paid again.
                        btnPay.setVisibility(View.GONE);
                        Toast.makeText(BeinSportPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // Only the chosen path reaches Result. printReciept2 opens it directly,
                        // while the Bluetooth path does so through mHandler.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else {
                        String message = response.body().getMessage();
                        // The match is exact, trailing space included. Any other server message is
                        // shown to the user word for word.
                        if (message.equals("Invalied SecretKey ")) {
                            // The session values get placeholders, and Login starts on a new,
                            // cleared task, so back cannot return to this payment.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(BeinSportPay.this, Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(BeinSportPay.this, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.pleaseTryagain), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PayBill> call, Throwable t) {
                Log.e("** err pay", t.toString());
                progressDialog.HideProgressDialog();
                btnPay.setClickable(true);
                // The failure type only picks the toast text. Every failure leaves Pay clickable
                // for another attempt.
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(BeinSportPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Result receives serviceID under keyR and the channel title under typeR.
     */
    private void openResult() {
        Intent resulted = new Intent(BeinSportPay.this, Result.class);
        resulted.putExtra("keyR", serviceID);
        resulted.putExtra("typeR", title);
        resulted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(resulted);
    }

    private void loadLanguage() {
        // Builds the Locale from the stored code, makes it the default and replaces the resource
        // configuration, so later getString calls use that language.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Arabic is used when no language was saved.
        return sharedPreferences.getString("key_lang", "ar");
    }

    //-------------wireless------------------

    /**
     * Prints on the built-in printer, then opens Result. No paper, a printing error or a low
     * battery show the printer-error dialog instead.
     */
    private String printReciept2() {
        try {
            // Paper status: 0 no paper, 1 normal, 2 printing error.
            switch (printer.getPaperStatus()) {
                case 0:
                    progressDialog.Diaolg_erro(BeinSportPay.this);
                    return "No paper";
                case 1:
                    // When voltageCheck is false, nothing is printed, the error dialog shows and
                    // Result is not opened.
                    if (printer.voltageCheck()) {
                        printPhoto(R.drawable.logo_machine);
                        printer.printText("      " + title, true);
                        printer.printText(" الباقة : " + ProgramName, true);
                        printer.printText(" رقم التليفون : " + phone, true);
                        printer.printText(" قيمة الفاتورة : " + Amount, true);
                        printer.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        if (!operationID.equals("null"))
                            printer.printText(" رقم العملية : " + operationID, true);
                        printer.printText("-------------------------------", true);
                        // Time and date are read when the receipt prints, not when the payment was
                        // made.
                        printer.printText("الوقت" + "                       " + GetCurrentTime(), true);
                        printer.printText("التاريخ" + "                 " + GetCurrentDate(), true);
                        printer.printText("اسم المركز : " + centerName, true);
                        printer.printText("-------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // Latin text is fed reversed to this printer.
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.novapay.example"), true);
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                    } else {
                        progressDialog.Diaolg_erro(BeinSportPay.this);
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progressDialog.Diaolg_erro(BeinSportPay.this);
                    return "Printing error";
                // An unknown paper status prints nothing but still falls through to openResult.
                default:
                    break;
            }
        } catch (Exception e) {
            progressDialog.Diaolg_erro(BeinSportPay.this);
            Log.e("**err", e.toString());
            return "Printing error";
        }
        // Reached only after a full print or an unknown status.
        openResult();
        return "success";
    }

    public String GetCurrentDate() {
        // Locale.US keeps Western digits on the receipt even while the app runs in Arabic.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String GetCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Reverses the bytes, for the Latin digits and letters the built-in printer prints backwards.
     */
    public String reverse(String source) {
        // getBytes uses the default charset, so the result is a clean character reversal only for
        // one-byte characters. For example, "0123" becomes "3210".
        byte[] tmp = source.getBytes();
        byte[] value = new byte[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            value[i] = tmp[tmp.length - i - 1];
        }
        return new String(value);
    }

    public void printPhoto(final int img) {
        try {
            // decodeResource returns null when the resource cannot be decoded. In that case only a
            // log line is written, and the text lines still print.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // The encoded bytes are sent together with the bitmap's width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                printer.printImage(command, bmp.getWidth(), bmp.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //---------------------bluetooth----------------------

    /**
     * Lists the paired printers (names with one of the known markers) and connects to the one
     * picked; printing starts when mHandler gets 101.
     */
    public void printProcess() {
        // This progress stays up while connecting. It is hidden on every exit: no devices, cancel,
        // a connection error, 102, 103 or the delayed close.
        progressDialog.ShowProgressDialog(false);
        int count = 0;
        try {
            // getDefaultAdapter is null on hardware without Bluetooth, and getName can be null.
            // Either one throws inside this try and ends in the error dialog.
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                String name = device.getName().trim();
                // The match is a case-sensitive substring test against these markers. Other bonded
                // devices are not offered.
                if (name.contains("POS") || name.contains("Razy") || name.contains("T12") || name.contains("RM") || name.contains("TIII") || name.contains("AB")) {
                    deviceNames[count] = device.getName();
                    bluetoothDevices[count] = device;
                    count++;
                }
                // Stopping at ten keeps the fixed arrays from overflowing.
                if (count == 10)
                    break;
            }
        } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(BeinSportPay.this);
            return;
        }

        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
            return;
        }

        // The dialog needs exactly count names, so the filled prefix is copied out.
        String[] devices_names = new String[count];
        System.arraycopy(deviceNames, 0, devices_names, 0, count);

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
                    // item is the tapped row's index, which is the same index the loop used to
                    // fill bluetoothDevices.
                    mPrinter = new BluetoothPrinter(bluetoothDevices[item]);
                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                    mPrinter.setEncoding("GBK");
                    mPrinter.setHandler(mHandler);
                    // Progress comes back through mHandler. The receipt is drawn only when message
                    // 101 arrives.
                    mPrinter.openConnection();
                } catch (Exception e) {
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(BeinSportPay.this);
                }
            }
        });
        alertDialog = dlog.create();
        alertDialog.show();
    }

    /**
     * Back cannot dismiss this dialog. Its button closes it and then shows the printer error
     * dialog.
     */
    public void Infodialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progressDialog.Diaolg_erro(BeinSportPay.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    // Bluetooth printer states: 100 connecting, 101 connected, 102 failed, 103 lost.
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, because the handler was created there without a looper
            // argument.
            switch (msg.what) {
                case 100:
                    Toast.makeText(BeinSportPay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(BeinSportPay.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        // The printer gets ten seconds to take in the image before the connection
                        // closes and Result opens; the wait is posted so the screen is not blocked
                        // meanwhile. A lost connection (103) before then opens Result itself.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mPrinter != null) {
                                    mPrinter.closeConnection();
                                    mPrinter = null;
                                    progressDialog.HideProgressDialog();
                                    openResult();
                                }
                            }
                        }, 10000);
                    } catch (Exception e) {
                        // If drawing or sending throws, the delayed close is never posted and this
                        // dialog is shown instead.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;
                // The payment has already gone through at this point. No Result opens, and only
                // the receipt is missing.
                case 102:
                    Toast.makeText(BeinSportPay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(BeinSportPay.this);
                    break;
                case 103:
                    Toast.makeText(BeinSportPay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Clearing mPrinter here makes the pending delayed close do nothing, so Result
                    // opens only once.
                    if (mPrinter != null) {
                        mPrinter.closeConnection();
                        mPrinter = null;
                    }
                    progressDialog.HideProgressDialog();
                    openResult();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Draws the receipt on 576-pixel-wide canvases and sends each to the Bluetooth printer; a new
     * canvas starts whenever the current one is full.
     */
    public String printReciept() {
        // With no connected printer nothing is drawn, yet "success" is still returned.
        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            // The x offsets below, from 0 to 325, are fixed pixel positions on this 576-wide
            // canvas.
            pg.initCanvas(576);
            pg.initPaintImage();
            Drawable logo = getResources().getDrawable(R.drawable.logo_blutooth);
            // Centres the logo in the left half. With a width of 576 and a logo 200 wide, x = (288
            // - 100) / 2 = 94.
            int x = (pg.getWidth() / 2 - logo.getIntrinsicWidth() / 2) / 2;
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);
            // Text starts below the logo plus a fixed gap. A logo 200 high gives y = 100 + 15 +
            // 105 = 220.
            int y = logo.getIntrinsicHeight() / 2 + 15 + 105;

            // initPaint2 styles the two heading lines, and initPaint styles the rows. Each row
            // puts the value at x 5 and its caption further right.
            pg.initPaint2();
            pg.drawText(110, y, header);
            y += 30;
            pg.drawText(110, y, title);
            y += 40;
            pg.initPaint();
            pg.drawText(5, y, ProgramName);
            pg.drawText(300, y, program);
            y += 35;
            pg.drawText(5, y, phone);
            pg.drawText(285, y, ph);
            y += 35;
            pg.drawText(5, y, Amount);
            pg.drawText(280, y, valueCh);
            y += 35;
            pg.drawText(5, y, EndUserPay);
            pg.drawText(270, y, totalach);
            y += 35;
            // The id row and its 35-pixel step are skipped when payBill stored the text "null".
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y += 35;
            }
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(5, y, GetCurrentTime());
            pg.drawText(325, y, time);
            y += 35;
            pg.drawText(5, y, GetCurrentDate());
            pg.drawText(320, y, date);
            y += 35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");
            y += 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(150, y, "خدمة العملاء");
            y += 35;
            // Worked case: starting at 220 with an operation id, y is 675 here. The body goes out
            // as one image, and the contact lines start a fresh canvas at y = 35.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(125, y, Info.phone_print);
            y += 35;
            // On that fresh canvas the phone line leaves y at 70, so the site line is drawn on the
            // same canvas.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, "www.novapay.example");
            y += 35;
            // Two empty rows follow the site line on the last canvas.
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            // The last canvas is sent however full it is.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }
}
