/*
 * Binds each Electricity item's service name into a card row. A tap on the card becomes a
 * clickItem.moveDonation call on the hosting context, carrying that item's service id and name.
 * The context is also the click target, so the adapter works only inside a screen that implements
 * clickItem. The list is held by reference, and getItemCount reads its size from the same
 * ArrayList.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.Electricity;

import java.util.ArrayList;

/**
 * Providers of a utility bill (electricity, water, gas); a tap passes the provider's service id
 * and name to the hosting context.
 */
public class adapter_elect extends RecyclerView.Adapter<adapter_elect.ViewHolder> {
    ArrayList<Electricity> arrayList;
    Context context;
    clickItem clickItem;

    public interface clickItem {
        /**
         * Receives the service id first and the service name second.
         */
        void moveDonation(String serviceID, String title);
    }

    /**
     * Casting the context throws ClassCastException here, before any row is shown, if the context
     * does not implement clickItem.
     */
    public adapter_elect(Context context, ArrayList<Electricity> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The context must implement clickItem.
        clickItem = (adapter_elect.clickItem) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_elect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.serviceName.setText(arrayList.get(position).getServiceName());
        // Each bind sets a fresh listener, which replaces the one left from the row's previous
        // item. At tap time the listener looks the item up by the position captured at bind time.
        holder.cardElect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickItem.moveDonation(arrayList.get(position).getServiceId(), arrayList.get(position).getServiceName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceName;
        CardView cardElect;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            serviceName = itemView.findViewById(R.id.servieProviderName);
            cardElect = itemView.findViewById(R.id.cardDon);
        }
    }
}
