/*
 * Runs a two-step national ID card request. The done button checks that the device is online and
 * that name, national ID and phone are filled, then POSTs an invoice inquiry whose reply fills a
 * cost dialog. When the reply marks the balance payable, the dialog's send button POSTs the
 * payment. On success a receipt goes to the built-in printer (printerType "wireless", the default)
 * or to a paired Bluetooth device picked from a list (printerType "bluetooth"). The Bluetooth path
 * continues asynchronously in mHandler, which prints once the connection reports back and then
 * blanks every EditText in the window.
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
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call setListener before the toolbar's back arrow can be tapped, because the navigation handler
 * calls itemClick directly.
 */
public class frg_nationa_idCard extends Fragment {


    EditText clientNum, txt_nationalID, name_t;
    Spinner spinner_nationalID;
    Toolbar toolbar;
    Button done;
    progressDialog progress;
    RequestQueue requestQueue;
    private AlertDialog alertDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Button sendRequest;
    Dialog myDialog;
    /**
     * Agent id and secret key are read from the "userinfo" preferences in assign and sent with
     * both requests; type selects the receipt path after a successful payment.
     */
    String token, userID, type;
    SharedPreferences preferences;
    double amount;
    String v_name, v_phone, v_nationalID;
    /**
     * Sent as ServiceId in the inquiry body; the payment request does not carry it.
     */
    String ServiceID = "21";
    /**
     * Selected spinner item id plus one, sent to the inquiry as the shipping value and later to
     * pay as Type.
     */
    int chooseID;
    String valueCh;
    /**
     * Arabic labels set in assign and drawn only on the Bluetooth receipt.
     */
    String date, time, ph, totalach, header, air, clientName;
    /**
     * Filled from a successful inquiry reply and read later by the send button, pay and both
     * receipt printers, so they always hold the latest inquiry's values.
     */
    String AmountInServiceProvider, ServiceCost, Commission, EndUserPay, SenderTransaction;
    Boolean BalancePayable;
    double Fees = 0;
    String Tag = "Fragment nationalID";
    /**
     * The three ten-slot arrays are filled in parallel by printProcess, which stops after ten
     * matching devices so no index exceeds 9.
     */
    private String[] address = new String[10];
    private String[] name = new String[10];
    private String[] dialogList;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private BluetoothDevice bluetoothDevices[] = new BluetoothDevice[10];
    Locale locale;
    /**
     * Implemented by the host so the toolbar's back arrow can hand navigation back to it.
     */
    public interface Click_NationalID {
        public void clickBack_NationalID();


    }

    Click_NationalID itemClick;

    public void setListener(Click_NationalID listener) {
        itemClick = listener;
    }

