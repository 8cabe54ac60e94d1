/*
 * Shows the support tickets a user opened within a date range, fetched from a web service.
 * onCreate applies the saved language, reads the user id, token and dates from the launching
 * Intent, sets up the toolbar and a blocking spinner, then calls show_details. show_details
 * serializes the fields into one JSON object and sends that string as the body of a Volley POST
 * whose reply is a JSON array. The response listener either clears the stored session and opens
 * Login, shows a "no ticket" message, or fills the RecyclerView through ticket_adapter.
 */
package com.quariro.amany.target.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.adapter.ticket_adapter;
import com.quariro.amany.target.model.ticketModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showTickets extends AppCompatActivity {
    SharedPreferences preferences;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Copied from the launching Intent; a value is null when the launcher did not supply that
     * extra.
     */
    String userID, token, dateto, datefrom;
    Locale locale;
    RequestQueue requestQueue;

    com.quariro.amany.target.adapter.ticket_adapter ticket_adapter;
    ArrayList<ticketModel> ticket_array;
    RecyclerView ticket_rec;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate but still before setContentView, so the inflated layout uses
        // the stored locale.
        loadLanguage();
        setContentView(R.layout.activity_show_tickets);
        ///////////////////////////get data from intent/////////////////////
        userID = getIntent().getStringExtra("userID");
        token = getIntent().getStringExtra("token");
        dateto = getIntent().getStringExtra("dateto");
        datefrom = getIntent().getStringExtra("datefrom");
        // Must follow setContentView because init looks up the toolbar. It also creates the
        // ProgressDialog that the next lines configure.
        init();
        /////////show progress///
        progressDialog.setMessage(getResources().getString(R.string.wait));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable by the user; it is dismissed only from the listeners.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        show_details( userID,token, datefrom, dateto);


    }

    private void init(){
        toolbar=(Toolbar) findViewById(R.id.toolbar_showTi);
        progressDialog=new ProgressDialog(this);
        // "en" gets the left arrow; every other code, including the default "ar", gets the right
        // arrow.
        if(getLangCode().equals("en")){toolbar.setNavigationIcon(R.drawable.left__arrow);}
        else{toolbar.setNavigationIcon(R.drawable.right__arrow);}

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes activities above an existing Home rather than adding another
                // Home.
                Intent intent=new Intent(showTickets.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
    /////////////////////load lang///
    private void loadLanguage() {
        // Sets the stored code as the default locale and applies it to the resources configuration
        // used by later string lookups.
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode() {
        // Falls back to "ar" when "key_lang" was never saved.
        return getSharedPreferences("lang", MODE_PRIVATE).getString("key_lang", "ar");
    }
    //////////////////////////// get tickets data using volley///////////////////////////
    public void show_details(final String userID, final String token, final String datefrom, final String dateto){
        requestQueue = Volley.newRequestQueue(this);

        // Unlike the array body some services take, this body is a single JSON object; "usid" and
        // "tooken" are sent exactly as spelled.
        JSONObject jsonObject= new JSONObject();
        try {
            jsonObject.put("from", datefrom);
            jsonObject.put("to", dateto);
            jsonObject.put("usid", userID);
            jsonObject.put("tooken", token);
        } catch (JSONException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            Log.e("**err json",e.toString());}

        // Serialized once here and captured by the getBody override. Null fields were already
        // dropped by put, so a missing extra omits its key.
        final String mRequest = jsonObject.toString();

        // The constructor gets a null body; the getBody override below supplies the object string
        // instead. The JSON content type still comes from JsonRequest.
        JsonArrayRequest arrayRequest = new JsonArrayRequest(Request.Method.POST, "https://www.isp-portal.example//api/servicesapi/TicketsbyPerresult",
                null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // An empty array means no tickets in the range.
                    if (response.length() == 0) {
                        Toast.makeText(showTickets.this,
                                getResources().getString(R.string.no_ticket), Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    } else {
                        // A first element equal to the literal "tookeen not found" means the token
                        // was rejected. The stored token and id become "x" and credit becomes "0",
                        // and Login opens with the old task cleared.
                        if (response.getString(0).equals("tookeen not found")) {
                            preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
                            preferences.edit().putString("usertoken", "x").apply();
                            preferences.edit().putString("userid", "x").apply();
                            preferences.edit().putString("credit", "0").apply();
                            Intent intent=new Intent(showTickets.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            progressDialog.dismiss();

                        } else {
                                // Each element is read as an object with string fields Title, Des
                                // and Date. An element missing one of them throws JSONException in
                                // the inner try and is skipped without a message.
                                ticket_array = new ArrayList<ticketModel>(response.length());
                                for (int i = 0; i <= response.length(); i++) {
                                    try {
                                        ticketModel model = new ticketModel();
                                        JSONObject jsonObject = (JSONObject) response.get(i);
                                        model.setTitle(jsonObject.getString("Title"));
                                        model.setDescription(jsonObject.getString("Des"));
                                        model.setDate(jsonObject.getString("Date"));
                                        ticket_array.add(model);
                                    } catch (JSONException e) {
                                    }
                                }

                                // If no element could be read, the no_ticket message is shown
                                // instead of binding an empty list. For example, a reply of two
                                // objects that both lack "Des" ends here.
                                if (ticket_array.size()==0){
                                    Toast.makeText(showTickets.this,
                                            getResources().getString(R.string.no_ticket), Toast.LENGTH_SHORT).show();
                                }else {
                                    // A new adapter and a vertical LinearLayoutManager replace
                                    // whatever the RecyclerView showed before.
                                    ticket_rec = (RecyclerView) findViewById(R.id.ticket_rec);
                                    ticket_adapter = new ticket_adapter(showTickets.this, ticket_array);
                                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(showTickets.this, LinearLayoutManager.VERTICAL, false);
                                    ticket_rec.setLayoutManager(layoutManager);
                                    ticket_rec.setItemAnimator(new DefaultItemAnimator());
                                    ticket_rec.setAdapter(ticket_adapter);
                                }
                            // Dismissed after either branch above, once parsing is finished.
                            progressDialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    // Reached when element 0 cannot be read as a string.
                    e.printStackTrace();Log.e("**err",e.toString());
                    progressDialog.dismiss();
                }

            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("**err", error.toString());
                // The spinner is dismissed first, so the message shows over the unblocked screen.
                progressDialog.dismiss();
                // Exact class match: TimeoutError shows notConnect and ServerError shows err_try.
                // Subclasses such as ClientError, and every other error, show try_again.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(showTickets.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                }else if (error.getClass().equals(ServerError.class)){
                    Toast.makeText(showTickets.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(showTickets.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        })  {
            @Override
            public byte[] getBody() {
                // Sends the bytes of the object string built above in place of the null body given
                // to the constructor.
                return mRequest.getBytes();
            }
        };
        // No retry policy is set here, so Volley's DefaultRetryPolicy defaults decide the timeout
        // and retries.
        requestQueue.add(arrayRequest);

    }

}
