/*
 * Parses a feedback list reply into a DataResponse holding an ArrayList of FeedBackItem.
 * newParsedBean creates the response, and parseData routes to parseFeedbackList, which runs the
 * base data step before decoding.
 */
package com.gartedor.free2017.network.api.feedback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.ui.listitem.impl.FeedBackItem;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FeedbackListParser extends ResponseParser {
    protected DataResponse<ArrayList<FeedBackItem>> newResponse() {
        return new DataResponse<ArrayList<FeedBackItem>>();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        parseFeedbackList((DataResponse) response, data);
    }

    protected void parseFeedbackList(DataResponse<ArrayList<FeedBackItem>> response, JsonObject data) {
        super.parseData(response, data);

        // Without a "feedbacks" key, setData is never called, so the response keeps whatever data
        // it was created with; a key holding JSON null still decodes to null.
        if (data.has("feedbacks")) {
            Gson gson = new Gson();
            Type clazz = new TypeToken<ArrayList<FeedBackItem>>() {}.getType();
            response.setData((ArrayList) gson.fromJson(data.get("feedbacks"), clazz));
        }
    }

}
