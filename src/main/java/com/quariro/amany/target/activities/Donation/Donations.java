/*
 * Hosts the donations flow in one activity by swapping five fragments in and out of the
 * frame_donations container. Each fragment is built once in onCreate, given this activity as its
 * listener, and then reused. The fragments call back through their interfaces, and each callback
 * replaces the container's content with the matching fragment. Every back callback returns to the
 * frg_donations list, and clickDonationTotal hands its values to frg_donation_total in a Bundle
 * before showing it.
 */
package com.quariro.amany.target.activities.Donation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quariro.amany.target.R;
import com.quariro.amany.target.fragments.Donations.frg_beit_Zakah;
import com.quariro.amany.target.fragments.Donations.frg_donation_egypt;
import com.quariro.amany.target.fragments.Donations.frg_donation_total;
import com.quariro.amany.target.fragments.Donations.frg_donations;
import com.quariro.amany.target.fragments.Donations.frg_food_Bank;

public class Donations extends AppCompatActivity implements frg_donations.ClickItem , frg_food_Bank.Click_Foodbank ,
        frg_donation_egypt.Click_Egypt , frg_beit_Zakah.Click_beitZakah ,frg_donation_total.Click_totalDonation {


    /**
     * One instance per panel is kept for the activity's life, so switching back to a panel shows
     * the same fragment object rather than a new one.
     */
    frg_donations frg_donations;
    frg_food_Bank frg_food_bank;
    frg_donation_egypt frg_donation_egypt;
    frg_beit_Zakah frg_beit_za2a;
    frg_donation_total frg_donation_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donations);
        frg_donations = new frg_donations();
        frg_food_bank = new frg_food_Bank();
        frg_donation_egypt = new frg_donation_egypt();
        frg_donation_total = new frg_donation_total();
        // Listeners are set before any fragment is shown, because the fragments report clicks to
        // the activity through these callbacks.
        frg_donations.setListener(this);
        frg_donation_egypt.setListener(this);
        frg_food_bank.setListener(this);
        frg_beit_za2a = new frg_beit_Zakah();
        frg_beit_za2a.setListener(this);
        frg_donation_total.setListener(this);

        // The list fragment is the starting panel. No transaction here or below is added to the
        // back stack, so the clickBack_ callbacks move between panels rather than the system back
        // button undoing a transaction.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_donations);
        fragmentTransaction.commit();


    }

    @Override
    public void clickFoodBank() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_food_bank);
        fragmentTransaction.commit();;
    }

    @Override
    public void clickLiveEgypt() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_donation_egypt);
        fragmentTransaction.commit();;
    }

    @Override
    public void BeitZakah() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_beit_za2a);
        fragmentTransaction.commit();;
    }

    @Override
    public void clickDonationTotal(String ServiceID, String ServiceName, Boolean hasChildren) {


        // Arguments are set on the reused frg_donation_total instance each time, so the latest
        // ServiceID, ServiceName and hasChildren replace those from the previous click.
        // hasChildren is unboxed by putBoolean, so a null value throws.
        Bundle b = new Bundle();
        b.putString("ServiceID", ServiceID);
        b.putString("ServiceName", ServiceName);
        b.putBoolean("hasChildren", hasChildren);
        frg_donation_total.setArguments(b);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_donation_total);
        fragmentTransaction.commit();

    }

    /**
     * The four back callbacks share one body: whatever is shown is replaced with the list
     * fragment.
     */
    @Override
    public void clickBack_Foodbank() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_donations);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_Egypt() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_donations);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_beitZaka() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_donations);
        fragmentTransaction.commit();
    }

    @Override
    public void clickBack_totalDonation() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_donations,frg_donations);
        fragmentTransaction.commit();
    }
}
