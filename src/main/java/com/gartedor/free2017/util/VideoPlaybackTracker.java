/*
 * Keeps playback state in static fields shared across the process. onPlayerSeekTo records the
 * position and logs an analytics play event the first time each video id is seen; onPlayerPaused
 * only records the position. onPlayerStopped clears the record only when the id matches, so a late
 * stop for another video keeps the current one. getVideoHeight derives a display height from the
 * screen width and the video's ratio.
 */
package com.gartedor.free2017.util;

import android.text.TextUtils;

import com.gartedor.free2017.analytics.AnalyticsLogger;
import com.gartedor.free2017.data.model.Video;
import com.gartedor.free2017.ui.view.video.VideoRecord;

import java.util.HashSet;

public class VideoPlaybackTracker {

	/**
	 * 是否第一次播放
	 */
	private static HashSet<String> playedVideoIds = new HashSet<>();

	/**
	 * 纪录当前视频的播放纪录
	 */
	private static VideoRecord currentRecord = null;

	/**
	 * 返回视频的高度
	 * 
	 * @param isFullScreen
	 *            是否全屏
	 * @param screenWidth
	 *            屏幕宽度
	 * @param video
	 *            视频对象
	 * @return video height
	 */
	public static int getVideoHeight(Video video, int screenWidth, boolean isFullScreen) {
		if (video == null)
			return 0;
		// With integer division, width 1080 gives 1920 for RATIO_916 outside full screen, 1080 in
		// full screen or for RATIO_11, and 1080 * 9 / 16 = 607 otherwise.
		if (video.ratio == Video.RATIO_916)
			return isFullScreen ? screenWidth : screenWidth * 16 / 9;
		else if (video.ratio == Video.RATIO_11)
			return screenWidth;
		else
			return screenWidth * 9 / 16;
	}

	public static VideoRecord getVideoRecord() {
		return currentRecord;
	}

	public static void onPlayerPaused(String videoId, long progressMs) {
		currentRecord = new VideoRecord(videoId, progressMs);
	}

	public static void onPlayerSeekTo(String videoId, long progressMs) {
		currentRecord = new VideoRecord(videoId, progressMs);
		// The set is never cleared, so each id is logged at most once while the process lives.
		if (!playedVideoIds.contains(videoId)) {
			playedVideoIds.add(videoId);
			AnalyticsLogger.logVideoPlay(videoId);
		}
	}

	public static void onPlayerStopped(String videoId) {
		if (currentRecord == null)
			return;
		if (TextUtils.equals(videoId, currentRecord.id))
			currentRecord = null;
	}
}
