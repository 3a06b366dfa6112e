/*
 * Parses a topic list reply into a DataResponse holding a List of TopicItem, using the same steps
 * as DuanziListParser: create the response, run the base data step, then decode the "list" array
 * with a Gson that has AdDeserializer registered for BaseAd.
 */
package com.gartedor.free2017.network.api.topic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.ad.AdDeserializer;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.ui.listitem.impl.TopicItem;
import com.gartedor.maxad.model.BaseAd;

import java.lang.reflect.Type;
import java.util.List;

public class TopicListParser extends ResponseParser {

    protected DataResponse<List<TopicItem>> newResponse() {
        return new DataResponse<List<TopicItem>>();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        parseTopicList((DataResponse) response, data);
    }

    protected void parseTopicList(DataResponse response, JsonObject data) {
        super.parseData(response, data);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registering the adapter for BaseAd lets item fields typed BaseAd be filled by
        // AdDeserializer.
        gsonBuilder.registerTypeAdapter(BaseAd.class, new AdDeserializer());
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type clazz = new TypeToken<List<TopicItem>>() {}.getType();
        // The TypeToken keeps the element type at runtime, so each array element becomes a
        // TopicItem rather than a map; a missing "list" gives null data.
        response.setData((List) gson.fromJson(data.getAsJsonArray("list"), clazz));

    }

}
