/*
 * Lists font asset paths, rendering each row in its own typeface, and passes a tapped row's font
 * path to EditActivity.updateTextFonts.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.activity.EditActivity;
import com.garrilio.bigger.enlargeobject.classes.ItemClickListener;

import java.util.ArrayList;

public class FontDataAdapter extends RecyclerView.Adapter<FontDataListHolder> {
    private Context mcontext;
    private ArrayList<String> itemList;

    public FontDataAdapter(Context context, ArrayList<String> itemList){
        this.itemList = itemList;
        this.mcontext = context;
    }

    @NonNull
    @Override
    public FontDataListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.font_data_row, null);
        FontDataListHolder rcv = new FontDataListHolder(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(@NonNull FontDataListHolder holder, final int position) {

        String font = itemList.get(position);
        // The string is used as a path inside the app's assets. A new Typeface is created on every
        // bind, including each time a recycled row scrolls back into view.
        Typeface typeface = Typeface.createFromAsset(mcontext.getAssets(),font);
        holder.textViewFont.setTypeface(typeface);
        // A fresh listener replaces the holder's previous one on every bind, so a recycled holder
        // reports the font of the row it now shows.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                EditActivity.updateTextFonts(itemList.get(position));


            }
        });


    }

    @Override
    public int getItemCount(){
        return itemList.size();
    }
}
