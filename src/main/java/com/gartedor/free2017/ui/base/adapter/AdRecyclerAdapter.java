/*
 * RecyclerView adapter on a load-more base that mixes data rows, ad rows and an optional single
 * header row at position 0. When a header builder is set, toDataPosition shifts positions by one
 * and getItemCount adds that one row. getOtherItemViewType chooses the header type, the ad's own
 * type for items carrying an ad, a placeholder layout id for null or invalid items, or the
 * subclass's type for data rows. onCreateOtherViewHolder and onBindOtherViewHolder branch on the
 * same choices. Banner and pager ads are built and bound here with clicks and closes sent to
 * analytics, while data rows go to the abstract create and bind methods.
 */
package com.gartedor.free2017.ui.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartedor.easyandroid.ui.pulltorefresh.BaseLoadMoreAdapter;
import com.gartedor.easyandroid.ui.pulltorefresh.EmptyViewBuilder;
import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.ui.listitem.base.BaseListItem;
import com.gartedor.free2017.ui.view.header.ItemViewFactory;
import com.gartedor.free2017.util.Logger;
import com.gartedor.maxad.model.BannerAd;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.model.BgImageAd;
import com.gartedor.maxad.model.PagerAd;
import com.gartedor.maxad.widget.impl.BannerAdView;
import com.gartedor.maxad.widget.impl.PagerAdView;
import com.gartedor.qiqu.R;

import java.util.ArrayList;

public abstract class AdRecyclerAdapter<D extends BaseListItem> extends BaseLoadMoreAdapter<RecyclerView.ViewHolder, D> {

	/**
	 * Plain holder; the ad view is the item view itself and is cast back when bound.
	 */
	class AdViewHolder extends RecyclerView.ViewHolder {
		public AdViewHolder(View itemView) {
			super(itemView);
		}
	}

	private ItemViewFactory headerBuilder;

	public AdRecyclerAdapter(ArrayList<D> data) {
		super(data);
		initEmptyViewBuilder();
	}

	public AdRecyclerAdapter(ArrayList<D> data, boolean enableAutoLoadMore) {
		super(data, enableAutoLoadMore);
		initEmptyViewBuilder();
	}

