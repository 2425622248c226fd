/*
 * Holds the text view that previews one font and forwards taps on the whole row to the listener
 * the adapter supplies, together with the holder's current layout position.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.ItemClickListener;

public class FontDataListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView textViewFont;
    ItemClickListener itemClickListener;

    public FontDataListHolder(@NonNull View itemView) {
        super(itemView);
        textViewFont = itemView.findViewById(R.id.txt_font_type);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The adapter calls setItemClickListener during binding, which happens before the row can
        // be tapped.
        this.itemClickListener.onItemClick(v, getLayoutPosition());
    }

    public void setItemClickListener(ItemClickListener ic) {
        this.itemClickListener = ic;
    }

}
