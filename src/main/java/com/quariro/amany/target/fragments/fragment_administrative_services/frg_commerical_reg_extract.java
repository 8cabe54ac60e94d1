/*
 * Supplies frg_government_fee with the commercial register screen's ids, its service id, its
 * receipt title with that title's x position, and the label for the register number. back()
 * forwards the toolbar arrow to the Click_commerical_reg_extract listener, which must be set
 * first.
 */
package com.quariro.amany.target.fragments.fragment_administrative_services;

import com.quariro.amany.target.R;

/**
 * Commercial register extract, service "12": fee quote (GetInvoce), fee dialog, payment through
 * the generic PayInvoice, receipt, then Result with keyR "13" (back to the services).
 */
public class frg_commerical_reg_extract extends frg_government_fee {

    public interface Click_commerical_reg_extract {
        void clickBack_commerical_reg_extract();
    }

    Click_commerical_reg_extract itemClick;

    public void setListener(Click_commerical_reg_extract listener) {
        itemClick = listener;
    }

    public frg_commerical_reg_extract() {
        // The arguments follow the base constructor's order: service id, layout, toolbar, name,
        // number, client-number and button ids, receipt title, title x, and number label.
        super("12", R.layout.frg_commerical_reg_extract, R.id.toolbar_commercial_reg, R.id.name_in_commercial,
                R.id.regNum_in_commercial, R.id.clientNum_in_commercial, R.id.done_commercial, "مستخرج سجل تجارى", 110,
                "رقم السجل التجارى");
    }

    @Override
    void back() {
        itemClick.clickBack_commerical_reg_extract();
    }
}
