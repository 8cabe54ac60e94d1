/*
 * Binds a list of OffersModel items to card rows. Each ViewHolder looks up its image, title and
 * card once, onBindViewHolder fills them and loads the image with Picasso, and a card tap reports
 * the bound position through ClickOffer to the context the adapter was built with.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.OffersModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Offer cards (image and title); a tap passes the offer's position to the hosting context.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    ArrayList<OffersModel> arrayList;
    Context context;
    /**
     * The constructor's context cast to the callback interface; every card shares it.
     */
    ClickOffer clickOffer;

    public interface ClickOffer {
        void Click(int position);
    }

    public OffersAdapter(Context context, ArrayList<OffersModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The context must implement ClickOffer.
        clickOffer = (ClickOffer) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_offer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textTitle.setText(arrayList.get(position).getTitle());
        // The model already holds the full image URL (Offers builds it).
        Picasso.with(context).load(arrayList.get(position).getImage()).into(holder.imgOffer);
        // Reports the position captured at bind time, so the adapter must be notified after items
        // are added or removed for taps to match the list.
        holder.cardOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOffer.Click(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Finds the three views once per holder, so rebinding a recycled holder only sets the text,
     * the image and the listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgOffer;
        TextView textTitle;
        CardView cardOffer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgOffer = itemView.findViewById(R.id.imgOffer);
            textTitle = itemView.findViewById(R.id.titleOffer);
            cardOffer = itemView.findViewById(R.id.cardOffer);
        }
    }
}
