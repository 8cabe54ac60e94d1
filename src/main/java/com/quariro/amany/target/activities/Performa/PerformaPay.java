/*
 * Shows a proforma invoice passed in by the previous screen, lets the agent pay it through a
 * Retrofit call, and then prints a receipt. onCreate applies the saved language, inflates the
 * layout, and reads the login data and invoice extras into fields that are later sent to the
 * server and printed. A "Done" response picks one of two printing paths from a saved printer type.
 * printReciept2 prints text on the printer singleton p and then opens Result. printProcess lets
 * the agent pick a paired Bluetooth printer; its connection events arrive on mHandler, which draws
 * the receipt on canvases in printReciept. The progress dialog and the pay button's clickable
 * state are shared across these steps, and the failure paths reset them.
 */
package com.quariro.amany.target.activities.Performa;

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

import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.Network.Api;
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.PayPerforma;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PerformaPay extends AppCompatActivity {
    Api api;
    Toolbar toolbar;
     progressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * Invoice fields filled from the intent extras in getData. payInvoice sends them, and both
     * receipt paths print some of them.
     */
    String packadgename;
    String packadgeid;
    String phoneNum;
    String AmountInServiceProvider;
    /**
     * Boxed, but getData always assigns it from getBooleanExtra with a default of false, so it is
     * never null once onCreate has run.
     */
    Boolean BalancePayable;
    String Commission;
    String EndUserPay;
    String packagenetamount;
    String gov;
    String ServiceCost ;
    String proformanumber;
    String proformadate;
    Button pay;
    TextView txt_phone, txt_package;
    TextView txt_amount, txt_commision, txt_totalAmount, txt_serviceCost;
    Locale locale;

    SharedPreferences preferences;
    /**
     * Read from the "userinfo" preferences, each defaulting to "0" when missing. token and userID
     * go with every pay request.
     */
    String token, userID,centerName;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    Call<PayPerforma> payPerformaCall;
    //Printer
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, name and address are filled by printProcess. Their size of ten matches the counter cap
     * there, so a picker index points at the same device in bD and name.
     */
    private BluetoothDevice []bD=new BluetoothDevice [10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * Printer singleton used only by the text path, in printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Read in assign as "wireless" (the default) or "bluetooth". Any other value means nothing is
     * printed after payment.
     */
    String type;
    private String[] address = new String[10];
    /**
     * Stays null until a device is chosen in printProcess. printReciept and the connected case of
     * mHandler check it before use.
     */
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private String[] dialogList;
    /**
     * Replaced with a fresh canvas each time printReciept sends one to the printer.
     */
    private PrintGraphics pg; // Graphics Canvas
    /**
     * date, time, ph, valueCh, totalach and header are Arabic labels set in assign. They are drawn
     * beside the values on the Bluetooth receipt.
     */
    String date;
    String time;
    String ph;
    String valueCh;
    String totalach;
    String header = "" ;

    /**
     * Receives connection events from the BluetoothPrinter that printProcess hands this handler
     * to. Codes 100 to 103 are connecting, connected, failed and lost. Only the connected case
     * prints, and an exception there shows a dialog instead of ending the app.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // connecting
                    Toast.makeText(PerformaPay.this, "جاري الاتصال بالطابعة"
                            , Toast.LENGTH_LONG).show();
                    break;
                case 101: // connected
                    try {
                        Toast.makeText(PerformaPay.this, "تم الاتصال بالطابعة ",
                                Toast.LENGTH_LONG).show();
                        printReciept();
                        // The connection is closed only after a ten-second delay. The close is
                        // posted to the thread that owns this handler, which is the thread that
                        // built the activity, so that thread is not blocked meanwhile.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // After printing, every EditText under the window's root view is emptied.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.HideProgressDialog();
                    }
                    break;
                case 102: // connection failed
                    Toast.makeText(PerformaPay.this, "فشل الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PerformaPay.this);

                    // A failed connection ends this activity once the error dialog has been shown.
                    finish();
                    break;
                case 103: // connection lost
                    Toast.makeText(PerformaPay.this, "انقطع الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();
                    // A lost connection opens Result with the same extras as the text path and
                    // clears the task, so back does not return to this screen.
                    Intent intent = new Intent(PerformaPay.this, Result.class);
                    intent.putExtra("keyR", "21");
                    intent.putExtra("typeR", "برفورما");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.HideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout inflates with the resources of the chosen
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_performa_pay);
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbarPerforma);
        txt_phone = (TextView) findViewById(R.id.phone_perform);
        txt_amount = (TextView) findViewById(R.id.amount_perform);
        txt_commision = (TextView) findViewById(R.id.commision_perform);
        txt_serviceCost = (TextView) findViewById(R.id.serviceCost_perform);
        txt_totalAmount = (TextView) findViewById(R.id.total_perform);
        txt_package = (TextView) findViewById(R.id.package_perform);
        api = Service.getService().creatRetrofite();
        pay = (Button) findViewById(R.id.pay_perform);
        progressDialog = new progressDialog(this);

        // assign needs the toolbar and text views found first, because getData inside it writes to
        // them.
        assign();
    }

    private void assign() {
        requestQueue = Volley.newRequestQueue(PerformaPay.this);
        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName=preferences.getString("userName","0");
        // The back arrow points left for English and right for any other code, including the
        // default "ar".
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Printer choice saved elsewhere in "printer_shared". payInvoice uses it to pick the
        // receipt path.
        type = getSharedPreferences("printer_shared",Context.MODE_PRIVATE)
                .getString("printerType","wireless");
        date ="التاريخ";
        time="الوقت";
        ph = "رقم التليفون";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        header= "نوفا للدفع الالكترونى";

         getData();

    }

    private void getData() {
        // Any missing extra comes back as null and is shown as it is.
        phoneNum = getIntent().getStringExtra("phone");
        AmountInServiceProvider=getIntent().getStringExtra("AmountInServiceProvider");
        ServiceCost=getIntent().getStringExtra("ServiceCost");
        EndUserPay=getIntent().getStringExtra("EndUserPay");
        Commission=getIntent().getStringExtra("Commission");
        BalancePayable=getIntent().getBooleanExtra("BalancePayable",false);
        gov=getIntent().getStringExtra("gov");
        packagenetamount=getIntent().getStringExtra("packagenetamount");
        packadgename=getIntent().getStringExtra("packadgename");
        packadgeid=getIntent().getStringExtra("packadgeid");
        proformanumber=getIntent().getStringExtra("proformanumber");
        proformadate=getIntent().getStringExtra("proformadate");
        txt_totalAmount.setText(EndUserPay);
        txt_commision.setText(Commission);
        txt_amount.setText(AmountInServiceProvider);
        txt_phone.setText(phoneNum);
        txt_serviceCost.setText(ServiceCost);
        txt_package.setText(packadgename);
        // Pay shows only when BalancePayable is true and the amount is not exactly the string "0".
        // For example, true with "0" hides it, and so does false with "15".
        if (BalancePayable) {
            pay.setVisibility(View.VISIBLE);
        }
        else
            pay.setVisibility(View.GONE);
        if (AmountInServiceProvider.equals("0"))
            pay.setVisibility(View.GONE);
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PerformaPay.this,
                        PerformaInquiry.class);
                // Clearing the task makes the inquiry screen the only one left, so back from there
                // cannot reach this payment.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button is made unclickable and the progress dialog is shown before the
                    // request, so a second tap cannot send a second payment while one is in
                    // flight. The retry paths below turn the button back on.
                    pay.setClickable(false);
                    progressDialog.ShowProgressDialog(false);
                    payInvoice();
                } else
                    Toast.makeText(PerformaPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }
    private void payInvoice() {

       // Sends the invoice fields from getData with the token and user id from preferences. The
       // order must match the parameters of the Api method.
       payPerformaCall = api.payPerforma(packadgename,packadgeid,proformadate,proformanumber,
                EndUserPay,phoneNum,gov,Commission,token,userID);

       payPerformaCall.enqueue(new Callback<PayPerforma>() {
           @Override
           public void onResponse(Call<PayPerforma> call, Response<PayPerforma> response) {
               // Only "Done" and "Error" are handled. Any other response value leaves the progress
               // dialog showing and the button unclickable. An HTTP error or an empty body lets the
               // agent try again.
               if (response.body() == null) {
                   progressDialog.HideProgressDialog();
                   pay.setClickable(true);
                   Toast.makeText(PerformaPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                   return;
               }
               if (response.body().getResponse().equals("Done")) {
                   progressDialog.HideProgressDialog();
                   Toast.makeText(PerformaPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                   // A "Done" response prints by the saved type. A type other than these two
                   // leaves the agent on this screen after the toast.
                   if (type.equals("wireless")) {
                       printReciept2();
                   }
                   else if (type.equals("bluetooth")){
                       printProcess();
                   }
               }
               else if (response.body().getResponse().equals("Error")){
                   String msg = response.body().getMessage();
                   // Compared exactly, trailing space included. On this message the stored token
                   // and user id become "x", credit becomes "0", and Login opens in a new cleared
                   // task.
                   if (msg.equals("Invalied SecretKey ")){
                       preferences= getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                       preferences.edit().putString("usertoken","x").apply();
                       preferences.edit().putString("userid","x").apply();
                       preferences.edit().putString("credit","0").apply();

                       Intent intent = new Intent(PerformaPay.this,Login.class);

                       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                       startActivity(intent);
                   }
                   else {
                       Toast.makeText(PerformaPay.this, msg, Toast.LENGTH_LONG).show();
                       progressDialog.HideProgressDialog();
                       pay.setClickable(true);
                   }
               }

           }

           @Override
           public void onFailure(Call<PayPerforma> call, Throwable t) {
               Log.e("** err pay ",t.toString());
               progressDialog.HideProgressDialog();
               pay.setClickable(true);
               // Timeouts, ServerError and other failures get different messages. In each case the
               // button is already clickable again for a retry.
               if (t instanceof SocketTimeoutException)
                   Toast.makeText(PerformaPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
               else if (t instanceof ServerError)
                   Toast.makeText(PerformaPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
               else
                   Toast.makeText(PerformaPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

           }
       });
    }

    private void loadLanguage() {
        // Sets both the JVM default locale and the resources configuration from the saved code,
        // for example "en" or the default "ar".
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        // Reads key_lang from the "lang" preferences and falls back to "ar".
        SharedPreferences pref = getSharedPreferences("lang",MODE_PRIVATE);
        return pref.getString("key_lang","ar");
    }

    /**
     * Checks the paper status of p first. Status 1 prints if voltageCheck passes and returns early
     * on low voltage. Statuses 0 and 2 show the error dialog and return without leaving. Status 1
     * and any unlisted status go on to open Result. An exception also shows the error dialog but
     * still opens Result.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 1: {
                    if (p.voltageCheck()) {
                        // Date and time are taken once, so both printed lines come from the same
                        // moment.
                        String printedDate = GetCurrentDate();
                        String printedTime = GetCurrentTime();
                        // Logo goes first. A failure inside printPhoto is only logged there and
                        // does not stop the text lines.
                        printPhoto(R.drawable.logo_machine);


                        p.printText(
                                "         " + "برفورما", true);
                        p.printText("رقم التليفون : " + phoneNum);
                        p.printText(" قيمة الفاتورة : " + AmountInServiceProvider, true);
                        p.printText(" اجمالي التكلفة : " + EndUserPay, true);
                        p.printText("-------------------------------", true);
                        p.printText("الوقت" + "                       " + printedTime, true);
                        p.printText("التاريخ" + "                 " + printedDate, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText(
                                "-------------------------------", true);
                        p.printText("             "
                                + "خدمة العملاء", true);
                        // Only the phone line and the following site line are passed through
                        // reverse before printing.
                        p.printText("           " +reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.provider-portal.example"), true);
                        // Three empty lines add blank space after the last printed line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    }
                    else
                        return "Low baterry";
                    break;
                }
                case 0:
                    progressDialog.Diaolg_erro(this);
                    return "No paper";
                case 2:
                    progressDialog.Diaolg_erro(this);
                    return "Printing error";
                default:
                    break;
            }
        }
        catch (Exception e){
            progressDialog.Diaolg_erro(this);
            Log.e("**err",e.toString());

        }
        // Clearing the task means back from Result cannot reach this activity to pay the same
        // invoice again.
        Intent intent = new Intent(PerformaPay.this, Result.class);
        intent.putExtra("keyR", "21");
        intent.putExtra("typeR", "برفورما");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);


        return "success";
    }
    public String GetCurrentDate() {
        Date c = new Date();
        // A fixed Locale.US keeps the pattern and digits independent of the default locale that
        // loadLanguage sets. GetCurrentTime does the same with a 24-hour "HH:mm".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        return df.format(c.getTime());
    }

    public String GetCurrentTime() {
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.US);
        return df.format(c.getTime());
    }

    /**
     * Reverses the bytes of the string in the platform default charset, then decodes them with
     * that charset. For ASCII, "ab12" gives "21ba".
     */
    public String reverse(String source) {
        byte[] source_byt = source.getBytes();
        byte[] des_byt = new byte[source_byt.length];
        for (int i = 0; i < source_byt.length; i++) {
            int left = source_byt.length - i - 1;
            des_byt[i] = source_byt[left];
        }
        String destination = "";
        destination = new String(des_byt);
        return destination;
    }

    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                // Utils.decodeBitmap turns the bitmap into command bytes, and printImage takes
                // them with the bitmap's width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int imgheight = bmp.getHeight();
                int imgwidth = bmp.getWidth();
                p.printImage(command, imgwidth, imgheight);
            } else {
                // A resource that cannot be decoded prints no logo, and the receipt text still
                // follows.
                Log.e("Print Photo error", "the file isn't exists");

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Lists paired Bluetooth devices whose names contain one of the printer markers, up to ten, in
     * a picker. Choosing one opens a connection whose outcome arrives on mHandler. If nothing
     * matches, including when the adapter call throws before any match, an info dialog reports it.
     */
    public void printProcess(){
        progressDialog.ShowProgressDialog(false);
        int counter = 0;
        try{
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices;
            // getDefaultAdapter gives null on hardware without Bluetooth, so this call throws and
            // the catch below handles it.
            pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                address[counter] = bt.getAddress();
                //------- to filter Printer names in paired devices ------
                String name_paired = bt.getName().trim();
                if (name_paired.contains("POS") || name_paired.contains("Razy") || name_paired.contains("T12")
                        || name_paired.contains("RM") || name_paired.contains("TIII")
                        || name_paired.contains("AB"))
                {
                    name[counter] = bt.getName();
                    bD[counter] = bt;
                    counter ++;
                }
                // Stops at ten matches, because the arrays only hold ten.
                if (counter == 10)
                    break;
            }  } catch (Exception e) {
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(this);

        }
        if (counter == 0){
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();

            return;
        }
        // The picker holds exactly the matched names in order, so the clicked index selects
        // directly from name and bD.
        dialogList = new String[counter];
        for(int n = 0; n < counter; n++)   dialogList[n] = name[n];

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the picker without choosing hides the progress dialog, and the pay flow ends
        // there.
        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progressDialog.HideProgressDialog();

            }
        });
        builder1.setItems(dialogList, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                try {
                    String name_p = name[item];
                    if (name_p.contains("POS") || name_p.contains("Razy") || name_p.contains("T12")
                            || name_p.contains("RM") || name_p.contains("TIII")
                            || name_p.contains("AB"))
                    {
                        // Print type TIII, GBK encoding and this activity's handler are set before
                        // openConnection, so the connection events reach mHandler.
                        mPrinter = new BluetoothPrinter(bD[item]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }
                }
                catch (Exception e){
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(PerformaPay.this);
                }
            }
        });
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Shows msg in a dialog that cannot be cancelled. Its single button closes it and then shows
     * the error dialog of progressDialog. It replaces whatever alertDialog held, including the
     * picker.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(msg);
        builder1.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        progressDialog.Diaolg_erro(PerformaPay.this);

                    }
                });

        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth first, recursing into each ViewGroup and emptying each EditText it
     * finds.
     */
    public void findEdits(ViewGroup viewParent) {
        int i = 0;
        int childCount = viewParent.getChildCount();
        View v;
        for (i = 0; i < childCount; i++) {
            v = viewParent.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                ((EditText) v).setText("");
            }
        }
    }
    /**
     * Draws the receipt on canvases 576 pixels wide and sends each one to mPrinter as an image. It
     * does nothing when mPrinter is null. Values sit at x=5 with their labels further right on the
     * same row.
     */
    public String printReciept(){

        String printedDate = GetCurrentDate();
        String printedTime = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            int w = (pg.getWidth() / 2);
            Drawable d = getResources().getDrawable(
                    R.drawable.logo_blutooth);
            // Centres the logo in the left half. With an intrinsic width of 200, w is 288 and x =
            // (288 - 100) / 2 = 94.
            int x = (w - (d.getIntrinsicWidth()/2))/ 2;
            // Starts below half the logo's height. With an intrinsic height of 100, y is 65, and
            // it reaches 170 at the header.
            int y = d.getIntrinsicHeight() / 2 + 15   ;
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);
            pg.initPaint2();
            y +=105;
            pg.drawText(110,y, header);
            y+= 30;
            pg.drawText(110, y, "برفورما");
            // Switches back to the normal paint after the larger header and title lines.
            pg.initPaint();
            y+= 40;


            pg.drawText(5, y, phoneNum);
            pg.drawText(285, y, ph);

            y += 35;


            pg.drawText(5, y, AmountInServiceProvider);
            pg.drawText(280, y, valueCh);
            y+= 35;
            pg.drawText(5, y, ""+ EndUserPay);
            pg.drawText(270, y, totalach);
            y+=50;
            // Divider string drawn from x=0, reused after the center name line.
            String dashes = "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -";
            pg.drawText(0, y, dashes);
            pg.initPaint();
            y+=35;
            pg.drawText(5, y, printedTime);
            pg.drawText(325, y, time);
            y+=35;
            pg.drawText(5, y, printedDate);
            pg.drawText(320, y, date);
            y+=35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");
            y+=35;

            pg.drawText(0, y, dashes);
            y+=35;
            pg.drawText(150, y, "خدمة العملاء");
            y+=35;
            // canvas full: print it and continue on a new one
            if (y >= 410)
            {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                y = 35;
                pg.initPaint();
            }
            pg.drawText(125, y, Info.phone_print);
            y+=35;
            // After the phone line y is 70, below the 410 limit, so the site line shares the
            // second canvas.
            if (y >= 410)
            {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                y = 35;
                pg.initPaint();
            }
            pg.drawText(90, y, "www.provider-portal.example");
            y+=35;

            pg.drawText(100, y , "");
            y+=35;
            pg.drawText(100, y, "");
            y+=35;
            pg.drawText(100, y, "");


            // The last canvas is sent here. mHandler closes the connection later.
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

}
