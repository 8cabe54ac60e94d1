/*
 * Collects an applicant's details for a mechanized birth certificate, asks a remote service for
 * the fee quote, shows it in a dialog, then submits the payment and prints a receipt. onCreateView
 * applies the stored language, init binds the views and calls assign to load credentials, the
 * request queue and the printer type, and onClick wires the listeners. Done copies the form into
 * the value fields and calls inquiry; its success fills ServiceCost, Commision and TotalAmount and
 * opens the quote dialog, whose send button calls pay. A successful pay prints through the Printer
 * singleton (printReciept2) or through a chosen Bluetooth device, whose connection states reach
 * mHandler, which then calls printReciept. Both requests treat the "Invalied SecretKey" message by
 * wiping the stored credentials and opening Login.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must call setListener before the toolbar's back arrow is tapped, because the navigation
 * click calls itemClick directly.
 */
public class frg_mechnical_birth extends Fragment {
    Toolbar toolbar;
    EditText birthDate,motherName,nationalID,name_t ,clientNum ;
    /**
     * The value fields hold a snapshot of the form taken when Done is pressed, so pay sends what
     * was validated. ServiceCost, Commision and TotalAmount are filled by the inquiry response and
     * reused by pay and both receipts.
     */
    String valueName,valueClientNum,valueBirthDate,valueNationalID,valueCharge , valueMotherName
            ,ServiceCost,Commision,TotalAmount;
    SharedPreferences preferences;
    String token;
    Button sendRequest ;
    String userID;
    Dialog myDialog;
    TextView txt_bill, txt_commision,txt_serviceCost,txt_totalCost ;
    /**
     * Sent as ServiceId in the inquiry request only; pay does not include it.
     */
    String ServiceID = "20" ;
    double Fees = 0 ;
    String type ;
    DatePickerDialog datePickerDialog;
    /**
     * date, time, ph, valueCh, air, header, clientName and totalach are assigned fixed Arabic
     * labels in assign and drawn next to the values on the Bluetooth receipt.
     */
    String Tag="Fragment mechnical birth" , date ,time,ph,valueCh,air,header,clientName ,totalach;
    progressDialog progress;
    Button done ;
    RequestQueue requestQueue ;
    Click_MechnicalBirth2 itemClick ;
    Locale locale;


    /////////blutooth/////////
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD and name are parallel arrays filled at the same index by printProcess, so a picked list
     * position maps straight to its device. Their size of 10 is why printProcess stops after ten
     * matches.
     */
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    String SenderTransaction;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private AlertDialog alertDialog;
    private String[] dialogList;
    private String[] address = new String[10];
    /**
     * Stays null until a device is picked in printProcess; printReciept prints nothing while it is
     * null.
     */
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private PrintGraphics pg;

    /////////wireless/////////////
    Printer p = Printer.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before inflation so the layout's strings and direction come from the stored
        // language rather than the device default.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_mechnical_birth, container, false);
        // init must run before onClick, since onClick attaches listeners to toolbar, done and
        // birthDate, which init binds; assign also needs toolbar bound to set its icon.
        init(view);
        onClick();

