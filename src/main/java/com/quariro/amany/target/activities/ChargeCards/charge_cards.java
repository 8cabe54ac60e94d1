/*
 * Runs the sale screen for prepaid top-up cards. It picks one of four networks from the launching
 * intent, loads that network's card values from the backend, asks for a quote for the chosen
 * value, and on confirmation pays it and keeps the returned card code, serial and invoice id. The
 * requests are chained: onCreate calls getServiceProviderId, whose success calls getNewCards to
 * fill the spinner, and the details button calls getinvoce, whose confirm button calls pay. Quote
 * and payment results live in shared fields that the receipt builders read. Receipts go either to
 * the built-in printer through the Printer singleton (printReciept2) or to a paired Bluetooth
 * printer chosen in printProcess, whose connection events reach mHandler and trigger printReciept.
 */
package com.quariro.amany.target.activities.ChargeCards;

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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Priniting;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Info;
import com.quariro.amany.target.model.SharedPrinterData;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is kept in instance fields that Volley response callbacks and mHandler change on the
 * main thread, so later steps read what earlier callbacks stored.
 */
public class charge_cards extends AppCompatActivity {

    /**
     * The four txt_* views are not in the activity layout; they are looked up again inside each
     * new quote dialog built by getinvoce.
     */
    TextView t_credit,typeNetwork,txt_bill,txt_commision,txt_serviceCost,txt_totalCost;
    /**
     * date, time, ph, valueCh, totalach, air and header hold fixed label texts set in init for the
     * Bluetooth receipt. amount, cost, returns and totalAmount hold the last quote from getinvoce
     * and are sent back by pay. ServiceID is set in onCreate from the network position and stays
     * null for any position outside 1 to 4.
     */
    String type,token,credit,userID,valueCh,date,time,ph,header,air,returns,ServiceID,cardType,totalach,
            centerName,totalAmount,ServiceProviderId,amount,cost,operationID,cType;
    Dialog myDialog;
    Button yes,done,no;
    SharedPreferences preferences;
    RequestQueue requestQueue;
    EditText txt;
    Spinner spinner_value_cardCh;
    /**
     * Numeric card value parsed from the spinner text; the receipt builders compare it exactly
     * with 5.0, 7.0 and 10.0 to choose the instruction lines.
     */
    Double valueCard;
    SharedPrinterData sharedPrinterData;
    /**
     * Filled by getNewCards with each card's "Value", in the same order as the spinner's "Key"
     * texts; it stays empty for provider types whose branch does not read Value.
     */
    ArrayList arr_type;
    /**
     * value_ID is the selected spinner item id and is used as the index into arr_type; network_ID
     * copies position at tap time and selects the receipt wording.
     */
    int x=0,value_ID,network_ID;
    Button show_details;
    api api;
    ImageView image_company_cards,show;
    String typeOperation="";
    progressDialog progress;
    Priniting printing;
    Toolbar toolbar;
    /**
     * code and CRSN are set by a successful pay, with dashes and spaces removed from code;
     * typeService is the provider type from getNewCards and decides the pay URL and whether cType
     * is read.
     */
    String code="",item="",CRSN="",typeService="";
    Locale locale;
    /**
     * position is the network index from the "key_card" extra; SpinnerPosition is the card index
     * restored from the intent and passed on to Result so the same value can be preselected later.
     */
    int position,SpinnerPosition;
    ArrayList<String> values;
    /**
     * These arrays hold at most 10 entries, the cap printProcess enforces; name[i] and bD[i] are
     * written with the same counter, so they describe the same device.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private String dialogList[]=null;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private AlertDialog.Builder alert;
    private AlertDialog alertDialog;
    private BluetoothPrinter mPrinter = null;
    private String name[] = new String[10];
    private PrintGraphics pg;
    /**
     * Singleton for the built-in printer, used only by printReciept2 and printPhoto.
     */
    Printer p = Printer.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is inflated with the saved language's
        // strings and direction.
        loadLanguage();
        setContentView(R.layout.activity_charge_cards);
        init();

