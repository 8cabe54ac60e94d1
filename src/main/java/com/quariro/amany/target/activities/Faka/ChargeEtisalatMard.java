/*
 * Runs a prepaid top-up purchase screen: it loads a list of charge options from a payments server,
 * prices the chosen option with an enquiry request, and then submits payment and offers to print a
 * receipt. Control passes from getCardType (which fills the spinner) to the enquiry button, then
 * enquiry, then the confirmation dialog's yes button, then pay, then print. The fields phoneNum,
 * amount, cType, valueCharge, TotalAmount, Commision and operationID carry the data between these
 * asynchronous Volley callbacks, so each step depends on the previous one having set them.
 * Printing uses either the device's built-in printer through the Printer singleton or a paired
 * Bluetooth printer, whose connection events arrive through mHandler.
 */
package com.quariro.amany.target.activities.Faka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.quariro.amany.target.activities.AirCharge.add_contact;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.ServiceList;
import com.quariro.amany.target.model.Utils;
import com.quariro.amany.target.model.api;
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

/**
 * Every network call builds its own Volley RequestQueue, and every response callback touches views
 * of this activity on the main thread.
 */
public class ChargeEtisalatMard extends AppCompatActivity {

    /**
     * These views belong to the confirmation dialog built in enquiry. They are reassigned each
     * time a successful enquiry creates a new dialog.
     */
    private TextView txt_bill, txt_serviceCost, txt_totalCost, txt_commision, txt_phone, t_credit;
    private Button no, yes, btnEnquiry;
    private Spinner spinnerType;
    private Toolbar toolbar;

