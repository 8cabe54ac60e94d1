/*
 * Collects names, mothers' names, national IDs, a phone number and a picked date for a
 * marriage-related administrative service, then runs a two-step exchange with a remote JSON API
 * and prints a receipt. Pressing done validates the form, snapshots it into the value* fields and
 * calls inquiry(), which posts agent credentials with the service id; on success a cost dialog is
 * shown whose send button calls pay() with the returned commission and total. A successful payment
 * prints on the built-in printer or on a paired Bluetooth printer, picked by the printerType
 * preference that assign() reads. The form snapshot and the amounts stored by inquiry are shared
 * state read later by pay and the receipt code, so the steps must run in that order. An "Invalied
 * SecretKey" error from either request clears the stored credentials and opens Login.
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
import com.android.volley.RetryPolicy;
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
 * The host must call setListener before the toolbar's navigation icon is tapped, because the back
 * handler calls itemClick directly.
 */
public class frg_mechnical_marriage extends Fragment {

    Toolbar toolbar;
    /**
     * date is an EditText used only as the display of the date picker; its hint, not its text,
     * tells the done check whether a date was picked.
     */
    EditText husbandName, husbandMother, nationalID_wife, nationalID_husband , wifeMother,
            wifeName, date, clientNum;
    Button done;
    SharedPreferences preferences;
    /**
     * The value* strings hold the form as it was when done passed validation, so pay sends those
     * values even if the fields change later. valueCh, ph and totalach are receipt captions set in
     * assign.
     */
    String token, userID, valueCharge, valueCh, ph, totalach, valueHusbandName, valueNationalIDHusband, valueWifeName,
            valueNationalIDWife, valueDate, valueWifeMother, valueHusbandMother, valueClientNum;
    DatePickerDialog datePickerDialog;
    RequestQueue requestQueue;
    Click_MechnicalMarriagr itemClick;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Button sendRequest;
    /**
     * ServiceCost, Commision and TotalAmount are filled from the inquiry response; air, header,
     * date_t, time and clientName are fixed captions set in assign.
     */
    String  ServiceCost, Commision, TotalAmount, air, header, date_t, time, clientName;
    String SenderTransaction;
    /**
     * Sent as ServiceId in the inquiry body only; pay does not send it.
     */
    String ServiceID = "19";
    double Fees = 0.0;
    Locale locale;
    progressDialog progress;
    String type;
    String Tag = "Fragment mechnical marriage";

    // Bluetooth printer selection
    private String[] dialogList;
    /**
     * bD, address and name share a fixed capacity of 10, which is why printProcess stops
     * collecting devices once its counter reaches 10.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    private PrintGraphics pg;

    // built-in printer
    Printer p = Printer.getInstance();




    /**
     * Implemented by the host to handle back navigation from this screen; registered through
     * setListener.
     */
    public interface Click_MechnicalMarriagr {
        void clickBack_mechnicalMarriage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflation so the layout's strings and drawables resolve in
        // the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_mechnical_marriage, container, false);
        // init binds the views and then calls assign, and onClick runs after both because its
        // listeners attach to those views and use the request queue and progress dialog.
        init(view);
        onClick();
        return view;
    }

