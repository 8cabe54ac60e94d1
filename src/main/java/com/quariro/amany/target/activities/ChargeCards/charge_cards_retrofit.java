/*
 * Sells prepaid charge cards for one of four mobile networks and prints them as receipts. The
 * "key_card" extra picks the network, and getTypeCards turns it into ServiceID and labels.
 * getListCards fills the value spinner from the server, the details button runs inquiry for a
 * price quote that dialogInquiry shows, and confirming the quote calls one of two pay methods with
 * the count from spinnerNum. A successful payment fills arrayListCounter, which showDialogCard
 * lists and both print paths read: printReciept2 drives the Printer singleton p, and printProcess
 * connects a paired Bluetooth printer whose status messages make mHandler call printReciept. Steps
 * pass results through shared fields such as amount, totalAmount, code, CRSN and index rather than
 * through parameters.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ServerError;
import com.quariro.amany.target.Network.Api;
import com.quariro.amany.target.Network.Service;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.activities.Priniting;
import com.quariro.amany.target.activities.Result;
import com.quariro.amany.target.adapter.adapter_card_print;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CardCounter;
import com.quariro.amany.target.model.ChargeCards.CardCollection;
import com.quariro.amany.target.model.ChargeCards.CardsList.CardList;
import com.quariro.amany.target.model.ChargeCards.CardsList.ChargeCards;
import com.quariro.amany.target.model.ChargeCards.InquiryCards.InquiryCards;
import com.quariro.amany.target.model.ChargeCards.PayCards;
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

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The steps must run in order because each reads fields set by the one before. getTypeCards sets
 * ServiceID before any request, inquiry sets amount, cost, returns, totalAmount and BalancePayable
 * before paying, and a pay callback sets arrayListCounter before showDialogCard or any printing.
 */
