package com.gartedor.free2017.ui.webview.interceptor;

/**
 * jsoup 处理规则
 */

public class JsoupAction {
	
	/**
	 * The only action type applyAction handles; any other type value is ignored.
	 */
	public static final int ACTION_TYPE_REMOVE = 1;
	/**
	 * An action with a null or empty selector is skipped.
	 */
	public String selector;
	/**
	 * -1 means no type was set, so the action does nothing until the config supplies one.
	 */
	public int type = -1;
	//是否通过Id 去查找标签 默认为true
	public int isById = 1;
}
