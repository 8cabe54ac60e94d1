/*
 * Sells a prepaid card for service 419 through steps that must run in order. assign reads the
 * session from preferences and loads the card list into serviceListTypes. The enquiry button
 * prices the selected card's Amount, the quote dialog's confirm button pays, and a successful
 * payment asks whether to print before Result opens. enquiry fills the quote fields that pay and
 * both receipt builders read, and only a successful pay sets operationID. Receipts go either to
 * the built-in printer directly or to a Bluetooth printer whose connection events arrive on
 * mHandler, and an Error reply naming an invalid secret key logs the user out.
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

import androidx.annotation.NonNull;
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
 * Orange "Ahsan Nas" card recharge (service 419), opened by CategoryFaka without extras. Same
 * steps as ChargeEtisalatMard: card list (Mard/Orange/ServiceList), quote of the card's Amount
 * (GetInvoce), confirm dialog, pay with the card's Value as cType, print, Result "419" (exit to
 * Home). Uses the Etisalat screen's layout, whose views are the same.
 */
public class ChargeOrangeAhsnNas extends AppCompatActivity {

    /**
     * Shows the agent's credit; api.getCredit fills it once in assign and nothing here refreshes
     * it after a payment.
     */
    private TextView t_credit;
    private Button btnEnquiry;
    private Spinner spinnerType;
    private Toolbar toolbar;
    private Dialog myDialog;
    private progressDialog progess;
    private SharedPreferences preferences;
    private EditText txtPhone;
    private ImageView contact;
    private CardView layoutCharge;
    private LinearLayout layoutProgress;
    /**
     * Built in the same order as the spinner's adapter, so the spinner's selected position indexes
     * the chosen card here. It stays null until the card list response has been fully parsed.
     */
    private ArrayList<ServiceList> serviceListTypes;
    /**
     * Sent as ServiceId in both quote and payment bodies, passed to Result as keyR and typeR, and
     * parsed to the int 419 for the contact picker.
     */
    private final String ServiceID = "419";
    /**
     * Receipt label texts set in assign, plus type, the printer kind read from preferences, which
     * print() matches against "wireless" and "bluetooth". The fields date and time hold label
     * texts, not values; printReciept's local date shadows the field, hence this.date there.
     */
    private String token, userID, type, header, date, time, ph, valueCh, totalach;
    /**
     * Shared state of one sale: the enquiry button sets phoneNum, amount and cType, enquiry sets
     * valueCharge, ServiceCost, Commision and TotalAmount, and pay sets operationID. pay and the
     * receipts read whatever the last successful quote left here.
     */
    private String valueCharge, TotalAmount, Commision, ServiceCost, operationID, phoneNum, cType, amount, centerName;

