/*
 * Shows up to five Notification entries, each displaying its address, with a divider line below
 * the row at the list's last index hidden. Tapping a row passes the address as the title and the
 * description as the message to the interfaceNotification taken from the Context given to the
 * constructor. The list is read live on every bind and count.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.Notification;

import java.util.ArrayList;

public class adapter_notfy extends RecyclerView.Adapter<adapter_notfy.ViewHolder> {

    ArrayList<Notification> arrayList;
    interfaceNotification interfaceNotification;
    Context context;


    public adapter_notfy(ArrayList<Notification> arrayList, Context context) {
        this.context = context;
        this.arrayList = arrayList;
        // The Context must implement interfaceNotification. Otherwise this cast throws
        // ClassCastException as soon as the adapter is built.
        interfaceNotification=(adapter_notfy.interfaceNotification) context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notfy,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_notfy.ViewHolder holder, int position) {

        holder.textView.setText(arrayList.get(position).getAddress());
        holder.linItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                interfaceNotification.moveNextPage(arrayList.get(position).getAddress(),arrayList.get(position).getDescription());

            }
        });

        // Hides the divider under the entry at the list's final index and restores it for every
        // other row, since a rebound holder may carry the earlier state. For example, with 3
        // notifications, position 2 has no line.
        if(position==arrayList.size()-1)
        {
            holder.line.setVisibility(View.GONE);
        }
        else
        {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {

        // Caps the visible rows at five. A list of 8 shows items 0 to 4, and an empty list shows
        // none.
        if(arrayList.size()>5)
        {
            return 5;
        }
        else
        return arrayList.size();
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
        TextView textView;
        LinearLayout linItem;
        View line;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView=itemView.findViewById(R.id.notfyName);
            linItem=itemView.findViewById(R.id.itemNotfy);
            line=itemView.findViewById(R.id.notfyline);
        }
    }
    public interface interfaceNotification { public void moveNextPage(String title, String message);}

}
