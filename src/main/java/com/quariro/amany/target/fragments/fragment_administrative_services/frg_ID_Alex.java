/*
 * Supplies frg_government_fee with the national-ID screen's layout and view ids, and with its
 * service id. It also passes the receipt title, the title's x position on the Bluetooth receipt,
 * and the label printed beside the second field. back() routes the toolbar arrow to the
 * Click_ID_Alex listener, which must be set before that arrow is tapped.
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

import com.quariro.amany.target.R;

/**
 * National ID card issued in Alexandria, service "22": fee quote (GetInvoce), fee dialog, payment
 * through the generic PayInvoice, receipt, then Result with keyR "13" (back to the services).
 */
public class frg_ID_Alex extends frg_government_fee {

    public interface Click_ID_Alex {
        void clickBack_ID_Alex();
    }

    Click_ID_Alex itemClick;

    public void setListener(Click_ID_Alex listener) {
        itemClick = listener;
    }

    public frg_ID_Alex() {
        super("22", R.layout.frg_id_alex, R.id.toolbar_id_alex, R.id.name_in_id_alex, R.id.nationalID_in_id_alex,
                R.id.clientNum_in_id_alex, R.id.done_id_alex, "بطاقة رقم قومى - الإسكندرية", 70, "الرقم القومى");
    }

    @Override
    void back() {
        itemClick.clickBack_ID_Alex();
    }
}
