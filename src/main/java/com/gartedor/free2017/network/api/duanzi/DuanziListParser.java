/*
 * Turns a duanzi list reply into a DataResponse holding a List of DuanziItem. newParsedBean
 * supplies the empty response, and parseData forwards to parseList. parseList runs the base
 * parser's data step first, then decodes the "list" array with a Gson that has an adapter for
 * BaseAd values.
 */
package com.gartedor.free2017.network.api.duanzi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.ad.AdDeserializer;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.ui.listitem.impl.DuanziItem;
import com.gartedor.maxad.model.BaseAd;

import java.lang.reflect.Type;
import java.util.List;

public class DuanziListParser extends ResponseParser {

    protected DataResponse<List<DuanziItem>> newResponse() {
        return new DataResponse();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        parseList((DataResponse) response, data);
    }

    protected void parseList(DataResponse response, JsonObject data) {
        super.parseData(response, data);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Any BaseAd-typed field inside a DuanziItem is built by AdDeserializer rather than by
        // Gson's reflective default.
        gsonBuilder.registerTypeAdapter(BaseAd.class, new AdDeserializer());
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        Type clazz = new TypeToken<List<DuanziItem>>() {
        }.getType();
        // A missing "list" key yields null, which Gson turns into null data; a value that is not
        // an array makes getAsJsonArray throw ClassCastException.
        response.setData((List) gson.fromJson(data.getAsJsonArray("list"), clazz));

    }

}
