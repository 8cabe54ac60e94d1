/*
 * Pays a donation service and prints a receipt for it. The user enters an amount and a phone
 * number, and the screen asks the server for the invoice breakdown, then pays it. The fragment
 * arguments pick the service. For four service IDs they also fill a type spinner, and the chosen
 * value becomes the cType query parameter of the payment. A successful inquiry stores the amounts
 * in fields that payDonation sends back and the receipts print, so an inquiry must succeed before
 * a payment. After payment, the stored printer type chooses between the built-in printer p and a
 * paired Bluetooth printer whose connection events arrive in mHandler.
 */
package com.quariro.amany.target.fragments.Donations;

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
import android.widget.LinearLayout;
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
import com.quariro.amany.target.model.AirChargeCards;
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
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared through fields written by the two network callbacks. The amounts and the phone
 * number from one inquiry stay in place until the next inquiry overwrites them.
 */
public class frg_donation_total extends Fragment {
    /**
     * Callback the host implements to go back. Only the toolbar navigation tap invokes it.
     */
    public interface Click_totalDonation {
        void clickBack_totalDonation();
    }

    Click_totalDonation click_totalDonation;
    /**
     * Must be called before the user taps the toolbar navigation, because that tap calls
     * click_totalDonation directly.
     */
    public void setListener(Click_totalDonation click_totalDonation) {
        this.click_totalDonation = click_totalDonation;
    }

