/*
 * Supplies the view used as the single row when the adapter's data is empty.
 */
package com.gartedor.easyandroid.ui.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;

public abstract class EmptyViewBuilder {
    public abstract View buildEmptyView(ViewGroup parent);
}
