/*
 * Runs the administrative-services section as one activity that swaps fragments inside the single
 * container frame_adminstrative_service. onCreate builds one instance of each fragment, registers
 * the activity as the listener of each one, and shows the menu fragment first. Each click method,
 * called from the menu, replaces the container's content with the matching detail fragment, and
 * each clickBack method puts the menu fragment back. The fragment objects are held in fields for
 * the activity's lifetime, so every switch reuses the same instance. No transaction calls
 * addToBackStack, so the device back button leaves the activity instead of undoing a swap.
 */
package com.quariro.amany.target.activities.AdministrativeServices;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quariro.amany.target.R;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_ID_Alex;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_administrative_services;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_commerical_reg_extract;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_external_document;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_extract_success_report;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_family_restrication;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_firsrt_birth;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_mechnical_birth;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_mechnical_death;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_mechnical_divorce;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_mechnical_marriage;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_nationa_idCard;
import com.quariro.amany.target.fragments.fragment_administrative_services.frg_passport;

/**
 * Implements one callback interface per fragment; the fragments' setListener calls in onCreate
 * accept this activity because of these interfaces, and each interface adds a forward method, a
 * back method, or both.
 */
public class administrative_services extends AppCompatActivity implements
        frg_administrative_services.Click_adminstrative, frg_family_restrication.Click_family,
        frg_passport.Click_passport, frg_extract_success_report.Click_extract, frg_nationa_idCard.Click_NationalID,
        frg_commerical_reg_extract.Click_commerical_reg_extract, frg_firsrt_birth.Click_MechnicalBirth, frg_mechnical_death.Click_mech_death
,frg_ID_Alex.Click_ID_Alex ,frg_mechnical_marriage.Click_MechnicalMarriagr, frg_mechnical_birth.Click_MechnicalBirth2,frg_mechnical_divorce.Click_Mechnicaldivorce
,   frg_external_document.Click_External_Document{

    /**
     * One field per fragment, filled once in onCreate and passed to replace on every switch, so
     * navigating to the same screen twice reuses the same object rather than building a new one.
     */
    frg_family_restrication familyRestrication;
    frg_passport frg_passport;
    frg_extract_success_report success_report;
    frg_nationa_idCard frg_nationa_idCard;
    frg_administrative_services frg_administrative_services;
    frg_commerical_reg_extract frgCommericalRegExtract;
    frg_firsrt_birth frg_firsrt_birth;
    frg_mechnical_death frg_mechnical_deatt;
    frg_ID_Alex frg_id_alex;
    frg_mechnical_marriage frgMechnicalMarriage;
    frg_mechnical_birth frgMechnicalBirth;
    frg_mechnical_divorce frgMechnicalDivorce;
    frg_external_document frg_external_document;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_administrative_services);

        // Every fragment is built up front, even though only the menu is shown at first, so any
        // click method can run straight away without a null check.
        familyRestrication=new frg_family_restrication();
        frg_passport=new frg_passport();
        success_report=new frg_extract_success_report();
        frg_nationa_idCard=new frg_nationa_idCard();
        frg_administrative_services=new frg_administrative_services();
        frgCommericalRegExtract=new frg_commerical_reg_extract();
        frg_firsrt_birth=new frg_firsrt_birth();
        frg_mechnical_deatt=new frg_mechnical_death();
        frg_id_alex=new frg_ID_Alex();
        frgMechnicalMarriage=new frg_mechnical_marriage();
        frgMechnicalBirth=new frg_mechnical_birth();
        frgMechnicalDivorce=new frg_mechnical_divorce();
        frg_external_document=new frg_external_document();

        // Listeners are set right after construction and before any fragment is attached, so each
        // fragment has its callback target by the time it is first displayed.
        success_report.setListener(this);
        frg_passport.setListener(this);
        familyRestrication.setListener(this);
        frg_administrative_services.setListener(this);
        frg_nationa_idCard.setListener(this);
        frgCommericalRegExtract.setListener(this);
        frg_firsrt_birth.setListener(this);
        frg_mechnical_deatt.setListener(this);
        frg_id_alex.setListener(this);
        frgMechnicalMarriage.setListener(this);
        frgMechnicalBirth.setListener(this);
        frgMechnicalDivorce.setListener(this);
        frg_external_document.setListener(this);



        // savedInstanceState is not checked here, so every onCreate, including a re-creation of
        // the activity, replaces the container with the menu fragment and the previously shown
        // detail screen is not kept.
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    /**
     * Despite the method name, the fragment shown is the frg_passport instance; replace removes
     * whatever fragment currently occupies the container.
     */
    @Override
    public void click_TravelPermit() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service, frg_passport);
        fragmentTransaction.commit();
    }

    @Override
    public void click_family_restrication() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service, familyRestrication);
        fragmentTransaction.commit();
    }

    @Override
    public void click_extract_success_report() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service, success_report);

        fragmentTransaction.commit();
    }

    @Override
    public void click_commerical_reg_extract() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service, frgCommericalRegExtract);

        fragmentTransaction.commit();
    }

    @Override
    public void click_nationaID() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service, frg_nationa_idCard);

        fragmentTransaction.commit();
    }

    /**
     * Shows frg_firsrt_birth, which is a separate fragment from the frgMechnicalBirth shown by
     * click_mechnicalBirth, and each one is reached through its own interface.
     */
    @Override
    public void click_firstBirth() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_firsrt_birth);

        fragmentTransaction.commit();

    }

    @Override
    public void click_Death_certificate() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_mechnical_deatt);

        fragmentTransaction.commit();
    }


    /**
     * Brings frg_ID_Alex into the container through the same replace-and-commit pattern that every
     * other click method uses.
     */
    @Override
    public void click_ID_Alex() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_id_alex);
        fragmentTransaction.commit();
    }

    @Override
    public void click_marriage() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frgMechnicalMarriage);
        fragmentTransaction.commit();
    }

    @Override
    public void click_mechnicalBirth() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frgMechnicalBirth);
        fragmentTransaction.commit();

    }

    @Override
    public void click_divorce() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frgMechnicalDivorce);
        fragmentTransaction.commit();
    }

    /**
     * Unlike the other forward methods this one has no click_ prefix, but it follows the same
     * pattern for the external-document fragment.
     */
    @Override
    public void external_doc() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_external_document);
        fragmentTransaction.commit();

    }

    @Override
    public void clickBack_family_restrict() {
        // back to main fragment of administrative service
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    /**
     * Like every clickBack method in this class, this restores the one menu instance created in
     * onCreate, so the menu always comes back through that same object.
     */
    @Override
    public void clickBack_passport() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_extract() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_NationalID() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_commerical_reg_extract() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    /**
     * Two separate back methods, clickBack_mechnicalBirth and clickBack_mechnicalBirth2, exist for
     * the two birth interfaces, and both lead to the same menu.
     */
    @Override
    public void clickBack_mechnicalBirth() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_ID_Alex() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_mechnicalMarriage() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_mechnicalBirth2() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_mechnicalDivorce() {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();
    }

    /**
     * The last back callback repeats the shared pattern, so a change to how the menu is restored
     * must be made in each clickBack method.
     */
    @Override
    public void clickBack_External_Document() {

        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_adminstrative_service,frg_administrative_services);
        fragmentTransaction.commit();

    }
}