    private Dialog myDialog;
    private progressDialog progess;
    private SharedPreferences preferences;
    private EditText txtPhone;
    private ImageView contact;
    private CardView layoutCharge;
    private LinearLayout layoutProgress;
    private ArrayList<String> listTypes;
    private ArrayList<ServiceList> serviceListTypes;
    /**
     * Sent as ServiceId in both requests, passed to Result under both keyR and typeR, and parsed
     * to an int for add_contact, so it must stay a numeric string.
     */
    private final String ServiceID = "292";
    /**
     * The date, time, ph, valueCh and totalach fields hold receipt label texts set in assign, not
     * values. printReciept reads the field date as this.date, because a local variable there
     * shadows it.
     */
    private String token, userID, type, header, date, time, ph, valueCh, totalach;
    private String valueCharge, TotalAmount, Commision, ServiceCost, operationID, phoneNum, cType, amount, centerName;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread, so the toasts and dialogs below run there. The anonymous class
     * keeps a reference to the activity, which the lint suppression silences.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The what codes are handled by behavior: 100 only toasts, 101 prints, 102 ends the
            // screen, and 103 moves on to Result.
            switch (msg.what) {
                case 100:
                    Toast.makeText(ChargeEtisalatMard.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    break;
                case 101:
                    try {
                        Toast.makeText(ChargeEtisalatMard.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Printing happens only once the connection is reported open, because
                        // printReciept draws on mPrinter. When mPrinter is still null, it returns
                        // without printing.
                        printReciept();

                        if (mPrinter != null) {
                            // Delays the close by 10000 ms, which gives the queued image data time
                            // to go out before the connection drops.
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Walks the whole window view tree and blanks every EditText, so the phone
                        // field is empty for the next sale.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        // Any exception while printing or clearing shows the info dialog and hides
                        // the progress spinner, so the user is not left waiting.
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }


                    break;
                case 102:
                    Toast.makeText(ChargeEtisalatMard.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(ChargeEtisalatMard.this);
                    // Closes this activity after the error dialog is requested, so a failed
                    // connection does not leave the sale screen open.
                    finish();
                    break;
                case 103:

                    Toast.makeText(ChargeEtisalatMard.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();

                    // The service id goes in both extras, matching the other two routes to Result
                    // in this class.
                    Intent i = new Intent(ChargeEtisalatMard.this, Result.class);
                    i.putExtra("keyR", ServiceID);
                    i.putExtra("typeR", ServiceID);
                    startActivity(i);

                    progess.HideProgressDialog();

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * These three arrays are parallel and hold at most 10 entries. printProcess fills slots 0 to
     * i-1 in the same order as the picker list, so the index chosen in the picker selects the
     * matching device.
     */
    private final BluetoothDevice[] pairedDevices = new BluetoothDevice[10];
    /**
     * The built-in printer path used by printReciept2 and printPhoto goes through this shared
     * singleton instance.
     */
    private final Printer printer2 = Printer.getInstance();
    private final String[] deviceAddresses = new String[10];
    private final String[] deviceNames = new String[10];
    /**
     * Stays null until the user picks a device in printProcess, and printReciept skips drawing
     * while it is null.
     */
    private BluetoothPrinter mPrinter = null;
    /**
     * Shared by the device picker and Infodialog, so showing an info dialog replaces the stored
     * picker reference.
     */
    private AlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView, so that the layout inflates with
        // strings in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_charge_etisalat_mard);

        // init must run before onClick, because the listeners are attached to views that init
        // looks up.
        init();
        onClick();

    }

    private void init() {

        txtPhone = findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = findViewById(R.id.toolbar_mard_etislat);
        btnEnquiry = findViewById(R.id.enquiryCharge);
        t_credit = findViewById(R.id.creditUser);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact = findViewById(R.id.contact);

        // assign runs after every view lookup, because it writes into txtPhone, t_credit, toolbar
        // and layoutProgress.
        assign();

    }

    private void assign() {

        api API = new api(this);
        progess = new progressDialog(this);

        // Missing credentials fall back to "0". They are sent as is in AgentId and SecretKey, and
        // the server decides whether they are valid.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        API.getCredit(userID, token, t_credit);
        // An unset printer type defaults to "wireless", so print() takes the built-in printer path
        // unless "bluetooth" was saved.
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");


        // These strings are the fixed labels drawn beside values on the Bluetooth receipt.
        header = "Example Pay";
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الشحن";
        totalach = "اجمالي التكلفة";

        // An incoming phoneN extra pre-fills the phone field. Without the extra, the field keeps
        // its layout default.
        String s = getIntent().getStringExtra("phoneN");
        if (s != null) {
            txtPhone.setText(s);
        }


        // Only the code "en" gets the left arrow. Every other language code, including the default
        // "ar", gets the right arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }


        // The charge form (layoutCharge) is shown only after getCardType succeeds. When offline,
        // only a toast appears and the form stays as the layout leaves it.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getCardType();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Wires the toolbar, contact picker and enquiry button. Nothing is charged here: the enquiry
     * button only starts the pricing request.
     */
    private void onClick() {

        // Returns to CategoryFaka with CLEAR_TOP and CLEAR_TASK, instead of popping this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargeEtisalatMard.this, CategoryFaka.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permission_showContact();
            }
        });
        // The enquiry needs both a phone and a selected option. spinnerType returns position -1
        // when it has no items, for example when the service list failed to load.
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (txtPhone.getText().toString().isEmpty() || spinnerType.getSelectedItemPosition() < 0) {
                        Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        phoneNum = txtPhone.getText().toString();
                        // The selected item id, converted through its string form, is used as an
                        // index into serviceListTypes. It must equal the option's list position,
                        // which getCardType keeps aligned with the spinner entries. Amount is sent
                        // to enquiry, and Value is stored as cType for pay.
                        amount = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getAmount();
                        cType = serviceListTypes.get(Integer.parseInt("" + spinnerType.getSelectedItemId())).getValue();

                        // The progress dialog stays up until the enquiry callback hides it on
                        // every branch except the invalid-key logout.
                        progess.ShowProgressDialog(false);
                        enquiry(amount);
                    }
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Loads the charge options once, with no request body. Volley delivers the callbacks on the
     * main thread, so they can touch views directly.
     */
    private void getCardType() {
        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.payments.example//api/InqueryMobServices/Mard/etisalat/ServiceList", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                layoutProgress.setVisibility(View.GONE);

                try {
                    // The lists are rebuilt rather than appended to, so a repeated load would not
                    // duplicate entries.
                    serviceListTypes = new ArrayList<>();
                    listTypes = new ArrayList<>();

                    // Each ServiceList element needs Amount, Key and Value strings. A missing one
                    // throws JSONException and leaves the form hidden.
                    JSONArray jsonArray = response.getJSONArray("ServiceList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        ServiceList t = new ServiceList();
                        t.setAmount(j.getString("Amount"));
                        t.setKey(j.getString("Key"));
                        t.setValue(j.getString("Value"));
                        serviceListTypes.add(t);
                        listTypes.add(j.getString("Key"));
                    }


                    // Only the Key strings are shown, in the same order as serviceListTypes, so
                    // spinner entry i describes serviceListTypes.get(i).
                    CustomSpinnerAdapter versionAdapter = new CustomSpinnerAdapter(ChargeEtisalatMard.this, listTypes);
                    spinnerType.setAdapter(versionAdapter);
                    layoutCharge.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error type is compared by exact class, so a subclass of TimeoutError or
                // ServerError falls through to the generic try_again message.
                Log.e("** err", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

                layoutProgress.setVisibility(View.GONE);
            }
        });

        // This allows a 90 s timeout. With a negative retry count, Volley's DefaultRetryPolicy has
        // no attempts left after the first failure, so the GET is not resent.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(90000, -1, 0.0f));
        queue.add(jsonObjectRequest);

    }

    /**
     * Asks the server to price the chosen option. shipping_val is the option's Amount, and it
     * travels in the URL query while the credentials travel in the JSON body.
     */
    private void enquiry(String shipping_val) {

        RequestQueue queue = Volley.newRequestQueue(this);

        // If building the body fails, the progress dialog is hidden, but the request below is
        // still sent with whatever keys were added.
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        // The shipping_val value is concatenated without URL encoding, so it must be a query-safe
        // string such as a plain number.
        String updateData_url = "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping_val;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, updateData_url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String strResponse = response.getString("Response");

                    // Only the exact strings "Success" and "Error" are handled. Any other Response
                    // value leaves the progress dialog showing.
                    if (strResponse.equals("Success")) {

                        response.getString("Message");

                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // BalancePayable decides whether the agent may confirm. On false, the
                        // dialog still shows the prices, but only a relabeled no button remains.
                        boolean b = response.getBoolean("BalancePayable");

                        myDialog = new Dialog(ChargeEtisalatMard.this);
                        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        myDialog.setContentView(R.layout.diaolg_aircharge);

                        txt_bill = myDialog.findViewById(R.id.passport_bill);
                        txt_commision = myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        txt_phone = myDialog.findViewById(R.id.phone_number_air);

                        LinearLayout lin_phone = myDialog.findViewById(R.id.lin_phone);
                        lin_phone.setVisibility(View.VISIBLE);

                        yes = myDialog.findViewById(R.id.yes);
                        no = myDialog.findViewById(R.id.no);

                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);

                        txt_phone.setVisibility(View.VISIBLE);
                        txt_phone.setText(phoneNum);

                        myDialog.show();


                        // This runs after show(), which works because the buttons were already
                        // inflated by setContentView.
                        if (!b) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }


                        // Confirming disables yes first, so a second tap cannot submit pay twice.
                        // It then hides the dialog and leaves the progress spinner up until pay's
                        // callback.
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                    myDialog.dismiss();

                                    pay();
                                } else {
                                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });

                        progess.HideProgressDialog();

                    } else if (strResponse.equals("Error")) {
                        String strErrorMessage = response.getString("Message");
                        // The match is exact and includes the trailing space. Any other error
                        // message is shown as a toast instead of logging out.
                        if (strErrorMessage.equals("Invalied SecretKey ")) {

                            // Overwriting the token and id with "x" and the credit with "0" means
                            // later screens read values the server will reject.
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            // Unlike pay's logout, this intent carries no task-clearing flags, so
                            // this activity stays in the back stack.
                            Intent i = new Intent(ChargeEtisalatMard.this, Login.class);
                            startActivity(i);

                        } else {
                            Toast.makeText(ChargeEtisalatMard.this, strErrorMessage, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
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
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Allows 20 s with no retry, which is shorter than the list load and the payment.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        queue.add(jsonObjectRequest);

    }


    /**
     * Submits the payment, using the figures returned by the last successful enquiry. It must run
     * after enquiry, or valueCharge, TotalAmount and Commision are still null.
     */
    private void pay() {
        RequestQueue queue = Volley.newRequestQueue(this);

        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
            // The phone captured when enquiry was started is used here, not the current field
            // text, so edits made after pricing are ignored.
            params.put("Phone", phoneNum);
            params.put("CustomerPhone", "");
            params.put("AmountInServiceProvider", valueCharge);
            params.put("ActualAmount", TotalAmount);
            params.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        // cType is the Value of the option chosen at enquiry time. Like shipping_val, it is
        // appended to the URL unencoded.
        String updateData_url = "https://www.payments.example//api/PaymentMobServices/PayInvoice?cType=" + cType;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, updateData_url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {


                    String strResponse = response.getString("Response");

                    // A successful payment hides progress before print() asks about the receipt,
                    // so that prompt is not covered.
                    if (strResponse.equals("Success")) {

                        String strMessage = response.getString("Message");
                        // Android's JSONObject.getString turns a JSON null into the text "null".
                        // Both receipt methods compare against that text to skip the operation
                        // number line.
                        operationID = response.getString("InvoiceId");

                        progess.HideProgressDialog();
                        Toast.makeText(ChargeEtisalatMard.this, strMessage, Toast.LENGTH_LONG).show();

                        // The charge is already complete at this point, and printing only offers a
                        // receipt.
                        print();
                    } else if (strResponse.equals("Error")) {

                        String strErrorMessage = response.getString("Message");

                        if (strErrorMessage.equals("Invalied SecretKey ")) {

                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();

                            Intent i = new Intent(ChargeEtisalatMard.this, Login.class);
                            // NEW_TASK together with CLEAR_TASK empties the task, so back from
                            // Login cannot return to this screen.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                        } else {
                            Toast.makeText(ChargeEtisalatMard.this, strErrorMessage, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** err pay", error.toString());

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeEtisalatMard.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }
        });

        // Allows 120 s, the longest timeout here, and does not retry. A timeout only shows the
        // notConnect toast, even though the server may still have processed the payment.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Produces a four-digit year, then a two-digit month and day, separated by hyphens. Locale.US
     * fixes the digit formatting regardless of the default locale that loadLanguage may set.
     */
    public String GetCurrentDate() {
        final Date now = new Date();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(now.getTime());
    }

    /**
     * Produces 24-hour hours and minutes, for example 14:05, formatted with Locale.US like the
     * date.
     */
    public String GetCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Lists paired Bluetooth devices whose names contain one of the listed substrings, and opens
     * the one the user picks. The receipt itself is printed later, when mHandler gets code 101.
     */
    public void printProcess() {
        progess.ShowProgressDialog(false);
        // The count i is both the next free slot and the number of matching devices. It counts
        // only devices whose name matches.
        int i = 0;
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevice = mBluetoothAdapter.getBondedDevices();
            for (BluetoothDevice pairedDev : pairedDevice) {
                deviceAddresses[i] = pairedDev.getAddress();
                // A device is kept only when its trimmed name contains one of these substrings.
                // Non-matching devices do not advance i.
                if (pairedDev.getName().trim().contains("POS") || pairedDev.getName().trim().contains("Razy") || pairedDev.getName().trim().contains("T12") || pairedDev.getName().trim().contains("RM") || pairedDev.getName().trim().contains("TIII") || pairedDev.getName().trim().contains("AB")) {
                    deviceNames[i] = pairedDev.getName();
                    pairedDevices[i] = pairedDev;
                    i++;
                }
                // Stops at 10, because the three arrays have exactly 10 slots.
                if (i == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            // If the adapter is missing or a device has no name, the exception is caught here.
            // Execution continues to the i == 0 check, which then shows the no-devices dialog as
            // well.
            progess.Diaolg_erro(this);
        }
        // With no matching devices, the screen shows an info dialog and hides progress, and no
        // picker appears.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }
        // The dialog list needs an array of exactly i names, so the first i filled slots are
        // copied.
        String[] deviceNameList = new String[i];
        for (int j = 0; j < i; j++) {
            deviceNameList[j] = deviceNames[j];
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getResources().getString(R.string.pairedDevices));
        builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        // The index which refers to the copied name list, which lines up with deviceNames and
        // pairedDevices, because slot j holds device j in both.
        builder1.setItems(deviceNameList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The name check here repeats the filter used when collecting, so each listed
                    // device passes it.
                    if (deviceNames[which].contains("POS") || deviceNames[which].contains("Razy") || deviceNames[which].contains("T12") || deviceNames[which].contains("RM") || deviceNames[which].contains("TIII") || deviceNames[which].contains("AB")) {
                        mPrinter = new BluetoothPrinter(pairedDevices[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        // Passing mHandler lets the printer report its connection state back to
                        // handleMessage, where a successful connection triggers printReciept.
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    progess.Diaolg_erro(ChargeEtisalatMard.this);
                }
            }
        });
        alertDialog = builder1.create();
        alertDialog.show();
    }

    /**
     * Shows message s with a single done button. The dialog cannot be dismissed with back or an
     * outside tap, so the button must be pressed, which then shows the error dialog.
     */
    public void Infodialog(String s) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setPositiveButton(getResources().getString(R.string.done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        progess.Diaolg_erro(ChargeEtisalatMard.this);
                    }
                });

        // Stores the dialog in the shared field, replacing any picker dialog kept there.
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Recurses depth-first through the hierarchy. Containers are checked first, and every EditText
     * at any depth gets empty text.
     */
    public void findEdits(ViewGroup v) {
        int len = v.getChildCount();

        for (int i = 0; i < len; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }

    }

    /**
     * Draws the receipt on a canvas and sends it to mPrinter as images. It always returns
     * "success", even when mPrinter is null and nothing is printed.
     */
    public String printReciept() {

        // These locals shadow the field of the same name: date holds today's date, day holds the
        // clock time, and this.date is the label text.
        String date = GetCurrentDate();
        String day = GetCurrentTime();

        if (mPrinter != null) {

            PrintGraphics pg = new PrintGraphics();
            // Pages are started with width 576 and drawn with fixed x offsets. Labels sit at about
            // x=250–325 and values at x=5.
            pg.initCanvas(576);
            pg.initPaintImage();
            // The logo is centered in the left half of the canvas at half its intrinsic width. For
            // example, a 576-wide canvas and a 200 px logo give cw 288, width 100 and x 94.
            int cw = pg.getWidth() / 2;
            Drawable dr = getResources().getDrawable(R.drawable.logo_blutooth);
            int width = dr.getIntrinsicWidth() / 2;
            int x = (cw - width) / 2;
            int h_x = dr.getIntrinsicHeight() / 2 + 15;


            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);


            // Text starts below the logo. For example, a 150 px logo gives h_x = 75 + 15 = 90, so
            // the header baseline is y = 195.
            int y = h_x + 105;
            pg.initPaint2();
            pg.drawText(110, y, header);
            y += 30;
            pg.initPaint2();
            pg.drawText(120, y, "شحن هوا اتصالات");


            y += 50;
            pg.initPaint();
            pg.drawText(5, y, phoneNum);
            pg.drawText(275, y, ph);

            y += 35;
            pg.drawText(5, y, "" + valueCharge);
            pg.drawText(275, y, valueCh);

            y += 35;
            pg.drawText(5, y, "" + TotalAmount);
            pg.drawText(270, y, totalach);

            y += 35;
            // The operation row and its 35 px step are drawn only when the invoice id is not the
            // text "null".
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y += 35;
            }

            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.initPaint();
            pg.drawText(5, y, day);
            pg.drawText(325, y, time);

            y += 35;
            pg.drawText(5, y, date);
            pg.drawText(320, y, this.date);

            y += 35;
            pg.drawText(5, y, centerName);
            pg.drawText(250, y, "اسم المركز : ");


            y += 35;
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
            pg.drawText(155, y, "خدمة العملاء");
            y += 35;
            // When y reaches 410, the page so far is printed and a new canvas starts at y = 35.
            // For example, with y starting at 195 and an operation id present, y is 625 here, so
            // the footer goes on a second image.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }

            pg.drawText(125, y, Info.phone_print);
            y += 35;
            // The same page break is repeated before the web address, so that line also starts on
            // a fresh canvas if needed.
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            pg.drawText(90, y, "www.payments.example");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");

            // The last canvas, with three empty trailing lines, is always sent, so the footer
            // prints even when no page break happened.
            mPrinter.printImage(pg.getCanvasImage());
        }


        return "success";
    }

    /**
     * Prints the receipt on the built-in printer and then opens Result. For status 0 or 2 it shows
     * an error and returns early, and on low battery it returns without opening Result.
     */
    public String printReciept2() {
        try {
            // Status 1 is the only case that prints. An unlisted status skips the switch and still
            // falls through to Result.
            switch (printer2.getPaperStatus()) {
                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";
                case 1: {
                    // The battery is checked only after paper is confirmed. A failed check returns
                    // "Low baterry" and stays on this screen.
                    if (printer2.voltageCheck()) {
                        String day = GetCurrentDate();
                        String hour = GetCurrentTime();

                        printPhoto(R.drawable.logo_machine);
                        printer2.printText("         " + "شحن هوا اتصالات", true);
                        printer2.printText("رقم التليفون           " + phoneNum, true);
                        printer2.printText("قيمة الشحن                   " + valueCharge, true);
                        printer2.printText("اجمالي التكلفة                 " + TotalAmount, true);
                        if (!operationID.equals("null"))
                            printer2.printText("رقم العملية : " + operationID, true);
                        printer2.printText("--------------------------------", true);
                        printer2.printText("الوقت                        " + hour, true);
                        printer2.printText("التاريخ                  " + day, true);
                        printer2.printText("اسم المركز : " + centerName, true);
                        printer2.printText("--------------------------------", true);
                        printer2.printText("             خدمة العملاء", true);
                        // Only the phone number and web address go through reverse. The Arabic
                        // lines are sent unchanged, with spaces for rough column alignment.
                        printer2.printText("           " + reverse(Info.phone_print), true);
                        printer2.printText("         " + reverse("www.payments.example"), true);
                        printer2.printText("", true);
                        printer2.printText("", true);
                        printer2.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                }
                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";
            }

        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }

        // Reached after printing, after an exception, or for an unlisted status. CLEAR_TOP and
        // CLEAR_TASK reset the task, so back does not return here.
        Intent i = new Intent(this, Result.class);
        i.putExtra("keyR", ServiceID);
        i.putExtra("typeR", ServiceID);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);


        return "success";
    }

    /**
     * Asks whether to print. Yes picks the printer path from the saved type, and no goes straight
     * to Result with the service id.
     */
    private void print() {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A saved type other than "wireless" or "bluetooth" makes yes do nothing
                        // but close the dialog.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(ChargeEtisalatMard.this, Result.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("typeR", ServiceID);
                        i.putExtra("keyR", ServiceID);
                        startActivity(i);
                    }
                })
                .show();

