/*
 * Shows a university-expenses invoice that arrives as intent extras, lets the agent pay it with
 * one POST request, and then prints a receipt. The flow runs onCreate → loadLanguage → init →
 * assign → getData, and onClick then wires the buttons. pay() sends the request and, on success,
 * stores the returned InvoiceId in operationID. It then prints either on the built-in printer
 * (printReciept2) or on a paired bluetooth printer. On the bluetooth path, printProcess opens a
 * connection and mHandler runs printReciept once message 101 arrives. Both receipts print the same
 * shared state: arrayListExp (rebuilt from the "note" extra in getData), operationID and the
 * invoice amounts.
 */
package com.quariro.amany.target.activities.Eduction.UniversityExpenses;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quariro.amany.target.adapter.adapter_item_exp;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.ExpensesModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityExpensesPay extends AppCompatActivity {
    private Button pay;
    private RecyclerView recycleDetails;

    private TextView textAmount, textTotal, textService;
    private String ServiceId;
    private String ServiceName;
    /**
     * Copied from intent extras in getData and used unchanged: shown as text and posted as
     * strings, never parsed as numbers here.
     */
    private String AmountInServiceProvider, Commission, ServiceCost, EndUserPay, InvoiceDetails;
    private progressDialog progress;

    private TextView txtToolbar;

    private Toolbar toolbar;
    private SharedPreferences preferences;
    private String token, userID, centerName;

    /**
     * Filled from getBooleanExtra with a default of false, so it is never null once getData has
     * run.
     */
    private Boolean BalancePayable;
    private TextView nationalID;
    private String NationalID,note;
    private String operationID;
    /**
     * First holds the rows from InvoiceDetails for the on-screen list. It is then replaced by a
     * new list of rows parsed from the note, and only that second list is read by the receipt
     * methods. The adapter keeps the first list.
     */
    private ArrayList<ExpensesModel> arrayListExp;
    /**
     * header is drawn only by printReciept. Both receipt methods use local date and time values
     * rather than these fields.
     */
    String header = "", date, time, ph, valueCh, totalach;
    private String type;
    private AlertDialog alertDialog;
    private String[] dialogList;
    private BluetoothAdapter bAdapter;

    /**
     * devices, deviceAddresses and deviceNames are parallel arrays of 10 slots, filled by
     * printProcess and indexed by the position picked in the device dialog.
     */
    private BluetoothDevice devices[] = new BluetoothDevice[10];
    private String deviceAddresses[] = new String[10];
    private BluetoothPrinter mPrinter = null;

    private String deviceNames[] = new String[10];
    private PrintGraphics pg;
    /**
     * Singleton used only by the built-in printer path (printReciept2 and printPhoto).
     */
    Printer printer = Printer.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView so the layout inflates with the chosen
        // language's resources.
        loadLanguage();
        setContentView(R.layout.activity_university_expenses_pay);

        // init must run first, because the listeners set in onClick use the views it finds.
        init();
        onClick();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_expenses);
        pay = findViewById(R.id.payExpenses);
        textAmount = findViewById(R.id.amountExp);
        textTotal = findViewById(R.id.totalExp);
        textService = findViewById(R.id.serviceExp);
        recycleDetails = findViewById(R.id.recycle_details);
        nationalID = findViewById(R.id.nationalID);
        txtToolbar = findViewById(R.id.serviceName);
        // assign reads toolbar and txtToolbar, so it runs only after all views are found.
        assign();
    }

    private void assign() {
        progress = new progressDialog(UniversityExpensesPay.this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // "0" is the fallback when no user is stored; these values are sent as AgentId and
        // SecretKey in pay().
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        ServiceId = getIntent().getStringExtra("ServiceID");
        ServiceName = getIntent().getStringExtra("ServiceName");
        txtToolbar.setText(ServiceName);
        SharedPreferences pref = getSharedPreferences("printer_shared", MODE_PRIVATE);
        // With no saved choice the built-in printer path is used. A stored value other than
        // "wireless" or "bluetooth" means nothing is printed after a successful payment.
        type = pref.getString("printerType", "wireless");
        date = "التاريخ";
        time = "الوقت";
        ph = "الرقم";
        valueCh = "قيمة الفاتورة";
        totalach = "اجمالي التكلفة";
        header = "تارجت للدفع الالكترونى";

        // getLangCode falls back to "ar", so the right arrow is shown unless the language is
        // exactly "en".
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        getData();
    }

    private void getData() {
        AmountInServiceProvider = getIntent().getStringExtra("AmountInServiceProvider");
        Commission = getIntent().getStringExtra("Commission");
        ServiceCost = getIntent().getStringExtra("ServiceCost");
        EndUserPay = getIntent().getStringExtra("EndUserPay");
        InvoiceDetails = getIntent().getStringExtra("InvoiceDetails");
        NationalID = getIntent().getStringExtra("NationalID");
        // Controls the pay button's visibility; when it is false the screen is read-only and the
        // user can only go back.
        BalancePayable = getIntent().getBooleanExtra("BalancePayable", false);
        note = getIntent().getStringExtra("note");
        nationalID.setText(NationalID);
        textService.setText(ServiceCost);
        textTotal.setText(EndUserPay);
        textAmount.setText(AmountInServiceProvider);
        if (BalancePayable) {
            pay.setVisibility(View.VISIBLE);
        } else {
            pay.setVisibility(View.GONE);
        }

        try {
            arrayListExp = new ArrayList<>();
            // InvoiceDetails must be a JSON array; each element, read as a string, becomes a row
            // key with no value. A malformed string throws before the adapter is set, so the list
            // shows nothing.
            JSONArray jsonArray = new JSONArray(InvoiceDetails);
            for (int i = 0; i < jsonArray.length(); i++) {
                String key = jsonArray.getString(i);
                ExpensesModel model = new ExpensesModel();
                model.setKey(key);
                arrayListExp.add(model);
            }

            adapter_item_exp adapter = new adapter_item_exp(UniversityExpensesPay.this, arrayListExp);
            recycleDetails.setLayoutManager(new LinearLayoutManager(UniversityExpensesPay.this));
            recycleDetails.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // the printed details are parsed from the "/"-separated note
        arrayListExp = new ArrayList<>();
        // Each '/' ends a segment running from the previous '/' (x) to i, and replace turns the
        // leading '/' into a space. For "A/B-C" the segments are "A" and " B-C". A note with no
        // '/' leaves the list empty, so get(0) below throws and no details are printed.
        ArrayList <String> listForNote=new ArrayList<>();

        if (note.contains("/")){
            int x=0;
            for (int i=0;i<note.length();i++){
                if (note.charAt(i)=='/'){
                    listForNote.add(note.substring(x,i).replace('/',' '));
                    x=i;
                }

            }
            listForNote.add(note.substring(x).replace('/',' '));

        }
        try {
            ExpensesModel expensesModel=new ExpensesModel();
            expensesModel.setKey("كلية");
            // Removes the faculty label and every space, leaving only the faculty value.
            String sed= listForNote.get(0).replace("كلية","").replace(" ","");

            expensesModel.setValue( sed );
            arrayListExp.add(expensesModel);
            ExpensesModel m2=new ExpensesModel();
            m2.setKey("الفرقة");
            // The second segment is split on '-'. For " a-b-c-d-e" the rows become year "a"
            // (spaces stripped), term "b c-d" and type "e". Each row is added right after it is
            // built, so a segment with too few parts keeps the rows added before the failing one.
            m2.setValue( listForNote.get(1).replace("الفرقة","").split("-")[0].replace(" ","") );
            arrayListExp.add(m2);
            ExpensesModel m3=new ExpensesModel();
            m3.setKey("الفصل الدراسي");
            m3.setValue( listForNote.get(1).replace("الفصل الدراسي","").split("-")[1]+" "  +listForNote.get(1).split("-")[2] +"-"+listForNote.get(1).split("-")[3] );
            arrayListExp.add(m3);
            ExpensesModel m4=new ExpensesModel();
            m4.setKey("النوع");
            m4.setValue( listForNote.get(1).split("-")[4] );
            arrayListExp.add(m4);
        } catch (IndexOutOfBoundsException e) {
            // A note that is not in the "faculty/year-term-...-type" form leaves out the details
            // it lacks, and the payment goes on.
        }


    }

    private void onClick() {
        // Returns to the category screen and passes ServiceID and ServiceName back, since that
        // screen is opened with them.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UniversityExpensesPay.this, UniversityExpensesCategory.class);
                intent.putExtra("ServiceID",ServiceId);
                intent.putExtra("ServiceName",ServiceName);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before the request to prevent a second submission. Only
                // the error paths enable it again; after a success it stays disabled.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    pay.setClickable(false);
                    progress.ShowProgressDialog(false);
                    pay();
                } else {
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void pay() {
        // A new request queue is created on every payment attempt.
        RequestQueue queue = Volley.newRequestQueue(this);
        // ServiceId from the intent travels as the cType query parameter, while the body's
        // ServiceId field is the fixed value "293".
        String url = "https://www.payhub.example//api/PaymentMobServices/PayInvoice?cType=" + ServiceId;

        JSONObject params = new JSONObject();
        // If building the body throws, the progress dialog is hidden, but the request below is
        // still built and sent with whatever fields were already added.
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", "293");
            // The national ID is sent under the Phone key; CustomerPhone and CustomerName go
            // empty.
            params.put("Phone", NationalID);
            params.put("CustomerPhone", "");
            params.put("AmountInServiceProvider", AmountInServiceProvider);
            params.put("ActualAmount", EndUserPay);
            params.put("Commission", Commission);
            params.put("CustomerName", "");
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();

        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply without "Response" throws into the catch, which hides the dialog but
                    // leaves the pay button disabled.
                    String result = response.getString("Response");
                    if (result.equals("Success")) {
                        progress.HideProgressDialog();
                        Toast.makeText(UniversityExpensesPay.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                        // operationID must be set before either receipt runs, because both read
                        // it. A JSON null InvoiceId comes back from getString as the text "null",
                        // which the receipts test for to skip the operation line.
                        operationID = response.getString("InvoiceId");
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }

                    } else if (result.equals("Error")) {
                        String errormessage = response.getString("Message");
                        // Matched exactly, trailing space included. On a match the stored token
                        // and user id are overwritten with "x", credit is set to "0", and Login
                        // opens as a fresh task. Any other error message is shown as a toast and
                        // the button is re-enabled.
                        if (errormessage.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(UniversityExpensesPay.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            Toast.makeText(UniversityExpensesPay.this, errormessage, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            pay.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                    progress.HideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.HideProgressDialog();
                pay.setClickable(true);
                Log.e("** err pay", error.toString());
                // Error types are compared by exact class, so only TimeoutError and ServerError
                // get their own messages; every other failure gets the generic retry text.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(UniversityExpensesPay.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // 50 000 ms timeout with a retry count below zero, so Volley makes no retry and a timeout
        // after 50 seconds goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        queue.add(request);
    }

    // load language saved in shared preferences
    private void loadLanguage() {
        // Locale.setDefault also changes default formatting elsewhere in the app. GetCurrentDate
        // and GetCurrentTime pin Locale.US so their digits stay ASCII.
        String language = getLangCode();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    // method to get selected language
    private String getLangCode() {
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // "ar" is the fallback when no language has been chosen.
        return prefs.getString("key_lang", "ar");
    }

    /**
     * Prints on the built-in printer and then opens Result; the caller ignores the returned
     * string. Paper status 0 and 2 show the error dialog and return without opening Result. Status
     * 1 with a failed voltage check returns "Low baterry" with no dialog and no navigation. Any
     * other status, or an exception, goes on to open Result without a full print.
     */
    private String printReciept2() {

        try {
            // checking if it's possible to start printer depending on paper state
            switch (printer.getPaperStatus()) {
                case 0:
                    progress.Diaolg_erro(UniversityExpensesPay.this);
                    // no paper in printer
                    return "No paper";
                case 1:
                    // Printing happens only when the voltage check passes; otherwise the break is
                    // skipped and the method returns below.
                    if (printer.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // draw bitmap
                        printPhoto(R.drawable.logo_machine);
                        // draw text
                        printer.printText("          وزارة التعليم العالي  ", true);
                        printer.printText("الدفع الفوري للمصاريف الدراسية", true);
                        printer.printText("الرقم القومي : " + NationalID, true);
                        // Prints one "key : value" line per row parsed from the note, or none if
                        // parsing failed.
                        for (int x=0;x<arrayListExp.size();x++){
                            printer.printText( arrayListExp.get(x).getKey()+" : "+arrayListExp.get(x).getValue(), true);
                        }
                        printer.printText(" القيمة : " + EndUserPay, true);
                        // Compared with the text "null" because a JSON null InvoiceId was turned
                        // into that string in pay().
                        if (!operationID.equals("null"))
                            printer.printText(" رقم العملية : " + operationID, true);
                        printer.printText("-------------------------------", true);
                        printer.printText("الوقت" + "                       " + time, true);

                        printer.printText("التاريخ" + "                 " + date, true);
                        printer.printText("اسم المركز : " + centerName, true);

                        printer.printText("-------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // Both lines pass through reverse, which flips byte order, before
                        // printing.
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.payhub.example"), true);
                        // The three blank lines add empty space below the last line of text.
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);
                        break;
                    }
                    return "Low baterry";
                case 2:
                    // printing error
                    progress.Diaolg_erro(UniversityExpensesPay.this);

                    return "Printing error";
                default:
                    break;
            }

        } catch (Exception e) {
            progress.Diaolg_erro(UniversityExpensesPay.this);
            Log.e("**err", e.toString());
        }

        // Reached after a successful print, an unknown paper status or an exception; Result
        // receives ServiceId under both keys.
        Intent intent = new Intent(UniversityExpensesPay.this, Result.class);
        intent.putExtra("keyR", ServiceId);
        intent.putExtra("typeR", ServiceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        return "success";
    }

    // get current day
    public String GetCurrentDate() {

        Date d = new Date();
        // Formats as yyyy-MM-dd with Locale.US, so the digits do not follow the Arabic locale set
        // in loadLanguage.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d.getTime());

    }

    // get current time
    public String GetCurrentTime() {
        Date d = new Date();
        // 24-hour hours and minutes, for example 09:05 or 21:40.
        return new SimpleDateFormat("HH:mm", Locale.US).format(d.getTime());
    }

    // reverses the bytes of the string
    public String reverse(String str) {
        // Reverses the bytes of the default-charset encoding. For single-byte text such as "abc"
        // the result is "cba", character by character.
        byte abyte[] = str.getBytes();
        byte abyte1[] = new byte[abyte.length];
        for (int k = 0; k < abyte.length; k++)
            abyte1[k] = abyte[-1 + (abyte.length - k)];

        return new String(abyte1);
    }


    // print image logo
    public void printPhoto(int img) {
        try {
            // decodeResource gives null for a resource that cannot be decoded, and that case is
            // only logged. Otherwise the bitmap's bytes from Utils.decodeBitmap are sent together
            // with its width and height.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int photoHeight=bmp.getHeight();
                int photoWidth=bmp.getWidth();
                printer.printImage(command,photoWidth,photoHeight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Shows progress and collects up to 10 bonded devices whose trimmed name contains one of the
     * listed markers. It then offers them in a chooser. Picking one opens a BluetoothPrinter whose
     * results arrive later through mHandler, so the progress dialog stays up until a handler case
     * or a cancel hides it.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);

        int deviceCount = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();

            for (BluetoothDevice bt : pairedDevices) {
                // The address is written at the current count before the name filter, so a
                // non-matching device's address is overwritten by the next device's.
                deviceAddresses[deviceCount] = bt.getAddress();

                // A device whose getName() is null throws here; the catch ends the scan and shows
                // the error dialog, and a count of 0 then also shows the info dialog.
                if (bt.getName().trim().contains("POS") ||
                        bt.getName().trim().contains("Razy") ||
                        bt.getName().trim().contains("T12") ||
                        bt.getName().trim().contains("RM") ||
                        bt.getName().trim().contains("TIII") ||
                        bt.getName().trim().contains("AB")
                ) {
                    deviceNames[deviceCount] = bt.getName();
                    devices[deviceCount] = bt;
                    deviceCount++;
                }

                // Stops at 10 so the fixed arrays are never indexed past their size.
                if (deviceCount == 10)
                    break;
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
            progress.Diaolg_erro(UniversityExpensesPay.this);
        }

        if (deviceCount == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            // The chooser shows the first deviceCount names in the same order, so the picked index
            // "which" points at the matching slot in devices.
            dialogList = new String[deviceCount];
            for (int i = 0; i < deviceCount; i++) {
                dialogList[i] = deviceNames[i];
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the chooser only hides the progress dialog; the payment is already done
            // and nothing is printed.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    progress.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (deviceNames[which].contains("POS") ||
                                deviceNames[which].contains("Razy") ||
                                deviceNames[which].contains("T12") ||
                                deviceNames[which].contains("RM") ||
                                deviceNames[which].contains("TIII") ||
                                deviceNames[which].contains("AB")
                        ) {
                            mPrinter = new BluetoothPrinter(devices[which]);
                            // The print type, encoding and handler are set before openConnection,
                            // so connection messages reach mHandler.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception e) {
                        progress.HideProgressDialog();
                        progress.Diaolg_erro(UniversityExpensesPay.this);

                    }
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    // shows a message dialog
    public void Infodialog(String info) {
        // The dialog cannot be cancelled, so only Done closes it, and Done also shows the error
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(info);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progress.Diaolg_erro(UniversityExpensesPay.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Walks the view tree depth-first and empties every EditText; it runs on the window's decor
     * view after a bluetooth print.
     */
    public void findEdits(ViewGroup v) {
        View child;

        for (int c = 0; c < v.getChildCount(); ++c) {
            child = v.getChildAt(c);

            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }

        }
    }

    /**
     * Created during field initialisation on the main thread, so it binds to the main looper and
     * every case runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // connection failed
                case 102:
                    Toast.makeText(UniversityExpensesPay.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    progress.HideProgressDialog();
                    progress.Diaolg_erro(UniversityExpensesPay.this);
                    finish();
                    break;

                // connecting
                case 100:
                    Toast.makeText(UniversityExpensesPay.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                // connected
                case 101:

                    // The receipt is printed and the connection close is scheduled. Result is not
                    // opened here but on the later disconnect message.
                    try {

                        Toast.makeText(UniversityExpensesPay.this, "تم الاتصال بالطابعة" + " ", Toast.LENGTH_LONG).show();

                        // The receipt is drawn and sent before the close of the connection is
                        // posted to run 10 seconds later.
                        printReciept();

                        // The close runs 10 seconds later without blocking the handler's thread.

                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);

                        // clear all edit texts
                        findEdits((ViewGroup) getWindow().getDecorView());

                    } catch (Exception e) {
                        // Any failure while printing shows the info dialog and hides progress; the
                        // connection close is not scheduled in that case.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }

                    break;

                // disconnected
                case 103:
                    Toast.makeText(UniversityExpensesPay.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // Result opens with the fixed value "280" under both keys, not with ServiceId
                    // as printReciept2 uses.
                    Intent intent = new Intent(UniversityExpensesPay.this, Result.class);
                    intent.putExtra("keyR", "280");
                    intent.putExtra("typeR", "280");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                    progress.HideProgressDialog();

                    break;
            }
        }
    };

    /**
     * Draws the receipt onto a 576-wide canvas and sends it to the bluetooth printer as images. A
     * new canvas is started when y1 reaches 410 at the two checks below, and the method always
     * returns "success".
     */
    public String printReciept() {

        String date = GetCurrentDate();
        String time = GetCurrentTime();

        // Called once the bluetooth printer is connected
        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            // Defines the cursor coordinates for the starting of the printing of logo
            int x1 = pg.getWidth() / 2;

            // Logo drawable, used to position the image
            Drawable drawable = getResources().getDrawable(
                    R.drawable.logo_blutooth);

            // Sets the position of the image on paper
            x1 = (x1 - (drawable.getIntrinsicWidth() / 2)) / 2;
            // With a logo 200 wide and 120 tall and a canvas width of 576, x1 = (288 − 100) / 2 =
            // 94 and y1 = 60 + 15 = 75. The logo is then drawn at y 0 and the header at y1 = 75 +
            // 105 = 180.
            int y1 = (drawable.getIntrinsicHeight() / 2);

            y1 = y1 + 15;

            pg.drawImage(x1, 0, this, R.drawable.logo_blutooth);
            x1 = 110;// left_margin
            y1 = y1 + 50 + 55;

            pg.initPaint2();
            pg.drawText(x1, y1, header);

            y1 = y1 + 40;
            pg.drawText(100, y1, "وزارة التعليم العالي");
            y1 = y1 + 40;
            pg.drawText(x1, y1, "الدفع الفوري للمصاريف الدراسية");
            pg.initPaint();
            y1 = y1 + 40;
            pg.drawText(240, y1, "الرقم القومي");
            y1 = y1 + 40;
            pg.drawText(5, y1, NationalID + "");
            y1 = y1 + 40;
            // Each row uses 80 pixels: the key at x 240, then the value at x 5 on the next line.
            for (int x=0;x<arrayListExp.size();x++){
                pg.drawText(240, y1, arrayListExp.get(x).getKey());
                y1 = y1 + 40;
                pg.drawText(5, y1, arrayListExp.get(x).getValue() + "");
                y1 = y1 + 40;
            }

            // This receipt shows AmountInServiceProvider as the value, while the built-in receipt
            // prints EndUserPay.
            pg.drawText(5, y1, AmountInServiceProvider + "");
            pg.drawText(280, y1, "القيمة");
            y1 = y1 + 40;
            if (!operationID.equals("null")) {
                pg.drawText(5, y1, operationID );
                pg.drawText(275, y1, "رقم العملية");
                y1 = y1 + 35;
            }
            pg.drawText(0, y1, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y1 = y1 + 35;
            pg.initPaint();
            pg.drawText(5, y1, time);
            pg.drawText(325, y1, "الوقت");
            y1 = y1 + 35;
            pg.drawText(5, y1, date);
            pg.drawText(320, y1, "التاريخ");

            y1 = y1 + 35;
            pg.drawText(5, y1, centerName);
            pg.drawText(250, y1, "اسم المركز : ");
            y1 = y1 + 35;
            pg.drawText(0, y1, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y1 = y1 + 35;
            pg.drawText(150, y1, "خدمة العملاء");
            y1 = y1 + 35;
            // The only page checks are here and below, so everything above is drawn on the first
            // canvas. With a 120-tall logo, four note rows and an operation id, y1 is 985 here, so
            // the canvas is sent and the phone number starts a new canvas at 35.
            if (y1 >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);

                // Sets y1 to a very less value for a new page
                y1 = 35;
                pg.initPaint();

            }
            pg.drawText(125, y1, Info.phone_print);

            y1 = y1 + 35;
            // Continuing that example, y1 is 70 here, so the web address stays on the same canvas
            // as the phone number.
            if (y1 >= 410) {

                // Checks if there is no space for drawing text on the paper
                // If yes then print the canvas on paper and replace the canvas with new canvas object
                mPrinter.printImage(pg.getCanvasImage());

                // Initializes new object for pg class and creates a new canvas
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();

                // Sets y1 to a very less value for a new page
                y1 = 35;

            }
            pg.drawText(90, y1, "www.payhub.example");

            y1 = y1 + 35;
            pg.drawText(100, y1, "");
            y1 = y1 + 35;
            pg.drawText(100, y1, "");

            y1 = y1 + 35;
            pg.drawText(100, y1, "");

            // The last canvas is always sent, including the blank lines that add space at the
            // bottom.
            mPrinter.printImage(pg.getCanvasImage());


        }


        return "success";
    }
}
