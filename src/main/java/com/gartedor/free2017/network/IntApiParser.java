/*
 * Parses an API response whose payload is a single integer. The base parser fills the common
 * fields first, then the number under "v" becomes the DataResponse data; when "v" is absent, the
 * data stays unset.
 */
package com.gartedor.free2017.network;

import com.google.gson.JsonObject;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.lib.http.bean.ParsedBean;

public class IntApiParser extends ResponseParser {



    protected DataResponse<Integer> createResult() {
        return new DataResponse<>();
    }

    protected void parseIntData(DataResponse<Integer> result, JsonObject json) {
        super.parseData(result, json);
        if (json.has(ApiConstants.PARAM_VALUE)) {
            result.setData(json.get(ApiConstants.PARAM_VALUE).getAsInt());
        }
    }

    @Override
    protected ParsedBean newParsedBean() {
        return createResult();
    }

    @Override
    protected void parseData(BaseResponse result, JsonObject json) {
        // The cast holds because newParsedBean creates a DataResponse.
        parseIntData((DataResponse)result, json);
    }
}