        // AlertDialog creates its buttons only when shown, so this styling has to come after
        // show(), or getButton returns null.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);

        // A single params object with 10-unit side margins is applied to both buttons to space
        // them apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(layoutParams);
    }

    /**
     * Decodes drawable img, converts it with Utils.decodeBitmap, and sends it with its pixel size.
     * A resource that does not decode is only logged, and printing continues.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int h = mBitmap.getHeight();
                int w = mBitmap.getWidth();
                printer2.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Reverses the byte sequence of s in the default charset and decodes it again. For single-byte
     * text such as digits or an ASCII address, this reverses the characters, so "abc" becomes
     * "cba".
     */
    public String reverse(String s) {

        byte[] arr = s.getBytes();
        byte[] arr2 = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            arr2[i] = arr[arr.length - i - 1];
        }
        return new String(arr2);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {

        // Only request code 500, which permission_showContact uses, is handled. Other codes are
        // ignored.
        switch (requestCode) {
            case 500: {
                Log.e("** permision", "aa 4");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // add_contact reads "key" as an int: the service id brings the contact back here.
                    Intent i = new Intent(this, add_contact.class);
                    // add_contact is started only when the first result is a grant. A denial is
                    // just logged, and the user stays here.
                    i.putExtra("key", Integer.parseInt(ServiceID));
                    startActivity(i);
                } else {
                    Log.e("** permision", "can't take it");
                }
                return;
            }
        }
    }

    /**
     * Opens add_contact when READ_CONTACTS is already granted, and otherwise requests it with code
     * 500. When the system says a rationale should be shown, no request is made and the tap does
     * nothing.
     */
    private void permission_showContact() {

        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // The grant itself arrives later, in onRequestPermissionsResult, which starts
            // add_contact for code 500.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    android.Manifest.permission.READ_CONTACTS)) {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 500);
            }
        } else {
            // The service id is sent as an int under "key", the same as after a grant.
            Intent i = new Intent(this, add_contact.class);
            i.putExtra("key", Integer.parseInt(ServiceID));
            startActivity(i);
        }

    }

    /**
     * Applies the saved language to this activity's resources. updateConfiguration replaces the
     * configuration with one that only sets the locale.
     */
    private void loadLanguage() {

        String lang = getLangCode();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // This call changes the resources of this context, which is why onCreate calls it before
        // inflating the layout.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }

    /**
     * The language code comes from the "lang" preferences, and "ar" is used when none has been
     * saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }


}
