/*
 * Supplies the preview ViewPager with one ImagePreviewPageFragment per position, each built from
 * the matching Image in the list given to the constructor.
 */
package com.gartedor.free2017.ui.common;

import android.support.v4.app.FragmentManager;

import com.gartedor.free2017.data.model.Image;
import com.gartedor.free2017.ui.base.adapter.PagerFragmentAdapter;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;

import java.util.ArrayList;

public class ImagePreviewAdapter extends PagerFragmentAdapter<Image> {

    ImagePreviewAdapter(FragmentManager fm, ArrayList<Image> images) {
        super(fm, images);
    }

    @Override
    public BaseFragment createFragment(int position) {
        return ImagePreviewPageFragment.newInstance(data.get(position));
    }
}
