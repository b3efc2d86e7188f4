/*
 * Gives grid cells offsets so columns get equal gaps; with includeEdge, outer edges, the top row
 * and every bottom also get spacing.
 */
package com.lormelor.fanpage.ui.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildPosition(view); // item position
        int column = position % spanCount; // item column

        if(includeEdge) {

            // Each column's left plus right equals spacing plus spacing/spanCount; spanCount 3 and
            // spacing 30 give 30/10, 20/20, 10/30, so outer edges and gaps are all 30.
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            
            outRect.bottom = spacing; // item bottom
            
        } else {

            // Here left plus right equals spacing minus spacing/spanCount; with 3 and 30, 0/20,
            // 10/10, 20/0 leave gaps of 30 and no outer edges.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
                        
        }
    }
}
