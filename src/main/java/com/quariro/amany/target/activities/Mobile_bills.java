/*
 * Hosts one container, frame_mobill_bill, whose content is swapped between a menu fragment and
 * five other fragments held in fields. onCreate creates each fragment once, registers this
 * activity as the listener of all six, and shows the menu. Then, if the launching Intent asks for
 * it, onCreate replaces the menu with the fragment chosen by keyType. After that the fragments
 * drive navigation through callbacks: item clicks show one fragment, the back callbacks restore
 * the menu, and backMain opens Home.
 */
package com.quariro.amany.target.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quariro.amany.target.R;
import com.quariro.amany.target.fragments.fragment_mobile_bill.frg_etislat_bill;
import com.quariro.amany.target.fragments.fragment_mobile_bill.frg_etislat_kh;
import com.quariro.amany.target.fragments.fragment_mobile_bill.frg_mobil_bill;
import com.quariro.amany.target.fragments.fragment_mobile_bill.frg_orange_bill;
import com.quariro.amany.target.fragments.fragment_mobile_bill.frg_vod_bill;
import com.quariro.amany.target.fragments.fragment_mobile_bill.frg_we_bill;

/**
 * Implements one callback interface per fragment so that each fragment can ask this activity to
 * change what the shared container shows.
 */
public class Mobile_bills extends AppCompatActivity implements frg_mobil_bill.itemClick , frg_etislat_bill.Click_Etislat ,
        frg_orange_bill.Click_Orange,frg_vod_bill.Click_Vod,frg_etislat_kh.Click_Etislat_kh,frg_we_bill.Click_WE{

    /**
     * One instance per screen is kept for the activity's lifetime and reused by every replace
     * call, so a fragment shown twice is the same object each time.
     */
    frg_mobil_bill frg_mobil_bill ;
    frg_vod_bill frg_vod_bill ;
    frg_etislat_bill frg_etislat_bill ;
    frg_orange_bill frg_orange_bill ;
    frg_etislat_kh frg_etislat_kh ;
    frg_we_bill frg_we_bill ;

    String key , type ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_bills);

        frg_mobil_bill = new frg_mobil_bill() ;
        frg_vod_bill = new frg_vod_bill() ;
        frg_etislat_bill = new frg_etislat_bill() ;
        frg_orange_bill = new frg_orange_bill() ;
        frg_etislat_kh = new frg_etislat_kh() ;
        frg_we_bill = new frg_we_bill() ;
        // Listeners are set before any transaction adds a fragment, so every fragment already has
        // this activity as its target when it is first shown.
        frg_mobil_bill.setListener(this); frg_etislat_bill.setListener(this);
        frg_vod_bill.setListener(this);frg_orange_bill.setListener(this);
        frg_etislat_kh.setListener(this);frg_we_bill.setListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        // The menu is committed first. When a keyType below matches, a second transaction replaces
        // it, and because commits run in order the later fragment is the one left visible.
        ft.replace(R.id.frame_mobill_bill , frg_mobil_bill);
        ft.commit();
        // The Intent must carry keyCheck, because equals is called on the returned string
        // directly; only the exact value "true" triggers the jump.
        key = getIntent().getStringExtra("keyCheck") ;
        if (key.equals("true")){

            type = getIntent().getStringExtra("keyType") ;
            FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction() ;

            // Only keyType values "5", "6", "7" and "90" map to a fragment. For example "6" shows
            // frg_orange_bill, while any other value leaves the menu showing. keyType is required
            // for the same reason as keyCheck.
            if (type.equals("5")){

                ft1.replace(R.id.frame_mobill_bill , frg_etislat_kh);
                ft1.commit();
            }
            else if (type.equals("6")){

                ft1.replace(R.id.frame_mobill_bill , frg_orange_bill);
                ft1.commit();
            }
            else if (type.equals("7")){
                ft1.replace(R.id.frame_mobill_bill , frg_vod_bill);
                ft1.commit();
            }
            else if (type.equals("90")){
                ft1.replace(R.id.frame_mobill_bill , frg_etislat_bill);
                ft1.commit();
            }
        }

    }

    @Override
    public void onItemClick_Vodbill() {
        // No back stack entry is added, so leaving this fragment goes through the back callbacks
        // below rather than the system back stack.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_vod_bill);
        ft.commit();
    }

    @Override
    public void onItemClick_Orangebill() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_orange_bill);
        ft.commit();
    }

    @Override
    public void onItemClick_Etislatbill() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_etislat_bill);
        ft.commit();
    }

    @Override
    public void onItemClick_Etislatkh() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_etislat_kh);
        ft.commit();
    }

    @Override
    public void onItemClick_We() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_we_bill);
        ft.commit();
    }

    @Override
    public void backMain() {
        // Home is started without flags and without finish, so this activity stays in the task
        // beneath it.
        Intent intent = new Intent(this, Home.class);
        startActivity(intent);
    }


    @Override
    public void clickBack_Etislat() {

        // Each back callback performs this same replace, returning the container to the menu
        // instance created in onCreate.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_mobil_bill);
        ft.commit();
    }

    @Override
    public void clickBack_Org() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_mobil_bill);
        ft.commit();
    }

    @Override
    public void clickBack_vod() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_mobil_bill);
        ft.commit();
    }

    @Override
    public void clickBackEtislat() {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_mobil_bill);
        ft.commit();
    }

    @Override
    public void clickBack_we() {     FragmentTransaction ft = getSupportFragmentManager().beginTransaction() ;

        ft.replace(R.id.frame_mobill_bill , frg_mobil_bill);
        ft.commit();
    }

}
