/*
 * A RecyclerView adapter over a CardCounter list that the caller supplies. onCreateViewHolder
 * inflates list_item_card_print and caches its two TextViews in a ViewHolder. onBindViewHolder
 * copies one card's charge code and serial into them. getItemCount reads the size of that same
 * list. The list is kept by reference, so the caller must notify the adapter after changing it.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.CardCounter;

import java.util.ArrayList;

/**
 * Lists the charge codes just bought (charge_cards_retrofit's card dialog), one row per card with
 * its code and serial.
 */
public class adapter_card_print extends RecyclerView.Adapter<adapter_card_print.ViewHolder> {
    Context context;
    ArrayList<CardCounter> cardArrayList;

    public adapter_card_print(Context context, ArrayList<CardCounter> cardArrayList) {
        this.context = context;
        this.cardArrayList = cardArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_card_print, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null code or serial shows as empty text, because TextView.setText treats null as an
        // empty string.
        holder.code.setText(cardArrayList.get(position).getChargeCode());
        holder.serial.setText(cardArrayList.get(position).getCardSerial());
    }

    @Override
    public int getItemCount() {
        return cardArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView code, serial;

        public ViewHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.chargeCodeCard);
            serial = itemView.findViewById(R.id.serialCard);
        }
    }
}
