/*
 * Gson deserializer for BaseAd that picks a concrete ad class from the type field of each JSON
 * object.
 */
package com.gartedor.free2017.network.api.ad;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gartedor.maxad.model.BannerAd;
import com.gartedor.maxad.model.BaseAd;
import com.gartedor.maxad.model.PagerAd;

import java.lang.reflect.Type;

public class AdDeserializer implements JsonDeserializer<BaseAd>
{

	@Override
	public BaseAd deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

		BaseAd ad = null;
	      // Input must be a JSON object with an integer type field.
	      JsonObject obj = json.getAsJsonObject();
	      if (obj != null) {
	      // A plain Gson with no registered adapters decodes the chosen subclass, so this
	      // deserializer is not entered again for it.
	      Gson gson = new Gson();
	      
	      // 根据 type 字段选择具体的广告类型，未知类型返回 null
	      int type = obj.get("type").getAsInt();
	      switch(type)
	      {
	      case BaseAd.MaxAdType.TYPE_PAGER:
				ad = gson.fromJson(obj, PagerAd.class);
				break;
	      case BaseAd.MaxAdType.TYPE_BANNER:
	      		ad = gson.fromJson(obj, BannerAd.class);
				break;
	      }
	    }
	    return ad;
	}
}
