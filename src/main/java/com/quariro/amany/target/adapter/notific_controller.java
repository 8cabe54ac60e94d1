/*
 * Shows notifications as rows with a title and a date taken from notific_model. The list passed to
 * the constructor is read directly for the row count and for each bind. Rows are inflated from the
 * parent's context, so the stored context is not used for inflation. Binding only sets text and
 * attaches no click handlers to rows.
 */
package com.quariro.amany.target.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quariro.amany.target.R;
import com.quariro.amany.target.model.notific_model;

import java.util.ArrayList;

public class notific_controller extends RecyclerView.Adapter<notific_controller.MyHolderr> {
    private ArrayList<notific_model> Category_list;
    interfacee interfacee;
    private Context context;

    public notific_controller(ArrayList<notific_model> Category_list, Context context) {
        this.Category_list = Category_list;
        this.context = context;
    }

    @Override
    public MyHolderr onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the layout, initialize the mHolder

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notificadapter, parent, false);
        return new MyHolderr(view);
    }

    /**
     * Replaces any listener set earlier; passing null clears it.
     */
    public void setlistner(notific_controller.interfacee interfacee) {
        this.interfacee = interfacee;
    }

    @Override
    public void onBindViewHolder(final notific_controller.MyHolderr holderr, final int position) {
        // Reads the entry once and sets both fields from it, so a recycled holder gets both texts
        // overwritten.
        final notific_model notific_model = Category_list.get(position);
        holderr.cat_title.setText(notific_model.getTitle());
        holderr.date.setText(notific_model.getDate());

    }

    @Override
    public int getItemCount() {
        return Category_list.size();
    }

    public void upDateEvent(final notific_controller.MyHolderr myHolder, final int position) {


    }

    public void deleteitem(final int position) {


    }

    public interface interfacee {

        void click1(int position);

        void Deleteevent(int position);

    }


    public class MyHolderr extends RecyclerView.ViewHolder {
        TextView cat_title, date, decrpt;
        ImageView edit, delete;

        public MyHolderr(View itemView) {
            super(itemView);
            cat_title = itemView.findViewById(R.id.title);
            // Only cat_title and date are looked up from the notificadapter layout, and the bind
            // step uses just these two.
            date = itemView.findViewById(R.id.date);

        }
    }
}
