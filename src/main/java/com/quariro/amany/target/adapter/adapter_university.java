/*
 * Shows UniversityModel entries as cards labelled with each entry's key, and reports a tapped card
 * to the hosting context. Each model acts as a key/value pair: the key is the visible text, and
 * the value is sent as the id alongside the key as the name. Both go through the clickItem the
 * constructor takes from the context.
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
import com.quariro.amany.target.model.UniversityModel;

import java.util.ArrayList;

public class adapter_university  extends RecyclerView.Adapter<adapter_university.ViewHolder> {
    private clickItem clickItem;
    private ArrayList<UniversityModel> arrayList;
    private Context context;

    public interface clickItem {
        void move(String id, String name);
    }

    public adapter_university(Context context,ArrayList<UniversityModel> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        // The context must implement clickItem; otherwise this cast throws ClassCastException.
        clickItem = (adapter_university.clickItem) context;
    }

    @NonNull
    @Override
    public adapter_university.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder expects servieProviderName and cardDon to exist in this layout; if they are
        // absent, its fields are null and binding fails.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_elect, parent, false);
        return new adapter_university.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_university.ViewHolder holder, final int position) {
        holder.textView.setText(arrayList.get(position).getKey());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Value goes first as the id and key second as the name; for an entry with key "A"
                // and value "5" this calls move("5", "A").
                clickItem.move(arrayList.get(position).getValue(), arrayList.get(position).getKey());
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        CardView card;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.servieProviderName);
            card = itemView.findViewById(R.id.cardDon);
        }
    }
}
