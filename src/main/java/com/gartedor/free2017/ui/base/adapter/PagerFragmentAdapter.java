/*
 * Fragment pager adapter that creates one fragment per data entry on first request and caches it
 * in an array indexed by position. destroyItem is overridden to do nothing, so pages stay in place
 * once created, and the cache grows when the data list gets longer.
 */
package com.gartedor.free2017.ui.base.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.gartedor.free2017.ui.base.fragment.BaseFragment;

import java.util.Arrays;
import java.util.List;

public abstract class PagerFragmentAdapter<T> extends FragmentPagerAdapter {

	public static final String TAG = PagerFragmentAdapter.class.getSimpleName();

	protected List<T> data;

	protected BaseFragment[] fragments;

	public PagerFragmentAdapter(FragmentManager fm, List<T> data) {
		super(fm);
		this.data = data;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// 不销毁已创建的Fragment
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不销毁已创建的Fragment
	}

	public abstract BaseFragment createFragment(int position);

	@Override
	public int getCount() {
		// The count follows the list's current size, so the list passed to the constructor must
		// not be null.
		return data.size();
	}

	public T getData(int position) {
		return data.get(position);
	}

	@Override
	public final BaseFragment getItem(int position) {

		if (fragments == null || fragments.length < getCount()) {
			// Sized from the data count at the first request and grown with it, keeping the
			// fragments already made.
			fragments = Arrays.copyOf(fragments != null ? fragments : new BaseFragment[0], getCount());
		}

		// createFragment runs at most once per position while its cached entry is non-null.
		if (fragments[position] != null) {
			return fragments[position];
		}

		BaseFragment fragment = createFragment(position);
		fragments[position] = fragment;
		return fragments[position];
	}
}
