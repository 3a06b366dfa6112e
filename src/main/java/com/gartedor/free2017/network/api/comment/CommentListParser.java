/*
 * Parses a comment-list reply into a DataResponse whose data is a List of CommentItem. It uses the
 * same flow as the other ResponseParser subclasses: newParsedBean creates the holder, and the
 * inherited parse calls parseData only on ec 200. parseData then delegates to parseComments. Here
 * Gson is configured with AdDeserializer, so that ad values nested in comment items can be built.
 */
package com.gartedor.free2017.network.api.comment;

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
import com.gartedor.free2017.ui.listitem.impl.CommentItem;
import com.gartedor.maxad.model.BaseAd;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @Description 评论列表解析器
 *
 */
public class CommentListParser extends ResponseParser {

    protected DataResponse<List<CommentItem>> newResponse() {
        return new DataResponse<>();
    }

    protected void parseComments(DataResponse<List<CommentItem>> commentListResponse, JsonObject json) {
        super.parseData(commentListResponse, json);
        // A new Gson instance is built on every parse, and no state is shared between calls.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Any value declared as BaseAd inside a CommentItem is built by AdDeserializer instead of
        // by Gson's reflection.
        gsonBuilder.registerTypeAdapter(BaseAd.class, new AdDeserializer());
        // serializeNulls only affects output from toJson. Here the Gson instance is used for
        // reading.
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        // The comments sit in the "list" array of the data object. A missing key gives null data,
        // and a non-array value throws.
        JsonArray jsonArray = json.getAsJsonArray("list");
        Type type = new TypeToken<List<CommentItem>>() {
        }.getType();

        List<CommentItem> comments = gson.fromJson(jsonArray, type);
        commentListResponse.setData(comments);
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        // The cast expects the DataResponse created by newParsedBean.
        parseComments((DataResponse<List<CommentItem>>) response, data);
    }
}
