/*
 * Lazy-loading fragment base that also requires subclasses to implement scrollToTop.
 */
package com.gartedor.free2017.ui.base.fragment;

/**
 * 可滚动的懒加载Fragment
 *
 */

@SuppressWarnings("unused")
public abstract class ScrollableLazyFragment extends LazyFragment {

    public abstract void scrollToTop();
}
