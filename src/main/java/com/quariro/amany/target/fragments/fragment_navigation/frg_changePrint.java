/*
 * Lets the user choose between a bluetooth and a wireless printer and stores the choice under
 * "printerType" in the "printer_shared" preferences. init checks the radio button that matches the
 * stored value, using "wireless" when nothing is saved. Done stores the checked option and returns
 * to Home with the task cleared. The toolbar arrow returns to Home without saving.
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

public class frg_changePrint extends Fragment {

    RadioGroup radioGroup;
    RadioButton bluetooth, wireless;
    Toolbar toolbar;
    Button done;

    Locale locale;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //load language
        loadLanguage();

        // Inflated after loadLanguage so the layout picks up strings for the stored locale.
        View view = inflater.inflate(R.layout.frg_change_print, container, false);
        init(view);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns -1 when no button is checked; then neither branch saves or shows a
                // toast, but navigation to Home still happens.
                int index = radioGroup.getCheckedRadioButtonId();
                if (index == R.id.bluetooth_printer) {
                    savePrinterType("bluetooth");
                    Toast.makeText(getActivity(), getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                } else if (index == R.id.wirless_printer) {
                    savePrinterType("wireless");
                    Toast.makeText(getActivity(), getResources().getString(R.string.done_change), Toast.LENGTH_SHORT).show();
                }
                // Runs on every Done press, whether or not a type was saved.
                Intent intent = new Intent(getActivity(), Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        return view;
    }

    private void init(View view) {
        toolbar = view.findViewById(R.id.toolbar_chooseprinter);
        done = view.findViewById(R.id.done_choosePrinter);
        radioGroup = view.findViewById(R.id.radioGroupPrinter);
        bluetooth = view.findViewById(R.id.bluetooth_printer);
        wireless = view.findViewById(R.id.wirless_printer);

        // Left arrow for "en", right arrow for "ar"; other codes leave no navigation icon.
        if (getLangCode().equals("en")) {
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        } else if (getLangCode().equals("ar")) {
            toolbar.setNavigationIcon(R.drawable.right__arrow);
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        // Defaults to "wireless"; a stored value other than the two known types leaves both
        // buttons in their layout state.
        String type = preferences.getString("printerType", "wireless");
        if (type.equals("bluetooth")) {
            bluetooth.setChecked(true);
            wireless.setChecked(false);
        } else if (type.equals("wireless")) {
            wireless.setChecked(true);
            bluetooth.setChecked(false);
        }

    }

    private void savePrinterType(String type) {
        SharedPreferences preferences = getActivity().getSharedPreferences("printer_shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("printerType", type);
        // apply writes to disk in the background, but later getString calls in this process see
        // the new value at once.
        editor.apply();
    }

    private void loadLanguage() {
        locale = new Locale(getLangCode());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Defaults to "ar" when no language has been saved.
     */
    private String getLangCode() {
        SharedPreferences preferences = getActivity().getSharedPreferences("lang", Context.MODE_PRIVATE);
        return preferences.getString("key_lang", "ar");
    }

}
