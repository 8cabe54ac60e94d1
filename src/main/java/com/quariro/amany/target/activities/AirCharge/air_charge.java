/*
 * Runs the mobile airtime top-up screen. The network key from the launching intent picks the
 * title, logo, service id and expected number prefix, and the agent types a phone number and an
 * amount. A tap on the details button validates the input, asks the payment server for an invoice,
 * shows the quoted amounts in a confirmation dialog, and on confirmation posts the payment with
 * those same amounts. After a successful payment the user may print a receipt, either as text
 * lines through the Printer instance or as an image on a paired Bluetooth printer whose connection
 * events arrive at mHandler. Credentials, language and printer type come from SharedPreferences
 * read in init, which must run before any request is made.
 */
package com.quariro.amany.target.activities.AirCharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.quariro.amany.target.activities.Priniting;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AirChargeCards;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the state shared between request callbacks and dialogs; Volley delivers listener
 * callbacks on the main thread, so all of this state is read and written from that one thread.
 */
public class air_charge extends AppCompatActivity {
    EditText Phone_number;
    EditText Charging_value;
    Button  show_details;
    progressDialog progess;
    /**
     * Rebuilt on every successful invoice; the yes and no buttons are looked up from the newest
     * instance each time.
     */
    Dialog myDialog;
    Spinner spinnerAirCharge;
    Locale locale;
    ArrayList values;
    SharedPreferences preferences;
    /**
     * Static, so the value read in init is seen by every instance of this activity in the process;
     * it is sent as SecretKey in each request body or URL below.
     */
    static String token = "";
    String userID;
    String credit;
    ArrayList ValueChargelist;
    ArrayList<AirChargeCards> arrCard;
    ArrayList<String> arrCardsString;
    CustomSpinnerAdapter customSpinnerAdapter;

    /**
     * Copies of the phone and amount taken once validation passes; valueCharge is later replaced
     * by the server's AmountInServiceProvider, and both are what pay() sends and what the receipts
     * print.
     */
    String numberPhone;
    String valueCharge;
    // print
    private AlertDialog alertDialog;
    private String[] dialogList;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, address and name are parallel ten-slot arrays filled by printProcess; slot j of name and
     * bD refers to the same device, and the scan stops at ten so no index goes past 9.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    /**
     * Stays null until a device is picked in printProcess; printReciept and the message 101
     * handler both test it before use.
     */
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private PrintGraphics pg;
    /**
     * Copy of key, where 1 to 4 selects the network; onCreate maps it to ServiceID, onClick to the
     * expected prefix, and both receipt methods to the printed network label.
     */
    int network_code;

    Printer p = Printer.getInstance();
    Priniting printing;
    String type;
    ArrayList arr_date;
    api obj_api;
    Button yes;
    Button no;
    TextView txt_bill;
    TextView txt_phone;
    LinearLayout lin_phone;

    TextView txt_totalCost;

    TextView txt_serviceCost;
    TextView txt_commision;
    /**
     * Filled from the invoice response in getinvoce and reused unchanged by pay() and the
     * receipts, so pay() must run only after a successful invoice.
     */
    String ServiceCost;
    String Commision;
    String TotalAmount;

    /**
     * Set from InvoiceId after payment; the receipts skip the operation row when it holds the text
     * "null", which is what org.json's getString returns for a JSON null.
     */
    String operationID = "";
    String typeService = "";

    String totalach;
    String air;
/**
 * Receipt label strings set in init; printReciept shadows these names with locals that hold the
 * real date and time and reaches the labels through this.date and this.time.
 */
String date;
String time;

    String ph;
    String centerName;

    private String header;

