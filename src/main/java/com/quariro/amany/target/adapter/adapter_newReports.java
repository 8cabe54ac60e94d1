/*
 * Binds a list of New_Report entries to rows of list_item_new_report, showing amount, notes, time,
 * net balance before and after, and commission. Tapping a row's note shows or hides that row's
 * lin_data detail block. The reprint button appears only for a fixed set of report types. When
 * tapped, it passes the row's reseller credit id and notes to the Interface_print listener
 * registered through setlistner. The adapter reads arrayList on every bind and count, so the
 * caller owns that list and must notify the adapter after changing it.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.New_Report;

import java.util.ArrayList;

public class adapter_newReports extends RecyclerView.Adapter<adapter_newReports.viewHolder> {
    ArrayList<New_Report> arrayList;
    Context context;
    Interface_print interface_p;

    public adapter_newReports(ArrayList<New_Report> arrayList, Context context) {
        this.arrayList = arrayList;
        this.context = context;

    }

    /**
     * Registers the receiver of reprint taps. The reprint click handler calls this listener
     * directly, so it has to be set before the first tap.
     */
    public void setlistner(Interface_print interface_p) {
        this.interface_p = interface_p;
    }

    @NonNull
    @Override
    public viewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new_report, parent, false);

        return new viewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull adapter_newReports.viewHolder holder, int position) {
        // A one-element array lets the anonymous click listener change the toggle flag. A value of
        // 0 means the next tap shows lin_data, and 1 means it hides it. The flag is created again
        // at 0 on every bind.
        int[] index = {0};
        holder.amount.setText(arrayList.get(position).getAmount());
        holder.note.setText(arrayList.get(position).getNotes());
        holder.date.setText(arrayList.get(position).getTime());
        holder.before.setText(arrayList.get(position).getNetBefore());
        holder.after.setText(arrayList.get(position).getNetAfter());
        holder.commission.setText(arrayList.get(position).getCommission());
        // The id is read once at bind time, while the notes are read from the list again when
        // reprint is tapped.
        String id = arrayList.get(position).getResellerCreditId();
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
        holder.reprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interface_p.click_item(id, arrayList.get(position).getNotes());
            }
        });
        // Reprint is shown only for these exact type strings, or for any type containing
        // EtisalatPaymentRecord. For example, type "Card" shows the button while "CardX" hides it.
        // Both branches set visibility, so a rebound holder never keeps the state from an earlier
        // bind.
        if (arrayList.get(position).getType().equals("KhadamatyPaymentRecord") ||
                arrayList.get(position).getType().equals("FinancialTransactions") ||
                arrayList.get(position).getType().equals("NewLandLine") ||
                arrayList.get(position).getType().equals("OrangeMoneyPokets") ||
                arrayList.get(position).getType().equals("BankEgypt") ||
                arrayList.get(position).getType().equals("DistriputerPaymentRecord") ||
                arrayList.get(position).getType().equals("BillsCompany") ||
                arrayList.get(position).getType().equals("MomkenPaymentRecord") ||
                arrayList.get(position).getType().equals("Card") ||
                arrayList.get(position).getType().contains("EtisalatPaymentRecord")) {
            holder.reprint.setVisibility(View.VISIBLE);

        } else {
            holder.reprint.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Uses the position as the id. RecyclerView only relies on it when stable ids are enabled.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds one row's views, looked up once when the row is inflated.
     */
    public class viewHolder extends RecyclerView.ViewHolder {
        TextView amount, after, before, date, note, commission;
        Button reprint;
        LinearLayout lin_data;

        public viewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.date_new_report);
            note = v.findViewById(R.id.notes_new_report);
            after = v.findViewById(R.id.after_new_report);
            before = v.findViewById(R.id.balance_before_new_report);
            amount = v.findViewById(R.id.amount_new_report);
            commission = v.findViewById(R.id.commison_new_report);
            lin_data = v.findViewById(R.id.lin_data);
            reprint = v.findViewById(R.id.but_reprint);
        }
    }

    /**
     * Callback for the reprint button, given the reseller credit id and the row's notes.
     */
    public interface Interface_print {
        void click_item(String id, String note);
    }
}
