/*
 * Feed ad that adds no fields or behavior to BaseAd.
 */
package com.gartedor.maxad.model;

public class FeedAd extends BaseAd {
	
	public FeedAd() {
	}
}
