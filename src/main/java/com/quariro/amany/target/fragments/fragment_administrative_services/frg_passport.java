/*
 * Collects a customer's name, national ID and profession for a passport service, asks a payment
 * server for the cost, lets the agent confirm payment, and prints a receipt. Tapping done calls
 * getInvoice, whose success response fills shared fields (valueCharge, ServiceCost, Commision,
 * TotalAmount) and opens a cost dialog; its send button calls payService with those values and the
 * form fields captured earlier. After a successful payment, the printerType preference picks the
 * receipt path: printReciept2 prints on the device's own printer through the Printer singleton,
 * while printProcess lets the agent pick a paired Bluetooth printer, and mHandler prints with
 * printReciept once that connection reports success. Both requests carry the stored agent id and
 * secret key, and a rejected key overwrites them and opens the login screen.
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_passport extends Fragment {
    Toolbar toolbar;
    Spinner spinner_passport;
    EditText name_t, nationaID, profession;
    Button done_passport;
    String nationalNumber, jobName, Name;
    SharedPreferences preferences;
    String token, userID;
    /**
     * Fixed service id, sent in both the invoice request and the payment request.
     */
    String ServiceID = "11";
    /**
     * Passport type taken from the spinner: the selected item id plus one, later sent as text.
     */
    int chooseID;
    Click_passport itemClick;
    RequestQueue requestQueue;
    Dialog myDialog;
    TextView txt_bill, txt_serviceCost, txt_commision, txt_totalCost;
    /**
     * Copied from the invoice response; payService and both receipt methods read them later, so
     * they only hold values after a successful getInvoice.
     */
    String valueCharge, ServiceCost, Commision;
    String TotalAmount;
    Button sendRequest;
    progressDialog progress;
    double Fees = 0;

    //=====================Printer===============
    private AlertDialog alertDialog;
    /**
     * bD, name and address are parallel arrays of ten slots filled by printProcess; the pick-list
     * index selects into bD and name.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] name = new String[10];
    private String[] address = new String[10];
    private PrintGraphics pg;
    private BluetoothPrinter mPrinter = null;
    private BluetoothDevice bDevice;
    private BluetoothAdapter bAdapter;
    private String[] dialogList;
    /**
     * Singleton used for the device's own printer by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Label texts set in assign and drawn beside their values on the Bluetooth receipt.
     */
    String header, air, ph, valueCh, totalach, date, time, clientName, SenderTransaction;
    double amount;
    //============================================
    String Tag = "Fragment Passport";
    Locale locale;
    String type;

    /**
     * Receives the Bluetooth printer's connection events, because printProcess passes it to
     * BluetoothPrinter.setHandler; the no-argument Handler binds to the looper of the thread that
     * constructs the fragment, so the UI work below runs there.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // connecting
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101: // connected
                    // On connect the receipt is printed, then the connection close is posted to run
                    // ten seconds later, so the printer has time to take the data; the screen stays
                    // responsive for that whole time.
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Clears every EditText in the whole activity window, not only this
                        // fragment's form, and only after printReciept has read the name field.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());


                    } catch (Exception e1) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102: // connection failed
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // On a failed connection the hosting activity is closed instead of returning
                    // to the form.
                    getActivity().finish();
                    break;
                case 103: // connection lost
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // A dropped connection opens the result screen with keyR "13" and the
                    // clear-top and clear-task flags, the same screen printReciept2 opens.
                    Intent resultIntent = new Intent(getActivity(), Result.class);
                    resultIntent.putExtra("keyR", "13");
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(resultIntent);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The stored language is applied before inflating, so the layout and this fragment's
        // resources use that locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_passport, container, false);
        init(view);
        onClick();
        return view;
    }

    /**
     * Binds the form views; assign has to run after these lookups because it sets the spinner
     * adapter and toolbar icon on them.
     */
    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_password);
        spinner_passport = view.findViewById(R.id.spinner_passport);
        name_t = view.findViewById(R.id.name_in_passport);
        nationaID = view.findViewById(R.id.national_id_passport);
        profession = view.findViewById(R.id.profession_passport);
        done_passport = view.findViewById(R.id.done_passport);
        assign();
    }

    /**
     * Sets up everything that does not depend on input: the progress dialog, one Volley queue
     * reused by both requests, the receipt labels, the stored credentials (defaulting to "0"), the
     * printer type (defaulting to "wireless") and the two spinner entries.
     */
    private void assign() {
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());

        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        clientName = "اسم العميل";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "تارجت للدفع الالكترونى";

        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        SharedPreferences preferences1 = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        String key = "printerType";
        type = preferences1.getString(key, "wireless");

        List<String> passport = new ArrayList<>();
        passport.add(getResources().getString(R.string.passport_cairo));
        passport.add(getResources().getString(R.string.passport_alex));

        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity(), passport);
        spinner_passport.setAdapter(customSpinnerAdapter);

        // Only "en" gets the left-pointing back arrow; any other code, including the default "ar",
        // gets the right-pointing one.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    /**
     * The back arrow calls through itemClick, so setListener must have been called before it is
     * tapped.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_passport();

            }
        });

        done_passport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty; otherwise input is taken as typed, with no
                // trimming and no format check on the national ID.
                if (!name_t.getText().toString().isEmpty() && !nationaID.getText().toString().isEmpty() && !profession.getText().toString().isEmpty()) {
                    nationalNumber = nationaID.getText().toString();
                    jobName = profession.getText().toString();
                    Name = name_t.getText().toString();
                    // The selected item id is turned into text, parsed back to int and shifted by
                    // one, so an id of 0 is sent as passport type "1".
                    String ch = "" + spinner_passport.getSelectedItemId();
                    chooseID = Integer.parseInt(ch) + 1;
                    // The progress dialog stays up until one of getInvoice's callbacks hides it.
                    progress.ShowProgressDialog(false);
                    getInvoice(ServiceID, "" + chooseID);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Asks the server for the cost breakdown of ServiceID; passportType is not sent here, only
     * logged and carried into the send button's handler for payService.
     */
    private void getInvoice(String ServiceID, final String passportType) {
        Log.e("** passport", passportType);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        // Volley delivers both callbacks on the main thread, so they can build dialogs and toasts
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.paygate.example//api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    String res1 = response.getString("Response");
                    if (res1.equals("Success")) {
                        // getString throws when a key is missing, which the catch below handles by
                        // only hiding the progress dialog.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // When false, the send button is hidden, so the dialog only shows the cost
                        // and payment cannot start.
                        Boolean balancePayable = response.getBoolean("BalancePayable");
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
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

                        if (!balancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else {

                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Connectivity is checked first; when offline the dialog stays
                                // open and the button stays enabled.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling the button and dismissing the dialog before the
                                    // request means one tap sends one payment.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);

                                    myDialog.dismiss();

                                    // TotalAmount is sent as the actual amount together with the
                                    // commission, both exactly as the invoice returned them.
                                    payService(passportType, TotalAmount, Commision);
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        progress.HideProgressDialog();
                    } else if (res1.equals("Error")) {
                        String res2 = response.getString("Message");
                        // A rejected key overwrites the stored token and id with "x" and credit
                        // with "0", then opens the login screen.
                        if (res2.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), res2, Toast.LENGTH_SHORT).show();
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
                progress.HideProgressDialog();
                // Error classes are compared exactly, so a subclass of TimeoutError or ServerError
                // gets the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 20 second timeout; with -1 as the retry limit, DefaultRetryPolicy allows no second
        // attempt, so a timeout is reported at once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Submits the payment using the invoice amounts and the form fields captured when done was
     * tapped; on success the printer type preference chooses the receipt path.
     */
    private void payService(String passportType, final String actualAmount, final String commission) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
            jsonObject.put("PassportTybe", passportType);
            jsonObject.put("CustomerName", Name);
            jsonObject.put("NationalNumber", nationalNumber);
            jsonObject.put("JobTitle", jobName);
            jsonObject.put("ActualAmount", actualAmount);
            jsonObject.put("Commission", commission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.paygate.example//api/PaymentMobServices/Pay_Passport", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay", response.toString());
                try {
                    String responseService = response.getString("Response");
                    if (responseService.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        // Only the two known types print; any other stored value leaves the form
                        // on screen after the success toast, with no receipt and no result screen.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            // printProcess shows the progress dialog again while the agent picks a
                            // printer.
                            printProcess();
                        }
                    } else if (responseService.equals("Error")) {
                        String message = response.getString("Message");
                        // Same rejected-key handling as in getInvoice.
                        if (message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            // The cost dialog was already dismissed, so paying again means tapping
                            // done for a fresh invoice.
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                progress.HideProgressDialog();
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Payment gets a longer 50 second timeout with the same no-retry setting, so a slow
        // response does not cause a second payment request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * The host must call this before the toolbar back arrow is used.
     */
    public void setListener(Click_passport itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Callback the host implements to handle back navigation from this form.
     */
    public interface Click_passport {
        void clickBack_passport();
    }

    /**
     * Sets both the JVM default locale and the resource configuration from the stored code, so
     * default-locale formatting elsewhere follows it too.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the lang preferences and falls back to "ar" when it was never set.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String key_lang = "key_lang";
        return preferences.getString(key_lang, "ar");
    }

    //================================================Printer=========================================================================================
    public void printProcess() {

        // Lists up to ten paired Bluetooth devices whose names contain either of two fixed
        // substrings and shows them in a pick list; choosing one opens a connection whose progress
        // arrives at mHandler.
        progress.ShowProgressDialog(false);
        int count = 0;

        try {
            // With no Bluetooth adapter, getDefaultAdapter returns null and the next call throws;
            // the catch hides progress, count stays 0, and the no-devices dialog appears.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = bAdapter.getBondedDevices();

            for (BluetoothDevice device : devices) {

                //  --------define the device------------------
                bDevice = device;
                // address is written for every bonded device at the current slot, so a
                // non-matching device's address is overwritten by the next one; only name and bD
                // are read later.
                address[count] = bDevice.getAddress();
                // getName can return null, which throws here; the catch then ends the scan, and
                // any matches found so far are still listed.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[count] = bDevice.getName();
                    bD[count] = bDevice;

                    count++;

                }
                // Stops at ten because the three arrays have ten slots; further matches are
                // ignored.
                if (count == 10) {
                    break;
                }
            }


        } catch (Exception e1) {
            progress.HideProgressDialog();
        }
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();

        } else {
            // The pick list holds exactly the matches, so index which lines up with name and bD.
            dialogList = new String[count];
            for (int i = 0; i < dialogList.length; i++) {
                dialogList[i] = name[i];
            }

            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the pick list only hides progress; the payment has already gone through,
            // and no receipt is printed.
            builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    progress.HideProgressDialog();
                }
            });
            builder1.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //============= connect to selected printer==========================
                    try {
                        // Listed entries already passed this name test; the printer is set to the
                        // TIII type with GBK encoding and reports through mHandler, where case 101
                        // prints the receipt.
                        if (name[which].contains("POS") || name[which].contains("Razy")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();

                        }

                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();

                        progress.HideProgressDialog();
                    }

                }
            });
            alertDialog = builder1.create();
            alertDialog.show();
        }


    }

    // =============================== end printer===========
    public void Infodialog(String result) {
        // Shows a message that closes only with its button; the new dialog replaces whatever
        // alertDialog held, such as the pick list.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(result);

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
     * Walks the view tree depth first and clears each EditText; an EditText is not a ViewGroup, so
     * it is reached in the else branch.
     */
    public void findEdits(ViewGroup viewG) {
        int childCount = viewG.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = viewG.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                EditText e = (EditText) v;
                e.setText("");
            }
        }
    }


    /**
     * Draws the receipt on a 576-pixel-wide canvas in two images, body then footer. Label x
     * positions are tuned for right-aligned Arabic text.
     */
    public String printReciept() {

        String CurrentDate = GetCurrentDate();
        String CurrentTime = GetCurrentTime();

        // When no printer is connected nothing is drawn, yet "success" is still returned.
        if (mPrinter != null) {
            pg = new PrintGraphics();

            // After the header, lines step down 35 pixels (time at y 235, date at 270, divider at
            // 305); values start near x 5 and their labels sit to the right, near x 270 to 325.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);


            pg.initPaint();
            pg.drawText(5, 235, CurrentTime);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, CurrentDate);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");


            pg.initPaint2();
            pg.drawText(105, 340, air);
            pg.drawText(170, 375, "جواز سفر");


            pg.initPaint();
            // The name is read from the form at print time, so this must run before findEdits
            // clears it, as the order in case 101 ensures.
            pg.drawText(5, 425, "" + name_t.getText().toString());
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460, "" + valueCharge);
            pg.drawText(290, 460, valueCh);
            pg.drawText(5, 495, "" + TotalAmount);
            pg.drawText(270, 495, totalach);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 565, "خدمة العملاء");


            mPrinter.printImage(pg.getCanvasImage());
            // The footer is a fresh canvas, printed as its own image after the body.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // =================================footer =======================
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.paygate.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");


            mPrinter.printImage(pg.getCanvasImage());


        }


        return "success";

    }

    public String GetCurrentDate() {
        // Locale.US keeps the digits Western whatever default loadLanguage set; the pattern gives
        // a four-digit year, then two-digit month and day, joined by dashes.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date now = new Date();
        return sdf.format(now.getTime());

    }

    public String GetCurrentTime() {
        // 24-hour time with a dash, so 2:05 pm is printed as 14-05.
        final SimpleDateFormat sdf = new SimpleDateFormat("HH-mm", Locale.US);
        final Date now = new Date();
        return sdf.format(now.getTime());
    }

    //=============================================== New library printer==============================
    private String printReciept2() {
        // Prints only when getPaperStatus returns 1 and voltageCheck is true; status 0, status 2
        // or a failed voltage check returns a message string without printing and without opening
        // the result screen.
        try {
            // A status outside 0 to 2, or any exception (which is only logged), skips printing but
            // still reaches the result screen below.
            switch (p.getPaperStatus()) {
                case 0:
                    return "No paper";
                case 1:
                    if (p.voltageCheck() == true) ;
                    else return "Low baterry";
                    String CurrentDate = GetCurrentDate();
                    String CurrentTime = GetCurrentTime();
                    printPhoto(R.drawable.logo_machine);
                    // Lines are padded with leading spaces to place text across the paper.
                    p.printText("  " + "جواز سفر", true);
                    p.printText("  ", true);
                    p.printText(" تكلفة الخدمة : " + TotalAmount, true);
                    p.printText("--------------------------------", true);
                    p.printText("الوقت                       " + CurrentTime, true);
                    p.printText("التاريخ                 " + CurrentDate, true);
                    p.printText("--------------------------------", true);
                    p.printText("             خدمة العملاء", true);
                    // The phone number and the website line below are passed through reverse
                    // before printing.
                    p.printText("           " + reverse(Info.phone_print), true);
                    p.printText("         " + reverse("www.paygate.example"), true);
                    p.printText("", true);
                    p.printText("", true);
                    p.printText("", true);
                    break;
                case 2:
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }

        // show the result screen
        Intent resultIntent = new Intent(getActivity(), Result.class);
        // keyR "13" is the same value mHandler sends on a lost connection, so both receipt paths
        // end on the same result screen.
        resultIntent.putExtra("keyR", "13");
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(resultIntent);
        return "success";
    }

    /**
     * Encodes the string in the platform default charset, reverses the byte array and decodes it
     * again; for example "ab12" becomes "21ba".
     */
    public String reverse(String source) {
        int i;
        byte[] bs = source.getBytes();
        byte[] c = new byte[bs.length];

        for (i = 0; i < bs.length; i++)
            c[i] = bs[(bs.length - i - 1)];


        String result = new String(c);

        return result;

    }

    /**
     * Decodes a drawable into a Bitmap and passes the bytes from Utils.decodeBitmap, with the
     * bitmap's width and height, to the printer; a null bitmap or any exception is only logged, so
     * the receipt's text lines still print.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                p.printImage(command, w, h);
            } else {

                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