        // Defaults to 0 when the extra is missing; 0 matches none of the branches below, so the
        // title, image and ServiceID are left unset.
        position=getIntent().getIntExtra("key_card",0);
        // Stays visible until getServiceProviderId or getNewCards hides it, on success or on
        // failure.
        progress.ShowProgressDialog(false);
        if (position==1){
            typeNetwork.setText(getResources().getString(R.string.card_vod));
            image_company_cards.setImageResource(R.drawable.vodafone);
            ServiceID="10";
            cardType="كارت فودافون";
        }
        else if (position==2){
            typeNetwork.setText(getResources().getString(R.string.card_orange));
            image_company_cards.setImageResource(R.drawable.orange);
            ServiceID="42";
            cardType="كارت اورانج";
        }
        else if (position==3){
            typeNetwork.setText(getResources().getString(R.string.card_etislat));
            image_company_cards.setImageResource(R.drawable.etislat);
            ServiceID="43";
            cardType="كارت اتصالات";
        }
        else if (position==4)
        {
            typeNetwork.setText(getResources().getString(R.string.card_we));
            image_company_cards.setImageResource(R.drawable.we);
            ServiceID="44";
            cardType="كارت وي";
        }
        // Starts the chain that fills the spinner: the provider id is fetched first, and its
        // success handler then requests the card list.
        getServiceProviderId();
        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getSelectedItemPosition returns -1 until getNewCards has set an adapter with at
                // least one item, so a tap before the list loads only shows a toast.
                if (spinner_value_cardCh.getSelectedItemPosition() < 0) {
                    Toast.makeText(charge_cards.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                } else if (AppStatus.getInstance(getApplicationContext()).isOnline()){

                    item= spinner_value_cardCh.getSelectedItem() +"";
                    // For example, item text "Card 10" parses to 10.0; see getDoubleFromString for
                    // the parsing rules.
                    valueCard=getDoubleFromString(item);
                    // The long item id is turned into an int through a string; the value depends
                    // on CustomSpinnerAdapter.getItemId, and it is later used as an index into
                    // arr_type.
                    value_ID=Integer.parseInt(spinner_value_cardCh.getSelectedItemId()+"");
                    SpinnerPosition=spinner_value_cardCh.getSelectedItemPosition();
                    network_ID=position;
                    progress.ShowProgressDialog(false);
                    // valueCard+"" turns 10.0 into "10.0", which is sent as the shhipping_val
                    // query parameter.
                    getinvoce(valueCard+"",ServiceID);

                } else {
                    Toast.makeText(charge_cards.this,getResources().getString(R.string.notConnect_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Requests a quote for the given value and service, then shows a confirm dialog with the
     * amount, service cost, commission and total. Confirming calls pay, which sends the stored
     * quote fields back.
     */
    public void getinvoce(final String shhipping_val,String sID){
        // Each call creates its own RequestQueue, so the request does not share a queue with the
        // other calls in this class.
        RequestQueue  requestQueue=Volley.newRequestQueue(this);
        JSONObject obj=new JSONObject();
        try {
            obj.put("AgentId" , userID);
            obj.put("SecretKey" , token);
            obj.put("ServiceId" , sID);

        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        String url="https://www.nova-pay.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val="+shhipping_val;

        JsonObjectRequest obj_req=new JsonObjectRequest(Request.Method.POST,url , obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Each getString and getBoolean below throws JSONException when its key is
                    // missing, which lands in the catch and hides the progress dialog without
                    // showing a dialog.
                    String money_name = response.getString("Response");
                    if (money_name.equals("Success")){

                        money_name = response.getString("Message");
                        // These four values are kept in fields because pay sends them back
                        // unchanged, and both receipts print amount and totalAmount.
                        amount= response.getString("AmountInServiceProvider");
                        cost=response.getString("ServiceCost");
                        returns=response.getString("Commission");
                        totalAmount=response.getString("EndUserPay");
                        String willBeDeducted =response.getString("WillBeDeducted");
                        Boolean balancePayable= response.getBoolean("BalancePayable");
                        String lastCredit=response.getString("LasttCredit");

                        // A fresh dialog is built for every quote, and the txt_*, yes and no
                        // fields are pointed at its views, so only the latest dialog's buttons are
                        // referenced.
                        myDialog = new Dialog(charge_cards.this);
                        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        myDialog.setContentView(R.layout.diaolg_aircharge);
                        txt_bill=(TextView)myDialog.findViewById(R.id.passport_bill);
                        txt_commision=(TextView)myDialog.findViewById(R.id.passport_commision);
                        txt_serviceCost=(TextView)myDialog.findViewById(R.id.passport_serviceCost);
                        txt_totalCost=(TextView)myDialog.findViewById(R.id.passport_totalCost);
                        yes=(Button)myDialog.findViewById(R.id.yes);
                        no=(Button)myDialog.findViewById(R.id.no);

                        txt_bill.setText(amount+"");
                        txt_serviceCost.setText(cost+"");
                        txt_totalCost.setText(totalAmount+"");
                        txt_commision.setText(returns+"");
                        myDialog.show();
                        // When the balance cannot cover the quote, the confirm button is removed
                        // and the cancel button shows the not-enough-credit text, so the dialog
                        // can only be dismissed.
                        if (balancePayable==false){
                            yes.setVisibility(View.GONE);
                            no.setText(getResources().getString(R.string.notenough_credit));
                        }
                        yes.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View view) {

                                if (AppStatus.getInstance(getApplicationContext()).isOnline()){
                                    // Disabling the button before the request means a second tap
                                    // on the same dialog cannot send a second payment for this
                                    // quote.
                                    yes.setClickable(false);
                                    yes.setEnabled(false);
                                    progress.ShowProgressDialog(false);
                                    myDialog.dismiss();
                                     // For these provider types the card's type value is needed:
                                     // cType is the arr_type entry at value_ID, stored in a field
                                     // because pay builds its URL from it. "Kh" pays without it.
                                     if (typeService.equals("Cp")||typeService.equals("BEE")||typeService.equals("Momken")||typeService.equals("Masary")||typeService.equals("Smart")||typeService.equals("Sadad")) {
                                        cType = arr_type.get(value_ID).toString();
                                        Log.e("** ctype",cType+"");
                                        pay(ServiceID, typeService);
                                    } else if (typeService.equals("Kh")) {
                                        pay(ServiceID, typeService);
                                    }
                                } else {
                                    Toast.makeText(charge_cards.this,getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                myDialog.dismiss();
                            }
                        });

                        // The progress shown before getinvoce is hidden once the dialog is up; it
                        // is shown again only when the user confirms.
                        progress.HideProgressDialog();
                    } else if (money_name.equals("Error")){

                        money_name = response.getString("Message");
                        // The comparison includes the trailing space, so the server message must
                        // match exactly, space included.
                        if (money_name.equals("Invalied SecretKey ")){
                            // Session reset: token and user id are overwritten with "x" and credit
                            // with "0", so the stored values no longer match a session, then the
                            // login screen is opened.
                            preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(charge_cards.this,Login.class);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(charge_cards.this, money_name, Toast.LENGTH_SHORT).show();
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
                Log.e("** err ",error.toString());
                progress.HideProgressDialog();
                // getClass().equals is an exact match, so subclasses of TimeoutError or
                // ServerError get the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(charge_cards.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(charge_cards.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(charge_cards.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
        int socketTimeout = 120000;
        // Volley's DefaultRetryPolicy with a 120-second timeout, maxRetries -1 and zero backoff:
        // the first retry already fails the attempts-remaining check, so the request is sent once
        // and a timeout is reported instead of resent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        obj_req.setRetryPolicy(policy);
        requestQueue.add(obj_req);
    }
    /**
     * Pays for the last quote, reusing amount, totalAmount and returns stored by getinvoce, so it
     * must follow a successful quote. org.json's put with a null value removes the key, so unset
     * fields are left out of the body.
     */
    private void pay(String serviceID ,String typeService){
        String url="";
        RequestQueue  requestQueue=Volley.newRequestQueue(this);
        JSONObject obj=new JSONObject();
        try {
            obj.put("AgentId" , userID);
            obj.put("SecretKey" , token);
            obj.put("ServiceId" , serviceID);
            obj.put("CustomerPhone" , "");
            obj.put("AmountInServiceProvider",amount);
            obj.put("ActualAmount",totalAmount);
            obj.put("Commission",returns);
        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }
        // This type list matches the one in the confirm handler: these types send cType in the
        // query string, while "Kh" posts to the bare PayInvoice path.
        if (typeService.equals("Cp")||typeService.equals("BEE")||typeService.equals("Momken")||typeService.equals("Masary")||typeService.equals("Sadad")||typeService.equals("Smart")){
            url="https://www.nova-pay.example//api/PaymentMobServices/PayInvoice?cType="+cType;
        }else if (typeService.equals("Kh")){
            url="https://www.nova-pay.example//api/PaymentMobServices/PayInvoice";
        }
        JsonObjectRequest obj_req=new JsonObjectRequest(Request.Method.POST,url , obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    String money_name = response.getString("Response");
                    if (money_name.equals("Success")){

                        // ChargeCode, CardSerial and InvoiceId feed both receipt builders. On
                        // Android, org.json's getString returns the text "null" for a JSON null,
                        // which is why the receipts test operationID against "null".
                        code= response.getString("ChargeCode");
                        CRSN= response.getString("CardSerial");
                        operationID= response.getString("InvoiceId");

                        String code2 = "";
                        // Drops every dash and space so the code prints as one run; e.g.
                        // "1234-5678 90" becomes "1234567890".
                        for (int i = 0; i < code.length(); i++) {
                            if (code.charAt(i) == '-'||code.charAt(i)==' '){}else
                                code2 += code.charAt(i);
                        }
                        code=code2;
                        progress.HideProgressDialog();
                        Toast.makeText(charge_cards.this,R.string.paiddone,Toast.LENGTH_LONG).show();
                    } else if (money_name.equals("Error")){

                        money_name = response.getString("Message");
                        if (money_name.equals("Invalied SecretKey ")){

                            preferences = getSharedPreferences("userinfo",Context.MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent = new Intent(charge_cards.this,Login.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing Login instance and
                            // removes the activities stacked above it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(charge_cards.this, money_name, Toast.LENGTH_SHORT).show();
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

                progress.HideProgressDialog();
                Log.e("** err pay",error.toString());
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(charge_cards.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(charge_cards.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(charge_cards.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }
            }
        });
        int socketTimeout = 120000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, 0.0f);
        obj_req.setRetryPolicy(policy);
        requestQueue.add(obj_req);
    }
    /**
     * Binds views and helpers and loads the session. It has to run after setContentView because it
     * looks up views, and before the network calls in onCreate because they read token, userID and
     * progress.
     */
    private void init() {
        toolbar=(Toolbar)findViewById(R.id.toolbar_choose_charging);
        t_credit=(TextView)findViewById(R.id.creditUser_c);
        show_details=(Button)findViewById(R.id.btn_showDetails_cardCh);
        typeNetwork=(TextView)findViewById(R.id.typeNetwork);
        spinner_value_cardCh=(Spinner)findViewById(R.id.spinner_value_cardCh);
        api=new api(this);
        image_company_cards=(ImageView)findViewById(R.id.image_company_cards);
        printing=new Priniting();
        progress=new progressDialog(this);
        values=new ArrayList<>();
        // Label texts drawn beside values on the Bluetooth receipt; the date and time fields here
        // hold labels, not the current date and time.
        date="التاريخ";time="الوقت";ph="كود الشحن";valueCh="قيمة الكارت";totalach="اجمالي التكلفة";air="خدمة كروت الشحن";header="نوفا للدفع الالكترونى";
        arr_type=new ArrayList();

        // define type of printer
        type=this.getSharedPreferences("printer_shared",MODE_PRIVATE).getString("printerType","wireless");
        preferences=getSharedPreferences("userinfo",MODE_PRIVATE);
        // Missing preferences fall back to "0" for token, user id and center name.
        token=preferences.getString("usertoken","0");
        userID =preferences.getString("userid","0");
        centerName=preferences.getString("userName","0");
         // t_credit is passed to api.getCredit along with the session values; credit holds
         // whatever that call returns.
         credit=api.getCredit(userID,token,t_credit);

        // English gets a left-pointing back arrow; any other language, Arabic by default, gets a
        // right-pointing one to suit a right-to-left layout.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation returns to category_chargeCard and clears any activities above
                // it if it is already in the stack.
                Intent intent = new Intent(charge_cards.this,category_chargeCard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        // getNewCards applies this index with setSelection once the adapter exists, so the card
        // chosen before returning from Result is selected again.
        SpinnerPosition = getIntent().getIntExtra("SpinnerPosition",0);
        Log.e("** SpinnerPosition",SpinnerPosition+"");
    }
    /**
     * Prints on the built-in printer. The paper status chooses the path: 0 and 2 show the error
     * dialog and return an error text, and 1 prints only when voltageCheck passes. After printing,
     * Result is opened with the network and spinner position.
     */
    private String printReciept2() {

        try {
               // Any other status value breaks out of the switch and reaches the code after the
               // try block.
               switch (p.getPaperStatus()) {
                case 0:
                    progress.Diaolg_erro(charge_cards.this);
                    return "No paper";

                case 1:
                    boolean volEnough = p.voltageCheck();
                    if (volEnough) {
                        // These locals shadow the label fields of the same names, so here date and
                        // time are the real current values.
                        String date = GetCurrentDate();
                        String time = GetCurrentTime();
                        String name = "";
                        String recieve = "";
                        if (network_ID == 1) {
                            name = "كارت فودافون";
                            // The comparison is exact: only values parsed as exactly 5.0 or 10.0
                            // get the detailed instructions, and every other value gets the
                            // one-line form.
                            if (valueCard == 5.0) {
                                // reverse flips the code text byte by byte before it is joined in,
                                // e.g. "*858*1*code#" becomes "#edoc*1*858*".
                                recieve = "لشحن رصيد" + "\n" + "*858*code#" + "لشحن 160"+"دقيقة " + "لكل الشبكات صالحة لمدة 3 ايام" + "\n" + reverse("*858*1*code#") +
                                        "لشحن 160 فلكس صالحة لمدة 3 ايام" + "\n" + reverse("*858*2*code#");
                            } else if (valueCard == 10.0) {
                                recieve = "لشحن رصيد" + "\n" + "*858*code#" + "لشحن 450"+"دقيقة " + "لكل الشبكات صالحة لمدة 7 ايام" + "\n" + reverse("*858*1*code#") +
                                        "لشحن 450"+"فلكس صالحة لمدة 7"+"ايام" + "\n" + reverse("*858*2*code#");
                            } else
                                recieve = "للشحن اضغط : # كود الشحن *858* ";

                        } else if (network_ID == 2) {
                            name = "كارت أورنج";
                            recieve = "للشحن اضغط : # كود الشحن *102# ";
                        } else if (network_ID == 3) {
                            name = "كارت اتصالات";
                            if (valueCard == 5.0) {
                                recieve = "لشحن رصيد"+"\n" + reverse("*556*code#")+"لشحن 160 مكس صالحة لمدة 7 ايام"+
                                        "\n" + reverse("*556*1*code#")+
                                        "لشحن 160 دقيقة صالحة لمدة 7 ايام"+
                                        "\n" + reverse("*556*2*code#");
                            } else if (valueCard == 7.0) {
                                recieve = "لشحن رصيد" + "\n" + "*556*code#" + "لشحن 300 مكس صالحة لمدة 7 ايام" +
                                        "\n" + reverse("*556*1*code#") +
                                        "لشحن 300 دقيقة صالحة لمدة 7 ايام" +
                                        "\n" + reverse("*556*2*code#");
                            }else if (valueCard == 10.0) {
                                recieve = "لشحن رصيد" +
                                        "\n" + reverse("*556*code#") +
                                        "لشحن 450 مكس صالحة لمدة 7 ايام" +
                                        "\n" + reverse("*556*1*code#") +
                                        "لشحن 450 دقيقة صالحة لمدة 7 ايام" +
                                        "\n" + reverse("*556*2*code#");
                            }
                            else
                                recieve = "للشحن اضغط : # كود الشحن *556* ";

                        } else if (network_ID ==4){
                            name="كارت  وي";
                            recieve= "للشحن اضغط : # كود الشحن *555* ";
                        }


                        // The logo prints first. The card code goes through the printText overload
                        // that takes 2, while the other rows use the boolean overload.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("            "+name, true);
                        p.printText("رقم الكارت", true);
                        p.printText(code, 2);
                        p.printText("رقم المسلسل : "+CRSN, true);
                        p.printText("قيمة الشحن : "+amount, true);
                        p.printText("اجمالي التكلفة : "+totalAmount, true);
                        // The invoice row is skipped when the server sent a JSON null, which
                        // getString turned into the text "null".
                        if (!operationID.equals("null"))
                            p.printText("رقم العملية : "+operationID, true);
                        p.printText("--------------------------------", true);
                        p.printText("الوقت"+"                        "+time, true);
                        p.printText("التاريخ"+"                  "+date, true);
                        p.printText("اسم المركز : "+centerName, true);
                        p.printText(recieve, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // The support phone and the web address also go through reverse before
                        // they are printed.
                        p.printText("           "+reverse(Info.phone_print), true);
                        p.printText("         "+reverse("www.nova-pay.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                        // Result receives keyR "2", the network id and the spinner position, so it
                        // can return the user to the same network and card.
                        Intent intent = new Intent(charge_cards.this,Result.class);
                        intent.putExtra("keyR","2");
                        intent.putExtra("typeR",network_ID);
                        intent.putExtra("SpinnerPosition",SpinnerPosition);
                        startActivity(intent);


                        return "success";
                    } else
                        return "Low baterry";

                case 2:
                    progress.Diaolg_erro(charge_cards.this);
                    return "Printing error";
            default:
                   break;
            }

        } catch (Exception e) {
            progress.Diaolg_erro(charge_cards.this);
            Log.e("**err", e.toString());
        }
        Intent intent = new Intent(charge_cards.this,Result.class);
        intent.putExtra("keyR","2");
        intent.putExtra("typeR",network_ID);
        intent.putExtra("SpinnerPosition",SpinnerPosition);
        startActivity(intent);
        return "success";
    }
    /**
     * Lists paired Bluetooth devices whose names contain one of the known printer tags and lets
     * the user pick one. The pick creates a BluetoothPrinter and opens its connection; printing
     * happens later, when mHandler receives the connected message.
     */
    public void printProcess(){
        progress.ShowProgressDialog(false);
        // getDefaultAdapter returns null on a device without Bluetooth; the exception that follows
        // is caught, deviceCount stays 0, and the no-paired-devices dialog is shown.
        bAdapter = BluetoothAdapter.getDefaultAdapter();
        int deviceCount = 0;
        try {
            //get paired devices
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            //keep up to 10 paired printers by name
            for (Iterator<BluetoothDevice> iter = pairedDevices.iterator(); iter.hasNext();) {
                // Only devices whose names contain a tag are kept, packed at the front of name and
                // bD; e.g. paired "Headset", "POS-58", "RM-80" give name[0]="POS-58" and
                // name[1]="RM-80".
                bDevice = iter.next();
                address[deviceCount] = bDevice.getAddress();

                if(bDevice.getName().trim().contains("POS")||bDevice.getName().trim().contains("Razy")
                        ||bDevice.getName().trim().contains("T12")||bDevice.getName().trim().contains("RM")||
                        bDevice.getName().trim().contains("TIII")||bDevice.getName().trim().contains("AB")) {
                    name[deviceCount] = bDevice.getName();
                    bD[deviceCount] = bDevice;
                    deviceCount++;
                }

                // Stops after 10 matches so the fixed arrays of size 10 are never written past
                // their end.
                if (deviceCount == 10)
                    break;
            }
        } catch (Exception e) {
            progress.Diaolg_erro(charge_cards.this);
        }
        if (deviceCount == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
        }
        else{
            // dialogList has exactly deviceCount entries in the same order, so the picked index
            // item maps straight to name[item] and bD[item].
            dialogList = new String[deviceCount];
            for (int i = 0; i < deviceCount; i++) {
                dialogList[i] = name[i];
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pairedDevices));
            // Cancelling the picker hides the progress that was shown when printProcess started.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    progress.HideProgressDialog();
                }
            });
            builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    try {

                               // Repeats the name filter; every listed entry already passed it
                               // when the list was built.
                               if(name[item].contains("POS")||name[item].contains("Razy")
                                       ||name[item].contains("T12")||name[item].contains("RM")||
                                       name[item].contains("TIII")||name[item].contains("AB")) {
                                   // Printer type, GBK encoding and the handler are all set before
                                   // openConnection, so the connection messages reach mHandler.
                                   mPrinter = new BluetoothPrinter(bD[item]);
                                   mPrinter.setCurrentPrintType(PrinterType.TIII);
                                   mPrinter.setEncoding("GBK");
                                   mPrinter.setHandler(mHandler);
                                   mPrinter.openConnection();
                               }

                    } catch (Exception e) {
                        progress.HideProgressDialog();
                        progress.Diaolg_erro(charge_cards.this);

                    }

                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }
    }
    /**
     * Handles BluetoothPrinter messages on the main thread: 101 prints the receipt and schedules
     * the close, 102 shows the error dialog and finishes the activity, 103 opens Result, and 100
     * only shows a toast.
     */
    @SuppressLint("HandlerLeak")
    public final Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 102:
                    Toast.makeText(charge_cards.this,"فشل الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                    progress.Diaolg_erro(charge_cards.this);
                    // finish only schedules the activity's end, so the HideProgressDialog call
                    // after it still runs in this same message.
                    finish();
                    progress.HideProgressDialog();
                    break;
                case 100:
                    Toast.makeText(charge_cards.this,"جاري الاتصال بالطابعة",Toast.LENGTH_LONG).show();
                    break;
                 case 101: {
                     try {
                         Toast.makeText(charge_cards.this,"تم الاتصال بالطابعة ",Toast.LENGTH_LONG).show();
                        // Draws the receipt for the connected mPrinter, using the fields filled
                        // earlier by pay and getinvoce.
                        printReciept();
                        // The close is posted to run ten seconds after the receipt is sent, so the
                        // screen stays responsive. The text fields are cleared before it closes.
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                         ViewGroup homeLayout =(ViewGroup)getWindow().getDecorView();
                         // Every EditText in the window is cleared recursively once the receipt is
                         // sent, so the form is empty for the next sale.
                         findEdits(homeLayout);
                     } catch (Exception e) {
                         Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                         progress.HideProgressDialog();
                     }
                    break;
                }
                 case 103:
                     Toast.makeText(charge_cards.this,"انقطع الاتصال بالطابعة",Toast.LENGTH_LONG).show();

                     // After the printer connection drops, the Result screen opens with the same
                     // extras as after a built-in print.
                     Intent intent = new Intent(charge_cards.this,Result.class);
                     intent.putExtra("keyR","2");
                     intent.putExtra("typeR",network_ID);
                     intent.putExtra("SpinnerPosition",SpinnerPosition);
                     startActivity(intent);
                     progress.HideProgressDialog();
                    break;
            }
        }
    };
    /**
     * Shows a message that must be acknowledged; pressing OK also opens the shared error dialog
     * through progress.Diaolg_erro.
     */
    public void Infodialog(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //set content area
        builder.setMessage(msg);
        //set ok button
        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                progress.Diaolg_erro(charge_cards.this);
            }
        });

        alertDialog = builder.create();
        // Not cancelable, so back or outside taps cannot skip the OK handler.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Depth-first walk over the view tree: a ViewGroup is descended into, an EditText is emptied,
     * and any other view is left alone. EditText is not a ViewGroup, so each child takes exactly
     * one branch.
     */
    public void findEdits(ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {

            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                findEdits((ViewGroup)child);
            }
            else if (child instanceof EditText) {
                ((EditText)child).setText("");
            }
        }
    }
    /**
     * Builds the Bluetooth receipt: instruction lines are chosen by network_ID and valueCard, then
     * rows are drawn top to bottom on a 576-pixel-wide canvas, with top holding the running y
     * position. Nothing is drawn when mPrinter is null, and the only return gives "success".
     */
    public String printReciept(){
        // These locals shadow the label fields; the footer draws the local value on the left and
        // the this.date or this.time label on the right.
        String date=GetCurrentDate();
        String time=GetCurrentTime();
        String name="";
        String line1 = "";
        String line2 = "";
        String line3 = "";
        String line4 = "";
        String line5 = "";

        // Up to five instruction lines; network 1 with value 5 or 10 and network 3 with value 5, 7
        // or 10 fill all five, and every other case sets only line1.
        if (network_ID == 1) {
            name = "كارت فودافون";
            if (valueCard == 5.0) {
                line1 = "*858*code#  " + "لشحن رصيد" ;
                line2 = "لشحن 160"+"د قيقة " + "لكل الشبكات صالحة";
                line3 = "*858*1*code#" +" لمدة 3 ايام";
                line4 = "لشحن 160 فلكس صالحة لمدة 3 ايام";
                line5 = "*858*2*code#" ;
            } else if (valueCard == 10.0) {
                line1 = "*858*code#"+" لشحن رصيد" ;
                line2 = "لشحن 450"+"دقيقة " + "لكل الشبكات صالحة";
                line3 = "*858*1*code#" +" لمدة 7 ايام";
                line4 = "لشحن 450" +" فلكس صالحة لمدة 7"+" ايام";
                line5 = "*858*2*code#" ;
            } else
                line1 = "*858*code#"+" : للشحن اضغط ";

        } else if (network_ID == 2) {
            name = "كارت أورنج";
            line1 = "للشحن اضغط : # كود الشحن *102# ";
        } else if (network_ID == 3) {
            name = "كارت اتصالات";
            if (valueCard == 5.0) {
                line1 = "*556*code#"+" لشحن رصيد" ;
                line2 ="لشحن 160 مكس صالحة لمدة 3 ايام" ;
                line3 =  "*556*1*code#";
                line4 = "لشحن 160 دقيقة صالحة لمدة 3 ايام";
                line5 = "*556*2*code#";
            }
            else if (valueCard == 7.0) {
                line1 = "*556*code#"+" لشحن رصيد" ;
                line2 ="لشحن 300 مكس صالحة لمدة 3 ايام" ;
                line3 = "*556*1*code#" ;
                line4 = "لشحن 300 دقيقة صالحة لمدة 3 ايام";
                line5 = "*556*2*code#" ;
            }
            else if (valueCard == 10.0) {
                line1 = "*556*code#"+" لشحن رصيد" ;
                line2 = "لشحن 450 مكس صالحة لمدة 7 ايام" ;
                line3 = "*556*1*code#" ;
                line4 = "لشحن 450 دقيقة صالحة لمدة 7 ايام" ;
                line5 =  "*556*2*code#";
            }
            else
                line1 = "*556*code# : للشحن اضغط ";

        } else if (network_ID ==4){
            name="كارت وي";
            line1= "للشحن اضغط : # كود الشحن *555* ";
        }
         if (mPrinter != null) {
            pg = new PrintGraphics();
            pg.initCanvas(576);
            pg.initPaintImage();
            // pos is the canvas centre; e.g. if getWidth returns 576 and the logo is 200 pixels
            // wide, left = (288 - 100) / 2 = 94.
            int pos = pg.getWidth() / 2;
             //logo
            Drawable  drawable=getResources().getDrawable(R.drawable.logo_blutooth);
            int left = pos - drawable.getIntrinsicWidth()/2;
            left =(left/2);
            // top starts at 15 plus half the logo height, while the logo itself is drawn at y 0;
            // e.g. a 120-pixel logo gives 75, and after the next step the header sits at 180.
            int top=15+(drawable.getIntrinsicHeight()/2);
            pg.drawImage(left, 0, this, R.drawable.logo_blutooth);
             //header
            top=top+70+35;
            pg.initPaint2();
            pg.drawText(110,top,header);
             //name
            top=top+30;
            pg.initPaint2();
            pg.drawText(110,top,name);

            top=top+50;
            pg.initPaint();
            // Labels sit in the right half, from x 250 to 325, and values at x 5 on the left; each
            // row moves top down by a fixed step.
            pg.drawText(295,top,ph);
             //code
            top=top+45;
            pg.initPaint4();
            pg.drawText(5,top,code);
            pg.initPaint();
             //CRSN
            top=top+40;
            pg.drawText(5,top,""+CRSN);
            pg.drawText(260,top,"الرقم المسلسل");
             //operation id
            top=top+35;
            // The invoice row and its 35-pixel step are skipped when operationID is the text
            // "null".
            if (!operationID.equals("null")){
                pg.drawText(5,top,""+operationID);
                pg.drawText(260,top,"رقم العملية");
                 top=top+35;}

             //amount
            pg.drawText(5,top,amount);
            pg.drawText(270,top,valueCh);

             //total
            top=top+35;
            pg.drawText(5,top,""+totalAmount);
            pg.drawText(270,top,totalach);
            if (network_ID==3){
                if (valueCard==10||valueCard==5||valueCard==7){}else {
                    top=top+35;
                    pg.drawText(50,top,line1);
                    top=top+35;
                    pg.drawText(50,top,line2);
                    top=top+35;
                    pg.drawText(50,top,line3);
                    top=top+35;
                    pg.drawText(50,top,line4);
                    top=top+35;
                    pg.drawText(50,top,line5);
                }
            }
            else if (network_ID==1){
                // Network 1 draws the five instruction lines only for values 5 and 10, each 35
                // pixels below the last.
                if (valueCard==5||valueCard==10){
                    top=top+35;
                    pg.drawText(50,top,line1);
                    top=top+35;
                    pg.drawText(50,top, line2);
                    top=top+35;
                    pg.drawText(50,top,line3);
                    top=top+35;
                    pg.drawText(50,top,line4);
                    top=top+35;
                    pg.drawText(50,top,line5);
                }
            }
            else {
                // Every network id other than 1 and 3 draws line1 alone at x 100.
                top=top+35;
                pg.drawText(100,top,line1);
            }
             //footer
            top=top+35;
            pg.drawText(0,top,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            top=top+35;
            pg.initPaint();
            // time and date here are the locals holding the current values; this.time and
            // this.date are the label fields.
            pg.drawText(5,top,time);
            pg.drawText(325,top,this.time);
            top=top+35;
             pg.drawText(5,top,date);
            pg.drawText(320,top,this.date);
            top=top+35;
            pg.drawText(5,top,centerName);
            pg.drawText(250,top,"اسم المركز : ");

            top=top+35;
            pg.drawText(0,top,"- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            top=top+35;
            pg.drawText(150,top,"خدمة العملاء");
            top=top+35;
            // flush the canvas to the printer when the page is full
            if (top>=410){
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                top=0;top=top+35;}
            pg.drawText(125,top,Info.phone_print);
            top=top+35;
            if (top>=410) {
                mPrinter.printImage(pg.getCanvasImage());
                pg = new PrintGraphics();
                pg.initCanvas(576);
                pg.initPaint();
                top=0;top=top+35;}
            pg.drawText(90,top,"www.nova-pay.example");
             top=top+35;
            pg.drawText(100,top,"");
             top=top+35;
            pg.drawText(100,top,"");
             top=top+35;
            pg.drawText(100,top,"");

        }

        return "success";
    }
    /**
     * Reads the first number in a text: characters are skipped until the first digit, then digits,
     * '.' and ',' are collected, with ',' changed to '.', until any other character. E.g. "Card
     * 12,5 LE" gives "012.5", which parses to 12.5. Null or empty input returns 0, and input with
     * no digit returns 0.0. Two separators, as in "1.2.3", make parseDouble throw
     * NumberFormatException.
     */
    public static double getDoubleFromString(String numberStr)
    {
        if (TextUtils.isEmpty(numberStr)){
            return 0;
        }else {
            int length = numberStr.length();
            boolean flag = false;
            // Seeding with "0" gives text with no digits a value to parse, and only adds a
            // harmless leading zero, e.g. "5" becomes "05", which is 5.0.
            String resultNumberStr = "0";
            for (int i = 0; i < length; i++)
            {
                char c = numberStr.charAt(i);

                if (flag)
                {
                    if (Character.isDigit(c) || c == '.'||c==',')
                    {
                        if(c==',') c='.';
                        resultNumberStr += c;
                    }
                    else
                    {
                        break;
                    }
                }
                else if (Character.isDigit(c))
                {
                    resultNumberStr += c;
                    flag = true;
                }
            }
            return Double.parseDouble(resultNumberStr);
        }

    }
    /**
     * Reverses the bytes of the text in the platform default charset, so only single-byte
     * characters come back intact; e.g. "*858*code#" becomes "#edoc*858*".
     */
    public  String reverse(String source) {
        byte[] strAsByteArray = source.getBytes();
        byte[] result = new byte[strAsByteArray.length];
        for (int i = 0; i < strAsByteArray.length; i++) {
            result[i] = strAsByteArray[strAsByteArray.length - i - 1];
        }
        return new String(result);
    }
    /**
     * Decodes a drawable to a bitmap, converts it with Utils.decodeBitmap into printer bytes, and
     * sends them with the bitmap's width and height. A missing resource gives a null bitmap and
     * only a log entry.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
            if (bmp != null) {
                byte[] command = Utils.decodeBitmap(bmp);
                int h=bmp.getHeight();
                int w=bmp.getWidth();
                p.printImage(command,w,h);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public String GetCurrentDate(){
        // Locale.US keeps Western digits in the yyyy-MM-dd output even when loadLanguage has set
        // the default locale to Arabic.
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date dNow = new Date();
        return date_format.format(dNow.getTime());
    }
    public String GetCurrentTime(){
        // 24-hour HH:mm, formatted with Locale.US for the same reason as the date.
        SimpleDateFormat date_format = new SimpleDateFormat("HH:mm", Locale.US);
        Date dNow = new Date();
        return date_format.format(dNow.getTime());
    }
    private String getLangCode(){
        SharedPreferences prefs = getSharedPreferences("lang", MODE_PRIVATE);
        // Returns "ar" when no language has been saved.
        return prefs.getString("key_lang", "ar");
    }
    /**
     * Sets both the default Locale and the resource configuration, so strings and layouts loaded
     * afterwards follow the saved language code.
     */
    private  void loadLanguage(){
        String lang_Code=getLangCode();
        locale = new Locale(lang_Code);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Looks up the service provider for ServiceID with a GET request whose path carries the token,
     * the user id and ServiceID. On success it reads Data.ServiceProviderId and passes it to
     * getNewCards. No retry policy is set, so Volley's default timeout and retry apply, unlike the
     * quote and payment calls.
     */
    private void getServiceProviderId() {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.nova-pay.example//api/InqueryMobServices/GetNewOption/" + token + "/"  + userID + "/"
                + ServiceID;
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, url, null, (Response.Listener<JSONObject>) response
                        -> {

                    try {
                         Log.e("** reponse",response.toString()+"");
                        String res = response.getString("Response");
                        // Message is read before Response is checked, so a reply missing Message
                        // goes to the catch even when it is a success.
                        String mess = response.getString("Message");
                        if (res.equals("Success")) {
                            JSONObject data = response.getJSONObject("Data");
                           ServiceProviderId = data.getString("ServiceProviderId");
                         Log.e("** service provider",ServiceProviderId+"");
                               getNewCards(ServiceProviderId);

                        } else {
                            progress.HideProgressDialog();
                            Toast.makeText(charge_cards.this, mess, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.HideProgressDialog();
                    }
                }, error -> {
                    Log.e("** err serviceProvider",error.toString());
                    progress.HideProgressDialog();
                    if(error.getClass().equals(TimeoutError.class)){
                        Toast.makeText(charge_cards.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                    }else if(error.getClass().equals(ServerError.class)){
                        Toast.makeText(charge_cards.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(charge_cards.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                    }
                });

        queue.add(jsonObjectRequest);
    }
    /**
     * Loads the card list for the provider. Each CardList entry's Key becomes a spinner text. For
     * Cp, Momken, BEE, Masary, Sadad and Smart its Value is also appended to arr_type in the same
     * order, which the confirm handler relies on when it reads arr_type at value_ID. Every other
     * type, "Kh" included, adds nothing to arr_type.
     */
    private void getNewCards(String serviceProviderId) {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "https://www.nova-pay.example//api/InqueryMobServices/GetNewCard/" + token + "/"  + userID + "/"
                + ServiceID + "/"+ serviceProviderId;
        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.GET, url, null, (Response.Listener<JSONObject>) response
                        -> {

                    try {
                        String res = response.getString("Response");
                        Log.e("** reponse",response.toString()+"");
                        if (res.equals("Success")) {
                            typeService = response.getString("Type");
                            JSONArray array = response.getJSONArray("CardList");

                            if (typeService.equals("Cp")){
                                ArrayList<String> arr = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String money = object.getString("Key");
                                    arr.add(money);
                                    // arr_type is only appended to and never cleared, so its
                                    // indexes line up with the spinner only for the one list
                                    // loaded during this activity's onCreate.
                                    arr_type.add(object.getString("Value"));
                                }
                                values = arr;
                            }else if (typeService.equals("Momken")){
                                ArrayList<String> arr = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String money = object.getString("Key");
                                    arr.add(money);
                                    arr_type.add(object.getString("Value"));

                                }
                                values = arr;
                            }else if (typeService.equals("BEE")){
                                ArrayList<String> arr = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String money = object.getString("Key");
                                    arr.add(money);
                                    arr_type.add(object.getString("Value"));
                                }
                                values = arr;
                            }else if (typeService.equals("Masary")){
                                ArrayList<String> arr = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String money = object.getString("Key");
                                    arr.add(money);
                                    arr_type.add(object.getString("Value"));

                                }
                                values = arr;
                            }  else if (typeService.equals("Sadad")||typeService.equals("Smart")) {
                                ArrayList<String> arr = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String money = object.getString("Key");
                                    arr.add(money);
                                    arr_type.add(object.getString("Value"));
                                }
                                values = arr;
                            }else {
                                ArrayList<String> arr = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String money = object.getString("Key");
                                    arr.add(money);
                                }
                                values = arr;
                            }
                            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(charge_cards.this, values);
                            adapter.notifyDataSetChanged();
                            spinner_value_cardCh.setAdapter(adapter);
                            // Selects again the index that came in through the intent, e.g. the
                            // position Result handed back.
                            spinner_value_cardCh.setSelection(SpinnerPosition);
                            // On the normal path, this is where the progress shown in onCreate is
                            // hidden.
                            progress.HideProgressDialog();

                        } else if (res.equals("Error")){
                            res = response.getString("Message");
                            // Same session reset as in getinvoce, here with the progress hidden
                            // first and Login opened with CLEAR_TOP and SINGLE_TOP.
                            if (res.equals("Invalied SecretKey ")){
                                progress.HideProgressDialog();
                                preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                                preferences.edit().putString("usertoken", "x").apply();
                                preferences.edit().putString("userid", "x").apply();
                                preferences.edit().putString("credit", "0").apply();
                                Intent intent = new Intent(charge_cards.this,Login.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                            else {
                                Toast.makeText(charge_cards.this, res, Toast.LENGTH_SHORT).show();
                                progress.HideProgressDialog();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progress.HideProgressDialog();
                    }
                }, error -> {
                    Log.e("** err cards",error.toString());
                    progress.HideProgressDialog();
                    if(error.getClass().equals(TimeoutError.class)){
                        Toast.makeText(charge_cards.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                    }else if(error.getClass().equals(ServerError.class)){
                        Toast.makeText(charge_cards.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(charge_cards.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                    }
                }
                );

        queue.add(jsonObjectRequest);
    }

}
