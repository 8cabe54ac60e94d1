/*
 * A RecyclerView adapter over a caller-owned credit_agent list. Each bind fills the row's three
 * TextViews with one agent's centre name, centre number and credit. Holder caches those TextViews
 * once, when list_item_credit_agent is inflated. getItemCount reads the same list, so the caller
 * must notify the adapter after changing it.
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
import com.quariro.amany.target.model.credit_agent;

import java.util.ArrayList;

/**
 * One row per sub-agent: centre name, centre number and credit (GetMyAgentsCredit).
 */
public class adapter_credit_agent extends RecyclerView.Adapter<adapter_credit_agent.Holder> {
    Context context;
    ArrayList<credit_agent> arr_agents;

    public adapter_credit_agent(Context context, ArrayList<credit_agent> arr_agents) {
        this.context = context;
        this.arr_agents = arr_agents;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_credit_agent, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The item is fetched once and reused for all three fields, rather than looked up per
        // field.
        credit_agent agent = arr_agents.get(position);
        holder.centerName.setText(agent.getCenterName());
        // The numbers go through "" so setText does not read them as string resource ids.
        holder.centerNumber.setText(agent.getCenterNumber() + "");
        holder.credit.setText(agent.getCreadit() + "");
    }

    @Override
    public int getItemCount() {
        return arr_agents.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView centerName, centerNumber, credit;

        public Holder(View v) {
            super(v);
            // These ids must exist in list_item_credit_agent; otherwise the fields stay null and
            // binding throws.
            centerName = v.findViewById(R.id.centerName_agent);
            centerNumber = v.findViewById(R.id.centerNumber_agent);
            credit = v.findViewById(R.id.credit_agent);
        }
    }
}
