/*
 * Adapter for ItemClickListener with empty bodies, so subclasses override only the event they care
 * about.
 */
package com.gartedor.easyandroid.ui.recyclerview;

import android.view.View;

/**
 * 空实现，只复写需要的方法
 */
public abstract class OnRecyclerItemClickListener implements ItemClickListener {

    @Override
    public void onItemClick(View view, int position) {
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
