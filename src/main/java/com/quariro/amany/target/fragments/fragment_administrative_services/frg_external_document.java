/*
 * Runs a birth-certificate documentation payment in two server steps, as its endpoints show. The
 * done click copies the five form fields into the value* strings and calls inquiry, which posts
 * the agent id, secret key and ServiceID, then shows the returned fee breakdown in a dialog. That
 * dialog's send button calls pay, which posts the form snapshot with the inquiry's commission and
 * total, then prints a receipt through the printer type stored in preferences. The built-in
 * printer path is printReciept2; the Bluetooth path is printProcess, which then hands off to
 * mHandler and printReciept. At either step an "Invalied SecretKey" error wipes the stored
 * credentials and opens Login.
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

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_external_document extends Fragment {

    EditText name_t , nationalID , birthDate , motherName , number ;
    Button done , sendRequest ;
    progressDialog progress ;
    RequestQueue requestQueue ;
    /**
     * The value* strings hold the form as it stood at the done click, so pay sends what was
     * validated even if the fields are edited while the dialog is open; TotalAmount comes from the
     * inquiry and is printed on both receipts.
     */
    String userID , token , valueName , valueNationalID , valueBirthDate , valueMotherNmae  , valueNumber , TotalAmount ;
    Dialog myDialog ;
    TextView txt_bill , txt_serviceCost ,txt_totalCost  , txt_commision ;
    SharedPreferences preferences ;
    /**
     * Sent as ServiceId in the inquiry body; pay does not send it.
     */
    String ServiceID = "15" ;
    double Fees = 0.0;
    private AlertDialog.Builder alert;
    Double amount;
    private AlertDialog alertDialog;
    private String[] dialogList;
    String Tag = "Fragment external Document" ;
    private BluetoothPrinter mPrinter = null ;
    String type;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * bD, name and address have room for ten paired devices; printProcess stops at ten matches, so
     * every index stays in range, and index i in bD belongs to label i in name.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    /**
     * Arabic labels set in assign and drawn beside each value on the Bluetooth receipt.
     */
    String date , time, ph, valueCh , totalach , air  , header  ,clientName  ;
    DecimalFormat dec = new DecimalFormat("#0.000");
    private String[] name = new String[10];
    private PrintGraphics pg;
    private String[] address = new String[10];
    Toolbar toolbar;
    DatePickerDialog datePickerDialog;
    String ServiceCost ,Commision , valueCharge ;
    /**
     * Shared printer instance used by printReciept2 and printPhoto for the built-in printer path.
     */
    Printer p = Printer.getInstance() ;
    Locale locale;
    /**
     * Starts empty and is replaced by InvoiceId when a payment succeeds; the receipts leave it out
     * only when it reads "null".
     */
    String operationID = "";
    Click_External_Document  itemClick ;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The locale is applied before inflating, so the layout's strings resolve in the stored
        // language.
        loadLanguage();
        View view  = inflater.inflate(R.layout.frg_external_document , container ,false);
        // init must come before onClick: it finds every view the listeners attach to, and the
        // assign it calls sets the toolbar icon, so the toolbar must already be found.
        init(view);
        onClick();
        return view ;
    }

    /**
     * Builds the state that later steps share: the progress dialog, one Volley queue, and the
     * credentials ("0" when missing) and printer type ("wireless" when missing) read from
     * preferences. Called from init once the views exist.
     */
    private void assign() {

        progress = new progressDialog(getActivity()) ;
        requestQueue = Volley.newRequestQueue(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken" ,"0");
        userID = preferences.getString("userid", "0");
        // Retrieve printer setting

        SharedPreferences  prefs = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        type = prefs.getString("printerType", "wireless");

        date = "التاريخ" ;
        time = "الوقت";
        ph = "رقم التليفون" ;
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "نجمة للدفع الالكترونى" ;
        clientName = "اسم العميل";

        // English gets a left arrow; any other code, including the default "ar", gets a right
        // arrow to match its reading direction.
        if( getLangCode().equals("en") ){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }

    private void onClick() {

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The birth date is checked through its hint, not its text: the picker clears the
                // hint once a date is chosen, so a hint still equal to clickHere means no date was
                // picked, even if text was typed.
                if( !name_t.getText().toString().isEmpty() && !number.getText().toString().isEmpty() &&
                        !nationalID.getText().toString().isEmpty() && !birthDate.getHint().toString().equals(getResources().
                        getString(R.string.clickHere)) && !motherName.getText().toString().isEmpty() ){


                    // This dialog stays up until one of inquiry's callbacks hides it.
                    progress.ShowProgressDialog( false );

                    // These copies, not the live fields, are what pay later sends.
                    valueBirthDate = birthDate.getText().toString() ;
                    valueName = name_t.getText().toString() ;
                    valueMotherNmae = motherName.getText().toString() ;
                    valueNationalID = nationalID.getText().toString() ;
                    valueNumber = number.getText().toString() ;


                    inquiry();


                }
                else{
                    Toast.makeText( getActivity() , getResources().getString(R.string.fill_all_f) , Toast.LENGTH_LONG).show();
                }

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // itemClick comes from setListener; the host must have set it before the back
                // arrow is tapped.
                itemClick.clickBack_External_Document();
            }
        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                // The picker opens on today's date.
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);

                // date picker dialog
                datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, hence the +1, and there is no zero
                                // padding: 5 March 1990 arrives as monthOfYear 2 and becomes
                                // "5/3/1990", the exact text pay sends as DateOfBirth.
                                birthDate.setText(dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
                                // An empty hint is the signal that the done check reads as "date
                                // chosen".
                                birthDate.setHint("");

                            }
                        }, year, month, day);
                datePickerDialog.show();



            }
        });

    }

    /**
     * Looks up the fee breakdown for service "15". It is a POST request with a JSON body and a
     * doubled slash in the path. On success a details dialog is shown, and
     * its send button appears only when BalancePayable is true.
     */
    private void inquiry() {


        // If a put throws, the trace is printed and the request is still sent with the fields
        // added so far.
        JSONObject postData = new JSONObject() ;
        try {
            postData.put("AgentId",userID);
            postData.put("SecretKey",token);
            postData.put("ServiceId",ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.paygate.example//api/v2/InqueryMobServices/GetInvoce", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {

                    Log.e("** response" , response.toString() );
                    // Only "Success" and "Error" are handled; any other Response value takes
                    // neither branch.
                    String resp = response.getString("Response");

                    if( resp.equals("Success") ){

                        // The amounts are kept as the server's strings and shown unchanged, so
                        // whatever formatting the server uses is what appears in the dialog and on
                        // the receipts.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // A missing or non-boolean BalancePayable makes getBoolean throw, which
                        // the catch below only prints, so no dialog is shown.
                        Boolean check = response.getBoolean("BalancePayable");

                        // popup for details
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

                         // When the server reports the balance cannot be paid, the user can only
                         // read the amounts and close the dialog.
                         if( ! check ){
                             sendRequest.setVisibility(View.GONE);
                         }
                         else{
                             sendRequest.setVisibility(View.VISIBLE);
                         }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if( AppStatus.getInstance(getActivity().getApplicationContext()).isOnline() ){

                                    // Disabling the button before anything else keeps a second tap
                                    // from starting a second payment while this one is in flight.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss(); ;
                                    // Passing this inquiry's Commission and EndUserPay makes the
                                    // payment use the same amounts the user just saw.
                                    pay(Commision , TotalAmount);

                                }
                                else{
                                    Toast.makeText( getActivity() , getResources().getString(R.string.notConnect_internet) , Toast.LENGTH_SHORT).show();
                                }

                            }
                        });


                        progress.HideProgressDialog() ;
                        
                    }
                    else if(  resp.equals("Error") ){
                        String err = response.getString("Message");

                        // Matched exactly against the server's message text. On a match the stored
                        // token and id become "x" and credit "0", so the next screen holds no
                        // usable key, and Login is started.
                        if( err.equals("Invalied SecretKey") ){
                            preferences = getActivity().getSharedPreferences("userinfo" , Context.MODE_PRIVATE);
                            preferences.edit().putString( "usertoken", "x").apply();
                            preferences.edit().putString( "userid", "x").apply();
                            preferences.edit().putString( "credit", "0").apply();
                            Intent intent =  new Intent( getActivity(), Login.class);
                            startActivity( intent );
                        }
                        else{
                            Toast.makeText( getActivity() , err , Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog() ;
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress.HideProgressDialog() ;

                // Classes are compared exactly, so subclasses of TimeoutError or ServerError get
                // the generic try_again message.
                if( error.getClass().equals(TimeoutError.class) ){
                    Toast.makeText( getActivity() , getResources().getString(R.string.notConnect) , Toast.LENGTH_LONG).show();
                }
                else if( error.getClass().equals(ServerError.class) ){
                    Toast.makeText( getActivity() , getResources().getString(R.string.err_try) , Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText( getActivity() , getResources().getString(R.string.try_again) , Toast.LENGTH_LONG).show();
                }
            }
        });
        // 30-second timeout. Volley increments the retry count and then checks it against the
        // maximum, and 1 is never at most -1, so a timeout fails at once with no resend.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Sends the payment. On success it stores InvoiceId and prints a receipt according to type; on
     * "Error" it handles an invalid key the same way inquiry does.
     */
    private void pay(String commission , String actualAmount) {


        JSONObject postData = new JSONObject() ;
        try {
            postData.put("AgentId",userID);
            postData.put("SecretKey",token);
            postData.put("CustomerName",valueName);
            postData.put("NationalNumber",valueNationalID);
            postData.put("Commission",commission);
            postData.put("ActualAmount",actualAmount);
            postData.put("DateOfBirth",valueBirthDate);
            postData.put("MotherName",valueMotherNmae);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                "https://www.paygate.example//api/PaymentMobServices/ExternalDocumentationOfBirthCertificates", postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("** response" , response.toString() );
                try {


                    String resp = response.getString("Response");

                    if( resp.equals("Success") ){

                        Toast.makeText( getActivity() , getResources().getString(R.string.paiddone) , Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog() ;

                        // org.json returns a JSON null as the text "null", which is why both
                        // receipts compare operationID with that word.
                        operationID = response.getString("InvoiceId");
                        // Only "wireless" and "bluetooth" lead to a receipt; any other stored type
                        // ends after the success toast.
                        if( type.equals("wireless")){
                            printReciept2();
                        }
                        else if( type.equals("bluetooth")){
                            printProcess();
                        }


                    }
                    else if(  resp.equals("Error") ){
                        String err = response.getString("Message");

                        if( err.equals("Invalied SecretKey") ){
                            preferences = getActivity().getSharedPreferences("userinfo" , Context.MODE_PRIVATE);
                            preferences.edit().putString( "usertoken", "x").apply();
                            preferences.edit().putString( "userid", "x").apply();
                            preferences.edit().putString( "credit", "0").apply();
                            Intent intent =  new Intent( getActivity(), Login.class);
                            startActivity( intent );
                        }
                        else{
                            Toast.makeText( getActivity() , err , Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog() ;
                            sendRequest.setClickable(true);
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json" , e.toString() );
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progress.HideProgressDialog() ;

                if( error.getClass().equals(TimeoutError.class) ){
                    Toast.makeText( getActivity() , getResources().getString(R.string.notConnect) , Toast.LENGTH_LONG).show();
                }
                else if( error.getClass().equals(ServerError.class) ){
                    Toast.makeText( getActivity() , getResources().getString(R.string.err_try) , Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText( getActivity() , getResources().getString(R.string.try_again) , Toast.LENGTH_LONG).show();
                }
            }
        });
        // 50 seconds, longer than the inquiry, with the same no-resend behaviour.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0F));
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Must be called by the host before the toolbar's back arrow is used.
     */
    public void setListener( Click_External_Document itemClick  ){
        this.itemClick = itemClick ;
    }

    /**
     * Lets the host decide what back navigation means for this screen.
     */
    public interface  Click_External_Document{
        void clickBack_External_Document();
    }


    private void init(View view) {

        toolbar = view.findViewById(R.id.toolbar_externalDocument) ;
        name_t = view.findViewById(R.id.name_in_external) ;
        nationalID = view.findViewById(R.id.nationaID_in_external) ;
        birthDate = view.findViewById(R.id.birthDate_in_external) ;
        motherName = view.findViewById(R.id.motherName_in_external) ;
        number = view.findViewById(R.id.clientNum_in_external) ;
        done = view.findViewById(R.id.done_externalDoc) ;
        assign();


    }

    /**
     * Sets the process-wide default Locale and updates the resource configuration, so every later
     * resource lookup, not just this layout, uses the stored language.
     */
    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the "lang" preferences; "ar" when nothing is stored.
     */
    private String getLangCode() {
        SharedPreferences lang = getActivity().getSharedPreferences("lang",
                Context.MODE_PRIVATE);
        return lang.getString("key_lang", "ar");

    }

    /**
     * Lists paired Bluetooth devices whose names contain "POS" or "Razy" in a picker dialog.
     * Choosing one opens a BluetoothPrinter whose connection result arrives at mHandler. The
     * receipt itself is printed only when mHandler receives a connected message.
     */
    public   void printProcess( ){
        progress.ShowProgressDialog(true);
        int count = 0;

        try {

            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter
                    .getBondedDevices();

            count = 0;
            for (Iterator<BluetoothDevice> it = pairedDevices.iterator(); it
                    .hasNext(); ) {
                bDevice = (BluetoothDevice) it.next();

                // The address is recorded for every device visited, but count advances only on a
                // name match, so non-matching entries are overwritten by the next device.
                address[count] = bDevice.getAddress();
                if(bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy")){
                    name[count] = bDevice.getName();
                    bD[count]=bDevice;
                    count++;
                }

                // Ten matches fill the bD and name arrays, so the loop stops there.
                if (count == 10) {
                    break;
                }
            }
        }catch (Exception ex){
            progress.HideProgressDialog();
        }

        // With no matching device the user gets an info dialog instead of an empty picker.
        if (count == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();

            return;
        }
        // Sized to count so the picker shows only the filled entries.
        dialogList = new String[count];
        int i = 0;
        while (i < (count)) {
            dialogList[i] = name[i];
            i++;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the picker without a choice must hide the progress dialog shown at the start.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems( dialogList, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if(name[which].contains("POS")||name[which].contains("Razy")){
                        // openConnection does not print; the outcome is reported to mHandler,
                        // which prints on a successful connection.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                }catch (Exception ex){
                    Toast.makeText(getActivity() , ex.getMessage() , Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();


    }

    // Printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Runs on the thread whose looper the Handler was bound to when the fragment was created.
        // It turns printer status codes into toasts and, on success, prints and resets the form.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText( getActivity(),"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                case 102:
                    Toast.makeText( getActivity(),"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection ends the whole host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case 101:
                    try{
                        Toast.makeText( getActivity(),"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        printReciept();
                        // The close is posted to run 10 s later on the thread that delivered the
                        // message; the form's fields are cleared at once, before the connection
                        // closes.
                        if(mPrinter!=null){
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Walks the activity's entire view tree, so every EditText on screen is
                        // cleared, including those outside this fragment.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());

                    }catch (Exception ex){
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();

                    }
                    break;
                case 103:
                    Toast.makeText( getActivity(),"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    Intent i = new Intent( getActivity(), Home.class  );
                    startActivity( i );
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Shows a modal message that only the Done button closes. It reuses the alertDialog field,
     * replacing the reference to the device picker.
     */
    public void Infodialog(String msg) {

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
        dlgAlert.setMessage(msg);
        dlgAlert.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = dlgAlert.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Clears EditTexts depth-first: each ViewGroup is searched recursively, and each EditText leaf
     * is emptied.
     */
    public void findEdits(ViewGroup viewParent) {

        int childC = viewParent.getChildCount();
        for (int i = 0; i < childC; i++) {
            View viewChild = viewParent.getChildAt(i);
            if (viewChild instanceof ViewGroup) {
                findEdits((ViewGroup) viewChild);
            } else if (viewChild instanceof EditText) {
                EditText edittext = (EditText) viewChild;
                edittext.setText("");
            }
        }
    }

    /**
     * Draws the receipt onto PrintGraphics canvases 576 wide and sends each full canvas to
     * mPrinter. Nothing is drawn when mPrinter is null, yet "success" is returned either way.
     */
    public String printReciept() {


        // Y is the drawing row and grows with every line. From 35 it becomes 185 at the header,
        // 235 for the time, 270 for the date, 425 for the customer name and 530 for the total.
        int Y = 35;


        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The logo is placed at y = -50, so its top lies above the canvas edge.
            pg.drawImage( 90 ,-50 , getActivity(), R.drawable.logo_blutooth  );


            pg.initPaint2();
            pg.drawText( 110,Y += 150,  header);


            Y+=20;
            pg.initPaint();
            pg.drawText(5, Y += 30, "" + currentTime);
            pg.drawText(325, Y , time);
            pg.drawText(5, Y += 35, "" + currentDate);
            pg.drawText(320, Y , date);

            pg.drawText(0, Y += 35, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.initPaint2();
            pg.drawText( 115  , Y +=35, air );

            pg.drawText( 100  , Y +=35, "توثيق خارجية شهادات ميلاد مميكنة" );

            pg.initPaint();
            pg.drawText(5, Y +=50, ""+name_t.getText().toString());
            pg.drawText(295, Y ,     clientName  );
            pg.drawText(5, Y +=35, ""+number.getText().toString());
            pg.drawText(290, Y ,     ph  );
            pg.drawText(5, Y +=35, ""+valueCharge);
            pg.drawText(290, Y ,     valueCh  );
            pg.drawText(5, Y +=35, ""+TotalAmount);
            pg.drawText(270, Y,      totalach  );

            // Skips the line when the invoice id came back as JSON null.
            if (!operationID.equals("null")) {
                pg.drawText(5, Y +=35,operationID);
                pg.drawText(275, Y,"رقم العملية");
            }



            pg.drawText(0, Y +=35, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText( 155  , Y += 35, "خدمة العملاء" );
            Y+=35;
            // When the row check runs, Y is 670 with an operation id or 635 without, so this check
            // always prints the first canvas and starts a new one. Y then restarts at 35, and the
            // next check sees 70, so it never splits with these steps.
            if(Y>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg=new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                Y =35;
            }
            pg.drawText( 125, Y ,Info.phone_print);
            Y+=35;
            if(Y>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg=new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                Y =35;
            }
            pg.drawText( 90, Y ,"www.paygate.example");
            Y+=35;
            // Three empty rows add blank paper after the web address before the final canvas is
            // printed.
            pg.drawText( 100, Y ,"");
            Y+=35;
            pg.drawText( 100, Y ,"");
            Y+=35;
            pg.drawText( 100, Y ,"");
            mPrinter.printImage(pg.getCanvasImage());

        }
        return "success";
    }


    /**
     * Locale.US keeps the yyyy-MM-dd digits and format fixed even though loadLanguage may have set
     * an Arabic default locale.
     */
    public String GetCurrentDate() {

        Date now = new Date();
        long time = now.getTime();

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String mytime = df.format(time);

        return mytime;
    }

    /**
     * 24-hour HH:mm, also fixed to Locale.US for the same reason.
     */
    public String GetCurrentTime() {
        Date now = new Date();
        long time = now.getTime();

        DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        String mytime = df.format(time);

        return mytime;
    }


    /**
     * Prints a plain-text receipt on the built-in printer after checking paper and voltage. Paper
     * status 0 and 2 return early with a message and print nothing. The returned text is ignored
     * by pay, so those outcomes are not shown to the user.
     */
    private String printReciept2(){
        try {
            int status = p.getPaperStatus();
            // A paper status other than 0, 1 or 2 leaves the switch unprinted and still returns
            // "success".
            switch (status) {
                case 0:
                    return "No paper";
                case 2:
                    return "Printing error";
                case 1:
                    if (p.voltageCheck()) {
                        String currentDate = GetCurrentDate();
                        String currentTime = GetCurrentTime();
                        // The logo is printed before any text, so it heads the receipt.
                        printPhoto(R.drawable.logo_machine);

                        p.printText("  "+"توثيق خارجية شهادات ميلاد مميكنة", true);

                        p.printText("  " , true);
                        p.printText(" تكلفة الخدمة : " + TotalAmount,true);
                        p.printText(" رقم التليفون : " + number.getText().toString(), true);

                        if (!operationID.equals("null")) {
                            p.printText( "رقم العملية : "+ operationID, true);
                        }
                        p.printText("--------------------------------", true);

                        p.printText("الوقت                       " + currentTime, true);
                        p.printText("التاريخ                 " + currentDate, true);

                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Only the phone number and web address go through reverse; every other
                        // line is printed as written.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.paygate.example"), true);

                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);

                    } else {

                        return "Low baterry";

                    }
            }
        }catch (Exception ex){ Log.e("**err" , ex.toString() ); }

        return "success";
    }
    /**
     * Reverses the bytes of the default-charset encoding, not the characters, so only single-byte
     * text is mirrored cleanly: "abc" becomes "cba".
     */
    public String reverse(String word){

        byte[] strAsArray = word.getBytes();
        byte[] result = new byte[strAsArray.length];
        for (int i = 0; i < strAsArray.length; i++) {
            result[i] = strAsArray[strAsArray.length - i - 1];
        }
        return new String(result);
    }
    /**
     * print a photo
     *
     * @param drawable resource id of the image to print
     */
    public void printPhoto(int drawable) {
        try {
            Bitmap bmpPhoto = BitmapFactory.decodeResource(getResources(),
                    drawable);
            if (bmpPhoto != null) {


                // Utils.decodeBitmap turns the bitmap into the printer's byte command; the
                // bitmap's width and height are passed with it so the printer can lay out the
                // rows.
                byte[] command = Utils.decodeBitmap(bmpPhoto);
                int height = bmpPhoto.getHeight();
                int width = bmpPhoto.getWidth();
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
