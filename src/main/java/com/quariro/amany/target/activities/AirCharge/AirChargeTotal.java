/*
 * Runs an airtime top-up for one operator, chosen by the ServiceID extra. It checks the typed
 * phone and amount, asks the server for a quote, shows the figures in a confirm dialog, pays with
 * those figures and then offers to print a receipt. The calls must come in that order: pay() sends
 * valueCharge, TotalAmount and Commision as the last successful quote left them, and both receipt
 * methods read operationID, which pay() sets. The stored printer type picks the print path: the
 * built-in Printer singleton, or a paired Bluetooth printer that reports its connection events to
 * mHandler. The built-in path and the decline button open Result directly; on the Bluetooth path
 * Result opens on message 103, and an expired key sends the user to Login.
 */
package com.quariro.amany.target.activities.AirCharge;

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
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;
import com.quariro.amany.target.printer.BluetoothPrinter;
import com.quariro.amany.target.printer.PrintGraphics;
import com.quariro.amany.target.printer.PrinterType;
import com.quariro.amany.target.printer_type2.Printer;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Airtime top-up of the "total" services, opened by ChargeTotalCategory with the String extra
 * "ServiceID": "26" Vodafone, "40" Orange, "41" Etisalat. Same steps as air_charge: quote
 * (GetInvoce), confirm dialog, pay (PayInvoice), print, Result with keyR = ServiceID (exit to
 * Home).
 */
public class AirChargeTotal extends AppCompatActivity {
    /**
     * Read by the show_details listener when it is tapped. findEdits later empties these and every
     * other EditText after a Bluetooth print.
     */
    EditText Phone_number;
    EditText Charging_value;
    Button show_details;
    /**
     * Shared busy indicator. It is shown before each request and before the Bluetooth scan, and
     * hidden by the response, error and cancel handlers.
     */
    progressDialog progess;
    Dialog myDialog;
    Toolbar toolbar;
    ImageView image_company;
    TextView t_credit;
    TextView t_type;
    Locale locale;
    SharedPreferences preferences;
    /**
     * token and userID come from the userinfo preferences, with "0" when nothing is stored. Both
     * request bodies send them as SecretKey and AgentId. type selects the print path in print().
     */
    String token, userID, centerName, type;
    /**
     * prefix holds the leading three digits expected for the chosen operator. It stays empty for
     * an unknown ServiceID, and since every string starts with "", the prefix warning then never
     * appears.
     */
    String ServiceID, title, networkName, prefix;
    /**
     * numberPhone and valueCharge are first set from the form. A successful quote then replaces
     * valueCharge and fills ServiceCost, Commision and TotalAmount. pay() and both receipts read
     * these values.
     */
    String numberPhone, valueCharge, ServiceCost, Commision, TotalAmount;
    /**
     * Starts empty and is set from InvoiceId after a successful payment. The receipts leave out
     * the operation line when it holds the text "null".
     */
    String operationID = "";
    /**
     * Fixed Arabic labels for the Bluetooth receipt. Inside printReciept the locals date and time
     * shadow two of these fields, so there this.date and this.time mean the labels.
     */
    String header, date, time, ph, valueCh, totalach;

