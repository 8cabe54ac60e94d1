/*
 * Screen where a signed-in user opens a support ticket with a title and details. onCreate applies
 * the stored language, init finds the views and calls assign to read the saved id and token, and
 * onclick wires the submit and back buttons. addTicket posts the fields with a fresh Volley queue.
 * The response listener either returns to Home on a saved status, clears the stored session and
 * opens Login when the server reports the token as unknown, or shows a failure toast.
 */
package com.quariro.amany.target.activities.SellerService;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTicket extends AppCompatActivity {

    Toolbar toolbar;
    Button add;
    /**
     * address feeds the ticket Title and description feeds Des.
     */
    EditText address, description;

    Locale locale;
    progressDialog progress;
    SharedPreferences preferences;
    /**
     * Read in assign from "userinfo" with "0" as the fallback; they are not re-read after the
     * token-failure branch overwrites the stored values.
     */
    String token, userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so resources resolve in the saved language when the layout
        // inflates.
        loadLanguage();

        setContentView(R.layout.activity_add_ticket);

        init();
        onclick();

    }

    private void init() {

        //Cast
        toolbar = findViewById(R.id.toolbar_newTicket);
        address = findViewById(R.id.title_ticket);
        description = findViewById(R.id.details_ticket);
        add = findViewById(R.id.addTicket);

        // Called after the views are found because assign sets the toolbar icon.
        assign();


    }

    private void assign() {

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        progress = new progressDialog(this);

        // "en" gets the left arrow; every other code, including the "ar" default, gets the right
        // arrow.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
    }

    private void onclick() {

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An offline tap shows notConnect without checking the fields.
                if (AppStatus.getInstance(getApplicationContext()).isOnline()) {

                    // Both fields must contain at least one character; whitespace-only text counts
                    // as filled.
                    if ((address.getText().toString().isEmpty()) ||
                            description.getText().toString().isEmpty()) {
                        Toast.makeText(AddTicket.this, getResources().getString(R.string.fill_all_f), Toast.LENGTH_LONG).show();
                    } else {

                        addTicket();

                    }
                } else {
                    Toast.makeText(AddTicket.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }

            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddTicket.this, Home.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing Home in the back stack and finishes
                // the screens above it, rather than stacking another Home.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        });

    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        String lang_code;
        SharedPreferences sharedpreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved.
        lang_code = sharedpreferences.getString("key_lang", "ar");
        return lang_code;
    }

    private void addTicket() {

        // Shown first; every branch of both listeners hides it.
        progress.ShowProgressDialog(true);

        // A new queue is built for each submission instead of being kept in a field.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        JSONObject object = new JSONObject();

        try {

            // Sent under the keys usid, tooken, Title and Des, spelled exactly as written here.
            object.put("usid", userID);
            object.put("tooken", token);
            object.put("Title", address.getText().toString());
            object.put("Des", description.getText().toString());


        } catch (JSONException e) {
            e.printStackTrace();
            progress.HideProgressDialog();
        }



        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.isp-service.example//api/servicesapi/addTicket",
                object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "status" key throws JSONException, which is caught below and only
                    // hides the dialog.
                    String res = response.getString("status");

                    // Only these two exact spellings count as success; any other casing falls to
                    // the failure toast.
                    if (res.equals("saved") ||
                            res.equals("Saved")) {

                        progress.HideProgressDialog();
                        Toast.makeText(AddTicket.this, getResources().getString(R.string.addTicket), Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent(AddTicket.this, Home.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                    }

                    else if (res.equals("tookeen not found")){

                        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                        // Each of these three edits is applied separately, so the three writes are
                        // committed one after another in the background.
                        preferences.edit().putString("usertoken", "x").apply();
                        preferences.edit().putString("userid", "x").apply();
                        preferences.edit().putString("credit", "0").apply();

                        Intent intent = new Intent(AddTicket.this, Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                        progress.HideProgressDialog();
                    }
                    else {
                        Toast.makeText(AddTicket.this, getResources().getString(R.string.failAdd), Toast.LENGTH_SHORT).show();
                        progress.HideProgressDialog();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.HideProgressDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden before branching, so the dialog closes whatever kind of error arrived.
                progress.HideProgressDialog();

                // An exact class match: only TimeoutError shows notConnect, only ServerError shows
                // err_try, and anything else shows try_again.
                if(error.getClass().equals(TimeoutError.class) ){
                    Toast.makeText(AddTicket.this , getResources().getString(R.string.notConnect) ,Toast.LENGTH_LONG).show();
                }
                else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(AddTicket.this , getResources().getString(R.string.err_try) ,Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(AddTicket.this , getResources().getString(R.string.try_again) ,Toast.LENGTH_LONG).show();
            }
        });

        // The response is not cached, so each tap sends a fresh request.
        objectRequest.setShouldCache(false);
        // A 20000 ms timeout; with max retries at -1, Volley gives up at the first timeout instead
        // of resending the POST.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 0));
        requestQueue.add(objectRequest);

    }

}
