/*
 * Lets an agent look up and pay a mobile phone bill for an 11-digit number, then print a receipt.
 * The enquiry button posts to GetInvoice. On success it stores the bill amount in t_Amount and
 * chains to serviceCost, which adds the service fee, fills the bill panel and shows the pay
 * button. Pay posts to PayInvoice, and on a "Done" reply it prints through either the built-in
 * printer (printReciept2) or a paired Bluetooth printer (printProcess, then mHandler, then
 * printReciept), chosen by the stored printer type. The fields txt_phone_num, t_Amount,
 * totalAmount and Commission carry data between these steps, and the refresh icon reloads the
 * agent's credit through getPoints.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_etislat_bill extends Fragment {

    EditText phone_num;
    /**
     * Agent commission, read from the "returns" field of the cost reply. It is shown in txt_com
     * and sent as AgentCommetion when paying, and it stays null until a cost reply has been
     * parsed.
     */
    Double Commission;
    Button enquiry, pay;
    LinearLayout lin_etislat, bill;
    TextView result;
    SharedPreferences preferences;
    progressDialog progess;
    api api;
    TextView txt_bill_etislat, txt_cost, txt_com, txt_totalCost,t_credit;
    LinearLayout lin_cost, lin_com, lin_totalCost;
    /**
     * txt_phone_num is captured when the enquiry is sent and reused by pay and both receipts, so
     * edits to the field after that do not change what is paid or printed. t_Amount is the bill
     * amount as the inquiry reply's string, and totalAmount is that amount plus the service cost.
     * ServiceID is the id sent to the cost lookup. token, userID and centerName are loaded from
     * the userinfo preferences in initDate.
     */
    String txt_phone_num, t_Amount, totalAmount, ServiceID = "71", token, userID, credit,centerName;
    /**
     * Callback for the toolbar's back arrow, supplied by the host through setListener.
     */
    public interface Click_Etislat {
        void clickBack_Etislat();
    }
    /**
     * Null until setListener runs, and the back arrow's listener calls it with no check.
     */
    Click_Etislat itemClick;
    Toolbar toolbar;
    ImageView refresh;
    ScrollView scroll;

    //printer Data
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    /**
     * printProcess fills bD and name side by side with only the paired devices whose names match a
     * printer pattern. Slot i in one array matches slot i in the other, and also row i of the
     * picker. The ten slots cap how many devices can be offered.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String address[] = new String[10];
    private String name[] = new String[10];
    private AlertDialog alertDialog;
    private AlertDialog.Builder alert;
    /**
     * Holds a copy of the first i entries of name, sized to the exact match count so the picker
     * shows no empty rows.
     */
    private String dialogList[];
    /**
     * Arabic label text for the receipts, set in initDate. printReciept declares local date and
     * time variables, so inside it these two fields are hidden and the labels are written as
     * literals.
     */
    String date,time,header,ph,air,valueCh,totalach;
    Locale locale;
    /**
     * Printer choice read from the printer_shared preferences, defaulting to "wireless". After a
     * successful pay, "wireless" prints with printReciept2, "bluetooth" with printProcess, and any
     * other value prints nothing.
     */
    String type;
   /**
    * Shared built-in printer instance, used by printReciept2 and printPhoto.
    */
   Printer printer = Printer.getInstance();
    /**
     * Receives the status codes from the BluetoothPrinter that printProcess connects through
     * setHandler. It is built with no Looper argument, so it is bound to the thread that creates
     * the fragment, and its Toasts and activity changes run there.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // After a disconnect, opens the Result screen with keyR "90" and clears the task,
                // so back navigation does not return to this bill screen.
                case 103: // disconnected
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent go = new Intent(getActivity(), Result.class);
                    go.putExtra("keyR", "90");
                    go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(go);
                    progess.HideProgressDialog();
                    break;

                // A failed connect hides the progress, shows the shared error dialog and then
                // finishes the hosting activity.
                case 102: // can't connect
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progess.HideProgressDialog();
                    progess.Diaolg_erro(getActivity());
                    getActivity().finish();
                    break;

                // Code 101 prints the receipt at once, clears every EditText in the window right
                // away, and posts the connection close to run 10 s later. Shortening the delay
                // closes the link sooner after the image writes.
                case 101: // connected
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        //connected conection
                        printReciept();
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(10000);

                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());

                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progess.HideProgressDialog();
                    }


                    break;

                // Only shows a Toast; the printing itself waits for code 101.
                case 100: // connecting
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Runs before the layout is inflated, so its strings and drawables resolve in the chosen
        // language.
        loadLanguage();
        View v = inflater.inflate(R.layout.frg_etislat_bill, container, false);

        // Binds every view and loads the token, user id, center name and printer type. The
        // listeners set below rely on these fields already being filled.
        initDate(v);

        // Clears the number and hands control back to the host through itemClick.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phone_num.setText("");
                itemClick.clickBack_Etislat();
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: online, then non-empty, then exactly 11 characters. For
                // example, a 10-character entry shows the num_11 text in result and as a Toast,
                // and no request is sent. The result text, pay button and bill panel are hidden
                // first, so an earlier bill is never shown next to a new number.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    result.setVisibility(View.GONE);
                    pay.setVisibility(View.GONE);
                    bill.setVisibility(View.GONE);
                    txt_phone_num = phone_num.getText().toString();
                    int d_length = txt_phone_num.length();

                    if (!txt_phone_num.isEmpty()) {
                        if (d_length == 11) {
                            // The progress dialog stays up across the inquiry and the chained cost
                            // lookup; whichever call ends the chain hides it.
                            progess.ShowProgressDialog(false);
                            inquiry_mobile_etislat();

                        } else {
                            result.setVisibility(View.VISIBLE);
                            result.setText(getResources().getString(R.string.num_11));
                            Toast.makeText(getActivity(), getResources().getString(R.string.num_11), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pay is disabled before the request goes out, so further taps while the payment
                // is pending send nothing more.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    pay.setEnabled(false);
                    EtisalatPayInvoice();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the credit shown in t_credit; getPoints hides the progress when its
                // reply or error arrives.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    progess.ShowProgressDialog(false);
                    getPoints(userID, token);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return v;
    }

    /**
     * The host must call this before the back arrow is pressed.
     */
    public void setListener(Click_Etislat itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Looks up the fee for ServiceId on the current t_Amount and, on success, fills the bill panel
     * and shows pay. Replies are told apart by whether they have a "status" key. A reply with that
     * key is treated as an error. A reply without it makes getString throw, which moves control
     * into the catch, where Cost and returns are read.
     */
    public void serviceCost(String ServiceId) {
        Log.e("** amount ", t_Amount + " serviceId " + ServiceId);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("usid", userID);
            jsonObject.put("Amount", t_Amount);
            jsonObject.put("ServiceID", ServiceId);

            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            // The session token is appended as the last path segment rather than placed in the
            // body.
            final String url = "https://www.billing-service.example//api/servicesapi/getserviceCost" + "/" + token;
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    try {
                        Log.e("** response service", response.toString());

                        // An unknown token resets the stored session to "x" values and zero
                        // credit. It then opens Login as a fresh task, so no earlier screen is
                        // left to return to.
                        if (response.getString("status").equals("tookeen not found")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", String.valueOf(0)).apply();

                            Intent go = new Intent(getActivity(), Login.class);
                            go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(go);
                            progess.HideProgressDialog();

                        } else {
                            // Any other status value is reported as a token error, and the bill
                            // panel stays hidden.
                            progess.HideProgressDialog();
                            Toast.makeText(getActivity(), "token error", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // Reached on the normal success path, not only when a reply is malformed.
                        try {
                            final Double serviceCost = response.getDouble("Cost");
                            Commission = response.getDouble("returns");
                            // Worked example: t_Amount "150" and Cost 2.5 give wholeBill 152.5, so
                            // totalAmount is "152.5" and is also the Amount sent by the pay call.
                            // t_Amount holds the amount as the inquiry reply gave it.
                            final Double wholeBill = Double.parseDouble(t_Amount) + serviceCost;
                            totalAmount = "" + wholeBill;
                            lin_cost.setVisibility(View.VISIBLE);
                            lin_totalCost.setVisibility(View.VISIBLE);
                            bill.setVisibility(View.VISIBLE);
                            txt_bill_etislat.setText("" + t_Amount);

                            txt_cost.setText("" + serviceCost);
                            txt_com.setText("" + Commission);
                            txt_totalCost.setText("" + totalAmount);
                            pay.setVisibility(View.VISIBLE);

                            // Locks the number field once a bill is shown, so the number paid
                            // matches the one enquired.
                            phone_num.setFocusable(false);
                            phone_num.setFocusable(false);

                            progess.sendScroll(scroll);
                            progess.HideProgressDialog();


                        } catch (JSONException ex) {
                            progess.HideProgressDialog();
                            Log.e("** err json", ex.toString());

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progess.HideProgressDialog();
                    Log.e("** err service", error.toString());

                    // A timeout gets the notConnect message; every other failure gets try_again.
                    if (error.getClass().equals(TimeoutError.class))
                        Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            });

            stringRequest.setShouldCache(false);
            // A 10 s timeout with a maximum retry count of -1, so Volley gives up after the first
            // attempt and passes the error to the listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0));
            requestQueue.add(stringRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }
    }

    //Etislat Bills
    private void inquiry_mobile_etislat() { //inquiry
        RequestQueue session = Volley.newRequestQueue(getActivity());
        final String url = "https://www.billing-service.example//api/EtisalatMob/GetInvoice";
        final JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("Phone", txt_phone_num);
            jsonBodyObj.put("Gov", "");
            jsonBodyObj.put("SecretKey", token);
            jsonBodyObj.put("AgentId", userID);
        } catch (JSONException e) {
            // If building the body fails, the request below is still sent with whatever fields had
            // already been put.
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** errorJsonObject", e.getMessage());

        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBodyObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String res = response.getString("Response");
                    Log.e("** response", response.toString());

                    // On "Success" the amount string is kept exactly as returned, and the flow
                    // continues into serviceCost, which keeps the progress dialog up until it
                    // finishes.
                    if (res.equals("Success")) {
                        t_Amount = response.getString("Amount");
                        String message = response.getString("Message");
                        //after getting the bill, ask for the service cost
                        serviceCost(ServiceID);

                    } else if (res.equals("Error")) {
                        // On "Error" the server's Message text is shown as given.
                        String message = response.getString("Message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        progess.HideProgressDialog();
                    }

                } catch (JSONException e) {
                    // A reply missing Response, Amount or Message lands here and only hides the
                    // progress.
                    e.printStackTrace();
                    Log.e("** error response", e.getMessage());
                    progess.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** error", error.toString());

                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }

        });
        // A 50 s timeout, with one retry allowed by the count of 1.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 1));

        session.add(jsonRequest);
    }

    /**
     * Sends the payment. Amount is the total including the service cost, AmountInServiceProvider
     * is the bill amount alone, and AgentCommetion is the commission from serviceCost. It relies
     * on the enquiry and cost lookup having run, since every one of these values comes from those
     * calls.
     */
    private void EtisalatPayInvoice() { //pay
        RequestQueue session = Volley.newRequestQueue(getActivity());
        final String url = "https://www.billing-service.example//api/EtisalatMob/PayInvoice";
        final JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("Phone", txt_phone_num);
            jsonBodyObj.put("Gov", "");
            jsonBodyObj.put("SecretKey", token);
            jsonBodyObj.put("AgentId", userID);
            jsonBodyObj.put("Amount", totalAmount);
            jsonBodyObj.put("AgentCommetion", Commission);
            jsonBodyObj.put("AmountInServiceProvider", t_Amount);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
            Log.e("** errorJsonObject", e.toString());

        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBodyObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.e("** response etislat ", response.toString());

                    String res = response.getString("Response");
                    // Only "Done" counts as paid; printing is then started according to type.
                    if (res.equals("Done")) {
                        progess.HideProgressDialog();
                        Toast.makeText(getActivity(), R.string.paiddone, Toast.LENGTH_LONG).show();
                        if (type.equals("wireless")) {
                            printReciept2();
                        } else if (type.equals("bluetooth")) {
                            printProcess();
                        }
                    } else if (res.equals("Error")) {
                        String message = response.getString("Message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        progess.HideProgressDialog();
                    }

                    // Runs for every parsed reply. If a reply has no Message, control jumps to the
                    // catch after any printing has already begun.
                    Log.e("** message ", response.getString("Message"));
                    progess.HideProgressDialog();


                } catch (JSONException e) {
                    e.printStackTrace();
                    progess.HideProgressDialog();
                    Log.e("** error response", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progess.HideProgressDialog();
                Log.e("** fail response", error.toString());

                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }

        });
        // A 50 s timeout with a single attempt, so a slow reply is reported as a timeout and the
        // payment is not sent a second time.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0));

        session.add(jsonRequest);
    }

    private void initDate(View v) {

        Log.e("** etislat", "renew");

        toolbar = (Toolbar) v.findViewById(R.id.toolbar_etislatBills);
        phone_num = (EditText) v.findViewById(R.id.phone_num_etislat_bill);
        enquiry = (Button) v.findViewById(R.id.enquiry_etislat);
        lin_etislat = (LinearLayout) v.findViewById(R.id.linear_data_etislat);
        refresh = (ImageView) v.findViewById(R.id.refresh_etislat);
        scroll = (ScrollView) v.findViewById(R.id.scroll_etislat);

        // English uses the left arrow; every other language code, including the default "ar", uses
        // the right arrow to match right-to-left layout.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        result = (TextView) v.findViewById(R.id.result_etislat);
        pay = (Button) v.findViewById(R.id.pay_bill_etislat);
        bill = (LinearLayout) v.findViewById(R.id.bill_etislat);
        txt_bill_etislat = (TextView) v.findViewById(R.id.txt_bill_etislat);
        lin_cost = (LinearLayout) v.findViewById(R.id.cost_etislat_lin);
        txt_cost = (TextView) v.findViewById(R.id.txt_cost_etislat);
        lin_com = (LinearLayout) v.findViewById(R.id.re_etislat_lin);
        txt_com = (TextView) v.findViewById(R.id.txt_re_etislat);
        lin_totalCost = (LinearLayout) v.findViewById(R.id.totalCost_etislat_lin);
        txt_totalCost = (TextView) v.findViewById(R.id.totalCost_etislat);
        progess = new progressDialog(getActivity());
        t_credit = (TextView) v.findViewById(R.id.creditUser);


         // These labels are printed only by the receipt code; date and time are hidden inside
         // printReciept by its local variables.
         date="التاريخ";
         time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة الفاتورة";
        totalach="اجمالي التكلفة";
        air="خدمة فواتير الموبايل";
        header="تارجت للدفع الالكترونى";

        SharedPreferences printerType = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Read once per view creation, so a printer-type change made elsewhere takes effect the
        // next time this view is built.
        type = printerType.getString("printerType", "wireless");
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // A missing value defaults to "0". The token is later sent as SecretKey, as a URL segment
        // and as tooken.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName=preferences.getString("userName" , "0");
        api = new api(getActivity());
        // getCredit is given t_credit and returns the credit value. The refresh icon later updates
        // the same view through getPoints.
        credit = api.getCredit(userID, token, t_credit);
    }

    //Language
    private void loadLanguage() {
        // Sets both the process default locale and this context's resource configuration, so later
        // getString calls and locale-default formatting follow the chosen language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Reads key_lang from the lang preferences, defaulting to "ar".
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    //printer code
    public void printProcess() { //start point

        // Starts the Bluetooth print: it lists matching paired devices, lets the user pick one and
        // opens the connection. The receipt itself prints later, from mHandler on code 101.
        progess.ShowProgressDialog(true);
        int i = 0;
        try {
            BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            // Only bonded devices whose trimmed names contain one of the listed substrings are
            // kept, packed from index 0. For example, bonded devices "MyPhone", "POS-58" and
            // "RM-80" give i = 2 with name = {"POS-58", "RM-80"}. The loop stops at ten, the size
            // of the arrays.
            for (BluetoothDevice bDevice : pairedDevices) {
                address[i] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")
                        || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM")
                        || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {
                    bD[i] = bDevice;
                    name[i] = bDevice.getName();
                    i++;
                }
                if (i == 10)
                    break;
            }
        } catch (Exception e) {
            // After an adapter or name error the code below still runs with whatever count i
            // reached. If no device had matched yet, it also ends in the no-devices dialog.
            progess.HideProgressDialog();
            progess.Diaolg_erro(getActivity());
        }
        // With no match there is nothing to choose from, so an info dialog is shown and the method
        // returns.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progess.HideProgressDialog();
            return;
        }
        dialogList = new String[i];
        for (int p = 0; p < i; p++) {
            dialogList[p] = name[p];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));

        // Dismissing the picker without a choice only hides the progress.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogI) {
                progess.HideProgressDialog();
                return;
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichOne) {
                try {
                    // whichOne is the row index, which equals the slot in bD and name. The name
                    // test repeats the one used when filling the arrays.
                    if (name[whichOne].contains("POS") || name[whichOne].contains("Razy")
                            || name[whichOne].contains("T12") || name[whichOne].contains("RM")
                            || name[whichOne].contains("TIII") || name[whichOne].contains("AB")) {
                        mPrinter = new BluetoothPrinter(bD[whichOne]);
                        // Every picked device gets the TIII print type and GBK encoding, whatever
                        // its name. Connection results are reported to mHandler, which prints on
                        // code 101.
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
                        mPrinter.openConnection();
                    }

                } catch (Exception e) {
                    progess.Diaolg_erro(getActivity());
                    progess.HideProgressDialog();
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Shows message in a dialog that back presses and outside taps cannot dismiss. Pressing done
     * closes it and then opens the shared error dialog. It replaces the alertDialog field.
     */
    public void Infodialog(String message) {//Dialog error
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progess.Diaolg_erro(getActivity());
            }

        });

        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Walks the view tree depth-first, recursing into each ViewGroup and blanking each EditText,
     * including the phone number field.
     */
    public void findEdits(ViewGroup viewgroup) {

        int totalchild = viewgroup.getChildCount();

        for (int i = 0; i < totalchild; i++) {
            View view = viewgroup.getChildAt(i);

            if (view instanceof ViewGroup)
                findEdits((ViewGroup) view);

            else if (view instanceof EditText) {
                ((EditText) view).setText("");
            }
        }
    }

    /**
     * Renders the receipt as two 576 px wide bitmaps and sends each one to mPrinter. The first
     * holds the logo, titles, number, bill, total, time, date and center name; the second holds
     * the support phone and site. Labels sit at larger x values with values at x 5, and rows are
     * 35 px apart from y 320 on. When mPrinter is null nothing is drawn, but "success" is still
     * returned.
     */
    public String printReciept() {

        // These locals hide the date and time label fields, which is why the labels further down
        // are string literals.
        String date = GetCurrentDate();
        String time = GetCurrentTime();

        if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);

            pg.initPaint2();
            pg.drawText(110, 185, header);

            pg.initPaint2();
            pg.drawText(95, 235, air);

            pg.drawText(125, 270, "فاتورة اتصالات");

            pg.initPaint();
            pg.drawText(5, 320, txt_phone_num);
            pg.drawText(285, 320, ph);

            pg.drawText(5, 355, "" + t_Amount);
            pg.drawText(280, 355, valueCh);

            pg.drawText(5, 390, "" + totalAmount);
            pg.drawText(270, 390, totalach);

            // A dashed rule separates the bill lines from the time, date and center block.
            pg.drawText(0, 425, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.initPaint();
            pg.drawText(5, 460, time);
            pg.drawText(325, 460, "الوقت");

            pg.drawText(5, 495, date);
            pg.drawText(320, 495, "التاريخ");

            pg.drawText(5, 530, centerName);
            pg.drawText(250, 530, "اسم المركز : ");


            pg.drawText(0, 565, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");

            pg.drawText(155, 600, "خدمة العملاء");

            // The first canvas is sent before a new PrintGraphics is built for the footer, so the
            // two parts print as separate images.
            mPrinter.printImage(pg.getCanvasImage());

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.billing-service.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");

            mPrinter.printImage(pg.getCanvasImage());


        }

        return "success";


    }

    /**
     * Locale.US keeps Western digits and the fixed pattern even when loadLanguage has set Arabic
     * as the default locale.
     */
    public String GetCurrentDate() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.US);
        String datetime = dateFormat.format(date.getTime());

        return datetime;
    }

    /**
     * A 24-hour clock in Locale.US, so 2:05 pm prints as "14:05".
     */
    public String GetCurrentTime() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "HH:mm", Locale.US);
        String datetime = dateFormat.format(date.getTime());

        return datetime;
    }

    //wireless
    public String printReciept2() {

        try {
            switch (printer.getPaperStatus()) {
                case 0:
                    progess.Diaolg_erro(getActivity());
                    return "No paper";
                case 2:
                    progess.Diaolg_erro(getActivity());
                    return "Printing error";
                case 1:
                    if (printer.voltageCheck()) {

                        String date = GetCurrentDate();
                        String time = GetCurrentTime();

                        // The logo goes out first, as a raster image, before the text lines.
                        printPhoto(R.drawable.logo_machine);

                        printer.printText("          " + air, true);
                        printer.printText("          "+"شحن فاتورة اتصالات", true);
                        printer.printText(" رقم التليفون : "+txt_phone_num, true);
                        printer.printText("قيمة الشحن : "+t_Amount, true);
                        printer.printText("اجمالي التكلفة : "+totalAmount, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                       "+time, true);
                        printer.printText("التاريخ                  "+date, true);
                        printer.printText("اسم المركز : " + centerName, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // The support phone and the site address are passed through reverse before
                        // they are printed.
                        printer.printText("           " + reverse(Info.phone_print), true);
                        printer.printText("         " + reverse("www.billing-service.example"), true);
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);



                        // This break leaves the switch and falls through to the navigation to
                        // Result below.
                        break;


                    } else {
                        return "Low baterry";
                    }

            }
        } catch (Exception e) {
            progess.Diaolg_erro(getActivity());
            Log.e("**err", e.toString());
        }
        Intent go = new Intent(getActivity(), Result.class);
        go.putExtra("keyR", "90");
        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(go);
        return "success";

    }

    /**
     * Reverses the string's bytes in the platform default charset. For text where each character
     * is one byte, "abc" becomes "cba".
     */
    public String reverse(String source) {
        byte[] sourceBytes = source.getBytes();

        byte[] resultBytes = new byte[sourceBytes.length];

        for (int i = 0; i < sourceBytes.length; i++) {
            resultBytes[i] = sourceBytes[sourceBytes.length - i - 1];
        }

        return new String(resultBytes);
    }

    /**
     * Decodes the drawable, converts it with Utils.decodeBitmap into printer bytes and sends them
     * along with the bitmap's pixel width and height. A missing resource or any exception is only
     * logged, and the caller goes on printing the text lines.
     */
    public void printPhoto(int imgId) {


        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    imgId);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int height = bmp.getHeight();
                int width = bmp.getWidth();
                printer.printImage(command, width, height);

            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


    /**
     * Fetches the agent's credit. As in serviceCost, a reply with a "status" key is an error, and
     * a reply without one reaches the catch, where cridet1 is read. For example, cridet1 1250.5 is
     * stored as "1250.5" under credit and shown in t_credit.
     */
    private void getPoints(final String userId, final String tooken) {

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        final String url = "https://www.billing-service.example//api/servicesapi/ACCOUNTDATA";
        final JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("Id", userId);
            jsonBodyObj.put("tooken", tooken);
        } catch (JSONException e) {
            e.printStackTrace();
            progess.HideProgressDialog();
        }

        // No retry policy is set on this request, so Volley's default policy applies.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url, jsonBodyObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Same session reset as in serviceCost: the token and id become "x", the
                    // credit becomes 0, and Login opens as a new task.
                    if (response.getString("status").equals("tookeen not found")) {
                        progess.HideProgressDialog();
                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", String.valueOf(0)).apply();
                        Intent go = new Intent(getActivity(), Login.class);
                        go.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(go);

                    } else {
                        // Any other status value only shows a generic Toast; the credit shown is
                        // left as it was.
                        Toast.makeText(getActivity(), "there exists error", Toast.LENGTH_SHORT).show();
                        progess.HideProgressDialog();
                    }
                } catch (JSONException e) {
                    try {

                        String creditCharge = String.valueOf(response.getDouble("cridet1"));

                        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                        preferences.edit().putString("credit", creditCharge).apply();
                        t_credit.setText(creditCharge);
                        progess.HideProgressDialog();
                        Log.e("**credit**", creditCharge);

                    } catch (JSONException err) {
                        Log.e("**err", e.toString());
                        e.printStackTrace();
                        progess.HideProgressDialog();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                progess.HideProgressDialog();
                if (error.getClass().equals(TimeoutError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                else if (error.getClass().equals(ServerError.class))
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


            }
        });
        requestQueue.add(stringRequest);

    }
}
