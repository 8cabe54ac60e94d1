/*
 * Shows a grid of payment-service cards and routes each tap to the next screen with a fixed
 * service ID and a localized name. onCreate applies the stored language and inflates the layout.
 * init then binds the cards and toolbar and calls assign, which picks the back-arrow direction and
 * hides cards through getPrivilege; onClick wires the listeners afterwards. getPrivilege reads a
 * set of keys saved under "pref_privilage", looks each one up through progressDialog, and hides
 * the card with the matching ID when its state is "false". The vezeeta, fawryPay, edf3ly, wafrha,
 * linx and valU cards open EnquiryOnlinePayment directly; the others open
 * CategoryListOnlinePayment to fetch a sub-list first.
 */
package com.quariro.amany.target.activities.OnlinePayment;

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

public class CategoryOnlinePayment extends AppCompatActivity {
    /**
     * One field per card. Each is bound in init, given a listener in onClick, and may be hidden by
     * getPrivilege. The ID a card sends must equal the ID getPrivilege tests for that same card,
     * or a disabled service stays visible.
     */
    private CardView fawryPay, vezeeta, edf3ly, wafrha, linx, crossFire, concer, amazon, wolfteam, skype, googlePlay, xbox, playstation, itones, sony, microsoft, cashu, valU;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so card labels and every later getString call use the
        // stored language.
        loadLanguage();

        setContentView(R.layout.activity_category_online_payment);
        init();

