/*
 * Shows a list of universities fetched from a server and opens an inquiry screen for the one the
 * user picks. onCreate applies the stored language before inflating the layout. init then binds
 * the views, and assign picks the toolbar arrow and, when the device is online, shows the progress
 * layout and sends a GET request. The response's UniversityList array is turned into
 * UniversityModel objects and given to adapter_university. move, the adapter_university.clickItem
 * callback, forwards the id and name it receives to UniversityExpensesInquiry.
 */
package com.quariro.amany.target.activities.Eduction.UniversityExpenses;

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
import com.quariro.amany.target.activities.Eduction.CategoryEduction;
import com.quariro.amany.target.adapter.adapter_university;
import com.quariro.amany.target.model.AppStatus;
import com.quariro.amany.target.model.UniversityModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UniversityExpensesCategory extends AppCompatActivity implements adapter_university.clickItem {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayout layoutProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadLanguage runs before setContentView so that the inflated layout and its strings use
        // the stored locale rather than the previous one.
        loadLanguage();
        setContentView(R.layout.activity_university_expenses_category);
        // init binds the toolbar that onClick attaches a listener to, so init has to come first or
        // the toolbar would still be null.
        init();
        onClick();
    }

    private void init(){
        toolbar = findViewById(R.id.toolbar_expenses);
        recyclerView = findViewById(R.id.recycleUniversity);
        layoutProgress = findViewById(R.id.layoutProgress);

        assign();
    }

    private void assign(){

        // Only the exact code "en" gets the left arrow; any other stored value, including the
        // default "ar", gets the right arrow.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        // When offline, no request is sent and the list stays empty until the activity is created
        // again.
        if (AppStatus.getInstance(getApplicationContext()).isOnline()) {
            layoutProgress.setVisibility(View.VISIBLE);
            getUniversityList();
        } else {
            Toast.makeText(this, getResources().getString(R.string.notConnect_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation starts CategoryEduction explicitly instead of finishing this
                // activity.
                Intent intent = new Intent(UniversityExpensesCategory.this, CategoryEduction.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private void getUniversityList(){
        // A new RequestQueue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = "https://www.agent-portal.example//api/InqueryMobServices/University/GetList";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each element must carry the string fields Key, Value and SFID. A missing
                    // field throws JSONException, which is only logged, so no list is shown and
                    // the progress layout stays visible.
                    JSONArray jsonArray = response.getJSONArray("UniversityList");
                    ArrayList<UniversityModel> arrayList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        UniversityModel model = new UniversityModel();
                        model.setKey(jsonObject.getString("Key"));
                        model.setValue(jsonObject.getString("Value"));
                        model.setSFID(jsonObject.getString("SFID"));

                        arrayList.add(model);
                    }
                    // The adapter and layout manager are set only after the whole array parses. An
                    // empty array still yields an empty list and hides the progress layout.
                    adapter_university adapter = new adapter_university(UniversityExpensesCategory.this, arrayList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(UniversityExpensesCategory.this));
                    recyclerView.setAdapter(adapter);

                    layoutProgress.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("** err", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error types are matched by exact class, so a subclass of TimeoutError or
                // ServerError gets the generic try_again message.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.notConnect), Toast.LENGTH_LONG).show();
                } else if (error.getClass().equals(ServerError.class)) {
                    Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.err_try), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UniversityExpensesCategory.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                }
            }
        });

        requestQueue.add(jsonObjectRequest);
    }

    private void loadLanguage() {
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences sharedPreferences = getSharedPreferences("lang", MODE_PRIVATE);
        // Falls back to "ar" when no language has been saved under key_lang.
        return sharedPreferences.getString("key_lang", "ar");
    }

    @Override
    public void move(String id,String name) {
        // The id and name go out as the ServiceID and ServiceName extras, which
        // UniversityExpensesInquiry.assign reads back under the same keys.
        Intent intent  = new Intent(UniversityExpensesCategory.this, UniversityExpensesInquiry.class);
        intent.putExtra("ServiceID",id);
        intent.putExtra("ServiceName",name);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
