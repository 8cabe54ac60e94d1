/*
 * Lists OnlinePayModel key/value pairs as cards labelled with the key. A tap on a card passes both
 * the key and the value to the clickItem callback. That callback is the Context handed to the
 * constructor, so the Context has to implement clickItem.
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
import com.quariro.amany.target.model.OnlinePayModel;

import java.util.ArrayList;

public class adapter_online_payment extends RecyclerView.Adapter<adapter_online_payment.ViewHolder> {
    private ArrayList<OnlinePayModel> arrayList;
    private clickItem clickItem;
    private Context context;

    public adapter_online_payment(Context context,ArrayList<OnlinePayModel> arrayList) {
        this.arrayList = arrayList;
        this.context=context;
        // If the Context does not implement clickItem, this cast throws ClassCastException at
        // construction rather than at the first tap.
        clickItem=(clickItem)context;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the stored context rather than the parent's. attachToRoot is false because
        // RecyclerView adds the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_elect, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

           holder.serviceName.setText(arrayList.get(position).getKey());
           holder.layoutService.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Uses the position captured at bind, so the key and value are read from the
                   // list at the moment the card is tapped.
                   clickItem.moveOnlinePay(arrayList.get(position).getKey(),arrayList.get(position).getValue());
               }
           });

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public  class ViewHolder extends RecyclerView.ViewHolder {
        TextView serviceName;
        CardView layoutService;

        public ViewHolder(View v) {
            super(v);
            serviceName=v.findViewById(R.id.servieProviderName);
            layoutService=v.findViewById(R.id.cardDon);
        }
    }
    /**
     * Receives the service key and value of the tapped card.
     */
    public interface clickItem{
        public void moveOnlinePay(String key,String value);
    }
}
