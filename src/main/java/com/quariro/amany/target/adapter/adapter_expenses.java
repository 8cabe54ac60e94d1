/*
 * A RecyclerView adapter over a caller-owned ExpensesModel list; each row of list_item_expenses
 * shows the model's key in one TextView and its value in the other. The ViewHolder finds both
 * views once per inflated row, and onBindViewHolder refills them as rows are reused. getItemCount
 * reads the same list, so changes to it need a notify call.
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
 * Rows of a school-expenses bill: each row shows a detail's name and its value.
 */
public class adapter_expenses extends RecyclerView.Adapter<adapter_expenses.ViewHolder> {
    ArrayList<ExpensesModel> arrayList;
    Context context;

    public adapter_expenses(Context context, ArrayList<ExpensesModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_expenses, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textKey.setText(arrayList.get(position).getKey());
        holder.textValue.setText(arrayList.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textKey, textValue;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Both ids must exist in list_item_expenses, or binding throws on a null view.
            textKey = itemView.findViewById(R.id.keyExpenses);
            textValue = itemView.findViewById(R.id.valueExpenses);
        }
    }
}
