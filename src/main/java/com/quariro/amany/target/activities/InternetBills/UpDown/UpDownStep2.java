/*
 * Shows the customer's name, phone and account from the incoming intent and turns the ArraySpeeds
 * JSON string into a list of Key/Value rows for adapter_promotion. The parsed array stays in a
 * field because the rows hold only Key and Value. When the adapter calls back clikPromo, the
 * promotion is found again by its Value and its remaining fields are sent on. The layout is
 * inflated only after loadLanguage has applied the saved language, and the toolbar arrow follows
 * that language's direction.
 */
package com.quariro.amany.target.activities.InternetBills.UpDown;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.InternetBills.Internet_bills_categories;
import com.quariro.amany.target.adapter.adapter_promotion;
import com.quariro.amany.target.model.SpeedModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of the upgrade/downgrade flow. It lists the promotions GetStep1 returned
 * ("ArraySpeeds"); each promotion is {Key, Value, SpeedValue, Adsl_Speed, Adsl_Limitation,
 * Adsl_Duration}, the last three arrays of {Key, Value}. The chosen promotion and its three lists
 * go on to UpDownStep3.
 */
public class UpDownStep2 extends AppCompatActivity implements adapter_promotion.clickPromotion {

    Toolbar toolbar;
    TextView textViewName, textViewPhone, textViewAccount;
    RecyclerView recyclerPromotions;
    String CustomerName, CustomerPhone, AccountNumber;
    /**
     * Kept after parsing so clikPromo can read SpeedValue and the three nested arrays, which the
     * SpeedModel rows do not carry; it stays null if ArraySpeeds cannot be parsed.
     */
    JSONArray arrayPromotions;
    /**
     * Rows shown by the adapter, one per promotion in array order; after a parse error it holds
     * only the rows read before the failure.
     */
    ArrayList<SpeedModel> arrayListPromotion;
    Locale locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout and its strings resolve in the saved
        // language.
        loadLanguage();
        setContentView(R.layout.activity_up_down_step2);
        init();
        onClick();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbarStep2);
        textViewName = findViewById(R.id.nameStep2);
        textViewPhone = findViewById(R.id.phoneStep2);
        textViewAccount = findViewById(R.id.accountStep2);
        recyclerPromotions = findViewById(R.id.recyclePromotion);
        assign();
    }

    private void assign() {
        // Arabic lays the screen out right to left, so its back arrow points right; every other
        // code gets the left arrow.
        if (getLangCode().equals("ar"))
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        // Called last, once the views are found, because it writes into them.
        getIntentData();
    }

    private void getIntentData() {
        CustomerName = getIntent().getStringExtra("CustomerName");
        CustomerPhone = getIntent().getStringExtra("CustomerPhone");
        AccountNumber = getIntent().getStringExtra("AccountNumber");
        textViewName.setText(CustomerName);
        textViewPhone.setText(CustomerPhone);
        textViewAccount.setText(AccountNumber);

        arrayListPromotion = new ArrayList<>();
        try {
            // Example: [{"Key":"k1","Value":"v1",...}] gives one row with key k1 and value v1; the
            // nested arrays are not read at this point.
            arrayPromotions = new JSONArray(getIntent().getStringExtra("ArraySpeeds"));
            for (int i = 0; i < arrayPromotions.length(); i++) {
                JSONObject promotion = arrayPromotions.getJSONObject(i);
                SpeedModel model = new SpeedModel();
                model.setKey(promotion.getString("Key"));
                model.setValue(promotion.getString("Value"));
                arrayListPromotion.add(model);
            }
        } catch (JSONException e) {
            // A malformed array or an entry without Key or Value ends the loop, and the adapter
            // below is still set up with whatever rows were read, possibly none.
            e.printStackTrace();
            Log.e("** err promotions", e.toString());
        }

        adapter_promotion adapter = new adapter_promotion(arrayListPromotion, this);
        // Registers this activity as the clickPromotion listener that receives clikPromo.
        adapter.setListener(this);
        recyclerPromotions.setLayoutManager(new LinearLayoutManager(this));
        recyclerPromotions.setAdapter(adapter);
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UpDownStep2.this, Internet_bills_categories.class);
                // Returns to the categories screen; CLEAR_TOP finishes the screens stacked above
                // it when it is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens step 3 with the tapped promotion; the arrays are passed on as JSON strings, the form
     * UpDownStep3 parses.
     */
    @Override
    public void clikPromo(String value, String key) {
        try {
            // The promotion is matched by Value, not by key or position, so if two promotions
            // share a Value, the first one in the array is sent on.
            for (int i = 0; i < arrayPromotions.length(); i++) {
                JSONObject promotion = arrayPromotions.getJSONObject(i);
                if (promotion.getString("Value").equals(value)) {
                    Intent intent = new Intent(UpDownStep2.this, UpDownStep3.class);
                    intent.putExtra("CustomerPhone", CustomerPhone);
                    intent.putExtra("CustomerName", CustomerName);
                    intent.putExtra("AccountNumber", AccountNumber);
                    // key and value come from the tapped row and go on unchanged; everything else
                    // is read from the matched JSON object.
                    intent.putExtra("keyPromotion", key);
                    intent.putExtra("valuePromotion", value);
                    intent.putExtra("speedValue", promotion.getString("SpeedValue"));
                    intent.putExtra("Adsl_Speed", promotion.getJSONArray("Adsl_Speed").toString());
                    intent.putExtra("Adsl_Limitation", promotion.getJSONArray("Adsl_Limitation").toString());
                    intent.putExtra("Adsl_Duration", promotion.getJSONArray("Adsl_Duration").toString());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // Stops at the first match; if no Value matches, the method does nothing.
                    return;
                }
            }
        } catch (JSONException e) {
            // A matched promotion missing SpeedValue or one of the arrays ends up here before
            // startActivity, so step 3 is not opened.
            e.printStackTrace();
            Log.e("** err promotion", e.toString());
        }
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        // Sets the default locale for the whole process, not only for this screen.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences preferences = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Arabic is the fallback when no language has been chosen.
        return preferences.getString("key_lang", "ar");
    }
}