public class charge_cards_retrofit extends AppCompatActivity {
    Toolbar toolbar;
    TextView t_credit, txt_commision, txt_bill, txt_totalCost, txt_serviceCost;
    Button show_details, done, dialogPrintCard, dialogCancel;
    /**
     * position is the "key_card" extra (1 to 4 select a network). value_ID is the chosen spinner
     * item's id, used as an index into arr_type. network_ID is position copied when the details
     * button is pressed; both receipt builders and Result branch on it.
     */
    int position, value_ID, network_ID, x = 0, SpinnerPosition;
    Double valueCard;
    Dialog myDialog;
    Spinner spinner_value_cardCh, spinnerNum;
    /**
     * code, CRSN, OperationNumber and operationID start empty and hold the card currently being
     * printed; the receipt methods overwrite them per card. date, time, ph, valueCh, totalach, air
     * and header are fixed Arabic labels set in assign.
     */
    String credit, token, userID, amount, cost, totalAmount, returns, countNum, BalancePayable, type, ph, valueCh, time, date, air, header, totalach, cardType, ServiceID, OperationNumber = "", code = "", CRSN = "", operationID = "";
    progressDialog progress, progressPrint;
    TextView typeNetwork, dialogOperationID, dialogSerial, dialogCardType, dialogService, dialogTotal, dialogChargeCode, dialogServiceCost;
    ImageView image_company_cards, show;
    adapter_card_print adapter_card_print;
    SharedPreferences preferences;
    Priniting printing;
    RecyclerView recycleCardsPrint;
    private BluetoothAdapter bAdapter;
    private BluetoothDevice bDevice;
    private String[] dialogList;
    LinearLayout linProgressCards;
    api api;
    /**
     * Up to 10 paired printers found by printProcess; name and bD use the same index, so the item
     * picked in the chooser maps straight to its device.
     */
    private BluetoothDevice[] bD = new BluetoothDevice[10];
    private String[] address = new String[10];
    private BluetoothPrinter mPrinter = null;
    private String[] name = new String[10];
    Dialog diaogCard;
    /**
     * Labels shown in the card value spinner, replaced wholesale when getListCards succeeds.
     */
    ArrayList<String> values;
    String typeService = "", centerName;
    String item = "", cType;
    EditText txt;
    Api apiRetrofit;
    private AlertDialog alertDialog;
    /**
     * Filled only for the four service types that pay with a card type, in the same order as
     * values, so entry i of both lists describes the same card.
     */
    ArrayList arr_type;
    Button yes,no;
    private PrintGraphics pg;
    /**
     * Cards returned by the last successful payment: the top-level card first, then each
     * successful collection entry.
     */
    ArrayList<CardCounter> arrayListCounter;
    /**
     * Printer used by the "wireless" path; printPhoto and printReciept2 write to it directly.
     */
    Printer p=Printer.getInstance();
    Locale locale;
    /**
     * Position in arrayListCounter of the next card printReciept2 prints; only that method's
     * posted runnable advances it.
     */
    int index=0;
    SharedPrinterData sharedPrinterData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_charge_cards_retrofit);
        init();
        onClick();
    }

    /**
     * assign runs last because it writes to views found here, such as t_credit and toolbar, and
     * starts the list request that fills spinner_value_cardCh.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_choose_charging);
        show_details = findViewById(R.id.btn_showDetails_cardCh);
        typeNetwork = findViewById(R.id.typeNetwork);
        spinner_value_cardCh = findViewById(R.id.spinner_value_cardCh);
        image_company_cards = findViewById(R.id.image_company_cards);
        linProgressCards = findViewById(R.id.linProgressCards);
        spinnerNum=findViewById(R.id.spinnerNumCards);
        t_credit = findViewById(R.id.creditUser_c);
        assign();
    }


    /**
     * Offers counts 1 to 5 as text. dialogInquiry reads the selected one, and the pay calls turn
     * it back into a number with Integer.parseInt.
     */
    private void setSpinnerNum() {
        ArrayList<String> value=new ArrayList<>();
        for(int i=1;i<=5;i++) {
            value.add("" + i);
        }
        CustomSpinnerAdapter spinnerAdapter=new CustomSpinnerAdapter(charge_cards_retrofit.this,value);
        spinnerNum.setAdapter(spinnerAdapter);
    }

    /**
     * Reads the intent extras and stored user data, builds the helpers, picks the network, and
     * starts the card list request when online.
     */
    private void assign() {
        // With no "key_card" extra position is 0, which getTypeCards does not match, so ServiceID
        // stays null for every request.
        position = getIntent().getIntExtra("key_card", 0);
        SpinnerPosition = getIntent().getIntExtra("SpinnerPosition", 0);
        printing=new Priniting();
        progress= new progressDialog(this);
        progressPrint=new progressDialog(this);
        sharedPrinterData=new SharedPrinterData(this);
        values=new ArrayList<>();
        apiRetrofit=Service.getService().creatRetrofite();
        api=new api(this);
        date="التاريخ";
        time="الوقت";
        ph="كود الشحن";
        valueCh="قيمة الكارت";
        totalach="اجمالي التكلفة";
        air="خدمة كروت الشحن";
        header="بوابة الدفع الالكترونى";
        arr_type=new ArrayList<>();
        // With no stored printer type the "wireless" path is used; showDialogCard compares this
        // value with "wireless" and "bluetooth".
        type = this.getSharedPreferences("printer_shared", Context.MODE_PRIVATE).getString("printerType", "wireless");
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // token and userID default to "0" when the user has not signed in. They are sent with
        // every request below.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        centerName = preferences.getString("userName", "0");
        credit=api.getCredit(userID,token,t_credit);

        // The back arrow points left for English and right for any other stored language, matching
        // the reading direction.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Must run before getListCards, because the list request is sent with the ServiceID chosen
        // here.
        getTypeCards();
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getListCards();
        } else
            Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        setSpinnerNum();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation opens category_chargeCard with clearing flags instead of simply
                // finishing this screen.
                Intent intent = new Intent(charge_cards_retrofit.this, category_chargeCard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        show_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is negative when the spinner has no items, for example before the
                // card list has loaded or when the list failed.
                if (spinner_value_cardCh.getSelectedItemPosition() < 0) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                } else if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The button is disabled so a second tap cannot start a parallel quote.
                    // dialogInquiry and the error branches of inquiry enable it again.
                    show_details.setClickable(false);
                    item = spinner_value_cardCh.getSelectedItem() + "";
                    // The label is parsed for its first number, e.g. "10" becomes 10.0. That value
                    // picks the receipt wording and is sent to inquiry.
                    valueCard = getDoubleFromString(item);
                    value_ID = Integer.parseInt(spinner_value_cardCh.getSelectedItemId() + "");
                    SpinnerPosition = spinner_value_cardCh.getSelectedItemPosition();
                    // position is copied so the receipts and Result use the network that was
                    // quoted.
                    network_ID = position;
                    progress.ShowProgressDialog(false);
                    inquiry();
                } else
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getListCards() {
        // The list request sends token, userID and ServiceID. On success it records typeService,
        // which later decides whether payment sends a card type.
        apiRetrofit.getListCards(token, userID, ServiceID).enqueue(new Callback<ChargeCards>() {
            @Override
            public void onResponse(Call<ChargeCards> call, Response<ChargeCards> response) {
                // An unsuccessful HTTP response or an empty body falls through without a toast and
                // leaves linProgressCards as it was.
                if (response.isSuccessful() && response.body() != null) {
                    typeService = response.body().getType();
                    ArrayList<CardList> cardList = response.body().getCardList();
                    String status = response.body().getResponse();

                    if (status.equals("Success")) {
                        ArrayList<String> value = new ArrayList<>();
                        if (cardList == null) {
                            linProgressCards.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < cardList.size(); i++) {
                                value.add(cardList.get(i).getKey());
                                // Only these four type values need a card type at payment, so
                                // arr_type stays empty for other services and the pay step never
                                // reads it for them.
                                if (typeService.equals("Cp")||typeService.equals("Momken")||typeService.equals("BEE")||typeService.equals("Masary")){
                                    arr_type.add(cardList.get(i).getValue());
                                }

                            }
                            values = value;
                            CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(charge_cards_retrofit.this, values);
                            spinnerAdapter.notifyDataSetChanged();
                            spinner_value_cardCh.setAdapter(spinnerAdapter);
                            // Restores the selection passed in the "SpinnerPosition" extra. It is
                            // set after the adapter so the index refers to the new list.
                            spinner_value_cardCh.setSelection(SpinnerPosition);
                            linProgressCards.setVisibility(View.GONE);
                        }

                    } else {
                        linProgressCards.setVisibility(View.GONE);
                        Toast.makeText(charge_cards_retrofit.this, response.body().getResponse(), Toast.LENGTH_LONG).show();
                    }
                }
            }


            @Override
            public void onFailure(Call<ChargeCards> call, Throwable t) {
                // Failures are mapped to three messages: a timeout gives notConnect, ServerError
                // gives err_try, and anything else gives try_again. The same mapping is repeated
                // in every callback here.
                Log.e("** fail", t.toString());
                linProgressCards.setVisibility(View.GONE);
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Maps position 1 to 4 to a network label, logo, ServiceID and the cardType text shown in
     * showDialogCard. Any other value leaves all four unchanged.
     */
    private void getTypeCards() {
        if (position == 1) {
            typeNetwork.setText(getResources().getString(R.string.card_vod));
            image_company_cards.setImageResource(R.drawable.vodafone);
            ServiceID = "10";
            cardType = "كارت فودافون";
        } else if (position == 2) {
            typeNetwork.setText(getResources().getString(R.string.card_orange));
            image_company_cards.setImageResource(R.drawable.orange);
            ServiceID = "42";
            cardType = "كارت اورانج";
        } else if (position == 3) {
            typeNetwork.setText(getResources().getString(R.string.card_etislat));
            image_company_cards.setImageResource(R.drawable.etislat);
            ServiceID = "43";
            cardType = "كارت اتصالات";
        } else if (position == 4) {
            typeNetwork.setText(getResources().getString(R.string.card_we));
            image_company_cards.setImageResource(R.drawable.we);
            ServiceID = "44";
            cardType = "كارت وي";
        }
    }

    private void inquiry() {
        // The card value is sent as the Double's text, so label "10" goes out as "10.0". The reply
        // gives the amounts shown in the quote and reused in the payment.
        apiRetrofit.getInquiryCards("v2", valueCard + "", userID, token, ServiceID).enqueue(new Callback<InquiryCards>() {
            @Override
            public void onResponse(Call<InquiryCards> call, Response<InquiryCards> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String msg = response.body().getMessage();
                    String state = response.body().getResponse();
                    // Success copies the quote into fields that dialogInquiry shows and the pay
                    // methods send back. BalancePayable stays a string and is compared with
                    // "false" later.
                    if (state.equals("Success")) {
                        amount = response.body().getAmountInServiceProvider() + "";
                        cost = response.body().getServiceCost() + "";
                        returns = response.body().getCommission() + "";
                        totalAmount = response.body().getEndUserPay() + "";
                        BalancePayable = response.body().getBalancePayable();
                        dialogInquiry();
                    } else if (state.equals("Error")) {
                        // Only this exact message, trailing space included, signs the user out.
                        // Token and id become "x", stored credit becomes "0", and the login screen
                        // opens.
                        if (msg.equals("Invalied SecretKey ")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit","0").apply();
                            Intent intent = new Intent(charge_cards_retrofit.this, Login.class);
                            startActivity(intent);
                        } else {

                            Toast.makeText(charge_cards_retrofit.this, msg, Toast.LENGTH_SHORT).show();
                            progress.HideProgressDialog();
                            show_details.setClickable(true);
                        }
                    } else {
                        // A state other than Success or Error is shown as the toast text itself.
                        Toast.makeText(charge_cards_retrofit.this, state, Toast.LENGTH_SHORT).show();
                        show_details.setClickable(true);
                        progress.HideProgressDialog();
                    }

                }
            }

            @Override
            public void onFailure(Call<InquiryCards> call, Throwable t) {
                Log.e("** err", t.toString());
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Builds a new quote dialog on every inquiry, so each one has fresh yes and no buttons. The
     * progress dialog is hidden and the details button enabled only after the dialog is shown.
     */
    private void dialogInquiry() {
        myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.diaolg_aircharge);
        txt_bill = myDialog.findViewById(R.id.passport_bill);
        txt_commision = myDialog.findViewById(R.id.passport_commision);
        txt_serviceCost = myDialog.findViewById(R.id.passport_serviceCost);
        txt_totalCost = myDialog.findViewById(R.id.passport_totalCost);
        yes = myDialog.findViewById(R.id.yes);
        no = myDialog.findViewById(R.id.no);
        txt_bill.setText(amount + "");
        txt_serviceCost.setText(cost + "");
        txt_totalCost.setText(totalAmount + "");
        txt_commision.setText(returns + "");
        myDialog.show();
        progress.HideProgressDialog();
        show_details.setClickable(true);
        // When the server says the balance is not enough, the confirm button is hidden and the no
        // button shows the not-enough-credit text, so the dialog can only be closed.
        if (BalancePayable.equals("false")) {
            yes.setVisibility(View.GONE);
            no.setText(getResources().getString(R.string.notenough_credit));
        }
        // The count is captured when the quote opens, not when yes is pressed, and it is what the
        // pay methods send.
        countNum=spinnerNum.getSelectedItem().toString();

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                   // The button is both made unclickable and disabled so a second tap cannot pay
                   // twice for the same quote.
                   yes.setClickable(false);
                    yes.setEnabled(false);
                    progress.ShowProgressDialog(false);
                    myDialog.dismiss();
                    if (typeService.equals("Cp")||typeService.equals("BEE")||typeService.equals("Momken")||typeService.equals("Masary")) {
                        // value_ID indexes arr_type, which getListCards filled for the same four
                        // type values checked here, in spinner order.
                        cType = arr_type.get(value_ID).toString();
                        payUsingCType();
                    } else {
                        payWithoutCType();
                    }
                } else
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
    }

    private void payUsingCType() {
        // Sends the card type, a fixed empty argument, the quoted amount, total and commission,
        // and the card count. The reply lists the bought cards.
        apiRetrofit.payCardCtype(cType, userID, token, ServiceID, "",amount, totalAmount, returns,Integer.parseInt(countNum)).enqueue(new Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, Response<PayCards> response) {
                // An HTTP error or an empty body has no body to read and is reported as a server
                // error. A state other than Success or Error leaves the progress dialog showing.
                if (response.body() == null) {
                    onFailure(call, new ServerError());
                    return;
                }
                String state = response.body().getResponse();
                // A successful reply carries one card at the top level and the rest in a card
                // collection. Both are turned into CardCounter entries for showDialogCard and
                // printing.
                if (state.equals("Success")) {
                    code = response.body().getChargeCode();
                    CRSN = response.body().getCardSerial();
                    operationID = String.valueOf(response.body().getInvoiceId());
                    OperationNumber = response.body().getOperationNumber();
                    // strip dashes and spaces from the charge code
                    String x = "";
                    for (int i = 0; i < code.length(); i++) {
                        if (code.charAt(i)!='-'&&code.charAt(i)!=' '){
                            x+=code.charAt(i);
                        }
                    }
                    code=x;
                    // The first entry takes the quote's cost and total, because the top-level
                    // reply carries only card data.
                    CardCounter ob=new CardCounter();
                    ob.setChargeCode(code);
                    ob.setResponse(state);
                    ob.setOperationNumber(OperationNumber);
                    ob.setCardSerial(CRSN);
                    ob.setServiceCost(cost+"");
                    ob.setTotalAmount(totalAmount+"");
                    ob.setOperationID(operationID);
                    // The list is replaced on each payment, so cards from an earlier purchase on
                    // this screen are no longer listed or printed.
                    arrayListCounter=new ArrayList<>();
                    arrayListCounter.add(ob);
                    ArrayList<CardCounter> cardCounterArrayList=new ArrayList<>();
                    ArrayList<CardCollection> cardCollections=response.body().getCardCollection();
                    // Collection entries whose own response is not Success are skipped. So the
                    // list holds 1 plus the successful entries; two successful and one failed
                    // entry give three cards.
                    for (int i=0;i<cardCollections.size();i++){
                        CardCounter ob1=new CardCounter();
                        CardCollection cardCollection=cardCollections.get(i);
                        if (cardCollection.getResponse().equals("Success")) {
                            ob1.setMessage(cardCollection.getMessage());
                            ob1.setResponse(cardCollection.getResponse());
                            ob1.setCardSerial(cardCollection.getCardSerial());
                            ob1.setOperationNumber(cardCollection.getOperationNumber());
                            ob1.setNumberOfCount(cardCollection.getNumberOfCount());
                            ob1.setOperationID(String.valueOf(cardCollection.getInvoiceId()));
                            ob1.setServiceCost(cost+"");
                            ob1.setTotalAmount(totalAmount+"");
                            // Each collection code is stripped like the top-level code, so
                            // "1234-5678 90" is stored as "123456789 0" minus the space, that is
                            // "1234567890".
                            String cardCode = cardCollection.getChargeCode();
                            String xx="";
                            for (int j = 0; j < cardCode.length(); j++) {
                                if (cardCode.charAt(j)!='-'&&cardCode.charAt(j)!=' '){
                                    xx+=cardCode.charAt(j);
                                }
                            }
                            ob1.setChargeCode(xx);
                            arrayListCounter.add(ob1);
                        }
                    }
                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards_retrofit.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                    showDialogCard();
                } else if (state.equals("Error")) {
                    String msg=response.body().getMessage();
                    // Same sign-out as in inquiry, but the flags also clear the task so back
                    // navigation does not return to this screen.
                    if (msg.equals("Invalied SecretKey ")){
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit","0").apply();
                        Intent intent=new Intent(charge_cards_retrofit.this,Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }else {
                        Toast.makeText(charge_cards_retrofit.this, msg, Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.HideProgressDialog();
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });


    }

    private void payWithoutCType() {
        // Same flow as payUsingCType without the card type, for services outside the four typed
        // ones. The reply is processed the same way.
        apiRetrofit.payCard(userID, token, ServiceID, "",amount, totalAmount, returns,Integer.parseInt(countNum)).enqueue(new Callback<PayCards>() {
            @Override
            public void onResponse(Call<PayCards> call, Response<PayCards> response) {
                // Calling onFailure directly reuses its path that hides progress and shows a
                // toast; ServerError picks the err_try message.
                if (response.body() == null) {
                    onFailure(call, new ServerError());
                    return;
                }
                String state = response.body().getResponse();
                if (state.equals("Success")) {
                    // The list is replaced before the top-level card is read, so each payment's
                    // cards stand alone.
                    arrayListCounter=new ArrayList<>();
                    code = response.body().getChargeCode();
                    CRSN = response.body().getCardSerial();
                    operationID = String.valueOf(response.body().getInvoiceId());
                    OperationNumber = response.body().getOperationNumber();
                    // strip dashes and spaces from the charge code
                    String x = "";
                    for (int i = 0; i < code.length(); i++) {
                        if (code.charAt(i) != '-' && code.charAt(i) != ' ') {
                            x += code.charAt(i);
                        }
                    }
                    code = x;
                    CardCounter ob=new CardCounter();
                    ob.setChargeCode(code);
                    ob.setResponse(state);
                    ob.setOperationNumber(OperationNumber);
                    ob.setCardSerial(CRSN);
                    ob.setServiceCost(cost+"");
                    ob.setTotalAmount(totalAmount+"");
                    ob.setOperationID(operationID);
                    arrayListCounter.add(ob);
                    ArrayList<CardCounter> cardCounterArrayList=new ArrayList<>();
                    ArrayList<CardCollection> cardCollections=response.body().getCardCollection();
                    // As in payUsingCType, only collection entries whose response is Success
                    // become extra cards.
                    for (int i=0;i<cardCollections.size();i++){
                        CardCounter ob1=new CardCounter();
                        CardCollection cardCollection=cardCollections.get(i);
                        if (cardCollection.getResponse().equals("Success")) {
                            ob1.setMessage(cardCollection.getMessage());
                            ob1.setResponse(cardCollection.getResponse());
                            ob1.setCardSerial(cardCollection.getCardSerial());
                            ob1.setOperationNumber(cardCollection.getOperationNumber());
                            ob1.setNumberOfCount(cardCollection.getNumberOfCount());
                            ob1.setOperationID(String.valueOf(cardCollection.getInvoiceId()));
                            ob1.setServiceCost(cost+"");
                            ob1.setTotalAmount(totalAmount+"");
                            String cardCode = cardCollection.getChargeCode();
                            String xx="";
                            for (int j = 0; j < cardCode.length(); j++) {
                                if (cardCode.charAt(j)!='-'&&cardCode.charAt(j)!=' '){
                                    xx+=cardCode.charAt(j);
                                }
                            }
                            ob1.setChargeCode(xx);
                            arrayListCounter.add(ob1);
                        }
                    }
                    progress.HideProgressDialog();
                    Toast.makeText(charge_cards_retrofit.this, R.string.paiddone, Toast.LENGTH_LONG).show();
                    showDialogCard();

                } else if (state.equals("Error")) {
                    String msg = response.body().getMessage();
                    // The exact trailing-space message signs the user out the same way the other
                    // callbacks do.
                    if (msg.equals("Invalied SecretKey ")) {
                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();
                        Intent intent = new Intent(charge_cards_retrofit.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(charge_cards_retrofit.this, msg, Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<PayCards> call, Throwable t) {
                Log.e("** err", t.toString());
                progress.HideProgressDialog();
                if (t instanceof SocketTimeoutException) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (t instanceof ServerError) {
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(charge_cards_retrofit.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Prints the card at index on the Printer singleton p, then schedules the next one. It returns
     * a status text for the paper or battery state.
     */
    private String printReciept2() {
        String date2,time2;
        try {
            // paper status: 0 = no paper, 1 = ok, 2 = error
            switch (p.getPaperStatus()) {
                case 0:
                    // Returning early here skips the scheduling at the end, so the remaining cards
                    // are not printed and progressPrint is not hidden by this method.
                    progress.Diaolg_erro(charge_cards_retrofit.this);
                    return "No paper";

                case 1:

                    // A failed voltage check also returns early, with the same effect on the
                    // remaining cards.
                    if (p.voltageCheck()) {
                        date2 = GetCurrentDate();
                        time2 = GetCurrentTime();
                        String x="";
                        String xx="";
                        // Receipt text depends on network_ID and valueCard. valueCard is a Double,
                        // so valueCard==5 unboxes and compares numerically, and 5.0 matches.
                        if (network_ID==1){
                            x="كارت فودافون";
                            if (valueCard==5){
                                xx= "لشحن رصيد   # كود الشحن *858* \n"+
                                        "لشحن 160 مكس صالحة لمدة 3 ايام \n"+
                                        "# كود الشحن *1*858* \n"+
                                        "لشحن 160 دقيقة صالحة لمدة 3 ايام \n"+
                                        "# كود الشحن *2*858* \n";
                            }else if (valueCard==10){
                                xx= "لشحن رصيد   # كود الشحن *858* \n"+
                                        "لشحن 450 مكس صالحة لمدة 3 ايام \n"+
                                        "# كود الشحن *1*858* \n"+
                                        "لشحن 450 دقيقة صالحة لمدة 3 ايام \n"+
                                        "# كود الشحن *2*858* \n";
                            }else {
                                xx = "للشحن اضغط : # كود الشحن *858* ";
                            }
                        } else if (network_ID==2){
                            x="كارت أورنج";
                            xx="للشحن اضغط : # كود الشحن *102# ";
                        }else if (network_ID==3){
                            x="كارت اتصالات";
                            if (valueCard==5){
                                xx= "لشحن رصيد   # كود الشحن *556* \n"+
                                        "لشحن 160 مكس صالحة لمدة 2 ايام \n"+
                                        "# كود الشحن *1*556* \n"+
                                        "لشحن 160 دقيقة صالحة لمدة 2 ايام \n"+
                                        "# كود الشحن *2*556* \n";
                            }else if (valueCard==7){
                                xx= "لشحن رصيد   # كود الشحن *556* \n"+
                                        "لشحن 300 مكس صالحة لمدة 7 ايام \n"+
                                        "# كود الشحن *1*556* \n"+
                                        "لشحن 300 دقيقة صالحة لمدة 7 ايام \n"+
                                        "# كود الشحن *2*556* \n";
                            }else if (valueCard==10){
                                xx= "لشحن رصيد   # كود الشحن *556* \n"+
                                        "لشحن 450 مكس صالحة لمدة 7 ايام \n"+
                                        "# كود الشحن *1*556* \n"+
                                        "لشحن 450 دقيقة صالحة لمدة 7 ايام \n"+
                                        "# كود الشحن *2*556* \n";
                            }else {
                                xx = "للشحن اضغط : # كود الشحن *556* ";
                            }
                        }else if (network_ID==4){
                            x="كارت  وي";
                            xx="للشحن اضغط : # كود الشحن *555* ";
                        }
                        // The receipt fields are reloaded from the list entry at index; amount
                        // stays the card value of the quote.
                        code=arrayListCounter.get(index).getChargeCode();
                        CRSN=arrayListCounter.get(index).getCardSerial();
                        OperationNumber=arrayListCounter.get(index).getOperationNumber();
                        totalAmount=arrayListCounter.get(index).getTotalAmount();
                        operationID=arrayListCounter.get(index).getOperationID();
                        // The logo is printed before the text, so it sits at the top of each
                        // receipt.
                        printPhoto(R.drawable.logo_machine);
                        p.printText("            " + x, true);
                        p.printText("رقم الكارت",true);
                        p.printText(code,2);
                        p.printText("رقم المسلسل : " + CRSN, true);
                        p.printText("قيمة الشحن : " + amount, true);
                        // operationID was built with String.valueOf, which gives the text "null"
                        // for a null object. Lines whose value is the text "null" are left out.
                        if (!operationID.equals("null")) {
                            p.printText("رقم الحركة : " + operationID, true);
                        }
                        if (!OperationNumber.equals("null")) {
                            p.printText("رقم العملية : " + OperationNumber, true);
                        }
                        p.printText("--------------------------------", true);
                        p.printText("الوقت                        " + time2, true);
                        p.printText("التاريخ                  " + date2, true);
                        p.printText("اسم المركز : " + centerName, true);
                        p.printText(xx, true);
                        p.printText("--------------------------------", true);
                        p.printText("             خدمة العملاء", true);
                        // Only the phone and site lines go through reverse; the Arabic lines are
                        // printed as they are.
                        p.printText("           " + reverse(Info.phone_print), true);
                        p.printText("         " + reverse("www.pay-service.example"), true);
                        p.printText("", true);
                        p.printText("", true);
                        p.printText("", true);
                    }else  return "Low baterry";
                    break;

                case 2:
                    progress.Diaolg_erro(charge_cards_retrofit.this);
                    return "Printing error";
            }
        } catch (Exception e) {
            // After an exception the method still reaches the scheduling below, so the next card
            // is still attempted.
            progress.Diaolg_erro(charge_cards_retrofit.this);
            Log.e("**err", e.toString());
        }
        // Prints the remaining cards one at a time. It posts the next card 5 seconds later, which
        // moves index on and calls this again, so the screen is not blocked meanwhile. After the
        // last entry it hides progressPrint and opens Result. index is a field and is never reset
        // here, so a second print press starts from wherever the last run stopped.
        if (index<arrayListCounter.size()-1){
            // With three cards, index 0 prints at once, index 1 about 5 seconds later and index 2
            // about 10 seconds later; the call for index 2 then opens Result.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    index+=1;
                    printReciept2();
                }
            }, 5000);
        }else {
            progressPrint.HideProgressDialog();
            // Result gets keyR "2", the network and the spinner position.
            Intent intent = new Intent(charge_cards_retrofit.this, Result.class);
            intent.putExtra("keyR", "2");
            intent.putExtra("typeR", network_ID);
            intent.putExtra("SpinnerPosition",SpinnerPosition);
            startActivity(intent);
        }
        return "success";
    }

    /**
     * Lists paired Bluetooth devices whose names contain one of six markers, up to 10, and lets
     * the user pick one. Printing starts only when mHandler later gets the connected message.
     */
    public void printProcess() {
        progress.ShowProgressDialog(false);
        int i = 0;

        try {
            // The default adapter is null on a device without Bluetooth. The exception is caught,
            // and i stays 0, which leads to the no-devices dialog below.
            bAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = bAdapter.getBondedDevices();

            for (BluetoothDevice bluetoothDevice : devices) {
                bDevice = bluetoothDevice;
                address[i] = bDevice.getAddress();
                if (bDevice.getName().trim().contains("POS") || bDevice.getName().trim().contains("Razy") || bDevice.getName().trim().contains("T12") || bDevice.getName().trim().contains("RM") || bDevice.getName().trim().contains("TIII") || bDevice.getName().trim().contains("AB")) {
                    name[i] = bDevice.getName();
                    bD[i] = bDevice;
                    i++;
                }
                // Stops at 10 because bD, name and address hold 10 entries each.
                if (i == 10) {
                    break;
                }
            }
        } catch (Exception e) {
            progress.Diaolg_erro(charge_cards_retrofit.this);
        }

        // With no matching device an info dialog is shown and the progress dialog hidden, so no
        // printer is created.
        if (i == 0) {
            Infodialog(getResources().getString(R.string.unableToFindPairedDevices));
            progress.HideProgressDialog();
            return;
        }
        dialogList = new String[i];
        for (int j = 0; j < i; j++) {
            dialogList[j] = name[j];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.pairedDevices));
        // Dismissing the chooser without picking hides the progress dialog, which would otherwise
        // stay on screen.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progress.HideProgressDialog();
            }
        });

        builder.setItems(dialogList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    if (name[which].contains("POS") || name[which].contains("Razy") || name[which].contains("T12") || name[which].contains("RM") || name[which].contains("TIII") || name[which].contains("AB")) {
                        // The printer reports its connection state to mHandler, so openConnection
                        // returns before connecting. The actual printing happens in mHandler's
                        // connected case.
                        mPrinter = new BluetoothPrinter(bD[which]);
                        mPrinter.setCurrentPrintType(PrinterType.TIII);
                        mPrinter.setEncoding("GBK");
                        mPrinter.setHandler(mHandler);// Register Sub-thread Processing Print Information Method
                        mPrinter.openConnection();// Click on ListItem to try to connect bluetooth
                    }
                } catch (Exception e) {
                    progress.HideProgressDialog();
                    progress.Diaolg_erro(charge_cards_retrofit.this);
                }
            }
        });

        alertDialog = builder.create();

        alertDialog.show();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its done button closes it and then
     * shows the error dialog from progressDialog.
     */
    public void Infodialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);

        builder.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                progress.Diaolg_erro(charge_cards_retrofit.this);
            }
        });

        // Create the AlertDialog object and show it
        alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 101: // connected
                    try {
                        Toast.makeText(charge_cards_retrofit.this, "تم الاتصال بالطابعة ", Toast.LENGTH_LONG).show();
                        // Prints every card in arrayListCounter in one pass over the connected
                        // printer, then posts the close to run 10 seconds later. This handler has
                        // no explicit looper, so it runs on the main thread, which is not held
                        // during those 10 seconds, so the UI stays responsive.
                        for (int i=0;i<arrayListCounter.size();i++){
                            // printReciept reads these fields rather than taking parameters, so
                            // they are reloaded before each call to print that card's own code,
                            // serial and numbers.
                            code=arrayListCounter.get(i).getChargeCode();
                            CRSN=arrayListCounter.get(i).getCardSerial();
                            OperationNumber=arrayListCounter.get(i).getOperationNumber();
                            operationID=arrayListCounter.get(i).getOperationID();
                            printReciept();
                        }
                        if (mPrinter != null) {
                            mPrinter.closeConnectionLater(10000);
                        }
                        // Clears every EditText in the window after printing.
                        findEdits((ViewGroup) getWindow().getDecorView());
                    } catch (Exception e) {
                        Infodialog(getResources().getString(R.string.errorFindPairedDevices));
                        progress.HideProgressDialog();
                    }
                    break;
                case 102: // connection failed
                    Toast.makeText(charge_cards_retrofit.this, "فشل الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A failed connection shows the error dialog and finishes this screen, so the
                    // user returns to the previous one.
                    progress.Diaolg_erro(charge_cards_retrofit.this);
                    finish();
                    progress.HideProgressDialog();
                    break;

                case 103: // connection lost
                    Toast.makeText(charge_cards_retrofit.this, "انقطع الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    // A lost connection opens Result with the same extras as the end of
                    // printReciept2.
                    Intent intent = new Intent(charge_cards_retrofit.this, Result.class);
                    intent.putExtra("keyR", "2");
                    intent.putExtra("typeR", network_ID);
                    intent.putExtra("SpinnerPosition",SpinnerPosition);
                    startActivity(intent);
                    progress.HideProgressDialog();
                    break;
                case 100: // connecting
                    Toast.makeText(charge_cards_retrofit.this, "جاري الاتصال بالطابعة", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Walks the view tree depth-first and empties the text of each EditText found. Nested groups
     * are handled by recursion.
     */
    public void findEdits(ViewGroup group) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                this.findEdits((ViewGroup) v);
            } else if (v instanceof EditText) {
                ((EditText) (v)).setText("");
            }
        }
    }

    /**
     * Draws one receipt for the card in code, CRSN, OperationNumber and operationID onto a canvas
     * and sends it as an image. When mPrinter is null nothing is drawn and it still returns
     * "success".
     */
    public String printReciept() {
        String x = "";
        String xx = "";
        String xxx = "";
        String xxxx = "";
        String xxxxx = "";
        String xxxxxx = "";
        String date2,time2;

        date2 = GetCurrentDate();
        time2 = GetCurrentTime();

        // xx to xxxxxx hold up to five instruction lines. Values 5 and 10, and 7 for network 3,
        // get the long form, while other values get a single line in xx.
        if (network_ID == 1) {
            x = "كارت فودافون";
            if (valueCard == 5) {
                xx = "*858*code#  " + "لشحن رصيد";
                xxx = "لشحن 160د قيقة لكل الشبكات صالحة";
                xxxx = "*858*1*code# " + "لمدة 3 ايام";
                xxxxx = "لشحن 160 فلكس صالحة لمدة 3 ايام";
                xxxxxx = "*858*2*code#";
            } else if (valueCard == 10) {
                xx = "*858*code# " + "لشحن رصيد";
                xxx = "لشحن 450دقيقة لكل الشبكات صالحة";
                xxxx = "*858*1*code# " + "لمدة 7 ايام";
                xxxxx = "لشحن 450 فلكس صالحة لمدة 7 ايام";
                xxxxxx = "*858*2*code#";
            } else
                xx = "*858*code# : " + "للشحن اضغط ";
        } else if (network_ID==2){
            x = "كارت أورنج";
            xx = "للشحن اضغط : # كود الشحن *102# ";
        }else if (network_ID==3){
            x = "كارت اتصالات";
            if (valueCard == 5) {
                xx = "*556*code# " + "لشحن رصيد";
                xxx = "لشحن 160 مكس صالحة لمدة 2 ايام";
                xxxx = "*556*1*code#";
                xxxxx = "لشحن 160 دقيقة صالحة لمدة 2 ايام";
                xxxxxx = "*556*2*code#";
            } else if (valueCard == 7) {
                xx = "*556*code# " + "لشحن رصيد";
                xxx = "لشحن 300 مكس صالحة لمدة 7 ايام";
                xxxx = "*556*1*code#";
                xxxxx = "لشحن 300 دقيقة صالحة لمدة 7 ايام";
                xxxxxx = "*556*2*code#";
            } else if (valueCard == 10) {
                xx = "*556*code# " + "لشحن رصيد";
                xxx = "لشحن 450 مكس صالحة لمدة 7 ايام";
                xxxx = "*556*1*code#";
                xxxxx = "لشحن 450 دقيقة صالحة لمدة 7 ايام";
                xxxxxx = "*556*2*code#";
            } else
                xx = "*556*code# : " + "للشحن اضغط ";
        }else if (network_ID==4){
            x = "كارت وي";
            xx = "للشحن اضغط : # كود الشحن *555* ";
        }
        Log.e("** pr1", "yes");

        // Check to see if the printer instance is created
        if (mPrinter != null) {
            Log.e("** pr2", "yes");
            // initialize the PrintGraphics instance
            pg = new PrintGraphics();
            // set the thermal paper width (in pixel)
            pg.initCanvas(576);
            // set the paint settings
            pg.initPaintImage();
            // The logo's x is the centre minus half the logo width, then halved. With width 576
            // and a 200-pixel logo: 288 - 100 = 188, then 94.
            int x1 = pg.getWidth() / 2;
            int Y = 0;
            int drawableId = R.drawable.logo_blutooth;
            Drawable drawable = getResources().getDrawable(R.drawable.logo_blutooth);
            int x11 = x1 - (drawable.getIntrinsicWidth() / 2);
            x11/=2;
            // Y starts below the logo. For a 100-pixel-high logo, 50 + 15 = 65, and adding 105
            // puts the header baseline at 170.
            Y = (drawable.getIntrinsicHeight() / 2);
            Y += 15;
            pg.drawImage(x11, 0, this, drawableId);
            Y += 105;
            pg.initPaint2();
            pg.drawText(110, Y, header);
            Y += 30;
            pg.initPaint2();
            pg.drawText(110, Y, x);

            Y += 50;
            pg.initPaint();
            // Labels are drawn toward the right and values at x 5, so each row reads right to
            // left.
            pg.drawText(295, Y, ph);

            Y += 45;
            pg.initPaint4();
            pg.drawText(5, Y, code);

            Y += 40;
            pg.initPaint();
            pg.drawText(5, Y, CRSN + "");
            pg.drawText(260, Y, "الرقم المسلسل");

            Y += 35;
            pg.drawText(5, Y, operationID + "");
            pg.drawText(260, Y, "رقم الحركة");

            Y += 35;
            pg.drawText(5, Y, OperationNumber + "");
            pg.drawText(260, Y, "رقم العملية");

            Y += 35;
            pg.drawText(5, Y, amount);
            pg.drawText(270, Y, valueCh);

            // Network 3 draws its five lines only for values 5, 7 and 10; otherwise xx is drawn on
            // the current row before Y moves. Network 1 first adds an extra 35-pixel gap.
            if (network_ID == 3) {
                if (valueCard == 5 || valueCard == 10 || valueCard == 7) {
                    Y += 35;
                    pg.drawText(50, Y, xx);

                    Y += 35;
                    pg.drawText(50, Y, xxx);

                    Y += 35;
                    pg.drawText(50, Y, xxxx);

                    Y += 35;
                    pg.drawText(50, Y, xxxxx);

                    Y += 35;
                    pg.drawText(50, Y, xxxxxx);
                } else {
                    pg.drawText(50, Y, xx);
                    Y += 35;
                }
            }
            else if (network_ID == 1) {
                Y += 35;
                if (valueCard == 5 || valueCard == 10) {
                    Y += 35;
                    pg.drawText(50, Y, xx);
                    Y += 35;
                    pg.drawText(50, Y, xxx);
                    Y += 35;
                    pg.drawText(50, Y, xxxx);
                    Y += 35;
                    pg.drawText(50, Y, xxxxx);
                    Y += 35;
                    pg.drawText(50, Y, xxxxxx);

                } else {
                    Y += 35;
                    pg.drawText(50, Y, xx);
                }
            } else {
                // Networks 2 and 4, and any other id, get one instruction line at x 100.
                Y += 35;
                pg.drawText(100, Y, xx);
            }
            Y += 35;
            pg.drawText(0, Y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            Y += 35;
            pg.initPaint();
            pg.drawText(5, Y, time2);
            pg.drawText(325, Y, time);
            Y += 35;
            pg.drawText(5, Y, date2);
            pg.drawText(320, Y, date);
            Y += 35;
            pg.drawText(5, Y, centerName);
            pg.drawText(250, Y, "اسم المركز : ");

            Y += 35;
            pg.drawText(0, Y, "- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -");
            Y += 35;
            pg.drawText(150, Y, "خدمة العملاء");

            Y += 35;
            Log.e("** ph",Info.phone_print);
            pg.drawText(120, Y, Info.phone_print);

            Y += 35;
            pg.drawText(85, Y, "www.pay-service.example");

            // The three empty rows add 105 pixels of blank space at the end of the image.
            Y += 35;
            pg.drawText(100, Y, "");

            Y += 35;
            pg.drawText(100, Y, "");

            Y += 35;
            pg.drawText(100, Y, "");

            // print the canvas to the bluetooth printer
            mPrinter.printImage(pg.getCanvasImage());
        }
        return "success";
    }

    /**
     * Reverses the bytes of the string in the default charset. For ASCII text, "abc" becomes
     * "cba".
     */
    public String reverse(String str) {
        byte[] strArray = str.getBytes();
        byte[] result = new byte[strArray.length];
        for (int i = 0; i < strArray.length; i++) {
            result[i] = strArray[strArray.length - i - 1];
        }
        return new String(result);
    }

    /**
     * @param resourcesId The resources id the photo in the xml
     */
    public void printPhoto(int resourcesId) {

        try {
            // A resource that cannot be decoded gives a null bitmap, which is only logged;
            // exceptions are also only logged, so the receipt goes on without the logo.
            Bitmap b = BitmapFactory.decodeResource(getResources(), resourcesId);

            if (b != null) {
                byte[] command = Utils.decodeBitmap(b);
                p.printImage(command, b.getWidth(), b.getHeight());
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    public String GetCurrentDate() {
        Date d=new Date();
        long time=d.getTime();
        // Locale.US keeps Western digits even though loadLanguage may set Arabic as the default
        // locale.
        SimpleDateFormat month_date = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return month_date.format(time);
    }

    public String GetCurrentTime() {
        Date d=new Date();
        long time=d.getTime();
        // 24-hour hours and minutes, e.g. "14:05", again with Western digits.
        SimpleDateFormat f=new SimpleDateFormat("HH:mm", Locale.US);
        return f.format(time);
    }


    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Language defaults to "ar" when none is stored; loadLanguage and the toolbar arrow both
        // depend on it.
        return preferences.getString("key_lang", "ar");
    }

    private void loadLanguage() {
        // Sets the process default locale and this screen's resource configuration, so strings and
        // layouts load in the stored language.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Skips characters until the first digit, then keeps digits, '.' and ',' (a comma becomes '.')
     * and stops at the next other character. "x 12,5 y" becomes "012.5", which is 12.5. Text with
     * no digit gives 0.0, and "1.2.3" makes parseDouble throw.
     */
    public static double getDoubleFromString(final String s) {
        if (TextUtils.isEmpty(s)) return 0.0;
        final int len = s.length();
        String result = "0";
        boolean found = false;
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (found) {
                if (!(Character.isDigit(c) || s.charAt(i) == '.' || c == ',')) break;
                if (c == ',') c = '.';
                result += c;
            } else {
                if (Character.isDigit(c)) {
                    result += c;
                    found = true;
                }
            }
        }
        return Double.parseDouble(result);
    }

    /**
     * Shows the bought cards from arrayListCounter with the network's cardType. Cancel goes to
     * Result, and print picks the path from the stored printer type.
     */
    private void showDialogCard() {
        diaogCard = new Dialog(charge_cards_retrofit.this);
        diaogCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        diaogCard.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        diaogCard.setContentView(R.layout.dialog_print_card);
        dialogCancel = diaogCard.findViewById(R.id.cancelDialog);
        recycleCardsPrint=diaogCard.findViewById(R.id.recycleCard);
        dialogPrintCard = diaogCard.findViewById(R.id.printCard);
        dialogCardType=diaogCard.findViewById(R.id.cardType);
        adapter_card_print=new adapter_card_print(charge_cards_retrofit.this,arrayListCounter);
        recycleCardsPrint.setLayoutManager(new LinearLayoutManager(charge_cards_retrofit.this));
        recycleCardsPrint.setAdapter(adapter_card_print);
        dialogCardType.setText(cardType);
        diaogCard.show();
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaogCard.dismiss();
                // This Result intent carries no SpinnerPosition extra, unlike the ones opened
                // after printing.
                Intent intent = new Intent(charge_cards_retrofit.this, Result.class);
                intent.putExtra("keyR", "2");
                intent.putExtra("typeR", network_ID);
                Log.e("** keey",network_ID+"");
                startActivity(intent);

            }
        });
        dialogPrintCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "wireless" prints through printReciept2 starting from the current index.
                // "bluetooth" opens the device chooser, and any other stored value does nothing.
                if (type.equals("wireless")){
                    progressPrint.ShowProgressDialog(true);
                    String result=printReciept2();
                }else if (type.equals("bluetooth")){
                    printProcess();
                }
            }
        });

    }
}
