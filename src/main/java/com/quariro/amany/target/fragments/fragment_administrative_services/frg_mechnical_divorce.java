/*
 * Collects the husband and wife names, their national IDs, a date, a phone number and a
 * governorate, asks the server what service 14 will cost, and after the user confirms, posts the
 * payment and prints a receipt. The done button checks that all seven fields are filled, copies
 * them into the value fields and calls inquiry. When inquiry succeeds it shows a cost dialog whose
 * send button calls pay with the commission and the total. When pay succeeds, the stored printer
 * type chooses either the built-in printer path (printReciept2) or the Bluetooth path
 * (printProcess). In the Bluetooth path, connection events arrive at mHandler, and case 101 prints
 * the receipt.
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

/**
 * The host must call setListener before the toolbar's back arrow can be used, because that
 * listener calls itemClick directly. Both network calls send the agent id and token that assign
 * reads from the "userinfo" preferences.
 */
public class frg_mechnical_divorce extends Fragment {
    EditText wifeName, husbandName, nationalID_husband, nationalID_wife, date, clientNum, gov;
    Toolbar toolbar;
    Button done, sendRequest;
    RequestQueue requestQueue;
    progressDialog progress;
    SharedPreferences preferences;
    /**
     * The value fields hold a snapshot of the form, taken when done is tapped, and pay sends this
     * snapshot rather than the live field text. ServiceCost, Commision and TotalAmount hold the
     * amounts exactly as the inquiry response returned them, as strings.
     */
    String token, userID, valueWifeName, valueHusbandName, valueNationalHusband, valueNationalWife, valueDateDivorce, valuePhone, valueGov, valueCharge, ServiceCost, Commision, TotalAmount;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    DatePickerDialog datePickerDialog;
    Click_Mechnicaldivorce itemClick;
    /**
     * Sent as ServiceId in inquiry, so the server prices this service and no other.
     */
    String ServiceID = "14";
    double Fees = 0;
    String Tag = "Fragment mechnical divorce";
    private BluetoothAdapter bAdapter;
    /**
     * bD and name are parallel arrays filled at the same index by printProcess, which caps that
     * index at 10 to match their length.
     */
    private BluetoothDevice bD[] = new BluetoothDevice[10];
    private BluetoothDevice bDevice;
    private String address[] = new String[10];
    private String name[] = new String[10];
    private AlertDialog alertDialog;
    private String[] dialogList;
    private BluetoothPrinter mPrinter = null;
    Locale locale;
    String SenderTransaction;
    DecimalFormat dec = new DecimalFormat("#0.000");
    String ph;
    String valueCh;
    String totalach;
    String air;
    String clientName;
    String header;
    String time, date_t;
    private AlertDialog.Builder alert;

    /**
     * Lets the host activity decide what happens when the toolbar's navigation icon is tapped.
     */
    public interface Click_Mechnicaldivorce {
        void clickBack_mechnicalDivorce();
    }

