/*
 * Shows the mobile bill menu: five tappable rows and a toolbar back arrow, each passing the tap to
 * an itemClick listener the host supplies through setListener. onCreateView applies the saved
 * language, inflates the layout, and calls init, which binds the views and reads the stored user
 * id and token. It then wires the click handlers and hides rows whose service is switched off in
 * the stored privilege list.
 */
package com.quariro.amany.target.fragments.fragment_mobile_bill;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.api;
import com.quariro.amany.target.model.progressDialog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class frg_mobil_bill extends Fragment {


    progressDialog progressDialog;
    SharedPreferences preferences;
    Toolbar toolbar ;
    RelativeLayout vod_bill ,orange_bill , etislat_bill ,etislat_kh , we_bill;
    TextView t_credit;
    String token,userID,serviceID,Turn;
    String credit;
    com.quariro.amany.target.model.api api ;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs before inflation so the inflated view's strings and layout direction already follow
        // the saved language.
        loadLanguage();
        View mainView = inflater.inflate(R.layout.frg_mobile_bill,container,false);
        init(mainView);

        // Every handler calls itemClick without a null check, so setListener must be called before
        // the user can tap anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.backMain();
            }
        });
        vod_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Vodbill();
            }
        });
        orange_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Orangebill();
            }
        });
        etislat_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Etislatbill();
            }
        });
        etislat_kh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_Etislatkh();
            }
        });
        we_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClick.onItemClick_We();
            }
        });

       // hide option if user permission not exist
        ArrayList<String> arrPrivilege = getListFromPreference();
        // Each stored entry names a service by the digits inside it, and its flag is looked up
        // through progressDialog.getString. Only the exact text "false" hides a row; any other
        // value leaves the row visible.
        for (int i = 0; i < arrPrivilege.size(); i++){
            Turn = progressDialog.getString(arrPrivilege.get(i));
            // Strips every non-digit, so an entry such as "srv_71" yields "71". IDs are compared
            // as whole strings, so "71" and "7" never match each other.
            serviceID = arrPrivilege.get(i).replaceAll("[^0-9]","");
            // The branches are exclusive, so each entry hides at most one row. IDs other than 4,
            // 5, 6, 71 and 109 are ignored.
            if (serviceID.equals("4") && Turn.equals("false"))
                vod_bill.setVisibility(View.GONE);
            else if (serviceID.equals("5") && Turn.equals("false"))
                orange_bill.setVisibility(View.GONE);
            else if (serviceID.equals("6") && Turn.equals("false"))
                etislat_kh.setVisibility(View.GONE);
            else if (serviceID.equals("71") && Turn.equals("false"))
                etislat_bill.setVisibility(View.GONE);
            else if (serviceID.equals("109") && Turn.equals("false"))
                we_bill.setVisibility(View.GONE);
        }

        return  mainView;
    }


    private void init(View view){
        progressDialog = new progressDialog(getActivity());
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        t_credit = view.findViewById(R.id.creditUser);
        // Both fall back to "0" when the user info was never stored.
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        api = new api(getActivity());
        // Passes the credit TextView to api.getCredit along with the stored user id and token; the
        // returned string is kept in credit.
        credit = api.getCredit(userID, token,t_credit );
        vod_bill = view.findViewById(R.id.relative_vod_bill);
        orange_bill = view.findViewById(R.id.relative_orange_bill);
        etislat_bill = view.findViewById(R.id.frg_etislat_bill);
        etislat_kh= view.findViewById(R.id.frg_etislat_bill_kh);

        we_bill = view.findViewById(R.id.frg_we_bill);
        toolbar = view.findViewById(R.id.toolbar_mobileBills);
        // Only "en" gets the left arrow; every other code, including the default "ar", gets the
        // right arrow.
        if (getLangCode().equals("en")){
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        }else{
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

    }

    /**
     * Sets the JVM default locale and pushes it into the resources configuration, which affects
     * resource lookups made after this call.
     */
    private  void loadLanguage(){
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    private String getLangCode(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Defaults to "ar" when no language has been saved.
        return sharedPreferences.getString("key_lang","ar");
    }

    itemClick itemClick;
    public interface itemClick{
        void backMain();
        void onItemClick_Vodbill();
        void onItemClick_Orangebill();
        void onItemClick_Etislatbill();
        void onItemClick_Etislatkh();
        void onItemClick_We();
    }

    public void setListener(itemClick itemClick){
        this.itemClick = itemClick;
    }

    /**
     * Returns a fresh list copied from the "arr_priviliage" string set, or an empty list when the
     * set is absent, in which case the caller's loop does nothing. Element order follows the set's
     * iteration order, which is not defined.
     */
    public ArrayList<String> getListFromPreference()
    {
        SharedPreferences mmSharedPreferences = getActivity().getSharedPreferences("pref_privilage",
                Context.MODE_PRIVATE);

        Set<String> privilegeSet = mmSharedPreferences.getStringSet("arr_priviliage", null);
        ArrayList<String> tempList = new ArrayList<String>();

        if (privilegeSet != null) {
            tempList = new ArrayList(privilegeSet);
        }
        return tempList;
    }
}
