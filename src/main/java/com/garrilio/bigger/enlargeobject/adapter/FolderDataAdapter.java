/*
 * Binds a list of ImageItem entries to grid rows, loading each item's image path with Glide into
 * the row's image view and showing the item's title beside it.
 */
package com.garrilio.bigger.enlargeobject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class FolderDataAdapter extends RecyclerView.Adapter<FolderDataHolder> {
    private Context context;
    ArrayList<ImageItem> imageList;

    public FolderDataAdapter(Context mContext, ArrayList<ImageItem> gridList){
        this.imageList = gridList;
        this.context = mContext;
    }

    @Override
    public FolderDataHolder onCreateViewHolder(ViewGroup parent, int i) {
        View folderview  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, null);
        FolderDataHolder itemHolder = new FolderDataHolder(folderview);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(FolderDataHolder folderDataHolder, int pos) {

        try {

            // DiskCacheStrategy.ALL keeps both the source and the transformed image in Glide's
            // disk cache, so a row that scrolls back into view can be served from that cache.
            Glide.with(context).load(imageList.get(pos).getImagePath()).diskCacheStrategy(DiskCacheStrategy.ALL).into(folderDataHolder.img_bg);
            folderDataHolder.txt_title.setText(imageList.get(pos).getTitle());
        }catch (Exception e){
            e.toString();


        }
    }

    @Override
    public int getItemCount(){
        return (imageList.size());
    }

}