    /**
     * loadLanguage runs before inflate so that the layout and its strings resolve in the stored
     * language.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_mechnical_divorce, container, false);
        init(v);
        onClick();
        return v;

    }

    public void setListener(Click_Mechnicaldivorce item) {
        this.itemClick = item;
    }

    /**
     * Must run before onClick, because onClick attaches listeners to the views found here.
     */
    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_divorce);
        husbandName = (EditText) v.findViewById(R.id.husband_name_in_divorce);
        wifeName = (EditText) v.findViewById(R.id.wifeName_in_Divorce);
        nationalID_wife = (EditText) v.findViewById(R.id.nationalID_wife_divorce);
        nationalID_husband = (EditText) v.findViewById(R.id.nationalID_husband_divorce);
        clientNum = (EditText) v.findViewById(R.id.client_num_in_divorse);
        date = (EditText) v.findViewById(R.id.date_in_divorce);
        done = (Button) v.findViewById(R.id.done_divorce);
        gov = (EditText) v.findViewById(R.id.gov_divorce);
        assign();
    }

    /**
     * Besides building the progress dialog and request queue, this fills the receipt labels that
     * printReciept draws next to each value. It reads the credentials with "0" as the default when
     * nothing is stored.
     */
    private void assign() {
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        date_t = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "مثال للدفع الالكترونى";
        clientName = "اسم العميل";
        // getLangCode falls back to "ar", so every code except "en" gets the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        SharedPreferences PrinterShared = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // After payment, "wireless" selects the built-in printer and "bluetooth" selects a paired
        // device; any other stored value prints nothing.
        type = PrinterShared.getString("printerType", "wireless");
    }

    private void onClick() {
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {

                                        // DatePicker months are zero-based, hence the +1. Picking
                                        // day 5 of the third month passes monthOfYear 2, so the
                                        // text starts "3/5/". The text is month first with no zero
                                        // padding, and it is sent to the server in that form.
                                        date.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                                        date.setHint("");

                                    }
                                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back navigation to whichever listener setListener stored.
                itemClick.clickBack_mechnicalDivorce();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so a field that holds only spaces passes. Any empty
                // field shows a toast and sends nothing.
                if (!husbandName.getText().toString().isEmpty()
                        && !wifeName.getText().toString().isEmpty()
                        && !nationalID_husband.getText().toString().isEmpty()
                        && !nationalID_wife.getText().toString().isEmpty()
                        && !date.getText().toString().isEmpty()
                        && !clientNum.getText().toString().isEmpty()
                        && !gov.getText().toString().isEmpty()) {
                    // Stays visible until one of inquiry's callbacks hides it.
                    progress.ShowProgressDialog(false);
                    valueWifeName = wifeName.getText().toString();
                    valueHusbandName = husbandName.getText().toString();
                    valueNationalHusband = nationalID_husband.getText().toString();
                    valueNationalWife = nationalID_wife.getText().toString();
                    valueGov = gov.getText().toString();
                    valueDateDivorce = date.getText().toString();
                    valuePhone = clientNum.getText().toString();
                    // inquiry sends no form data; the values copied above are used only once pay
                    // runs.
                    inquiry();

                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Asks the server for the invoice of ServiceID, sending only the agent id and token. The
     * response decides whether the user may pay at all.
     */
    private void inquiry() {
        final JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response", response.toString());
                    // A missing key makes getString or getBoolean throw, and the exception is
                    // handled by the catch at the end of this listener.
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // When this is false, the send button is hidden below, so the user can
                        // view the costs but cannot pay.
                        Boolean BalancePayable=response.getBoolean("BalancePayable");
                        // A new dialog is built for each successful inquiry, and sendRequest is
                        // rebound to that dialog's button.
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
                        if(!BalancePayable){
                            sendRequest.setVisibility(View.GONE);
                        }else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks connectivity before paying. Disabling the button stops a
                                // second tap from posting the payment again while the first
                                // request is running.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    // The commission and end-user total from the inquiry become
                                    // the "Commission" and "ActualAmount" fields of the payment
                                    // body.
                                    pay(Commision, TotalAmount);
                                } else
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                            }
                        });

                        // The inquiry's progress ends here. The send button shows the progress
                        // dialog again to cover the payment.
                        progress.HideProgressDialog();

                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        // The server's message is compared exactly as spelled. On a match, the
                        // token and user id are overwritten with "x", credit is set to "0", and
                        // Login is opened.
                        if (Message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), "" + Message, Toast.LENGTH_SHORT).show();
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
                // The class is compared exactly, so subclasses of these Volley errors fall through
                // to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // A 30-second timeout with maxNumRetries of -1 and no backoff means Volley never re-sends:
        // the first retry check, 0 <= -1, fails. A timeout is reported once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(request);
    }

    /**
     * Posts the snapshot taken when done was tapped, together with the amounts from the inquiry,
     * to the divorce payment endpoint.
     */
    private void pay(final String commission, final String actual) {
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("HusbandisName", valueHusbandName);
            object.put("WifeisName", valueWifeName);
            object.put("TheNationalNumberOfTheWife", valueNationalWife);
            object.put("TheNationalNumberOfTheHusband", valueNationalHusband);
            object.put("DateOfDivorce", valueDateDivorce);
            object.put("Gov", valueGov);
            object.put("Commission", commission);
            object.put("ActualAmount", actual);
            object.put("Phone", valuePhone);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/PaymentMobServices/ExtractPossibleDivorce", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** reponse", response.toString());
                    String Response = response.getString("Response");
                    // On success the progress dialog is hidden before printing. The Bluetooth path
                    // then shows it again while it searches for devices.
                    if (Response.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();

                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        if (Message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivity(i);
                        } else {

                            Toast.makeText(getActivity(), "" + Message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            sendRequest.setClickable(true);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** json err", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // The timeout is 50 seconds, again with no retries, so a slow payment is never posted
        // twice by Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(request);
    }

    /**
     * Sets the process-wide default locale and updates the resource configuration, so later
     * getString calls return the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads "key_lang" from the "lang" preferences and returns "ar" when it is unset. It needs the
     * fragment to be attached, because it calls getActivity.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    private PrintGraphics pg;
    String type;

    /**
     * Lists bonded devices whose trimmed name contains one of two name substrings, up to ten of
     * them, in a chooser. Choosing one opens a connection, and the result comes back as messages
     * to mHandler.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int counter = 0;
        int i = 0;
        try {

            // On a device without Bluetooth the adapter is null. The call below then throws, the
            // catch hides the progress dialog, counter stays 0, and the info dialog is shown.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bl : pairedDevices) {
                bDevice = bl;
                address[counter] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[counter] = bDevice.getName();
                    bD[counter] = bDevice;
                    counter++;
                    // Matches the array length: with twelve matching paired devices, only the
                    // first ten in set iteration order are listed.
                    if (counter == 10)
                        break;
                }

            }
        } catch (Exception e) {
            progress.HideProgressDialog();

        }
        if (counter == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            // Copies exactly counter names, so an item index in the chooser is also the index into
            // bD.
            dialogList = new String[counter];
            for (i = 0; i < counter; i++) {
                dialogList[i] = name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Dismissing the chooser without picking a device would otherwise leave the progress
            // dialog showing.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    try {
                        if (name[item].contains("POS") || name[item].contains("Razy")) {
                            // Configures the print type, encoding and handler before
                            // openConnection, because connection events are reported through that
                            // handler.
                            mPrinter = new BluetoothPrinter(bD[item]);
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
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * The dialog cannot be cancelled, so only its button closes it.
     */
    public void Infodialog(String message) {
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
     * Receives connection events from BluetoothPrinter: 100 means connecting, 101 connected, 102
     * failed and 103 disconnected.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent i;
            switch (msg.what) {

                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                // On connect the receipt prints, then the connection close is posted to run ten
                // seconds later so the printer can finish. The delayed close runs on the thread the
                // handler belongs to, which stays responsive meanwhile. Every EditText in the
                // window is cleared right away, before the close, for the next customer.
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);

                        }
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;

                // A failed connection also finishes the hosting activity, not just this fragment.
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    getActivity().finish();
                    break;
                // A disconnect opens Home as a new activity.
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    i = new Intent(getActivity(), Home.class);
                    startActivity(i);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Walks the view tree depth first and empties every EditText. A ViewGroup is recursed into
     * before the EditText check is reached.
     */
    public void findEdits(ViewGroup viewTree) {
        View child;
        for (int i = 0; i < viewTree.getChildCount(); ++i) {
            child = viewTree.getChildAt(i);
            if (child instanceof ViewGroup)
                findEdits((ViewGroup) child);
            else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }

        }
    }

    /**
     * Draws two 576-pixel-wide bitmaps and sends each one to mPrinter. Values are drawn at the
     * left edge and their labels further right on the same baseline, with rows spaced 35 pixels
     * apart. Nothing is printed when mPrinter is null, and "success" is returned either way.
     */
    public String printReciept() {
        String val2 = GetCurrentDate();
        String val3 = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, val3);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, val2);
            pg.drawText(320, 270, date_t);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.initPaint2();

            pg.drawText(105, 340, air);
            pg.drawText(125, 375, "قيد طلاق ممكين");


            pg.initPaint();
            // Reads the live phone field. In case 101 this runs before findEdits, so the field
            // still holds the customer's number.
            pg.drawText(5, 425, "" + clientNum.getText().toString());
            pg.drawText(290, 425, ph);
            // The end-user total from the inquiry, printed as received.
            pg.drawText(5, 460, "" + TotalAmount);
            pg.drawText(270, 460, totalach);


            pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 530, "خدمة العملاء");

            // The first image is the receipt body. The second holds the contact lines that follow
            // it.
            mPrinter.printImage(pg.getCanvasImage());

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");

            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }

    /**
     * Locale.US keeps the digits ASCII even after loadLanguage has set another default locale. The
     * result has the form yyyy-MM-dd.
     */
    public String GetCurrentDate() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        return ft.format(dNow.getTime()).toString();
    }

    /**
     * Uses a 24-hour clock: five past two in the afternoon prints as "14:05".
     */
    public String GetCurrentTime() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("HH:mm", Locale.US);

        return ft.format(dNow.getTime()).toString();
    }


    //* 2nd Printer *//
    Printer p = Printer.getInstance();
    /**
     * Checks the built-in printer before printing. Paper status 0 or 2 returns an error string
     * without printing, status 1 also needs voltageCheck to pass, and any other status returns
     * "success" without printing. pay ignores the returned string, and exceptions are only logged.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();
            switch (status) {
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
                case 1:
                    // When the voltage check fails, "Low baterry" is returned and nothing is
                    // printed.
                    if (p.voltageCheck()) {
                        // printing immage process
                        String val2 = GetCurrentDate();
                        String val3 = GetCurrentTime();

                        // The logo is sent first, as a raster image, before the text lines.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("  " + "قيد طلاق ممكين", true);
                        p.printText("  ", true);
                        p.printText(" تكلفة الخدمة : "+ TotalAmount , true);
                        p.printText(" رقم التليفون : "+ clientNum.getText().toString() , true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       "+val3, true);
                        p.printText("التاريخ                 "+val2, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone number and the address are passed through reverse before
                        // printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);

                        // Three empty lines advance the paper after the last line.
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                        return "success";
                    } else
                        return "Low baterry";

                default:
                    return "success";
            }


        } catch (Exception e) {
            Log.e("**err", e.toString());
        }

        return "success";
    }

    /**
     * Reverses the bytes of s in the platform's default charset. For single-byte characters this
     * reverses the character order, so "ab12" becomes "21ba".
     */
    public String reverse(String s) {
        byte[] c = s.getBytes();
        byte[] r = new byte[c.length];
        for (int i = 0; i < c.length; i++) {
            r[i] = c[c.length - i - 1];
        }
        return new String(r);
    }

    /**
     * Decodes a drawable resource into a Bitmap and converts it to printer command bytes with
     * Utils.decodeBitmap. It passes the bitmap's own width and height along with the bytes. A
     * resource that fails to decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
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


}
