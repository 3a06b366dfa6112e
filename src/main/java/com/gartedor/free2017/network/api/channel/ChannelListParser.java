/*
 * Parses a channel-list reply into a DataResponse whose data is a List of Channel. newParsedBean
 * supplies the empty response object. The inherited parse fills the envelope fields and, only when
 * ec is 200, calls parseData. parseData casts the response and passes it to parseChannels, which
 * maps the "list" array with Gson.
 */
package com.gartedor.free2017.network.api.channel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;

import java.lang.reflect.Type;
import java.util.List;

public class ChannelListParser extends ResponseParser {
    protected DataResponse<List<Channel>> newResponse() {
        return new DataResponse<>();
    }

    protected void parseChannels(DataResponse<List<Channel>> channelListResponse, JsonObject json) {
        // This runs the base hook, which does nothing in ResponseParser. It is kept so that the
        // envelope handling stays in one place.
        super.parseData(channelListResponse, json);

        Gson gson = new Gson();
        // If "list" is missing, this returns null and Gson then yields null data. If "list" is
        // present but is not an array, the call throws.
        JsonArray jsonArray = json.getAsJsonArray("list");
        // The anonymous TypeToken subclass captures List of Channel, so that Gson builds Channel
        // elements instead of generic maps.
        Type type = new TypeToken<List<Channel>>() {
        }.getType();

        List<Channel> channels = gson.fromJson(jsonArray, type);
        channelListResponse.setData(channels);
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        // The cast assumes that the response is the DataResponse built by newParsedBean.
        parseChannels((DataResponse<List<Channel>>) response, data);
    }
}