    /**
     * Receives the Bluetooth printer's connection events once printProcess registers it. 100 only
     * shows a toast. 101 prints the receipt, schedules the connection to close after 10000 ms and
     * blanks the form. 102 shows the error dialog and finishes the activity. 103 opens Result. The
     * no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so these callbacks may touch views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(ChargeOrangeAhsnNas.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(ChargeOrangeAhsnNas.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Walks the whole window from the decor view and empties every EditText,
                        // the phone field included, after the receipt has been sent.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(ChargeOrangeAhsnNas.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(ChargeOrangeAhsnNas.this);
                    finish();
                    break;
                case 103:
                    Toast.makeText(ChargeOrangeAhsnNas.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // On disconnect the sale ends at Result with this service's id. Unlike case
                    // 102, this activity is not finished and stays under Result on the back stack.
                    Intent i = new Intent(ChargeOrangeAhsnNas.this, Result.class);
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
     * Ten fixed slots filled together by printProcess. The picker's item index i selects
     * pairedDevices[i], so both arrays must be filled in the same order.
     */
    private final BluetoothDevice[] pairedDevices = new BluetoothDevice[10];
    private final String[] deviceNames = new String[10];
    /**
     * The built-in printer used by printReciept2 and printPhoto; it is obtained once per activity
     * through getInstance.
     */
    private final Printer printer2 = Printer.getInstance();
    /**
     * Created only when the user picks a device in printProcess. While it is null, printReciept
     * draws nothing and message 101 skips closing.
     */
    private BluetoothPrinter mPrinter = null;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        // Reuses a layout from another card screen, so every id looked up in init must exist in
        // that layout.
        setContentView(R.layout.activity_charge_etisalat_mard);
        init();
        onClick();
    }

    /**
     * Must run before assign, which writes into the views looked up here (credit text, phone
     * field, toolbar, progress layout).
     */
    private void init() {
        txtPhone = findViewById(R.id.airch_phnum);
        spinnerType = findViewById(R.id.spinnerCardType);
        toolbar = findViewById(R.id.toolbar_mard_etislat);
        btnEnquiry = findViewById(R.id.enquiryCharge);
        t_credit = findViewById(R.id.creditUser);
        layoutProgress = findViewById(R.id.layoutProgress);
        layoutCharge = findViewById(R.id.layoutCharge);
        contact = findViewById(R.id.contact);
        assign();
    }

    private void assign() {
        progess = new progressDialog(this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Missing entries come back as "0" for token, id and name, and these values are sent to
        // the server as they are.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        new api(this).getCredit(userID, token, t_credit);
        // Defaults to "wireless", which routes printing to the built-in printer in print().
        type = getSharedPreferences("printer_shared", MODE_PRIVATE).getString("printerType", "wireless");

        header = "Example Pay";
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الشحن";
        totalach = "اجمالي التكلفة";

        // A caller can pre-fill the number through the phoneN extra. Without it, the field keeps
        // whatever the layout gives it.
        String s = getIntent().getStringExtra("phoneN");
        if (s != null) {
            txtPhone.setText(s);
        }

        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // Offline, no card list is requested, so serviceListTypes stays null and the enquiry
        // button answers with try_again until the screen is opened again.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getCardType();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick() {
        // Back restarts CategoryFaka with clearing flags instead of simply popping this screen off
        // the stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChargeOrangeAhsnNas.this, CategoryFaka.class);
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
        // The checks run in a fixed order: connectivity, then an empty phone field, then a missing
        // card list. Only when all three pass is the quote requested.
        btnEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                } else if (txtPhone.getText().toString().isEmpty()) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else if (serviceListTypes == null || serviceListTypes.isEmpty()) {
                    // the card list has not come yet
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                } else {
                    phoneNum = txtPhone.getText().toString();
                    // Relies on the spinner adapter and serviceListTypes sharing one order; the
                    // position is used directly as a list index.
                    ServiceList card = serviceListTypes.get(spinnerType.getSelectedItemPosition());
                    amount = card.getAmount();
                    // cType is captured at quote time and later read by pay, so changing the
                    // spinner after quoting does not change the cType sent with the payment.
                    cType = card.getValue();
                    // Non-cancelable progress; every branch of enquiry's listeners closes it
                    // again, except the invalid-key path, where logout closes it.
                    progess.ShowProgressDialog(false);
                    enquiry(amount);
                }
            }
        });
    }

    /**
     * Loads the Ahsan Nas cards into the spinner: Key is shown, Amount is quoted, Value is the
     * cType of the payment.
     */
    private void getCardType() {
        RequestQueue queue = Volley.newRequestQueue(this);
        // Expects a ServiceList array of objects with string Amount, Key and Value. One missing
        // field throws into the catch and leaves the spinner without items.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://www.payments.example//api/InqueryMobServices/Mard/Orange/ServiceList", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden first, so the spinner area's progress disappears whether parsing succeeds
                // or not.
                layoutProgress.setVisibility(View.GONE);
                try {
                    ArrayList<ServiceList> types = new ArrayList<>();
                    ArrayList<String> listTypes = new ArrayList<>();
                    JSONArray jsonArray = response.getJSONArray("ServiceList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject j = jsonArray.getJSONObject(i);
                        ServiceList t = new ServiceList();
                        t.setAmount(j.getString("Amount"));
                        t.setKey(j.getString("Key"));
                        t.setValue(j.getString("Value"));
                        types.add(t);
                        listTypes.add(j.getString("Key"));
                    }
                    // Assigned only after every entry has parsed, so the enquiry button never sees
                    // a partial list.
                    serviceListTypes = types;
                    spinnerType.setAdapter(new CustomSpinnerAdapter(ChargeOrangeAhsnNas.this, listTypes));
                    layoutCharge.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                // Matches the exact class, so a subclass of TimeoutError or ServerError falls
                // through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                layoutProgress.setVisibility(View.GONE);
            }
        });
        // 90 s per attempt. With a maximum of -1 retries Volley never retries, because it retries
        // only while the attempt count is at most that maximum.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(90000, -1, 0.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Prices shipping_val, the selected card's Amount, for this agent and service. On Success it
     * fills the quote fields and shows the confirm dialog that leads to pay().
     */
    private void enquiry(String shipping_val) {
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        // The amount travels in the query string, while the credentials and service id go in the
        // JSON body.
        String url = "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shipping_val;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String strResponse = response.getString("Response");
                    if (strResponse.equals("Success")) {
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // Read before the dialog is built. getBoolean throws if the key is absent,
                        // which ends in the catch with no dialog shown.
                        boolean b = response.getBoolean("BalancePayable");

                        // A new dialog for each quote; the myDialog field always refers to the
                        // latest one, which the yes and no handlers dismiss.
                        myDialog = new Dialog(ChargeOrangeAhsnNas.this);
                        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // requestWindowFeature must come before setContentView, or Android throws
                        // when the feature is requested after content is added.
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        TextView txt_bill = myDialog.findViewById(R.id.passport_bill);
                        TextView txt_commision = myDialog.findViewById(R.id.passport_commision);
                        TextView txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
                        TextView txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
                        TextView txt_phone = myDialog.findViewById(R.id.phone_number_air);
                        LinearLayout lin_phone = myDialog.findViewById(R.id.lin_phone);
                        final Button yes = myDialog.findViewById(R.id.yes);
                        Button no = myDialog.findViewById(R.id.no);
                        // The shared quote layout hides the phone row by default for other
                        // services. This screen shows it so the number being charged can be
                        // checked before paying.
                        lin_phone.setVisibility(View.VISIBLE);
                        txt_phone.setVisibility(View.VISIBLE);

                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_phone.setText(phoneNum);
                        myDialog.show();

                        // When the balance cannot pay, the confirm button is removed and the
                        // cancel button shows the not-enough-credit text, so this dialog can only
                        // be dismissed.
                        if (!b) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // disabled first so a second tap cannot pay twice
                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                            }
                        });
                        // Closed only after the dialog is up, so the screen is never left without
                        // either a progress or a quote dialog.
                        progess.HideProgressDialog();
                    } else if (strResponse.equals("Error")) {
                        String strErrorMessage = response.getString("Message");
                        // Compared exactly, trailing space included; any other Error message is
                        // only shown as a toast.
                        if (strErrorMessage.equals("Invalied SecretKey ")) {
                            logout();
                        } else {
                            Toast.makeText(ChargeOrangeAhsnNas.this, strErrorMessage, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    } else {
                        progess.HideProgressDialog();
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
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 20 s for one attempt, never retried, for the same reason as the card list request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        queue.add(jsonObjectRequest);
    }

    /**
     * Pays with the figures of the last quote and the chosen card's Value as cType.
     */
    private void pay() {
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject params = new JSONObject();
        try {
            params.put("AgentId", userID);
            params.put("SecretKey", token);
            params.put("ServiceId", ServiceID);
            // Phone carries the number read when the quote was requested, and CustomerPhone is
            // always sent empty.
            params.put("Phone", phoneNum);
            params.put("CustomerPhone", "");
            // These are the strings the last quote returned, sent unchanged. If pay ran before any
            // successful quote they would be null.
            params.put("AmountInServiceProvider", valueCharge);
            params.put("ActualAmount", TotalAmount);
            params.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        // cType, the chosen card's Value, goes in the query string; the payment figures go in the
        // body.
        String url = "https://www.payments.example//api/PaymentMobServices/PayInvoice?cType=" + cType;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String strResponse = response.getString("Response");
                    // Success stores InvoiceId for the receipts and closes the progress dialog
                    // before print() asks about printing.
                    if (strResponse.equals("Success")) {
                        String strMessage = response.getString("Message");
                        // getString turns a JSON null into the text "null", which both receipt
                        // builders test before printing the invoice line.
                        operationID = response.getString("InvoiceId");
                        progess.HideProgressDialog();
                        Toast.makeText(ChargeOrangeAhsnNas.this, strMessage, Toast.LENGTH_LONG).show();
                        print();
                    } else if (strResponse.equals("Error")) {
                        String strErrorMessage = response.getString("Message");
                        if (strErrorMessage.equals("Invalied SecretKey ")) {
                            logout();
                        } else {
                            Toast.makeText(ChargeOrangeAhsnNas.this, strErrorMessage, Toast.LENGTH_SHORT).show();
                            progess.HideProgressDialog();
                        }
                    } else {
                        progess.HideProgressDialog();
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
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ChargeOrangeAhsnNas.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // never retried: a resent payment could charge twice
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        // The queue is created per call; the request runs asynchronously and its listeners run on
        // the main thread.
        queue.add(jsonObjectRequest);
    }

    /**
     * Expired session: the stored token, user id and credit get placeholders and Login opens on a
     * cleared task.
     */
    private void logout() {
        progess.HideProgressDialog();
        // Writes the placeholder "x" rather than removing the keys, so later reads get "x" and not
        // the "0" defaults used in assign.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        Intent i = new Intent(ChargeOrangeAhsnNas.this, Login.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so back from Login cannot
        // return to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Locale.US keeps ASCII digits even after loadLanguage has set the default locale, for example
     * to "ar"; the format is year-month-day.
     */
    public String GetCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * 24-hour hours and minutes, also pinned to Locale.US digits.
     */
    public String GetCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }

    /**
     * Lists up to 10 bonded printers whose names carry one of the accepted markers; the chosen one
     * is connected and reports back through mHandler (100 to 103).
     */
    public void printProcess() {
        progess.ShowProgressDialog(false);
        int i = 0;
        try {
            // On a device without Bluetooth, getDefaultAdapter returns null. The exception lands
            // in the catch, i stays 0, and the no-devices path below runs.
            Set<BluetoothDevice> bonded = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice device : bonded) {
                String n = device.getName().trim();
                // Case-sensitive substring match on the trimmed name; the untrimmed name is what
                // the picker lists.
                if (n.contains("POS") || n.contains("Razy") || n.contains("T12") || n.contains("RM") || n.contains("TIII") || n.contains("AB")) {
                    deviceNames[i] = device.getName();
                    pairedDevices[i] = device;
                    i++;
                }
                // Stops at 10 found printers so the index never passes the ten fixed slots.
                if (i == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
        }
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }
        // Copies only the filled slots, so the picker shows exactly i entries. For example, with
        // three matches it lists names 0 to 2.
        String[] deviceNameList = new String[i];
        for (int j = 0; j < i; j++) {
            deviceNameList[j] = deviceNames[j];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Closing the picker without a choice only hides the progress dialog; the sale has already
        // been paid.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        builder.setItems(deviceNameList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // which is the picker position, and it equals the slot index because names and
                    // devices were stored at the same i.
                    mPrinter = new BluetoothPrinter(pairedDevices[which]);
                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                    mPrinter.setEncoding("GBK");
                    mPrinter.setHandler(mHandler);
                    // openConnection does not return the outcome. It arrives as messages 100 to
                    // 103 on mHandler, and 101 triggers the actual printing.
                    mPrinter.openConnection();
                } catch (Exception e) {
                    progess.Diaolg_erro(ChargeOrangeAhsnNas.this);
                }
            }
        });
        // alertDialog is shared with Infodialog, so the field always holds the dialog created
        // last.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Non-cancelable, so the user must press done, which also opens progressDialog's generic error
     * dialog.
     */
    public void Infodialog(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(s);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progess.Diaolg_erro(ChargeOrangeAhsnNas.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Depth-first over the view tree: ViewGroups are searched recursively, and each EditText leaf
     * has its text set to empty.
     */
    public void findEdits(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Draws the receipt as an image for the connected Bluetooth printer (called on message 101).
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String day = GetCurrentTime();
        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            // Both canvases are started with the width 576; all x positions below assume that
            // width.
            pg.initCanvas(576);
            pg.initPaintImage();
            int cw = pg.getWidth() / 2;
            Drawable dr = getResources().getDrawable(R.drawable.logo_blutooth);
            // If getWidth returns 576 and the logo is 200 wide, cw is 288 and x = (288 - 100) / 2
            // = 94. The logo is drawn at top 0, and y only sets where the text starts.
            int x = (cw - dr.getIntrinsicWidth() / 2) / 2;
            int y = dr.getIntrinsicHeight() / 2 + 15;
            pg.drawImage(x, 0, this, R.drawable.logo_blutooth);

            y += 105;
            pg.initPaint2();
            pg.drawText(110, y, header);
            y += 30;
            pg.initPaint2();
            pg.drawText(120, y, "شحن أورانج أحسن ناس");

            y += 50;
            pg.initPaint();
            // Values start at x 5 and labels near x 275, so each row reads label on the right,
            // value on the left.
            pg.drawText(5, y, phoneNum);
            pg.drawText(275, y, ph);
            y += 35;
            pg.drawText(5, y, "" + valueCharge);
            pg.drawText(275, y, valueCh);
            y += 35;
            pg.drawText(5, y, "" + TotalAmount);
            pg.drawText(270, y, totalach);
            y += 35;
            // the text "null" is what getString gives for a JSON null InvoiceId
            if (!operationID.equals("null")) {
                pg.drawText(5, y, operationID);
                pg.drawText(275, y, "رقم العملية");
                y += 35;
            }
            pg.drawText(0, y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            y += 35;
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
            // flush the canvas to the printer when it is full and start a new one
            if (y >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            // The second canvas restarts at y 35 with the support phone and site. The three empty
            // drawText calls only push y down; nothing is drawn by them.
            pg.drawText(125, y, Info.phone_print);
            y += 35;
            pg.drawText(90, y, "www.payments.example");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            // Sends the second canvas. Closing the connection is left to mHandler's message 101
            // handling, after this method returns.
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Prints on the built-in printer: paper status 0 no paper, 1 ready, 2 error. After a print (or
     * an unknown status or an exception) it opens Result on a cleared task.
     */
    public String printReciept2() {
        try {
            switch (printer2.getPaperStatus()) {
                case 0:
                    progess.Diaolg_erro(this);
                    return "No paper";
                case 1:
                    // A failed voltage check returns at once: nothing is printed and Result is not
                    // opened.
                    if (printer2.voltageCheck()) {
                        String day = GetCurrentDate();
                        String hour = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        printer2.printText("         " + "شحن أورانج أحسن ناس", true);
                        printer2.printText("رقم التليفون           " + phoneNum, true);
                        printer2.printText("قيمة الشحن                   " + valueCharge, true);
                        printer2.printText("اجمالي التكلفة                 " + TotalAmount, true);
                        // Same test as the Bluetooth receipt: a JSON null InvoiceId arrives as the
                        // text "null" and the line is omitted.
                        if (!operationID.equals("null"))
                            printer2.printText("رقم العملية : " + operationID, true);
                        printer2.printText("--------------------------------", true);
                        printer2.printText("الوقت                        " + hour, true);
                        printer2.printText("التاريخ                  " + day, true);
                        printer2.printText("اسم المركز : " + centerName, true);
                        printer2.printText("--------------------------------", true);
                        printer2.printText("             خدمة العملاء", true);
                        // Only the Latin phone and site are byte-reversed; the Arabic lines are
                        // passed as they are.
                        printer2.printText("           " + reverse(Info.phone_print), true);
                        printer2.printText("         " + reverse("www.payments.example"), true);
                        printer2.printText("", true);
                        printer2.printText("", true);
                        printer2.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progess.Diaolg_erro(this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception e) {
            progess.Diaolg_erro(this);
            Log.e("**err", e.toString());
        }
        // Reached after a full print, after an unknown paper status, or after an exception. In
        // every one of these cases the sale ends at Result on a cleared task.
        Intent i = new Intent(this, Result.class);
        i.putExtra("keyR", ServiceID);
        i.putExtra("typeR", ServiceID);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        return "success";
    }

    /**
     * After a successful payment: "yes" prints with the chosen printer type, "no" goes straight to
     * Result.
     */
    private void print() {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only these two stored values are handled: "wireless" prints
                        // synchronously here, "bluetooth" starts device selection.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining skips printing and opens Result with the same extras the print
                        // paths use.
                        Intent i = new Intent(ChargeOrangeAhsnNas.this, Result.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("typeR", ServiceID);
                        i.putExtra("keyR", ServiceID);
                        startActivity(i);
                    }
                })
                .show();
        // getButton returns the buttons only after show() has created them, which is why the
        // styling follows the show call.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.appColor));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        // One params object with 10 px side margins is given to both buttons to space them apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 0, 10, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(layoutParams);
    }

    public void printPhoto(int img) {
        try {
            // Decodes the drawable at the density Android picks for the device, so the width and
            // height passed on are those of the decoded bitmap.
            Bitmap mBitmap = BitmapFactory.decodeResource(this.getResources(), img);
            if (mBitmap != null) {
                // The bytes from Utils.decodeBitmap go to the printer with the bitmap's width and
                // height. A null bitmap is only logged, and the text lines still print.
                byte[] command = Utils.decodeBitmap(mBitmap);
                printer2.printImage(command, mBitmap.getWidth(), mBitmap.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * Byte-reverses single-byte text (phone, site) for the right-to-left built-in printer.
     */
    public String reverse(String s) {
        // Uses the platform default charset both ways. For example, "abc" becomes "cba", while a
        // multi-byte character also has its own bytes reversed, so only single-byte text stays
        // readable.
        byte[] arr = s.getBytes();
        byte[] arr2 = new byte[arr.length];
        for (int i = 0; i < arr.length; i++) {
            arr2[i] = arr[arr.length - i - 1];
        }
        return new String(arr2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 500 matches permission_showContact; a denial, or an empty result array,
        // does nothing.
        if (requestCode == 500 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContacts();
        }
    }

    private void permission_showContact() {
        // Already granted goes straight to the picker; otherwise the picker opens only from
        // onRequestPermissionsResult after a grant.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 500);
        } else {
            openContacts();
        }
    }

    /**
     * add_contact reads "key" as an int and keeps it for Contact_Adapter, which brings the picked
     * number back here for 419.
     */
    private void openContacts() {
        Intent i = new Intent(this, add_contact.class);
        // Integer.parseInt("419") gives 419. If ServiceID ever held non-digits, this line would
        // throw NumberFormatException.
        i.putExtra("key", Integer.parseInt(ServiceID));
        startActivity(i);
    }

    private void loadLanguage() {
        // Locale.setDefault changes the default for the whole process, which is why the date and
        // time formats pin Locale.US.
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // The new Configuration carries only this locale and is applied before setContentView, so
        // the layout inflates with the matching strings.
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Missing preference falls back to "ar", which also makes assign choose the right-pointing
        // navigation arrow.
        return preferences.getString("key_lang", "ar");
    }
}
