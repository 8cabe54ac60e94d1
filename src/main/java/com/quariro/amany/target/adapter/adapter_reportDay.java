/*
 * Shows an array of Report entries, each with time, amount, net and notes. Tapping the notes
 * toggles the row's lin_data detail section between shown and hidden. The array is held by
 * reference, and its length gives the row count.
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
import com.quariro.amany.target.model.report_day.Report;

public class adapter_reportDay extends RecyclerView.Adapter<adapter_reportDay.ViewHolder> {
    Report[] report;
    Context context;

    public adapter_reportDay(Context context,Report[] report) {
        this.report = report;
        this.context=context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_report_day, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The toggle flag is kept in a one-element array so the click listener can update it. A
        // value of 0 means the next tap shows lin_data, and 1 means it hides it. The first tap
        // shows the section and the second hides it again. The flag starts at 0 on every bind.
        int[] index = {0};
        holder.time.setText(report[position].getTime());
        holder.amount.setText(report[position].getAmount());
        holder.net.setText(report[position].getNet());
        holder.note.setText(report[position].getNotes());

        holder.note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index[0] == 1) {
                    holder.lin_data.setVisibility(View.GONE);
                    index[0] = 0;
                } else if (index[0] == 0) {
                    index[0] = 1;
                    holder.lin_data.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A Report array of length 0 gives an empty list.
        return report.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView time, amount, net, note;
        LinearLayout lin_data;

        /**
         * Holds one row's views. lin_data is the section the notes tap shows and hides.
         */
        public ViewHolder(View v) {
            super(v);
            note = v.findViewById(R.id.notes_day_report);
            amount = v.findViewById(R.id.amount_day_report);
            net = v.findViewById(R.id.after_day_report);
            time = v.findViewById(R.id.date_day_report);
            lin_data=v.findViewById(R.id.lin_data_report_num);
        }
    }
}
