/*
 * Holds the image view of one sticker row and forwards taps on the whole row to the listener set
 * by the adapter, with the holder's current layout position.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.ItemClickListener;

public class StickerDataListHolder  extends RecyclerView.ViewHolder implements  View.OnClickListener{
    public ImageView imageViewSticker;
        ItemClickListener itemClickListener;
        public StickerDataListHolder(@NonNull View itemView) {
            super(itemView);
            imageViewSticker = itemView.findViewById(R.id.imageview_sticker);

            itemView.setOnClickListener(this);

        }
        @Override
        public void onClick(View v)
        {
            // getLayoutPosition gives the row's position as of the latest layout pass, which can
            // lag the adapter position just after the data changes.
            this.itemClickListener.onItemClick(v, getLayoutPosition());
        }
        public void setItemClickListener(ItemClickListener ic)
        {
            this.itemClickListener = ic;
        }
}
