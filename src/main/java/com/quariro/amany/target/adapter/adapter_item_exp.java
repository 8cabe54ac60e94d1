/*
 * Shows one TextView per row of list_item_exp, filled from getKey() alone; getValue is never read
 * here. The ViewHolder looks up its single view once, and onBindViewHolder sets it for each reused
 * row. getItemCount follows the caller's list, which is kept by reference and needs a notify call
 * after changes.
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
import com.quariro.amany.target.model.ExpensesModel;

import java.util.ArrayList;

/**
 * Lines of a university-expenses bill: the server sends each detail as one text, kept in the
 * model's key, so a row shows just that text.
 */
public class adapter_item_exp extends RecyclerView.Adapter<adapter_item_exp.ViewHolder> {
    ArrayList<ExpensesModel> arrayList;
    Context context;

    public adapter_item_exp(Context context, ArrayList<ExpensesModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_exp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null key shows as empty text, since setText treats null as empty.
        holder.textItem.setText(arrayList.get(position).getKey());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textItem = itemView.findViewById(R.id.itemExp);
        }
    }
}
