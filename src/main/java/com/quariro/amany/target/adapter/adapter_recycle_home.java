/*
 * Builds the home list from HomeModel entries, each shown as a title and a drawable resource on a
 * card. Tapping a card reports its title and position to the Click_Item listener registered with
 * setlistner.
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
import com.quariro.amany.target.model.HomeModel;

import java.util.ArrayList;

public class adapter_recycle_home extends RecyclerView.Adapter<adapter_recycle_home.ViewHolder> {
    Context context;
    Click_Item click_item;
    ArrayList<HomeModel> arr;
    int width;

    public adapter_recycle_home(Context context, ArrayList<HomeModel> arr, int width) {
        this.context = context;
        this.arr = arr;
        this.width = width;
    }

    /**
     * The card click handler calls this listener directly, so it must be registered before any
     * card is tapped.
     */
    public void setlistner(Click_Item click_item) {
        this.click_item = click_item;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txt.setText(arr.get(position).getText());

        // getDrawable() supplies a drawable resource id, which is set directly on the ImageView.
        holder.img.setImageResource(arr.get(position).getDrawable());
        holder.c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time along with the title, so the receiver
                // can tell cards apart by index, for example 0 for the first card.
                click_item.click(arr.get(position).getText(), position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt;
        ImageView img;
        CardView c;


        public ViewHolder(View v) {
            super(v);

            img = v.findViewById(R.id.ivPic);
            txt = v.findViewById(R.id.tvTitle);
            c = v.findViewById(R.id.cardRecycle);

        }
    }

    /**
     * Receives the tapped card's title and its position.
     */
    public interface Click_Item {
        void click(String s, int po);
    }
}
