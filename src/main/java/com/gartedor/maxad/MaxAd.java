/*
 * Entry point that only switches the library's debug logging on or off.
 */
package com.gartedor.maxad;

import com.gartedor.maxad.log.Logger;

/**
 * 初始化入口
 */

public class MaxAd {
	
	public static void init(boolean debug){
		Logger.init(debug);
	}
}
