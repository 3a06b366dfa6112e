/*
 * Callback for taps and long presses on list items, given the item view and its adapter position.
 */
package com.gartedor.easyandroid.ui.recyclerview;

import android.view.View;

/**
 * 列表条目的点击与长按
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
