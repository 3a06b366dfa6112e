/*
 * Edits a parsed jsoup Document in place by running JsoupAction rules in list order. For each
 * remove rule, applyAction calls removeFirst when isById is 1, treating the selector as an element
 * id. Otherwise it calls removeAll, treating the selector as a CSS query. The rule list is set
 * through setActions; until then intercept changes nothing.
 */
package com.gartedor.free2017.ui.webview.interceptor;

import android.text.TextUtils;

import com.gartedor.free2017.util.Logger;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PageInterceptor {
	
	private static final String tag = PageInterceptor.class.getSimpleName();
	protected List<JsoupAction> actions;
	
	
	private void applyAction(JsoupAction action, Document doc) {
		if (!TextUtils.isEmpty(action.selector)) {
			switch (action.type) {
			case JsoupAction.ACTION_TYPE_REMOVE:{
					if (action.isById == 1) {
						removeFirst(doc, action.selector);
					}
					else {
						removeAll(doc, action.selector);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	protected void removeFirst(Document doc, String by){
		Element element = doc.getElementById(by);
		if (element != null) {
			element.remove();
		}
	}
	
	protected void removeAll(Document doc, String by){
		for (Element element : doc.select(by)) {
			if (element != null) {
				element.remove();
			}
		}
	}
	
	/**
	 * Returns true whenever a non-empty rule list and a non-null document were present, even if no
	 * rule matched an element.
	 */
	public boolean intercept(Document pageData) {
		boolean result = false;
		long start = System.currentTimeMillis();
		if (actions != null && !actions.isEmpty() && pageData != null) {
			for (JsoupAction action : actions) {
				applyAction(action, pageData);
			}
			if (Logger.isDebug()) {
				Logger.d(tag, "mira------拦截网页处理耗时 "+(System.currentTimeMillis()-start));
			}
			result = true;
		}
		return result;
	}
	
	public void setActions(List<JsoupAction> actions) {
		this.actions = actions;
	}
	
}