    /**
     * Empty until onCreate maps key to a service id; a key outside 1 to 4 leaves it empty and it
     * is still sent as ServiceId.
     */
    String ServiceID = "";
    /**
     * Given to the BluetoothPrinter in printProcess through setHandler; messages whose what is 100
     * to 103 are handled and any other value is ignored. Built with the no-argument Handler
     * constructor during activity construction, so handleMessage runs on the main thread and may
     * touch views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 100:

                        Toast.makeText(air_charge.this, "جاري الاتصال بالطابعة",
                                Toast.LENGTH_LONG).show();
                        break;
                    case 101:

                        try {
                            Toast.makeText(air_charge.this, "تم الاتصال بالطابعة ",
                                    Toast.LENGTH_LONG).show();

                            // On a connected printer the receipt is drawn and sent first, 10000 is
                            // passed as the delay for closing the connection, and then every
                            // EditText in the window is emptied for the next top-up.
                            printReciept();
                            if (mPrinter != null)
                                mPrinter.closeConnectionLater(10000);

                            findEdits((ViewGroup) getWindow().getDecorView());

                        } catch (Exception e) {
                            // Any exception while printing or clearing lands here, shows the
                            // paired-devices error dialog and hides progress.
                            Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                            progess.HideProgressDialog();
                        }
                        break;
                    case 102:
                        Toast.makeText(air_charge.this, "فشل الاتصال بالطابعة",
                                Toast.LENGTH_LONG).show();
                        // A failed connection hides progress, shows the shared error dialog and
                        // closes this screen.
                        progess.HideProgressDialog();
                        progess.Diaolg_erro(air_charge.this);

                        finish();
                        break;
                    case 103:
                        Toast.makeText(air_charge.this, "انقطع الاتصال بالطابعة",
                                Toast.LENGTH_LONG).show();

                        // A dropped connection moves on to Result with keyR "1" and typeR set to
                        // the network key, the same extras the other exits to Result pass.
                        Intent intent = new Intent(air_charge.this, Result.class);
                        intent.putExtra("keyR", "1");
                        intent.putExtra("typeR", key);
                        startActivity(intent);

                        progess.HideProgressDialog();

                        break;

                    default:
                        break;
                }

            }    };
    Toolbar toolbar;
    progressDialog progressDi;
    ImageView image_company;
    TextView t_credit;
    String title;
    TextView t_type;
    int key;
    String valueCh;
    RequestQueue requestQueue;
    String ServiceProviderId;
    ImageView contact;


    @Override
    protected void onCreate (Bundle savedInstanceState){
      // loadLanguage runs before setContentView so the layout is inflated with the stored
      // language's resources.
      super.onCreate(savedInstanceState);
      loadLanguage();
        setContentView(R.layout.activity_air_charge);

      // init must come first: it reads key from the intent and finds the views that onClick wires
      // up and that the phone extra is written into.
      init();
        onClick();

        // An optional phoneN extra pre-fills the number field; without it the field keeps its
        // inflated content.
        String numberPh=getIntent().getStringExtra("phoneN");
        if(numberPh!=null){
        Log.e("** ph",numberPh);
        Phone_number.setText(numberPh);
    }

        network_code=key;

        // Maps network key 1 to 4 to its ServiceId; this table and the prefix test in onClick are
        // both indexed by the same key and must stay aligned.
        if (network_code == 1) {
            ServiceID = "7";
        } else if (network_code == 2) {
            ServiceID = "37";
        } else if (network_code == 3) {
            ServiceID = "39";
        } else if (network_code == 4) {
            ServiceID = "38";
        }
    }

    private void onClick(){
        // The contact icon either asks for READ_CONTACTS or, when already granted, opens
        // add_contact with the network key.
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact();
            }
        });

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order, each showing its own toast and stopping there:
                // connectivity, both fields non-empty, phone length exactly 11 characters, then
                // amount pattern and range. For example "0101234567" has 10 characters and stops
                // at the length check.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if(Phone_number.getText().toString().equals("") || Charging_value.getText().toString().equals("")){
                    Toast.makeText(air_charge.this, "" + getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                }else{

                    if(Phone_number.getText().toString().length()!=11){

                        Toast.makeText(air_charge.this,getResources().getString(R.string.num_11),Toast.LENGTH_LONG).show();
                    }else{

                        // The amount must be an integer from 5 to 200 inclusive; other text is
                        // refused the same way. The empty-field and 11-digit checks run first.
                        if(  !Charging_value.getText().toString().matches("[0-9]{1,9}") || Integer.parseInt(Charging_value.getText().toString())<5 || Integer.parseInt(Charging_value.getText().toString())>200 ){
                            // Reached for "abc" (the pattern fails and the || stops before
                            // parseInt can throw), for "4" (below 5) and for "250" (above 200).
                            // The nine-digit cap in the pattern keeps parseInt within int range.
                            Toast.makeText(air_charge.this,getResources().getString(R.string.check_valueCharge),Toast.LENGTH_LONG).show();
                        }else{

                            // The field values are copied only after every check has passed, so
                            // numberPhone and valueCharge always hold validated text when the
                            // invoice is requested.
                            valueCharge=Charging_value.getText().toString();
                            numberPhone=Phone_number.getText().toString();

                            network_code=key;

                            // warn when the number's prefix doesn't match the chosen network
                            if((network_code==1 && !numberPhone.startsWith("010")) || (network_code==2 && !numberPhone.startsWith("012"))
                                    || (network_code==3 && !numberPhone.startsWith("011")) || (network_code==4 && !numberPhone.startsWith("015"))  ) {
                                // Key 2 with "01012345678" fails the "012" test and opens the
                                // warning, whose continue button still requests the invoice. A key
                                // of 0 matches none of the four tests and goes straight to the
                                // invoice request.
                                dialogAttention();
                            }
                            else {
                                // Progress stays up until the invoice callback hides it.
                                progess.ShowProgressDialog(false);
                                getinvoce(valueCharge,ServiceID);
                            }
                        }

                    }
                }
                }
                else {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }



    private void permission_showContact() {
        // Request code 500 ties this request to the case 500 branch of onRequestPermissionsResult,
        // which opens the same screen once permission is granted.
        int permissionState = ContextCompat.checkSelfPermission(air_charge.this, Manifest.permission.READ_CONTACTS);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(air_charge.this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    500);
        } else {
            Intent intent = new Intent(air_charge.this, add_contact.class);
            intent.putExtra("key",key);
            startActivity(intent);
        }
    }

    /**
     * First of two server calls for a top-up: posts the agent id, secret key and service id with
     * the typed amount as a query parameter, and on Success keeps the quoted amounts in fields for
     * pay().
     */
    private void getinvoce(String charging_value,String ServiceID) {

/**
 * Creating Json Body Request
 */
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // A JSONException while building the body only logs and hides progress; the request is
        // still sent with whatever fields were put.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey",token);
            jsonBody.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }
        String URL = "https://www.payagent.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + charging_value;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        String Message = response.getString("Message");
                        // valueCharge is overwritten with the server's amount, so pay() and both
                        // receipts use the quoted figure rather than the typed text.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        myDialog = new Dialog(air_charge.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone = (TextView) myDialog.findViewById(R.id.phone_number_air);
                        lin_phone = (LinearLayout) myDialog.findViewById(R.id.lin_phone);
                        lin_phone.setVisibility(View.VISIBLE);
                        yes = (Button) myDialog.findViewById(R.id.yes);
                        no = (Button) myDialog.findViewById(R.id.no);

