/*
 * Lists speed packages for one service provider, showing each package's price, name and optional
 * note, and hands the chosen package back to the hosting context. The provider id given at
 * construction is not part of any row; it is added to every click, so the receiver gets provider
 * id, speed id and price together. After the constructor's cast, the context both inflates rows
 * and receives click_item.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.Speed.Data;

import java.util.ArrayList;

public class adapter_speed extends RecyclerView.Adapter<adapter_speed.viewHolder> {

    Context context;
    ArrayList<Data> data;
    Click_Speed click_speed;
    /**
     * Same provider id for all rows; stored once here and sent unchanged with each click.
     */
    String ServiecProviderId;

    public interface Click_Speed {
        void click_item(String ServiecProviderId, String speed_id, String price);
    }

    public adapter_speed(Context context, ArrayList<Data> data, String serviecProviderId) {
        this.context = context;
        this.data = data;
        ServiecProviderId = serviecProviderId;
        // The context must implement Click_Speed, otherwise this cast throws ClassCastException
        // when the adapter is created.
        click_speed = (Click_Speed) context;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_speed, parent, false);
        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewHolder holder, final int position) {
        // Price goes in as the same string that click_item later reports, so the shown and
        // reported values match.
        holder.price.setText(data.get(position).getPrice());
        holder.servicePackage.setText(data.get(position).getServicePackageName());

        // A null note hides the note view; a non-null note shows it again on a recycled row.
        if (!(data.get(position).getNotes() == null)) {
            holder.note.setText(data.get(position).getNotes());
            holder.note.setVisibility(View.VISIBLE);
        } else {
            holder.note.setVisibility(View.GONE);
        }
        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Argument order is provider id, package id, price; the package values come from
                // the entry at the position bound to this row.
                click_speed.click_item(ServiecProviderId,data.get(position).getId(),data.get(position).getPrice());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class viewHolder extends RecyclerView.ViewHolder {
        TextView price;
        TextView note;
        TextView servicePackage;
        ImageView next;

        public viewHolder(@NonNull View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.Price);
            note = itemView.findViewById(R.id.note_speed);
            servicePackage = itemView.findViewById(R.id.ServicePackageName);
            next = itemView.findViewById(R.id.next_add);
        }
    }
}
