/*
 * Runs the donation screen: the user picks one of three projects, enters a name, phone and amount,
 * and then pays and prints a receipt. The enquiry button calls getInvoice, which posts the amount
 * to the server and shows the returned figures in a dialog. That dialog's send button calls pay,
 * which posts the stored figures. On success the receipt goes to either the built-in printer or a
 * chosen paired Bluetooth printer, based on a saved preference. Both network calls share one
 * request queue and one progress dialog. The figures from the enquiry live in fields that pay
 * later reads, so pay must only follow a successful enquiry.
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
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_donation_egypt extends Fragment {
    Toolbar toolbar;
    Spinner spinner;
    Button btn_enquiry, sendRequest;
    EditText Name, Phnum, Value;
    ArrayList<String> types;
    String Provirder;
    String ProviderName;
    /**
     * Sent in the enquiry body and also built into the pay URL path, so both calls target the same
     * service.
     */
    String ServiceID = "29";
    Click_Egypt itemClick;
    TextView txt_bill, txt_commision, txt_serviceCost, txt_totalCost;
    String valueCharge;
    String Commision, TotalAmount, ServiceCost;
    SharedPreferences preferences;
    String token, userID;
    Locale locale;
    Dialog myDialog;
    progressDialog progress;
    RequestQueue requestQueue;
    String edit_name, edit_phone;
    String shippingValue;
    /**
     * Static, so every instance shares it and the last spinner choice wins; it holds a 1-based
     * project number that both receipt builders read.
     */
    public static int Choosed_service;
    private String[] dialogList;
    private AlertDialog alertDialog;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    /**
     * These three arrays are filled in parallel by printProcess and indexed by the same counter;
     * their size of 10 caps how many printers can be listed.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    String type;
    private PrintGraphics pg;
    /**
     * Fixed Arabic labels set in assign and drawn beside values on the Bluetooth receipt.
     */
    String date, time, ph, valueCh, totalach, air, header;

    /**
     * A single shared instance that drives the built-in printer used by printReciept2 and
     * printPhoto.
     */
    Printer p = Printer.getInstance();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before inflating, so that string and layout resources resolve in the saved
        // language.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_donation_egypt, container, false);
        init(view);
        onClick();
        return view;
    }


    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_liveEgypt);
        spinner = view.findViewById(R.id.spinner_egypt);
        Name = view.findViewById(R.id.eg_name);
        Phnum = view.findViewById(R.id.eg_phnum);
        Value = view.findViewById(R.id.eg_val);
        btn_enquiry = view.findViewById(R.id.eg_pay);
        assign();
    }

    private void assign() {
        // One queue serves both the enquiry and the pay request.
        requestQueue = Volley.newRequestQueue(getActivity());
        progress = new progressDialog(getActivity());
        date="التاريخ";
        time="الوقت";
        ph="رقم التليفون";
        valueCh="قيمة التبرع";
        totalach="اجمالي التكلفة";
        air="خدمة التبرعات";
        header="نموذج للدفع الالكترونى";

        // The saved language decides the back arrow's direction; any code other than "en",
        // including the "ar" default, gets the right-pointing arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // The list order sets the provider id: the item at index 0 becomes provider "1", and so
        // on.
        types = new ArrayList<>();
        types.add(getResources().getString(R.string.project_devlopment));
        types.add(getResources().getString(R.string.project_Debt));
        types.add(getResources().getString(R.string.project_virus_c));
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getActivity(), types);
        spinner.setAdapter(adapter);
        preferences=getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
        // Both default to "0" when nothing is saved; they are sent as AgentId and SecretKey on
        // every request.
        token=preferences.getString("usertoken", "0");
        userID=preferences.getString("userid", "0");
        SharedPreferences prefs = this.getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Read once here; pay uses it to choose between the built-in and Bluetooth receipt paths.
        type=prefs.getString("printerType", "wireless");

    }


    private void onClick() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The 0-based position becomes a 1-based id. Choosing the third project (i = 2)
                // sets Provirder to "3" and Choosed_service to 3.
                Provirder = (i + 1) + "";
                Choosed_service = i + 1;
                ProviderName = types.get(i);
                Log.e("** provider name", ProviderName);
                Log.e("** provider id", Provirder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setListener must have supplied itemClick before the back icon is tapped.
                itemClick.clickBack_Egypt();
            }
        });
        btn_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check comes first; only then are the three fields tested. Text
                // made only of spaces counts as filled.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    if (!Name.getText().toString().equals("") && !Phnum.getText().toString().equals("") && !Value.getText().toString().equals("")) {
                        progress.ShowProgressDialog(false);
                        // The inputs are copied into fields at this moment, so pay sends these
                        // values even if the user edits the boxes while the dialog is open.
                        shippingValue = Value.getText().toString();
                        edit_phone = Phnum.getText().toString();
                        edit_name = Name.getText().toString();
                        getInvoice();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f)+"", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void getInvoice() {
        // The amount travels raw in the query string, while the credentials and ServiceID go in
        // the JSON body.
        String url = "https://www.agentpay.example//api/v2/InqueryMobServices/GetInvoce?" + "shhipping_val=" + shippingValue;
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", ServiceID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** response enq", response.toString());
                    // The "Response" field chooses the branch: "Success" shows the cost dialog,
                    // and "Error" is handled by its "Message" text.
                    String response1 = response.getString("Response");

                    if (response1.equals("Success")) {

                        // These four values are kept as the server sent them; pay posts them back
                        // unchanged as ServiceAmount, ServiceCost, Commission and ActualAmount.
                        valueCharge = response.getString("AmountInServiceProvider");

                        ServiceCost = response.getString("ServiceCost");

                        Commision = response.getString("Commission");

                        TotalAmount = response.getString("EndUserPay");
                        // When BalancePayable is false, the send button is hidden below, so the
                        // dialog shows the figures and nothing more.
                        Boolean balanceNotEnough=response.getBoolean("BalancePayable");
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
                        if(!balanceNotEnough){
                            sendRequest.setVisibility(View.GONE);
                        }else {
                            sendRequest.setVisibility(View.VISIBLE);
                        }

                        sendRequest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view1) {
                                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {

                                        // The button is disabled and the dialog closed before the
                                        // request goes out, so one dialog can start only one
                                        // payment.
                                        sendRequest.setEnabled(false);
                                        progress.ShowProgressDialog(false);
                                        myDialog.dismiss();
                                        pay();


                                } else {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        // Hidden only after the dialog is up, so the spinner covers the whole
                        // enquiry.
                        progress.HideProgressDialog();
                    } else if (response1.equals("Error")) {
                        String error = response.getString("Message");
                        // Matched by exact text. The saved token and id are overwritten with "x"
                        // and the credit with "0", so the stored login is no longer usable, and
                        // then the Login screen opens.
                        if (error.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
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
                // Matching the exact class means subclasses of these errors fall to the generic
                // message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
                progress.HideProgressDialog();
            }

        });
        // A 40-second timeout. In Volley a negative maximum retry count allows no retry, so the
        // request is tried once.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0f));

        requestQueue.add(request);
    }


    private void pay() {
        // Unlike the enquiry, the service id sits in the path and no amount is put in the URL.
        String url = "https://www.agentpay.example//api/PaymentMobServices/Donations/" + ServiceID + "/Pay";
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("CustomerName", edit_name);
            object.put("Phone", edit_phone);
            // Both the display name and the 1-based id of the chosen project are sent; the amounts
            // below come from the last successful enquiry.
            object.put("ProviderName", ProviderName);
            object.put("Provirder", Provirder);
            object.put("ServiceAmount", valueCharge);
            object.put("Commission", Commision);
            object.put("ActualAmount", TotalAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response pay", response.toString());
                try {
                    String result = response.getString("Response");
                    if (result.equals("Success")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.paiddone), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                        // Only the two known preference values print anything; any other value
                        // ends the flow after the toast.
                        if(type.equals("wireless")){
                            printReciept2();

                        }else if(type.equals("bluetooth")){
                            printProcess();
                        }
                    } else if (result.equals("Error")) {
                        // Same error handling as the enquiry: an exact "Invalied SecretKey" match
                        // clears the stored login and opens Login, and any other message is shown
                        // as a toast.
                        String error = response.getString("Message");
                        if (error.equals("Invalied SecretKey")) {
                            preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(getActivity(), Login.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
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
            public void onErrorResponse(VolleyError error1) {
                Log.e("** err pay", error1.toString());
                progress.HideProgressDialog();
                sendRequest.setClickable(true);
                if (error1.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error1.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }

            }

        });
        // The same single-attempt policy, with a longer 50-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, -1, 0.0f));
        requestQueue.add(request);
    }

    /**
     * Implemented by the host so that the toolbar back icon can hand navigation back to it.
     */
    public interface Click_Egypt {
        void clickBack_Egypt();
    }

    public void setListener(Click_Egypt itemClick) {
        this.itemClick = itemClick;
    }

    /**
     * Sets both the process-wide default locale and the resources configuration, so the change
     * also reaches code outside this fragment.
     */
    private void loadLanguage() {
        String languageCode = getLangCode();
        locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration conf = new Configuration();
        conf.locale = locale;
        getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return prefs.getString("key_lang", "ar");
    }

    public void printProcess() {
        // The progress dialog stays up through device discovery and connection; the handler, the
        // cancel listener or the failure paths hide it.
        progress.ShowProgressDialog(false);
        int i = 0, j = 0;
        try {
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            // collect up to 10 paired printers
            for (BluetoothDevice bt : pairedDevices) {
                bDevice = bt;
                address[j] = bDevice.getAddress();
                // Only devices whose trimmed name contains "POS" or "Razy" are kept. For example,
                // with paired devices "Razy-1", "Headset" and "POS58", j ends at 2.
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy")) {
                    name[j] = bDevice.getName();
                    bD[j++] = bDevice;
                }
                // Stops at 10 matches, the size of the arrays, so a further match can't overflow
                // them.
                if (j == 10)
                    break;
            }
        } catch (Exception e) {
            progress.HideProgressDialog();
        }
        if (j == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        // Copies exactly the j matched names, so the tapped index lines up with name and bD.
        dialogList = new String[j];
        for (i = 0; i < j; i++) {
            dialogList[i] = name[i];
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                progress.HideProgressDialog();
            }
        });
        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (name[which].contains("POS") || name[which].contains("Razy")) {
                        // Opening the connection runs asynchronously; its result arrives as a
                        // message in mHandler, and a connect message triggers the print.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);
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

    // Bluetooth printer connection states: 100 connecting, 101 connected, 102 failed, 103 disconnected
    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Toast.makeText(getActivity(), "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
                // On connect the receipt is printed, then the close is posted to run 10 seconds
                // later, which leaves time for the printer to finish while the UI stays responsive.
                case 101:
                    try {
                        Toast.makeText(getActivity(), "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        printReciept();
                        if (mPrinter != null)
                            mPrinter.closeConnectionLater(1000 * 10);
                        // Once the receipt is sent, every EditText in the whole window is cleared
                        // so the next donation starts blank.
                        findEdits((ViewGroup) getActivity().getWindow().getDecorView());
                        progress.HideProgressDialog();

                    } catch (Exception ex) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102:
                    Toast.makeText(getActivity(), "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    progress.HideProgressDialog();
                    // A failed connection ends the host activity, not just this fragment.
                    getActivity().finish();
                    break;
                case 103:
                    Toast.makeText(getActivity(), "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    Intent go_home = new Intent(getActivity(), Home.class);
                    // These flags clear the back stack, so Home becomes the only screen left.
                    go_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(go_home);
                    progress.HideProgressDialog();
                    break;
            }
        }
    };

    /**
     * Blocks until the user presses the single button, because it can't be cancelled by tapping
     * outside or by pressing back.
     */
    public void Infodialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.done),
                (arg0, arg1) -> arg0.cancel());
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Walks the view tree depth-first and blanks each EditText it reaches at any depth.
     */
    public void findEdits(ViewGroup v) {
        int childCount = v.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup) child);
            } else if (child instanceof EditText) {
                ((EditText) child).setText("");
            }
        }
    }

    /**
     * Draws onto 576-pixel-wide canvases and sends each one as an image. Each row puts its value
     * at the left (x about 5) and its label at the right, with rows 35 pixels apart. It returns
     * "success" even when mPrinter is null and nothing prints.
     */
    public String printReciept() {

        String currentDate = GetCurrentDate();
        String currentTime = GetCurrentTime();
        String servicename = "";
        // Choosed_service is the chosen project (1, 2 or 3), set when the spinner selects it.
        if (Choosed_service == 1) {
            servicename = "مشروع تطوير العشوائيات";
        } else if (Choosed_service == 2) {
            servicename = "مشروع تسديد ديون الغارمين";
        } else if (Choosed_service == 3) {
            servicename = "مشروع علاج فيروس سي";
        }
        if(mPrinter!=null){
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            // The negative y offset draws the logo partly above the canvas top, so its upper part
            // is cut off and the image sits higher.
            pg.drawImage( 90, -50, getActivity(), R.drawable.logo_blutooth);
            pg.initPaint2();
            pg.drawText(110, 185, header);
            pg.initPaint();
            pg.drawText(5, 235, currentTime);
            pg.drawText(325, 235, time);
            pg.drawText(5, 270, currentDate);
            pg.drawText(320, 270, date);
            pg.drawText(0, 305, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.initPaint2();
            pg.drawText(  125, 340, air);
            pg.drawText(  95,  375, servicename);
            pg.initPaint();
            pg.drawText(5, 425, Name.getText().toString());
            pg.drawText(275, 425, "اسم العميل");
            pg.drawText(5, 460, Phnum.getText().toString());
            pg.drawText(285, 460, ph);
            // This path prints the amount the user typed, whereas printReciept2 prints the
            // server's TotalAmount.
            pg.drawText(5, 495, Value.getText().toString() + "");
            pg.drawText(280, 495, valueCh);
            pg.drawText(0, 530, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            pg.drawText(  155, 565,  "خدمة العملاء");
            mPrinter.printImage(pg.getCanvasImage());
            // A second, separate canvas holds the footer and blank padding, and is printed as its
            // own image.
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaint();
            pg.drawText(125, 35, Info.phone_print);
            pg.drawText(90, 70, "www.agentpay.example");
            pg.drawText(100, 105, "");
            pg.drawText(100, 140, "");
            pg.drawText(100, 175, "");
            mPrinter.printImage(pg.getCanvasImage());
        }

        return "success";
    }

    public String GetCurrentDate(){
        Date date = new Date();
        // Locale.US keeps the digits Western even when loadLanguage has set an Arabic default
        // locale.
        SimpleDateFormat formatforDateNow = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatforDateNow.format(date.getTime());
    }

    public String GetCurrentTime(){
        Date date = new Date();
        // A 24-hour clock with minutes only; the US locale pins the digit style as in
        // GetCurrentDate.
        SimpleDateFormat formatforDateNow = new SimpleDateFormat("HH:mm", Locale.US);
        return formatforDateNow.format(date.getTime());
    }



    /**
     * Its status string tells the outcome, but pay discards it, so problems such as no paper or
     * low battery show nothing to the user. Any exception is logged and "success" is returned.
     */
    private String printReciept2() {

        try {
            int status = p.getPaperStatus();
            // 0: no paper, 1: ready, 2: printing error
            switch (status) {
                case 0:
                    return "No paper";
                case 1:

                    // Printing goes ahead only when the paper is ready and the voltage check
                    // passes.
                    if (p.voltageCheck()) {
                        String currentDate = GetCurrentDate();
                        String currentTime = GetCurrentTime();
                        String servicename = "";
                        if (Choosed_service == 1) {
                            servicename = "مشروع تطوير العشوائيات";
                        } else if (Choosed_service == 2) {
                            servicename = "مشروع تسديد ديون الغارمين";
                        } else if (Choosed_service == 3) {
                            servicename = "مشروع علاج فيروس سي";
                        }

                        // The logo is printed before any text line.
                        printPhoto(R.drawable.logo_machine);

                        p.printText("  " + "تبرعات تحيا مصر", true);

                        p.printText("  " + servicename, true);

                        p.printText("  ", true);

                        // Prints the server's end-user total, not the amount typed in the form.
                        p.printText(" قيمة التبرع : " + TotalAmount, true);

                        p.printText(" رقم التليفون : " + Phnum.getText().toString(), true);

                        p.printText("--------------------------------", true);

                        p.printText("الوقت                       " + currentTime, true);

                        p.printText("التاريخ                 " + currentDate, true);

                        p.printText("--------------------------------", true);

                        p.printText("             خدمة العملاء", true);

                        // The phone and site text go through reverse before printing.
                        p.printText("           " + reverse(Info.phone_print), true);

                        p.printText("         " + reverse("www.agentpay.example"), true);

                        // The blank lines at the end feed the paper past the tear edge.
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
        return "success";
    }

    /**
     * Reverses the byte order of the platform-default encoding. For single-byte text this simply
     * reverses the characters, so "ab12" becomes "21ba".
     */
    public String reverse(String s) {
        byte[] bya = s.getBytes();
        byte[] result = new byte[bya.length];
        for (int i = 0; i < bya.length; i++) {
            result[i] = bya[bya.length - i - 1];
        }
        return new String(result);
    }

    public void printPhoto(int ID_image) {
        try {
            // A missing or undecodable resource gives a null bitmap, which is logged instead of
            // printed.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), ID_image);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int w = bmp.getHeight();
                int t = bmp.getWidth();
                // The printer call takes width first and then height, which is why the two sizes
                // are read in swapped variables.
                p.printImage(command, t, w);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }


}
