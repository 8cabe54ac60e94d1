/*
 * Displays Product entries with price, description, name and an image loaded from an address built
 * from each product's image path. The image is requested through both Picasso and Glide into the
 * same ImageView. Tapping a row's send-request area gives the product code to the
 * InterfaceSendRequest that the constructor casts from its Context.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quariro.amany.target.R;
import com.quariro.amany.target.model.Product;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class adapter_products extends RecyclerView.Adapter<adapter_products.ViewHolder> {
    ArrayList<Product> arrProduct;
    InterfaceSendRequest interfaceSendRequest;
    Context context;

    public adapter_products(Context context, ArrayList<Product> arrProduct) {
        this.context = context;
        this.arrProduct = arrProduct;
        // The Context must implement InterfaceSendRequest, or this cast throws ClassCastException.
        interfaceSendRequest = (InterfaceSendRequest) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textPrice.setText(arrProduct.get(position).getPrice());
        holder.textDescription.setText(arrProduct.get(position).getDescription());
        holder.textName.setText(arrProduct.get(position).getName());
        // The address is a fixed prefix followed by getImgUrl(), so the model holds a path
        // relative to that prefix. For example, "img/a.png" is appended directly after the prefix.
        Picasso.with(context).load("https://www.shop-host.example/"+arrProduct.get(position).getImgUrl()).into(holder.imgProduct);
        Glide.with(context).load("https://www.shop-host.example/"+arrProduct.get(position).getImgUrl()).into(holder.imgProduct);
        holder.linSendReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code of the product at the position captured when the row was bound.
                interfaceSendRequest.sendRequest(arrProduct.get(position).getCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrProduct.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView textName, textDescription, textPrice;
        LinearLayout linSendReq;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgProduct = itemView.findViewById(R.id.imgProduct);
            textName = itemView.findViewById(R.id.nameProduct);
            textDescription = itemView.findViewById(R.id.descriptionProduct);
            textPrice = itemView.findViewById(R.id.priceProduct);
            linSendReq = itemView.findViewById(R.id.linSendReq);
        }
    }

    /**
     * Receives the code of the product whose send-request area was tapped.
     */
    public interface InterfaceSendRequest {
        public void sendRequest(String code);
    }
}
