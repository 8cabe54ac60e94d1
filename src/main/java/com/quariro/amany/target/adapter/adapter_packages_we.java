/*
 * A RecyclerView adapter that shows one string per row of list_item_package_we. ViewHolder looks
 * up the row's single TextView once, and every bind fills it. The list is kept by reference and
 * getItemCount reads its size, so the caller must notify the adapter after changing it.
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

import java.util.ArrayList;

/**
 * The WE customer's packages / offers returned by the bill inquiry, one text per row.
 */
public class adapter_packages_we extends RecyclerView.Adapter<adapter_packages_we.ViewHolder> {
    ArrayList<String> arrayList;
    Context context;

    /**
     * Takes the list before the context, which is the reverse of the other adapters in this
     * package.
     */
    public adapter_packages_we(ArrayList<String> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_package_we, parent, false);
        return new ViewHolder(view);
    }

    /**
     * String.valueOf on the element, passed as an Object, shows the text "null" for a null element
     * instead of leaving the row empty.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // WePayment hands over the raw JSON values of its array, so the row shows their text form.
        holder.textPackage.setText(String.valueOf((Object) arrayList.get(position)));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textPackage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textPackage = itemView.findViewById(R.id.textPackageWe);
        }
    }
}
