/*
 * Collects a deceased person's name, mother's name, date of death, national ID and a client phone
 * number. It then asks the payments server for the fees of service 13 and, once the agent
 * confirms, pays for the certificate and prints a receipt. Control runs from the done button to
 * inquiry(), whose success reply builds a fee dialog whose send button calls pay(). pay() then
 * picks printReciept2() for the built-in printer or printProcess() for a paired Bluetooth printer,
 * according to the stored printer type. The agent id and secret key come from the userinfo
 * preferences and go with both requests, and an invalid-key error from either clears them and
 * opens Login.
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
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_mechnical_death extends Fragment {

    /**
     * Callback the host implements for the toolbar's back arrow; the arrow does nothing but call
     * it.
     */
    public interface Click_mech_death {
        void clickBack_ID_Alex();
    }

    /**
     * Set only through setListener; the back-arrow click calls it without a null check, so the
     * host must register before the user can tap back.
     */
    Click_mech_death itemClick;
    /**
     * Fee dialog built anew on each successful inquiry; its send button dismisses it before pay()
     * starts.
     */
    Dialog myDialog;

    //onCREATRVIEW//
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings resolve in the saved language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_mechnical_death, container, false);
        // init must run before onClick, since the listeners attach to views that init looks up,
        // and assign() already needs the toolbar.
        init(view);
        onClick();
        return view;
    }


    //CLick method//
    public void setListener(Click_mech_death itemClick) {
        this.itemClick = itemClick;
    }


    Toolbar toolbar;
    EditText name_t, motherName, date, nationalID, clientNum;
    Button done;


    /**
     * Sent as ServiceId in the inquiry body, so the fees returned are for this service.
     */
    String ServiceID = "13";

    double Fees = 0;
    SharedPreferences preferences;
    /**
     * token and userID come from preferences and go in every request body. ServiceCost, Commision
     * and TotalAmount are filled from the inquiry reply, and TotalAmount is printed on both kinds
     * of receipt.
     */
    String token, userID, type, TotalAmount, Commision, ServiceCost, SenderTransaction, ph;
    progressDialog progress;
    TextView txt_bill, txt_totalCost, txt_commision, txt_serviceCost;
    RequestQueue requestQueue;
    Locale locale;
    Button sendRequest;
    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * The first group are receipt labels set to Arabic text in assign(); valueName through
     * valueMotherName hold the form input copied when done is pressed.
     */
    String date_t, time, air, valueCharge, totalach, header,
            valueName, valueNationalID, valueDate, valueClientNum, Tag = "Fragment mechnical death",
            valueMotherName, valueCh, clientName;

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_mechnical_death);
        name_t = view.findViewById(R.id.name_deceased);
        motherName = view.findViewById(R.id.mother_deceased);
        date = view.findViewById(R.id.date_death);
        nationalID = view.findViewById(R.id.nationalID_deseased);
        clientNum = view.findViewById(R.id.clientNum_in_death);
        done = view.findViewById(R.id.done_death);

        assign();

    }

    /**
     * Token and user id default to "0" when nothing is stored, and the printer type defaults to
     * "wireless", which routes receipts to printReciept2(). The navigation arrow points left for
     * "en" and right for any other code, including the default "ar".
     */
    private void assign() {
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        SharedPreferences printerSharedPreferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = printerSharedPreferences.getString("printerType", "wireless");

        date_t = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "تارجت للدفع الالكترونى";
        clientName = "اسم العميل";
        if (getLangCode().equals("en")) toolbar.setNavigationIcon(R.drawable.left__arrow);
        else toolbar.setNavigationIcon(R.drawable.right__arrow);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_ID_Alex();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All five fields must be non-empty; no other format check is made, so the server
                // receives whatever text was typed.
                if (!name_t.getText().toString().isEmpty() && !motherName.getText().toString().isEmpty()
                        && !date.getText().toString().isEmpty() && !nationalID.getText().toString().isEmpty()
                        && !clientNum.getText().toString().isEmpty()) {
                    // This progress dialog stays up through the inquiry and is hidden by its
                    // response or error handler.
                    progress.ShowProgressDialog(false);
                    valueName = name_t.getText().toString();
                    valueNationalID = nationalID.getText().toString();
                    valueClientNum = clientNum.getText().toString();
                    valueDate = date.getText().toString();
                    valueMotherName = motherName.getText().toString();
                    inquiry();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                }
            }
        });

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date every time, not on the value already in the
                // field.
                final Calendar c = Calendar.getInstance();
                int myear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1: choosing 5 March 2024
                        // gives monthOfYear 2 and the text "3/5/2024", month first, which pay()
                        // later sends as DateOfDeath.
                        date.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                        date.setHint("");
                    }
                }, myear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

    }

    DatePickerDialog datePickerDialog;

    //  Inquiry Functions //
    private void inquiry() {
        // Only the credentials and the service id are sent; the form values are not part of this
        // request.
        JSONObject inquiryBody = new JSONObject();

        try {
            inquiryBody.put("AgentId", userID);
            inquiryBody.put("SecretKey", token);
            inquiryBody.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String inquiry_api = "https://www.payments-host.example//api/v2/InqueryMobServices/GetInvoce";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, inquiry_api, inquiryBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** response", response.toString());
                            // Response is compared with "Success" and "Error"; a missing key
                            // throws JSONException, which is only printed.
                            String flagOfInquiry = response.getString("Response");

                            if (flagOfInquiry.equals("Success")) {
                                // The four amounts are kept as the strings the server sent and
                                // shown unformatted; Commision and TotalAmount are later passed to
                                // pay().
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // org.json's getBoolean also accepts the strings "true" and
                                // "false"; when false the send button is hidden and the dialog
                                // only displays the fees.
                                Boolean balance = response.getBoolean("BalancePayable");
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


                                if (!balance) {
                                    sendRequest.setVisibility(View.GONE);
                                } else {
                                    sendRequest.setVisibility(View.VISIBLE);
                                }

                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Connectivity is checked at tap time; when offline the
                                        // dialog stays open so the agent can tap again.
                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            // Disabling the button before dismissing keeps a
                                            // second tap from sending a duplicate payment while
                                            // the first request is pending.
                                            sendRequest.setEnabled(false);
                                            progress.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            pay(Commision, TotalAmount);
                                        } else
                                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                                    }
                                });
                                // The inquiry's progress dialog is hidden only after the fee
                                // dialog is set up; the send button shows it again for pay().
                                progress.HideProgressDialog();

                            } else if (flagOfInquiry.equals("Error")) {
                                String errorMessage = response.getString("Message");
                                // This exact server message marks rejected credentials: the stored
                                // token and id become "x" and the credit "0" before Login starts,
                                // so later screens do not reuse them.
                                if (errorMessage.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent signIn = new Intent(getActivity(), Login.class);
                                    startActivity(signIn);
                                } else {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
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
                // Classes are compared exactly, so a subclass of TimeoutError or ServerError falls
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30-second timeout with a retry limit of -1: Volley retries only while the retries made
        // stay within the limit, so a timed-out inquiry is reported after one attempt instead of
        // being resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    //  Payment Api Function //
    private void pay(final String commission, final String totalAmount) {

        // Combines the stored credentials, the form values copied on done and the inquiry amounts;
        // ActualAmount carries the EndUserPay figure.
        JSONObject paymentBody = new JSONObject();
        try {
            paymentBody.put("AgentId", userID);
            paymentBody.put("SecretKey", token);
            paymentBody.put("CustomerName", valueName);
            paymentBody.put("NationalNumber", valueNationalID);
            paymentBody.put("Commission", commission);
            paymentBody.put("ActualAmount", totalAmount);
            paymentBody.put("DateOfDeath", valueDate);
            paymentBody.put("MotherName", valueMotherName);
            paymentBody.put("Phone", valueClientNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String payment_api = "https://www.payments-host.example//api/PaymentMobServices/ExtractMechanicalDeathCertificate";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, payment_api, paymentBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** reponse", response.toString());

                            String flagOfInquiry = response.getString("Response");

                            if (flagOfInquiry.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();

                                // Only the exact values "wireless" and "bluetooth" print; any
                                // other stored printer type completes the payment without a
                                // receipt.
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }
                            } else if (flagOfInquiry.equals("Error")) {
                                String errorMessage = response.getString("Message");
                                if (errorMessage.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent signIn = new Intent(getActivity(), Login.class);
                                    startActivity(signIn);
                                } else {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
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

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same single-attempt policy as the inquiry, with a longer 50-second timeout for the
        // payment call.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50 * 1000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    //    Methods For Language
    private void loadLanguage() {
        // The locale is set both as the JVM default and on the Resources of the host activity,
        // which this fragment uses, so strings loaded afterwards follow it.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Falls back to "ar" when no language was saved; getActivity() must be non-null, so this
        // works only while the fragment is attached.
        return getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar");
    }


    // Blutooth Printer //
    private PrintGraphics pg;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * Parallel arrays indexed in the order matching devices are found; their length of 10 is the
     * cap that stops the scan loop in printProcess().
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private String[] name = new String[10];
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private BluetoothPrinter mPrinter = null;
    private String[] dialogList;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment; the Bluetooth printer receives it through setHandler() in
     * printProcess().
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 100 to 103 are handled; any other code is ignored.
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // A failed connection hides the progress dialog and finishes the host activity.
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    getActivity().finish();
                    break;
                // On connect the receipt is printed, and the connection close is posted to run 10
                // seconds later. Meanwhile the handler's thread stays free for other work. Every
                // EditText in the window is cleared right away, before the close, for the next
                // customer.
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any exception from printing or clearing shows the paired-devices error
                        // and hides progress.
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();

                    }
                    break;
                // A dropped connection sends the user to Home.
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent signIn = new Intent(getActivity(), Home.class);
                    startActivity(signIn);
                    progress.HideProgressDialog();
                    break;
            }
        }

    };

    /**
     * Lists paired Bluetooth devices whose trimmed name contains "POS" or "Razy" and lets the user
     * pick one to connect to; the receipt is printed later, when mHandler gets code 101. Example:
     * bonded devices "POS-58", "Headset" and "Razy1" give deviceCount 2 and a list of "POS-58" and
     * "Razy1"; picking the second opens bD[1].
     */
    public void printProcess() {
        int deviceCount = 0;
        progress.ShowProgressDialog(false);
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Iterator<BluetoothDevice> iterator = bAdapter.getBondedDevices().iterator();
            // Collect up to 10 paired POS/Razy printers
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                bDevice = iterator.next();
                // address is written for every bonded device at the current slot, even a
                // non-matching one, and the next device overwrites it; only name and bD advance
                // with deviceCount.
                address[deviceCount] = bDevice.getAddress();
                if ((bDevice.getName().trim().contains("POS")) || (bDevice.getName().trim().contains("Razy"))) {
                    name[deviceCount] = bDevice.getName();
                    bD[deviceCount] = bDevice;
                    deviceCount++;
                }
            } while (deviceCount != 10);
        } catch (Exception e) {
            // An exception part way, such as a device with a null name or no Bluetooth adapter,
            // ends the scan but keeps the devices already collected.
            this.progress.HideProgressDialog();
        }
        // With no match the user is told and no connection is attempted.
        if (deviceCount == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        dialogList = new String[deviceCount];
        for (int i = 0; i < deviceCount; i++) {
            dialogList[i] = name[i];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Cancelling the chooser hides the progress dialog so the screen is not left blocked.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    if ((name[which].contains("POS")) || (name[which].contains("Razy"))) {
                        // Type, encoding and handler are set before openConnection() so that the
                        // connection's status messages reach mHandler.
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
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a message with one done button; it is not cancelable, so back or an outside tap cannot
     * close it. It reuses the alertDialog field, replacing any chooser dialog held there.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                });

        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);

        alertDialog.show();

    }

    /**
     * Walks the view tree depth-first and empties every EditText it finds; called on the decor
     * view, it clears all inputs in the window, including ones outside this fragment. For example,
     * a LinearLayout holding a TextView and a FrameLayout with an EditText recurses into the
     * FrameLayout and clears only the EditText.
     */
    public void findEdits(ViewGroup viewTree) {

        View view;
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            view = viewTree.getChildAt(i);
            if (view instanceof ViewGroup) findEdits((ViewGroup) view);
            else if (view instanceof EditText) ((TextView) view).setText("");
        }
    }

    /**
     * Draws the receipt as two images on a 576-pixel-wide canvas and sends each to the Bluetooth
     * printer; with no printer object it prints nothing and still returns "success".
     */
    public String printReciept() {
        // These locals shadow the date EditText and the time label field, so the label is reached
        // as this.time and the date label is date_t.
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();

            pg.drawText(110, 185, header);
            pg.initPaint();

            // Each value sits at x 5 with its label further right on the same line.
            pg.drawText(5, 235, time);
            pg.drawText(325, 235, this.time);

            pg.drawText(5, 270, date);
            pg.drawText(320, 270, date_t);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();

            pg.drawText(105, 340, air);
            pg.drawText(125, 375, "شهادة وفاة مميكنة");
            pg.initPaint();

            // Name and phone are read from the EditTexts at print time, not from the copied value
            // fields, so they must still hold text here; this is why the handler runs findEdits
            // only after printReciept.
            pg.drawText(5, 425, "" + name_t.getText().toString());
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460, "" + clientNum.getText().toString());
            pg.drawText(290, 460, ph);
            pg.drawText(5, 495, "" + TotalAmount);
            pg.drawText(270, 495, totalach);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.drawText(155, 565, "خدمة العملاء");

            mPrinter.printImage(pg.getCanvasImage());

            // A second image carries the customer-service phone and site lines.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.payments-host.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());
            return "success";
        }
        return "success";
    }

    /**
     * Locale.US keeps the output independent of the default locale that loadLanguage() sets, e.g.
     * "2024-03-05".
     */
    public String GetCurrentDate() {
        Date d = new Date();
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return s.format(d.getTime());
    }

    /**
     * 24-hour clock: 2:07 in the afternoon gives "14:07".
     */
    public String GetCurrentTime() {
        Date d = new Date();
        SimpleDateFormat s = new SimpleDateFormat("HH:mm", Locale.US);
        return s.format(d.getTime());
    }


    ////////////           wIRELESS PRINTER      /////////////////////////

    Printer p = Printer.getInstance();

    /**
     * Prints only when the paper status is 1 and the voltage check passes; status 0 or 2 returns
     * an error text, and any other status skips printing and returns "success". Exceptions are
     * logged and also end in "success", so the return value alone does not show that a receipt
     * came out.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
                case 1:
                    if (p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // The logo prints first, then the text lines in order.
                        printPhoto(R.drawable.logo_machine);

                        p.printText("  " + "شهادة وفاة مميكنة", true);
                        p.printText("  ", true);
                        p.printText(" تكلفة الخدمة : " + TotalAmount, true);
                        p.printText(" رقم التليفون : " + clientNum.getText().toString(), true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("--------------------------------", true);

                        p.printText("             خدمة العملاء", true);
                        // The phone and site strings are sent byte-reversed through reverse(); for
                        // plain ASCII, "0123" goes out as "3210".
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments-host.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        return "success";
    }

    /**
     * Decodes a drawable resource, converts it with Utils.decodeBitmap and sends the bytes along
     * with the bitmap's width and height. A resource that does not decode to a bitmap is only
     * logged, and nothing is printed.
     */
    public void printPhoto(final int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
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

    // Reverses the string byte by byte
    public String reverse(String source) {
        // getBytes() uses the platform default charset; for single-byte text this equals reversing
        // the characters, e.g. "abc" gives bytes 97, 98, 99 copied as 99, 98, 97, which reads
        // "cba".
        byte[] temp = source.getBytes();
        byte[] copy = new byte[temp.length];
        for (int i = 0; i < temp.length; i++) {
            copy[i] = temp[temp.length - i - 1];
        }
        return new String(copy);
    }
}
