/*
 * Shows a list of service providers as tappable cards, each labelled with the provider's name, and
 * reports a tapped card back to the hosting context. The constructor casts the context to
 * clickItem, so the same context both inflates rows and receives moveDonation(id, name). The list
 * passed in is read directly on each bind, count and click.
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
import com.quariro.amany.target.model.ServiceProvider;

import java.util.ArrayList;

public class adapter_serviceProvider extends RecyclerView.Adapter<adapter_serviceProvider.ViewHolder> {
ArrayList<ServiceProvider> arrayList;
Context context;
/**
 * Listener taken from the context at construction; the context must implement clickItem or the
 * cast in the constructor throws ClassCastException.
 */
clickItem clickItem;

    public interface clickItem{
        void moveDonation(String Id,String name);
    }
    public adapter_serviceProvider(ArrayList<ServiceProvider> donationModelArrayList, Context context) {
        this.arrayList = donationModelArrayList;
        this.context = context;
        clickItem = (adapter_serviceProvider.clickItem) context ;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but attachToRoot false, so the RecyclerView,
        // not the inflater, adds the row to the parent.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_donation, parent, false);
        return new adapter_serviceProvider.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textViewDonation.setText(arrayList.get(position).getName());
        holder.cardDonation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Passes the provider's id first and its name second, both read from the list at
               // the position this row was bound to.
               clickItem.moveDonation(arrayList.get(position).getServicePrviderId(),arrayList.get(position).getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDonation;
        CardView cardDonation;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewDonation = itemView.findViewById(R.id.servieProviderName);
            cardDonation = itemView.findViewById(R.id.cardDon);
        }
    }
}
