/*
 * Lists the companies for one bill category and hands the chosen company to the enquiry screen.
 * assign reads the category ID and name from the launching intent and the user's token and ID from
 * preferences. When the device is online, getList then sends one GET request whose URL depends on
 * the category ID. The JSON reply is turned into Electricity models and shown through
 * adapter_elect, which calls moveDonation back when an item is tapped. billsID and billsName are
 * kept so they can be forwarded, letting the enquiry screen rebuild this one when it navigates
 * back.
 */
package com.quariro.amany.target.activities.GeneralFacilities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.quariro.amany.target.adapter.adapter_elect;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.Electricity;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralFacilitiesCompanies extends AppCompatActivity implements adapter_elect.clickItem {
    Toolbar toolbar;
    RecyclerView recyclerView;
    adapter_elect adapter_elect;
    /**
     * Rebuilt from scratch on each successful response, together with a new adapter.
     */
    ArrayList<Electricity> arrayListElect;

    /**
     * Loading indicator, hidden once the server answers with a status or the request fails.
     */
    LinearLayout linProgressElect;
    String token, userID, Turn, serviceID;
    SharedPreferences preferences;
    Locale locale;
    progressDialog p;
    /**
     * Category ID and name from the launching intent. Both are forwarded to the enquiry screen,
     * and the ID selects the endpoint in getList.
     */
    private String billsID = "";
    private String billsName = "";
    private TextView companyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_general_facilities_companies);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar_electricityBills);
        recyclerView = findViewById(R.id.recycleElect);
        linProgressElect = findViewById(R.id.linProgressElect);
        companyName = findViewById(R.id.companyName);
        assign();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the category menu with no extras, because that screen rebuilds itself
                // from preferences.
                Intent intent = new Intent(GeneralFacilitiesCompanies.this, GeneralFacilitiesCategory.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void assign() {
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        p = new progressDialog(this);
        // These extras are set both by the category screen and by the enquiry screen's back
        // navigation.
        billsID = getIntent().getStringExtra("billsID");
        billsName = getIntent().getStringExtra("billsName");
        companyName.setText(billsName);

        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Both default to "0" when not stored, and both are placed in the request path.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");

        // Without a connection only a toast is shown and no request is made, so the list stays
        // empty.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            getList();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadLanguage() {
        String language = getLangCode();
        locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

    public ArrayList<String> getListFromPreference() {
        SharedPreferences preferences = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        Set<String> set = preferences.getStringSet("arr_priviliage", null);
        ArrayList<String> editTextList = new ArrayList<>();
        if (set != null) {
            return new ArrayList<>(set);
        }
        return editTextList;
    }

    private void getList() {
        RequestQueue queue = Volley.newRequestQueue(this);

        String url = "";
        // ID 25 uses a dedicated electricity endpoint. IDs 232 and 234 share a generic endpoint
        // that carries the category ID in its path; for example, 234 gives
        // .../service/234/GetListOfBills/<token>/<userID>.
        if (billsID.equals("25")) {
            url = "https://www.billing-portal.example//api/InqueryMobServices/GetListOfElectricityBills/" + token + "/" + userID;
        } else if (billsID.equals("232") || billsID.equals("234")) {
            url = "https://www.billing-portal.example//api/InqueryMobServices/service/" + billsID + "/GetListOfBills/" + token + "/" + userID;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The reply must carry a "Response" field. Only the exact value "Success"
                    // leads to a list; anything else shows the server's "Message".
                    String confirm = response.getString("Response");
                    if (confirm.equals("Success")) {
                        JSONArray jsonArray = response.getJSONArray("List");
                        arrayListElect = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Electricity model = new Electricity();
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each item needs both ServiceName and ServiceId. A missing key
                            // throws, and parsing ends in the catch below without a list being
                            // shown.
                            String ServiceName = object.getString("ServiceName");
                            String serviceId = object.getString("ServiceId");
                            model.setServiceName(ServiceName);
                            model.setServiceId(serviceId);
                            arrayListElect.add(model);
                        }

                        adapter_elect = new adapter_elect(GeneralFacilitiesCompanies.this, arrayListElect);
                        // The layout manager is attached here, together with the adapter, rather
                        // than in init.
                        recyclerView.setLayoutManager(new LinearLayoutManager(GeneralFacilitiesCompanies.this));
                        recyclerView.setAdapter(adapter_elect);
                        linProgressElect.setVisibility(View.GONE);

                    } else {
                        linProgressElect.setVisibility(View.GONE);
                        String message = response.getString("Message");
                        Toast.makeText(GeneralFacilitiesCompanies.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linProgressElect.setVisibility(View.GONE);
                Log.e("** err types", error.toString());
                // Classes are compared exactly, so a subclass of TimeoutError or ServerError falls
                // through to the generic try-again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(GeneralFacilitiesCompanies.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Sets a 30-second timeout with a zero backoff multiplier. The negative retry count leaves
        // no retry attempts, so one failure goes straight to the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, -1, 0.0f));

        queue.add(jsonObjectRequest);
    }

    @Override
    public void moveDonation(String serviceID, String title) {
        Intent intent = new Intent(GeneralFacilitiesCompanies.this, GeneralFacilitiesEnquiry.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("title", title);
        intent.putExtra("serviceID", serviceID);
        intent.putExtra("billsID", billsID);
        intent.putExtra("billsName", billsName);
        startActivity(intent);
    }
}
