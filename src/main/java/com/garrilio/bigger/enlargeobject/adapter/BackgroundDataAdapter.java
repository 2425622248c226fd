/*
 * Shows a list of background drawables and tracks one selected row. A tap stores the tapped
 * position in number and calls notifyDataSetChanged, so every visible row rebinds, and the rebind
 * shows the overlay and tick only on the row whose position equals number. The selected row's
 * bitmap and position are published through AppHelper's static fields for other code to read.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.ItemClickListener;

import java.util.ArrayList;

public class BackgroundDataAdapter extends RecyclerView.Adapter<BackgroundDataListHolder> {
    private Context mcontext;
    private ArrayList<Drawable> itemList;
    /**
     * Selected adapter position; -1 means nothing is selected yet, so no row matches it in
     * onBindViewHolder.
     */
    int number = -1;

    public BackgroundDataAdapter(Context context, ArrayList<Drawable> itemList) {
        this.itemList = itemList;
        this.mcontext = context;
    }

    @NonNull
    @Override
    public BackgroundDataListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.background_data_row, null);
        BackgroundDataListHolder rcv = new BackgroundDataListHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull final BackgroundDataListHolder holder, final int position) {

        holder.img_bg.setImageDrawable(itemList.get(position));
        holder.img_bg1.setImageDrawable(itemList.get(position));

        // Only the matching row shows the overlay and tick; the else branch hides them because a
        // recycled holder may still show them from an earlier bind.
        if (number == position) {
            holder.img_bg1.setVisibility(View.VISIBLE);
            holder.image_tick.setVisibility(View.VISIBLE);
            holder.img_bg1.setImageDrawable(itemList.get(position));
            holder.image_tick.bringToFront();
            AppHelper.position = position;
            AppHelper.bg = ((BitmapDrawable) itemList.get(position)).getBitmap();

        } else {
            holder.img_bg1.setVisibility(View.GONE);
            holder.image_tick.setVisibility(View.GONE);
            AppHelper.position = number;

        }

        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                number = pos;
                // Rebinding every row is what clears the tick from the previously selected row.
                notifyDataSetChanged();
                AppHelper.position = position;
                AppHelper.bg = ((BitmapDrawable) itemList.get(pos)).getBitmap();

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
