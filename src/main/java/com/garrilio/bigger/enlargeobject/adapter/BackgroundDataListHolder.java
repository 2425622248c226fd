/*
 * Holds the three image views of one background row and forwards taps on the whole row to the
 * listener the adapter sets, passing the holder's current layout position.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.ItemClickListener;

public class BackgroundDataListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView img_bg, img_bg1, image_tick;
    ItemClickListener itemClickListener;

    public BackgroundDataListHolder(@NonNull View itemView) {
        super(itemView);
        img_bg = itemView.findViewById(R.id.img_bg);
        img_bg1 = itemView.findViewById(R.id.img_bg1);
        image_tick = itemView.findViewById(R.id.image_tick);
        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The adapter sets this listener on every bind, so it is in place before the row can be
        // tapped.
        this.itemClickListener.onItemClick(v, getLayoutPosition());
    }

    public void setItemClickListener(ItemClickListener ic) {
        this.itemClickListener = ic;
    }

}
