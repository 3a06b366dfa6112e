/*
 * Maps the whole reply data object into one UpdateInfo, stored as a DataResponse's data. parseData
 * is called only when ec is 200.
 */
package com.gartedor.free2017.network.api.update;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.tools.update.UpdateInfo;

public class UpdateDataParser extends ResponseParser {

    protected DataResponse<UpdateInfo> newResponse() {
        return new DataResponse<UpdateInfo>();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    public void parseData(BaseResponse response, JsonObject json) {
        // Overload resolution picks the more specific DataResponse overload below, so this call
        // does not recurse into itself.
        parseData((DataResponse<UpdateInfo>) response, json);
    }

    public void parseData(DataResponse<UpdateInfo> res, JsonObject json) {
        // With a raw superclass, this resolves to the empty ResponseParser hook.
        super.parseData(res, json);
        Gson gson = new Gson();
        // Fields directly under "data" map onto UpdateInfo, with no nested key involved.
        UpdateInfo info = gson.fromJson(json, UpdateInfo.class);
        res.setData(info);
    }
}
