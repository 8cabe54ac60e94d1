/*
 * Runs a charity donation payment screen: the user picks one of two providers, enters a name,
 * phone and amount, and the code first asks the server for an invoice quote, then pays, then
 * prints a receipt. Control passes from the pay button to getInvoice, then through a confirmation
 * dialog to pay, and on success to one of two printer paths chosen by a stored printer type. The
 * Bluetooth path goes through printProcess, a device-choice dialog and mHandler, which prints and
 * then clears the inputs. Provider code, provider name and the quoted amounts are kept in fields
 * between these calls, so pay and the receipt methods depend on a successful quote having filled
 * them first.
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose host must register a Click_beitZakah through setListener so the toolbar back
 * arrow has somewhere to report.
 */
public class frg_beit_Zakah extends Fragment {
    Toolbar toolbar ;
    Spinner spinner ;
    EditText value,phone,edit_name;
    Button pay_beitZakah  ;
    /**
     * Read from the "userinfo" preferences in assign, defaulting to "0", and sent with every
     * request as AgentId and SecretKey.
     */
    String token,userID ;
    SharedPreferences preferences   ;
    progressDialog progress ;
    RequestQueue requestQueue ;
    /**
     * Set by the pay button from the form and spinner and reused by getInvoice, pay and both
     * receipt methods.
     */
    String shippingValue,Provirder , ProviderName ;
    TextView txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    /**
     * The four amounts are filled only by a successful invoice reply and are sent back unchanged
     * by pay; the name and phone come from the form.
     */
    String valueCharge , ServiceCost , Commision , TotalAmount ,txt_name,txt_phone;
    Dialog  myDialog ;
    Button  sendRequest ;
    /**
     * The spinner selection plus one, so it starts at 1 rather than 0.
     */
    int chooseID = 0 ;
    String Tag= "Fragment Beit Zkah" ;
    /**
     * Sent as ServiceId in the quote and built into the payment URL path.
     */
    String ServiceID = "30" ; //beit zkah
    Click_beitZakah itemClick ;
    Locale locale ;
    /**
     * Arabic captions set in assign and drawn beside their values on the Bluetooth receipt.
     */
    String  date,time,ph,valueCh,totalach,air,header;
    /**
     * Printer kind read from "printer_shared"; pay compares it with "wireless" and "bluetooth" to
     * pick a receipt path.
     */
    String type ;
    /**
     * The portable printer singleton used by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();
    /**
     * Holds up to 10 matching paired devices, index for index with the name array, so a tap on
     * dialog row n opens bD[n].
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * Callback the host supplies so the fragment can ask to be closed when the back arrow is
     * pressed.
     */
    public interface  Click_beitZakah{
        void clickBack_beitZaka();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loadLanguage() ;
        View view  =inflater.inflate(R.layout.frg_beit_za2a,container,false);
        init(view) ;
        onClick() ;
        return view ;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_beit);
        spinner = view.findViewById(R.id.Spinner_beitZakah) ;
        value =  view.findViewById(R.id.value_beitZakah) ;
        phone =  view.findViewById(R.id.phone_num_beitZakah) ;
        pay_beitZakah = view.findViewById(R.id.pay_beitZakah) ;
        edit_name = view.findViewById(R.id.beit_name) ;
        assign();
    }

    /**
     * Sets up the helpers, fills the spinner with the two provider labels in a fixed order, and
     * reads stored login and printer settings; the spinner order must match the "1" and "2"
     * provider mapping in the pay button.
     */
    private void assign() {
        // get token & user id from shared preferences
        progress = new progressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        ArrayList<String> typesList = new ArrayList<>();
        typesList.add(getResources().getString(R.string.beit_sadkat)) ;
        typesList.add(getResources().getString(R.string.beit_zakah)) ;
        CustomSpinnerAdapter customSpinnerCurrencyAdapter = new CustomSpinnerAdapter(getActivity(), typesList);
        spinner.setAdapter(customSpinnerCurrencyAdapter);

        // Only "en" gets the left arrow; every other code, including the "ar" default, gets the
        // right arrow for a right-to-left layout.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Missing keys fall back to "0", so a user who never logged in still sends a value that
        // the server can reject.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        // When no printer type was ever saved, the default is "wireless", which routes receipts to
        // printReciept2.
        type = getActivity().getSharedPreferences("printer_shared",Context.MODE_PRIVATE).getString("printerType","wireless");
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة التبرع";
        totalach = "اجمالي التكلفة";
        air = "خدمة التبرعات";
        header = "تارجت للدفع الالكترونى";
    }
    /**
     * Wires the back arrow to the host callback and the pay button to validation followed by the
     * invoice request.
     */
    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // itemClick must already be set through setListener; it is called here without a null
            // check.
            itemClick.clickBack_beitZaka();
            }
        });
        pay_beitZakah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check runs first, so offline taps only show a toast and never
                // reach validation or the network.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()){
                    if (!phone.getText().toString().isEmpty()&& !value.getText().toString().isEmpty()&&
                            !edit_name.getText().toString().isEmpty()){
                        progress.ShowProgressDialog(false);
                        // The item id plus one becomes the provider code: id 0 gives "1", id 1
                        // gives "2"; any other id leaves ProviderName as it was.
                        chooseID= Integer.parseInt("" + spinner.getSelectedItemId())+1;
                        Provirder =""+chooseID ;
                        shippingValue = value.getText().toString();
                        txt_name = edit_name.getText().toString() ;
                        txt_phone = phone.getText().toString() ;
                        // Maps the provider code to the Arabic name that pay sends as
                        // ProviderName.
                        if (Provirder.equals("1")){
                            ProviderName ="بيت الصدقات - الأزهر" ;
                        }
                        else if (Provirder.equals("2")){
                            ProviderName ="بيت الزكاة - الأزهر" ;
                        }
                        // The progress dialog stays up here and is hidden by getInvoice's reply or
                        // error handler.
                        getInvoice() ;
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Requests a quote for the entered amount; on success it fills the four amount fields and
     * opens a confirmation dialog whose send button calls pay.
     */
    private void getInvoice() {
        // The amount goes in the query string as entered, while the login fields and service id go
        // in the JSON body.
        String URL_getInvoice = "https://www.paygate.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shippingValue;
        JSONObject jsonObject = new JSONObject() ;
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",ServiceID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers both listeners on the main thread, so they can touch views and dialogs
        // directly.
        final JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.POST,URL_getInvoice,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String res = response.getString("Response");
                    // Any Response other than "Success" or "Error" matches no branch and leaves
                    // the progress dialog showing.
                    if (res.equals("Success")) {
                        //AmountInServiceProvider -- ServiceCost(الخدمه)  Commission(عموله)   EndUserPay(اجمالى)
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision= response.getString("Commission");
                        TotalAmount= response.getString("EndUserPay");
                        // BalancePayable decides whether the send button is shown at all; a
                        // missing key throws and falls through to the JSONException handler.
                        Boolean balanceOk=response.getBoolean("BalancePayable");
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                        txt_bill=myDialog.findViewById(R.id.passport_bill);
                        txt_commision=myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost=myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost=myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest=myDialog.findViewById(R.id.passport_send);

                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);

                        myDialog.show();
                        // When the balance is not payable the user sees the quote but has no
                        // button to continue.
                        if(balanceOk==false){
                            sendRequest.setVisibility(View.GONE);
                        }else if(balanceOk==true) {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Connectivity is checked again because time may pass between the
                                // quote and the tap.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()){
                                    // Disabling the button before dismissing the dialog stops a
                                    // second tap from starting a second payment.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                }
                                else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Hidden only after the dialog is wired, which covers the whole success
                        // branch.
                        progress.HideProgressDialog();

                    }
                    else if (res.equals("Error")){
                        String message = response.getString("Message");
                        // The server's "Invalied SecretKey" text, spelled as the code compares it,
                        // clears the stored login to "x" values and a zero credit and opens Login.
                        if ( message.equals("Invalied SecretKey")){
                            preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(getActivity(),Login.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                        }
                    }
                } catch (JSONException e) {
                    // A reply missing one of the read keys lands here, and hiding the progress
                    // lets the user try again.
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err enq",error.toString()) ;
                // Error classes are matched exactly, so subclasses of TimeoutError or ServerError
                // fall to the generic message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                }
                else  if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }
        });
        // A 40 s timeout; Volley's DefaultRetryPolicy with a maximum retry count of -1 makes no
        // retry after the first attempt, and the 0 backoff multiplier does not grow the timeout.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Submits the payment using the quote stored by getInvoice and the form values captured by the
     * pay button, then prints a receipt on success.
     */
    private void pay() {
        // The service id is part of the path, so this posts to the donations pay endpoint for
        // service 30.
        String URL_userPayCharitybeitZekah ="https://www.paygate.example//api/PaymentMobServices/Donations/" + ServiceID + "/" + "Pay";
        // ServiceAmount, Commission and ActualAmount are the strings from the quote, not
        // recomputed here.
        JSONObject jsonObject = new JSONObject() ;
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("CustomerName",txt_name);
            jsonObject.put("Phone",txt_phone);
            jsonObject.put("ProviderName",ProviderName);
            jsonObject.put("Provirder",Provirder);
            jsonObject.put("ServiceAmount",valueCharge);
            jsonObject.put("Commission",Commision);
            jsonObject.put("ActualAmount",TotalAmount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.POST,URL_userPayCharitybeitZekah,jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String res = response.getString("Response");
                    // The success toast and hiding the progress come before printing, so the
                    // Bluetooth path shows its own progress again in printProcess.
                    if (res.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        // Any stored type other than "wireless" or "bluetooth" skips printing
                        // entirely.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }else if (res.equals("Error")){
                        String message = response.getString("Message");
                        // Same stale-login handling as in getInvoice: stored credentials are
                        // overwritten and Login is opened.
                        if ( message.equals("Invalied SecretKey")){
                            preferences = getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(getActivity(),Login.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            // Lets the confirmation button respond again after a server-reported
                            // failure.
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json",e.toString()) ;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay", error.toString()) ;
                progress.HideProgressDialog();
                // Network failures also hide the progress and reset the button before picking a
                // toast by exact error class.
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();

                }
                else  if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();

                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Same single-attempt policy as the quote, with a longer 50 s timeout.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1 ,
                0.0F));
        requestQueue.add(jsonArrayRequest);
    }
    /**
     * Must be called by the host before the back arrow is tapped.
     */
    public void setListener(Click_beitZakah click_beitZakah) {
        itemClick = click_beitZakah;
    }
    /**
     * Changes the process-wide default locale and this fragment's resource configuration, which
     * later getString calls also see.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /**
     * The stored "key_lang" value defaults to "ar" when nothing was saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE);
        return preferences.getString("key_lang","ar");
    }
    //----------------Bluetooth printer ------------------------------------------------
    private String[] address = new String[10];
    private  String[] name  = new String[10] ;
    private String[] dialogList;
    private BluetoothPrinter mPrinter=null;
    private BluetoothAdapter bAdapter;
    private AlertDialog alertDialog;
    private BluetoothDevice bDevice;
    private PrintGraphics pg;
    /**
     * Lists paired Bluetooth devices whose names contain "POS" or "Razy" and lets the user pick
     * one; the connection result comes back through mHandler, which does the printing.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int count=0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // Only already bonded devices are listed; no discovery is started.
            Iterator<BluetoothDevice> iter=bAdapter.getBondedDevices().iterator();

            while(iter.hasNext()){
                bDevice= iter.next();
                // The address is written at the current slot for every device, but the slot only
                // advances on a name match, so a non-matching device's address is overwritten by
                // the next one.
                address[count]= bDevice.getAddress();
                // A device whose name is null throws here and ends the scan through the catch,
                // keeping whatever was collected so far.
                if(bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")){
                    name[count]= bDevice.getName();
                    bD[count] = bDevice ;
                    count++;
                }
                // Stops at 10 matches, which keeps count within the 10-slot arrays.
                if(count==10){
                    break;
                }
            }
        } catch (Exception e) {
            // On a failure such as no Bluetooth adapter, count keeps its value and the check below
            // decides what to show.
            progress.HideProgressDialog();
        }

        // With no matches the user gets an info dialog instead of an empty list.
        if(count == 0){
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        }else{
            // Copies only the filled name slots so the dialog rows line up with indexes 0 to
            // count-1 of name and bD.
            dialogList=new String[count];
            for(int j=0;j<count;j++){
                dialogList[j]= name[j];
            }
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle(getResources().getString(R.string.pairedDevices));
            builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });
            // The row index maps directly into name and bD because dialogList was copied from name
            // in the same order.
            builder1.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Repeats the name filter, which every listed name already passed.
                        if(name[which].contains("POS") || name[which].contains("Razy")) {
                            // Each pick builds a new BluetoothPrinter for the chosen device and
                            // replaces any earlier mPrinter.
                            mPrinter = new BluetoothPrinter(bD[which]);
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            // Links the printer to mHandler, whose message codes drive the rest of
                            // the Bluetooth flow.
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
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed connection finishes the hosting activity, not just this fragment.
                case 102: // connection failed
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // getActivity() is used without a null check, so this assumes the fragment is
                    // still attached when the message arrives.
                    getActivity().finish();
                    break;

                case 101: // connected
                    try{
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Printing must come before findEdits, because printReciept reads the
                        // phone number from its EditText, which findEdits empties.
                        printReciept();
                        // The close is posted to run 10 s later on the handler's thread, giving the
                        // printer time to take the data. The UI stays responsive for that whole
                        // time.
                        if (mPrinter!=null){
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Starts at the window's root view, so every EditText in the activity is
                        // cleared, not only this fragment's fields.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                        progress.HideProgressDialog();
                    }catch (Exception r){
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;

                case 100: //connecting
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                case 103: // connection interrupted
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // An interrupted connection restarts Home with CLEAR_TOP and CLEAR_TASK,
                    // clearing the existing activity stack.
                    Intent intent = new Intent(getActivity(), Home.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Shows a message with a single OK button; setCancelable(false) means back or outside taps
     * cannot close it.
     */
    public void Infodialog(String s) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(s);
        builder1.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog = builder1.create();
        alertDialog.setCancelable(false);
        alertDialog .show();
    }

    /**
     * Walks the view tree depth first and empties every EditText found; since an EditText is not a
     * ViewGroup, the else branch is the only one that reaches it.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();
        for (int i = 0; i < len; i++) {
            View c = v.getChildAt(i);
            if (c instanceof ViewGroup) {
                findEdits((ViewGroup) c);
            }
            else if (c instanceof EditText) {
                ((EditText) c).setText("");
            }
        }
    }

    /**
     * Draws the Bluetooth receipt as two bitmaps and sends each to mPrinter; it does nothing when
     * no printer was opened but still returns "success".
     */
    public String printReciept() {
        String dateString = GetCurrentDate();
        String timeString = GetCurrentTime();
        // The local type holds the provider name and shadows the printer-type field inside this
        // method.
        String type = "";
        if (Provirder.equals("1")){
            type ="بيت الصدقات - الأزهر" ;
        }
        else if (Provirder.equals("2")){
            type ="بيت الزكاة - الأزهر" ;
        }

        // mPrinter is only set after a device is picked in printProcess, so this check covers a
        // message arriving without one.
        if (mPrinter != null) {
            pg = new PrintGraphics();
            // Both canvases use the same 576-pixel width; the x and y values below are pixel
            // positions on it.
            pg.initCanvas(576);
            pg.initPaint();
            // Caption text in the labels is drawn at larger x values than the values themselves,
            // so labels sit on the right of each line.
            pg.drawImage(90,-50,getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110,185, header);//title in the slip is here.
            pg.initPaint();
            pg.drawText(5,235,timeString);
            pg.drawText(325,235,time);
            pg.drawText(5,270,dateString);
            pg.drawText(320,270,date);

            pg.drawText(0,305,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(125,340,air);
            pg.drawText(110,375,type);
            pg.initPaint();
            pg.drawText(5,425,phone.getText().toString());
            pg.drawText(285,425,ph);
            // Prints the quote's total payable amount, not the entered donation value.
            pg.drawText(5,460,TotalAmount +"");
            pg.drawText(275,460,totalach);
            pg.drawText(0,495,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 530,"خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());

            // A second, shorter image carries the contact lines so it prints as a separate block.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125,35,Info.phone_print);
            pg.drawText(90,70,"www.paygate.example");
            pg.drawText(100,105,"");
            pg.drawText(100,140,"");
            pg.drawText(100,175,"");
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    //----------------Portable printer ------------------------------------------------

    private String printReciept2() {
        // Prints the receipt on the portable printer after checking paper status and battery;
        // status 0 or 2 returns a message, status 1 prints only if the voltage check passes, and
        // any other status skips printing and returns "success", as does any thrown exception.
        try {
            int status = p.getPaperStatus();
            // Each early return skips printing; pay ignores the returned text, so these outcomes
            // are not shown to the user.
            switch (status){
                case 0: return "No paper";
                case 2: return "Printing error";
                case 1:
                    // A failed voltage check returns "Low baterry" without printing anything.
                    if (p.voltageCheck()){
                        String dateString = GetCurrentDate();
                        String timeString = GetCurrentTime();
                        String type = "";
                        if (Provirder.equals("1")){
                            type ="بيت الصدقات - الأزهر" ;
                        }
                        else if (Provirder.equals("2")){
                            type ="بيت الزكاة - الأزهر" ;
                        }
                        // The logo goes first so it heads the slip.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("  "+ type,true);
                        p.printText("  " ,true);
                        p.printText(" قيمة التبرع : "+TotalAmount ,true);
                        p.printText(" رقم التليفون : "+ phone.getText().toString() ,true);
                        p.printText("--------------------------------" ,true);
                        p.printText("الوقت                        "+timeString ,true);
                        p.printText("التاريخ                  "+dateString ,true);
                        p.printText("--------------------------------" ,true);
                        p.printText("             خدمة العملاء" ,true);
                        // The phone number and web address are byte-reversed before printing; for
                        // ASCII text "ab1" becomes "1ba".
                        p.printText("           "+reverse(Info.phone_print) ,true);
                        p.printText("         "+reverse("www.paygate.example") ,true);
                        p.printText("" ,true);
                        p.printText("" ,true);
                        p.printText("" ,true);
                        break;
                    }else {
                        return "Low baterry";
                    }
            }
        }catch (Exception ex){
            // Errors are only logged and the method still returns "success".
            Log.e("**err",ex.toString()) ;
        }
        return "success" ;
    }
    /**
     * Locale.US keeps Latin digits in the yyyy-MM-dd date even after loadLanguage has set an
     * Arabic default locale.
     */
    public String GetCurrentDate()
    {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }
    /**
     * Returns a 24-hour HH:mm time, with Locale.US for the same digit reason as GetCurrentDate.
     */
    public String GetCurrentTime()
    {
        Date date = new Date();
        return new SimpleDateFormat("HH:mm", Locale.US).format(date.getTime());
    }
    /**
     * Reverses the string's bytes in the platform default charset and decodes them again; with
     * one-byte characters this reverses the characters, so "abc" becomes "cba".
     */
    public String reverse(String s) {
        byte[] b = s.getBytes();
        byte[] b2 = new byte[b.length];
        for (int i = 0 ; i < b.length ; ++i)
        {
            b2[i] = b[b.length-1-i];
        }

        return new String(b2);
    }

    /**
     * Loads a drawable resource as a bitmap and sends the printer command bytes from
     * Utils.decodeBitmap, with the bitmap's size, to the portable printer.
     */
    public  void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                // Width and height are passed along with the bytes so the printer can lay the
                // converted image out.
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight() ;
                int width = bmp.getWidth() ;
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