    /**
     * Credentials default to "0" when absent and the printer type defaults to "wireless". The
     * toolbar arrow follows the language: left arrow for "en", right arrow for every other code,
     * including the default "ar".
     */
    private void assign() {
        requestQueue = Volley.newRequestQueue(getActivity());
        progress = new progressDialog(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // This local variable shadows the field, so the field keeps pointing at the "userinfo"
        // preferences.
        SharedPreferences preferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = preferences.getString("printerType", "wireless");

        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }
        // These captions are fixed Arabic strings used on the receipts whatever language is saved.
        date_t = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "نوفا للدفع الالكترونى";
        clientName = "اسم العميل";
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_mechnicalMarriage();
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date taken from the device calendar.
                final Calendar c = Calendar.getInstance();
                int myear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                // DatePicker months are zero-based, so monthOfYear 2 is shown as
                                // 3; the text is written month/day/year.
                                date.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" +
                                        year);
                                // Clearing the hint is the signal done relies on; before a pick
                                // the hint still equals the clickHere string and validation fails.
                                date.setHint("");

                            }
                        }, myear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All seven text fields must be non-empty and the date hint must differ from
                // clickHere; no length or digit check is made on the national IDs or phone.
                if (!husbandName.getText().toString().isEmpty()
                        && !husbandMother.getText().toString().isEmpty()
                        && !date.getHint().equals(getResources().getString(R.string.clickHere))
                        && !nationalID_husband.getText().toString().isEmpty()
                        && !clientNum.getText().toString().isEmpty()
                        && !wifeMother.getText().toString().isEmpty()
                        && !wifeName.getText().toString().isEmpty()
                        && !nationalID_wife.getText().toString().isEmpty()) {

                    // The progress dialog shown here is hidden by inquiry's response and error
                    // handlers.
                    progress.ShowProgressDialog(false);
                    valueHusbandName = husbandName.getText().toString();
                    valueNationalIDHusband = nationalID_husband.getText().toString();
                    valueWifeName = wifeName.getText().toString();
                    valueNationalIDWife = nationalID_wife.getText().toString();
                    valueDate = date.getText().toString();
                    valueWifeMother = wifeMother.getText().toString();
                    valueHusbandMother = husbandMother.getText().toString();
                    valueClientNum = clientNum.getText().toString();
                    inquiry();
                } else Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The request body carries only agent id, secret key and service id; the form values travel
     * later in pay.
     */
    private void inquiry() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.agent-pay.example//api/v2/InqueryMobServices/GetInvoce", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The whole response is logged, including amounts.
                            Log.e("** response", response.toString());
                            String resp = response.getString("Response");
                            // Only the exact strings "Success" and "Error" in the Response field
                            // are handled.
                            if (resp.equals("Success")) {
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // BalancePayable decides below whether the send button is offered
                                // at all.
                                Boolean Balance = response.getBoolean("BalancePayable");

                                // A new myDialog for every inquiry: requestWindowFeature must run
                                // before setContentView.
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
                                // When BalancePayable is false the send button is removed, so the
                                // dialog only shows costs and pay cannot be reached from it.
                                if (Balance == false) {
                                    sendRequest.setVisibility(View.GONE);
                                } else {
                                    sendRequest.setVisibility(View.VISIBLE);
                                }

                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            // The button is disabled before the dialog closes, so
                                            // a second tap cannot start another payment while the
                                            // first is running.
                                            sendRequest.setEnabled(false);
                                            progress.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            // The amounts passed are the ones from this inquiry's
                                            // response, held in the shared fields.
                                            pay(Commision, TotalAmount);
                                        } else Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // Reached only after the dialog is built and shown, so the spinner
                                // covers the whole build.
                                progress.HideProgressDialog();
                            }
                            else if (resp.equals("Error")) {
                                String msg = response.getString("Message");
                                // The message is compared with the server's exact spelling; any
                                // other error text is shown as a toast.
                                if (msg.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    // Stored credentials are replaced with "x" and credit with
                                    // "0", then Login is started.
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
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
                // Classes are compared exactly, so subclasses of TimeoutError or ServerError fall
                // through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        int socketTimeout = 30000;//30 seconds
        // A 30 s timeout, and a max retry count of -1 means Volley makes one attempt with no
        // retry; backoff 0.0 has no effect then.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        objectRequest.setRetryPolicy(policy);
        requestQueue.add(objectRequest);
    }

    /**
     * Sends the snapshot taken in done plus the amounts from inquiry; commision and totalAmount
     * are the Commission and EndUserPay values of that response.
     */
    private void pay( final String commision,final String totalAmount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("AgentId", userID);
            jsonObject.put("SecretKey", token);
            jsonObject.put("HusbandisName", valueHusbandName);
            jsonObject.put("TheNationalNumberOfTheHusband", valueNationalIDHusband);
            jsonObject.put("WifeisName", valueWifeName);
            jsonObject.put("TheNationalNumberOfTheWife", valueNationalIDWife);
            jsonObject.put("Phone", valueClientNum);
            jsonObject.put("Commission", commision);
            // The total the end user pays (EndUserPay) is sent under the ActualAmount key.
            jsonObject.put("ActualAmount", totalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.agent-pay.example//api/PaymentMobServices/ExtractFirstBirthCertificate", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** reponse", response.toString());
                            String resp = response.getString("Response");
                            if (resp.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                // The printer type comes from assign; any value other than
                                // "wireless" or "bluetooth" prints nothing after payment.
                                if (type.equals("wireless")){
                                    printReciept2();
                                }
                                else if (type.equals("bluetooth")){
                                    printProcess();
                                }
                            }
                            else if (resp.equals("Error")) {
                                String msg = response.getString("Message");
                                // Same credential reset as in inquiry, for an expired or rejected
                                // secret key.
                                if (msg.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent i = new Intent(getActivity(), Login.class);
                                    startActivity(i);
                                }else {
                                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    // sendRequest is the button of the dismissed cost dialog from
                                    // the latest inquiry.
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
                // The three error branches match inquiry's, so both requests show the same
                // messages for the same failure.
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }
                else
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

        // The payment call gets 50 s against the inquiry's 30 s, again with a single attempt.
        int socketTimeout = 50000;//50 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        objectRequest.setRetryPolicy(policy);
        requestQueue.add(objectRequest);
    }

    public void setListener(Click_MechnicalMarriagr listener) {
        // Stores the host callback used by the toolbar back button.
        itemClick = listener;
    }

    /**
     * Binds every input view by id and ends with assign, which must run after the toolbar is bound
     * because it sets its navigation icon.
     */
    private void init(View v) {
        toolbar = v.findViewById(R.id.toolbar_mechnical_marriage);
        husbandMother = v.findViewById(R.id.husbandMother);
        wifeMother = v.findViewById(R.id.wifeMother);
        husbandName = v.findViewById(R.id.husband_name_mar);
        wifeName = v.findViewById(R.id.wife_name_mar);
        nationalID_wife = v.findViewById(R.id.nationa_id_wife);
        nationalID_husband = v.findViewById(R.id.national_id_husband);
        clientNum = v.findViewById(R.id.clientNum_marr);
        date = v.findViewById(R.id.date_marriage);
        done = v.findViewById(R.id.pay_marriage);
        assign();
    }



    /**
     * Sets the JVM default locale and pushes it into the resource configuration, so it affects
     * resource lookups beyond this fragment.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Reads the saved language code, defaulting to "ar" when none is stored.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }



    // Lists paired Bluetooth printers and connects to the chosen one
    public void printProcess() {
        // The progress dialog stays up until a device is chosen, the picker is cancelled or an
        // error ends the flow.
        progress.ShowProgressDialog(true);
        int i = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // Only already-bonded devices are considered; no discovery is started here.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    bDevice = device;
                    address[i] = bDevice.getAddress();
                    // Only devices whose name contains "POS" or "Razy" are kept, and the counter i
                    // advances only on a match, so it equals the number of kept printers.
                    if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                        name[i] = bDevice.getName();
                        bD[i] = bDevice;
                        i++;
                    }
                    // Stopping at 10 keeps writes inside the 10-slot arrays.
                    if (i == 10)
                        break;
                }
            }
        } catch (Exception e) {
            // After an exception the method goes on to the count check, which shows the no-devices
            // dialog if nothing was kept.
            progress.HideProgressDialog();
        }
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }

        // dialogList copies the first i names in order, so the picker's which index points at the
        // same slot in name and bD.
        dialogList = new String[i];
        for (int j = 0; j < i; j++)
            dialogList[j] = name[j];

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the picker only hides the spinner; no printing happens.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        dialogBuilder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (name[which].contains("POS") || name[which].contains("Razy")) {
                        // openConnection reports its progress through mHandler; the receipt is
                        // printed only when the handler gets what 101.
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
        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; only its done button closes it. It
     * reuses the alertDialog field.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(message);
        builder1.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only shows a toast while the connection is being opened.
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();

                        // Prints first and clears the form afterwards, because printReciept reads
                        // the phone number straight from clientNum.
                        printReciept();
                        // The connection close is posted to run 10 s later, so the printer can
                        // drain its buffer. The UI stays responsive during that time.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // findEdits starts at the window's decor view, so it empties every
                        // EditText in the whole activity, not only this fragment's.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                // Hides the spinner and finishes the host activity.
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    getActivity().finish();
                    break;
                // Starts Home and hides the spinner.
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), Home.class);
                    startActivity(i);
                    progress.HideProgressDialog();
                    break;
                    }
        }
    };

    /**
     * Walks the view tree depth-first; an EditText is not a ViewGroup, so it is caught by the else
     * branch and emptied.
     */
    public void findEdits(ViewGroup viewgroup) {
        for (int i = 0, childCount = viewgroup.getChildCount(); i < childCount; ++i) {
            View v = viewgroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                ((EditText) v).setText("");
            }
        }
    }

    /**
     * Builds two images on a 576-pixel-wide canvas and sends each to the Bluetooth printer: the
     * main receipt, then a footer. It returns "success" even when mPrinter is null and nothing is
     * printed.
     */
    public  String printReciept() {
                String currentDate = GetCurrentDate();
                String currentTime = GetCurrentTime();

                if (mPrinter != null) {
                    pg = new PrintGraphics();
                    pg.initCanvas(576);
                    pg.initPaint();
                    // The negative y offset places the logo partly above the canvas top.
                    pg.drawImage(90f, -50f, getActivity(), R.drawable.logo_blutooth);

                    // initPaint2 switches to the second paint for heading lines and initPaint
                    // switches back for normal text; labels go on the right, values on the left.
                    pg.initPaint2();
                    pg.drawText(110f, 185, header);
                    pg.initPaint();

                    pg.drawText(5f, 235, currentTime);
                    pg.drawText(325f, 235, time);
                    pg.drawText(5f, 270, currentDate);
                    pg.drawText(320f, 270, date_t);
                    pg.drawText(0f, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

                    pg.initPaint2();
                    pg.drawText(105f, 340, air);
                    pg.drawText(125f, 375, "قيد زواج مميكن");
                    pg.initPaint();

                    // The phone number is read from the live field, not from valueClientNum, so it
                    // must run before findEdits clears the form.
                    pg.drawText(5f, 425, ""+clientNum.getText().toString() );
                    pg.drawText(290f,425,  ph);

                    pg.drawText(5f, 460, "" + TotalAmount);
                    pg.drawText(270f, 460, totalach);
                    pg.drawText(0f, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

                    pg.drawText(155f, 530, "خدمة العملاء");

                    mPrinter.printImage(pg.getCanvasImage());
                    // A fresh PrintGraphics starts a second canvas for the footer lines after the
                    // first image has been sent.
                    pg = new PrintGraphics();
                    pg.initCanvas(576);
                    pg.initPaint();
                    pg.drawText(125f, 35, Info.phone_print);
                    pg.drawText(90f, 70, "www.agent-pay.example");
                    pg.drawText(100f, 105, "");
                    pg.drawText(100f, 140, "");
                    pg.drawText(100f, 175, "");
                    mPrinter.printImage(pg.getCanvasImage());

                }
                return "success";
            }

    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat sdf;
        // Locale.US keeps the digits ASCII whatever default locale loadLanguage has set.
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date.getTime());
    }

    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat sdf;
        // HH gives a 24-hour clock, e.g. 14:05 rather than 2:05.
        sdf = new SimpleDateFormat("HH:mm", Locale.US);
        return sdf.format(date.getTime());
    }

    // Prints the receipt on the built-in printer
    private String printReciept2() {
        // The result strings are discarded by the caller in pay, so a missing paper, low voltage
        // or error status just means nothing is printed.
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    return "No paper";
                case 1:
                    // Printing goes ahead only when paper status is 1 and the voltage check
                    // passes.
                    if (p.voltageCheck()) {
                        String currentDate = GetCurrentDate();
                        String currentTime = GetCurrentTime();
                        // The logo is printed before the text lines.
                        printPhoto(R.drawable.logo_machine);

                        p.printText("  " + "قيد زواج مميكن", true);
                        p.printText("  ", true);
                        p.printText(" تكلفة الخدمة : "+TotalAmount, true);
                        p.printText(" رقم التليفون : "+clientNum.getText().toString(), true);
                        p.printText("--------------------------------", true);
                        // The runs of spaces pad each label so the value lands toward the right of
                        // the paper line.
                        p.printText("الوقت"+"                       "+currentTime, true);
                        p.printText("التاريخ"+"                 "+currentDate, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone and site lines are passed through reverse before printing.
                        p.printText("           "+reverse(Info.phone_print), true);
                        p.printText("         "+ reverse("www.agent-pay.example"), true);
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
            // An exception is only logged and the method still returns "success".
            Log.e("**err", e.toString());
        }
        return "success";
    }

    /**
     * Reverses the bytes of the string in the platform default charset and rebuilds a string from
     * them; for single-byte text this is plain reversal, e.g. "ab12" becomes "21ba".
     */
    public String reverse(String data){
        byte[] arr  = data.getBytes();
        byte[] arr2 = new byte[arr.length];
        for (int i=0;i<arr.length;i++)
            arr2[i] = arr[arr.length - i - 1];
        return new String (arr2);
    }

    /**
     * Decodes a drawable into a bitmap, turns it into printer command bytes with
     * Utils.decodeBitmap and sends them with the size. A missing or undecodable resource is only
     * logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                // After the swapped names the call below receives the bitmap's width first and its
                // height second.
                int WIDTH = mBitmap.getHeight();
                int HEIGHT = mBitmap.getWidth();
                p.printImage(command, HEIGHT, WIDTH);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }



}
