/*
 * Supplies one ChannelDuanziFragment page for each Channel in the list given to the constructor,
 * and uses the channel's name as the tab title; the PagerFragmentAdapter base does the position
 * lookup.
 */
package com.gartedor.free2017.ui.main;

import android.support.v4.app.FragmentManager;

import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.ui.base.adapter.PagerFragmentAdapter;
import com.gartedor.free2017.ui.base.fragment.BaseFragment;
import com.gartedor.free2017.ui.duanzi.fragment.ChannelDuanziFragment;

import java.util.List;

public class ChannelPagerAdapter extends PagerFragmentAdapter<Channel> {

    ChannelPagerAdapter(FragmentManager fm, List<Channel> data) {
        super(fm, data);
    }

    @Override
    public BaseFragment createFragment(int position) {
        Channel channel = getData(position);
        return ChannelDuanziFragment.newInstance(channel);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null entry at the position gives the literal title "NULL" instead of a failure.
        Channel channel = getData(position);
        return channel != null? channel.getName(): "NULL";
    }
}
