/*
 * Parses a single comment reply into a DataResponse whose data is one CommentItem. Unlike
 * CommentListParser, this parser maps the whole data object as the item instead of reading a
 * "list" array. It uses the same AdDeserializer registration for BaseAd values. parseData is
 * reached through the inherited parse only when ec is 200.
 */
package com.gartedor.free2017.network.api.comment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.ad.AdDeserializer;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.ui.listitem.impl.CommentItem;
import com.gartedor.maxad.model.BaseAd;

/**
 * @Description 评论对象解析
 *
 */

public class CommentParser extends ResponseParser {

    protected DataResponse<CommentItem> newResponse() {
        return new DataResponse<>();
    }

    protected void parseComment(DataResponse<CommentItem> commentResponse, JsonObject data) {
        // This is the base hook, which is empty in ResponseParser.
        super.parseData(commentResponse, data);
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registering AdDeserializer lets nested BaseAd fields in the comment be deserialized
        // through it.
        gsonBuilder.registerTypeAdapter(BaseAd.class, new AdDeserializer());
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        // The whole data object is treated as the comment's fields. For example, fields sitting
        // directly under "data" map onto CommentItem.
        CommentItem item = gson.fromJson(data, CommentItem.class);
        commentResponse.setData(item);
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        // The cast expects the DataResponse produced by newParsedBean.
        parseComment((DataResponse<CommentItem>) response, data);
    }
}
