/*
 * Lets the agent look up a company invoice by phone number. Creating the view applies the saved
 * language, binds the views, reads the agent id and token from the "userinfo" preferences and
 * creates one request queue that every lookup reuses. Pressing the enquiry button checks
 * connectivity and that the phone field is not empty, then locks the field and POSTs the id, token
 * and phone as JSON. A successful reply opens CompanyInvoicesPay with four amounts and the phone,
 * an invalid-key reply clears the saved login and restarts at Login, and other replies or network
 * failures re-enable the field and show a message.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.quariro.amany.target.activities.CompanyInvoices.CompanyInvoicesPay;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.activities.Login;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class frg_CompanyInvoices extends Fragment {
    Toolbar toolbar;
    Button enquiry;
    EditText phone;
    SharedPreferences preferences;
    progressDialog progressDialog;
    String token,userID;
    Locale locale;
    /**
     * Created once in init, so every enquiry made from this view shares one queue.
     */
    RequestQueue requestQueue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applied before inflation so that the layout's strings come from the saved language.
        loadLanguage();
        View view=inflater.inflate(R.layout.frg_companyinvoices,container,false);
        // init must run before onClick, because the listeners use the toolbar, button and dialog
        // that init creates.
        init(view);
        onClick();
        return view;
    }

    private void init(View view) {
        toolbar=view.findViewById(R.id.toolbar_companyInvoices);
        phone=view.findViewById(R.id.phone_company);
        enquiry=view.findViewById(R.id.enquiry_invoice);

        preferences=getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
        progressDialog=new progressDialog(getActivity());
        requestQueue= Volley.newRequestQueue(getActivity());
        // "0" is the fallback when no login has been saved; it is sent as-is in the request body.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        // The left arrow is used for English and the right arrow for Arabic; any other code leaves
        // the toolbar without a navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        // This sets the default locale for the whole process, not only for this fragment.
        Locale.setDefault(locale);

        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        //for load language
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", getActivity().MODE_PRIVATE);
        // Arabic is used when no language has been saved; each call reads the preferences afresh.
        String code = preferences.getString("key_lang", "ar");
        Log.e("**code", code);
        return code;
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),Home.class);
                // Back opens Home through a new intent rather than popping the fragment.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so when offline the user sees the connection
                // toast even if the field is empty.
                if (AppStatus.getInstance(getActivity().getApplicationContext()).isOnline()) {
                    // Only an empty string is rejected; whitespace or any other text is sent
                    // unchanged.
                    if (phone.getText().toString().isEmpty()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_f), Toast.LENGTH_SHORT).show();
                    } else {
                        // The field stays locked while the request is in flight. Each failure path
                        // unlocks it, except a successful answer and an invalid key.
                        phone.setEnabled(false);
                        progressDialog.ShowProgressDialog(false);
                        getInovoice(phone.getText().toString());
                    }
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getInovoice(final String txt_phone){

        // AgentId, SecretKey and Phone form the POST body; JSONObject.put throws only for a null
        // name or a non-finite number, so with these String values the catch only logs.
        JSONObject object=new JSONObject();
        try {
            object.put("AgentId",userID);
            object.put("SecretKey",token);
            object.put("Phone",txt_phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.POST, "https://www.service-portal.example//api/CompanyInvoices/get", object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** repsonse", response.toString());
                try {
                    // All seven fields are read before the intent is built, so if any one is
                    // missing, getString throws and the catch re-enables the field without opening
                    // the payment screen.
                    if (response.getString("Response").equals("Success")) {
                        String AmountInServiceProvider = response.getString("AmountInServiceProvider");
                        String ServiceCost = response.getString("ServiceCost");
                        String Commission = response.getString("Commission");
                        String EndUserPay = response.getString("EndUserPay");
                        String WillBeDeducted = response.getString("WillBeDeducted");
                        String BalancePayable = response.getString("BalancePayable");
                        String LasttCredit = response.getString("LasttCredit");

                        // Four of the amounts and the looked-up phone are passed as String extras,
                        // under the JSON field names, with "phone" in lower case.
                        Intent intent=new Intent(getActivity(), CompanyInvoicesPay.class);
                        intent.putExtra("AmountInServiceProvider",AmountInServiceProvider);
                        intent.putExtra("ServiceCost",ServiceCost);
                        intent.putExtra("Commission",Commission);
                        intent.putExtra("EndUserPay",EndUserPay);
                        intent.putExtra("phone",txt_phone);
                        startActivity(intent);
                        progressDialog.HideProgressDialog();

                    } else {
                        // Only this exact message ends the session; any other reply that is not
                        // "Success", whatever its Response value, is shown as a toast, and a
                        // missing Message key goes to the catch.
                        if (response.getString("Message").equals("Invalied SecretKey")){
                            progressDialog.HideProgressDialog();
                            preferences=getActivity().getSharedPreferences("userinfo",getActivity().MODE_PRIVATE);
                            // The token and id are overwritten with "x" and the credit with "0" as
                            // logged-out values; each is written in its own apply.
                            preferences.edit().putString("usertoken","x").apply();
                            preferences.edit().putString("userid","x").apply();
                            preferences.edit().putString("credit","0").apply();

                            Intent intent=new Intent(getActivity(),Login.class);
                            // Starting Login in a fresh, cleared task removes the current screens,
                            // so Back cannot return to this lookup.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }else {
                            progressDialog.HideProgressDialog();
                            phone.setEnabled(true);
                            // The server's message is shown word for word, for the long duration.
                            Toast.makeText(getActivity(), response.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                    phone.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The field is re-enabled before the error type is examined, so it becomes usable
                // again whichever branch follows.
                phone.setEnabled(true);
                Log.e("** err api", error.toString());
                progressDialog.HideProgressDialog();
                // Classes are compared exactly, so subclasses of TimeoutError or ServerError fall
                // through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(getActivity(), getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });
        // This sets a 30-second timeout, and with a negative retry count Volley gives up after the
        // first failed attempt instead of resending the POST.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, -1, 0.0F));
        requestQueue.add(objectRequest);
    }
}
