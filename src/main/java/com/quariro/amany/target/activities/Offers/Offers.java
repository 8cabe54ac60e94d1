/*
 * Fetches the current offers from the server for the signed-in agent and lists them, opening
 * OfferDetails for a tapped offer. assign reads the token and id from the "userinfo" preferences
 * and calls getSlider only when AppStatus reports the device online. getSlider posts the token and
 * id as JSON through Volley. The response callback builds offersModelArrayList and the adapter,
 * and Click later reads that same list by position.
 */
package com.quariro.amany.target.activities.Offers;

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
import com.quariro.amany.target.adapter.OffersAdapter;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.OffersModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends AppCompatActivity implements OffersAdapter.ClickOffer {
    Locale locale;
    Toolbar toolbar;
    String token, userID, userName;
    SharedPreferences preferences;
    /**
     * Rebuilt on every response and read by Click; it is the same list handed to OffersAdapter.
     */
    ArrayList<OffersModel> offersModelArrayList;
    LinearLayout linProgress, linNoOffer;
    OffersAdapter offersAdapter;
    RecyclerView recyclerOffers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_offers);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarOffers);
        linProgress = findViewById(R.id.linProgress);
        recyclerOffers = findViewById(R.id.OffersRecycle);
        linNoOffer = findViewById(R.id.linNoOffer);
        assign();
    }

    private void assign() {
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        userName = preferences.getString("userName", "0");
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }
        // Offline, only a toast is shown: no request is sent, so linProgress stays as the layout
        // set it.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getSlider();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_LONG).show();
        }
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Offers.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void getSlider() {
        RequestQueue rq = Volley.newRequestQueue(this);
        JSONObject ob = new JSONObject();
        try {
            // The body carries the stored token and user id, or "0" for each when none is saved.
            // If a put fails, the exception is only logged and the request still goes out with
            // whatever was added.
            ob.put("SecretKey", token);
            ob.put("AgentId", userID);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("** json err", e.toString());
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://www.isp-portal.example//api/Offers/GetAll", ob,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("** ResponseSlider", response.toString());
                            // The progress view is hidden and the list shown before parsing
                            // starts, so both change even if parsing fails.
                            linProgress.setVisibility(View.GONE);
                            recyclerOffers.setVisibility(View.VISIBLE);
                            offersModelArrayList = new ArrayList<>();
                            // Only a "Response" of "Success" fills the list; any other value
                            // leaves it empty, with no adapter set and linNoOffer untouched.
                            if (response.getString("Response").equals("Success")) {
                                JSONArray jsonArrayOffer = response.getJSONArray("Offers");
                                for (int i = 0; i < jsonArrayOffer.length(); i++) {
                                    OffersModel offersModel = new OffersModel();
                                    JSONObject jsonObject = jsonArrayOffer.getJSONObject(i);
                                    String TitleOffer = jsonObject.getString("Title");
                                    String ImageOffer = jsonObject.getString("ImgUrl");
                                    Log.e("** TitleSlider", TitleOffer);
                                    Log.e("** ImageSlider", ImageOffer);
                                    offersModel.setDetails(jsonObject.getString("Details"));
                                    // The server's ImgUrl is appended to a fixed photo base path,
                                    // so the stored image value is already a full address when it
                                    // reaches OfferDetails.
                                    offersModel.setImage("https://www.isp-portal.example//DepositsPhoto/"+ImageOffer);
                                    offersModel.setTitle(TitleOffer);
                                    offersModelArrayList.add(offersModel);
                                }
                                // An empty Offers array shows the no-offer layout; otherwise the
                                // adapter and a vertical layout manager are attached.
                                if (offersModelArrayList.size()==0) {
                                    linNoOffer.setVisibility(View.VISIBLE);
                                }else {
                                    offersAdapter = new OffersAdapter(Offers.this, offersModelArrayList);
                                    LinearLayoutManager linearLayourtManager = new LinearLayoutManager(Offers.this, LinearLayoutManager.VERTICAL, false);
                                    recyclerOffers.setLayoutManager(linearLayourtManager);
                                    recyclerOffers.setAdapter(offersAdapter);

                                    linNoOffer.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        linProgress.setVisibility(View.GONE);
                        recyclerOffers.setVisibility(View.VISIBLE);
                        Log.e("** err api version", error.toString());
                        // Classes are compared exactly, so a subclass of TimeoutError or
                        // ServerError falls through to the generic try-again message.
                        if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(Offers.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                        } else if (error.getClass().equals(ServerError.class)) {
                            Toast.makeText(Offers.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Offers.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Each call creates a new request queue and enqueues the request; Volley runs the
        // callbacks later on the main thread.
        rq.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Sets both the JVM default locale and the resource configuration, so strings fetched
        // later here, such as the toast messages, use the stored language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);

        return preferences.getString("key_lang", "ar");

    }

    /**
     * Callback of OffersAdapter.ClickOffer. The position indexes offersModelArrayList, the list
     * the adapter was created with, and the three extras use the keys that OfferDetails.assign
     * reads.
     */
    @Override
    public void Click(int position) {
        Intent intent = new Intent(this, OfferDetails.class);
        intent.putExtra("ImageUrl", offersModelArrayList.get(position).getImage());
        intent.putExtra("Title", offersModelArrayList.get(position).getTitle());
        intent.putExtra("Details", offersModelArrayList.get(position).getDetails());
        startActivity(intent);
    }
}
