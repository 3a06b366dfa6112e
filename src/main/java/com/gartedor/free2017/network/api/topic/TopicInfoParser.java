/*
 * Parses a topic detail reply by mapping the whole data object onto Topic with a default Gson,
 * after the base parser's data step. Unlike the list parsers, it reads no nested key.
 */
package com.gartedor.free2017.network.api.topic;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.data.model.Topic;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;

public class TopicInfoParser extends ResponseParser {

    protected DataResponse<Topic> newResponse() {
        return new DataResponse<Topic>();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        parseTopic((DataResponse) response, data);
    }

    protected void parseTopic(DataResponse<Topic> response, JsonObject data) {
        super.parseData(response, data);
        Gson gson = new Gson();
        // Members of data with no matching Topic field are ignored by Gson, and Topic fields
        // missing from data stay as Gson constructed them.
        response.setData(gson.fromJson(data, Topic.class));
    }

}
