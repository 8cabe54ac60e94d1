/*
 * Runs a three-step subscription flow inside one container, R.id.frameAddSubscrip, by swapping
 * fragments when callbacks arrive. It opens on frg_Add_subscription. A provider pick reaches
 * clickItem and shows frg_speed with that provider id. A speed pick reaches click_item and shows
 * frg_add_new_subscription with provider, package and price. backSpeed returns to the first
 * screen. init builds the three fragments once and each replace reuses them, so new arguments
 * overwrite the ones set before.
 */
package com.quariro.amany.target.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quariro.amany.target.R;
import com.quariro.amany.target.adapter.adapter_speed;
import com.quariro.amany.target.adapter.adapter_subscription;
import com.quariro.amany.target.fragments.fragment_navigation.frg_Add_subscription;
import com.quariro.amany.target.fragments.fragment_navigation.frg_add_new_subscription;
import com.quariro.amany.target.fragments.fragment_navigation.frg_speed;

//  add intenrt subscription
public class AddSupscription extends AppCompatActivity implements adapter_subscription.Interface_goNext, adapter_speed.Click_Speed, frg_speed.Interface_BackSpeed, frg_add_new_subscription.Interface_back_subscribe {

    /**
     * Held as fields so later callbacks can show the same instances again instead of building new
     * ones.
     */
    frg_Add_subscription addSubscription;
    frg_speed frgSpeed;
    frg_add_new_subscription frg_add_new_subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_supscription);

        init();
    }

    private void init() {
        addSubscription = new frg_Add_subscription();
        frgSpeed = new frg_speed();
        frg_add_new_subscription = new frg_add_new_subscription();

        // Only these two fragments get this activity as their listener here. The backSpeed and
        // back_subscripe callbacks rely on this wiring.
        frgSpeed.setListener(this);
        frg_add_new_subscription.setListner(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction f_tranc = fragmentManager.beginTransaction();
        // None of these transactions is added to the back stack, so the system back button leaves
        // the activity rather than stepping back a screen.
        f_tranc.replace(R.id.frameAddSubscrip, addSubscription);
        f_tranc.commit();
    }

    @Override
    public void back_subscripe() {

    }

    @Override
    public void clickItem(String ServiecProviderId) {
        Bundle bundle = new Bundle();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction f_tranc = fragmentManager.beginTransaction();
        // frg_speed has to read the provider id under this same "id_sub" key.
        bundle.putString("id_sub", ServiecProviderId);
        frgSpeed.setArguments(bundle);
        f_tranc.replace(R.id.frameAddSubscrip, frgSpeed);
        f_tranc.commit();
    }

    @Override
    public void click_item(String ServiecProviderId, String ServicePackageId, String Price) {
        Bundle bundle = new Bundle();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction f_tranc = fragmentManager.beginTransaction();

        // These keys differ from the one given to frg_speed. The receiving fragment must use these
        // exact spellings, including ServiecProviderId and lower-case price.
        bundle.putString("ServiecProviderId", ServiecProviderId);
        bundle.putString("ServicePackageId", ServicePackageId);
        bundle.putString("price", Price);

        frg_add_new_subscription.setArguments(bundle);
        f_tranc.replace(R.id.frameAddSubscrip, frg_add_new_subscription);
        f_tranc.commit();

    }

    @Override
    public void backSpeed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction f_tranc = fragmentManager.beginTransaction();
        // Shows the original first-step instance again, so the user restarts from choosing a
        // provider.
        f_tranc.replace(R.id.frameAddSubscrip, addSubscription);
        f_tranc.commit();
    }
}