        return view ;
    }

    /**
     * Reads the "userinfo" preferences, where "0" is the default when no user is stored. The
     * printer type defaults to "wireless"; a stored value that is neither "wireless" nor
     * "bluetooth" makes pay print nothing.
     */
    private void assign() {
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());

    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE) ;
    token = preferences.getString("usertoken", "0");
    userID = preferences.getString("userid", "0");
    type=getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType","wireless");



     // These labels are fixed strings and do not follow the app language chosen in loadLanguage.
     date = "التاريخ";
     time = "الوقت";
     ph = "رقم التليفون";
     valueCh = "سعر الخدمة";
     totalach = "اجمالي التكلفة";
     air = "خدمات التنمية الأدارية";
     header = "المثال للدفع الالكترونى";
     clientName = "اسم العميل" ;



        // English gets a left arrow and any other code, including the default "ar", gets a right
        // arrow, matching the reading direction.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                itemClick.clickBack_mechnicalBirth2();
            }
        });



        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five fields must be non-empty; the text is not trimmed, so a field holding
                // only spaces passes.
                if (!name_t.getText().toString().isEmpty()
                        && !nationalID.getText().toString().isEmpty()
                        && !birthDate.getText().toString().isEmpty()
                        && !motherName.getText().toString().isEmpty()
                        && !clientNum.getText().toString().isEmpty())
                {
                    // The progress dialog shown here stays up until a branch of inquiry's
                    // callbacks hides it.
                    progress.ShowProgressDialog(true);
                    valueName = name_t.getText().toString();
                    valueClientNum = clientNum.getText().toString();
                    valueBirthDate = birthDate.getText().toString();
                    valueMotherName = motherName.getText().toString();
                    valueNationalID = nationalID.getText().toString() ;

                    inquiry();

                }
                else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

                }



            }
        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on today's date every time, not on a previously chosen date.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR); // current year
                int month = c.get(Calendar.MONTH); // current month
                int day = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int yyyy, int mm,
                                                  int day) {

                                // DatePicker months are zero-based, hence the +1: picking day 5 of
                                // the third month of 2010 gives mm = 2 and the text "3/5/2010",
                                // with no zero padding. This text is later sent unchanged as
                                // DateOfBirth.
                                birthDate.setText((mm + 1) + "/" + day + "/" + yyyy);
                                birthDate.setHint("");
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });




    }

    /**
     * The quote request carries only the agent id, token and service id; none of the form values
     * are sent, so the quote depends on the agent and service alone.
     */
    private void inquiry() {

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            parameters.put("ServiceId", ServiceID);

        } catch (JSONException E) {
            E.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payservice.example//api/v2/InqueryMobServices/GetInvoce", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {


                    Log.e("** response", response.toString());
                    // Only "Success" and "Error" are handled; a missing key throws JSONException,
                    // which is only printed.
                    String Response = response.getString("Response");

                    if (Response.equals("Success")) {

                        // The amounts are kept as the strings the server returned and are shown
                        // and forwarded without formatting or arithmetic.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");

                        // When false, the send button is hidden and the dialog only displays the
                        // quote.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");

                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);


                        myDialog.show();
                        if (!BalancePayable) {
                            sendRequest.setVisibility(View.GONE);

                        } else {
                            sendRequest.setVisibility(View.VISIBLE);

                        }

                        // The listener is attached on every successful inquiry because a new
                        // Dialog and a new sendRequest button are created each time.
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                                {
                                    // Disabling the button blocks a second tap from starting a
                                    // second payment before the dialog closes.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    // Commission is sent as Commission and the EndUserPay value as
                                    // ActualAmount.
                                    pay(Commision,TotalAmount);



                                }
                                else
                                {
                                    Toast.makeText(getActivity(),getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();

                                }
                            }

                        });


                        progress.HideProgressDialog();


                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");


                        // The message is compared as an exact string. On a match the stored token
                        // and id are overwritten with "x" and credit with "0", each with its own
                        // apply, and the Login screen is started.
                        if (Message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent resultIntent = new Intent(getActivity(), Login.class);
                            startActivity(resultIntent);
                        } else {

                            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();

                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                progress.HideProgressDialog();


                // Exact class comparison means subclasses of TimeoutError or ServerError fall
                // through to the generic try-again message.
                if (e.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (e.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // 30-second timeout with a zero backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1,
                0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends the snapshot taken at Done together with the quote's commission and total. On success
     * the toast and the progress hide run before printing, so the user sees the payment result
     * even if printing fails.
     */
    private void pay(String commission , String actualAmount )
    {

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("AgentId", userID);
            parameters.put("SecretKey", token);
            parameters.put("CustomerName", valueName);
            parameters.put("NationalNumber", valueNationalID);
            parameters.put("Commission", commission);
            parameters.put("ActualAmount", actualAmount);
            parameters.put("DateOfBirth", valueBirthDate);
            parameters.put("MotherName", valueMotherName);
            parameters.put("Phone", valueClientNum);


        } catch (JSONException E) {
            E.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payservice.example//api/PaymentMobServices/ExtractMechanicalBirthCertificate", parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.e("** reponse",response.toString());
                    String Response = response.getString("Response");

                    if (Response.equals("Success")) {


                        Toast.makeText(getActivity(),getResources().getString(R.string.paiddone),Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        // The printer path is chosen from the stored type read in assign; the
                        // String results of the print methods are not used here.
                        if (type.equals("wireless")) {
                            printReciept2();

                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }



                    } else if(Response.equals("Error"))

                    {
                        String Message = response.getString("Message");

                        if (Message.equals("Invalied SecretKey"))
                        {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();


                            Intent resultIntent = new Intent(getActivity(), Login.class);
                            startActivity(resultIntent);
                        }

                        else {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            sendRequest.setClickable(true);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err",e.toString());


                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {

                progress.HideProgressDialog();

                if (e.getClass().equals(TimeoutError.class)) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (e.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }

            }
        });
        // The payment call waits up to 50 seconds, longer than the inquiry's 30.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0f));
        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Stores the callback used by the toolbar back arrow.
     */
    public void setListener(Click_MechnicalBirth2 itemClick) {
        this.itemClick=itemClick ;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_mechnical_birth);
        birthDate = view.findViewById(R.id.date_in_mech_birth);
        nationalID = view.findViewById(R.id.nationalID_in_mech_birth);
        name_t = view.findViewById(R.id.name_in_mech_birth);
        motherName = view.findViewById(R.id.motherName_in_mechnical_birth);
        clientNum = view.findViewById(R.id.clientNum_in_mechnical_birth);
        done = view.findViewById(R.id.done_mechnical_birth);

        assign();
    }



    /**
     * Sets the JVM default Locale as well as this fragment's resource configuration, so later
     * default-locale formatting follows the chosen language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;

        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads the "lang" preferences and falls back to "ar" when no language has been stored.
     */
    private String getLangCode() {
        SharedPreferences langPref = getActivity() .getSharedPreferences("lang", Context.MODE_PRIVATE);
        return langPref.getString("key_lang", "ar");
    }





    ///////////////////blutooth/////////////////
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The codes arrive from BluetoothPrinter after setHandler in printProcess: 100
            // connecting, 101 connected, 102 unable to connect, 103 connection lost.
            switch (msg.what) {
                case 100: // CONNECTING_STATE
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101: // CONNECTED_STATE
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt is printed only once the connection is reported open, since
                        // printing needs an open connection.
                        printReciept();
                        // The connection close is posted to run 10 s after printing, so the printer
                        // can take in the image while the screen stays responsive.

                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }


                        // Clears every EditText in the activity window after printing, resetting
                        // the form for the next customer. Any exception in this block shows the
                        // paired-device error dialog instead.
                        View rootView = getActivity().getWindow().getDecorView();
                        findEdits((ViewGroup) rootView);
                    } catch (Exception e) {

                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();

                    }
                    break;
                case 102: // UNABLE_TO_CONNECT
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection finishes the host activity, not just this fragment.
                    getActivity().finish();

                    break;
                case 103: // CONNECTION_LOST
                    Toast.makeText(getActivity(),"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    // A lost connection sends the user to Home.
                    Intent nextScreen = new Intent(getActivity(), Home.class);
                    startActivity(nextScreen);
                    progress.HideProgressDialog();

                    break;
            }
        }
    };
    /**
     * Lists bonded devices whose trimmed name contains "POS" or "Razy", up to ten. For example,
     * with three bonded devices where only the second matches, cntr ends at 1 and the dialog shows
     * one entry at index 0. Picking an entry opens the connection; its outcome comes back through
     * mHandler, not this method.
     */
    public void printProcess()
    {
        progress.ShowProgressDialog(true);
        int cntr = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();

            for (BluetoothDevice tmpDevice : bAdapter.getBondedDevices()) {
                bDevice = tmpDevice;
                address[cntr] = bDevice.getAddress();


                if(bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[cntr] = bDevice.getName();
                    bD[cntr] = bDevice;
                    cntr++;
                }
                // Ten matches fill bD and name completely, so the loop stops before indexing past
                // them.
                if (cntr == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.HideProgressDialog();

        }

        // Zero matches, including an exception thrown before any match, end with an info dialog
        // instead of a device list.
        if (cntr == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            dialogList = new String[cntr];
            for (int j = 0; j < cntr; j++) {
                // dialogList is copied from name in the same order, so the clicked item index also
                // indexes bD.
                dialogList[j] = name[j];
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();

                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        if(name[item].contains("POS") || name[item].contains("Razy")) {
                            mPrinter = new BluetoothPrinter(bD[item]);
                            // Print type and encoding are set before openConnection so they are in
                            // place when the connected state triggers printing.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();

                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }
    /**
     * The dialog cannot be dismissed by back or outside taps; only its button closes it.
     */
    public void Infodialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Walks the view tree depth-first: nested groups are searched recursively and every EditText
     * found is emptied.
     */
    public void findEdits(ViewGroup v) {

        int len = v.getChildCount();

        View c;

        for (int i = 0; i < len; i++) {

            c = v.getChildAt(i);

            if (c instanceof ViewGroup)
                findEdits((ViewGroup) c); //recall you function

            else if (c instanceof EditText) {

                ((EditText) c).setText("");
            }

        }
    }
    /**
     * Draws two images on 576-pixel-wide canvases and sends each to mPrinter: first the logo,
     * header, time, date, service title and customer lines with values on the left and labels on
     * the right, then the contact lines. Returns "success" whether or not mPrinter was set.
     */
    public String printReciept() {
        String ActuallyDate = GetCurrentDate();
        String ActuallyTime = GetCurrentTime();


        if(mPrinter != null)
        {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110 , 185 , header);
            pg.initPaint();
            pg.drawText(5 , 235 , ActuallyTime);
            pg.drawText(325 , 235 , time);
            pg.drawText(5 , 270 , ActuallyDate);
            pg.drawText(320 , 270 , date);
            // The dashed lines are separators drawn as ordinary text.
            pg.drawText(0 , 305 , "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(105, 340, air);
            pg.drawText(125, 375, "شهادة ميلاد مميكنة");
            pg.initPaint();
            // Name and phone are read from the live EditTexts at print time, while the total comes
            // from the quote.
            pg.drawText(5, 425, ""+name_t.getText().toString());
            pg.drawText(295, 425,clientName);

            pg.drawText(5 , 460 , ""+clientNum.getText().toString());
            pg.drawText(290 , 460 , ph);

            pg.drawText(5 , 495 , ""+TotalAmount);
            pg.drawText(270 , 495 , totalach);
            pg.drawText(0 , 530 , "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            pg.drawText(155 , 565 , "خدمة العملاء");


            // Each canvas is sent as its own image, so the receipt prints as two consecutive
            // blocks.
            mPrinter.printImage(pg.getCanvasImage());


            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();

            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payservice.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");



            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }
    /**
     * Locale.US keeps the digits Western even after loadLanguage changes the default locale; the
     * format is a four-digit year, month and day joined by hyphens.
     */
    public String GetCurrentDate()
    {       Date dt=new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(dt.getTime());
    }
    public String GetCurrentTime()
    {       Date dt=new Date();
        // 24-hour time with a hyphen, e.g. 14-05 for five past two in the afternoon.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH-mm", Locale.US);
        return dateFormat.format(dt.getTime());
    }
    /**
     * Implemented by the host to handle the toolbar's back navigation.
     */
    public  interface Click_MechnicalBirth2
    {
        void clickBack_mechnicalBirth2();
    }
    //////////////////////////WIRELESS//////////////////
    private String printReciept2() {

        // Branches on the printer's paper status: 0 returns "No paper", 2 returns "Printing
        // error", and 1 prints only if voltageCheck passes, otherwise it returns "Low baterry".
        // Any other status, or an exception (which is logged), ends with "success" without
        // printing.
        String ActuallyDate = GetCurrentDate();
        String ActuallyTime = GetCurrentTime();

        try {
            switch (p.getPaperStatus()) {

                case 0:

                    return "No paper";

                case 1:

                    if (p.voltageCheck()) {

                        // The logo is printed first, followed by the text lines in order.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("  " + "قيد ميلاد مميكن", true);
                        p.printText("  ", true);


                        p.printText(" تكلفة الخدمة : " + TotalAmount, true);
                        p.printText(" رقم التليفون : " + clientNum.getText().toString(), true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       " + ActuallyTime, true);
                        p.printText("التاريخ                 " + ActuallyDate, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and web address are passed through reverse before
                        // printing, which flips their byte order.
                        p.printText("           "+reverse(Info.phone_print), true);
                        p.printText("         "+reverse("www.payservice.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    } else
                        return "Low baterry";
                    break;

                case 2:
                    return "Printing error";
            }

        } catch (Exception e) {
            Log.e("**err",e.toString());

        }
        return "success";
    }
    /**
     * Reverses the string's bytes in the platform default charset and rebuilds a string from them,
     * e.g. "123" becomes "321".
     */
    public String reverse(String input)

    {
        byte[] inputinarray = input.getBytes();
        byte[] outputinarray = new byte[inputinarray.length];
        for (int i = 0; i < inputinarray.length; i++)
        {
            outputinarray[i] = inputinarray[(inputinarray.length-1) - i];
        }
        return new String(outputinarray);
    }
    public void printPhoto(int img) {
        try {
            // A resource id that does not decode to a bitmap gives null, which is logged instead
            // of printed.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if(bmp!=null){
                // Utils.decodeBitmap turns the bitmap into a command byte array, which is sent
                // with the bitmap's width and height.
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w=bmp.getWidth();
                p.printImage(command, w, h);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