    /**
     * loadLanguage runs before inflation so the layout's strings resolve in the stored language
     * rather than the previous configuration.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        loadLanguage();
        View view = inflater.inflate(R.layout.frg_national_id_card, container, false);

        // init must come first because onClick attaches listeners to the toolbar and done button
        // that init looks up.
        init(view);
        onClick();

        return view;

    }

    /**
     * Binds the form views, then calls assign, which needs spinner_nationalID and toolbar already
     * set.
     */
    private void init(View view) {
        spinner_nationalID = (Spinner) view.findViewById(R.id.spinner_nationalID);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_national_IDCard);
        txt_nationalID = (EditText) view.findViewById(R.id.nationalID_in_national);
        clientNum = (EditText) view.findViewById(R.id.clientNum_in_national);
        name_t = (EditText) view.findViewById(R.id.name_in_national);
        done = (Button) view.findViewById(R.id.done_national);
        assign();
    }

    /**
     * Reads the agent's credentials with "0" as the default for each, and the printer type with
     * "wireless" as the default.
     */
    private void assign() {
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        SharedPreferences sh = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = sh.getString("printerType", "wireless");

        // Order matters: ordinary is added first and urgent second, and the click handler turns
        // the selected item id into the shipping value by adding one.
        ArrayList<String> array_spinner = new ArrayList<>();
        array_spinner.add(getResources().getString(R.string.nationalID_ordinary));
        array_spinner.add(getResources().getString(R.string.nationalID_urgent));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), array_spinner);
        //Setting the ArrayAdapter data on the Spinner.
        spinner_nationalID.setAdapter(adapter);
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "تارجت للدفع الالكترونى";
        clientName = "اسم العميل";
        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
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
                itemClick.clickBack_NationalID();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the fields, so an offline device shows the
                // no-internet toast even when the form is empty.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    // isEmpty is tested on the raw text, so a field holding only spaces counts as
                    // filled.
                    if ((!txt_nationalID.getText().toString().isEmpty()) && (!name_t.getText().toString().isEmpty()) && ((!clientNum.getText().toString().isEmpty()))) {
                        // The progress dialog shown here is hidden by the inquiry's success, error
                        // and JSON-failure paths.
                        progress.ShowProgressDialog(true);
                        // With item ids equal to positions, ordinary gives 0 + 1 = 1 and urgent
                        // gives 1 + 1 = 2, which is sent as "1" or "2".
                        chooseID = Integer.parseInt(spinner_nationalID.getSelectedItemId() + "") + 1;
                        v_name = name_t.getText().toString();
                        v_nationalID = txt_nationalID.getText().toString();
                        v_phone = clientNum.getText().toString();
                        // Name and national ID are kept in v_name and v_nationalID for the later
                        // payment; only the phone and shipping value go to the inquiry.
                        inquiry(ServiceID, v_phone, chooseID + "");


                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * POSTs the agent credentials, service id and phone on a new request queue, and on "Success"
     * shows the cost breakdown dialog that leads to pay.
     */
    private void inquiry(String ServiceID, String phoneNumber, String shipping_value) {
        RequestQueue requestQueue2 = Volley.newRequestQueue(getActivity());

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("ServiceId", ServiceID);
            parameter.put("Phone", phoneNumber);
            // CustomerPhone is always sent empty; the entered number travels as Phone.
            parameter.put("CustomerPhone", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
            Log.e("** err Json", e.toString());
        }

        // The shipping value is passed as a query parameter, while the rest of the data goes in
        // the JSON body.
        String url = "https://www.payments-portal.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping_value;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.e("** response inquiry", response.toString());
                    // getString throws JSONException when a key is missing, which skips to the
                    // catch below and hides the progress dialog.
                    String _response = response.getString("Response");
                    String _msg = response.getString("Message");

                    if (_response.equals("Success")) {
                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        BalancePayable = response.getBoolean("BalancePayable");

                        // A new dialog is built for each successful reply, and its views replace
                        // the fields that pay and the send button use.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(AmountInServiceProvider);
                        txt_commision.setText(Commission);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(EndUserPay);
                        myDialog.show();

                        // The dialog still shows the amounts when the balance is not payable, but
                        // without a send button the flow stops there.
                        if (!BalancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabled to stop a second tap from sending a duplicate
                                    // payment; pay makes it clickable again only for an error
                                    // other than the invalid-key message.
                                    sendRequest.setClickable(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();

                                    // Commission and EndUserPay come from this reply, and
                                    // shipping_value, "1" or "2", is passed on as the payment
                                    // Type.
                                    pay(Commission, EndUserPay, shipping_value);
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }


                            }
                        });
                        // The progress dialog is hidden while the cost dialog waits for the user.
                        progress.HideProgressDialog();
                    } else if (_response.equals("Error")) {

                        // The message must match exactly, including the trailing space; any other
                        // Error message is shown as a toast.
                        if (_msg.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                            // Replaces the token and id with "x" and the credit with "0" so the
                            // stored session no longer holds usable credentials.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            // Clearing the task keeps Back from returning to this screen after the
                            // login screen opens.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), _msg, Toast.LENGTH_LONG).show();
                        }
                        // A Response value other than "Success" or "Error" matches neither branch,
                        // so the progress dialog stays visible.
                        progress.HideProgressDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                    Log.e("** err Json", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                Log.e("** err inquiry", error.toString());

                // Errors are matched by exact class: TimeoutError shows notConnect, ServerError
                // shows err_try, and any other class, including subclasses of these two, shows
                // try_again.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 30-second timeout, a retry count of -1 and a zero backoff multiplier, so a failed
        // attempt is not retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue2.add(jsonObjectRequest);
    }

    /**
     * POSTs the payment using the name and national ID captured when done was tapped, and on
     * success prints a receipt by the stored printer type.
     */
    private void pay(String commission, String endUserPaY, String Type) {
        JSONObject parameter = new JSONObject();

        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("CustomerName", v_name);
            parameter.put("NationalNumber", v_nationalID);
            parameter.put("Commission", commission);
            parameter.put("ActualAmount", endUserPaY);
            parameter.put("Type", Type);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** err json", e.toString());
        }
        String url = "https://www.payments-portal.example//api/PaymentMobServices/ExtractNationalNumber";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response", response.toString());
                try {
                    String _response = response.getString("Response");

                    // The progress dialog is hidden before printing; a printerType other than
                    // "wireless" or "bluetooth" prints nothing.
                    if (_response.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();

                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (_response.equals("Error")) {

                        String err_msg = response.getString("Message");

                        // Unlike the inquiry, this check trims the message, so trailing spaces do
                        // not matter here. The progress dialog is not hidden on this branch.
                        if (err_msg.trim().equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", getActivity().MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), err_msg, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            // Lets the payment be sent again after a server-side refusal.
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    // A reply without Response leaves the progress dialog shown.
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("** err pay", error.toString());
                progress.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // 50-second timeout with no retry; this request uses the fragment's shared queue created
        // in assign.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sets the stored language as the default locale for the whole process and updates this
     * fragment's resources, so for "en" later getString calls return English text.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been stored.
     */
    private String getLangCode() {
        SharedPreferences sh = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sh.getString("key_lang", "ar");
    }



    //----------------------->> Printer thing start<<---------------------------

    public void printProcess() {

        // Lists paired Bluetooth devices whose names contain "POS" or "Razy" and opens a
        // connection to the one the user picks; printing then continues in mHandler.
        progress.ShowProgressDialog(true);
        int count = 0;
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth; the resulting
            // exception is caught, count stays 0 and the no-paired-devices dialog appears.
            bAdapter = BluetoothAdapter.getDefaultAdapter();

            for (BluetoothDevice bt : bAdapter.getBondedDevices()) {
                // address is written at the current count for each bonded device, so a device that
                // fails the name test is overwritten by the next one.
                address[count] = bt.getAddress();
                bDevice = bt;

                // A device whose name is null throws here, which ends the scan with the devices
                // counted so far.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[count] = bDevice.getName();
                    bluetoothDevices[count] = bDevice;
                    count++;
                }

                // Stops at ten to match the size of the three arrays.
                if (count == 10) {
                    break;
                }
            }
        } catch (Exception e) {

            progress.HideProgressDialog();
        }
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            // Only the first count names go to the dialog, so item index which lines up with name
            // and bluetoothDevices.
            dialogList = new String[count];
            for (int i = 0; i < count; i++) {
                dialogList[i] = name[i];
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(getResources().getString(R.string.pairedDevices));
            // Dismissing the list without choosing hides the progress dialog; choosing a device
            // leaves it up until mHandler reports.
            alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });
            alertDialogBuilder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (name[which].contains("POS") || name[which].contains("Razy")) {
                            // The connection result arrives later as a message to mHandler, which
                            // drives printing.
                            mPrinter = new BluetoothPrinter(bluetoothDevices[which]);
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
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
    /**
     * Bound to the thread that creates the fragment, so the printer's status messages run on it:
     * 101 prints and resets the form, 100 only shows a toast, 102 hides progress and finishes the
     * activity, and 103 opens Home.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // The receipt reads name_t and clientNum, so it must print before
                        // findEdits blanks them.
                        printReciept();
                        // The close is posted to the thread the handler is bound to and runs 10
                        // seconds later, giving the printer that time while the screen stays
                        // responsive.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Blanks every EditText in the activity window for the next customer.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any failure while printing or clearing shows the error dialog and hides
                        // the progress dialog.
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // This code finishes the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG)
                            .show();
                    Intent intent = new Intent(getActivity(), Home.class);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Shows a message that cannot be cancelled by Back or an outside tap; only its button closes
     * it. It reuses alertDialog, replacing the reference to the device list.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first, recursing into every ViewGroup and setting each EditText it
     * reaches to empty text.
     */
    public void findEdits(ViewGroup v) {
        View child;

        for (int i = 0; i <
                v.getChildCount(); ++i) {
            child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);

            } else if (child instanceof EditText) {
                ((EditText) child).setText("");

            }
        }
    }

    /**
     * Recreated for each image so the footer starts on a fresh canvas.
     */
    private PrintGraphics pg;
    private BluetoothPrinter mPrinter = null;

    /**
     * Draws the Bluetooth receipt as two images: the body with labels on the right and values on
     * the left, then a footer. It returns "success" even when no printer is connected and nothing
     * is printed.
     */
    public String printReciept() {

        String nn = GetCurrentDate();
        String tt = GetCurrentTime();

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // Body rows are spaced 35 apart, starting from the date and time rows at 235 and 270
            // down to the last line at 600.
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, tt);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, nn);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(115, 340, air);
            pg.drawText(120, 375, "بطاقة رقم قومى");
            pg.initPaint();
            // Name and phone are read from the live fields, while the amounts come from the latest
            // inquiry reply.
            pg.drawText(5, 425, "" + name_t.getText().toString());
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460, "" + clientNum.getText().toString());
            pg.drawText(290, 460, ph);
            pg.drawText(5, 495, "" + AmountInServiceProvider);
            pg.drawText(290, 495, valueCh);
            pg.drawText(5, 530, "" + EndUserPay);
            pg.drawText(270, 530, totalach);
            pg.drawText(0, 565, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 600, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // The second image holds the support phone and the web address.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments-portal.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");

            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }


    /**
     * Locale.US keeps the digits Western even after loadLanguage sets an Arabic default locale.
     */
    public String GetCurrentDate() {
        java.util.Date date_f = new java.util.Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date_f.getTime()).toString();
    }

    public String GetCurrentTime() {
        Date date = new Date();
        // Hours and minutes: at 14:30 it prints "14-30".
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm", Locale.US);
        return sdf.format(date.getTime());
    }

    //----------------------->> Printer thing end<<---------------------------
    //----------------------->> Wireless Printer thing start <<---------------------------

    Printer printer = Printer.getInstance();

    /**
     * Prints the short receipt on the built-in printer and returns a status string. Paper status 0
     * returns "No paper", 2 returns "Printing error", 1 with a failed voltage check returns "Low
     * baterry", and any other value or an exception returns "success" without printing.
     */
    private String printReciept2() {
        try {
            int ret = printer.getPaperStatus();
            switch (ret) {
                case 0:
                    return "No paper";
                case 1:
                    if (printer.voltageCheck()) {
                        String nn = GetCurrentDate();
                        String tt = GetCurrentTime();
                        // The logo prints first, then the text lines in order.
                        printPhoto(R.drawable.logo_machine);
                        printer.printText("  " + "بطاقة الرقم القومى", true);
                        printer.printText("  ", true);
                        printer.printText(" تكلفة الخدمة : " + EndUserPay, true);
                        printer.printText(" رقم التليفون : " + clientNum.getText().toString(), true);
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                       " + tt, true);
                        printer.printText("التاريخ                 " + nn, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("             " + "خدمة العملاء", true);
                        // The phone number and web address pass through reverse before printing,
                        // while the other text goes out unchanged.
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.payments-portal.example"), true);
                        // Three empty lines follow the last text line.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                        return "success";
                    }
                    return "Low baterry";
                case 2:
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        return "success";
    }

    /**
     * Reverses the byte order of s in the platform default charset and decodes the result with the
     * same charset, so "abc" becomes "cba".
     */
    public String reverse(String s) {
        byte[] bytes = s.getBytes();
        byte[] reverse = new byte[bytes.length];

        for (int i = 0; i < bytes.length; i++) {
            reverse[i] = bytes[bytes.length - i - 1];
        }

        return new String(reverse);
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and sends the bytes with the
     * bitmap's width and height. A resource that cannot be decoded yields null and is only logged.
     */
    public void printPhoto(int pathName) {
        try {

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), pathName);


            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                printer.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


}
