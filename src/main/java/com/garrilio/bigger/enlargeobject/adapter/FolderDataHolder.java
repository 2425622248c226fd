/*
 * Looks up the title text view and image view of one folder row and turns off the row's own click
 * and focus handling, so the row itself does not react to taps.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;

public class FolderDataHolder extends RecyclerView.ViewHolder {
    public TextView txt_title;
    public ImageView img_bg;

    public FolderDataHolder(View view) {
        super(view);
        try {
            view.setClickable(false);
            view.setFocusable(false);
            img_bg = view.findViewById(R.id.img_bg);
            txt_title = view.findViewById(R.id.txt_title);
        } catch(Exception e){
            e.toString();

        }
    }
}
