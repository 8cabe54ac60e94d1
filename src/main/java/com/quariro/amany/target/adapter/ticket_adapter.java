/*
 * Displays support tickets, one row each with a title, a description and a date. The description
 * and date lines are prefixed with localized labels from the context's resources. For that reason
 * the stored context is needed during binding, even though rows are inflated from the parent's
 * context. A listener can be stored through setlistner.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.ticketModel;

import java.util.ArrayList;

public class ticket_adapter extends RecyclerView.Adapter<ticket_adapter.ViewHolder> {
    Context context;
    interfacee interfacee;
    ArrayList<ticketModel> arrayList;

    public interface interfacee {
        void click(int position);
    }

    public ticket_adapter(Context context, ArrayList<ticketModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    /**
     * Overwrites any listener set before.
     */
    public void setlistner(ticket_adapter.interfacee interfacee) {
        this.interfacee = interfacee;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ticket_adapter, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        ticketModel notific_model = arrayList.get(position);
        holder.title.setText(notific_model.getTitle());
        // Builds "label : description" from the string resource and the model; with label L and
        // description D the row shows "L : D".
        holder.desc.setText(context.getResources().getString(R.string.description) + " : " + notific_model.getDescription());
        // Same pattern for the date, so the row shows its label, a spaced colon, then the model's
        // date text.
        holder.date.setText(context.getResources().getString(R.string.date) + " : " + notific_model.getDate());


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, desc, date;


        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_ticket);
            desc = itemView.findViewById(R.id.desc_ticket);
            date = itemView.findViewById(R.id.date_ticket);


        }
    }
}
