/*
 * Collects a governorate dialling prefix and a landline number, fetches the priced packages for
 * that line, then requests an invoice for the chosen package and hands the amounts to AddGigatPay.
 * onCreate applies the saved language, inflates the layout and wires the views. The first button
 * stores gov and phone in fields and calls getDataPackages, whose success handler fills
 * packagesArrayList and reveals the package spinner and the add button. The add button reads the
 * package value by spinner selection and calls getInvoice. Both requests share one Volley queue
 * and the token and user id read from the "userinfo" preferences.
 */
package com.quariro.amany.target.activities.Gigat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.CustomSpinnerAdapter;
import com.quariro.amany.target.model.Packages;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form screen whose widgets move from a lookup stage to a package stage; the fields below carry
 * values between the click handlers and the response callbacks.
 */
public class AddGigatEnquiry extends AppCompatActivity {

    Toolbar toolbar;
    Spinner spinner_gov, spinner_type;
    ArrayList arr_gov;
    EditText edit_phone;
    Button btn_add, btn_choose_chargeType;
    /**
     * gov and phone are set by the package button and read when getDataPackages builds its URL;
     * token and userID fall back to "0" when no login has been stored. Turn and serviceID only
     * hold the current entry of the privilege loop in assign.
     */
    String phoneNum, gov, phone, shippingValue, token, userID, Turn, serviceID;
    SharedPreferences preferences;
    progressDialog progressDialog;
    RequestQueue requestQueue;
    CustomSpinnerAdapter spinnerGovAdapter, spinnerTypeAdapter;
    com.quariro.amany.target.model.progressDialog progressPackages;
    /**
     * Parallel lists filled in the same loop: entry i of arrStringPackages is the label shown in
     * spinner_type and entry i of packagesArrayList holds its value. Both stay null until the
     * first successful package response.
     */
    ArrayList<String> arrStringPackages;
    ArrayList<Packages> packagesArrayList;
    Locale locale;
    TextView texttypeCharge;
    LinearLayout layoutGigat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so that the inflated layout picks up
        // strings in the saved language.
        loadLanguage();
        setContentView(R.layout.activity_add_gigat_enquiry);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_addGigat);
        spinner_gov = findViewById(R.id.spinner_gov_gigat);
        spinner_type = findViewById(R.id.spinner_type);
        edit_phone = findViewById(R.id.tel_gigat);
        btn_add = findViewById(R.id.btn_gigat);
        layoutGigat = findViewById(R.id.layoutGigat);

        btn_choose_chargeType = findViewById(R.id.choose_chargeType);
        texttypeCharge = findViewById(R.id.texttypeCharge);

        assign();
    }



    private void assign() {
        progressDialog = new progressDialog(this);
        progressPackages = new progressDialog(this);
        requestQueue = Volley.newRequestQueue(AddGigatEnquiry.this);
        // Only "en" counts as left-to-right here; any other stored code, including the default
        // "ar", gets the right-pointing back arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // arr_gov must be filled before the adapter below is built from it.
        setDataGov();

        spinnerGovAdapter = new CustomSpinnerAdapter(AddGigatEnquiry.this, arr_gov);
        spinner_gov.setAdapter(spinnerGovAdapter);

        preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // hide the form when the privilege for service 35 is turned off
        ArrayList<String>i= getListFromPreference();
        // The list comes from an unordered set, but order does not matter because any matching
        // entry hides the layout; with no stored set the list is empty and the form stays visible.
        for (int k=0;k<i.size();k++) {

            // Reads the on/off value stored under this privilege key through
            // progressDialog.getString; only the exact string "false" hides the form.
            Turn = progressDialog.getString(i.get(k));
            // Strips every non-digit from the key, so a key such as "svc35" yields "35"; a key
            // with digits anywhere else would give a different id.
            serviceID=i.get(k).replaceAll("[^0-9]", "");
            if (serviceID.equals("35") && Turn.equals("false")) {
                layoutGigat.setVisibility(View.GONE);

            }
        }

    }

    private void onClick() {

        btn_choose_chargeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    // The prefix and phone are copied into fields here because getDataPackages
                    // reads them when it builds its request path.
                    gov = getPrefix(spinner_gov.getSelectedItem().toString());
                    phone = edit_phone.getText().toString();

                    progressPackages.ShowProgressDialog(false);
                    getDataPackages();
                }
                else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });


        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
                    if (edit_phone.getText().toString().isEmpty()) {
                        Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else if (spinner_type.getSelectedItemPosition() < 0) {
                        Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    } else {


                        // Stays disabled until a callback below re-enables it, so repeated taps do
                        // not queue several invoice requests.
                        btn_add.setClickable(false);
                        progressDialog.ShowProgressDialog(true);

                        // The selected item id is used as the index into packagesArrayList, which
                        // only lines up when the adapter reports each item's position as its id.
                        shippingValue = packagesArrayList.get(Integer.parseInt("" + spinner_type.getSelectedItemId())).getValue();
                        // getPrefix keeps only the leading digits of the chosen entry, so "2 -
                        // Cairo" with 12345678 entered becomes "02-12345678".
                        phoneNum = "0" + getPrefix(spinner_gov.getSelectedItem().toString()) + "-" + edit_phone.getText().toString();

                        Log.e("** shipping", shippingValue);
                        Log.e("** phone", phoneNum);

                        getInvoice(phoneNum, shippingValue);
                    }
                } else {
                    Toast.makeText(AddGigatEnquiry.this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to Home, clearing the activities above it rather than just finishing
                // this one.
                Intent i = new Intent(AddGigatEnquiry.this, Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }



    private void loadLanguage(){
        String language = getLangCode();
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /**
     * Falls back to "ar" when no language has been saved; read both by loadLanguage and by assign
     * for the arrow direction.
     */
    private String getLangCode() {
        SharedPreferences settings = getSharedPreferences("lang", MODE_PRIVATE);
        return settings.getString("key_lang","ar");
    }

    /**
     * Posts the agent credentials, service 35 and the formatted phone number as the JSON body,
     * while the package value travels in the query string.
     */
    private void getInvoice(final String phone, final String shippingValue) {
        JSONObject object = new JSONObject();
        try {
            object.put("AgentId", userID);
            object.put("SecretKey", token);
            object.put("ServiceId", "35");
            object.put("Phone", phone);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://api.agent-portal.example//api/v2/InqueryMobServices/GetInvoce?shhipping_val=" + shippingValue;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.e("** reponse", response.toString());
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        String Message = response.getString("Message");
                        String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        Boolean BalancePayable = response.getBoolean("BalancePayable");
                        // Only a payable balance moves on: the four amounts are forwarded as
                        // strings, along with the formatted phone, for AddGigatPay.
                        if (BalancePayable == true) {
                            btn_add.setClickable(true);
                            progressDialog.HideProgressDialog();
                            Intent i = new Intent(AddGigatEnquiry.this, AddGigatPay.class);
                            i.putExtra("AmountInServiceProvider", AmountInServiceProvider);
                            i.putExtra("ServiceCost", ServiceCost);
                            i.putExtra("Commission", Commission);
                            i.putExtra("EndUserPay", EndUserPay);
                            i.putExtra("phone", phone);
                            startActivity(i);
                        } else {
                            Toast.makeText(AddGigatEnquiry.this, Message, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn_add.setClickable(true);
                        }
                    } else if (Response.equals("Error")) {
                        String Message = response.getString("Message");
                        // The comparison is exact, including the trailing space, so any other
                        // wording of the message falls through to the toast branch.
                        if (Message.equals("Invalied SecretKey ")) {
                            // session expired: clear credentials and go back to login
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            // Overwriting the token and id with "x" makes later reads return that
                            // value rather than the "0" default, and the credit is reset to "0"
                            // before the login screen starts in a fresh task.
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent i1 = new Intent(AddGigatEnquiry.this, Login.class);
                            i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i1);
                        } else {
                            Toast.makeText(AddGigatEnquiry.this, Message, Toast.LENGTH_LONG).show();
                            progressDialog.HideProgressDialog();
                            btn_add.setClickable(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btn_add.setClickable(true);
                progressDialog.HideProgressDialog();
                // getClass().equals matches the exact class only, so subclasses of TimeoutError or
                // ServerError fall through to the generic message.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(AddGigatEnquiry.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();

                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(AddGigatEnquiry.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();

                }else{
                    Toast.makeText(AddGigatEnquiry.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();

                }
                Log.e("** err", error.toString());
            }
        });
        // 40 s timeout; with a negative retry count Volley reports the first failure without
        // retrying, so the zero backoff multiplier never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, -1, 0.0F));
        requestQueue.add(request);
    }

    /**
     * Each entry starts with its dialling prefix; getPrefix reads only those leading digits, so the
     * number must stay first in every label.
     */
    private void setDataGov() {
        // The order of the adds is the order shown in spinner_gov.
        arr_gov = new ArrayList<>();

        arr_gov.add("84 - Fayoum");
        arr_gov.add("2 - Cairo");
        arr_gov.add("18 - Badrasheen");
        arr_gov.add("86 - Menia");
        arr_gov.add("66 - Port Said");
        arr_gov.add("96 - Quina");
        arr_gov.add("95 - Luxor");
        arr_gov.add("92 - Wadi");
        arr_gov.add("69 - South");
        arr_gov.add("40 - Gharbia");
        arr_gov.add("3 - Alex");
        arr_gov.add("13 - Qaliobia");
        arr_gov.add("15 - El3sher Men Ramadan");
        arr_gov.add("62 - Suez");
        arr_gov.add("93 - souhag");
        arr_gov.add("82 - Beni Souif");
        arr_gov.add("65 - Red Sea");
        arr_gov.add("50 - Daqahlia");

        arr_gov.add("57 - Damietta");
        arr_gov.add("47 - Kafr El - Sheikh");
        arr_gov.add("88 - Assiut");
        arr_gov.add("97 - Aswan");
        arr_gov.add("64 - Ismalia");
        arr_gov.add("46 - Marsa Matrouh");
        arr_gov.add("48 - Menoufia");
        arr_gov.add("68 - North Sinai");
        arr_gov.add("45 - Behira");
        arr_gov.add("55 - Sharkia");
    }


    private void getDataPackages() {
        // Token, user id, prefix and phone are passed as path segments, so gov and phone must have
        // been set by the package button first.
        String typeUrl = "https://api.agent-portal.example//api/InqueryServices/GetTeDataPackages/" + token + "/" + userID + "/" + gov + "/" + phone;

        JsonObjectRequest request1 = new JsonObjectRequest(Request.Method.GET, typeUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String Response = response.getString("Response");
                    if (Response.equals("Success")) {
                        // An empty array still switches the form to the package stage, leaving the
                        // spinner with no item, so btn_add checks for a selection first.
                        JSONArray Packages = response.getJSONArray("Packages");
                        arrStringPackages = new ArrayList<>();
                        packagesArrayList = new ArrayList<>();
                        // Both lists are appended in the same iteration, so an index into one
                        // matches the other.
                        for (int i = 0; i < Packages.length(); i++) {
                            JSONObject jsonObject = Packages.getJSONObject(i);
                            Packages packages = new Packages();
                            packages.setName(jsonObject.getString("Name"));
                            packages.setValue(jsonObject.getString("value"));
                            arrStringPackages.add(jsonObject.getString("Name"));
                            packagesArrayList.add(packages);
                        }
                        spinnerTypeAdapter = new CustomSpinnerAdapter(AddGigatEnquiry.this, arrStringPackages);
                        spinner_type.setAdapter(spinnerTypeAdapter);
                        progressPackages.HideProgressDialog();


                          // Locking the governorate and phone inputs keeps the invoice, which
                          // rereads both widgets, consistent with the line the packages were
                          // fetched for; the lookup button is then replaced by the package spinner
                          // and the add button.
                          spinner_gov.setEnabled(false);
                edit_phone.setEnabled(false);
                spinner_type.setVisibility(View.VISIBLE);
                            btn_add.setVisibility(View.VISIBLE);
                btn_choose_chargeType.setVisibility(View.GONE);
                texttypeCharge.setVisibility(View.VISIBLE);

                        progressPackages.HideProgressDialog();
                    } else {
                        progressPackages.HideProgressDialog();
                        Toast.makeText(AddGigatEnquiry.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressPackages.HideProgressDialog();
                Log.e("** err types", error.toString());
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(AddGigatEnquiry.this,getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();

                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(AddGigatEnquiry.this,getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();

                }else{
                    Toast.makeText(AddGigatEnquiry.this,getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();

                }
            }
        });
        // Same no-retry policy as the invoice request, with a 10 s timeout.
        request1.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 0.0F));
        requestQueue.add(request1);
    }

    /**
     * Removes every run of non-digits, so "47 " becomes "47" and a string with no digits becomes
     * empty.
     */
    public static String getNum(String string) {
        return string.replaceAll("[^0-9]+", "");
    }

    /**
     * Keeps only what precedes the first hyphen, then its digits: "47 - Kafr El - Sheikh" splits
     * into "47 " and the rest, giving "47".
     */
    private static String getPrefix(String string) {
        return getNum(string.split("-", 2)[0]);
    }

    /**
     * Returns a new list copied from the stored privilege set, or an empty list when nothing was
     * saved, so callers can loop without a null check.
     */
    public ArrayList<String> getListFromPreference() {

        SharedPreferences settings = getSharedPreferences("pref_privilage", Context.MODE_PRIVATE);
        Set<String> set = settings.getStringSet("arr_priviliage", null);
        ArrayList<String> arrayList = new ArrayList<String>();
        if (set != null) {
            arrayList = new ArrayList<String>(set);
        }
        return arrayList;
    }
}
