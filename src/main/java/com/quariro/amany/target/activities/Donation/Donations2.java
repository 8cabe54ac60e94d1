/*
 * Shows the service providers available for donations, fetched from a backend with Volley, and
 * opens Donations2Enquiry for the one picked. onCreate applies the saved language first, then
 * binds the views, queues the list request when the device is online and checks the stored
 * privileges, which may hide the list. The response fills a RecyclerView through
 * adapter_serviceProvider, which calls back into moveDonation. Failures hide the progress layout
 * and show a toast chosen by the error type. The toolbar's navigation icon follows the language
 * and leads back to Home.
 */
package com.quariro.amany.target.activities.Donation;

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
import com.quariro.amany.target.adapter.adapter_serviceProvider;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.ServiceProvider;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Donations2 extends AppCompatActivity implements adapter_serviceProvider.clickItem {


    RecyclerView recyclerDonation;
    Toolbar toolbar;
    LinearLayout linProgressDonation;
    RequestQueue requestQueue;
    SharedPreferences preferences;
    /**
     * Both values come from the userinfo preferences and default to the string "0" when absent.
     * Both are placed in the request URL path.
     */
    String userID,token;
    ArrayList<ServiceProvider> serviceProviderArrayList;
    adapter_serviceProvider adapter_serviceProvider;


    Locale locale;
    progressDialog progressDialog;
    /**
     * These are scratch values for privilege(): the looked-up flag and the digits of the current
     * privilege entry. They are overwritten on each loop pass.
     */
    String Turn;
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set before setContentView so the inflated layout and string resources use
        // the chosen language.
        loadLanguage();
        setContentView(R.layout.activity_donations2);
        init();
        onClick();
    }

    private void init() {
        recyclerDonation = (RecyclerView) findViewById(R.id.recycleDonation2);
        toolbar = (Toolbar) findViewById(R.id.toolbar_donation2);
        linProgressDonation = (LinearLayout) findViewById(R.id.linProgressDonation);
        assign();
    }

    private void assign() {

        requestQueue = Volley.newRequestQueue(this);
        progressDialog = new progressDialog(this);
        preferences = getSharedPreferences("userinfo" , MODE_PRIVATE);
        token = preferences.getString("usertoken" , "0");
        userID = preferences.getString("userid" , "0");

        // Only the code "en" gets the left arrow. "ar", which is the default, and any other code
        // get the right arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // With no connection no request is queued, so the progress layout stays visible unless
        // privilege() hides it.
        if (AppStatus.getInstance(this.getApplicationContext()).isOnline()) {

            getServiceProvider();

        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }

        // This runs right after the request is queued and before its response arrives. The
        // response handler never sets the RecyclerView back to visible, so a hide done here holds.
        privilege();



    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Donations2.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Walks the stored privilege entries. For each entry, the flag comes from
     * progressDialog.getString(entry) and the ID is the entry with every non-digit stripped, so
     * "x183y" yields "183". When the ID is 183 and the flag is the exact string "false", the list
     * and progress layout are hidden and a not-available toast is shown. The entries come from a
     * Set, so their order is not fixed, but any matching false entry hides the list.
     */
    private void privilege(){
        //get preferences
        ArrayList<String> turnprivile = getListFromPreference();
        int forsize = turnprivile.size();
        for(int i=0;i<forsize;i++){


                Turn = progressDialog.getString(turnprivile.get(i));
                serviceID = turnprivile.get(i).replaceAll("[^0-9]", "");

                if (serviceID.equals("183")) {
                    if (Turn.equals("false")) {
                        recyclerDonation.setVisibility(View.GONE);
                        linProgressDonation.setVisibility(View.GONE);
                        Toast.makeText(this, this.getResources().getString(R.string.notAvaliable), Toast.LENGTH_LONG).show();
                    }

                }

        }
    }

    private void loadLanguage() {

        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        return sharedPreferences.getString("key_lang", "ar");
    }

    /**
     * The adapter calls this. The first argument is sent as the ServiceProviderID extra and the
     * second as ServiceProviderName, and the launch intent carries the CLEAR_TOP and CLEAR_TASK
     * flags.
     */
    @Override
    public void moveDonation(String serviceID, String servicePrviderId) {

        Intent intent = new Intent(Donations2.this,Donations2Enquiry.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ServiceProviderID",serviceID);
        intent.putExtra("ServiceProviderName",servicePrviderId);
        startActivity(intent);
    }

    private void getServiceProvider() {

        String url = "https://www.service-backend.example/api/InqueryMobServices/DonationsList/"+token+"/"+userID;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    // Only an exact "Success" value fills the list; any other value shows the
                    // server's Message text.
                    if(response.getString("Response").equals("Success")){

                        JSONArray jsonArray = response.getJSONArray("List");


                        // A fresh list and adapter are built on each successful response,
                        // replacing any earlier ones.
                        serviceProviderArrayList = new ArrayList<>();

                        for(int i=0; i<jsonArray.length();i++){

                            ServiceProvider serviceProvider = new ServiceProvider();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            serviceProvider.setName(jsonObject.getString("Name"));
                            serviceProvider.setServicePrviderId(jsonObject.getString("ServicePrviderId"));
                            serviceProviderArrayList.add(serviceProvider);
                        }

                        adapter_serviceProvider = new adapter_serviceProvider(serviceProviderArrayList,Donations2.this);
                        recyclerDonation.setLayoutManager(new LinearLayoutManager(Donations2.this));
                        recyclerDonation.setAdapter(adapter_serviceProvider);
                        linProgressDonation.setVisibility(View.GONE);

                    }else{
                        linProgressDonation.setVisibility(View.GONE);
                        Toast.makeText(Donations2.this,response.getString("Message"),Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    // A missing key such as Response, List, Name or ServicePrviderId ends up here
                    // without a toast. When that happens before the progress layout is hidden, the
                    // layout stays visible.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                linProgressDonation.setVisibility(View.GONE);
                Log.e("** err types",error.toString());
                // Classes are compared exactly, so only a TimeoutError or a ServerError itself
                // gets its own message. Subclasses and every other error get the generic try-again
                // text.
                if(error.getClass().equals(TimeoutError.class)){
                    Toast.makeText(Donations2.this, getResources().getString(R.string.notConnect),Toast.LENGTH_LONG).show();
                }else if(error.getClass().equals(ServerError.class)){
                    Toast.makeText(Donations2.this, getResources().getString(R.string.err_try),Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(Donations2.this, getResources().getString(R.string.try_again),Toast.LENGTH_LONG).show();
                }


            }
        });

        // The request is sent asynchronously, and both listeners run later on the main thread
        // through Volley's default delivery.
        requestQueue.add(jsonObjectRequest);
    }



    /**
     * Returns the arr_priviliage string set from pref_privilage as a list, or an empty list when
     * nothing is stored, so callers can loop without a null check.
     */
    public ArrayList<String> getListFromPreference() {

        ArrayList<String> listFromPreference = new ArrayList<>();

        SharedPreferences mPrefs = getSharedPreferences("pref_privilage", MODE_PRIVATE);

        Set<String> listOfServicesSharedPref = mPrefs.getStringSet("arr_priviliage", null);
        listFromPreference.clear();

        if (listOfServicesSharedPref != null) {
            listFromPreference = new ArrayList<>(listOfServicesSharedPref);
        }
        return listFromPreference;

    }
}
