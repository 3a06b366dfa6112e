/*
 * Callback that builds the view for a numeric view type inside a given parent.
 */
package com.gartedor.free2017.ui.view.header;

import android.view.View;
import android.view.ViewGroup;

public interface ItemViewFactory {

    /**
     * 获取类型为 viewType 的视图
     */
    View getItemView(ViewGroup parent, int viewType);
}
