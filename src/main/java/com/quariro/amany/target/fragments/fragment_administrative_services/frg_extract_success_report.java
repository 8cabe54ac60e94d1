/*
 * Collects seven form fields, asks the server for the fee breakdown of service 16, lets the agent
 * confirm payment, and then prints a receipt. The flow runs from the done button to getInvoice,
 * then to the invoice dialog's send button and pay, and then to either printReciept2 on the
 * built-in printer or printProcess. printProcess lets the user pick a paired Bluetooth printer
 * whose messages reach mHandler, which calls printReciept. Fields set by one step are read by the
 * next: the form copies taken in the done handler, and the amounts and InvoiceId from the server,
 * feed pay and both receipts. Credentials, printer type and language come from shared preferences,
 * and a rejected secret key overwrites the stored credentials and opens Login.
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
 * Fragment that owns the whole request, pay and print flow; the host must call setListener before
 * the toolbar back arrow is pressed, because the navigation click calls itemClick directly.
 */
public class frg_extract_success_report extends Fragment {
    Click_extract itemClick;
    Toolbar toolbar;
    Locale locale;
    SharedPreferences preferences;
    /**
     * operationID starts empty and is replaced by the server's InvoiceId after payment; both
     * receipts skip the operation line only when it equals the literal text "null". The label
     * fields (ph, valueCh, totalach, air, header, clientName, date, time) get fixed Arabic text in
     * assign and are drawn beside values on the Bluetooth receipt.
     */
    String valueCharge, Commision, TotalAmount, ServiceCost, operationID = "",
            Tag = "Fragment extract success", ph, valueCh, totalach, air, header, clientName, date, time;
    progressDialog progress;
    RequestQueue requestQueue;
    Dialog myDialog;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    Button done, sendRequest;
    private BluetoothAdapter bAdapter;
    /**
     * name, bD and address have ten slots, matching the cap of ten matching devices that
     * printProcess stores; dialogList is sized to the actual count.
     */
    private String[] dialogList, name = new String[10];
    private AlertDialog.Builder alert;
    private BluetoothDevice bDevice, bD[] = new BluetoothDevice[10];
    private AlertDialog alertDialog;
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private PrintGraphics pg;
    /**
     * Built-in printer singleton, used by the wireless path in printReciept2 and printPhoto.
     */
    Printer printer = Printer.getInstance();
    /**
     * Read in assign with "wireless" as the default; pay compares it with "wireless" and
     * "bluetooth", and any other value prints nothing.
     */
    String type;
    DecimalFormat dec = new DecimalFormat("#0.000");
    EditText studentName, qualifaction, schoolName, sittingNum, report, organization, userAddress;
    /**
     * Copies of the form taken when done is pressed, with key1 from qualifaction, key2 from
     * schoolName and key3 from sittingNum; pay sends these copies, so edits made after that press
     * are not sent.
     */
    String Name, key1, key2, key3, StatementRequiredToBeExtracted, NameOfOrganization, Address;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Sets the default locale and resource configuration before inflating, so the layout's
        // strings resolve in the stored language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_extract_success_report, container, false);

