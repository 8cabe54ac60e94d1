/*
 * Lists ReturnedReport entries with action date, amount, status and note, using view ids named
 * like those of the new-report rows. Tapping the note shows or hides the row's lin_data detail
 * section. Both the ids and the view types equal the position.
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
import com.quariro.amany.target.model.ReturnedReport;

import java.util.ArrayList;

public class adapter_returned_reports extends RecyclerView.Adapter<adapter_returned_reports.viewHolder> {
    ArrayList<ReturnedReport> arrayList;
    Context context;

    public adapter_returned_reports(ArrayList<ReturnedReport> arrayList, Context context) {
        this.arrayList = arrayList;
    this.context=context;
    }

    @NonNull
    @Override
    public adapter_returned_reports.viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_returned_reports, parent, false);
        return new adapter_returned_reports.viewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull viewHolder viewHolder, int position) {
        // The toggle flag lives in a one-element array so the click listener can change it. A
        // value of 0 means the next tap shows lin_data, and 1 means it hides it. It restarts at 0
        // whenever the row is bound.
        int[] index = {0};
        viewHolder.date.setText(arrayList.get(position).getActionDate());
        viewHolder.amount.setText(arrayList.get(position).getAmount());
        viewHolder.status.setText(arrayList.get(position).getStatus());
        viewHolder.note.setText(arrayList.get(position).getNote());
        viewHolder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index[0] == 1) {
                    viewHolder.lin_data.setVisibility(View.GONE);
                    index[0] = 0;
                } else if (index[0] == 0) {
                    index[0] = 1;
                    viewHolder.lin_data.setVisibility(View.VISIBLE);

                }
            }
        });

    }
    @Override
    public int getItemCount() {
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
    /**
     * Holds one row's views. Every id looked up here must exist in list_item_returned_reports, or
     * the field is null and binding throws.
     */
    public class viewHolder extends RecyclerView.ViewHolder {
        TextView status, date, amount, note;
        LinearLayout lin_data;

        public viewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.date_new_report);
            note = v.findViewById(R.id.notes_new_report);
            amount = v.findViewById(R.id.amount_new_report);
            status = v.findViewById(R.id.status);
            lin_data = v.findViewById(R.id.lin_data);

        }
    }
}
