/*
 * Redirect-only fragment: on creation it launches CreditAgents and finishes the hosting activity,
 * so it never builds a view of its own.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.activities.SellerService.CreditAgents;

/**
 * Drawer entry of the sub-agents' credit: opens its twin, the CreditAgents screen, which holds the
 * logic, in place of the drawer host.
 */
public class frg_creditAgent extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getActivity(), CreditAgents.class));
        // Finishing the host here removes it, so going back from CreditAgents does not return to
        // it.
        getActivity().finish();
    }
}
