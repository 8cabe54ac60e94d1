/*
 * Looks up a bill by the code typed on screen, shows its cost breakdown, pays it and prints a
 * receipt. The inquiry button posts the code to a lookup endpoint. A successful reply fills the
 * shared amount fields, which the confirmation dialog displays and the payment request sends back.
 * After a paid invoice, the stored printer type chooses between the built-in Printer singleton,
 * driven directly, and a paired Bluetooth printer, whose connection progress arrives as messages
 * on mHandler and triggers the canvas receipt. Both requests sign the user out to Login when the
 * server rejects the secret key.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BTechBill extends AppCompatActivity {

    /**
     * done_dialog always points at the confirm button of the most recently built cost dialog;
     * pay's failure callbacks re-enable that button.
     */
    private Button btn_inquiry,done_dialog;
    private EditText textCode;
    private Toolbar toolbar;
    /**
     * Code is taken from the text field at click time; the other five are set only by a successful
     * inquiry reply and are read by the dialog, the payment body and both receipts, so they hold
     * the last looked-up bill until another inquiry succeeds.
     */
    private String Code,ServiceCost,Commission,AmountInServiceProvider, EndUserPay,CustomerName;
    /**
     * operationID stays empty until a payment succeeds, then holds its InvoiceId; both receipts
     * skip the id row only when it is the text "null".
     */
    private String serviceID="236",operationID="";
    /**
     * type selects the printing branch after payment; date, time, ph, valueCh, totalach and header
     * are the label texts drawn beside values on the Bluetooth receipt.
     */
    private String token,userID,type = "" ,valueCh,date,time,ph,totalach,header="";
    private SharedPreferences preferences;
    private AlertDialog alertDialog;
    private Dialog dialog;
    /**
     * Boxed, but it is set in the same success branch as the amounts, so it is non-null whenever
     * dialogShowServiceCost unboxes it.
     */
    private Boolean BalancePayable;
    private String centerName;
    /**
     * progressDialog is created by the inquiry click and is then reused by the Bluetooth printing
     * path and by mHandler; progressPay covers only the payment request.
     */
    private progressDialog progressDialog,progressPay;
    /**
     * bD, address and name are parallel ten-slot arrays filled by printProcess, which stops at ten
     * matches so no index passes 9.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String address[] = new String[10];
    /**
     * Stays null until a paired device is picked in printProcess; printReciept draws nothing while
     * it is null.
     */
    private BluetoothPrinter mPrinter = null;
    private String name[] = new String[10];
    /**
     * Used only by the wireless path; inside printReciept a local int also named p hides this
     * field.
     */
    Printer p = Printer.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the layout inflates with the chosen
        // language; init must then run before onClick because the listeners need the views it
        // finds.
        loadLanguage();
        setContentView(R.layout.activity_btech_bill);
        init();
        onClick();

    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_bTech);
        textCode = findViewById(R.id.codeBTeck);
        btn_inquiry = findViewById(R.id.enquiryBTech);

        assign();
    }

    private void assign(){
        // Only the code "en" gets the left arrow; every other code, including the default "ar",
        // gets the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
        // Missing credentials fall back to "0" and are sent to the server as they are.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        centerName = preferences.getString("userName","0");
        // With no stored choice the built-in printer path ("wireless") is used.
        type = getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        date = "التاريخ" ;
        time = "الوقت" ;
        ph = "الكود" ;
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "المثال للدفع الالكترونى";
    }

    private void onClick(){
        btn_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The online check comes first; an empty code only shows a toast and sends
                // nothing.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if( textCode.getText().toString().isEmpty() ){
                        Toast.makeText(BTechBill.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }else {
                        // The button is disabled and progress shown before the request; each
                        // callback path in inquiry re-enables the button and hides the progress.
                        btn_inquiry.setClickable(false);
                        progressDialog = new progressDialog(BTechBill.this);
                        progressDialog.ShowProgressDialog(true);
                        Code = textCode.getText().toString();
                        inquiry();
                    }
                }else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BTechBill.this, Financial_transactions_category.class);
                // Clearing the task leaves the category screen as the only activity, so back does
                // not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

    }

    private void inquiry (){

        // A new request queue is created for each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(BTechBill.this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            jsonBody.put("Phone", Code);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.HideProgressDialog();
        }

        // The reply must carry both "Response" and "Message"; if either is missing getString
        // throws and the JSONException branch below restores the button.
        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Restored before the reply is inspected, so a Response other than "Success"
                    // or "Error" simply ends here with the button usable again.
                    btn_inquiry.setClickable(true);
                    progressDialog.HideProgressDialog();

                    String resp = response.getString("Response");
                    String message = response.getString("Message");

                    if (resp.equals("Success")){

                        AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commission = response.getString("Commission");
                        EndUserPay = response.getString("EndUserPay");
                        CustomerName = response.getString("CustomerName");
                        // getBoolean throws when the key is missing, which skips the dialog and
                        // lands in the catch block.
                        BalancePayable = response.getBoolean("BalancePayable");

                        dialogShowServiceCost();

                    }else if (resp.equals("Error")){

                        // The server text is compared exactly; any other error text is shown to
                        // the user as a toast.
                        if (message.equals("Invalied SecretKey")){

                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            // Token and id are overwritten with "x" and credit with "0"; Login
                            // starts with clear-task flags, so the user cannot go back to this
                            // screen.
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();

                            Intent i = new Intent(BTechBill.this , Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        }else {
                            Toast.makeText(BTechBill.this, message, Toast.LENGTH_LONG).show();
                        }

                        btn_inquiry.setClickable(true);
                        progressDialog.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    btn_inquiry.setClickable(true);
                    progressDialog.HideProgressDialog();

                    Log.e("** err Json",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                btn_inquiry.setClickable(true);
                progressDialog.HideProgressDialog();

                Log.e("** err inquiry",error.toString());

                // getClass().equals matches the exact class only, so a subclass of ServerError
                // gets the generic try-again text.
                if ( error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Timeout is 30 s; with maxNumRetries -1, Volley's retry check fails on the first timeout,
        // so the error is reported without a second attempt.
        jsonOblect.setRetryPolicy(new DefaultRetryPolicy(30000,
                -1,
                0.0f));

        requestQueue.add(jsonOblect);

    }

    //-----------------------------show service cost----------------------------------------//
    private void dialogShowServiceCost(){
        // A new dialog is built for each successful inquiry, and done_dialog is rebound to its
        // confirm button.
        dialog = new Dialog(BTechBill.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_financial_transaction);

        done_dialog = dialog.findViewById(R.id.yes_fin);
        Button cancel_dialog = dialog.findViewById(R.id.no_fin);
        TextView fin_amount = dialog.findViewById(R.id.fin_amount);
        TextView fin_commision = dialog.findViewById(R.id.fin_commision);
        TextView fin_service = dialog.findViewById(R.id.fin_service);
        TextView total_fin = dialog.findViewById(R.id.total_fin);
        TextView customerName = dialog.findViewById(R.id.customerName);

        fin_commision.setText(Commission);
        fin_service.setText(ServiceCost);
        total_fin.setText(EndUserPay);
        fin_amount.setText(AmountInServiceProvider);

        customerName.setText(CustomerName);
        customerName.setVisibility(View.VISIBLE);

        dialog.show();

        // When the balance cannot cover the bill, the confirm button is hidden and the cancel
        // button is relabelled with the not-enough-credit text, leaving dismissal as the only
        // action.
        if (BalancePayable){
            done_dialog.setVisibility(View.VISIBLE);
        }else {
            done_dialog.setVisibility(View.GONE);
            cancel_dialog.setText(getResources().getString(R.string.notenough_credit));
        }

        cancel_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        done_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // Disabling confirm stops a second tap from sending another payment while one
                    // is pending; only the error-message and network-error paths enable it again.
                    done_dialog.setClickable(false);
                    progressPay = new progressDialog(BTechBill.this);
                    progressPay.ShowProgressDialog(false);
                    pay();

                } else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    //---------------------------------pay invoice---------------------------//

    private void pay() {

        // Same request shape as inquiry, but the body carries back the amounts stored by the
        // inquiry reply so the server can charge them.
        RequestQueue requestQueue = Volley.newRequestQueue(BTechBill.this);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", serviceID);
            jsonBody.put("CustomerPhone", CustomerName);
            jsonBody.put("AmountInServiceProvider", AmountInServiceProvider);
            jsonBody.put("ActualAmount", EndUserPay);
            jsonBody.put("Commission", Commission);
            jsonBody.put("Phone", Code);

        } catch (JSONException e) {
            e.printStackTrace();
            progressPay.HideProgressDialog();
        }

        JsonObjectRequest jsonOblect = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/PaymentMobServices/PayInvoice", jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String resp = response.getString("Response");

                    // On success the Message field is never read; it is read only in the Error
                    // branch.
                    if (resp.equals("Success")) {

                        progressPay.HideProgressDialog();
                        Toast.makeText(BTechBill.this, R.string.paiddone, Toast.LENGTH_LONG).show();

                        // InvoiceId is stored before printing because both receipts print it.
                        operationID = response.getString("InvoiceId");

                              // Only the exact values "wireless" and "bluetooth" print; any other
                              // stored value prints nothing and stays on this screen.
                              if (type.equals("wireless")) {
                                  printReciept2();
                              }else if (type.equals("bluetooth")){
                                  printProcess();
                              }


                    }else if (resp.equals("Error")){

                        String message = response.getString("Message");

                        if (message.equals("Invalied SecretKey")){

                            preferences = getSharedPreferences("userinfo",MODE_PRIVATE);
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();

                            Intent i = new Intent(BTechBill.this , Login.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        }else {
                            Toast.makeText(BTechBill.this, message, Toast.LENGTH_SHORT).show();

                            // The confirm button is re-enabled only for a non-key error, so the
                            // user can retry the same bill.
                            done_dialog.setClickable(true);
                            progressPay.HideProgressDialog();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply hides progress but leaves confirm disabled.
                    progressPay.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                done_dialog.setClickable(true);
                progressPay.HideProgressDialog();

                Log.e("** err pay",error.toString());

                if ( error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(BTechBill.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Same single-attempt policy as inquiry, with a 60 s timeout.
        jsonOblect.setRetryPolicy(new DefaultRetryPolicy(60000,
                -1,
                0.0f));
        requestQueue.add(jsonOblect);
    }

    // Printer connection states: 100 connecting, 101 connected, 102 unable to connect, 103 connection lost
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages arrive from the BluetoothPrinter given this handler in printProcess.
            switch (msg.what) {

                case 100:
                    Toast.makeText(BTechBill.this, "جاري الاتصال بالطابعة" , Toast.LENGTH_LONG).show();
                    break;

                case 101:
                    try {
                        Toast.makeText(BTechBill.this, "تم الاتصال بالطابعة " , Toast.LENGTH_LONG).show();
                        // Draws and sends the canvas receipt over the open connection.
                        printReciept();
                        // The connection is closed only 10 s after the receipt images are sent; the
                        // close is posted to the handler, so its thread is not held meanwhile.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Walks the whole window and empties every EditText, which clears the code
                        // field for the next bill.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    }catch (Exception e){
                        // A failure while printing only hides progress; the screen stays open.
                        progressDialog.HideProgressDialog();
                    }
                    break;


                case 103:
                    Toast.makeText(BTechBill.this, "انقطع الاتصال بالطابعة" , Toast.LENGTH_LONG).show();

                    // A lost connection ends the flow: the Result screen opens with fixed extras
                    // and this activity finishes, so back does not return to it.
                    Intent i = new Intent(BTechBill.this , Result.class);
                    i.putExtra("keyR","234");
                    i.putExtra("typeR","فاتورة بي تك");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();

                    progressDialog.HideProgressDialog();

                    break;
                case 102:
                    // Failing to connect hides progress, shows the shared error dialog and closes
                    // this screen.
                    Toast.makeText(BTechBill.this, "فشل الاتصال بالطابعة" , Toast.LENGTH_LONG).show();
                    progressDialog.HideProgressDialog();
                    progressDialog.Diaolg_erro(BTechBill.this);

                    finish();

                    break;

            }
        }
    };

    private void loadLanguage() {
        String langToLoad = getLangCode();
        Locale locale = new Locale(langToLoad);
        Locale.setDefault(locale);
        // A fresh Configuration carries only the locale, then updateConfiguration swaps it into
        // this activity's resources.
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private  String getLangCode() {
        // Preference file "lang", key "key_lang"; "ar" is returned when nothing has been saved.
        SharedPreferences settings = getSharedPreferences("lang", MODE_PRIVATE);
        return settings.getString("key_lang","ar");
    }

    //------------------------------print Result---------------------//
    private String printReciept2(){

        try {

            // Statuses 0 and 2 show the error dialog and return before the Result screen opens;
            // status 1 with low voltage returns with no dialog; every other path, including an
            // exception, reaches the navigation below.
            switch (p.getPaperStatus()) {

                case 0:
                    progressDialog.Diaolg_erro(BTechBill.this);
                    return "No paper";
                case 1:

                    if (p.voltageCheck()){

                        String currentDate = GetCurrentDate();
                        String currentTime = GetCurrentTime();

                        // The logo is sent first, then each text line in order; the true flag is
                        // passed on every line except the code line.
                        printPhoto(R.drawable.logo_machine);

                        p.printText ("         " + "فاتورة بي تك",true);

                        p.printText ("الكود" + "  : " + Code );

                        p.printText (" قيمة الفاتورة" + " : " + AmountInServiceProvider,true);
                        p.printText (" اجمالي التكلفة" + " : " + EndUserPay,true);
                        // Android's org.json getString yields the text "null" for a JSON null, so
                        // that case omits the row.
                        if (!operationID.equals("null")) {
                            p.printText (" رقم العملية" + " : " + operationID,true);
                        }

                        p.printText ("-------------------------------",true);
                        p.printText ("الوقت" + "                       " + currentTime,true);
                        p.printText ("التاريخ" + "                 " + currentDate,true);
                        p.printText ("اسم المركز" + " : " + centerName,true);
                        p.printText ("-------------------------------",true);
                        p.printText ("             " + "خدمة العملاء",true);
                        // The phone line and the site line are printed through reverse, the other
                        // lines as they are.
                        p.printText ("           " + reverse(Info.phone_print),true);
                        p.printText ("         " + reverse("www.payments.example"),true);
                        p.printText("",true);
                        p.printText("",true);
                        p.printText("",true);
                    }else {
                        return "Low baterry" ;
                    }
                    break;
                case 2:
                    progressDialog.Diaolg_erro(BTechBill.this);

                    return  "Printing error";
            }

        }catch (Exception e){
            progressDialog.Diaolg_erro(BTechBill.this);
            Log.e("**err",e.toString());
        }

        // Reached after a successful print or a caught exception; finish removes this screen from
        // the back stack.
        Intent i = new Intent(BTechBill.this , Result.class);
        i.putExtra("keyR","234");
        i.putExtra("typeR","فاتورة بي تك");
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        return "success" ;
    }

    public String GetCurrentDate()
    {
        Date now = new Date();
        // Locale.US keeps Western digits even though loadLanguage may have set an Arabic default
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(now.getTime());
    }

    public String GetCurrentTime(){

        Date now = new Date();
        SimpleDateFormat simpleDateTime = new SimpleDateFormat("HH:mm", Locale.US);
        return simpleDateTime.format(now.getTime());
    }

    public String reverse(String input) {
        // Reverses the bytes of the platform-default encoding and decodes them again; for example
        // "ab12" becomes "21ba".
        byte[] strAsByteArray = input.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++)
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        return new String(result);
    }

    public void printPhoto(int img) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),img);
            if(bitmap != null){
                // The bitmap is converted by Utils.decodeBitmap, then sent with its width n and
                // height m.
                byte[] command = Utils.decodeBitmap(bitmap);
                int m = bitmap.getHeight();
                int n = bitmap.getWidth();
                p.printImage(command,n ,m);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    //---------------------------print result blitooth----------------------//

    public void printProcess () {

        // Reuses the dialog created by the inquiry click; pay is reachable only through that flow,
        // so it exists here.
        progressDialog.ShowProgressDialog(false);

        int i = 0;
        try {

            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bondedDevices = bluetooth.getBondedDevices();

            for (BluetoothDevice iterator : bondedDevices) {
                // The address is written at slot i before the name filter, so a non-matching
                // device's address is overwritten by the next device.
                address[i] = iterator.getAddress();

                // A device is kept when its trimmed name contains any of the listed substrings; a
                // match fills name and bD at the same index.
                if (iterator.getName().trim().contains("POS") || iterator.getName().trim().contains("Razy") || iterator.getName().trim().contains("T12") || iterator.getName().trim().contains("RM") || iterator.getName().trim().contains("TIII") || iterator.getName().trim().contains("AB")) {

                    name[i] = iterator.getName();
                    bD[i] = iterator;

                    i++;
                    // Stops at ten matches because the arrays have ten slots.
                    if (i == 10)
                    break;

                }
            }
        } catch (Exception e) {

            // Any exception while scanning hides progress and shows the error dialog, then the
            // devices gathered so far are still offered below.
            progressDialog.HideProgressDialog();
            progressDialog.Diaolg_erro(BTechBill.this);
        }

        // With no matching device an info dialog is shown instead of a chooser.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.HideProgressDialog();
        } else {
            // Copies the first i names, so the tapped position n indexes name and bD directly.
            final String[] pairednames = new String[i];
            for (int j = 0; j < i; j++) {
                pairednames[j] = name[j];
            }

            AlertDialog.Builder adb = new AlertDialog.Builder(BTechBill.this);
            adb.setTitle(getResources().getString(R.string.pairedDevices));

            // Cancelling the chooser only hides progress; nothing is printed and the screen stays.
            adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.HideProgressDialog();
                }
            });

            adb.setItems(pairednames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int n) {
                    try {
                        // The untrimmed name is checked again before connecting.
                        if (name[n].contains("POS") || name[n].contains("Razy") || name[n].contains("T12") || name[n].contains("RM") || name[n].contains("TIII") || name[n].contains("AB")) {
                            mPrinter = new BluetoothPrinter(bD[n]);
                            // Each selection builds a new printer set to the TIII type and GBK
                            // encoding; openConnection reports its outcome through mHandler
                            // messages 100 to 103.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progressDialog.HideProgressDialog();
                        progressDialog.Diaolg_erro(BTechBill.this);
                    }
                }
            });

            alertDialog = adb.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a message that cannot be dismissed by back or an outside tap; its only button closes
     * it and then shows the shared error dialog.
     */
    public void Infodialog(String text) {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(BTechBill.this);

        aDialog.setMessage(text);

        aDialog.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progressDialog.Diaolg_erro(BTechBill.this);
            }
        });

        alertDialog = aDialog.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first walk: nested ViewGroups are searched recursively and every EditText found is
     * emptied.
     */
    public void findEdits(ViewGroup viewg) {
        int count = viewg.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewg.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else {
                if (view instanceof EditText) {
                    ((EditText) view).setText("");
                }

            }
        }
    }

    public String printReciept () {

        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();

        if (mPrinter != null) {

            PrintGraphics pg = new PrintGraphics();
            // The canvas is 576 px wide; layout positions below are fixed pixel offsets on it.
            pg.initCanvas(576);
            pg.initPaintImage();

            // The logo is placed at (half the width minus half the drawable's width) divided by
            // two; for example a 300 px wide drawable gives (288 - 150) / 2 = 69.
            int p = pg.getWidth() / 2;

            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            int w0 = d.getIntrinsicWidth() / 2;

            int ww = (p - w0) / 2;


            // The first text baseline starts below half the logo height plus 15, then moves down
            // 105; a 200 px tall drawable puts the header at 100 + 15 + 105 = 220.
            int h0 = (d.getIntrinsicHeight() / 2) + 15;
            pg.drawImage(ww, 0, BTechBill.this, R.drawable.logo_blutooth);


            h0 = h0 + 105;
            pg.initPaint2();
            pg.drawText(110, h0, header);

            h0 = h0 + 30;

            pg.drawText(110, h0, "فاتورة بي تك");

            h0 = h0 + 40;

            // Each row draws the value at x 5 and its label further right, then moves h0 down 35
            // (40 after the title).
            pg.initPaint();
            pg.drawText(5, h0, Code);
            pg.drawText(285, h0, ph);

            h0 = h0 + 35;
            pg.drawText(5, h0, AmountInServiceProvider);
            pg.drawText(280, h0, valueCh);

            h0 = h0 + 35;
            pg.drawText(5, h0, "" + EndUserPay);
            pg.drawText(270, h0, totalach);

            h0 = h0 + 35;

            // The id row is drawn only for a real id, and h0 advances only when it is drawn.
            if (!operationID.equals("null")) {
                pg.drawText(5, h0, operationID);
                pg.drawText(275, h0, "رقم العملية");
                h0 = h0 + 35;
            }

            pg.drawText(0, h0, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            h0 = h0 + 35;
            pg.initPaint();
            pg.drawText(5, h0, currentTime);
            pg.drawText(325, h0, time);
            h0 = h0 + 35;
            pg.drawText(5, h0, currentDate);
            pg.drawText(320, h0, date);
            h0 = h0 + 35;
            pg.drawText(5, h0, centerName);
            pg.drawText(250, h0, "اسم المركز : ");

            h0 = h0 + 35;
            pg.drawText(0, h0, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            h0 = h0 + 35;
            pg.drawText(150, h0, "خدمة العملاء");

            h0 = h0 + 35;

            // Once h0 reaches 410 the current canvas is sent as one image and a fresh canvas
            // continues at 35; with the 200 px example this check is reached at 605.
            if (h0 >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();

                pg.initCanvas(576);
                pg.initPaint();
                h0 = 35;
            }

            pg.drawText(125, h0, Info.phone_print);
            h0 = h0 + 35;
            if (h0 >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                h0 = 35;
            }

            pg.drawText(90, h0, "www.payments.example");
            h0 = h0 + 35;
            pg.drawText(100, h0, "");
            h0 = h0 + 35;
            pg.drawText(100, h0, "");
            h0 = h0 + 35;
            pg.drawText(100, h0, "");
            // The last canvas, with three empty lines for feed space, is always sent here.
            mPrinter.printImage(pg.getCanvasImage());
        }

        // Returns "success" even when mPrinter is null and nothing was drawn.
        return "success";

    }
}