    // print
    private AlertDialog alertDialog;
    /**
     * Parallel arrays filled by printProcess: name[i] is the text shown in the list, and bD[i] is
     * the device opened when row i is chosen. Both have room for 10 entries, which is why the scan
     * stops at 10.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] name = new String[10];
    /**
     * Set only when a device is picked in printProcess. Until then it is null, so printReciept
     * draws nothing and the 101 case skips closing the connection.
     */
    private BluetoothPrinter mPrinter = null;
    /**
     * Built-in printer, used by printReciept2 and printPhoto for status checks, text and images.
     */
    Printer p = Printer.getInstance();

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(AirChargeTotal.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                case 101:
                    try {
                        Toast.makeText(AirChargeTotal.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Connected: the receipt is drawn and sent, the connection is scheduled to
                        // close with 10000, and the form is emptied for the next charge. Any
                        // exception here shows the paired-devices error dialog instead.
                        printReciept();
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }
                    break;
                case 102:
                    // A failed connection hides the progress, shows the error dialog and finishes
                    // this activity without opening Result.
                    Toast.makeText(AirChargeTotal.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(AirChargeTotal.this);
                    finish();
                    break;
                case 103:
                    Toast.makeText(AirChargeTotal.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // On disconnect Result opens without the clear-task flags that the other paths
                    // use, so this activity stays underneath it.
                    Intent intent = new Intent(AirChargeTotal.this, Result.class);
                    intent.putExtra("keyR", ServiceID);
                    intent.putExtra("typeR", ServiceID);
                    startActivity(intent);
                    progess.HideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadLanguage has to run before setContentView so the layout inflates with the stored
        // language's resources. init must come before onClick because the listeners use the views
        // that init finds.
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_air_charge_total);
        init();
        onClick();
    }

    public void init() {
        toolbar = findViewById(R.id.toolbar_air_charge_total);
        t_type = findViewById(R.id.type_charge);
        image_company = findViewById(R.id.image_company);
        t_credit = findViewById(R.id.creditUser);
        Phone_number = findViewById(R.id.airch_phnum);
        Charging_value = findViewById(R.id.airch_val);
        show_details = findViewById(R.id.show_details_airCharging);
        progess = new progressDialog(this);

        // The back arrow follows reading direction: left for "en", right for the default "ar" and
        // for any other code.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // A missing extra becomes "", so the equals checks below never see null and the screen
        // ends up with an empty title, network name and prefix.
        ServiceID = getIntent().getStringExtra("ServiceID");
        if (ServiceID == null) {
            ServiceID = "";
        }
        // The prefix is the one air_charge checks for the same operator.
        if (ServiceID.equals("26")) {
            title = getResources().getString(R.string.total_charge_vod);
            networkName = "شحن توتال فودافون";
            prefix = "010";
            image_company.setImageResource(R.drawable.vodafone);
        } else if (ServiceID.equals("40")) {
            title = getResources().getString(R.string.total_charge_orange);
            networkName = "شحن توتال أورانج";
            prefix = "012";
            image_company.setImageResource(R.drawable.orange);
        } else if (ServiceID.equals("41")) {
            title = getResources().getString(R.string.total_charge_etisalat);
            networkName = "شحن توتال اتصالات";
            prefix = "011";
            image_company.setImageResource(R.drawable.etislat);
        } else {
            title = "";
            networkName = "";
            prefix = "";
        }
        t_type.setText(title);

        // Stored values are sent as they are, including the "0" defaults. The credit text view is
        // passed to api.getCredit with this user's id and token.
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        new api(this).getCredit(userID, token, t_credit);
        // Defaults to "wireless". A stored value that is neither "wireless" nor "bluetooth" makes
        // the yes button of the print dialog do nothing.
        type = getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        header = "سهل للدفع الألكترونى";
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة الشحن";
        totalach = "اجمالي التكلفة";
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the operator list; CLEAR_TOP drops the activities that sit above it.
                Intent intent = new Intent(AirChargeTotal.this, ChargeTotalCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, the click stops here before either field is read.
                if (!AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
                String phone = Phone_number.getText().toString();
                String value = Charging_value.getText().toString();
                // The checks run in order: an empty field, then the length, then the amount. With
                // 11 digits, "250" passes the regex but fails the 200 limit, and "12.5" fails the
                // regex so parseInt never runs. "5" and "200" both pass.
                if (phone.equals("") || value.equals("")) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.num_11), Toast.LENGTH_LONG).show();
                } else if (!value.matches("[0-9]{1,3}") || Integer.parseInt(value) < 5 || Integer.parseInt(value) > 200) {
                    // Same rule as air_charge (a whole amount from 5 to 200), without letting a
                    // decimal crash the parse.
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.check_valueCharge), Toast.LENGTH_LONG).show();
                } else {
                    // Copied into fields because the quote, the warning dialog and pay() all run
                    // later, inside callbacks.
                    numberPhone = phone;
                    valueCharge = value;
                    // warn when the number's prefix doesn't match the chosen network
                    if (!numberPhone.startsWith(prefix)) {
                        // For ServiceID "40" (prefix "012"), a number such as "01012345678" lands
                        // here. Pressing yes in this dialog still requests the quote with the
                        // stored amount.
                        dialogAttention();
                    } else {
                        // The progress shown here is hidden by getinvoce's response or error
                        // handler.
                        progess.ShowProgressDialog(false);
                        getinvoce(valueCharge);
                    }
                }
            }
        });
    }

    /**
     * Quote of the typed amount for ServiceID; on success the confirm dialog, whose "yes" pays with
     * the quoted figures.
     */
    private void getinvoce(String charging_value) {
        // Each call creates a new request queue. The amount travels in the query string, while
        // agent, key and service go in the JSON body.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        String URL = "https://www.payagent.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + charging_value;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Response picks the branch. "Success" opens the confirm dialog, and "Error"
                    // either logs out or shows Message. Any other value only hides the progress,
                    // with no message.
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        // The quoted amount replaces the typed one, so the dialog, pay() and both
                        // receipts all use the server's figure.
                        valueCharge = response.getString("AmountInServiceProvider");
                        ServiceCost = response.getString("ServiceCost");
                        Commision = response.getString("Commission");
                        TotalAmount = response.getString("EndUserPay");
                        // getBoolean throws JSONException when the key is missing or can't be read
                        // as a boolean. The catch below then only hides the progress and no dialog
                        // appears.
                        boolean BalancePayable = response.getBoolean("BalancePayable");

                        myDialog = new Dialog(AirChargeTotal.this);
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
                        lin_phone.setVisibility(View.VISIBLE);
                        txt_phone.setVisibility(View.VISIBLE);

                        txt_bill.setText(valueCharge);
                        txt_totalCost.setText(TotalAmount);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_phone.setText(numberPhone);
                        myDialog.show();

                        // When the balance can't cover the total, the pay button is removed and
                        // the no button, relabelled with the not-enough-credit text, is the only
                        // way out.
                        if (!BalancePayable) {
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Offline leaves the dialog open and the button enabled, so
                                // pressing it again later can still pay.
                                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                                    // disabled first so a second tap cannot pay twice
                                    yes.setEnabled(false);
                                    progess.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                } else {
                                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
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
                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        // This is an exact match, trailing space included. Any other message is
                        // shown as a toast and leaves the session in place.
                        if (Message.equals("Invalied SecretKey ")) {
                            logout();
                        } else {
                            Toast.makeText(AirChargeTotal.this, Message, Toast.LENGTH_SHORT).show();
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
                // The exact class is compared, so a subclass of TimeoutError or ServerError gets
                // the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // 20000 is the socket timeout passed to Volley. With a retry count of -1 no retry attempt
        // is left, so a timeout goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Pays with the figures of the last quote; on success keeps InvoiceId for the receipt and asks
     * whether to print.
     */
    private void pay() {
        // The body carries the figures left by the last successful quote, with the typed phone as
        // Phone and an empty CustomerPhone.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("ServiceId", ServiceID);
            jsonBody.put("Phone", numberPhone);
            jsonBody.put("CustomerPhone", "");
            jsonBody.put("AmountInServiceProvider", valueCharge);
            jsonBody.put("ActualAmount", TotalAmount);
            jsonBody.put("Commission", Commision);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
        String URL = "https://www.payagent.example//api/PaymentMobServices/PayInvoice";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        String Message = response.getString("Message");
                        // Stored before print() is called, so whichever receipt method runs later
                        // can add it.
                        operationID = response.getString("InvoiceId");
                        progess.HideProgressDialog();
                        Toast.makeText(AirChargeTotal.this, Message, Toast.LENGTH_LONG).show();
                        // print() only asks. Nothing is printed and Result doesn't open until a
                        // button is pressed.
                        print();
                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        if (Message.equals("Invalied SecretKey ")) {
                            logout();
                        } else {
                            Toast.makeText(AirChargeTotal.this, Message, Toast.LENGTH_SHORT).show();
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
                Log.e("** err pay", error.toString());
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AirChargeTotal.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // never retried: a resent payment could charge twice
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, 0.0f));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Expired session: the stored token, user id and credit get placeholders and Login opens on a
     * cleared task.
     */
    private void logout() {
        // Each value is written with its own edit and apply. After this, later reads of userinfo
        // get "x" instead of the old token and id, and a credit of "0".
        progess.HideProgressDialog();
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        preferences.edit().putString("usertoken", "x").apply();
        preferences.edit().putString("userid", "x").apply();
        preferences.edit().putString("credit", "0").apply();
        Intent intent = new Intent(AirChargeTotal.this, Login.class);
        // NEW_TASK together with CLEAR_TASK starts Login on an emptied task, so back can't return
        // to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shown when the number's prefix does not match the operator: "yes" asks for the quote anyway,
     * "no" goes back to the operator list.
     */
    private void dialogAttention() {
        final Dialog dialog = new Dialog(AirChargeTotal.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background keeps the default dialog frame from showing around the
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_attention);
        dialog.show();
        Button yes = dialog.findViewById(R.id.yesContinue);
        Button no = dialog.findViewById(R.id.noContinue);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // valueCharge still holds the typed amount here: the click handler set it before
                // opening this dialog, and no quote has replaced it yet.
                dialog.dismiss();
                progess.ShowProgressDialog(false);
                getinvoce(valueCharge);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining goes back to the operator list and drops the typed phone and amount.
                Intent intent = new Intent(AirChargeTotal.this, ChargeTotalCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * After a successful payment: "yes" prints with the chosen printer type, "no" goes straight to
     * Result.
     */
    private void print() {
        // getButton below works only because show() has already run. An AlertDialog creates its
        // buttons when it is shown, and returns null for them before that.
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(AirChargeTotal.this)
                .setMessage(getResources().getString(R.string.donePrint))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "wireless" sends the receipt to the built-in printer; "bluetooth" first
                        // scans for and picks a paired printer.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining opens Result on a cleared task, with the same keyR and typeR
                        // extras the print paths use.
                        Intent intent = new Intent(AirChargeTotal.this, Result.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("keyR", ServiceID);
                        intent.putExtra("typeR", ServiceID);
                        startActivity(intent);
                    }
                })
                .show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.appColor));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.appColor));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.button);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.button);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both buttons share one LayoutParams with side margins of 10 pixels, so they keep their
        // content width with a gap between them.
        layoutParams.setMargins(10, 0, 10, 0);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setLayoutParams(layoutParams);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setLayoutParams(layoutParams);
    }

    /**
     * Lists up to 10 bonded printers whose names carry one of the accepted markers; the chosen one
     * is connected and reports back through mHandler (100 to 103).
     */
    public void printProcess() {
        // Kept visible through the scan and the device list; cancelling the list or finding
        // nothing hides it.
        progess.ShowProgressDialog(false);
        int i = 0;
        try {
            // getDefaultAdapter gives null on a device without Bluetooth, and getName can be null.
            // Either one throws inside this try, shows the error dialog, and leaves i at the
            // number of printers found so far.
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                if (isPrinter(device.getName().trim())) {
                    name[i] = device.getName();
                    bD[i] = device;
                    i++;
                }
                // Stopping at 10 keeps i inside the bounds of name and bD.
                if (i == 10)
                    break;
            }
        } catch (Exception e) {
            progess.Diaolg_erro(AirChargeTotal.this);
        }
        // With no matching printer, the info dialog explains why and nothing is connected.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }
        // Only the first i names are copied, so the list has no trailing null rows.
        String[] dialogList = new String[i];
        for (int j = 0; j < i; j++) {
            dialogList[j] = name[j];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(AirChargeTotal.this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progess.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // which is the chosen row index. It matches bD because name and bD were filled
                    // in the same order with the same i.
                    mPrinter = new BluetoothPrinter(bD[which]);
                    mPrinter.setCurrentPrintType(PrinterType.TIII);
                    mPrinter.setEncoding("GBK");
                    mPrinter.setHandler(mHandler);
                    // The outcome arrives later on mHandler. 101 prints the receipt, and 102 and
                    // 103 report failure and disconnect.
                    mPrinter.openConnection();
                } catch (Exception e) {
                    progess.Diaolg_erro(AirChargeTotal.this);
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private boolean isPrinter(String deviceName) {
        // Case-sensitive substring test. "POS-58" and "TIII-BT" match but "pos-58" does not. A
        // two-letter marker such as "AB" matches any name that contains those letters.
        return deviceName.contains("POS") || deviceName.contains("Razy") || deviceName.contains("T12")
                || deviceName.contains("RM") || deviceName.contains("TIII") || deviceName.contains("AB");
    }

    public void Infodialog(String msg) {
        // The dialog can't be cancelled, so only the done button closes it, and that button then
        // shows the progress error dialog. It also replaces the alertDialog field that held the
        // device list.
        AlertDialog.Builder builder = new AlertDialog.Builder(AirChargeTotal.this);
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progess.Diaolg_erro(AirChargeTotal.this);
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Empties every EditText of the screen, ready for the next charge.
     */
    public void findEdits(ViewGroup a) {
        // Walks the view tree depth first, descending into every container and clearing each
        // EditText found. An EditText isn't a ViewGroup, so the order of the two checks doesn't
        // matter.
        for (int i = 0; i < a.getChildCount(); i++) {
            View view = a.getChildAt(i);
            if (view instanceof ViewGroup) {
                findEdits((ViewGroup) view);
            } else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }

    public String GetCurrentDate() {
        // Locale.US fixes the digits and pattern, whatever default locale loadLanguage has set.
        // The result looks like "2000-01-31"; GetCurrentTime gives 24-hour "HH:mm" the same way.
        Format formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(new Date());
    }

    public String GetCurrentTime() {
        Format formatter = new SimpleDateFormat("HH:mm", Locale.US);
        return formatter.format(new Date());
    }

    /**
     * Draws the receipt as an image for the connected Bluetooth printer (called on message 101).
     */
    public String printReciept() {
        // These locals hold the current date and time; the fields with the same names are the
        // labels.
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        if (mPrinter != null) {
            PrintGraphics pg = new PrintGraphics();
            // The canvas is started with 576 as its width; midSize is half of whatever getWidth
            // reports.
            pg.initCanvas(576);
            pg.initPaintImage();
            int midSize = pg.getWidth() / 2;
            Drawable d = getResources().getDrawable(R.drawable.logo_blutooth);
            // With midSize 288 and a logo 200 wide, posX = (288 - 100) / 2 = 94.
            int posX = (midSize - d.getIntrinsicWidth() / 2) / 2;
            // y comes from the logo height, but the logo is drawn at top 0. For a logo 200 tall, y
            // starts at 115.
            int y = d.getIntrinsicHeight() / 2 + 15;
            pg.drawImage(posX, 0, this, R.drawable.logo_blutooth);

            // Tracing that 200-tall logo: header at 220, network name at 250, phone at 300, amount
            // at 335, total at 370, and 405 for the operation line when there is one.
            y += 105;
            pg.initPaint2();
            pg.drawText(110, y, header);
            y += 30;
            pg.initPaint2();
            pg.drawText(120, y, networkName);

            y += 50;
            pg.initPaint();
            pg.drawText(5, y, numberPhone);
            pg.drawText(275, y, ph);
            y += 35;
            pg.drawText(5, y, valueCharge);
            pg.drawText(275, y, valueCh);
            y += 35;
            pg.drawText(5, y, TotalAmount);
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
            pg.drawText(5, y, time);
            // In each pair the value is drawn at the left and the label, from the field, further
            // right.
            pg.drawText(325, y, this.time);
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
                // In the 200-tall trace with an operation line, y has reached 650 here, so the
                // upper part is sent and the footer starts on a new canvas at y 35.
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                y = 35;
            }
            // The footer text is drawn on whichever canvas is current: the first one when y stayed
            // under 410, otherwise the new one started above.
            pg.drawText(125, y, Info.phone_print);
            y += 35;
            pg.drawText(90, y, "www.payagent.example");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            y += 35;
            pg.drawText(100, y, "");
            // This sends the last canvas. The method returns "success" even when mPrinter was null
            // and nothing was drawn.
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
            // Any status other than 0, 1 or 2 skips printing but still opens Result below.
            switch (p.getPaperStatus()) {
                case 0:
                    progess.Diaolg_erro(AirChargeTotal.this);
                    return "No paper";
                case 1:
                    // When the voltage check fails, the method returns without printing, without
                    // an error dialog and without opening Result.
                    if (p.voltageCheck()) {
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        printPhoto(R.drawable.logo_machine);
                        // The runs of spaces pad each line so that labels and values line up
                        // across the built-in printer's width.
                        p.printText("         " + networkName, true);
                        p.printText("رقم التليفون           " + numberPhone, true);
                        p.printText("قيمة الشحن                   " + valueCharge, true);
                        p.printText("اجمالي التكلفة                 " + TotalAmount, true);
                        if (!operationID.equals("null")) {
                            p.printText("رقم العملية : " + operationID, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + time, true);
                        p.printText("التاريخ                  " + date, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The phone and site text is reversed before printing, while the Arabic
                        // labels are sent as they are.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payagent.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    } else {
                        return "Low baterry";
                    }
                    break;
                case 2:
                    progess.Diaolg_erro(AirChargeTotal.this);
                    return "Printing error";
                default:
                    break;
            }
        } catch (Exception e) {
            // An exception shows the error dialog, then falls through and still opens Result.
            progess.Diaolg_erro(AirChargeTotal.this);
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(AirChargeTotal.this, Result.class);
        intent.putExtra("keyR", ServiceID);
        intent.putExtra("typeR", ServiceID);
        // CLEAR_TASK with CLEAR_TOP removes this screen from the stack along with the ones above
        // Result.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    public void printPhoto(int img) {
        try {
            // decodeResource gives null when the resource can't be decoded as an image; that case
            // is only logged.
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                // The command bytes are sent together with the bitmap's own width and height.
                p.printImage(command, mBitmap.getWidth(), mBitmap.getHeight());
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
        // Each byte moves to the mirrored index b.length - x - 1, so "0123" becomes "3210".
        // getBytes and new String both use the platform default charset.
        byte[] b = s.getBytes();
        byte[] r = new byte[b.length];
        for (int x = 0; x < b.length; x++) {
            r[x] = b[b.length - x - 1];
        }
        return new String(r);
    }

    private void loadLanguage() {
        // This sets both the JVM default locale and the resources' configuration; resources read
        // after this call come from the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        // Gives "ar" when no language has been stored.
        SharedPreferences shared = getSharedPreferences("lang", MODE_PRIVATE);
        return shared.getString("key_lang", "ar");
    }
}
