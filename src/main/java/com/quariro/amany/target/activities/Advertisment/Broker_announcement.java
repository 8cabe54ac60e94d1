/*
 * Collects a customer's details for one of two broker advertisement services, asks the backend for
 * the charges, pays, and prints a receipt. The pay button checks that all ten fields are filled,
 * copies them into value fields and calls getInvoice. A successful invoice stores the amounts and
 * opens a confirmation dialog; its send button calls pay, which posts the details together with
 * those stored amounts. After a successful payment the saved printer type chooses either
 * printReciept2 on the Printer singleton or printProcess, which opens a paired Bluetooth printer;
 * once that printer connects, mHandler prints with printReciept and clears the form.
 */
package com.quariro.amany.target.activities.Advertisment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for both broker services; the fields carry the form's values and the invoice amounts from
 * one request to the next, so pay and both receipt methods rely on state set earlier.
 */
public class Broker_announcement extends AppCompatActivity {

    String Tag = "Activity Broker Announcment";
    Toolbar toolbar;
    /**
     * All ten inputs must be non-empty before any request is sent; the same check guards the whole
     * pay flow.
     */
    EditText name_t,nationalID,typeLine,number,notes,subject,format,phoneNum,value,t_address;
    Button done;
    RequestQueue requestQueue;
    progressDialog progress;
    SharedPreferences preferences;
    String token,userID;
    Locale locale;
    String ServiceID;
    /**
     * Value of the key_broker intent extra, which defaults to 0 when absent; assign maps it to
     * ServiceID and the receipt caption.
     */
    int broker;


    //dialog
    Dialog myDialog;
    TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    Button sendRequest;
    /**
     * Filled from the invoice response. ServiceCost, Commision and TotalAmount are later sent by
     * pay, and TotalAmount is printed on both receipts; valueCharge is only shown in the dialog.
     * shippingValue is the typed value placed in the invoice URL.
     */
    String shippingValue,valueCharge,ServiceCost,Commision,TotalAmount;
    String valueName,valueNationalID,valueAddress,valueLineType,valueNumber,valueNotes,valueNameOfDeclartion,valueAdText,valuePhone;

    String note = "";
    /**
     * Caption printed under the service title on both receipt layouts.
     */
    String card;


