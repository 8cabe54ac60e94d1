/*
 * Lists subscription types by name with an optional note, and reports the id of the tapped entry
 * to the hosting context. The constructor casts the context to Interface_goNext, so the same
 * context inflates rows and receives clickItem. Only the arrow image on each row is wired for
 * clicks, not the whole row.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.subscription.Data;

import java.util.ArrayList;

public class adapter_subscription extends RecyclerView.Adapter<adapter_subscription.ViewHolder> {

    ArrayList<Data> data;
    Context context;
    Interface_goNext gN;

    public interface Interface_goNext {
        void clickItem(String SubscriptionId);
    }

    public adapter_subscription(Context context, ArrayList<Data> data) {
        this.data = data;
        this.context = context;
        // Requires the context to implement Interface_goNext; any other context makes this cast
        // throw ClassCastException.
        gN = (Interface_goNext) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_subscription, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.name.setText(data.get(position).getName());
        // A null note hides the view, and it is made visible again when the row is recycled
        // for an entry that has a note.
        if (data.get(position).getNotes() == null) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(data.get(position).getNotes());
        }
        // Writes the bound position and name to the log at error level on every bind, so scrolling
        // back over rows logs them again.
        Log.e("** " + position, data.get(position).getName());

        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the entry's id is passed on; name and note stay in the adapter.
                gN.clickItem(data.get(position).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView note;
        TextView name;
        ImageView next;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            note = itemView.findViewById(R.id.note_sub);
            name = itemView.findViewById(R.id.name_sub);
            // The click target is this image view, looked up by its id in list_item_subscription.
            next = itemView.findViewById(R.id.next);
        }
    }
}
