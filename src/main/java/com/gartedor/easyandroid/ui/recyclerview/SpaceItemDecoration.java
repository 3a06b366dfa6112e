/*
 * RecyclerView decoration that spaces items evenly. Horizontal gaps are split across the columns
 * of a grid. Vertical gaps go above every row except the first.
 */
package com.gartedor.easyandroid.ui.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目间距：hSpace 为同一行条目之间的间距，vSpace 为行与行之间的间距（第一行上方不留）
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int hSpace;
    private int vSpace;

    public SpaceItemDecoration(int hSpace, int vSpace) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Defaults to one column. With any non-grid layout manager, left and right both come out
        // 0, and only vSpace applies.
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        int column = position % spanCount;
        // 每个条目分摊 hSpace，使各列宽度相同
        outRect.left = column * hSpace / spanCount;
        outRect.right = hSpace - (column + 1) * hSpace / spanCount;
        // The first spanCount positions form the top row and get no top offset.
        outRect.top = position >= spanCount ? vSpace : 0;
    }
}
