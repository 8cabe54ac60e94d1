/*
 * Shows SpeedModel entries as cards labelled with each key. A tap hands the value and then the key
 * to the clickPromotion listener set through setListener. The listener is supplied separately from
 * the constructor, so it has to be set before the first card tap.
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
import com.quariro.amany.target.model.SpeedModel;

import java.util.ArrayList;

public class adapter_promotion extends RecyclerView.Adapter<adapter_promotion.ViewHolder> {
    ArrayList<SpeedModel> promotionArrayList;
Context context;
clickPromotion clickPromotion;
    public adapter_promotion(ArrayList<SpeedModel> promotionArrayList, Context context) {
        this.context=context;
        this.promotionArrayList = promotionArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_promotion, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

holder.textView_promotion.setText(promotionArrayList.get(position).getKey());
holder.cardView_promotion.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {

        // The argument order is value first, then key, matching clikPromo's parameter order.
        clickPromotion.clikPromo(promotionArrayList.get(position).getValue(),promotionArrayList.get(position).getKey());
    }
});
    }

    @Override
    public int getItemCount() {
        return promotionArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

TextView textView_promotion;
CardView cardView_promotion;
        public ViewHolder(View itemView) {
            super(itemView);
            textView_promotion=itemView.findViewById(R.id.textPromotion);
            cardView_promotion=itemView.findViewById(R.id.cardPromotion);
        }
    }
    /**
     * Stores the listener used by every card's click handler. Calling it again replaces the
     * previous listener for later taps.
     */
    public void  setListener (clickPromotion clickPromotion)
    {
        this.clickPromotion=clickPromotion;
    }
    /**
     * Callback for a tapped promotion card, given its value and key.
     */
    public interface clickPromotion{
        public void clikPromo( String value,String key);
    }
}
