/*
 * Presents a menu of payment and wallet services, each opening a detail screen, some with string
 * extras for the target. Any service that the stored privilege list switches off is hidden.
 * onCreate applies the saved language before inflating the layout, and init finds the views and
 * picks the back arrow by language. onClick attaches every listener and only then runs the
 * privilege check. That check reads a string set from SharedPreferences and passes each entry
 * through progressDialog.getString; only a "false" result hides a view.
 */
package com.quariro.amany.target.activities.FinancialTransaction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class Financial_transactions_category extends AppCompatActivity  {
    Toolbar toolbar;
    TextView orange_mone, vodafone_cash, etislat_cash, activeOrangeMoney,payBankEgypt,fawry,machineAman;
    TextView bTechBill;
    /**
     * serviceID and Turn are written by the privilege loop in onClick, so afterwards they hold the
     * values of the last entry checked.
     */
    String serviceID;
    String Turn;
    progressDialog p;
    Locale locale ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the inflated layout uses the saved locale's
        // resources.
        loadLanguage();
        setContentView(R.layout.activity_financial_transactions_category);
        init();
        onClick();
    }
    private void init(){
        toolbar =(Toolbar)findViewById(R.id.toolbar_financial);
        orange_mone = (TextView) findViewById(R.id.orange_mone);
        vodafone_cash = (TextView) findViewById(R.id.vodafone_cash);
        etislat_cash = (TextView) findViewById(R.id.etisalt_cash);
        activeOrangeMoney = findViewById(R.id.active_orangeMoney);
        payBankEgypt = (TextView) findViewById(R.id.payBankEgypt);
        fawry = (TextView) findViewById(R.id.fawry);
        machineAman = (TextView) findViewById(R.id.machineAman);
        bTechBill = (TextView) findViewById(R.id.bTech);
        // Only "en" gets the left arrow; any other code, including the "ar" default, gets the
        // right one.
        if(getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }
    private void onClick(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Financial_transactions_category.this,Home.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        // The three wallet options all open Financial_transaction and differ only in their extras.
        // orange_mone, vodafone_cash and etislat_cash send keyFinancial "1", "2", "3" with
        // serviceID "73", "74", "75".
        orange_mone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Financial_transactions_category.this,Financial_transaction.class);
                i.putExtra("keyFinancial","1");
                i.putExtra("serviceID","73");
                startActivity(i);
            }
        });
        vodafone_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Financial_transactions_category.this,Financial_transaction.class);
                i.putExtra("keyFinancial","2");
                i.putExtra("serviceID","74");
                startActivity(i);
            }
        });

        etislat_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Financial_transactions_category.this,Financial_transaction.class);
                i.putExtra("keyFinancial","3");
                i.putExtra("serviceID","75");
                startActivity(i);
            }
        });

        activeOrangeMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the back arrow, these launches add no intent flags.
                Intent i = new Intent(Financial_transactions_category.this,ActiveOrangeMoney.class);
                startActivity(i);
            }
        });

        payBankEgypt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Financial_transactions_category.this,PayEgyptBank.class);
                startActivity(i);
            }
        });

        fawry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fawry and machineAman both open MachineCharge; the typeMachine extra, "fawry" or
                // "aman", tells them apart.
                Intent i = new Intent(Financial_transactions_category.this,MachineCharge.class);
                i.putExtra("typeMachine","fawry");
                startActivity(i);
            }
        });

        bTechBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Financial_transactions_category.this, BTechBill.class);
                startActivity(i);
            }
        });

        // machine aman

        machineAman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Financial_transactions_category.this,MachineCharge.class);
                i.putExtra("typeMachine","aman");
                startActivity(i);
            }
        });

        //------ check privilages ------/
        p = new progressDialog(this);
        // Runs after all listeners are attached, so a hidden view keeps its listener. The ids map
        // as follows: 73 orange_mone, 74 vodafone_cash, 75 etislat_cash, 77 activeOrangeMoney, 79
        // payBankEgypt, 164 fawry, 204 machineAman and 236 bTechBill. Any other id changes
        // nothing.
        ArrayList<String> userPrivilage = getListFromPreference();
        for (int i = 0; i < userPrivilage.size(); i++)
        {
             Turn = p.getString(userPrivilage.get(i));
             // Only the digits are kept and joined, so an entry like "x1y64" yields "164". An
             // entry with no digits yields an empty id that matches no branch.
             serviceID = userPrivilage.get(i).replaceAll("[^0-9]", "");
            // Views are only ever hidden here. One "false" entry for an id is enough to hide its
            // view, whatever the set order.
            if (serviceID.equals("73") && Turn.equals("false"))
            {
                orange_mone.setVisibility(View.GONE);
            } else if (serviceID.equals("74") && Turn.equals("false"))
            {
                vodafone_cash.setVisibility(View.GONE);
            } else if (serviceID.equals("75") && Turn.equals("false"))
            {
                etislat_cash.setVisibility(View.GONE);
            }else if (serviceID.equals("79") && Turn.equals("false"))
            {
                payBankEgypt.setVisibility(View.GONE);
            }else if (serviceID.equals("77") && Turn.equals("false"))
            {
                activeOrangeMoney.setVisibility(View.GONE);
            }else if (serviceID.equals("164") && Turn.equals("false"))
            {
                fawry.setVisibility(View.GONE);
            }else if (serviceID.equals("204") && Turn.equals("false"))
            {
                machineAman.setVisibility(View.GONE);
            }
            else if (serviceID.equals("236") && Turn.equals("false"))
            {
                bTechBill.setVisibility(View.GONE);
            }

        }
    }
    private void  loadLanguage(){
        // Sets both the default Locale and the resources configuration; the stored code defaults
        // to "ar".
        locale = new Locale(getLangCode());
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
     * Returns a copy of the stored set as a list, or an empty list when nothing is stored.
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
