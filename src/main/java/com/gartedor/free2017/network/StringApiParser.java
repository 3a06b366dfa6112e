/*
 * Parses an API response whose payload is a single string, in the same way IntApiParser handles an
 * integer. The common fields are parsed first, then the value under "v", if present, becomes the
 * data.
 */
package com.gartedor.free2017.network;

import com.google.gson.JsonObject;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.lib.http.bean.ParsedBean;

public class StringApiParser extends ResponseParser {


    protected DataResponse<String> createResult() {
        return new DataResponse<>();
    }

    protected void parseStringData(DataResponse<String> result, JsonObject json) {
        super.parseData(result, json);
        if (json.has(ApiConstants.PARAM_VALUE)) {
            // getAsString returns a JSON number as its text, so a numeric "v" also arrives as a
            // string.
            result.setData(json.get(ApiConstants.PARAM_VALUE).getAsString());
        }
    }

    @Override
    protected ParsedBean newParsedBean() {
        return createResult();
    }

    @Override
    protected void parseData(BaseResponse result, JsonObject json) {
        parseStringData((DataResponse) result, json);
    }
}