        // init must run before the listeners below, because it looks up toolbar and done and,
        // through assign, creates the request queue and progress dialog and loads the credentials
        // these handlers use.
        init(view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClick.clickBack_extract();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes first; after it, all seven fields must be
                // non-empty, or a fill-all-fields toast is shown and no request is sent.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                    if (!studentName.getText().toString().isEmpty() && !qualifaction.getText().toString().isEmpty() &&
                            !schoolName.getText().toString().isEmpty() && !sittingNum.getText().toString().isEmpty()
                            && !report.getText().toString().isEmpty() && !organization.getText().toString().isEmpty()
                            && !userAddress.getText().toString().isEmpty()
                            ) {
                        // The spinner is shown and done is made unclickable so a second tap cannot
                        // queue another invoice request; the invoice error paths make it clickable
                        // again.
                        progress.ShowProgressDialog(false);
                        done.setClickable(false);
                        key1 = qualifaction.getText().toString();
                        key2 = schoolName.getText().toString();
                        key3 = sittingNum.getText().toString();
                        Name = studentName.getText().toString();
                        StatementRequiredToBeExtracted = report.getText().toString();
                        NameOfOrganization = organization.getText().toString();
                        Address = userAddress.getText().toString();

                        // Passes the field ServiceID, "16", which is the same value pay later
                        // sends.
                        getInvoice(ServiceID);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    /**
     * ServiceID identifies this service to both the invoice and the payment endpoint.
     */
    String SenderTransaction, ServiceID = "16";
    double Fees = 0.000;
    /**
     * Posts AgentId, SecretKey and ServiceId to the invoice endpoint and, on "Success", shows a
     * dialog with the provider amount, commission, service cost and end-user total. The send
     * button in that dialog is the only route to pay, and it is hidden when BalancePayable is
     * false. The amount strings are kept in fields because pay and the receipts reuse them.
     */
    private void getInvoice(String ServiceID) {
        final JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);

        } catch (JSONException ex) {
            ex.printStackTrace();
            progress.HideProgressDialog();
        }

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/v2/InqueryMobServices/GetInvoce", object,
                new Response.Listener<JSONObject>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // A missing key throws JSONException and lands in the catch at the end
                            // of this listener.
                            String ress = response.getString("Response");
                            if (ress.equals("Success")) {
                                valueCharge = response.getString("AmountInServiceProvider");
                                ServiceCost = response.getString("ServiceCost");
                                Commision = response.getString("Commission");
                                TotalAmount = response.getString("EndUserPay");
                                // Unboxed in the visibility check below, so the server must send a
                                // boolean here.
                                Boolean c = response.getBoolean("BalancePayable");
                                // requestWindowFeature must come before setContentView, or Dialog
                                // throws; hence a new Dialog for every invoice.
                                myDialog = new Dialog(getActivity());
                                myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                myDialog.setContentView(R.layout.diaog_adminstrative_ervices);

                                // The four text views and the send button belong to the dialog's
                                // layout, so they are looked up on myDialog rather than on the
                                // fragment view.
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
                                // With BalancePayable false the dialog still shows the figures but
                                // offers no way to pay.
                                if (!c) {
                                    sendRequest.setVisibility(View.GONE);
                                } else {
                                    sendRequest.setVisibility(View.VISIBLE);
                                }

                                sendRequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Repeats the online check at confirmation time; when
                                        // offline the dialog stays open and nothing is disabled.
                                        if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                                            // The button is disabled and the dialog dismissed
                                            // before pay runs; pay's error paths re-enable this
                                            // same button object.
                                            sendRequest.setClickable(false);
                                            progress.ShowProgressDialog(false);
                                            myDialog.dismiss();
                                            pay();
                                        } else {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                                progress.HideProgressDialog();

                            } else if (ress.equals("Error")) {
                                String l = response.getString("Message");
                                // The server message is compared exactly as spelled; on a match
                                // the stored token and user id become "x", credit becomes "0", and
                                // Login is started.
                                if (l.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();

                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {

                                    // Any other error message is shown as the server sent it, and
                                    // done is re-enabled so the agent can try again.
                                    Toast.makeText(getActivity(), l, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    done.setClickable(true);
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
                // The toast is chosen by exact class match, so subclasses of TimeoutError or
                // ServerError get the generic try-again message.
                progress.HideProgressDialog();
                done.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }) {

        };

        // A 20000 ms timeout, retry count -1 and backoff 0; Volley retries only while its count,
        // starting at 0, is at most the maximum, so this request is tried once.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        requestQueue.add(jsonRequest);
    }

    /**
     * Posts the credentials, the service id, the fee figures and the copied form values to the
     * payment endpoint. On "Success" it stores InvoiceId in operationID and prints through the
     * path chosen by type; the string printReciept2 returns is not used here. It must follow a
     * successful getInvoice, since ActualAmount and Commission come from that response.
     */
    public void pay() {
        final JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
            // ActualAmount carries the end-user total (EndUserPay), not the provider amount.
            object.put("ActualAmount", TotalAmount);
            object.put("Commission", Commision);
            object.put("Name", Name);
            object.put("Key1", key1);
            object.put("Key2", key2);
            object.put("Key3", key3);
            object.put("StatementRequiredToBeExtracted", StatementRequiredToBeExtracted);
            object.put("NameOfOrganization", NameOfOrganization);
            object.put("Address", Address);

        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e("** json err", "" + ex.toString());

        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://www.payments.example//api/PaymentMobServices/Extractsuccessstatement", object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** reponse", response.toString());
                            String ress = response.getString("Response");
                            if (ress.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                                // operationID must be set before either print method runs, because
                                // both read it to decide whether to print the operation-number
                                // line.
                                operationID = response.getString("InvoiceId");
                                if (type.equals("wireless")) {
                                    printReciept2();
                                } else if (type.equals("bluetooth")) {
                                    printProcess();
                                }

                            } else if (ress.equals("Error")) {
                                String l = response.getString("Message");
                                if (l.equals("Invalied SecretKey")) {
                                    preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                    preferences.edit().putString("usertoken", "x").apply();
                                    preferences.edit().putString("userid", "x").apply();
                                    preferences.edit().putString("credit", "0").apply();
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);
                                } else {
                                    // Other errors show the server message and re-enable the send
                                    // button taken from the invoice dialog.
                                    Toast.makeText(getActivity(), l, Toast.LENGTH_SHORT).show();
                                    progress.HideProgressDialog();
                                    sendRequest.setClickable(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("** json err", "" + e.toString());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err", error.toString());
                // This error path re-enables sending and hides the spinner, like getInvoice.
                progress.HideProgressDialog();
                sendRequest.setClickable(true);
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        }) {
        };

        // The same single-try policy as getInvoice, but with a 40000 ms timeout.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0));
        requestQueue.add(jsonRequest);
    }

    /**
     * The host registers its back-navigation callback here.
     */
    public void setListener(Click_extract click_extract) {
        itemClick = click_extract;
    }

    // initialization of view elements
    private void init(View view) {
        // Every view is looked up on the inflated fragment view; the ids must exist in that layout
        // or the later calls on these fields fail.
        toolbar = view.findViewById(R.id.toolbar_extract_success);
        studentName = view.findViewById(R.id.name_inextract);
        qualifaction = view.findViewById(R.id.qualifaction_in_extract);
        schoolName = view.findViewById(R.id.schoolName_in_extract);
        sittingNum = view.findViewById(R.id.sitting_in_extract);
        report = view.findViewById(R.id.report_in_extract);
        organization = view.findViewById(R.id.org_in_extrct);
        userAddress = view.findViewById(R.id.userAddress_in_extract);
        done = view.findViewById(R.id.done_extract);
        assign();
    }

    String token, userID;

    private void assign() {
        // Credentials fall back to "0" when none are stored, and these values are sent as they are
        // in both requests.
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        type = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");

        // The request queue and progress dialog are created once per view creation and shared by
        // getInvoice, pay and the print paths.
        requestQueue = Volley.newRequestQueue(getActivity());
        progress = new progressDialog(getActivity());
        // These receipt labels are fixed Arabic text whatever language is chosen in preferences.
        date = "التاريخ";
        time = "الوقت";
        ph = "رقم التليفون";
        valueCh = "سعر الخدمة";
        totalach = "اجمالي التكلفة";
        air = "خدمات التنمية الأدارية";
        header = "نوفا للدفع الالكترونى";
        clientName = "اسم العميل";
        // Only the code "en" gets the left arrow; every other stored code, including the "ar"
        // default, gets the right arrow.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);
    }

    /**
     * Replaces the resources configuration with a new one holding only the chosen locale;
     * onCreateView calls it before inflating.
     */
    private void loadLanguage() {
        String langPref = "";
        langPref = getLangCode();
        locale = new Locale(langPref);
        Locale.setDefault(locale);
        Configuration newconfig = new Configuration();
        newconfig.locale = locale;
        getResources().updateConfiguration(newconfig, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been stored.
     */
    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar").toString();
    }


    /**
     * Implemented by the host to handle the toolbar back arrow.
     */
    public interface Click_extract {
        void clickBack_extract();
    }

    /**
     * Lists paired Bluetooth devices whose trimmed name contains "POS" or "Razy", up to ten, and
     * lets the user pick one. Picking opens a connection with mHandler attached; printing happens
     * later when mHandler handles message 101, not here. The spinner shown here is hidden when no
     * device is found, when the list is cancelled, on a connection exception, or by the handler.
     */
    @SuppressLint("LongLogTag")
    public void printProcess() {
        int d = 0;

        try {
            progress.ShowProgressDialog(true);
            // On a device without Bluetooth this returns null, the loop then throws, and the catch
            // leaves d at 0, so the no-paired-devices dialog is shown.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothDevice device : bAdapter.getBondedDevices()) {
                bDevice = device;
                address[d] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[d] = bDevice.getName();
                    bD[d] = device;
                    d++;
                }
                // Stops at ten matches, the size of the arrays; with twelve matching devices only
                // the first ten in iteration order are listed.
                if (d == 10) {
                    break;
                }
            }
        } catch (Exception ex) {
            progress.HideProgressDialog();
        }

        // d counts only devices that passed the name filter, so zero means no matching printer
        // even if other devices are paired.
        if (d == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        } else {
            // Copies only the d filled names, so a list index which maps straight to name[which]
            // and bD[which].
            dialogList = new String[d];
            for (int a = 0; a < d; a++) {
                dialogList[a] = name[a];
            }

            alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getResources().getString(R.string.pairedDevices));
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progress.HideProgressDialog();
                }
            });

            alert.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The name filter is checked again on the chosen entry; it always passes
                        // for entries built above.
                        if (name[which].contains("POS") || name[which].contains("Razy")) {
                            mPrinter = new BluetoothPrinter(bD[which]);
                            // Print type, GBK encoding and handler are set before openConnection
                            // so the printer is configured and its status messages reach mHandler.
                            mPrinter.setCurrentPrintType(PrinterType.TIII);
                            mPrinter.setEncoding("GBK");
                            mPrinter.setHandler(mHandler);
                            mPrinter.openConnection();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        progress.HideProgressDialog();
                    }
                }
            });

            alertDialog = alert.create();
            alertDialog.show();
        }
    }

    /**
     * Shows a non-cancelable message with one button that closes it; it reuses the alertDialog
     * field, replacing any reference to the device list.
     */
    public void Infodialog(String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(title);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Recursively clears every EditText under viewParent, descending into ViewGroups and skipping
     * other views. mHandler calls it on the window's decor view after a Bluetooth print, so the
     * form is empty for the next request.
     */
    public void findEdits(ViewGroup viewParent) {
        int childCount = viewParent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View v = viewParent.getChildAt(i);
            if (v instanceof ViewGroup)
                findEdits((ViewGroup) v);
            else if (v instanceof EditText)
                ((EditText) v).setText("");
        }
    }


    // Receives the Bluetooth printer's connection status codes
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the codes 100 to 103 are acted on; any other message is ignored.
            switch (msg.what) {
                // 100 only shows a toast; nothing else changes.
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // 101 prints, schedules the close and clears the form; any exception shows the
                // error dialog and hides the spinner.
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        // The close is posted to run ten seconds later, so the printer can finish
                        // before the connection is closed while the screen stays responsive;
                        // closing sooner could cut the receipt short.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Must come after printReciept, which reads studentName directly; clearing
                        // first would put an empty client name on the receipt.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());

                    } catch (Exception ex) {
                        Infodialog(getActivity().getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                // 102 hides the spinner and finishes the host activity.
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    getActivity().finish();
                    break;
                // 103 opens Result with keyR "13" and clears the task, so back does not return
                // here.
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getActivity(), Result.class);
                    intent.putExtra("keyR", "13");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Draws the receipt on a 576-pixel-wide canvas with PrintGraphics and sends it to the
     * connected Bluetooth printer as images, with values at the left and labels at the right of
     * each row. It does nothing when mPrinter is null, and it always returns "success".
     */
    public String printReciept() {
        // These locals shadow the label fields of the same names; below, the bare names are the
        // current date and time and this.date and this.time are the labels.
        final String date = GetCurrentDate();
        final String time = GetCurrentTime();

        if (mPrinter != null) {

            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawImage(90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, "" + header);
            pg.initPaint();
            // The time value sits at x 5 and its label at 325; the next row puts the date value at
            // 5 and its label at 320.
            pg.drawText(5, 235, "" + time);
            pg.drawText(325, 235, this.time);
            pg.drawText(5, 270, date);
            pg.drawText(320, 270, "" + this.date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(115, 340, air);
            pg.drawText(100, 375, "استخراج بيان نجاح");


            pg.initPaint();
            // Reads the form field itself rather than the copy in Name, so the field must not yet
            // be cleared.
            pg.drawText(5, 425, "" + studentName.getText().toString());
            pg.drawText(295, 425, clientName);

            pg.drawText(5, 460, "" + valueCharge);
            pg.drawText(290, 460, valueCh);


            pg.drawText(5, 495, "" + TotalAmount);
            pg.drawText(270, 495, totalach);

            // site is the y of the operation row and moves down 35 only when that row is drawn; it
            // stays 530 with no id and becomes 565 with one.
            int site = 530;

            if (!operationID.equals("null")) {
                pg.drawText(5, 530, operationID);
                pg.drawText(275, 530, "رقم العملية");
                site = site + 35;
            }

            pg.drawText(0, site, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            int valuse = site + 35;
            pg.drawText(155, valuse, "خدمة العملاء");

            valuse = valuse + 35;
            // valuse is site plus 35 plus 35, at least 600, so this check always fires: the canvas
            // so far is printed and a fresh one starts with the phone line at y 35. The next check
            // then sees 70 and does not fire.
            if (valuse >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                valuse = 35;
            }
            pg.drawText(125, valuse, Info.phone_print);

            valuse = valuse + 35;
            if (valuse >= 410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                valuse = 35;
            }
            pg.drawText(90, valuse, "www.payments.example");

            // Three empty text draws at y 105, 140 and 175 follow the website line before the
            // final canvas is sent.
            valuse = valuse + 35;
            pg.drawText(100, valuse, "");

            valuse = valuse + 35;
            pg.drawText(100, valuse, "");

            valuse = valuse + 35;
            pg.drawText(100, valuse, "");

            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }


    /**
     * Formats the current moment as yyyy-MM-dd with Locale.US, so the output does not follow the
     * default locale set in loadLanguage.
     */
    public String GetCurrentDate() {
        Date now = new Date();
        long time;
        time = now.getTime();
        Date date = new Date(time);
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateformat.format(date.getTime());
    }


    /**
     * The pattern uses a hyphen, so 14:05 comes out as "14-05".
     */
    public String GetCurrentTime() {
        Date now = new Date();
        long time;
        time = now.getTime();
        Date date = new Date(time);
        SimpleDateFormat dateformat = new SimpleDateFormat("HH-mm", Locale.US);
        return dateformat.format(date.getTime());
    }


    /**
     * wirless print type 2
     **/
    private String printReciept2() {

        // Paper status 2 and 0, and a failed voltage check, return a message at once. Status 1
        // with good voltage prints the logo and the text lines. Any other status, an exception, or
        // a finished print falls through to opening Result with keyR "13" and clearing the task.
        try {
            int a = printer.getPaperStatus();
            switch (a) {
                case 2:
                    return "Printing error";

                case 1:
                    if (printer.voltageCheck()) {
                        final String date = GetCurrentDate();
                        final String time = GetCurrentTime();

                        // The logo is printed through printPhoto before any text, so it heads the
                        // receipt.
                        printPhoto(R.drawable.logo_machine);
                        printer.printText("  " + "استخراج بيان نجاح", true);
                        printer.printText("  ", true);
                        printer.printText(" تكلفة الخدمة : " + TotalAmount, true);
                        // Same rule as the Bluetooth receipt: the operation line is left out only
                        // when the id is the literal text "null".
                        if (!operationID.equals("null")) {
                            printer.printText("رقم العملية : " + operationID, true);
                        }
                        printer.printText("--------------------------------", true);
                        printer.printText("الوقت                       " + time, true);
                        printer.printText("التاريخ                 " + date, true);
                        printer.printText("--------------------------------", true);
                        printer.printText("             خدمة العملاء", true);
                        // The phone number and website pass through reverse before printing.
                        printer.printText("           " + reverse(Info.phone_print), true);

                        printer.printText("         " + reverse("www.payments.example"), true);
                        printer.printText("", true);
                        printer.printText("", true);
                        printer.printText("", true);


                    } else {
                        return "Low baterry";
                    }
                    break;
                case 0:
                    return "No paper";
            }

        } catch (Exception ee) {
            Log.e("**err", "" + ee.toString());
        }

        Intent intent = new Intent(getActivity(), Result.class);
        intent.putExtra("keyR", "13");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return "success";
    }

    // Reverses the byte order of the string's default-charset encoding
    public String reverse(String s) {
        // Uses the default charset both to encode and to decode; for example "abc" becomes "cba".
        byte[] bytes = s.getBytes();
        byte res[] = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            res[i] = bytes[bytes.length - i - 1];
        return new String(res);
    }


    /**
     * Decodes a drawable into a bitmap, converts it with Utils.decodeBitmap, and prints it with
     * the bitmap's width and height; a null bitmap or any exception is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h = bmp.getHeight();
                int w = bmp.getWidth();
                printer.printImage(command, w, h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


}
