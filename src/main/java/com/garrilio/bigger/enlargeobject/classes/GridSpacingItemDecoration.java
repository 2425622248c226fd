/*
 * Adds even gaps between the cells of a grid with spanCount columns by splitting spacing across
 * each cell's left and right offsets; includeEdge also puts the gap around the outer border.
 */
package com.garrilio.bigger.enlargeobject.classes;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge){
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        if (includeEdge){
            // Example with spanCount 3, spacing 30 and edges: columns get left/right 30/10, 20/20
            // and 10/30, so every gap between cells and at each edge totals 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount){
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        }
        else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount){
                outRect.top = spacing;
            }
        }
    }
}
