/*
 * Maps website hosts to PageInterceptor rules read from the "web_interceptor" app config value,
 * then fetches pages with jsoup and applies the rules for each page's host. The config is a JSON
 * object whose keys are hosts and whose values are arrays of JsoupAction fields. init fills the
 * static interceptors map once. needIntercept and handleHtmlContent read that map, so init has to
 * run before them.
 */
package com.gartedor.free2017.ui.webview.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.util.Logger;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 根据不同的网站配置不同的数据拦截
 * 使用jsoup处理正文
 */

public class WebInterceptor {
	
	private static final String tag = WebInterceptor.class.getSimpleName();
	
	/**
	 * Cache keyed by host; null means the config has not been loaded yet.
	 */
	private static HashMap<String, PageInterceptor> interceptors = null;
	
	private static HashMap<String, PageInterceptor> loadInterceptors(){
		
		if (interceptors == null) {
			
			long start = System.currentTimeMillis();
			
			// The map is created before parsing, so a parse failure still leaves an empty,
			// non-null map, and later calls do not reload.
			interceptors = new HashMap<String, PageInterceptor>();
			
			try {
				String json = AppConfig.getInstance().readString("web_interceptor");
				if (!TextUtils.isEmpty(json)) {
					Gson gson = new Gson();
					JsonObject obj = gson.fromJson(json, JsonElement.class).getAsJsonObject();
					
					Set<Map.Entry<String, JsonElement>> jsonEntries = obj.entrySet();
					for (Map.Entry<String, JsonElement> entry : jsonEntries) {
						String domain = entry.getKey();
						if (!TextUtils.isEmpty(domain)) {
							JsonArray arr = obj.getAsJsonArray(domain);
							// Gson fills each JsoupAction by field name through its no-arg
							// constructor, so fields absent from the JSON keep their defaults:
							// type -1 and isById 1.
							List<JsoupAction> actions = gson.fromJson(arr, new TypeToken<ArrayList<JsoupAction>>(){}.getType());
							
							PageInterceptor pageInterceptor = new PageInterceptor();
							pageInterceptor.setActions(actions);
							interceptors.put(domain, pageInterceptor);
							
							if (Logger.isDebug()) {
								Logger.d(tag, "mira-----解析intercepter "+domain+"  "+(actions==null?0:actions.size()));
							}
						}
					}
				}
				if (Logger.isDebug()) {
					Logger.d(tag, "mira-----初始化 Interceptor 耗时 "+(System.currentTimeMillis()-start));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return interceptors;
	}
	
	public static void init(){
		loadInterceptors();
	}
	
	public static boolean needIntercept(String url){
		String host = null;
		try {
			URL urlObj = new URL(url);
			host = urlObj.getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return interceptors != null && interceptors.containsKey(host);
	}
	
	/**
	 * Fetches with a 5000 ms timeout, and network failures propagate as IOException. The host's
	 * rules, if any, edit the document in place, and the same document object is returned whether
	 * or not rules ran.
	 */
	public static Document handleHtmlContent(String url) throws IOException{
		
		long start = System.currentTimeMillis();
		
		Document doc = null;
		Document originDoc = Jsoup.connect(url)
				.timeout(5000)
				.get();
		Logger.d(tag, "mira-----Jsoup 获取网页数据耗时 "+(System.currentTimeMillis()-start));
		
		if (originDoc != null) {
			URL urlObj = new URL(url);
			String host = null;
			try {
				host = urlObj.getHost();
			} catch (Exception e) {
				e.printStackTrace();
			}
			PageInterceptor pageInterceptor = interceptors.get(host);
			if (pageInterceptor != null && pageInterceptor.intercept(originDoc)) {
				doc = originDoc;
			}
			else {
				doc = originDoc;
			}
		}
		
		return doc;
	}
}
