/*
 * Renders receipts rows with name, value, order number, an optional agent id and a photo that
 * Picasso loads from the receipt's photo address. The agent id and its label are shown only when
 * the receipt has an agent id. The adapter has no click handling and only displays the list given
 * to its constructor.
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
import com.quariro.amany.target.model.receipts;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class adapter_receipts extends RecyclerView.Adapter<adapter_receipts.Holder> {
    Context context;
    ArrayList<receipts> arr_receipts;

    public adapter_receipts(Context context, ArrayList<receipts> arr_receipts) {
        this.context = context;
        this.arr_receipts = arr_receipts;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_recipts, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        receipts receipts = arr_receipts.get(position);
        holder.name.setText(receipts.getName());
        // Appending an empty string converts the value to a String, so setText receives text. If
        // the value is numeric, 150 shows as "150" rather than being taken as a resource id.
        holder.value.setText(receipts.getValue() + "");
        holder.orderNo.setText(receipts.getOrderNo());
        // Hidden views are made visible again in the else branch, so a recycled holder that
        // once had no agent shows the labels when the next receipt has one.
        if (receipts.getAgentId() == null) {
            holder.agentName.setVisibility(View.GONE);
            holder.nameAgent.setVisibility(View.GONE);
        } else {
            holder.agentName.setText(receipts.getAgentId());
            holder.agentName.setVisibility(View.VISIBLE);
            holder.nameAgent.setVisibility(View.VISIBLE);
        }

        // Picasso loads the photo asynchronously into the row's image, using the address exactly
        // as getPhoto() returns it.
        Picasso.with(context).load(receipts.getPhoto()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return arr_receipts.size();
    }

    /**
     * Holds one row's views, looked up once at inflation. nameAgent is hidden and shown together
     * with agentName.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView agentName, name, orderNo, value, nameAgent;
        ImageView image;

        public Holder(View v) {
            super(v);
            agentName = v.findViewById(R.id.agentName);
            name = v.findViewById(R.id.receptName);
            orderNo = v.findViewById(R.id.orderNo);
            value = v.findViewById(R.id.valueReceipt);
            image = v.findViewById(R.id.receipt_photo);
            nameAgent = v.findViewById(R.id.nameAgent);

        }
    }
}
