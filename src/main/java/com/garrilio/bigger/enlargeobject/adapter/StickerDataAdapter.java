/*
 * Shows sticker drawables in a list. Tapping a row stores its drawable in the static field
 * AppHelper.dra and then calls EditActivity.AddImageStickerServer, which takes no arguments, so
 * the drawable reaches other code only through that shared field and it is written before the
 * call.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.activity.EditActivity;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.ItemClickListener;

import java.util.ArrayList;

public class StickerDataAdapter extends RecyclerView.Adapter<StickerDataListHolder> {
    private Context mcontext;
    private ArrayList<Drawable> itemList;

    public StickerDataAdapter(Context context, ArrayList<Drawable> itemList){
        this.itemList = itemList;
        this.mcontext = context;
    }

    @NonNull
    @Override
    public StickerDataListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_data_row, null);
        StickerDataListHolder rcv = new StickerDataListHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull StickerDataListHolder holder, final int position) {

        holder.imageViewSticker.setImageDrawable(itemList.get(position));

        // Each bind replaces the holder's listener, so taps on a recycled holder act on the
        // sticker it currently shows.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The drawable comes from the position captured when this listener was set, not
                // from the pos argument.
                AppHelper.dra = itemList.get(position);
                EditActivity.AddImageStickerServer();

            }
        });
    }

    @Override
    public int getItemCount(){
        return itemList.size();
    }

}
