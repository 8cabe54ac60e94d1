/*
 * Shows a screen whose toolbar navigation icon returns to Home. onCreateView applies the saved
 * language before inflating. init then binds the toolbar, creates a progress dialog and a Volley
 * queue, and reads the stored token and user ID. onClick attaches the navigation listener. It must
 * follow init because it uses the toolbar field that init assigns.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;
import com.quariro.amany.target.model.progressDialog;

import java.util.Locale;

public class frg_payCompanyInvoices extends Fragment
{
    Toolbar toolbar;
    RequestQueue requestQueue;
    Locale locale;
    String token, userID;
    progressDialog progressDialog;
    SharedPreferences preferences;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Runs before inflation so the layout resolves against the saved locale.
        loadLanguage();
        View view = inflater.inflate(R.layout.frg_paycompanyinvoices, container, false);
        init(view);
        onClick();
        return view;
    }
    private void init(View view)
    {
        toolbar = (Toolbar)view.findViewById(R.id.toolbar_companyInvoices);
        preferences = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        progressDialog = new progressDialog(getActivity());
        // Each call to init builds a new Volley request queue on the activity context.
        requestQueue = Volley.newRequestQueue(getActivity());
        // Absent keys read as "0".
        token = preferences.getString("usertoken", "0");
        userID = preferences.getString("userid", "0");
        //resources
        if(getLangCode().equals("en")){toolbar.setNavigationIcon(R.drawable.left__arrow);}
        else if (getLangCode().equals("ar")){toolbar.setNavigationIcon(R.drawable.right__arrow);}
    }
    private void loadLanguage()
    {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Locale.setDefault changes the process-wide default, while updateConfiguration changes
        // the resources reached through this fragment's context.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    private String getLangCode()
    {
        SharedPreferences prefs = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        String langCode =prefs.getString("key_lang", "ar");
        // Logs the code at error level on every call, which happens in loadLanguage and once or
        // twice in init.
        Log.e("**code", langCode);
        return langCode;
    }
    private void onClick()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent i = new Intent(getActivity(), Home.class);
                // Home is started with clear-top and clear-task flags instead of popping this
                // fragment.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
    }
}
