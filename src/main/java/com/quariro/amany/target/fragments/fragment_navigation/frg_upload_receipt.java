/*
 * Acts only as a pass-through: as soon as the fragment is created it starts the UploadReciept
 * activity and finishes its host, and it never builds a view of its own.
 */
package com.quariro.amany.target.fragments.fragment_navigation;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quariro.amany.target.activities.SellerService.UploadReciept;

/**
 * Drawer entry of the bank deposit: opens its twin, the UploadReciept screen, which holds the
 * logic, in place of the drawer host.
 */
public class frg_upload_receipt extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getActivity(), UploadReciept.class));
        // Finishing the host removes it from the back stack, so pressing back from UploadReciept
        // does not return to it.
        getActivity().finish();
    }
}