                        txt_bill.setText(""+valueCharge);
                        txt_totalCost.setText(""+TotalAmount);
                        txt_commision.setText(""+Commision);
                        txt_serviceCost.setText(""+ServiceCost);
                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(numberPhone);

                        myDialog.show();
                        // When the balance can't cover the total, the confirm button is removed
                        // and the cancel button shows the not-enough-credit text, leaving
                        // dismissal as the only choice.
                        if (!BalancePayable) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // yes is disabled before the dialog is dismissed so a second
                                    // tap can't post a second payment while the first is in
                                    // flight.
                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay(ServiceID);

                                }else{
                                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        // Progress is hidden only after the dialog is fully wired and shown.
                        progess.HideProgressDialog();

                    }
                    else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        // Only this exact text, trailing space included, is treated as an ended
                        // session: the stored token, user id and credit are overwritten with
                        // placeholders and the login screen opens. Any other error message is
                        // shown as a toast.
                        if (Message.equals("Invalied SecretKey ")) {
                            Intent intent;
                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            intent = new Intent( air_charge.this,Login.class);
                            startActivity(intent);

                        }
                        else{
                            Toast.makeText(air_charge.this, Message, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors hide progress and are matched by exact class: TimeoutError and
                // ServerError get their own messages and everything else gets a generic retry
                // message; subclasses of these two don't match equals.
                progess.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    // Show timeout error message
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 20-second timeout; with a negative retry count and a zero backoff multiplier Volley
        // makes no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));

/**
 * Add JsonObjectRequest to Request Queue
 */
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Second server call: posts the amounts kept by getinvoce (AmountInServiceProvider from
     * valueCharge, ActualAmount from TotalAmount, Commission) with the phone number and an empty
     * CustomerPhone, and on Success keeps InvoiceId and offers to print.
     */
    private void pay(String ServiceID) {

/**
 * Creating Json Body Request
 */
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey",token);
            jsonBody.put("ServiceId", ServiceID);
            jsonBody.put("Phone", numberPhone);
            jsonBody.put("CustomerPhone", "");
            jsonBody.put("AmountInServiceProvider", valueCharge);

            jsonBody.put("ActualAmount", TotalAmount);
            jsonBody.put("Commission", Commision);


        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }
        String URL = "https://www.payagent.example//api/PaymentMobServices/PayInvoice";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        String Message = response.getString("Message");
                        // operationID must be set before print() because both receipt layouts read
                        // it.
                        operationID = response.getString("InvoiceId");
                        progess.HideProgressDialog();
                        Toast.makeText(air_charge.this, Message, Toast.LENGTH_LONG).show();
                        print();

                    }
                else if (Response.equals("Error")) {
                    String  Message = response.getString("Message");
                    if(Message.equals("Invalied SecretKey ")) {
                        Intent intent;
                        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid","x").apply();
                        preferences.edit().putString("credit","0").apply();
                        intent = new Intent( air_charge.this,Login.class);
                        // These flags clear the task, so back can't return to the payment screen
                        // once the session has ended.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }
                    else{

                        Toast.makeText(air_charge.this,Message,Toast.LENGTH_SHORT).show();
                        progess.HideProgressDialog();                    }
                }
            }catch(
        JSONException e)

        {
            e.printStackTrace();
            progess.HideProgressDialog();

        }
                                                }
                                            }, new Response.ErrorListener()

                                        {
                                            @Override
                                            public void onErrorResponse (VolleyError error){
                                                progess.HideProgressDialog();
                                                Log.e("** err pay", error.toString());


                                                if (error.getClass().equals(TimeoutError.class)) {
                                                    // Show timeout error message
                                                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                                                } else if (error.getClass().equals(ServerError.class)) {
                                                    Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
        // Payment waits up to 120 seconds, six times the invoice timeout, again with no retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));

/**
 * Add JsonObjectRequest to Request Queue
 */
        requestQueue.add(jsonObjectRequest);

    }



    /**
     * Finds the views, reads the network key, credentials and printer type, and sets the receipt
     * labels; onCreate relies on it running before onClick and before the ServiceID mapping.
     */
    public void init(){

        progressDi = new progressDialog(this);
        spinnerAirCharge=(Spinner)findViewById(R.id.spinner_airCharge);

        toolbar = (Toolbar) findViewById(R.id.toolbar_item_air_charging);
        contact = (ImageView) findViewById(R.id.contact);

        // Arrow direction follows reading direction: the left arrow for "en", the right arrow for
        // any other stored code, including the default "ar".
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(air_charge.this, category_airCharge.class);
                // Back navigation returns to category_airCharge and clears the activities above
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        t_type=(TextView) findViewById(R.id.type_charge);
        image_company=(ImageView)findViewById(R.id.image_company);
        // 0 when the extra is missing; then none of the branches below runs, so title stays null
        // and no logo is set.
        key=getIntent().getIntExtra("key",0);

        Log.e("** keyv",key+"");

        if(key==1){
            title=getResources().getString(R.string.charge_vod);
            image_company.setImageResource(R.drawable.vodafone);

        } else if(key==2){
            title=getResources().getString(R.string.charge_orange);
            image_company.setImageResource(R.drawable.orange);
        } else if(key==3){
            title=getResources().getString(R.string.charge_etisalt);
            image_company.setImageResource(R.drawable.etislat);
        } else if(key==4){
            title=getResources().getString(R.string.charge_we);
            image_company.setImageResource(R.drawable.we);
        }
        arr_date=new ArrayList();

        t_credit =(TextView) findViewById(R.id.creditUser);
        obj_api=new api(air_charge.this);
        values=new ArrayList();
        ValueChargelist=new ArrayList();

        t_type.setText(title);
        Phone_number =(EditText) findViewById(R.id.airch_phnum);
        Charging_value =(EditText) findViewById(R.id.airch_val);
        show_details=(Button)findViewById(R.id.show_details_airCharging);
        progess = new progressDialog(air_charge.this);
        preferences =  getSharedPreferences("userinfo",MODE_PRIVATE);
        // Missing keys fall back to "0"; the session-end path in the callbacks writes "x" instead.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        credit = obj_api.getCredit(userID, token, t_credit);
        centerName=preferences.getString("userName", "0");


        // Fixed Arabic labels drawn beside the values in printReciept.
        header="سهل للدفع الألكترونى";
        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة الشحن";
        totalach="اجمالي التكلفة";
        air=" خدمة شحن هوا";
        printing=new Priniting();
        SharedPreferences  sharedPreferences1 = this.getSharedPreferences("printer_shared",Context.MODE_PRIVATE);
        // Selects the receipt path in print(): "wireless", which is also the default, or
        // "bluetooth".
        type =   sharedPreferences1.getString("printerType", "wireless");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            default:
                break;

            case 500:
                Log.e("** permision","aa 4");
                // An empty grantResults array counts as denied; denial only logs and opens
                // nothing.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    Intent intent = new Intent(air_charge.this, add_contact.class);
                    intent.putExtra("key",key);
                    startActivity(intent);
                }else{
                    Log.e("** permision","can't take it");
                }


            }
        }





    /**
     * Builds a Locale from the stored code and pushes it into the resource configuration, so later
     * getString calls and layouts use that language; setDefault also changes the process-wide
     * default locale.
     */
    private void loadLanguage(){
        locale = new Locale (getLangCode());
        locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
    private String getLangCode(){
        SharedPreferences shared = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been stored.
        return (shared.getString("key_lang","ar"));
    }

    /**
     * Bluetooth receipt path: collects up to ten bonded devices whose trimmed name contains one of
     * the listed substrings, offers them in a list, and opens a connection to the chosen one;
     * printing then continues in mHandler when message 101 arrives.
     */
    public void printProcess() {

        progess.ShowProgressDialog(false);

        int i = 0;

        Set<BluetoothDevice> pairedDevices = null;

        try {
            // A missing adapter or a device whose getName() is null throws here; the catch shows
            // the error dialog, and any devices gathered before the throw are still listed.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            pairedDevices = bAdapter.getBondedDevices();

            for (BluetoothDevice device : pairedDevices) {

                bDevice = device;
                // address is written for every bonded device at the current slot, so a slot whose
                // device didn't match is overwritten by the next device.
                address[i] = bDevice.getAddress();

                if (bDevice.getName().trim().contains("POS")
                        || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12")
                        || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII")
                        || bDevice.getName().trim().contains("AB")) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }

                // Ten is the array size; stopping here keeps i inside the arrays.
                if (i == 10)
                    break;
            }
        } catch (Exception e) {
            progess.Diaolg_erro(air_charge.this);
        }

        // With no match the user is told and progress is hidden; otherwise the first i names are
        // copied, so list index which equals the slot in name and bD.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        } else {
            dialogList = new String[i];
            for (int j = 0; j < i; j++) {
                dialogList[j] = name[j];
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(air_charge.this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the device list hides the progress shown at the start of this method.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {

                    // This repeats the scan's filter, which every listed name has already passed.
                    if (name[which].contains("POS")
                            || name[which].contains("Razy")
                            || name[which].contains("T12")
                            || name[which].contains("RM")
                            || name[which].contains("TIII")
                            || name[which].contains("AB")) {

                        mPrinter = new BluetoothPrinter(bD[which]);
                        // The printer is set to the TIII print type with GBK encoding before
                        // connecting; connection results come back as messages to mHandler.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progess.Diaolg_erro(air_charge.this);
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

    }
    /**
     * Modal message dialog that back can't dismiss; its button cancels it and then shows the
     * shared error dialog. It is stored in alertDialog, replacing any reference held there.
     */
    public void Infodialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                air_charge.this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progess.Diaolg_erro(air_charge.this);

                    }

                });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Depth-first walk that empties every EditText below the given group; groups are recursed into
     * first, and views that are neither are left alone.
     */
    public void findEdits(ViewGroup a) {
        int viewCount = a.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            View view = a.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                EditText ed = (EditText) view;
                ed.setText("");
            }
        }
    }

    public String GetCurrentDate() {
        Date Time_1 = new Date();
        // Locale.US keeps the digits ASCII even under the Arabic locale; the result is
        // year-month-day with zero padding.
        Format formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(Time_1.getTime());

    }

    public String GetCurrentTime() {
        Date Time_1 = new Date();
        // 24-hour clock, so a quarter past two in the afternoon prints as 14:15.
        Format formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(Time_1.getTime());
    }

    /**
     * Draws the Bluetooth receipt as an image 576 pixels wide and sends it through mPrinter;
     * nothing is printed when no printer was opened, and "success" is returned either way.
     */
    public String printReciept() {

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        String networkName = "";
        if (network_code == 1) {
            networkName = "شحن هوا فودافون";
        } else if (network_code == 2) {
            networkName = "شحن هوا أورنج";
        } else if (network_code == 3) {
            networkName = "شحن هوا اتصالات";
        } else if (network_code == 4) {
            networkName = "شحن هوا وي";
        }

        if (mPrinter != null) {
            pg = new PrintGraphics();

            pg.initCanvas(576);

            pg.initPaintImage();


            // Logo x: on the 576-pixel canvas midSize is 288, so a 200-pixel-wide logo gives cc1
            // 100 and posX (288 - 100) / 2 = 94.
            int midSize = pg.getWidth() / 2;

            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int cc1 = d.getIntrinsicWidth() / 2;
            int cc2 = d.getIntrinsicHeight() / 2;


            int posX = (int) (midSize - cc1) / 2;
            // Rows start below the logo from its half-height: a 120-pixel-high logo gives cc2 60,
            // posy2 75, the header at 180, the network line at 210 and the first data row at 260.
            int posy2 = cc2 + 15;

            pg.drawImage(posX, 0, this, R.drawable.logo_blutooth);

            int dis_head = posy2 + 105;


            pg.initPaint2();

            pg.drawText(110, dis_head, header);

            int dis_air = dis_head + 30;
            pg.initPaint2();
            pg.drawText(120, dis_air, networkName);

             int head_dis = 50 + dis_air;

            pg.initPaint();



            // Each data row puts the value near x 5 and its label near x 270 to 275, 35 pixels
            // below the row before.
            pg.drawText(5, head_dis, numberPhone);

            pg.drawText(275, head_dis, ph);

            int head_dis2 = 35 + head_dis;
            pg.drawText(5, head_dis2, valueCharge+"");
            pg.drawText(275, head_dis2, valueCh);

            int head_dis3 = 35 + head_dis2;

            pg.drawText(5, head_dis3, TotalAmount+"" );
            pg.drawText(270, head_dis3, totalach);

          int head4=  35 + head_dis3;

        // The operation-number row and its 35-pixel step are skipped when operationID holds
        // "null".
        if (!operationID.equals("null")) {
                pg.drawText(5, head4, operationID);
                pg.drawText(275, head4, "رقم العملية");

               head4 = 35 + head4;

            }


            pg.drawText(0, head4, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            int head5 = 35 + head4;
            pg.initPaint();
            pg.drawText(5, head5, time);
            // time and date are the local values here; this.time and this.date are the label
            // strings from init.
            pg.drawText(325, head5, this.time);

            int head6 = 35 + head5;

            pg.drawText(5, head6, date);
            pg.drawText(320, head6, this.date);

            int head7 = 35 + head6;
            pg.drawText(5, head7, centerName);
            pg.drawText(250, head7, "اسم المركز : ");

            int head8 = 35 + head7;

           pg.drawText(0, head8, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            int head9 = 35 + head8;
            pg.drawText(155, head9, "خدمة العملاء");

            // flush the canvas to the printer when it is full and start a new one
            int[] position = { 35 + head9 };
            // Continuing the 120-pixel logo example with an operation number: rows run 260, 295,
            // 330, 365, the separator sits at 400 and the next rows at 435 to 575, so position is
            // 610 and the filled canvas is printed; the phone line then starts a new canvas at 35.
            if (position[0] >= (410)) {
                mPrinter.printImage(pg.getCanvasImage());

                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                position[0] = 35;
            }

            pg.drawText(125, position[0], Info.phone_print);

            position[0] = 35 + position[0];
            // After a reset position is 70 here, below 410, so the site line follows on the same
            // canvas.
            if (position[0] >= (410)) {
                mPrinter.printImage(pg.getCanvasImage());

                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                position[0] = 35;
            }

            pg.drawText(90, position[0], "www.payagent.example");
            position[0] = 35 + position[0];
            // Three empty strings advance position by 105 pixels in all before the last canvas is
            // sent.
            pg.drawText(100, position[0], "");
            position[0] = 35 + position[0];
            pg.drawText(100, position[0], "");
            position[0] = 35 + position[0];
            pg.drawText(100, position[0], "");
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";

    }



    /**
     * Text receipt path. A ret of 0 or 2, or a false voltageCheck, returns early with a message; a
     * ret of 1 with voltageCheck true prints the receipt as text lines, and that case, any other
     * ret and any caught exception all end by opening Result.
     */
    public String printReciept2() {

        try {

            int ret = p.getPaperStatus();
            switch (ret) {

                case 0:
                    progess.Diaolg_erro(air_charge.this);
                    return "No paper";


                case 1:

                    if(p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        String networkName = "";
                        if(network_code==1){
                            networkName ="شحن هوا فودافون";
                        }else   if(network_code==2){
                            networkName  ="شحن هوا أورنج";
                        }else   if(network_code==3){
                            networkName  ="شحن هوا اتصالات";
                        }else   if(network_code==4){
                            networkName   ="شحن هوا وي";
                        }

                        // Spaces pad the labels so values line up in columns; the rows mirror
                        // printReciept but as text lines.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("         "+networkName, true);


                        p.printText("رقم التليفون           " + numberPhone, true);

                        p.printText("قيمة الشحن                   " + valueCharge, true);

                        p.printText("اجمالي التكلفة                 " + TotalAmount, true);

                        if (!operationID.equals("null")) {
                            p.printText("رقم العملية : " + operationID, true);

                        }

                        p.printText("--------------------------------", true);

                            p.printText("الوقت                        " + time, true);
                            p.printText("التاريخ                  " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                            p.printText("--------------------------------", true);

                            p.printText("             خدمة العملاء", true);
                        // The phone number and the site text pass through reverse before printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payagent.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);




                    }else{
                        return "Low baterry";
                    }

                    break;

                case 2:
                    progess.Diaolg_erro(air_charge.this);

                    return "Printing error";


                default:

                    break;

            }

        } catch (Exception e) {
            progess.Diaolg_erro(air_charge.this);

            Log.e("**err",e.toString());

        }

        // Reached after a printed receipt, an unrecognised ret or a caught exception; the early
        // returns skip this navigation.
        Intent intent = new Intent(air_charge.this, Result.class);
        intent.putExtra("keyR", "1");
        intent.putExtra("typeR",key);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    /**
     * Asks whether to print: yes dispatches on the stored printer type, and any type other than
     * "wireless" or "bluetooth" does nothing; no goes straight to Result with the same extras as
     * the print paths.
     */
    private void print() {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(air_charge.this)
                .setMessage(getResources().getString(R.string.donePrint))

                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        if(type.equals("wireless")){
                            printReciept2();
                        }else   if (type.equals("bluetooth")) {
                            printProcess();

                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {

                        Intent intent = new Intent(air_charge.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Log.e("** type ! ",key+"");
                        intent.putExtra("typeR",key);
                        intent.putExtra("keyR", "1");
                        startActivity(intent);


                    }
                })
                .show();
        // Dialog buttons exist only once the dialog is shown, so styling happens after the
        // builder's show call.
        Button b = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        b.setTextColor(getResources().getColor(R.color.appColor));
        Button b2 = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b2.setTextColor(getResources().getColor(R.color.appColor));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // 10-pixel side margins separate the two buttons.
        layoutParams.setMargins(10, 0, 10, 0);

        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(layoutParams);

    }

    /**
     * Decodes a drawable, converts it with Utils.decodeBitmap and passes the bytes with the
     * bitmap's width and height; a resource that doesn't decode only logs.
     */
    public void printPhoto(int img) {
        try {

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int imgHeight;
                imgHeight = mBitmap.getHeight();
                int imgWidth;
                imgWidth = mBitmap.getWidth();
                p.printImage(command, imgWidth, imgHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
    /**
     * Reverses the bytes of the string's default-charset encoding; for ASCII text this equals
     * reversing characters, so "12345" becomes "54321".
     */
    public String reverse(String s) {
        byte[] b = s.getBytes();
        byte[] r = new byte[b.length];
        for (int x = 0; x < b.length; x++) {
            r[x] = b[b.length - x - 1];
        }
        return new String(r);
    }


    /**
     * Formats with at most two decimals and no trailing zeros, so 3.456 gives "3.46" and 5.0 gives
     * "5", then turns any Arabic digits the default locale produced back into ASCII.
     */
    String roundTwoDecimals(double d) {
        String forroundTwo="#.##";
        DecimalFormat twoDForm = new DecimalFormat(forroundTwo);
        return arabicToDecimal(twoDForm.format(d));
    }
    // maps Arabic-Indic and Extended Arabic-Indic digits to ASCII digits
    private static String arabicToDecimal(String arabicNumber) {
        // Output has the same length as the input, and characters outside both digit ranges pass
        // through. Example: 0x0663 minus (0x0660 - '0') is 0x33, the character '3'.
        char[] chars = new char[arabicNumber.length()];
        for(int i=0;i<arabicNumber.length();i++) {
            char ch = arabicNumber.charAt(i);
            if (ch >= 0x0660 && ch <= 0x0669)
                ch -= 0x0660 - '0';
            else if (ch >= 0x06f0 && ch <= 0x06F9)
                ch -= 0x06f0 - '0';
            chars[i] = ch;
        }
        return new String(chars);
    }

    /**
     * Looks up the service provider id for ServiceID; ids "1" and "17" go on to load a list of
     * fixed amounts through getTypes, and any other id keeps the free amount field. It uses
     * progressDi, a progress dialog separate from progess.
     */
    private void getServiceProviderId() {
        progressDi.ShowProgressDialog(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Token, user id and ServiceID travel as path segments here rather than in a JSON body.
        String url = "https://www.payagent.example//api/InqueryMobServices/GetNewOption/" + token + "/" + userID + "/" + ServiceID;

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    String Message = response.getString("Message");
                    if (Response.equals("Success")) {
                        JSONObject serviceJson = response.getJSONObject("Data");
                        ServiceProviderId=serviceJson.getString("ServiceProviderId");
                        Log.e("** service provider",ServiceProviderId);

                        if(ServiceProviderId.equals("1") || ServiceProviderId.equals("17")){
                            getTypes(ServiceProviderId);
                        }else {
                            spinnerAirCharge.setVisibility(View.GONE);
                            Charging_value.setVisibility(View.VISIBLE);
                            progressDi.HideProgressDialog();

                        }

                    } else {
                        progressDi.HideProgressDialog();
                        Toast.makeText(air_charge.this, Message, Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    progressDi.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err serviceProvider", error.toString());

                progressDi.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    // Show timeout error message
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    // show general error message
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        /**
         * Adding request to request queue
         */
        requestQueue.add(stringRequest);

    }

    /**
     * Loads the fixed-amount list for a provider; on Success with items the spinner replaces the
     * amount field, and an empty list falls back to the amount field.
     */
    private void getTypes( String serviceProviderID) {

        requestQueue = Volley.newRequestQueue(this);

        String url = "https://www.payagent.example//api/InqueryMobServices/GetElectronicShipping/" + token+"/"+userID + "/"+ServiceID + "/"
                + serviceProviderID  ;

        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    // Type is read before Response is checked, so a reply without it goes straight
                    // to the catch, which only logs.
                    typeService=response.getString("Type");

                    if (Response.equals("Success")) {

                         spinnerAirCharge.setVisibility(View.VISIBLE);
                         Charging_value.setVisibility(View.GONE);
                            JSONArray serviceArray = response.getJSONArray("ElectronicShippingList");

                           if(serviceArray. length()>0) {
                               // arrCardsString and arrCard are filled in step, so spinner
                               // position i matches arrCard.get(i); the adapter is given only the
                               // Key strings.
                               arrCardsString = new ArrayList<String>(serviceArray.length());
                               arrCard = new ArrayList<>(serviceArray.length());


                             for (int i = 0; i < serviceArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) serviceArray.get(i);
                                    AirChargeCards airChargeCards = new AirChargeCards();
                                    airChargeCards.setKey(jsonObject.getString("Key"));
                                    airChargeCards.setValue(jsonObject.getString("Value"));
                                    arrCardsString.add(jsonObject.getString("Key"));
                                    arrCard.add(airChargeCards);
                                }

                                customSpinnerAdapter = new CustomSpinnerAdapter(air_charge.this, arrCardsString);
                                spinnerAirCharge.setAdapter(customSpinnerAdapter);

                                progressDi.HideProgressDialog();

                            }
                           else{

                                 progressDi.HideProgressDialog();
                               spinnerAirCharge.setVisibility(View.GONE);
                               Charging_value.setVisibility(View.VISIBLE);

                            }



                    } else if (Response.equals("Error")) {
                        // An Error reply hides progress and shows the server's message; the
                        // spinner and amount field keep their current visibility.
                        progressDi.HideProgressDialog();
                        String Message = response.getString("Message");
                        Toast.makeText(air_charge.this, Message, Toast.LENGTH_SHORT).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err type", error.toString());

                progressDi.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    // Show timeout error message
                    Toast.makeText(air_charge.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(air_charge.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    // show general error message
                    Toast.makeText(air_charge.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Adding the request to request queue
        requestQueue.add(stringRequest);

    }
    /**
     * Warning shown when the number's prefix doesn't match the network: continue hides it and
     * requests the invoice with the values already validated, and cancel returns to
     * category_airCharge.
     */
    private void dialogAttention(){
        final Dialog dialog = new Dialog(air_charge.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_attention);

        dialog.show();

        Button yes = (Button)dialog.findViewById(R.id.yesContinue);
        Button no =(Button)dialog.findViewById(R.id.noContinue);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hide();
                // Progress is shown again here because the invoice callback is what hides it.
                progess.ShowProgressDialog(false);

                getinvoce(valueCharge,ServiceID);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(air_charge.this, category_airCharge.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });



    }

}