	private void initEmptyViewBuilder() {
		emptyViewBuilder = new EmptyViewBuilder() {

			@Override
			public View buildEmptyView(ViewGroup parent) {
				return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_empty_list, parent, false);
			}
		};
	}

	private void bindAdViewHolder(RecyclerView.ViewHolder holder, BaseAd ad) {

		if (ad == null) {
			return;
		}

		// Ad types other than banner and pager are left unbound.
		switch (ad.getType()) {
		case BaseAd.MaxAdType.TYPE_BANNER: {
			BannerAdView bannerAdView = (BannerAdView) holder.itemView;
			bannerAdView.showAd(ad);
			bannerAdView.setOnBannerActionListener(new BannerAdView.BannerActionListener() {

				@Override
				public void onCloseClicked(BannerAd ad) {
					AnalyticsLogger.logAdClosed(ad);
				}

				@Override
				public void onContentClicked(BannerAd ad) {
					AnalyticsLogger.logAdClicked(ad);
				}
			});
		}
			break;
		case BaseAd.MaxAdType.TYPE_PAGER: {
			PagerAdView pagerAdView = (PagerAdView) holder.itemView;
			pagerAdView.showAd(ad);
			pagerAdView.setPagerAdActionListener(new PagerAdView.PagerAdListener() {

				@Override
				public void onClick(PagerAd pagerAd, BgImageAd bgImageAd) {
					AnalyticsLogger.logPagerAdClicked(pagerAd, bgImageAd);
				}

			});
		}
			break;

		}
	}

	private boolean hasHeaderBuilder() {
		return headerBuilder != null;
	}

	/**
	 * 将带有Header的位置转换为数据的位置
	 * 
	 * @param position
	 *            列表中的位置
	 * @return 数据中的位置
	 */
	protected int toDataPosition(int position) {
		// Example: with a header, list position 3 maps to data position 2; without one it stays 3.
		return hasHeaderBuilder() ? position - 1 : position;
	}

	/**
	 * 获取数据项的ViewType<br>
	 * 
	 * @param position
	 *            数据中的位置
	 * @return 数据项的ViewType
	 */
	public abstract int getDataItemViewType(int position);

	public int getHeaderCount() {
		return hasHeaderBuilder() ? 1 : 0;
	}

	@Override
	public int getItemCount() {
		// The header adds exactly one row on top of the base count.
		return headerBuilder != null ? super.getItemCount() + 1 : super.getItemCount();
	}

	@Override
	public final int getOtherItemViewType(int position) {

		int viewType = -1;
		// 本地生成的Header
		if (headerBuilder != null && position == 0) {
			// While a builder is set, position 0 is the header whatever the data holds.
			viewType = R.id.view_type_header_builder;
		} else {
			int dataPosition = toDataPosition(position);

			D listItem = getItem(dataPosition);

			if (listItem != null && listItem.isValid()) {
				if (listItem.isAd()) {
					BaseAd ad = listItem.getAd();
					// The ad's type serves as the view type, matching the banner and pager cases
					// in onCreateOtherViewHolder.
					viewType = ad.getType();
				} else {
					viewType = getDataItemViewType(dataPosition);
				}
			} else {
				// Null or invalid items share one placeholder type, so they get an EmptyViewHolder
				// and never reach the subclass.
				viewType = R.layout.listitem_adapter_empty;
			}
		}
		return viewType;
	}

	public abstract void onBindDataItemViewHolder(RecyclerView.ViewHolder holder, D item);

	@Override
	public final void onBindOtherViewHolder(RecyclerView.ViewHolder holder, int position) {
		// 为了避免Header被调用到
		if (getItemViewType(position) == R.id.view_type_header_builder) {
			return;
		}

		D listItem = getItem(toDataPosition(position));

		if (listItem != null && listItem.isValid()) {
			if (listItem.isAd()) {
				bindAdViewHolder(holder, listItem.getAd());
			} else {
				onBindDataItemViewHolder(holder, listItem);
			}
		} else {
			Logger.e("BaseAdRecyclerViewAdapter", "数据非法，使用空白占位");
			// Outside debug builds the bad row is hidden; in debug builds it stays visible as a
			// blank placeholder.
			if (!Logger.isDebug()) {
				// 非开发模式下将其隐藏
				holder.itemView.setVisibility(View.GONE);
			}
		}

	}

	public abstract RecyclerView.ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType);

	@Override
	public final RecyclerView.ViewHolder onCreateOtherViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder holder = null;

		switch (viewType) {
		case BaseAd.MaxAdType.TYPE_BANNER:
			holder = new AdViewHolder(new BannerAdView(parent.getContext()));
			break;
		case BaseAd.MaxAdType.TYPE_PAGER:
			holder = new AdViewHolder(new PagerAdView(parent.getContext()));
			break;
		case R.layout.listitem_adapter_empty:
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_adapter_empty, parent, false);
			holder = new EmptyViewHolder(view);
			break;
		case R.id.view_type_header_builder:
			// The header view comes from the builder each time a holder of this type is created;
			// it is wrapped in EmptyViewHolder, and binding skips it.
			holder = new EmptyViewHolder(headerBuilder.getItemView(parent, viewType));
			break;
		default:
			// Any other type, namely the subclass's own from getDataItemViewType, is created by
			// the subclass.
			holder = onCreateDataItemViewHolder(parent, viewType);
			break;
		}

		return holder;
	}

	public void setHeaderBuilder(ItemViewFactory headerBuilder) {
		// Setting or clearing the builder shifts every data row by one position and changes
		// getItemCount.
		this.headerBuilder = headerBuilder;
	}

}
