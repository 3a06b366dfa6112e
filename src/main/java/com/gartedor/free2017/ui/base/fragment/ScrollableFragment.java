/*
 * Base fragment requiring scrollToTop, with empty onHidden and onShown hooks.
 */
package com.gartedor.free2017.ui.base.fragment;

@SuppressWarnings("unused")
public abstract class ScrollableFragment extends BaseFragment {

    public abstract void scrollToTop();

    public void onHidden() {
    }

    public void onShown() {

    }
}