    TextView textDonationName;
    Toolbar toolbar;
    private AlertDialog alertDialog;
    /**
     * Paired printers found by printProcess, at the same indexes as name, so the position tapped
     * in the device list selects the device. Holds at most ten entries.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];

    RequestQueue requestQueue;
    progressDialog progress;
    SharedPreferences preferences;
    Button btn_inquiry;
    EditText edit_amount, edit_phone;
    String userID, token;
    /**
     * Filled by a successful inquiry and sent back unchanged by payDonation. TotalAmount is also
     * the amount printed on both receipts.
     */
    String valueCharge, Commision, TotalAmount, ServiceCost;
    String numberPhone, operationID;
    /**
     * Receipt labels for the Bluetooth layout, set in assign. The lowercase date and time hold
     * labels, while printReciept's local Date and Time hold the actual values.
     */
    String date, time, ph, valueCh, totalach, air, header;
    Spinner spinnerDonationType;
    String ServiceName,ServiceID;
    Dialog myDialog;
    Button sendRequest;
    TextView txt_bill, txt_serviceCost, txt_commision, txt_totalCost;
    LinearLayout linDonationType;
    /**
     * Type entries for the chosen service. Each key is the spinner text and each value is sent as
     * cType. Stays null unless getData built a list.
     */
    ArrayList<AirChargeCards> arrayListTypes;
    ArrayList<String> arrayListStringType; //*****array of spinner
    /**
     * Read from the arguments with a default of false. False hides the type row entirely.
     */
    Boolean hasChildren ;
    /**
     * Empty until the inquiry tap reads a spinner selection, which happens only for service IDs
     * 180, 181, 179 and 178.
     */
    String cType="";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflating so the layout's strings resolve in the saved
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donation_total, container, false);
        // init must run before onClick because the listeners attach to the views that init looks
        // up.
        init(view);
        onClick();
        return view;
    }
    private void init(View v){
        linDonationType = v.findViewById(R.id.linDonationType);
        btn_inquiry = v.findViewById(R.id.donation_inq);
        spinnerDonationType = v.findViewById(R.id.spinnerDonationType);

        textDonationName = v.findViewById(R.id.donationName);
        toolbar = v.findViewById(R.id.toolbar_donationTotal);
        edit_amount = v.findViewById(R.id.DonationValue);
        edit_phone= v.findViewById(R.id.userPhone);
        assign();
    }
    private void assign(){
        // English gets a left arrow. Every other stored code, including the default ar, gets a
        // right arrow.
        String getCurrentLang = getLangCode();
        if (getCurrentLang.equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Missing credentials default to 0. These values go out as AgentId and SecretKey in both
        // requests.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Decides after payment which print path runs: wireless prints on p, bluetooth opens the
        // device picker, and any other value prints nothing.
        type = sharedPreferences.getString("printerType", "wireless");
        // Queue used by inquiry. payDonation builds its own queue for each payment.
        requestQueue = Volley.newRequestQueue(getActivity());
        progress = new progressDialog(getActivity());
        // Fixed Arabic labels drawn beside the values on the Bluetooth receipt.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة التبرع";
        totalach = "اجمالي التكلفة";
        air = "خدمة التبرعات";
        header = "سما للدفع الالكترونى";
        getData();
    }
    private void getData(){
        // Without arguments nothing is set and ServiceID stays null. The inquiry tap calls
        // ServiceID.equals, so the host must pass a ServiceID.
        Bundle bundle =this.getArguments();
        if (bundle!=null) {
            ServiceID = bundle.getString("ServiceID");
            ServiceName = bundle.getString("ServiceName");
            hasChildren  = bundle.getBoolean("hasChildren",false);
            textDonationName.setText(ServiceName);
            // Services without children hide the type row and never build arrayListTypes.
            if(hasChildren ==false){
                linDonationType.setVisibility(View.GONE);
            }
            else {
                // Each of the four service IDs gets a fixed list of localized names paired with
                // type codes. A service with children but another ID leaves the spinner without an
                // adapter.
                if (ServiceID.equals("180")) {
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards types = new AirChargeCards();
                    types.setKey(getActivity().getResources().getString(R.string.halat_harga));
                    types.setValue("415");

                    arrayListTypes.add(types);

                    AirChargeCards types2 = new AirChargeCards();
                    types2.setKey(getActivity().getResources().getString(R.string.resala_zaka));
                    types2.setValue("411");

                    arrayListTypes.add(types2);
                    AirChargeCards types3 = new AirChargeCards();
                    types3.setKey(getActivity().getResources().getString(R.string.resala_sad2a));
                    types3.setValue("412");
                    arrayListTypes.add(types3);
                    AirChargeCards types4 = new AirChargeCards();
                    types4.setKey(getActivity().getResources().getString(R.string.resala_aytam));
                    types4.setValue("410");
                    arrayListTypes.add(types4);
                    // List order sets spinner order, and the spinner position later indexes back
                    // into this list, so the two must stay aligned.
                    setSpinnerData(arrayListTypes);
                }
                else if (ServiceID.equals("178")) {
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards types = new AirChargeCards();
                    types.setKey(getActivity().getResources().getString(R.string.zaka_magdy));
                    types.setValue("418");

                    arrayListTypes.add(types);

                    AirChargeCards types2 = new AirChargeCards();
                    types2.setKey(getActivity().getResources().getString(R.string.donation_magdy));
                    types2.setValue("294");
                    arrayListTypes.add(types2);
                    AirChargeCards types3 = new AirChargeCards();
                    types3.setKey(getActivity().getResources().getString(R.string.sadka_magdy));
                    types3.setValue("417");
                    arrayListTypes.add(types3);

                    setSpinnerData(arrayListTypes);
                }
                else if (ServiceID.equals("181")) {
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards types = new AirChargeCards();
                    types.setKey(getActivity().getResources().getString(R.string.masr_zaka));
                    types.setValue("408");

                    arrayListTypes.add(types);

                    AirChargeCards types2 = new AirChargeCards();
                    types2.setKey(getActivity().getResources().getString(R.string.masr_sadka));
                    types2.setValue("409");
                    arrayListTypes.add(types2);

                    setSpinnerData(arrayListTypes);
                }
                else if (ServiceID.equals("179")) {
                    arrayListTypes = new ArrayList<>();
                    AirChargeCards types = new AirChargeCards();
                    types.setKey(getActivity().getResources().getString(R.string.haya_shfa));
                    types.setValue("414");

                    arrayListTypes.add(types);

                    AirChargeCards types2 = new AirChargeCards();
                    types2.setKey(getActivity().getResources().getString(R.string.sdaka_shfa));
                    types2.setValue("413");
                    arrayListTypes.add(types2);

                    setSpinnerData(arrayListTypes);
                }
            }
        }
    }
    /**
     * Reads keys from arrayListTypes in order, for as many entries as the passed array holds, so
     * spinner position i shows the key of entry i. Callers pass that same list.
     */
    private void setSpinnerData(ArrayList<AirChargeCards> array){
        arrayListStringType = new ArrayList<>();
        String nameType;
        for (int i = 0; i < array.size(); i++) {

            nameType = arrayListTypes.get(i).getKey();
            arrayListStringType.add(nameType);
        }
        CustomSpinnerAdapter arrayAdapter = new CustomSpinnerAdapter(getActivity(), arrayListStringType);
        spinnerDonationType.setAdapter(arrayAdapter);
    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click_totalDonation.clickBack_totalDonation();
            }
        });
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks connectivity first, then that both fields are filled. Either failure
                // shows a toast and sends nothing.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!edit_amount.getText().toString().isEmpty() &&
                    !edit_phone.getText().toString().isEmpty()) {
                        // For the four services with a type list, the selected position maps to
                        // that entry's value. For example, position 1 under service 180 gives
                        // cType 411.
                        if (ServiceID.equals("180") || ServiceID.equals("181")
                                || ServiceID.equals("179")|| ServiceID.equals("178")){
                            int po = spinnerDonationType.getSelectedItemPosition();
                            cType = arrayListTypes.get(po).getValue();

                        }
                        numberPhone = edit_phone.getText().toString();
                        // Progress stays up until one of the inquiry callbacks hides it.
                        progress.ShowProgressDialog(true);
                        // The amount is passed as raw text. The phone number is kept in
                        // numberPhone for the payment body and the receipts.
                        inquiry(edit_amount.getText().toString());
                    }else
                        Toast.makeText(getActivity() , getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();

                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * Asks the server for the invoice of the entered amount. On success it shows a breakdown
     * dialog whose send button leads to payDonation.
     */
    private void inquiry(String value) {
        // The amount travels in the query string, while the credentials and the service go in the
        // JSON body.
        String newURL = "https://www.pay-portal.example//api/v2/InqueryMobServices/GetInvoce" + "?shhipping_val=" + value;
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("AgentId", userID);
            jsonObject2.put("SecretKey", token);
            jsonObject2.put("ServiceId", ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest ServiceRequest = new JsonObjectRequest(Request.Method.POST, newURL, jsonObject2, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response enq", response.toString());
                    // The Response value decides the branch. A value other than Success or Error
                    // falls through with no action.
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        // These four strings are kept for payDonation. EndUserPay becomes
                        // TotalAmount, the figure the customer pays and the receipt prints.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // A missing key throws JSONException, which the catch below handles by
                        // hiding progress.
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        // A new dialog is built on each successful inquiry, and myDialog points at
                        // the latest one.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);
                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();

                        // Only a payable balance shows the send button. Otherwise the dialog just
                        // displays the amounts.
                        if (!BalancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling first means a second tap on this dialog cannot
                                    // start a second payment.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    // The dialog is dismissed before the call, leaving only the
                                    // progress indicator until payDonation's callbacks hide it.
                                    myDialog.dismiss();
                                    payDonation();
                                } else
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();

                            }
                        });
                        progress.HideProgressDialog();
                    } else if (res.equals("Error")) {
                        String Message = response.getString("Message");
                        // This exact message wipes the stored token and user ID to x and the
                        // credit to 0, then opens Login so the user signs in again.
                        if (Message.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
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
                Log.e("** err enq", error.toString());
                // Exact class comparison, so subclasses of TimeoutError or ServerError fall
                // through to the generic message.
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                progress.HideProgressDialog();

            }
        });

        // A 40 second timeout with a negative retry count, so Volley gives up after the first
        // timeout instead of resending.
        ServiceRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));
        requestQueue.add(ServiceRequest);
    }
    /**
     * Sends the payment using the amounts stored by the last successful inquiry. On success it
     * prints a receipt through the path chosen by the stored printer type.
     */
    private void payDonation() {
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("AgentId", userID);
            jsonObject2.put("SecretKey", token);
            jsonObject2.put("ServiceId", ServiceID);
            jsonObject2.put("Phone", numberPhone);

            // CustomerPhone is sent empty. The entered number goes in Phone.
            jsonObject2.put("CustomerPhone", "");
            jsonObject2.put("AmountInServiceProvider", valueCharge);
            jsonObject2.put("ActualAmount", TotalAmount);
            jsonObject2.put("Commission", Commision);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        String newURL = "";
        // Only the four services with type lists add cType to the URL. For example, the first
        // entry of service 178 produces PayInvoice?cType=418.
        if (ServiceID.equals("180")||ServiceID.equals("181")||
                ServiceID.equals("179")||ServiceID.equals("178")) {
            newURL = "https://www.pay-portal.example//api/PaymentMobServices/PayInvoice" + "?cType=" + cType;
        }else {
            newURL = "https://www.pay-portal.example//api/PaymentMobServices/PayInvoice";
        }

        JsonObjectRequest ServiceRequest = new JsonObjectRequest(Request.Method.POST, newURL, jsonObject2, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        String Message = response.getString("Message");
                        operationID = response.getString("InvoiceId");

                        // Progress is hidden before printing. The Bluetooth path shows its own
                        // progress again while picking and connecting a printer.
                        progress.HideProgressDialog();
                        Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
                        if (type.equals("wireless"))
                            printReciept2();
                        else if (type.equals("bluetooth"))
                            printProcess();
                    } else if (res.equals("Error")) {
                        String Message = response.getString("Message");
                        // Only this exact message, including its trailing space, clears the
                        // credentials. It then starts Login as the root of a new task, dropping
                        // the back stack.
                        if (Message.equals("Invalied SecretKey ")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), Message, Toast.LENGTH_SHORT).show();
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
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });

        // Payment waits up to 120 seconds, three times the inquiry timeout, and is likewise not
        // resent.
        ServiceRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        requestQueue.add(ServiceRequest);
    }
    //************************* for language **********************//
    Locale locale;

    /**
     * Sets both the default Locale and the resources configuration, so later getString calls and
     * default-locale formatting follow the saved language. The date and time methods pin Locale.US
     * to keep Western digits.
     */
    private void loadLanguage() {
        String getCurrentLang = getLangCode();
        locale = new Locale(getCurrentLang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Returns the saved language code, or ar when none has been chosen.
     */
    private String getLangCode() {
        SharedPreferences pref = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        return pref.getString("key_lang", "ar"); //this is return choosen language or set the default
    }
    //**********************   print   ****************************//
    private BluetoothPrinter mPrinter = null;
    /**
     * Names of the matching paired printers, at the same indexes as bD.
     */
    private String[] name = new String[10];
    /**
     * Built-in printer singleton used by the wireless path.
     */
    Printer p = Printer.getInstance();
    String type;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * printProcess hands it to BluetoothPrinter through setHandler, and the cases below react to
     * what codes 100 to 103.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // connecting
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // Prints, posts the close of the link to run 10 seconds later, then clears every
                // EditText in the activity's window at once for the next entry.
                case 101: // connected
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                        progress.HideProgressDialog();

                    } catch (Exception e) {
                        // Any exception while printing or clearing the fields shows the
                        // paired-device error and hides progress.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102: // connection failed
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection finishes the whole hosting activity, not just this
                    // fragment.
                    getActivity().finish();
                    break;
                case 103: // disconnected
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Prints the receipt on the built-in printer after checking paper and voltage. It returns a
     * status text: success, No paper, Printing error or Low baterry. Status codes other than 0, 1
     * and 2, and caught exceptions, also end in success.
     */
    private String printReciept2() {
        try {
            switch (p.getPaperStatus()) {
                case 1: // paper present
                    try {
                        if (p.voltageCheck()) {
                            String dateValue = GetCurrentDate();
                            String Time = GetCurrentTime();
                            String ServiceNAME = ServiceName;
                            // Prints the logo first, then the service name, amount and phone, time
                            // and date, and finally the support phone and site.
                            printPhoto(R.drawable.logo_machine);
                            p.printText("  " + ServiceNAME,true);
                            p.printText("  ",true);
                            p.printText(" قيمة التبرع : " + TotalAmount, true);
                            p.printText(" رقم التليفون : " + numberPhone, true);
                            p.printText("--------------------------------", true);
                            p.printText("الوقت                       " + Time , true);
                            p.printText("التاريخ                 " + dateValue , true);
                            p.printText("--------------------------------", true);
                            p.printText("             خدمة العملاء", true);
                            // The support phone and web address go through reverse, so their bytes
                            // are printed in reversed order.
                            p.printText("           " + reverse(Info.phone_print), true);
                            p.printText("         " + reverse("www.pay-portal.example"), true);
                            p.printText("", true);
                            p.printText("", true);
                            p.printText("", true);
                        } else
                            return "Low baterry";
                    } catch (Exception e) {
                        Log.e("**err", e.toString());
                    }
                    break;
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        return "success";
    }
    //********************************bluetooth*******************************************//

    public void printProcess() {

        // count indexes the next free slot in name and bD, and ends as the number of matching
        // printers.
        int count = 0;
        progress.ShowProgressDialog(false);
        try {
            // A null adapter or a failing bonded-device query throws here. The exception is caught
            // and count stays 0, which leads to the not-found dialog below.
            BluetoothAdapter mBA = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBA.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices) {
                address[count] = bt.getAddress();
                {
                    // Only devices whose names contain POS or Razy take a slot. Any other bonded
                    // device leaves count unchanged.
                    if (bt.getName().trim().contains("POS")||bt.getName().trim().contains("Razy")) {
                        name[count] = bt.getName();
                        bD[count] = bt;
                        count++;
                    }
                }
                // Stops at ten matches because name and bD hold ten entries.
                if (count == 10)
                    break;
            }

        } catch (Exception e) {
            progress.HideProgressDialog();
        }

        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // Copies only the first count names so the picker shows no empty rows.
        String[] selectName = new String[count];
        for (int i = 0; i < count; i++)
            selectName[i] = name[i];

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(getResources().getString(R.string.pairedDevices));
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        // Position which in the picker equals the index into name and bD, because both arrays were
        // filled in the same order.
        builderSingle.setItems(selectName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The connection result arrives later in mHandler. On a connect, case 101
                    // prints the receipt.
                    if (name[which].contains("POS")||name[which].contains("Razy")) {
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
        alertDialog = builderSingle.create();
        alertDialog.show();
    }

    /**
     * Shows msg with a single done button. It cannot be dismissed by back or an outside touch, and
     * it replaces the dialog held in alertDialog.
     */
    public void Infodialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk that empties each EditText under viewGroup, recursing into any ViewGroup
     * rather than testing it as an EditText. For example, starting from the decor view clears both
     * edit_amount and edit_phone.
     */
    public void findEdits(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup)
                findEdits((ViewGroup) view);
            else if (view instanceof EditText)
                ((EditText) view).setText("");
        }
    }

    /**
     * Draws the Bluetooth receipt as two 576-pixel-wide images and sends both to mPrinter. When
     * mPrinter is null it prints nothing but still returns success.
     */
    public String printReciept() {
        String Date = GetCurrentDate();
        String Time = GetCurrentTime();
        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // Each row pairs a value at the left edge with its label further right, about 35
            // pixels per row. initPaint2 is used for the header and service title rows, and
            // initPaint for the rest.
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);

            pg.initPaint2();
            pg.drawText(110, 185, header);

            pg.initPaint();
            pg.drawText(5, 235, Time);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, Date);
            pg.drawText(320, 270, date);

            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.initPaint2();
            pg.drawText(125, 340, air);
            pg.drawText(110, 375, "");

            pg.initPaint();
            pg.drawText(5, 425, numberPhone);
            pg.drawText(285, 425, ph);

            pg.drawText(5, 460, TotalAmount + "");
            pg.drawText(275, 460, totalach);

            pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 530, "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // A second image continues the footer with the support phone and site, followed by
            // blank rows.
            PrintGraphics pg2 = new PrintGraphics();
            pg2.initCanvas(576);
            pg2.initPaint();
            pg2.drawText(125, 35, Info.phone_print);
            pg2.drawText(90, 70, "www.pay-portal.example");
            pg2.drawText(100, 105, "");
            pg2.drawText(100, 140, "");
            pg2.drawText(100, 175, "");
            mPrinter.printImage(pg2.getCanvasImage());
        }
        return "success";
    }

    public String GetCurrentDate() {
        Date d = new Date();
        // Locale.US keeps the output independent of the default locale set in loadLanguage, giving
        // the yyyy-MM-dd pattern with Western digits.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d.getTime());
    }

    public String GetCurrentTime() {
        Date d = new Date();
        // 24-hour hour and minute, for example 14:05.
        return new SimpleDateFormat("HH:mm", Locale.US).format(d.getTime());
    }

    /**
     * Reverses the byte array of normal in the platform default charset, so single-byte text such
     * as abc-123 becomes 321-cba.
     */
    public String reverse(String normal) {
        byte[] b = normal.getBytes();
        byte[] b1 = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            b1[i] = b[b.length - i - 1];
        return new String(b1);
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and passes the data with the
     * bitmap's width and height to p. A resource that fails to decode is logged instead of
     * printed.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] mData = Utils.decodeBitmap(mBitmap);
                int height = mBitmap.getHeight();
                int mWidth = mBitmap.getWidth();
                p.printImage(mData, mWidth, height);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
