/*
 * Lets the user pick Arabic or English and stores the choice under key_lang in the lang
 * preferences, which frg_daily_credit also reads. On creation it applies the saved language,
 * inflates the layout and checks the radio button that matches the stored code, which defaults to
 * Arabic. Tapping done saves the checked code and relaunches Home, where screens that load the
 * language on creation pick it up. The toolbar button relaunches Home without saving.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.R;
import com.quariro.amany.target.activities.Home;

import java.util.Locale;

public class frg_language extends Fragment {
    Toolbar toolbar;
    RadioGroup radioGroup;
    RadioButton arabic,english;
    Button done;
    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Must come before inflate so that the layout's strings come from the saved language.
        loadLanguage();

        View view = inflater.inflate(R.layout.frg_choose_language,container,false);
        String language = getActivity().getSharedPreferences("lang",Context.MODE_PRIVATE)
                .getString("key_lang","ar");
        toolbar = (Toolbar)view.findViewById(R.id.toolbar_chooseLang);
        radioGroup=(RadioGroup)view.findViewById(R.id.radioGroup);
        arabic = (RadioButton)view.findViewById(R.id.lang_arabic);
        english = (RadioButton)view.findViewById(R.id.lang_english);
        done= (Button)view.findViewById(R.id.done_chang_lang);

        // A stored code other than en or ar leaves both buttons as the layout defines them and
        // sets no navigation icon.
        if (language.equals("en")) {
            arabic.setChecked(false);
            english.setChecked(true);
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (language.equals("ar")){
            arabic.setChecked(true);
            english.setChecked(false);
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If no button is checked, getCheckedRadioButtonId returns -1, so nothing is saved
                // and no toast appears, but Home is still relaunched.
                int id = radioGroup.getCheckedRadioButtonId();
                switch (id){
                    case R.id.lang_english:
                        saveLanguage("en");
                        Toast.makeText(getActivity(), getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.lang_arabic:
                        saveLanguage("ar");
                        Toast.makeText(getActivity(), getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                        break;
                }
                Intent intent = new Intent(getActivity(),Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        return view;
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * Home and the next fragments read the new code immediately.
     */
    private void saveLanguage(String code){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("key_lang",code);
        editor.apply();
    }

    private void loadLanguage(){
        locale=new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    /**
     * Uses the same lookup and "ar" default as frg_daily_credit, so both screens agree when
     * nothing has been saved yet.
     */
    private String getLangCode(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return sharedPreferences.getString("key_lang","ar");

    }

}
