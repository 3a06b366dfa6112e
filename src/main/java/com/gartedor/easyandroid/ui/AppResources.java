/*
 * Maps the resource names the easyandroid code uses onto the app's own R constants, grouped in
 * nested classes that mirror R's layout. Library code reads AppResources.* instead of the app's R.
 * If the app renames or moves a resource, only the right-hand side here has to change.
 */
package com.gartedor.easyandroid.ui;

import com.gartedor.qiqu.R;

/**
 * easyandroid 用到的资源，指向应用的 R
 */
public class AppResources {

    /**
     * Each constant is just the R value of the same name, so both always point to the same
     * resource.
     */
    public static class layout {
        public static final int ptr_load_more_view = R.layout.ptr_load_more_view;
    }

    /**
     * View ids that the loading layout is expected to contain.
     */
    public static class id {
        public static final int loading_layout_progressbar = R.id.loading_layout_progressbar;
        public static final int loading_layout_textview = R.id.loading_layout_textview;
        public static final int loading_layout_icon = R.id.loading_layout_icon;
    }

    /**
     * Text used by the load-more and loading views.
     */
    public static class string {
        public static final int error_load_failed = R.string.error_load_failed;
        public static final int str_load_no_more = R.string.str_load_no_more;
        public static final int str_loading = R.string.str_loading;
        public static final int str_load_more = R.string.str_load_more;
    }

    public static class drawable {
        public static final int ic_warning = R.drawable.ic_warning;
    }

    /**
     * Reuses a resource id as a RecyclerView view type, so it cannot collide with other type
     * values that are also ids.
     */
    public static class RecyclerViewConstants {
        // 空白页的 viewType，取一个 id 值，不与其他类型重复
        public static final int recyclerview_view_type_empty = R.id.recyclerview_view_type_empty;
    }

    /**
     * Attribute set for the line-drawing widget. The index constants below are positions within
     * the DrawLineWidget array.
     */
    public static class DrawLineWidgetStyleable {
        /**
         * Array to pass to obtainStyledAttributes. The DrawLineWidget_* values index into the
         * TypedArray it returns.
         */
        public static final int[] DrawLineWidget = R.styleable.DrawLineWidget;
        public static final int DrawLineWidget_dlw_lineColor = R.styleable.DrawLineWidget_dlw_lineColor;
        public static final int DrawLineWidget_drawTopLine = R.styleable.DrawLineWidget_drawTopLine;
        public static final int DrawLineWidget_drawBottomLine = R.styleable.DrawLineWidget_drawBottomLine;
        public static final int DrawLineWidget_drawLeftLine = R.styleable.DrawLineWidget_drawLeftLine;
        public static final int DrawLineWidget_drawRightLine = R.styleable.DrawLineWidget_drawRightLine;
        public static final int DrawLineWidget_lineLeftMargin = R.styleable.DrawLineWidget_lineLeftMargin;
        public static final int DrawLineWidget_lineTopMargin = R.styleable.DrawLineWidget_lineTopMargin;
        public static final int DrawLineWidget_lineRightMargin = R.styleable.DrawLineWidget_lineRightMargin;
        public static final int DrawLineWidget_lineBottomMargin = R.styleable.DrawLineWidget_lineBottomMargin;
    }
}
