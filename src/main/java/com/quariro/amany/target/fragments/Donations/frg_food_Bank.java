/*
 * Takes a food-bank donation. The user picks a category from a spinner, which either fixes the
 * amount or unlocks the amount field, then enters a name and a phone number. The enquiry button
 * posts the amount to an invoice endpoint. A successful reply fills shared fields with the charge,
 * commission, service cost and total, and opens a confirmation dialog whose send button calls the
 * payment endpoint with those same fields. After a successful payment a receipt goes either to the
 * printer singleton p or to a paired Bluetooth printer, depending on a stored printer type;
 * Bluetooth printing is driven by connection messages reaching mHandler.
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
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_food_Bank extends Fragment {
    Toolbar toolbar;
    Spinner spinner_food_bank;
    Button enq_food_bank, sendRequest;
    EditText valueDonations, nameDonation, phoneDonation;
    /**
     * Names of the matched paired printers shown as choices in the Bluetooth picker, sized to the
     * number found, which is at most ten.
     */
    private String[] dialogList;

    /**
     * Receipt captions set in assign(). date and time hold caption text, not values; printReciept
     * and printReciept2 shadow them with locals holding the current date and time.
     */
    String valueCh, totalach, air, date, time, header;
    String userID, token;
    /**
     * Filled from a successful invoice reply and reused unchanged by pay() and both receipt
     * printers, so getInvoice must have succeeded before these are read.
     */
    String valueCharge, ServiceCost, Commision, TotalAmount;

    private BluetoothAdapter bAdapter;
    /**
     * Work alongside name: slot k of bD and name holds the k-th matching paired device, and the
     * ten slots cap how many printers can be listed.
     */
    private BluetoothDevice bDevice, bD[] = new BluetoothDevice[10];
    /**
     * Shared by the device picker and Infodialog; each call replaces the reference with the newest
     * dialog.
     */
    private AlertDialog alertDialog;
    private String address[] = new String[10];
    /**
     * Set only when the user picks a device; printReciept and the connected-message case skip
     * printing while it is still null.
     */
    private BluetoothPrinter mPrinter = null;
    String ph;
    private String name[] = new String[10];
    Dialog myDialog;
    TextView txt_name, txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    /**
     * Spinner item id plus one, recorded on each enquiry click.
     */
    int chooseID;

    /**
     * Callback through which the host handles the toolbar back arrow. setListener must be called
     * before the arrow is tapped, because the click handler calls itemClick directly.
     */
    public interface Click_Foodbank {
        void clickBack_Foodbank();
    }

    Click_Foodbank itemClick;

    public void setListener(Click_Foodbank itemClick) {
        this.itemClick = itemClick;
    }

    String Tag = "Fragment Food bank";
    /**
     * Provirder is the 1-based spinner position as text (position 2 gives "3") and is sent with
     * ProviderName to the payment endpoint. shippingValue is the donation amount sent in the
     * invoice query string, and type selects the receipt path.
     */
    String Provirder, ProviderName, ProviderID, edit_name, edit_phone, type, shippingValue;
    /**
     * Fixed service identifier, sent in the invoice body and embedded in the payment URL path.
     */
    String ServiceID = "28";
    progressDialog progress;
    SharedPreferences preferences;
    ArrayList<String> types;
    private PrintGraphics pg;
    /**
     * Used only on the "wireless" receipt path, by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflation so the layout and the spinner labels read in assign() resolve
        // in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_food_bank, container, false);
        // init finds the views and then calls assign(), which needs them; onClick afterwards
        // attaches listeners to those same views.
        init(view);
        onClick();
        return view;
    }

    private void init(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_foodBank);
        spinner_food_bank = (Spinner) view.findViewById(R.id.spinner_food_bank);
        enq_food_bank = (Button) view.findViewById(R.id.enquiry_food_bank);
        valueDonations = (EditText) view.findViewById(R.id.valueOf_donations_foodBank);
        nameDonation = (EditText) view.findViewById(R.id.name_in_foodbank);
        phoneDonation = (EditText) view.findViewById(R.id.phone_in_foodBank);
        txt_name = (TextView) view.findViewById(R.id.txt_name_in_foodbank);
        assign();
    }

    private void assign() {
        // The one queue that both getInvoice and pay add to, so neither may run before this
        // fragment's view is created.
        requestQueue = Volley.newRequestQueue(getActivity());
        progress = new progressDialog(getActivity());
        myDialog = new Dialog(getActivity());
        // Order matters here. The spinner handler maps position i to provider id i+1 and picks the
        // fixed amount by index, so inserting or reordering entries shifts both.
        types = new ArrayList<>();
        types.add(getResources().getString(R.string.meat));
        types.add(getResources().getString(R.string.wagabat_madrsya));
        types.add(getResources().getString(R.string.kafara));
        types.add(getResources().getString(R.string.aagl_moaalb));
        types.add(getResources().getString(R.string.aagl));
        types.add(getResources().getString(R.string.sab3));
        types.add(getResources().getString(R.string.sad2a_garya));
        types.add(getResources().getString(R.string.zakat_mal));
        types.add(getResources().getString(R.string.tabar3at_3ama));
        types.add(getResources().getString(R.string.mosahma));
        types.add(getResources().getString(R.string.et3am_shahry));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), types);
        spinner_food_bank.setAdapter(adapter);
        // Captions drawn on the Bluetooth receipt by printReciept. They are fixed Arabic text
        // whatever language loadLanguage chose.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "قيمة التبرع";
        totalach = "اجمالى التكلفة";
        air = "خدمة التبرعات";
        header = "بوابة الدفع الالكترونى";
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // When no login is stored, both default to "0", and those values are then sent as AgentId
        // and SecretKey.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        SharedPreferences settings = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Only "wireless" and "bluetooth" lead to printing after payment; any other stored value
        // skips the receipt.
        type = settings.getString("printerType", "wireless");
        // The back arrow's direction follows the language: a left arrow for "en", a right arrow
        // for every other code, including the default "ar".
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onClick() {

        spinner_food_bank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: picking the third entry gives i = 2, so Provirder becomes "3",
                // ProviderName is that entry's label, and the amount field is locked at 35.
                Provirder = (i + 1) + "";
                ProviderName = types.get(i);
                Log.e("** provider name", ProviderName);
                Log.e("** provider id", Provirder);
                // Positions 0 to 5 and 10 fix the amount and lock the field. Positions 6 to 9
                // clear it and accept numeric input only. The enquiry click reads the field again
                // in every case, so the value set here is what finally gets sent.
                if (i == 0) {
                    valueDonations.setText("150");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "150";
                } else if (i == 1) {
                    valueDonations.setText("130");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "130";
                } else if (i == 2) {
                    valueDonations.setText("35");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "35";
                } else if (i == 3) {
                    valueDonations.setText("27000");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "27000";
                } else if (i == 4) {
                    valueDonations.setText("23800");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "23800";
                } else if (i == 5) {
                    valueDonations.setText("3400.0");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "3400.0";
                } else if (i == 6) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (i == 7) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (i == 8) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setEnabled(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (i == 9) {
                    valueDonations.setText("");
                    valueDonations.setFocusableInTouchMode(true);
                    valueDonations.setInputType(InputType.TYPE_CLASS_NUMBER);
                    valueDonations.setEnabled(true);
                } else if (i == 10) {
                    valueDonations.setText("120");
                    valueDonations.setFocusableInTouchMode(false);
                    valueDonations.setEnabled(false);
                    shippingValue = "120";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.clickBack_Foodbank();
            }
        });
        enq_food_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ProviderID comes from the adapter's item id, while Provirder comes from the
                // position, so the two are computed separately.
                chooseID = Integer.parseInt(spinner_food_bank.getSelectedItemId() + "") + 1;
                ProviderID = chooseID + "";

                // Connectivity is checked before the fields, so an offline user sees only the
                // network message.
                if (!AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
                } else {

                    // A locked category always has text in the amount field, so for those
                    // categories only the name or phone can fail this check.
                    if (valueDonations.getText().toString().isEmpty() || phoneDonation.getText().toString().isEmpty() || nameDonation.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // Re-read from the field so that amounts typed for the editable categories
                        // reach the invoice request.
                        shippingValue = valueDonations.getText().toString();
                        edit_name = nameDonation.getText().toString();
                        edit_phone = phoneDonation.getText().toString();
                        // Stays up until the invoice reply or the error handler hides it.
                        progress.ShowProgressDialog(false);
                        getInvoice();
                    }
                }
            }
        });
    }

    RequestQueue requestQueue;

    private void getInvoice() {
        // The amount travels in the query string, while the identity and service id travel in the
        // JSON body.
        String url = "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;
        JSONObject mainObj = new JSONObject();

        try {
            mainObj.put("AgentId", userID);
            mainObj.put("SecretKey", token);
            mainObj.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, mainObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject Responce) {

                try {
                    Log.e("** response enq", Responce.toString());
                    // A missing key throws JSONException, which the catch below handles by hiding
                    // the progress dialog.
                    String status = Responce.getString("Response");
                    if (status.equals("Success")) {
                        valueCharge = Responce.getString("AmountInServiceProvider");
                        ServiceCost = Responce.getString("ServiceCost");
                        Commision = Responce.getString("Commission");
                        TotalAmount = Responce.getString("EndUserPay");
                        // When false the send button is hidden, so the invoice can be viewed but
                        // not paid.
                        boolean BallancePayable = Responce.getBoolean("BalancePayable");
                        // A fresh dialog is built for each reply, so sendRequest and the text
                        // views always point at the latest dialog's widgets.
                        myDialog = new Dialog(getActivity());
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaog_adminstrative_ervices);
                        txt_bill = (TextView) myDialog.findViewById(R.id.passport_bill);
                        txt_commision = (TextView) myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost = (TextView) myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost = (TextView) myDialog.findViewById(R.id.passport_totalCost);
                        sendRequest = (Button) myDialog.findViewById(R.id.passport_send);
                        txt_bill.setText(valueCharge);
                        txt_commision.setText(Commision);
                        txt_serviceCost.setText(ServiceCost);
                        txt_totalCost.setText(TotalAmount);
                        myDialog.show();
                        if (!BallancePayable) {
                            sendRequest.setVisibility(View.GONE);
                        } else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }
                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Disabling the button and dismissing the dialog before pay()
                                    // keeps a second tap from sending the payment twice.
                                    sendRequest.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                    pay();
                                }
                            }
                        });
                        // On success, the progress shown by the enquiry click ends here, after the
                        // dialog is already built and shown.
                        progress.HideProgressDialog();
                    } else if (status.equals("Error")) {
                        String hint = Responce.getString("Message");
                        // Compares the server's exact message text, spelling included. Resetting
                        // the token and id to "x" and the credit to "0" forces a fresh login, and
                        // Login is opened on top.
                        if (hint.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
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
                // This is an exact class comparison, so subclasses of TimeoutError or ServerError
                // fall through to the generic message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                // Runs for every error kind, so the progress never outlives a failed enquiry.
                progress.HideProgressDialog();
            }
        });
        int socketTimeout = 40000;
        // 40-second socket timeout. A negative retry count leaves Volley no retry attempt, so a
        // timeout goes straight to the error listener, and the zero backoff never applies.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
    }

    private void pay() {
        // Here ServiceID is part of the path rather than the body.
        String url = "https://www.payments.example//api/PaymentMobServices/Donations/" + ServiceID + "/Pay";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("AgentId", userID);
            jsonBody.put("SecretKey", token);
            jsonBody.put("CustomerName", edit_name);
            jsonBody.put("Phone", edit_phone);
            jsonBody.put("ProviderName", ProviderName);
            // Both the category label and its 1-based position go to the server. The amounts come
            // from the invoice reply, not from the text field.
            jsonBody.put("Provirder", Provirder);
            jsonBody.put("ServiceAmount", valueCharge);
            jsonBody.put("Commission", Commision);
            jsonBody.put("ActualAmount", TotalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response pay", response.toString());
                    String status = response.getString("Response");
                    if (status.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        // The stored printer type picks the receipt path. printProcess shows its
                        // own progress dialog and device picker.
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }

                    } else if (status.equals("Error")) {
                        String hint = response.getString("Message");
                        // Same credential reset and redirect to Login as in the invoice reply.
                        if (hint.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            sendRequest.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err json", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err pay", error.toString());
                progress.HideProgressDialog();
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
        // 50-second timeout, longer than the 40-second invoice call, with the same no-retry
        // policy.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Returns a status word. Paper status 0 or 2, or a failed voltage check, returns early without
     * printing. Status 1 with good voltage prints and returns "success". Any other status, or an
     * exception, also returns "success" without printing.
     */
    private String printReciept2() {
        try {
            int status = p.getPaperStatus();

            switch (status) {
                case 0:
                    return "No paper";
                case 1:
                    if (p.voltageCheck()) {
                        // These locals shadow the caption fields, so here date and time hold the
                        // actual current values.
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        String serviceType = spinner_food_bank.getSelectedItem() + "";
                        printPhoto(R.drawable.logo_machine);
                        // Lines are sent one at a time as text; the three empty lines at the end
                        // feed paper past the tear edge.
                        p.printText("  " + "تبرعات بنك الطعام المصرى", true);
                        p.printText("  " + serviceType, true);
                        p.printText("  ", true);
                        // The printed donation value is the invoice's EndUserPay total, not the
                        // amount typed into the field.
                        p.printText(" قيمة التبرع : " + TotalAmount, true);
                        p.printText(" رقم التليفون : " + phoneDonation.getText().toString(), true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                       " + time, true);
                        p.printText("التاريخ                 " + date, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // On this printer, Latin text is byte-reversed before printing.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.payments.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        break;
                    } else
                        return "Low baterry";
                case 2:
                    return "Printing error";
            }
        } catch (Exception e) {
            Log.e("**err", e.toString());
        }
        return "success";
    }

    Locale locale;

    private void loadLanguage() {
        //get language from shared preferences ..with key = "key_lang" , and default value ha "ar"
        locale = new Locale(getLangCode());
        // This changes the process-wide default locale. GetCurrentDate and GetCurrentTime pass
        // Locale.US, so their digits are unaffected.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Rewrites the shared Resources configuration, so the language applies to every later
        // lookup through these resources.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences2 = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Falls back to "ar" when no language is stored.
        return preferences2.getString("key_lang", "ar");
    }

    /**
     * Lists bonded devices whose names contain one of two fixed substrings, up to ten, in a
     * picker. Choosing one opens a connection with mHandler attached, and mHandler prints once it
     * receives the connected code.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int countPairedDevices = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the device has no Bluetooth adapter, getDefaultAdapter returns null and this line
            // throws. The catch hides the progress, and the zero count then shows the info dialog.
            Set set = bAdapter.getBondedDevices();

            for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                bDevice = (BluetoothDevice) iterator.next();
                address[countPairedDevices] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[countPairedDevices] = bDevice.getName();
                    bD[countPairedDevices] = bDevice;
                    ++countPairedDevices;
                    // Stops after ten matches, the size of the bD, name and address arrays.
                    if (countPairedDevices == 10) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
        }
        // Also reached when the adapter lookup failed, so the user always gets a message.
        if (countPairedDevices == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        dialogList = new String[countPairedDevices];
        for (int m = 0; m < countPairedDevices; m++) {
            dialogList[m] = name[m];
        }
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Backing out of the picker without choosing hides the progress; choosing keeps it up
        // until mHandler handles a message.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                try {
                    // Checks the name filter again, although every listed entry already passed it.
                    if (name[item].contains("POS") || name[item].contains("Razy")) {
                        mPrinter = new BluetoothPrinter(bD[item]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        // mHandler, set just before, handles codes 100 to 103 about this
                        // connection.
                        mPrinter.openConnection();
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                }

            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Modal message with a single button. setCancelable(false) means the back key does not close
     * it; only the button does.
     */
    public void Infodialog(String msg) {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth first and blanks every EditText, including the name, phone and
     * amount fields.
     */
    public void findEdits(ViewGroup viewGroup) {
        View v;
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup)
                findEdits((ViewGroup) v);
            else if (v instanceof EditText) {
                //if you want only EditText instances
                ((EditText) v).setText("");

            }
        }
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connecting to the printer
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

                // connected to the printer
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Must run before closeConnectionLater so the receipt images are sent on
                        // the open connection.
                        printReciept();
                        // The close is posted to run 10 seconds after the receipt is sent, so the
                        // handler's thread is not held up meanwhile. Printing stays on the
                        // connection for that long.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Cleared only after printing, because printReciept reads the phone field.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                        progress.HideProgressDialog();
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;

                // connection to the printer failed
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection closes the whole host activity.
                    getActivity().finish();

                    break;

                // connection to the printer lost
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(getActivity(), Home.class);
                    // Clear-task with clear-top starts Home in a fresh task, dropping this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Draws the receipt as two bitmaps on a 576-pixel-wide canvas and sends each one as an image.
     * Does nothing when no printer has been chosen, and returns "success" in every case.
     */
    public String printReciept() {
        String date = GetCurrentDate();
        String time = GetCurrentTime();
        String serviceType = spinner_food_bank.getSelectedItem() + "";
        {
            if (mPrinter != null) {
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
                pg.initPaint2();
                pg.drawText(110, 185, header);
                pg.initPaint();
                // Values are drawn near the left edge and captions further right (x from 275 to
                // 325). Here time is the local value and this.time is the caption.
                pg.drawText(5, 235, time);
                pg.drawText(325, 235, this.time);
                pg.drawText(5, 270, date);
                pg.drawText(320, 270, this.date);

                pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

                pg.initPaint2();
                pg.drawText(125, 340, air);

                pg.drawText(110, 375, serviceType);

                pg.initPaint();
                pg.drawText(5, 425, phoneDonation.getText().toString());
                pg.drawText(285, 425, ph);
                pg.drawText(5, 460, TotalAmount + "");
                pg.drawText(275, 460, totalach);
                pg.drawText(0, 495, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
                pg.drawText(155, 530, "خدمة العملاء");

                // The first image ends at the customer-service caption. The second carries the
                // phone number, the site and blank lines that feed the paper.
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
        }
        return "success";
    }

    public String GetCurrentDate() {
        Date d = new Date();
        // Locale.US keeps Western digits whatever default loadLanguage set; the pattern gives
        // year-month-day with zero-padded fields.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormatter.format(d.getTime());
    }

    public String GetCurrentTime() {
        Date d = new Date();
        // 24-hour time, so five past two in the afternoon prints as 14:05.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.US);
        return dateFormatter.format(d.getTime());
    }

    /**
     * Reverses byte order in the platform charset rather than characters; for ASCII input, "ab"
     * gives "ba".
     */
    public String reverse(String input) {
        byte a[] = input.getBytes();
        byte b[] = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            b[i] = a[a.length - i - 1];
        }
        return new String(b);
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap and sends the bytes, with the
     * bitmap's width and height, to the printer singleton. A missing resource or a failure is only
     * logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
                    img);
            if (mBitmap != null) {
                byte[] command = Utils.decodeBitmap(mBitmap);
                int mwidth = mBitmap.getWidth();
                int mheight = mBitmap.getHeight();
                p.printImage(command, mwidth, mheight);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools",
                    "the file isn't exists");
        }
    }
}