    //Printers
    String date,time,air,header,clientName,ph,valueCh,totalach;
    Printer p = Printer.getInstance();
    private PrintGraphics pg;
    private BluetoothAdapter bAdapter;
    private AlertDialog alertDialog;
    /**
     * bD and name are parallel slots for at most 10 matching paired devices, so list entry i in
     * the chooser maps to bD[i] and name[i].
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private String[] dialogList;
    private BluetoothDevice bDevice;
    private BluetoothPrinter mPrinter=null;
    private String[] name = new String[10];
    @SuppressLint("HandlerLeak")
    public final Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 100:
                    Toast.makeText(Broker_announcement.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try{
                        Toast.makeText(Broker_announcement.this,"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        // Code 101 is the one that prints; the receipt is drawn only after this
                        // message arrives, never directly from pay.
                        printReciept();
                        // Posts the close to run 10 seconds later so the printer can take in the
                        // receipt data before the connection is closed. The handler is built on
                        // the main thread, which is not held meanwhile, so the screen stays
                        // responsive.
                        if(mPrinter !=null)
                            mPrinter.closeConnectionLater(10000);
                        // Walks the whole window and empties every EditText, so the form is blank
                        // for the next customer once the receipt is sent.
                        findEdits((ViewGroup)getWindow().getDecorView());
                    }catch(Exception e){
                        // Any failure while printing is shown in a dialog, and the progress
                        // spinner is hidden so the screen does not stay blocked.
                        Infodialog("خطأ :"+e.getMessage());
                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(Broker_announcement.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // Code 102 hides progress and closes this screen.
                    finish();
                    break;
                case 103:
                    Toast.makeText(Broker_announcement.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Code 103 opens Home on top of this screen without finishing it.
                    Intent intent = new Intent(Broker_announcement.this,Home.class);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
            }
        }};
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the saved language's resources.
        loadLanguage();
        setContentView(R.layout.activity_broker_announcement);
        init();
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.announcement_toolbar);
        toolbar.setNavigationIcon(R.drawable.left__arrow);
        name_t = findViewById(R.id.name_in_broker_announcments);
        nationalID = findViewById(R.id.national_id_broker_announcements);
        typeLine = findViewById(R.id.linetype_broker_announcment);
        number = findViewById(R.id.number_broker_announcment);
        notes = findViewById(R.id.notes_broker_announcment);
        subject = findViewById(R.id.subject_broker_announcment);
        format = findViewById(R.id.advertisingformat_broker_announcment);
        phoneNum = findViewById(R.id.mob_num_broker_announcment);
        value = findViewById(R.id.value_broker_announcment);
        done = findViewById(R.id.pay_broker_announcment);
        t_address = findViewById(R.id.address_broker_announcements);
        // Runs after the toolbar is found, because assign replaces its navigation icon.
        assign();
    }

    private void assign(){
        requestQueue = Volley.newRequestQueue(this);
        progress = new progressDialog(this);
        date = "التاريخ";
        time = "الوقت";
        ph="رقم التليفون";
        valueCh ="القيمة";
        totalach = "اجمالي التكلفة";
        air = "خدمة اشتركات و اعلانات الوسيط";
        header = "بوابة الدفع السريع";
        clientName = "اسم العميل";

        // English gets a left arrow and every other code, including the default ar, gets a right
        // arrow, matching the reading direction.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // Falls back to "0" when no login is stored; these two values are sent as AgentId and
        // SecretKey in both requests.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");


        SharedPreferences preferencesprinter = getSharedPreferences("printer_shared",MODE_PRIVATE);
        // Defaults to wireless, so a device with no saved choice prints through printReciept2.
        type = preferencesprinter.getString("printerType","wireless");


        broker = getIntent().getIntExtra("key_broker",0);
        // Example: key_broker 2 gives ServiceID "24" and the second caption. Any value other than
        // 1 or 2 leaves ServiceID null, note empty and card null.
        if (broker == 1){
            ServiceID = "23";
            note = "الوسيط لمراكز الاسكندريه فقط";
            card = "الوسيط لمراكز الاسكندريه فقط";
        }else if (broker == 2){
            ServiceID = "24";
            note = "اعلانات الوسيط";
            card = "اعلانات الوسيط";
        }
    }

    private void onClick(){

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Broker_announcement.this,Broker.class);
                // These flags clear the current task so that Broker starts a fresh stack and Back
                // does not return to this form.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first, so an offline device gets the no-connection toast
                // even when fields are empty.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                    if (!name_t.getText().toString().isEmpty() && !nationalID.getText().toString().isEmpty() && !typeLine.getText().toString().isEmpty()
                            && !number.getText().toString().isEmpty() && !notes.getText().toString().isEmpty() && !subject.getText().toString().isEmpty()
                            && !format.getText().toString().isEmpty() && !phoneNum.getText().toString().isEmpty() && !value.getText().toString().isEmpty()
                            && !t_address.getText().toString().isEmpty()){

                        // Non-cancelable progress stays up until a response or error handler hides
                        // it.
                        progress.ShowProgressDialog(false);

                        shippingValue = value.getText().toString();

                        valueName = name_t.getText().toString();
                        valueNationalID = nationalID.getText().toString();
                        valuePhone = phoneNum.getText().toString();
                        valueNumber = number.getText().toString();
                        valueLineType = typeLine.getText().toString();
                        valueAdText = format.getText().toString();
                        valueNameOfDeclartion = subject.getText().toString();
                        valueNotes = notes.getText().toString();
                        valueAddress = t_address.getText().toString();

                        getInvoice();
                    }else{
                        Toast.makeText(Broker_announcement.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getInvoice(){

        // The typed value goes into the query string and the credentials into the body; for a
        // typed value of 150 the URL ends in shhipping_val=150.
        String inquery_url = "https://www.service-host.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shippingValue;

        JSONObject params = new JSONObject();
        try {
            params.put("AgentId",userID);
            params.put("SecretKey",token);
            params.put("ServiceId",ServiceID);
        } catch (JSONException e) {
            // A JSONException is only printed, and the request is still sent with whatever keys
            // were added.
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, inquery_url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            String result = response.getString("Response");
                            // Only Success and Error are handled; any other Response value leaves
                            // the progress dialog shown.
                            if(result.equals("Success")) {

                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // getBoolean throws JSONException when the key is missing, which
                                // lands in the catch below and hides progress without opening the
                                // dialog.
                                Boolean balancePayable = response.getBoolean("BalancePayable");

                                myDialog = new Dialog(Broker_announcement.this);
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaog_adminstrative_ervices);


                                //dialog
                                txt_bill = myDialog.findViewById(R.id.passport_bill);
                                txt_commision = myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                                sendRequest = myDialog.findViewById(R.id.passport_send);

                                txt_bill.setText(valueCharge);
                                txt_commision.setText(Commision);
                                txt_serviceCost.setText(ServiceCost);
                                txt_totalCost.setText(TotalAmount);

                                myDialog.show();

                                // When the balance is not payable the send button is removed, so
                                // the dialog only displays the amounts.
                                if (!balancePayable) {
                                    sendRequest.setVisibility(View.GONE);
                                }else{
                                    sendRequest.setVisibility(View.VISIBLE);
                                }

                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (AppStatus.getInstance(getApplicationContext()).isOnline()){

                                            // The button is disabled and the dialog dismissed
                                            // before pay runs, so a second tap cannot send a
                                            // duplicate payment.
                                            sendRequest.setEnabled(false);
                                            progress.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            pay();

                                        }else{
                                            Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // Progress is hidden only after the dialog is shown, leaving the
                                // user on the confirmation step.
                                progress.HideProgressDialog();

                            }else if(result.equals("Error")){

                                String mesg = response.getString("Message");

                                // Compared as an exact string. On a match the stored token and ID
                                // are overwritten with "x" and credit with "0", and then Login
                                // opens.
                                if(mesg.equals("Invalied SecretKey")){

                                    preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit","0").apply();

                                    Intent login = new Intent(Broker_announcement.this, Login.class);
                                    startActivity(login);
                                }else{

                                    Toast.makeText(Broker_announcement.this, mesg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.HideProgressDialog();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err enq",error.toString());

                // Matches the exact error class, so a subclass of TimeoutError or ServerError
                // falls through to the generic try-again message.
                if(error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else
                    {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();

            }
        });
        // 40 s timeout. With -1 as the max retry count, Volley's attempt check (0 <= -1) fails
        // after the first try, so the request is never retried, and a backoff of 0 keeps the
        // timeout fixed.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));
        requestQueue.add(request);
    }


    private void pay(){

        // The service ID sits in the path; broker 1 posts to .../Advertisement/23/Pay.
        String pay_url = "https://www.service-host.example//api/PaymentMobServices/Advertisement/"+ServiceID+"/Pay";


        // The amounts come from the last successful getInvoice, so pay must only run after that
        // response has set them.
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId",userID);
            params.put("SecretKey",token);
            params.put("CustomerName",valueName);
            params.put("NationalNumber",valueNationalID);
            params.put("Address",valueAddress);
            params.put("LineType",valueLineType);
            params.put("Number",valueNumber);
            params.put("Notes",valueNotes);
            params.put("NameOfDeclaration",valueNameOfDeclartion);
            params.put("AdText",valueAdText);
            params.put("ServiceAmount",ServiceCost);
            params.put("Commission",Commision);
            params.put("ActualAmount",TotalAmount);
            params.put("Phone",valuePhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }



        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, pay_url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            final String result = response.getString("Response");
                            if(result.equals("Success")) {


                                Toast.makeText(Broker_announcement.this, getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();

                                // Any printer type other than wireless or bluetooth skips printing
                                // entirely.
                                if (type.equals("wireless")){
                                    printReciept2();
                                }else if (type.equals("bluetooth")){
                                    // The Bluetooth path shows its own progress and prints later,
                                    // when mHandler receives code 101.
                                    printProcess();
                                }

                            }else if(result.equals("Error")){

                                String mesg = response.getString("Message");

                                if(mesg.equals("Invalied SecretKey")){

                                    preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit","0").apply();

                                    Intent login = new Intent(Broker_announcement.this, Login.class);
                                    startActivity(login);
                                }else{

                                    Toast.makeText(Broker_announcement.this, mesg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    // Re-enables the send button's clicks after a refused payment;
                                    // the dialog holding it has already been dismissed.
                                    sendRequest.setClickable(true);

                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** err json",e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay",error.toString());
                progress.HideProgressDialog();
                sendRequest.setClickable(true);

                if(error.getClass().equals(TimeoutError.class))
                {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class))
                {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else
                    {
                    Toast.makeText(Broker_announcement.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same no-retry policy as the invoice, with a 50 s timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(request);
    }

    public void printProcess(){
        progress.ShowProgressDialog(false);
        // Counts the matching devices and also serves as the next free slot in bD and name.
        int pairedDevicesCount = 0;
        try{
            // Any exception here, such as the adapter being null on hardware without Bluetooth, is
            // caught; the devices kept so far remain and a count of 0 leads to the info dialog.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for(Iterator<BluetoothDevice> it = pairedDevices.iterator(); it.hasNext(); ) {
                bDevice = it.next();
                address[pairedDevicesCount] = bDevice.getAddress();
                // Keeps only devices whose name contains one of these markers; for example
                // "RM-200" is kept and "Headset" is skipped. A device with a null name throws,
                // which ends the scan.
                if(bDevice.getName().trim().contains("POS")|| bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12") ||
                        bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")){
                    name[pairedDevicesCount] = bDevice.getName();
                    bD[pairedDevicesCount] = bDevice;
                    pairedDevicesCount++;
                }
                // Stops at 10 because bD, name and address each have 10 slots.
                if(pairedDevicesCount == 10){
                    break;
                }
            }
        }catch(Exception ex){
            progress.HideProgressDialog();
        }
        if(pairedDevicesCount == 0){
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // The chooser lists only the filled slots, so tapping entry which maps straight to
        // bD[which].
        dialogList = new String[pairedDevicesCount];
        for(int i = 0; i < pairedDevicesCount; i++){
            dialogList[i] = name[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog){
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which){
                try{
                    // Entries already passed the same name filter during the scan, so this check
                    // holds for every listed item.
                    if(name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") ||
                            name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB")) {
                        mPrinter = new BluetoothPrinter(bD[which]);
                        // Connection results come back asynchronously through mHandler as codes
                        // 100 to 103 rather than from openConnection's return.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                }catch(Exception ex){
                    progress.HideProgressDialog();
                    Toast.makeText(Broker_announcement.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }});
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Non-cancelable message dialog; only its positive button closes it. It reuses the alertDialog
     * field, replacing the device chooser's reference.
     */
    public void Infodialog(String meg){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(meg);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first recursion over the view tree. Containers are descended and only leaf EditText
     * views are emptied.
     */
    public void findEdits(ViewGroup viewTree){
        View view;
        for(int i = 0, len = viewTree.getChildCount();i < len; i++) {
            view = viewTree.getChildAt(i);
            if( view instanceof ViewGroup ) {
                findEdits((ViewGroup)view);
            }else if(view instanceof EditText) {
                ((EditText)view).setText("");
            }
        }
    }

    /**
     * Draws the Bluetooth receipt as two bitmaps on a 576-pixel-wide canvas: labels sit on the
     * right and values start at x=5. It does nothing when no printer is open and returns "success"
     * in every case.
     */
    public String printReciept(){

        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if(mPrinter != null){
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();

            // The logo is drawn at a negative y so its top part falls outside the canvas.
            pg.drawImage(90, -50, this, R.drawable.logo_blutooth);

            pg.initPaint2();
            pg.drawText(110,185, header);

            pg.initPaint();
            pg.drawText(5,235, time);
            // this.time is the label text, while the local time is the HH:mm value drawn at the
            // left.
            pg.drawText(325, 235, this.time);

            pg.drawText(5,270, date);
            pg.drawText(320, 270, this.date);

            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.initPaint2();
            pg.drawText(40,340, this.air);
            pg.drawText(90,375, card);

            pg.initPaint();
            String name = name_t.getText().toString();
            pg.initPaint3();
            pg.drawText(5,425, name);
            pg.drawText(310,425, clientName);

            pg.initPaint();
            pg.drawText(5,465, phoneNum.getText().toString());
            pg.drawText(295, 465, ph);

            // Prints the invoice total; the + "" makes a null total print as the text null instead
            // of failing.
            pg.drawText(5,500, TotalAmount+ "");
            pg.drawText(270, 500, totalach);

            pg.drawText(0, 550, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.drawText(150,585, "خدمة العملاء");
            // The first bitmap is sent before the footer canvas is built, so the two parts print
            // as separate images.
            mPrinter.printImage(pg.getCanvasImage());

            pg = new PrintGraphics();
            pg.initCanvas(576);

            pg.initPaint();
            pg.drawText(125,35,Info.phone_print);
            pg.drawText(90,70,"www.service-host.example");
            // Empty lines extend the footer canvas to add blank paper feed after the text.
            pg.drawText(100,105,"");
            pg.drawText(100,140, "");
            pg.drawText(100,175, "");
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

    public String GetCurrentDate()
    {
        Date d = new Date();
        // Locale.US keeps the fixed yyyy-MM-dd pattern in Western digits whatever default locale
        // loadLanguage has set.
        SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormatter1.format(d.getTime());
    }

    public String GetCurrentTime()
    {
        Date d1 = new Date();
        // 24-hour clock, for example 14:05.
        SimpleDateFormat dateFormatter1 = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormatter1.format(d1.getTime());
    }


    private void loadLanguage(){
        locale = new Locale(getLangCode());
        // Sets both the JVM default locale and the resource configuration, so later formatting and
        // string lookups follow the saved language.
        Locale.setDefault(locale);
        Configuration config= new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Stored language code, defaulting to ar when none was saved.
        return preferences.getString("key_lang", "ar");
    }

    public String printReciept2() {
        try {
            // Status 0 and 2 return early without printing; any other value besides 1 skips
            // printing and still returns "success". The caller ignores the returned text.
            switch (p.getPaperStatus()) {
                case 0:
                    return "No paper";

                case 1:

                    // Low voltage stops printing before any text is sent.
                    if (!p.voltageCheck()) {
                        return "Low baterry";
                    } else {

                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        p.printText("  " + header + " ", 2);


                        // Padding spaces line the values up in a fixed-width receipt line of 32
                        // dashes.
                        p.printText("الوقت" + "                        " + time, true);
                        p.printText("التاريخ" + "                  " + date, true);
                        p.printText("--------------------------------", true);
                        p.printText("      " + air, true);
                        p.printText("       " + card, true);

                        p.printText(clientName + "           " + name_t.getText().toString(), true);

                        p.printText("رقم التليفون" + "           " + phoneNum.getText().toString(), true);

                        p.printText("اجمالي التكلفة" + "                 " + TotalAmount, true);

                        p.printText("--------------------------------", true);

                        p.printText("             خدمة العملاء", true);

                        // The phone number and site are passed through reverse before printing,
                        // while the Arabic lines above are printed as written.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.service-host.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    }
                    // Breaking here falls through to return "success" after printing.
                    break;
                case 2:
                    return "Printing error";
            }
        } catch (Exception e) {

            // Any exception is logged only, and the method still returns "success".
            Log.e("**err", e.toString());
        }
        return "success";
    }
    /**
     * Reverses the string's bytes in the platform's default encoding; for single-byte text such as
     * "ab12" the result is "21ba".
     */
    public String reverse(String src) {

        byte[] srcbyte = src.getBytes();
        byte[] desbyte = new byte[srcbyte.length];
        for (int i = 0; i < srcbyte.length; i++) {
            desbyte[i] = srcbyte[srcbyte.length - i - 1];
        }
        return new String(desbyte);
    }
}
