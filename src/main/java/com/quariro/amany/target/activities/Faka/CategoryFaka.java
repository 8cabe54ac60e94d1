/*
 * Shows a menu of three charge cards, each opening its own charge screen, and hides any card that
 * the stored privilege list switches off. onCreate applies the saved language before inflating the
 * layout. init then finds the views and calls assign, which picks the back arrow by language and
 * runs the privilege check. Last, onClick wires each card and the toolbar arrow. Both the language
 * code and the privilege set are read from private SharedPreferences each time they are needed.
 */
package com.quariro.amany.target.activities.Faka;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class CategoryFaka extends AppCompatActivity {
    private CardView mardEtisalat;
    private CardView mardVod;
    private CardView orangeAhsnNas;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the resources of the saved
        // locale.
        loadLanguage();
        setContentView(R.layout.activity_category_faka);

        init();
        onClick();
    }

    private void init()
    {
        mardEtisalat = findViewById(R.id.mardEtislat);
        mardVod = findViewById(R.id.mardVod);
        orangeAhsnNas = findViewById(R.id.orangeAhsnNas);
        toolbar = findViewById(R.id.toolbar_charge_faka);

        // assign works on the views found above, so it must run only after these findViewById
        // calls.
        assign();
    }
    private void assign()
    {
        // Only "en" gets the left arrow; every other code, including the "ar" default, gets the
        // right one.
        if(getLangCode().equals("en"))
        {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }
        else
        {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        //------ check privilages -------------------//
        progressDialog p = new progressDialog(this);
        // Each entry is used both as a key for p.getString and as the source of a service id. A
        // card is only ever set GONE here and never shown again, so one "false" entry for its id
        // hides it. An empty list hides nothing.
        ArrayList<String> userPrivilage = getListFromPreference();
        for (int i = 0; i < userPrivilage.size(); i++) {
            String Turn = p.getString(userPrivilage.get(i));
            // Removes every non-digit and joins what is left, so an entry such as "a29b1" becomes
            // "291". Ids not tested below change nothing.
            String serviceID = userPrivilage.get(i).replaceAll("[^0-9]", "");
            if (serviceID.equals("291") && Turn.equals("false")) {
                mardVod.setVisibility(View.GONE);
            } else if (serviceID.equals("292") && Turn.equals("false")) {
                mardEtisalat.setVisibility(View.GONE);
            } else if (serviceID.equals("419") && Turn.equals("false")) {
                orangeAhsnNas.setVisibility(View.GONE);
            }
        }
    }
    private void onClick()
    {
        mardEtisalat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryFaka.this , ChargeEtisalatMard.class);
                // Each card and the back arrow start their target with CLEAR_TOP and CLEAR_TASK
                // set.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        mardVod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryFaka.this , ChargeVodafoneMard.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        orangeAhsnNas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryFaka.this , ChargeOrangeAhsnNas.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CategoryFaka.this,Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }
    /**
     * Sets both the default Locale and the resources configuration from the stored code. When none
     * is saved, getLangCode falls back to "ar".
     */
    private void  loadLanguage(){
        Locale locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale ;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    private String  getLangCode(){

        SharedPreferences preferences =getSharedPreferences("lang",Context.MODE_PRIVATE);
        return preferences.getString("key_lang","ar");
    }
    /**
     * Copies the stored string set into a new list, or returns an empty list when the key is
     * absent. Set order is unspecified, but the privilege loop only hides views, so order does not
     * change the result.
     */
    public ArrayList<String> getListFromPreference(){
        SharedPreferences mPrefs = getSharedPreferences("pref_privilage",Context.MODE_PRIVATE);
        Set<String> set = mPrefs.getStringSet("arr_priviliage",null);
        ArrayList<String> list = new ArrayList<>();
        if(set!=null){
            list = new ArrayList<>(set);
        }
        return list;
    }
}
