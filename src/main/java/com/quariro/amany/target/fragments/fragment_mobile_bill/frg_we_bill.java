/*
 * Lets an agent look up and pay a mobile phone bill for service id 109, then print a receipt. The
 * enquiry button checks for an 11-character number and posts it to an inquiry endpoint. A
 * successful reply fills the shared fields amount, totalAmount and Commission, and shows the pay
 * button only if BalancePayable is true. Paying posts those same fields, so an inquiry must
 * succeed first; a successful payment then prints on the built-in printer or a paired Bluetooth
 * printer, chosen by the stored printer type. Bluetooth connection events come back through
 * mHandler, which does the printing, and a reply reporting a bad key clears the stored login and
 * opens Login.
 */
package com.quariro.amany.target.fragments.fragment_mobile_bill;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose host must call setListener before the toolbar back arrow is used, because the
 * back click calls itemClick directly.
 */
public class frg_we_bill extends Fragment  {
    Toolbar toolbar;
    Button enquiry;
    TextView result;
    EditText  phone_num;
    ScrollView  scrollView;
    LinearLayout bill,lin_vod;
    TextView txt_bill_vod,t_credit;
    LinearLayout lin_com,lin_cost, lin_totalCost;
    TextView txt_comm,txt_cost, txt_totalCost;
    Button pay;
    /**
     * Filled from the inquiry reply. pay_bill sends amount, totalAmount and Commission back
     * unchanged and the receipts print them. txt_phone_num is captured when enquiry is clicked and
     * reused by the payment and the receipts.
     */
    String txt_phone_num,ServiceCost,Commission, totalAmount,WillBeDeducted,LasttCredit,amount;
    private AlertDialog.Builder alert;
    /**
     * ServiceID goes into both the inquiry and the payment body. date, time, ph, valueCh,
     * totalach, air and header hold the fixed Arabic labels drawn on the Bluetooth receipt;
     * printReciept's local time variable shadows the time label here.
     */
    String ServiceID="109", userID, token,credit,date,time,centerName,ph,valueCh,totalach,air,header,status;
    String Tag="Fragment WE bill";
    private AlertDialog alertDialog;
    private String[] dialogList;
    /**
     * bD, address and name are filled side by side by printProcess, so index i in bD and name
     * describes the same paired device; the scan stops at 10 matches to stay within these arrays.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    SharedPreferences  preferences;
    api api;
    progressDialog progess;
    private PrintGraphics pg;
    /**
     * Set from the inquiry reply; only a true value shows the pay button.
     */
    Boolean BalancePayable;
    Click_WE itemClick;
    DecimalFormat dec= new DecimalFormat ("#0.000");
    private  BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private String address[] = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String name [] = new String[10];
    Locale locale;
    ImageView refresh;
    RequestQueue requestQueue;
    /**
     * operationID holds InvoiceId from a successful payment. type is the printer type read in
     * initDate, and it chooses the print path after payment.
     */
    String operationID="",type;
    /**
     * Printer object used by printReciept2 and printPhoto for the built-in printer path.
     */
    Printer p = Printer.getInstance();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale has to be applied before inflating, so the layout's strings resolve in the
        // stored language.
        loadLanguage();
        final View view = inflater.inflate(R.layout.frg_we_bill,container,false);
        initDate(view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Clears the number so the next visit starts empty, then hands navigation to the
                // host.
                phone_num.setText("");
                itemClick.clickBack_we();
            }
        });
        // An inquiry starts only when AppStatus reports the device online; offline clicks just
        // show a toast.
        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline())
                {
                    // Hides any result text, pay button and bill left from an earlier inquiry
                    // before the new one runs.
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    // Only exactly 11 characters pass: 01012345678 is sent, while a 10-character
                    // entry shows the num_11 message both on screen and in a toast.
                    if(txt_phone_num.length()!=11)
                    {
                        result.setVisibility(View.VISIBLE);
                        result.setText(getResources().getString(R.string.num_11));
                        Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();
                    }else {
                        progess.ShowProgressDialog(false);
                        inquiry(ServiceID);
                    }
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    // Reloads the agent's credit with the id and token stored in initDate.
                    getPoints(userID, token);
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    // Disabling the button blocks a second payment while this one is in flight.
                    // pay_bill turns it back on only for an error reply or a network failure, so
                    // after a success it stays off.
                    pay.setEnabled(false);
                    pay_bill();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return  view;
    }

    /**
     * Callback the host implements to take the user back; the toolbar navigation click invokes it.
     */
    public  interface  Click_WE{
        void clickBack_we();
    }


    /**
     * Stores the host's callback; it must be set before the back arrow is pressed.
     */
    public  void setListener(Click_WE listener){
        itemClick=listener;
    }

    /**
     * Binds the views and loads session data from the userinfo preferences, where a missing token,
     * id or name reads as "0". The navigation arrow points left only for English and right for
     * every other language code. A missing printer type defaults to wireless, which sends payments
     * to the built-in printer.
     */
    private void initDate(View view) {
        toolbar=view.findViewById(R.id.toolbar_weBills);
        phone_num=view.findViewById(R.id.phone_num_we_bill);
        enquiry=view.findViewById(R.id.enquiry_we);
        lin_vod=view.findViewById(R.id.linear_data_we);
        refresh=view.findViewById(R.id.refresh_we);
        scrollView=view.findViewById(R.id.scroll_we);
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        result=view.findViewById(R.id.result_we);
        pay=view.findViewById(R.id.pay_bill_we);
        bill=view.findViewById(R.id.bill_we);
        txt_bill_vod=view.findViewById(R.id.txt_bill_we);
        progess=new progressDialog(getActivity());
        txt_comm=view.findViewById(R.id.txt_re_we);
        lin_com=view.findViewById(R.id.re_we_lin);
        txt_cost=view.findViewById(R.id.txt_cost_we);
        lin_cost=view.findViewById(R.id.cost_we_lin);
        lin_totalCost=view.findViewById(R.id.totalCost_we_lin);
        txt_totalCost=view.findViewById(R.id.totalCost_re_we);
        t_credit=view.findViewById(R.id.creditUser);
        preferences=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        token=preferences.getString("usertoken","0");
        userID=preferences.getString("userid","0");
        centerName = preferences.getString("userName", "0");
        api=new api(getActivity());
        // Passes t_credit to api.getCredit with the session values and keeps the returned string
        // in credit.
        credit=api.getCredit(userID,token,t_credit);
        date="التاريخ";time="الوقت";ph="رقم التليفون";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";air="خدمة فواتير الموبايل";
        header="بوابة الدفع الالكترونى";

        // The printer choice is read once when the view is built, so it applies to every payment
        // made on this screen.
        SharedPreferences printer_shared = getActivity().getSharedPreferences("printer_shared",Context.MODE_PRIVATE);
        type=printer_shared.getString("printerType","wireless");
    }
    /**
     * Sets the process default locale and the resources configuration to the stored code, so
     * getResources strings and default-locale formatting follow it from here on.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Language code from the lang preferences; Arabic when none is stored.
     */
    private String getLangCode() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }
    /**
     * Posts the agent id, key, service id and the number captured by the enquiry click to the
     * inquiry endpoint. On success the bill fields are stored for pay_bill and shown, and the
     * number field is locked. On an Error reply, the exact bad-key message clears the session; any
     * other message is shown in a toast.
     */
    private void inquiry(String servicid) {
        // A new request queue is built on each call instead of a shared one.
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        final JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",servicid);
            jsonObject.put("Phone",txt_phone_num);
            jsonObject.put("CustomerPhone","");

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** err Json",e.toString());
        }
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.POST, "https://www.payments-portal.example//api/v2/InqueryMobServices/GetInvoce", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response inquiry",response.toString());
                    // getString throws if Response or Message is absent; control then lands in the
                    // catch, which only hides the progress dialog.
                    String response_t=response.getString("Response");
                    String message=response.getString("Message");
                    if(response_t.equals("Success"))
                    {
                        amount=response.getString("AmountInServiceProvider");
                        ServiceCost=response.getString("ServiceCost");
                        Commission=response.getString("Commission");
                        totalAmount=response.getString("EndUserPay");
                        WillBeDeducted=response.getString("WillBeDeducted");
                        LasttCredit=response.getString("LasttCredit");
                        // getBoolean throws if the key is missing, so none of the view updates
                        // below run and the catch hides the dialog.
                        BalancePayable=response.getBoolean("BalancePayable");
                        Log.e("** pay",""+BalancePayable);
                        // On success the bill is always shown, but the pay button only when the
                        // server marks the balance payable.
                        if(!BalancePayable)
                        {
                            pay.setVisibility(View.GONE);
                        }else {
                            pay.setVisibility(View.VISIBLE);
                        }
                        lin_cost.setVisibility(View.VISIBLE);
                        lin_totalCost.setVisibility(View.VISIBLE);
                        bill.setVisibility(View.VISIBLE);
                        txt_bill_vod.setText(amount);
                        txt_cost.setText(ServiceCost);
                        txt_comm.setText(Commission);
                        txt_totalCost.setText(totalAmount);
                        // Locking the field keeps the shown bill tied to the number that pay_bill
                        // will send.
                        phone_num.setFocusable(false);
                        phone_num.setClickable(false);
                        progess.sendScroll(scrollView);
                        progess.HideProgressDialog();
                    }else if (response_t.equals("Error"))
                    {
                        // The comparison is exact, trailing space included, so only that exact
                        // message text clears the session.
                        if(message.equals("Invalied SecretKey ")){
                            preferences=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor= preferences.edit();
                            // Overwriting the token and id with "x" and credit with "0" logs the
                            // agent out, and the flags start Login in a fresh task so back cannot
                            // return here.
                            editor.putString("usertoken", "x").apply();
                            editor.putString("userid", "x").apply();
                            editor.putString("credit", "0").apply();
                            Intent go=new Intent(getActivity(), Login.class);
                            go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(go);
                        }else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e)
                {e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err Json",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err inquiry",error.toString());
                // getClass equality matches the exact class only, so subclasses of TimeoutError or
                // ServerError get the generic try_again message.
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // A 30-second timeout with a negative retry count means Volley makes no retry, so one
        // timeout is final.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1,
                0.0f));
        requestQueue.add(objectRequest);
    }

    /**
     * Sends the payment with the values saved by the last successful inquiry, so it must run after
     * one; ActualAmount carries the EndUserPay value. On success the data panel is hidden, the
     * number is cleared and the receipt goes to the configured printer type.
     */
    public void pay_bill()
    {
        // Like inquiry, a fresh queue is built for each call.
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        final JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("AgentId",userID);
            jsonObject.put("SecretKey",token);
            jsonObject.put("ServiceId",ServiceID);
            jsonObject.put("Phone",txt_phone_num);
            jsonObject.put("CustomerPhone","");
            jsonObject.put("AmountInServiceProvider",amount);
            jsonObject.put("ActualAmount",totalAmount);
            jsonObject.put("Commission",Commission);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, "https://www.payments-portal.example//api/PaymentMobServices/PayInvoice", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response",response.toString());
                    String response_t=response.getString("Response");
                    // Message is read only on the Error path, so a Success reply without it still
                    // completes.
                    if(response_t.equals("Success"))
                    {
                        progess.HideProgressDialog();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        lin_vod.setVisibility(View.GONE);
                        phone_num.setText("");
                        // A JSON null InvoiceId comes back from getString as the text "null",
                        // which both receipt methods test for to leave out the operation row.
                        operationID=response.getString("InvoiceId");
                        // Any type other than wireless or bluetooth prints nothing and stays on
                        // this screen.
                        if (type.equals("wireless")) {
                            printReciept2();
                        }else if (type.equals("bluetooth")){
                            printProcess();
                        }
                    }
                    else if (response_t.equals("Error"))
                    {
                        String message=response.getString("Message");
                        // Same exact-text bad-key check as in inquiry; this path leaves the pay
                        // button disabled, since Login replaces the screen.
                        if(message.equals("Invalied SecretKey ")){
                            preferences=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            final SharedPreferences.Editor editor= preferences.edit();
                            editor.putString("usertoken", "x").apply();
                            editor.putString("userid", "x").apply();
                            editor.putString("credit", "0").apply();
                            Intent go=new Intent(getActivity(), Login.class);
                            go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(go);
                        }else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                            pay.setEnabled(true);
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
                progess.HideProgressDialog();
                // Re-enabling the button lets the agent retry after a network or server failure.
                pay.setEnabled(true);
                Log.e("** err inquiry",error.toString());
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Payments get a longer 50-second timeout, again with no retry.
        request.setRetryPolicy(new DefaultRetryPolicy(50000,
                -1,
                0.0f));
        requestQueue.add(request);
    }

    /**
     * Lists up to 10 bonded Bluetooth devices whose trimmed names contain one of the listed
     * substrings, and lets the user pick one. Picking opens a BluetoothPrinter whose connection
     * events are posted to mHandler, which does the printing; this method prints nothing itself.
     */
    public void printProcess(){
        this.progess.ShowProgressDialog(true);
        int count = 0;
        try{
            this.bAdapter = BluetoothAdapter.getDefaultAdapter();
            // Any exception in the scan, such as a device whose getName returns null, hides the
            // progress dialog and shows the error dialog; devices matched before the exception are
            // still listed below.
            for (BluetoothDevice device : this.bAdapter.getBondedDevices()) {
                this.bDevice = device;
                this.address[count] = this.bDevice.getAddress();
                if (this.bDevice.getName().trim().contains("POS")||
                        this.bDevice.getName().trim().contains("Razy")||
                        this.bDevice.getName().trim().contains("T12")||
                        this.bDevice.getName().trim().contains("RM")||
                        this.bDevice.getName().trim().contains("TIII")||
                        this.bDevice.getName().trim().contains("AB")) {
                    this.name[count] = this.bDevice.getName();
                    this.bD[count] = this.bDevice;
                    count++;
                }
                // Stops at 10 because name and bD hold 10 entries.
                if (count == 10)
                    break;
            }
        }catch (Exception e){
            this.progess.HideProgressDialog();
            progess.Diaolg_erro(getActivity());
        }

        // With no matching device, the info dialog explains it and no picker is shown.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            this.progess.HideProgressDialog();
            return ;
        }


        // Copies only the filled names, so the picker lists exactly count entries in scan order.
        this.dialogList = new String[count];

        for (int i = 0; i < count; i++)
            this.dialogList[i] = this.name[i];

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity() );
        alert.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the picker without a choice only removes the progress dialog.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        // which is the tapped row, and it indexes name and bD directly because both were filled in
        // the same order as dialogList.
        alert.setItems(this.dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // The name check repeats the scan filter, and every listed name has already
                    // passed it.
                    if (name[which].contains("POS")||
                            name[which].contains("Razy")||
                            name[which].contains("T12")||
                            name[which].contains("RM")||
                            name[which].contains("TIII")||
                            name[which].contains("AB")){
                        mPrinter = new BluetoothPrinter(bD[which]);
                        // Printer type, encoding and handler are set before openConnection so the
                        // connection messages reach mHandler.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();

                    }
                } catch (Exception e) {
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                }

            }
        });
        this.alertDialog = alert.create();
        this.alertDialog.show();
    }

    /**
     * Shows a message that only its button can close; the button then opens progressDialog's error
     * dialog. The dialog also replaces the picker in the alertDialog field.
     */
    public void Infodialog(String Msg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                progess.Diaolg_erro(getActivity());
            }
        });
        this.alertDialog = builder.create();
        this.alertDialog.setCancelable(false);
        this.alertDialog.show();
    }

    /**
     * Walks the view tree depth first and blanks every EditText; for example, a LinearLayout
     * holding one EditText plus a nested FrameLayout with another gets both cleared.
     */
    public void findEdits(ViewGroup viewParent){
        int chiildCount = viewParent.getChildCount();
        for (int i = 0; i < chiildCount; i++) {
            View v = viewParent.getChildAt(i);
            if (v instanceof ViewGroup) {
                findEdits((ViewGroup)v);
            }else if ( v instanceof EditText){
                ((EditText) v).setText("");
            }
        }
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the fragment. It
     * receives BluetoothPrinter connection states as the codes 100 to 103 described below.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than the four handled ones are ignored.
            switch (msg.what) {

                //Connecting to printer
                case 100:
                    Toast.makeText(getActivity(),"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                    break;

                //Printer connection successful
                case 101:
                    try
                    {
                        Toast.makeText(getActivity(),"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        printReciept();

                        // printReciept has already sent the image; closing is scheduled 10000 ms
                        // later instead of at once.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);

                        // Clears every EditText in the whole activity window, not just this
                        // fragment's.
                        ViewGroup parent = (ViewGroup) getActivity().getWindow().getDecorView();
                        findEdits(parent);

                    }catch (Exception e){
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }


                    break;

                //Printer connection failed
                case 102:
                    Toast.makeText(getActivity(),"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    // A failed connection finishes the host activity.
                    getActivity().finish();
                    break;

                //Connection to printer lost
                case 103:
                    Toast.makeText(getActivity(),"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                    Intent go=new Intent(getActivity(), Result.class);
                    // WE has no bill code of its own in Result ("7" is Vodafone's): its general
                    // text and exit. The same extra is sent after a wireless print.
                    go.putExtra("keyR","109");
                    go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(go);
                    progess.HideProgressDialog();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Draws the Bluetooth receipt onto PrintGraphics canvases and sends each one through mPrinter.
     * Without a printer object it draws nothing but still returns success. Values sit at the left
     * and labels at fixed x offsets, with rows 35 apart.
     */
    public String printReciept(){
        String da=GetCurrentDate();
        String time=GetCurrentTime();
        if(mPrinter!=null)
        {
            pg = new PrintGraphics();
            // Every new canvas is set up with initCanvas(576) and initPaint before drawing, as
            // after each page flush below.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90,-50,getActivity(),R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110,185,header);
            pg.initPaint2();
            pg.drawText(95,220,air);
            pg.drawText(125,255,"فاتورة وي");
            pg.initPaint();
            pg.drawText(5,305,txt_phone_num);
            pg.drawText(285,305,ph);
            pg.drawText(5,340,""+amount);
            pg.drawText(280,340,valueCh);
            pg.drawText(5,375,""+totalAmount);
            pg.drawText(270,375,totalach);
            int y=410;
            // With an InvoiceId the operation row sits at 410 and the rows below start at 445;
            // without one they start at 410.
            if(!operationID.equals("null")){
                pg.drawText(5,y,operationID);
                pg.drawText(275,y,"رقم العملية");
                y+=35;
            }
            pg.drawText(0,y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");y+=35;
            pg.initPaint();
            // The local time and da values go on the left and the label fields on the right;
            // this.time is the label field.
            pg.drawText(5,y,time);pg.drawText(325,y,this.time);y+=35;
            pg.drawText(5,y,da);pg.drawText(320,y,date);y+=35;
            pg.drawText(5,y,centerName);pg.drawText(250,y,"اسم المركز : ");y+=35;
            pg.drawText(0,y,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");y+=35;
            pg.drawText(150,y,"خدمة العملاء");
            // y is already past 410 here. With the operation row, the rows reach the customer
            // service line at 620 and y becomes 655; without it, that line is at 585 and y becomes
            // 620. So this check prints the first canvas and restarts at 35.
            y+=35;if(y>=410)
            {
                mPrinter.printImage(pg.getCanvasImage());
                pg=new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y=35;
            }pg.drawText(125,y,Info.phone_print);y+=35;
            // After the restart y is 70, below 410, so the address line stays on the second
            // canvas.
            if(y>=410)
            {
                mPrinter.printImage(pg.getCanvasImage());
                pg=new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y=35;
            }
            pg.drawText(90,y,"www.payments-portal.example");y+=35;
            // Empty rows add blank space at the end of the last canvas before it is printed.
            pg.drawText(100,y,"");y+=35;
            pg.drawText(100,y,"");y+=35;
            pg.drawText(100,y,"");
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Prints on the built-in printer after checking the paper status. Statuses 0 and 2 show the
     * error dialog and return without leaving the screen. Status 1 prints only when voltageCheck
     * passes and otherwise returns. A finished print, an unlisted status or an exception all end
     * by opening Result with code 109.
     */
    public String printReciept2(){
        try {
            // Only status 1 leads to printing.
            switch(p.getPaperStatus()){
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 1:
                    if(p.voltageCheck()){
                        String da=GetCurrentDate();
                        String time=GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        p.printText("          "+air, true);
                        p.printText("          "+"شحن فاتورة وي", true);
                        p.printText("رقم التليفون : "+txt_phone_num, true);
                        p.printText("قيمة الشحن : "+amount, true);
                        p.printText("اجمالي التكلفة : "+totalAmount, true);
                        // Skips the operation line when InvoiceId was JSON null.
                        if(!operationID.equals("null")){
                            p.printText(" رقم العملية : "+operationID, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        "+time,true);
                        p.printText("التاريخ                  "+da,true);
                        p.printText("اسم المركز : "+centerName,true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        p.printText("           "+reverse(Info.phone_print), true);
                        p.printText("         "+reverse("www.payments-portal.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        break;
                    }
                    return "Low baterry";
                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
                default:
                    break;
            }
        }
        catch (Exception e){
            progess.Diaolg_erro(getActivity());
            Log.e("**err",e.toString());
        }
        Intent go=new Intent(getActivity(), Result.class);
        go.putExtra("keyR","109");
        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(go);
        return "success";
    }




    /**
     * Locale.US keeps the digits Western and the pattern year-month-day even when loadLanguage has
     * set an Arabic default locale.
     */
    public  String GetCurrentDate()
    {
        Date nw=new Date();
        SimpleDateFormat phoneFormatter = new SimpleDateFormat ("yyyy-MM-dd", Locale.US);
        return phoneFormatter.format(nw.getTime());
    }
    /**
     * Hours in 24-hour form and minutes, again in Locale.US so the digits don't follow the app
     * language.
     */
    public  String GetCurrentTime()
    {
        Date nw=new Date();
        SimpleDateFormat phoneFormatter = new SimpleDateFormat ("HH:mm", Locale.US);
        return phoneFormatter.format(nw.getTime());
    }

    /**
     * Reverses the default-charset bytes of str, not its characters: for "abc" the bytes 61 62 63
     * become 63 62 61, giving "cba".
     */
    public String reverse(String str){
        byte[] old = str.getBytes();
        byte[] bb = new byte[old.length];
        for(int i=0;i<old.length;i++){
            bb[i] = old[old.length-i-1];
        }
        return new String(bb);
    }

    /**
     * Decodes the drawable, turns it into printer bytes with Utils.decodeBitmap and prints it at
     * the bitmap's own width and height; a resource that fails to decode is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if(bmp!=null){
                byte[] command = Utils.decodeBitmap(bmp);
                int heightImage=bmp.getHeight();
                int widthImage=bmp.getWidth();
                p.printImage(command,widthImage,heightImage);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Posts the agent id and token to the account endpoint. A reply that has a status field counts
     * as a failure, and only the exact token-not-found text logs the agent out. A reply without
     * that field lands in the JSONException handler, which reads cridet1 as the new credit.
     */
    private void getPoints(final String userID, final String userToken) {
        RequestQueue requestQueue=Volley.newRequestQueue(getActivity());
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Id",userID);
            jsonObject.put("tooken",userToken);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();

        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, "https://www.payments-portal.example//api/servicesapi/ACCOUNTDATA", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status=response.getString("status");
                    // The status text must match exactly to clear the session; any other status
                    // only shows a generic toast.
                    if(status.equals("tookeen not found")){
                        progess.HideProgressDialog();
                        preferences=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor= preferences.edit();
                        editor.putString("usertoken", "x").apply();
                        editor.putString("userid", "x").apply();
                        editor.putString("credit", "0").apply();
                        Intent go=new Intent(getActivity(), Login.class);
                        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(go);

                    }else {
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        progess.HideProgressDialog();
                    }
                } catch (JSONException je) {
                    try {
                        final String credit;
                        // getDouble followed by String.valueOf turns a value of 125.5 into the
                        // text 125.5, which is saved as credit and shown in t_credit.
                        credit=String.valueOf(response.getDouble("cridet1"));
                        preferences=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor= preferences.edit();
                        editor.putString("credit", credit).apply();
                        t_credit.setText(credit);
                        progess.HideProgressDialog();
                        Log.e("**credit**",credit);
                    } catch (JSONException e) {
                        // Both lookups failed; the exception from the missing status is the one
                        // logged.
                        Log.e("**err",je.toString());
                        je.printStackTrace();
                        progess.HideProgressDialog();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err",error.toString());
                progess.HideProgressDialog();
                if(error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // No retry policy is set here, so this request uses Volley's default.
        requestQueue.add(jsonObjectRequest);
    }
}
