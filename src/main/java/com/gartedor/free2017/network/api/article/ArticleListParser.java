/*
 * Parses an article list reply into a DataResponse that holds a list of ArticleItem. newParsedBean
 * creates the response, and parseData casts it and hands it to parseArticleList.
 */
package com.gartedor.free2017.network.api.article;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.ad.AdDeserializer;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.ui.listitem.impl.ArticleItem;
import com.gartedor.maxad.model.BaseAd;

import java.util.List;

public class ArticleListParser extends ResponseParser
{
    protected DataResponse<List<ArticleItem>> createResponse()
    {
        return new DataResponse<List<ArticleItem>>();
    }

    protected void parseArticleList(DataResponse<List<ArticleItem>> resp, JsonObject json)
    {
        super.parseData(resp, json);

        GsonBuilder builder = new GsonBuilder();
        // Registering AdDeserializer lets any BaseAd field inside an item be built as the concrete
        // ad class named by its type field.
        builder.registerTypeAdapter(BaseAd.class, new AdDeserializer());
        builder.serializeNulls();
        Gson gson = builder.create(); 
        // If list is absent, the array is null and Gson returns a null list, not an empty one.
        JsonArray array = json.getAsJsonArray("list");
        // The TypeToken keeps the element type that erasure would otherwise drop, so the items
        // come back as ArticleItem.
        List<ArticleItem> list = gson.fromJson(array, new TypeToken<List<ArticleItem>>() {
            }.getType());
        resp.setData(list);
    }

	@Override
	protected ParsedBean newParsedBean()
	{
		return createResponse();
	}

	@Override
	protected void parseData(BaseResponse resp, JsonObject json)
	{
		// The cast holds because newParsedBean always builds a DataResponse of the item list.
		parseArticleList((DataResponse<List<ArticleItem>>)resp, json);
	}
	
}
