/*
 * Parses the reply to a posted feedback into a DataResponse holding one FeedBackItem. The item is
 * taken from the "feedback" member of the data object after the base parser's own data step has
 * run.
 */
package com.gartedor.free2017.network.api.feedback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.ui.listitem.impl.FeedBackItem;

public class FeedbackItemParser extends ResponseParser {

    protected DataResponse<FeedBackItem> newResponse() {
        return new DataResponse<FeedBackItem>();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        parseFeedback((DataResponse) response, data);
    }

    protected void parseFeedback(DataResponse<FeedBackItem> response, JsonObject data) {
        super.parseData(response, data);

        Gson gson = new Gson();
        // If "feedback" is absent, get returns null and Gson yields null, so the response ends up
        // with null data instead of failing.
        response.setData(gson.fromJson(data.get("feedback"), FeedBackItem.class));
    }
}
