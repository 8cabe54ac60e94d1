/*
 * Takes a customer's family-record request, gets a fee quote for service 17 from the payments API,
 * pays it, then prints a receipt. The done button checks the form and calls inquiry(); a
 * successful quote fills a fee dialog whose send button calls pay(). A successful payment prints
 * through the printer type saved in preferences: either the built-in printer singleton via
 * printReciept2(), or a paired Bluetooth printer chosen in printProcess(), whose connection events
 * reach mHandler. The quote values held in amount, returns and totalAmount are shared by pay() and
 * both receipt printers, so a payment always uses the most recent quote.
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.widget.CheckBox;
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
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.Utils;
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

import static android.content.Context.MODE_PRIVATE;

public class frg_family_restrication extends Fragment {

    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    /**
     * Names of the matching paired printers; it is rebuilt on each printProcess() call and gives
     * the labels of the chooser list.
     */
    private String[] dialogList;
    Dialog myDialog;
    RequestQueue requestQueue;
    /**
     * Host callback for the toolbar back arrow; it stays null until setListener() is called.
     */
    Click_family itemClick;
    SharedPreferences preferences;
    /**
     * Agent credentials read from the "userinfo" preferences; each API request sends them as
     * AgentId and SecretKey.
     */
    String token ;
    String userID;
    CheckBox check_record;
    Button done;
    Button sendRequest;
    EditText price , name_t , national_ID, phone_num , num_wives, name_wives,
            national_ID_wives , num_child , names_child;
    ProgressDialog progressDialog;
    /**
     * Service code sent with both the quote and the payment request.
     */
    String ServiceID = "17";
    double Fees = 0 ;
    String Tag="Fragment Family restrict";
    String  SenderTransaction;
    /**
     * Commission from the last quote; pay() sends it back as "Commission".
     */
    double returns;
    /**
     * Printer type from preferences; pay() only knows "wireless" and "bluetooth".
     */
    String type ;
    Locale locale;
    TextView txt_commision, txt_serviceCost , txt_bill , txt_totalCost ;
    /**
     * Quote values: amount is the provider amount, cost the service cost and totalAmount what the
     * customer pays, which pay() sends as ActualAmount.
     */
    double amount , cost  , totalAmount ;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private BluetoothPrinter mPrinter = null;
    /**
     * Parallel arrays with one slot per matching paired device, filled by printProcess(); the
     * chooser's item index selects the same slot in name and bD.
     */
    private String[] address = new String[10];
    private String[] name = new String[10];
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    DecimalFormat dec = new DecimalFormat("#0.000");
    /**
     * Printer singleton for the built-in printer, used by printReciept2() and printPhoto().
     */
    Printer p=Printer.getInstance();
    /**
     * Arabic receipt labels; initData() sets them and printReciept() draws them.
     */
    String date , time , ph, valueCh,totalach,air,header,clientName;

    Toolbar toolbar;





    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before inflation so the layout's strings and direction come from the saved
        // language.
        loadLanguage();
        View view=inflater.inflate(R.layout.frg_family_restrict,container,false);
        initData(view);
        // Missing credentials read as "0" instead of null, so the later uses of token and userID
        // never receive null.
        preferences =getActivity().getSharedPreferences("userinfo",MODE_PRIVATE);
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");
        SharedPreferences printerType =getActivity().getSharedPreferences("printer_shared",MODE_PRIVATE);
        // With no saved choice, the built-in ("wireless") printer is used.
        type=printerType.getString("printerType","wireless");
        Log.e("***id***",userID);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must call setListener() before this tap; otherwise itemClick is still
                // null.
                itemClick.clickBack_family_restrict();
            }
        });


        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All fields filled: the quote of service 17, then its fee dialog.
                if (name_t.getText().toString().isEmpty()||
                        national_ID.getText().toString().isEmpty()
                || phone_num.getText().toString().isEmpty() ||
                        num_wives.getText().toString().isEmpty() ||
                        name_wives.getText().toString().isEmpty()||
                        national_ID_wives.getText().toString().isEmpty()||
                        num_child.getText().toString().isEmpty()||
                        names_child.getText().toString().isEmpty()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                } else {
                    // Either the success listener or errorListener in inquiry() dismisses this
                    // dialog, so a reply of either kind hides it.
                    progressDialog.setMessage(getResources().getString(R.string.wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    inquiry();
                }
            }
        });
        return  view;
    }

    // The generic quote (GetInvoce), as frg_government_fee asks it for a service with no
    // endpoint of its own; the fee dialog's send button pays it with pay().
    private void inquiry() {
        // If a put fails, the error is only logged and the request goes out with the fields
        // already added.
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("ServiceId", ServiceID);
            parameter.put("Phone", phone_num.getText().toString());
            parameter.put("CustomerPhone", "");
        } catch (JSONException e) {
            Log.e(Tag, e.toString());
        }
        // All failed requests in this fragment share errorListener, which dismisses the progress
        // dialog and shows a toast for the error type.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce", parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    // The progress dialog is already dismissed at this point, so a missing key
                    // that throws JSONException is only logged and leaves no dialog on screen.
                    if (response.getString("Response").equals("Success")) {
                        amount = response.getDouble("AmountInServiceProvider");
                        cost = response.getDouble("ServiceCost");
                        returns = response.getDouble("Commission");
                        totalAmount = response.getDouble("EndUserPay");
                        // A new dialog for every quote: a window feature cannot be requested
                        // again once a dialog has its content.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = myDialog.findViewById(R.id.passport_send);
                        // The labels show the server's own text for each value, not the parsed
                        // doubles, so the server's formatting is kept.
                        txt_bill.setText(response.getString("AmountInServiceProvider"));
                        txt_commision.setText(response.getString("Commission"));
                        txt_serviceCost.setText(response.getString("ServiceCost"));
                        txt_totalCost.setText(response.getString("EndUserPay"));
                        // Without enough credit the dialog shows the fees only.
                        sendRequest.setVisibility(response.getBoolean("BalancePayable") ? View.VISIBLE : View.GONE);
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Offline taps leave the dialog open and the button enabled, so
                                // the user can try again.
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    // Disabling the button and dismissing the dialog before pay()
                                    // stops a second tap from starting another payment for the
                                    // same quote.
                                    sendRequest.setEnabled(false);
                                    progressDialog.show();
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        myDialog.show();
                    } else {
                        failed(response.getString("Message"));
                    }
                } catch (JSONException e) {
                    Log.e(Tag, e.toString());
                }
            }
        }, errorListener);
        // 30-second timeout; with -1 retries Volley stops after the first attempt.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    // The generic payment (PayInvoice) of the last quote; the national ID travels as the note.
    private void pay() {
        // Same identity fields as the quote, plus the quote's amounts from the shared fields, so
        // pay() must follow a successful inquiry().
        JSONObject parameter = new JSONObject();
        try {
            parameter.put("AgentId", userID);
            parameter.put("SecretKey", token);
            parameter.put("ServiceId", ServiceID);
            parameter.put("Phone", phone_num.getText().toString());
            parameter.put("CustomerPhone", "");
            parameter.put("AmountInServiceProvider", amount);
            parameter.put("ActualAmount", totalAmount);
            parameter.put("Commission", returns);
            parameter.put("CustomerName", name_t.getText().toString());
            parameter.put("Note", national_ID.getText().toString());
        } catch (JSONException e) {
            Log.e(Tag, e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/PaymentMobServices/PayInvoice", parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    if (response.getString("Response").equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        // Any other printer type value prints nothing after the success toast.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else {
                        failed(response.getString("Message"));
                    }
                } catch (JSONException e) {
                    Log.e(Tag, e.toString());
                }
            }
        }, errorListener);
        // No retry: a payment must never be sent twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));
        requestQueue.add(jsonObjectRequest);
    }

    // An invalid secret key signs the agent out; any other message is shown.
    private void failed(String message) {
        // Only this exact server message, once trimmed, signs the agent out; every other message
        // goes to a toast.
        if (message.trim().equals("Invalied SecretKey")) {
            // Overwriting the token, id and credit stops the old credentials from being sent, and
            // the intent flags clear the back stack so the user cannot return to this screen.
            preferences.edit().putString("usertoken", "x").putString("userid", "x").putString("credit", "0").apply();
            Intent intent = new Intent(getActivity(), Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The error's class is compared exactly, so subclasses of TimeoutError or ServerError, and all
     * other Volley errors, get the generic retry message.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            if (error.getClass().equals(TimeoutError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
            } else if (error.getClass().equals(ServerError.class)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Sets the host callback used by the toolbar back arrow.
     */
    public void setListener( Click_family itemClick){
        this.itemClick=itemClick;
    }



    private void initData(View view) {
        toolbar = view.findViewById(R.id.toolbar_family_rest);
        // Only "en" gets the left arrow; Arabic and any other code get the right arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        name_t=view.findViewById(R.id.name_in_family);
        national_ID=view.findViewById(R.id.nationalId_in_family);
        phone_num=view.findViewById(R.id.phone_in_family);
        num_wives=view.findViewById(R.id.num_wives_in_family);
        name_wives=view.findViewById(R.id.name_wives_in_family);
        national_ID_wives=view.findViewById(R.id.nationalID_wives_in_family);
        num_child=view.findViewById(R.id.num_child_in_family);
        names_child=view.findViewById(R.id.name_child_in_family);
        check_record=view.findViewById(R.id.check_family_record);
        done=view.findViewById(R.id.done_family_restrication);
        price = view.findViewById(R.id.price_infamily);
        // Each new view gets its own progress dialog and request queue, which the listeners then
        // use.
        progressDialog = new ProgressDialog(getActivity());
        requestQueue = Volley.newRequestQueue(getActivity());
        // print
        date = "التاريخ";
        time = "الوقت";
        ph= "رقم التليفون";
        valueCh= "سعر الخدمة";
        totalach= "اجمالي التكلفة";
        air="خدمات التنمية الأدارية";
        header="مثال للدفع الالكترونى";
        clientName="اسم العميل";
    }
    private void loadLanguage() {

        // Changes the process-wide default locale and this app's resource configuration, not only
        // this fragment's.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config= new Configuration();

        config.locale=locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());


    }

    /**
     * Reads the saved language code; with nothing saved it returns "ar".
     */
    private String getLangCode() {
        SharedPreferences preferences_lang=getActivity().getSharedPreferences("lang", MODE_PRIVATE);
        return preferences_lang.getString("key_lang","ar");
    }

    /**
     * Implemented by the host to handle the back arrow of this screen.
     */
    public interface Click_family{
        public void clickBack_family_restrict();
    }

    /**
     * Lists up to ten paired Bluetooth printers whose names contain one of two markers and offers
     * them in a chooser. Picking one opens a connection, and from then on mHandler drives printing
     * and dismissing the progress dialog.
     */
    public void printProcess(){
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        int counter = 0;
        try {
            // If Bluetooth is unavailable the enumeration throws, the catch dismisses the progress
            // dialog, and counter stays 0, so the no-device dialog follows.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            for (BluetoothDevice bt : pairedDevices){
                address[counter] = bt.getAddress() ;
                bDevice = bt;
                // Only devices whose names match advance counter, and the loop breaks at ten
                // because the arrays hold ten slots; for example, three matches give counter 3 and
                // slots 0 to 2.
                if ((bt.getName().trim().contains("POS"))||
                        (bt.getName().trim().contains("Razy"))){
                    name[counter] = bt.getName();
                    bD[counter] = bDevice;
                    counter++;}
                if (counter == 10) break;
            }
        } catch (Exception ignored) {progressDialog.dismiss();}
        // With no match the user sees an info dialog and no chooser opens.
        if (counter == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progressDialog.dismiss();

            return ;
        }
        // dialogList is sized to the match count so the chooser shows no empty rows.
        dialogList = new String[counter];
        for (int i=0; i<counter; i++){dialogList[i] = name[i];}

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progressDialog.dismiss();
            }
        });
        // which is the chooser row index, which is also the slot in name and bD.
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if ((name[which].contains("POS"))||
                            (name[which].contains("Razy"))){
                        // The connection is opened asynchronously: results come back as messages
                        // to mHandler, which prints on code 101.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * Modal message dialog: it cannot be cancelled with back and closes only through its button.
     * It replaces the chooser reference held in alertDialog.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Message codes: 100 connecting, 101 connected (print, clear the form, close 10 s later),
     * 102 failed (closes the host activity), 103 disconnected (opens Home).
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Runs on the thread whose looper created the handler; message codes come from
        // BluetoothPrinter.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة "
                                , 1).show();
                        printReciept();
                        // The connection close is posted to run 10 seconds after printing starts,
                        // so the screen stays responsive and the form is cleared right away.
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        // Clears every EditText in the activity's whole window, not only this
                        // fragment's form.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());

                    } catch (Exception ignored) {
                        // Any failure while printing or clearing ends in an error dialog and hides
                        // the progress dialog.
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progressDialog.dismiss();

                    }
                    break;
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    // A failed connection closes the host activity.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection opens Home on top of the current screen.
                    Intent hh=new Intent(getActivity(), Home.class);
                    startActivity(hh);
                    progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Walks the view tree depth first and empties each EditText it finds; a container nested two
     * levels deep is reached by two recursive calls.
     */
    public void findEdits(ViewGroup group){
        int childCount  = group.getChildCount();
        for (int i=0; i<childCount; i++) {
            View view = group.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits ((ViewGroup) view);
            }
            if (view instanceof EditText) {
                EditText v = (EditText) view;
                v.setText("");
            }
        }
    }








    // printer
    private PrintGraphics pg;
    /**
     * Draws the receipt on a 576-pixel canvas and sends it to the connected Bluetooth printer as
     * two images: the body, then a footer with the support phone and site. With no printer
     * connected it draws nothing.
     */
    public String printReciept() {
        String currentDate=GetCurrentDate();
        String currentTime=GetCurrentTime();
        if(mPrinter!=null) {
            pg = new PrintGraphics();
            // Every drawText coordinate below is in pixels on this 576-wide canvas; each y step of
            // 35 moves down one line.
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90.f,-50.f,getActivity(),R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110,185, header);
            pg.initPaint();
            pg.drawText(5, 235, currentTime);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, currentDate);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(115, 340, air);
            pg.drawText(170, 375, "قيد عائلي");
            pg.initPaint();
            // Values sit at the left edge and their Arabic labels on the right half, so each pair
            // shares one y value.
            pg.drawText(5, 425, ""+name_t.getText().toString());
            pg.drawText(295, 425, clientName);
            pg.drawText(5, 460, ""+phone_num.getText().toString() );
            pg.drawText(290, 460, ph);
            // amount and totalAmount are those of the last quote.
            pg.drawText(5, 495, ""+amount );
            pg.drawText(290,  495, valueCh);
            pg.drawText(5,  530, ""+totalAmount );
            pg.drawText(270, 530, totalach);
            pg.drawText(0, 565, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(155, 600, "خدمة العملاء");
            // The body is printed before the footer canvas is built, because the footer replaces
            // pg.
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
          // Returns "success" whether or not anything was printed.
          return "success";
    }
    /**
     * Locale.US keeps the digits Latin even when the default locale is Arabic after
     * loadLanguage().
     */
    public String GetCurrentDate(){
        Date date= new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(date.getTime());
    }
    public String GetCurrentTime(){
        Date date=new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm", Locale.US);
        return  dateFormat.format(date.getTime());
    }
    /**
     * Prints the receipt as text lines on the built-in printer, then opens Result with key "13".
     */
    private String printReciept2() {
        try {
            // Status 0 (no paper) and 2 (printing error) return before the Result screen opens;
            // any other value than 0, 1 or 2 falls through to it.
            switch ((p.getPaperStatus())) {
                case 0:
                    return "No paper";
                case 1:
                    // A failed voltage check returns "Low baterry" without printing or opening
                    // Result.
                    if (p.voltageCheck()) {
                        String currentDate=GetCurrentDate();
                        String currentTime=GetCurrentTime();
                        // The logo goes through printPhoto(), which logs decoding errors instead
                        // of throwing them.
                        printPhoto(R.drawable.logo_machine);

                        p.printText( "  "+"استخراج قيد عائلي" , true);
                        p.printText("  " , true);
                        p.printText(" اسم العميل : " + name_t.getText().toString(), true);
                        p.printText( " تكلفة الخدمة : " +totalAmount, true);

                        p.printText(" رقم التليفون : "+phone_num.getText().toString(), true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       " + currentTime, true);
                        p.printText("التاريخ                 " + currentDate, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء" , true);
                        p.printText("           "+reverse(Info.phone_print) , true);

                        p.printText("         "+ reverse("www.payments.example") , true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    return "Printing error";

            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        // Reached after a successful print, an unknown status or any caught exception.
        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "13");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }
    /**
     * Reverses the string's bytes in the platform's default charset; for ASCII text that reverses
     * the characters, so "123" becomes "321".
     */
    public String reverse(String String) {
        byte [] strAsByteArray = String.getBytes();
        byte [] result =  new byte [strAsByteArray.length];
        for (int i = 0; i<strAsByteArray.length; i++) {
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        }
        return new String(result);
    }
    /**
     * Decodes a drawable, turns it into printer bytes with Utils.decodeBitmap, and prints it. A
     * resource that does not decode is logged and skipped.
     */
    public void printPhoto(int imgId) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                    imgId);
            if (mBitmap != null) {
                byte[] dithered = Utils.decodeBitmap(mBitmap);
                // The names are crossed: printImage receives the bitmap's width first and its
                // height second.
                int bmwidth = mBitmap.getHeight();
                int bmheight = mBitmap.getWidth();
                p.printImage(dithered,bmheight,bmwidth);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }
}
