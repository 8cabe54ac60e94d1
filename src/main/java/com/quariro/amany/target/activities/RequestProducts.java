/*
 * Lists products from a remote API and lets the user order one. onCreate applies the language
 * saved in the "lang" preferences before inflating the layout. It then reads the agent id and
 * token from "userinfo" and, when online, posts them to the product list endpoint. A Success reply
 * is parsed into Product objects and shown through adapter_products, which calls sendRequest with
 * a product code. sendRequest posts the same credentials to the order endpoint for that code and
 * returns to Home on success; both requests share one Volley queue, a 20 second timeout without
 * retries and the same mapping of errors to toasts.
 */
package com.quariro.amany.target.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quariro.amany.target.adapter.adapter_products;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Product;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as adapter_products.InterfaceSendRequest, so a tap on the adapter's rows reaches the order
 * request through sendRequest.
 */
public class RequestProducts extends AppCompatActivity implements adapter_products.InterfaceSendRequest{

    /**
     * arrProduct and adapter_products are rebuilt on each successful list reply. token and userID
     * are filled in assign before any request reads them.
     */
    RecyclerView recyclerView ; ArrayList<Product> arrProduct ;
    adapter_products adapter_products ; Toolbar toolbar ;Locale locale;
    LinearLayout linProgress ;
    SharedPreferences preferences ; RequestQueue requestQueue ; progressDialog progressDialog ;
    String token , userID ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView, or the layout would be inflated with
        // the strings of the previous configuration.
        loadLanguage();
        setContentView(R.layout.activity_request_products);
        init();
        // onclick runs after init because it needs the toolbar found there.
        onclick();
    }

    private void init() {

        recyclerView = findViewById(R.id.recycleProduct);
        toolbar = findViewById(R.id.toolbar_product);
        linProgress = findViewById(R.id.linProgressProduct);

        // assign depends on the views found above: it sets the toolbar icon, and the list request
        // later uses recyclerView and linProgress.
        assign();
    }

    private void assign() {

        progressDialog = new progressDialog(this) ;
        requestQueue = Volley.newRequestQueue(this) ;

        // Only the exact code "en" gets the left arrow; any other code, including the default
        // "ar", gets the right arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);

        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        }

        preferences = getSharedPreferences("userinfo" , MODE_PRIVATE) ;
        // Missing entries fall back to "0", which is then sent unchanged as AgentId or SecretKey.
        token = preferences.getString("usertoken","0");
        userID = preferences.getString("userid","0");

        // When offline only a toast is shown. linProgress is hidden only in the request callbacks,
        // so in this case it stays visible.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()){
            getProducts();
        }else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();

        }

    }

    private void onclick() {

        // The navigation icon starts Home with the clear flags below instead of calling finish on
        // this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RequestProducts.this , Home.class) ;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }


    /**
     * Sets the locale both as the process default and in this activity's resources, so later
     * getString calls return the saved language.
     */
    private void loadLanguage() {

        locale = new Locale(getLangCode());

        Locale.setDefault(locale);

        Configuration configuration = new Configuration();

        configuration.locale = locale;

        getResources().updateConfiguration(configuration,getResources().getDisplayMetrics());
    }

    /**
     * The preference is read fresh on each call, so loadLanguage and assign see the same stored
     * value; with nothing stored the result is "ar".
     */
    private String getLangCode(){

        SharedPreferences preferences1 = getSharedPreferences("lang", MODE_PRIVATE);

        return preferences1.getString("key_lang", "ar");

    }

    private void getProducts(){

        JSONObject jsonObject = new JSONObject() ;

        try {
            jsonObject.put("AgentId" , userID);
            jsonObject.put("SecretKey" , token);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Volley delivers both listeners on the main thread, so they can update views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.provider-portal.example//api/Products/GetAll", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("** response product", response.toString());

                try {

                    // Only "Success" and "Error" are handled; any other Response value leaves the
                    // progress layout showing and lists nothing.
                    String res = response.getString("Response");
                    if (res.equals("Success")) {
                        JSONArray jsonArray = response.getJSONArray("Products");
                        arrProduct = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element must be an object with all five fields. A missing field
                            // throws JSONException, the catch below takes over, and the adapter is
                            // never set, so a partly parsed list is not shown.
                            JSONObject j = (JSONObject) jsonArray.get(i);
                            Product product = new Product();
                            product.setCode(j.getString("Code"));
                            product.setDescription(j.getString("Description"));
                            product.setName(j.getString("Name"));
                            product.setPrice(j.getString("Price"));
                            product.setImgUrl(j.getString("ImgUrl"));

                            arrProduct.add(product);

                        }


                        // The adapter is attached only after the whole array has been parsed; for
                        // example, a three element array shows three rows in one step.
                        adapter_products = new adapter_products(RequestProducts.this, arrProduct);

                        recyclerView.setLayoutManager(new LinearLayoutManager(RequestProducts.this));
                        recyclerView.setAdapter(adapter_products);
                        linProgress.setVisibility(View.GONE);
                    }
                    else if (res.equals("Error")){
                        linProgress.setVisibility(View.GONE);
                        Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("** err product", error.toString());
                linProgress.setVisibility(View.GONE);
                // Classes are compared exactly, so a subclass of TimeoutError or ServerError falls
                // through to the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();


                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


                }

            }
        });
        // Twenty second timeout with no retries, so a timed out request is not sent a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,-1, 0));
        requestQueue.add(jsonObjectRequest);

    }


    @Override
    public void sendRequest(String code) {
        // The progress dialog is shown before the request, and the callbacks below are what hide
        // it again.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()){
            progressDialog.ShowProgressDialog(false);
            sendRequestProduct(code);
        }else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void sendRequestProduct(String code){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("AgentId" , userID);
            jsonObject.put("SecretKey" , token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The code is inserted into the path as given; for example, code "12" yields
        // .../api/Product/12/Order.
        String url = "https://www.provider-portal.example//api/Product/"+ code + "/Order" ;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {
                    String res = response.getString("Response");
                    // Only Success and Error hide the dialog in this branch, and any other
                    // Response value keeps it shown. A JSONException from a missing field is
                    // caught below and hides it.
                    if (res.equals("Success")) {
                        progressDialog.HideProgressDialog();
                        Toast.makeText(RequestProducts.this, getResources().getString(R.string.sendReqSuccess), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(RequestProducts.this , Home.class) ;
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);


                    } else if (res.equals("Error")) {
                        Toast.makeText(RequestProducts.this, response.getString("Message"), Toast.LENGTH_LONG).show();
                        progressDialog.HideProgressDialog();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.HideProgressDialog();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("** err product", error.toString());
                // The dialog is hidden before the class checks, so every error type, including the
                // fallback, dismisses it before its toast.
                progressDialog.HideProgressDialog();

                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();


                } else if (error.getClass().equals(ServerError.class)) {

                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();


                } else {
                    Toast.makeText(RequestProducts.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();


                }
            }
        });
        // Uses the same timeout and no-retry policy as getProducts, so an order that times out is
        // not posted a second time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000,-1, 0));
        requestQueue.add(jsonObjectRequest);


    }

}
