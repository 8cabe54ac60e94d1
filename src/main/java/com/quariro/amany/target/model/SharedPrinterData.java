/*
 * Only stores the Context it is given; while this object is reachable, that Context cannot be
 * garbage-collected.
 */
package com.quariro.amany.target.model;

import android.content.Context;

/**
 * Created by charge_cards_retrofit with its Activity; nothing else of it is used.
 */
public class SharedPrinterData {
    private Context context;

    public SharedPrinterData(Context context) {
        this.context = context;
    }
}
