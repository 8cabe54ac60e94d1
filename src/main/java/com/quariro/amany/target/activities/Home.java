package com.quariro.amany.target.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.adapter.adapter_recycle_home;
import com.quariro.amany.target.model.HomeModel;
import com.quariro.amany.target.model.api;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The main screen: the agent's name and credit, and the grid of payment categories.
 */
public class Home extends AppCompatActivity implements adapter_recycle_home.Click_Item {

    ArrayList<HomeModel> categories = new ArrayList<>();
    ArrayList<Class<?>> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLanguage();
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        toolbar.setTitle(R.string.app_name);

        SharedPreferences preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        ((TextView) findViewById(R.id.home_name)).setText(preferences.getString("userName", ""));
        new api(this).getCredit(preferences.getString("userid", "0"), preferences.getString("usertoken", "0"),
                (TextView) findViewById(R.id.home_credit));

        RecyclerView recyclerView = findViewById(R.id.recycle_home);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter_recycle_home adapter = new adapter_recycle_home(this, categories, 3);
        adapter.setlistner(this);
        recyclerView.setAdapter(adapter);
    }

    private void addCategory(int title, int drawable, Class<?> screen) {
        categories.add(new HomeModel(getResources().getString(title), drawable));
        screens.add(screen);
    }

    @Override
    public void click(String s, int po) {
        startActivity(new Intent(this, screens.get(po)));
    }

    private void loadLanguage() {
        Locale locale = new Locale(getSharedPreferences("lang", Context.MODE_PRIVATE).getString("key_lang", "ar"));
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
