/*
 * A fragment for a first-time birth certificate service. The user fills six fields and the
 * fragment asks the server for the fees. If the server reports the balance as payable, a dialog
 * lets the user send the payment, and the fragment then prints a receipt. State flows through
 * fields: agent id and token come from stored preferences, the form snapshot is taken on the done
 * click, and the amounts returned by the fee inquiry are read later by the payment and receipt
 * code. The host must call setListener, and Bluetooth printing continues asynchronously through
 * mHandler messages.
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_firsrt_birth extends Fragment {
    private  AlertDialog.Builder alert;
    String SenderTransaction;
    private AlertDialog alertDialog;
    EditText nationalID ,motherName , name_t , gov , clientNum;
    Toolbar toolbar;
    Button done ;
    EditText birthDate;
    DatePickerDialog datePickerDialog;
    RequestQueue requestQueue;
    progressDialog progress;
    Click_MechnicalBirth itemClick ;
    /**
     * Form snapshot copied from the EditTexts when the done button passes validation and later
     * sent by pay; valueCharge instead holds the provider amount from the inquiry response.
     */
    String valueCh,valueCharge , valueNum , valueName , valueGov , valueNationaID,valueMotherName,valueBirthDate;
    /**
     * Sent as ServiceId in the inquiry request; pay does not send it.
     */
    String ServiceID = "18";
    double Fees = 0.0 ;
    Button sendRequest  ;
    /**
     * Amounts kept exactly as the strings in the inquiry response; pay sends Commision and
     * TotalAmount, and both receipt methods print TotalAmount.
     */
    String Commision , ServiceCost , TotalAmount ;
    TextView txt_bill , txt_serviceCost,txt_commision , txt_totalCost ;
    Dialog myDialog ;
    /**
     * Fixed Arabic captions filled in by assign and drawn on the Bluetooth receipt; date and time
     * here hold labels, not the current values.
     */
    String date , time , ph , totalach,air,header,clientName;
    String userID , token , Tag = "Fragment first birth";
    /**
     * type holds the printer kind read in assign and decides which receipt path pay takes after a
     * successful payment.
     */
    SharedPreferences preferences;  String type ;
    Locale locale ;

    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private String[] dialogList;
    /**
     * bD, address and name are parallel arrays capped at 10 entries; printProcess fills them so
     * that the position picked in the device dialog indexes the same device in each.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address= new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name= new String[10];
    private PrintGraphics pg ;

    /**
     * Language is applied before inflating so the layout's resources resolve in the stored
     * language; init must run before onClick because the listeners are attached to views that init
     * looks up.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_first_birth, container, false);
        init(v);
        onClick();
        return v;
    }
    /**
     * Wires the date picker, the toolbar back arrow and the done button; nothing goes to the
     * server until done passes validation.
     */
    private void onClick() {
        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on a previously chosen date.
                final Calendar cldr = Calendar.getInstance();
                int myear = cldr.get(Calendar.YEAR);
                int mMonth = cldr.get(Calendar.MONTH);
                int mDay = cldr.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                            {
                                // DatePicker months are zero-based and the int addition happens
                                // before string concatenation, so picking 5 March 2001 gives 2+1 =
                                // 3 and the text "3/5/2001".
                                birthDate.setText(monthOfYear+1+"/"+dayOfMonth+"/"+year);
                                birthDate.setHint("");
                            }
                        }, myear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // itemClick is used without a null check, so setListener must have been called
                // before the back arrow is tapped.
                itemClick.clickBack_mechnicalBirth();
            }
        });



        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All six fields are required; the check uses isEmpty without trimming, so a field
                // holding only spaces passes.
                if (name_t.getText().toString().isEmpty() || nationalID.getText().toString().isEmpty() || gov.getText().toString().isEmpty()
                || birthDate.getText().toString().isEmpty() || motherName.getText().toString().isEmpty() || clientNum.getText().toString().isEmpty() ) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                } else {
                    // The progress dialog stays up until the inquiry's response or error handler
                    // hides it.
                    progress.ShowProgressDialog(false);
                    valueName = name_t.getText().toString() ;
                    valueBirthDate = birthDate.getText().toString() ;
                    valueMotherName = motherName.getText().toString() ;
                    valueGov = gov.getText().toString() ;
                    valueNum = clientNum.getText().toString() ;
                    valueNationaID = nationalID.getText().toString() ;
                    valueMotherName = motherName.getText().toString() ;

                    inquiry();
                }

            }
        });
    }

    /**
     * Posts the agent credentials and service id for the fee inquiry, and on success builds the
     * cost dialog whose send button leads to pay.
     */
    private void inquiry() {
        JSONObject params = new JSONObject();
        // A JSONException here is only printed, so the request is still sent with whatever keys
        // were put.
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The agent id, token and service id all come from assign().
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.epay-service.example//api/v2/InqueryMobServices/GetInvoce",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response" , response.toString());

                            String res = response.getString("Response");
                            // Only the exact strings Success and Error are handled; any other
                            // Response value does nothing here and leaves the progress dialog
                            // showing.
                            if (res.equals("Success")){
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // getBoolean throws JSONException if the key is missing, which
                                // skips the dialog and leaves the progress dialog up.
                                Boolean balancePayable = response.getBoolean("BalancePayable");
                                myDialog = new Dialog(getActivity());
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                                txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                                txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                                txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                                txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                                sendRequest  = (Button) myDialog.findViewById(R.id.passport_send);
                                txt_bill .setText(valueCharge);
                                txt_commision .setText(Commision);
                                txt_serviceCost .setText(ServiceCost);
                                txt_totalCost .setText(TotalAmount);

                                myDialog.show();
                                // The send button shows only when the server marks the balance
                                // payable; otherwise the dialog only displays the costs.
                                if (!balancePayable){
                                    sendRequest .setVisibility(View.GONE);
                                }else{
                                    sendRequest .setVisibility(View.VISIBLE);
                                }

                                sendRequest .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The connectivity check runs on each tap. Offline, the
                                        // dialog stays open with the button still enabled.
                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            // Disabling the button and dismissing the dialog
                                            // before pay stops a second tap from sending another
                                            // payment for the same inquiry.
                                            sendRequest .setEnabled(false);
                                            progress.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            // The payment reuses the commission and end-user total
                                            // from this inquiry response rather than recomputing
                                            // them.
                                            pay(Commision,TotalAmount);
                                        }else {
                                            Toast.makeText(getActivity(),getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                                progress.HideProgressDialog();
                            }else if (res.equals("Error")) {
                                String msg = response.getString("Message");
                                String err_secret_key = "Invalied SecretKey";
                                // The message is compared verbatim. On a match, the stored token
                                // and user id are overwritten with "x", credit is set to "0" and
                                // Login is started, so later requests carry the replaced values.
                                if (msg.equals(err_secret_key)) {
                                    preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent i = new Intent(getActivity(), Login.class);
                                    startActivity(i);
                                }else {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                // Matching uses exact class equality, so any subclass of TimeoutError or
                // ServerError falls through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // 30-second timeout with a negative retry count, so Volley sends the request once and
        // reports a timeout instead of resending it.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts the form snapshot together with the inquiry's commission and total, then prints the
     * receipt on the configured printer if the payment succeeds.
     */
    private void pay(String commision, String totalAmount) {

        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("CustomerName", valueName);
            params.put("NationalNumber", valueNationaID);
            params.put("Commission", commision);
            // ActualAmount carries the EndUserPay value from the inquiry, passed in as
            // totalAmount.
            params.put("ActualAmount", totalAmount);
            params.put("DateOfBirth", valueBirthDate);
            params.put("MotherName", valueMotherName);
            params.put("Gov", valueGov);
            params.put("Phone", valueNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.epay-service.example//api/PaymentMobServices/ExtractFirstBirthCertificate",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** reponse" , response.toString());
                            String res = response.getString("Response");
                            if (res.equals("Success")){
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                // Only "wireless" and "bluetooth" print; any other stored printer
                                // type ends after the success toast with no receipt.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                }else if (type.equals("bluetooth")){
                                    printProcess();
                                }

                            }else if (res.equals("Error")) {
                                String msg = response.getString("Message");
                                String err_secret_key = "Invalied SecretKey";
                                if (msg.equals(err_secret_key)) {
                                    preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken","x").apply();
                                    preferences.edit().putString("userid","x").apply();
                                    preferences.edit().putString("credit","0").apply();
                                    Intent i = new Intent(getActivity(), Login.class);
                                    startActivity(i);
                                }else {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    // On a server error the send button is made clickable again;
                                    // the cost dialog was already dismissed before pay ran.
                                    sendRequest .setClickable(true);

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** json err" , e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err" , error.toString());
                progress.HideProgressDialog();
                // Network failures get the same handling as the inquiry's error listener, with the
                // send button made clickable again first.
                sendRequest .setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect),
                            Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try),
                            Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same single-attempt policy as the inquiry but with a 50-second timeout, so a slow
        // payment call is not sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                -1,
                0.0f));

        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Registers the host callback used by the toolbar back arrow; it must be set before the user
     * can tap back.
     */
    public void setListener(Click_MechnicalBirth itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Looks up the form views and then calls assign, which needs toolbar to be set already because
     * it sets the navigation icon.
     */
    public void init(View v) {
        toolbar = (Toolbar) v.findViewById(R.id.toolbar_first_birth);
        nationalID = (EditText) v.findViewById(R.id.nationalD_in_firstBirth);
        name_t = (EditText) v.findViewById(R.id.name_in_firstBirth);
        birthDate = (EditText) v.findViewById(R.id.date_in_firstBirth);
        gov = (EditText) v.findViewById(R.id.gov_in_firstBirth);
        done = (Button) v.findViewById(R.id.pay_in_firstBirth);
       motherName = (EditText) v.findViewById(R.id.mothername_In_firstBirth);
       clientNum = (EditText) v.findViewById(R.id.clientNum_in_firstBirth);

        assign();
    }





    /**
     * Creates the progress helper and request queue shared by inquiry and pay, picks the back
     * arrow direction, and loads credentials and printer type from preferences.
     */
    private void assign() {

        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        // Only the code "en" gets the left arrow; every other language code, including the default
        // "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
       air = "خدمات التنمية الأدارية" ;
        header = "النخبة للدفع الالكترونى";
        clientName = "اسم العميل";

        preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        // Without a stored choice, the printer type defaults to "wireless", so receipts go through
        // printReciept2.
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");


        // Both credentials default to "0" when nothing has been stored under userinfo.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        Log.e("***id***", userID);
    }

    /**
     * Sets both the JVM default locale and the resource configuration from the stored code, which
     * also affects formatting that uses the default locale elsewhere in the app.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Returns the stored key_lang value, or "ar" when none has been saved.
     */
    private String getLangCode() {
        SharedPreferences settings;
        settings = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return (settings.getString("key_lang","ar"));
    }


    /**
     * Obtained from Printer.getInstance() when the fragment is constructed; printReciept2 and
     * printPhoto use it.
     */
    Printer printer = Printer.getInstance();

    /**
     * Implemented by the host to handle the toolbar back arrow.
     */
    public static abstract interface Click_MechnicalBirth {
        void clickBack_mechnicalBirth();
    }
    /**
     * Collects up to 10 bonded Bluetooth devices whose names contain POS or Razy and shows them in
     * a pick list. Choosing one opens a BluetoothPrinter whose connection events come back through
     * mHandler, which prints the receipt.
     */
    public void printProcess() {
        int count = 0;
        progress.ShowProgressDialog(true);

        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();

            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();


            for (BluetoothDevice bt : pairedDevices) {

                bDevice = bt;
                // address is written for every bonded device, but count advances only on a name
                // match, so a non-matching device's entry is overwritten by the next device.
                address[count] = bDevice.getAddress();

                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;
                    count++;
                }
                // Stops at 10 because the arrays hold only 10 entries.
                if (count == 10)
                    break;
            }

        } catch (Exception e) {
            progress.HideProgressDialog();
        }

        // With no matching device an info dialog is shown and nothing is printed.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }

        dialogList = new String[count];

        for (int i = 0; i < count; i++)
            dialogList[i] = name[i];
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));

        // Cancelling the pick list hides the progress dialog that was shown at the start of this
        // method.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });

        builder.setItems(dialogList, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                try {

                    // The chosen index maps straight into name and bD because dialogList was
                    // copied from name in the same order.
                    if (name[which].contains("POS") || name[which].contains("Razy")) {

                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        // openConnection does not print by itself; printing starts when mHandler
                        // receives the connection message.
                        mPrinter.openConnection();

                    }

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Code 101 means the connection is open. The receipt is printed and the
                // connection close is posted to run 10 s later on the handler's thread, so the
                // screen stays responsive meanwhile. Every EditText in the activity window is
                // cleared at once, before the close, including this form.
                case 101:

                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);

                        findEdits((ViewGroup)getActivity().getWindow().getDecorView());

                    } catch (Exception ex) {
                        // A failure while printing or clearing is shown in a blocking info dialog,
                        // and the progress dialog is hidden.
                        Infodialog("خطأ :" + ex.getMessage());
                        progress.HideProgressDialog();
                    }
                    break;

                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // This code finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة",
                            Toast.LENGTH_LONG).show();

                    // This code starts Home on top of the current activity without finishing it.
                    Intent i  = new Intent(getActivity(), Home.class);
                    startActivity(i);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };
    /**
     * Shows a message that only its button can close because the dialog is not cancelable; it
     * replaces the alertDialog reference that the device list set.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                    }
                });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Walks the view tree depth first and blanks every EditText it finds. Containers are recursed
     * into before the EditText check, and an EditText is not a ViewGroup, so each one is reached
     * once.
     */
    public void findEdits(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);

            } else if (view instanceof EditText) {
                EditText edt = (EditText) view;
                edt.setText("");
            }
        }
    }
    /**
     * Draws the receipt into two images and sends both to the Bluetooth printer. It returns
     * "success" even when mPrinter is null and nothing is printed.
     */
    public String printReciept() {
        // The locals date and time hold the current values and shadow the caption fields, which is
        // why the captions are read as this.date and this.time.
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            // The canvas width is passed as 576; each drawText call takes an x and y position on
            // that canvas, with each row about 35 units below the last.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, time + "");
            pg.drawText(325, 235, this.time);
            pg.drawText(5, 270, date + "");
            pg.drawText(320, 270, this.date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(105,340,air);
            pg.drawText(90,375,"شهادة ميلاد أول مرة");

            pg.initPaint();
            pg.drawText(5, 425, name_t.getText().toString() + "");
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460, clientNum.getText().toString() + "");
            pg.drawText(290, 460, ph);
            pg.drawText(5, 495, TotalAmount + "");
            pg.drawText(270, 495, totalach);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 565, "خدمة العملاء");

            // The header and customer section go out as the first image; the footer with the
            // support phone is built on a fresh canvas and sent as a second image.
            mPrinter.printImage(pg.getCanvasImage());
            pg =new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125,35,Info.phone_print);
            pg.drawText(90,70,"www.epay-service.example");
            pg.drawText(100,105,"");
            pg.drawText(100,140,"");
            pg.drawText(100,175,"");

            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }
    /**
     * Locale.US keeps the date in ASCII digits as yyyy-MM-dd whatever default locale loadLanguage
     * set.
     */
    public  String GetCurrentDate(){
        Date date = new Date();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        return simpledateformat.format(date.getTime());
    }
    /**
     * 24-hour time formatted under Locale.US, so 2:05 pm prints as 14:05.
     */
    public  String GetCurrentTime(){
        Date date = new Date();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("HH:mm",Locale.US);
        return simpledateformat.format(date.getTime());
    }

    /**
     * Prints a text receipt on the built-in printer, but only when the paper status is 1 and the
     * voltage check passes; other status values skip the switch and return "success" without
     * printing.
     */
    private String printReciept2(){
        try {
            switch (printer.getPaperStatus()) {
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
                case 1:
                    // A failed voltage check returns "Low baterry" before anything is printed.
                    if (printer.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time= GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        printer.printText("  "+"شهادة ميلاد أول مرة",true);
                        printer.printText("  ",true);
                        printer.printText(" تكلفة الخدمة : " + TotalAmount,true);
                        printer.printText(" رقم التليفون : " + clientNum.getText().toString(),true);
                        printer.printText("--------------------------------" ,true);
                        printer.printText("الوقت                       "+time,true);
                        printer.printText("التاريخ                 "+date ,true);
                        printer.printText("--------------------------------" ,true);

                        printer.printText("             خدمة العملاء",true);
                        // The phone and web lines are passed through reverse, so their bytes go to
                        // the printer in reverse order.
                        printer.printText("           " + reverse(Info.phone_print),true);
                        printer.printText("         " + reverse("www.epay-service.example"),true);
                        printer.printText("",true);
                        printer.printText("",true);
                        printer.printText("",true);
                        break;


                    } else {
                        return "Low baterry";
                    }

            }
        }catch (Exception e){
            // Any exception from the printer is only logged, and the method then returns
            // "success".
            Log.e("**err" , e.toString());
        }
        return "success";
    }

    // Reverses the order of the string's bytes.
    public String reverse(String input) {
        // getBytes uses the platform default charset, and new String decodes the reversed bytes
        // with that same charset.
        byte[] strAsByteArray = input.getBytes();
        byte[] result = new byte[strAsByteArray.length];

        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] = strAsByteArray[strAsByteArray.length - (i + 1)];
        }
        return new String(result);
    }
    /**
     * Decodes a drawable and sends it to the built-in printer as a raster command with the
     * bitmap's own width and height; a missing bitmap or any exception is only logged.
     */
    public void printPhoto(int img) {

        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp!=null){
                // Utils.decodeBitmap turns the bitmap into the byte command that
                // printer.printImage expects along with the dimensions.
                byte[] command = Utils.decodeBitmap(bmp);
                int size = bmp.getHeight();
                int width = bmp.getWidth();

                printer.printImage(command, width,size);
            } else{
                Log.e("Print Photo error", "the file isn't exists");
            }

        }catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

}