        onClick();
    }


    private void init() {
        fawryPay = findViewById(R.id.fawryPay);
        // The field vezeeta binds the view whose ID is vezeta, and microsoft binds micrsoft.
        // Renaming must keep each findViewById pointing at the layout's actual ID, or the field is
        // null and the listener setup crashes.
        vezeeta = findViewById(R.id.vezeta);
        edf3ly = findViewById(R.id.edf3ly);
        wafrha = findViewById(R.id.wafrha);
        linx = findViewById(R.id.linx);
        crossFire = findViewById(R.id.crossFire);
        concer = findViewById(R.id.concer);
        amazon = findViewById(R.id.amazon);
        wolfteam = findViewById(R.id.wolfteam);
        skype = findViewById(R.id.skype);
        googlePlay = findViewById(R.id.googlePlay);

        xbox = findViewById(R.id.xbox);
        playstation = findViewById(R.id.playstation);
        itones = findViewById(R.id.itones);
        microsoft = findViewById(R.id.micrsoft);
        cashu = findViewById(R.id.cashu);
        sony = findViewById(R.id.sony);
        valU = findViewById(R.id.valU);

        toolbar = findViewById(R.id.toolbar_onlinePay);
        // Called last, after the toolbar and every card are bound, because assign sets the toolbar
        // icon and getPrivilege touches the cards.
        assign();
    }

    private void assign() {
        // English gets a left-pointing arrow. Every other code, including the default "ar", gets
        // the right-pointing one for right-to-left layout.
        if (getLangCode().equals("en"))
            toolbar.setNavigationIcon(R.drawable.left__arrow);
        else
            toolbar.setNavigationIcon(R.drawable.right__arrow);

        // Runs during init, before onClick. Cards hidden here still receive listeners, but a GONE
        // view cannot be tapped.
        getPrivilege();
    }

    private void onClick() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back starts Home with these flags instead of calling finish, so it navigates
                // forward to Home rather than popping this screen.
                Intent intent = new Intent(CategoryOnlinePayment.this, Home.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        vezeeta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Direct cards put only serviceID and serviceName, the same two extras
                // CategoryListOnlinePayment reads in its assign.
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // IDs are passed as strings, matching the string comparisons in getPrivilege.
                intent.putExtra("serviceID", "237");
                intent.putExtra("serviceName", getResources().getString(R.string.vezeeta));
                startActivity(intent);
            }
        });

        fawryPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The extras are put in a different order here than on the other cards, which has
                // no effect because only the keys matter.
                intent.putExtra("serviceName", getResources().getString(R.string.fawryPay));
                intent.putExtra("serviceID", "239");
                startActivity(intent);
            }
        });

        edf3ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "238");
                intent.putExtra("serviceName", getResources().getString(R.string.edf3ly));
                startActivity(intent);
            }
        });

        wafrha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "248");
                intent.putExtra("serviceName", getResources().getString(R.string.wafrhaCom));
                startActivity(intent);
            }
        });

        linx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "247");
                intent.putExtra("serviceName", getResources().getString(R.string.linx));
                startActivity(intent);
            }
        });


        crossFire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List cards go through CategoryListOnlinePayment. It appends this serviceID to
                // its request URL and forwards both extras, with the chosen row's key and value,
                // to EnquiryListOnlinePayment.
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "249");
                intent.putExtra("serviceName", getResources().getString(R.string.crossFire));
                startActivity(intent);
            }
        });

        wolfteam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "250");
                intent.putExtra("serviceName", getResources().getString(R.string.wolfteam));
                startActivity(intent);
            }
        });

        concer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "251");
                intent.putExtra("serviceName", getResources().getString(R.string.concer));
                startActivity(intent);
            }
        });

        amazon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "252");
                intent.putExtra("serviceName", getResources().getString(R.string.amazon));
                startActivity(intent);
            }
        });

        skype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "253");
                intent.putExtra("serviceName", getResources().getString(R.string.skype));
                startActivity(intent);
            }
        });

        googlePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "254");
                intent.putExtra("serviceName", getResources().getString(R.string.googlePlay));
                startActivity(intent);
            }
        });

        xbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "255");
                intent.putExtra("serviceName", getResources().getString(R.string.xbox));
                startActivity(intent);
            }
        });

        playstation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "256");
                intent.putExtra("serviceName", getResources().getString(R.string.playstation));
                startActivity(intent);
            }
        });

        itones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "257");
                intent.putExtra("serviceName", getResources().getString(R.string.itones));
                startActivity(intent);
            }
        });

        sony.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // IDs do not follow card order: sony sends "365", cashu "366" and microsoft "367".
                // getPrivilege uses the same pairing, so any change must be made in both places.
                intent.putExtra("serviceID", "365");
                intent.putExtra("serviceName", getResources().getString(R.string.sony));
                startActivity(intent);
            }
        });

        microsoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "367");
                intent.putExtra("serviceName", getResources().getString(R.string.microsoft));
                startActivity(intent);
            }
        });

        cashu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, CategoryListOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("serviceID", "366");
                intent.putExtra("serviceName", getResources().getString(R.string.cashU));
                startActivity(intent);
            }
        });


        valU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryOnlinePayment.this, EnquiryOnlinePayment.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // valU sends "364", the lowest of the 36x IDs, and goes straight to
                // EnquiryOnlinePayment like the first five cards.
                intent.putExtra("serviceID", "364");
                intent.putExtra("serviceName", getResources().getString(R.string.valU));
                startActivity(intent);
            }
        });
    }

    /**
     * For each stored key, progressDialog supplies two strings: a state compared with "false" and
     * a privilege ID compared with the card IDs. Example: a key yielding ID "252" and state
     * "false" sets amazon to GONE. State "true", or an ID matching no branch, leaves every card as
     * it is.
     */
    private void getPrivilege() {
        // Created only to reach its lookup methods; this method never shows it.
        progressDialog dialog = new progressDialog(this);
        // Empty when nothing is stored, so the loop does nothing and every card stays visible.
        ArrayList<String> serviceId = getListFromPreference();
        for (int i = 0; i < serviceId.size(); i++) {
            String serviceState = dialog.getString(serviceId.get(i));
            String privilegeId = dialog.getInt(serviceId.get(i));
            // The chain stops at the first matching branch, so one key hides at most one card.
            // Visibility is only ever set to GONE here, never back to VISIBLE, so the outcome does
            // not depend on key order.
            if (privilegeId.equals("237") && serviceState.equals("false"))
                vezeeta.setVisibility(View.GONE);
            else if (privilegeId.equals("239") && serviceState.equals("false"))
                fawryPay.setVisibility(View.GONE);
            else if (privilegeId.equals("238") && serviceState.equals("false"))
                edf3ly.setVisibility(View.GONE);
            else if (privilegeId.equals("248") && serviceState.equals("false"))
                wafrha.setVisibility(View.GONE);
            else if (privilegeId.equals("247") && serviceState.equals("false"))
                linx.setVisibility(View.GONE);
            else if (privilegeId.equals("249") && serviceState.equals("false"))
                crossFire.setVisibility(View.GONE);
            else if (privilegeId.equals("250") && serviceState.equals("false"))
                wolfteam.setVisibility(View.GONE);
            else if (privilegeId.equals("251") && serviceState.equals("false"))
                concer.setVisibility(View.GONE);
            else if (privilegeId.equals("252") && serviceState.equals("false"))
                amazon.setVisibility(View.GONE);
            else if (privilegeId.equals("253") && serviceState.equals("false"))
                skype.setVisibility(View.GONE);
            else if (privilegeId.equals("254") && serviceState.equals("false"))
                googlePlay.setVisibility(View.GONE);
            else if (privilegeId.equals("255") && serviceState.equals("false"))
                xbox.setVisibility(View.GONE);
            else if (privilegeId.equals("256") && serviceState.equals("false"))
                playstation.setVisibility(View.GONE);
            else if (privilegeId.equals("257") && serviceState.equals("false"))
                itones.setVisibility(View.GONE);
            else if (privilegeId.equals("365") && serviceState.equals("false"))
                sony.setVisibility(View.GONE);
            else if (privilegeId.equals("366") && serviceState.equals("false"))
                cashu.setVisibility(View.GONE);
            else if (privilegeId.equals("367") && serviceState.equals("false"))
                microsoft.setVisibility(View.GONE);

        }

    }
    /**
     * Sets both the process default locale and the resource configuration.
     */
    private void loadLanguage() {
        String lang = getLangCode();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
    }

    private String getLangCode() {
        SharedPreferences sp = getSharedPreferences("lang", Context.MODE_PRIVATE);
        // Returns "ar" when no language is saved, so Arabic is the default for both the locale and
        // the arrow choice.
        return sp.getString("key_lang", "ar");
    }
    /**
     * Copies the stored string set into a list. The order follows the set's iteration and is
     * unspecified, which is harmless here because getPrivilege only ever hides cards.
     */
    public ArrayList<String> getListFromPreference() {
        SharedPreferences prefs = getSharedPreferences("pref_privilage", MODE_PRIVATE);
        // The null default marks that no privilege set was ever saved; this is handled below
        // rather than by throwing.
        Set<String> privilage = prefs.getStringSet("arr_priviliage", null);
        ArrayList <String> serviceId=new ArrayList<>();
        if (privilage != null) {
            // Copying into a new ArrayList leaves the set returned by getStringSet unmodified,
            // which SharedPreferences requires of callers.
            serviceId=  new ArrayList<String>(privilage); // make it to list
        }
        return serviceId;
    }

}
