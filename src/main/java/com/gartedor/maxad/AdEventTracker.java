/*
 * Logs ad click events through the library Logger, so they appear only in debug mode.
 * onBannerAdClicked ignores a null ad. onPagerAdClicked logs the pager ad together with the tapped
 * child ad.
 */
package com.gartedor.maxad;

import com.gartedor.maxad.log.Logger;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.model.BgImageAd;
import com.gartedor.maxad.model.PagerAd;

/**
 * 事件追踪
 */

public class AdEventTracker {
	
	private static final String tag = AdEventTracker.class.getSimpleName();
	
	
	public static void onBannerAdClicked(BaseAd ad){
		if (ad != null) {
			Logger.d(tag, "onBannerAdClicked "+ad.getType()+"  "+ad.getId());
		}
	}
	
	public static void onPagerAdClicked(PagerAd ad, BgImageAd subAd) {
		Logger.d(tag, "onPagerAdClicked "+ad.getType()+"  "+ad.getId()+"   子广告 "+subAd.getType()+" "+subAd.getId());
	}
	
}
