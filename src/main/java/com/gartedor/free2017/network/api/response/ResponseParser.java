/*
 * Base parser for the app's reply envelope. parse first reads ec, em, data and hasmore into the
 * response. It then calls the subclass hook with the data object, and only when ec equals 200.
 * Subclasses override newParsedBean and parseData.
 */
package com.gartedor.free2017.network.api.response;

import com.google.gson.JsonObject;
import com.gartedor.lib.http.parser.Parser;

public abstract class ResponseParser<T extends BaseResponse> extends Parser<T> {

    /**
     * 解析HTTP数据总控方法，提供了对基类必要字段的解析方法，以及对子类具体数据的解析
     *
     * @param res
     * @param json
     */
    @Override
    protected final void parse(T res, JsonObject json) {
        parseBaseData(res, json);
        // Any other code leaves the subclass payload unset, and only the envelope fields are
        // filled.
        if (res.getEc() == 200) {
            parseData(res, res.getDataJson());
        }
    }

    public final void parseBaseData(T res, JsonObject json) {
        // The keys "ec", "em" and "data" must all be present. A missing key makes json.get return
        // null and the call throws. "data" must also be a JSON object.
        res.setEc(json.get("ec").getAsInt());
        res.setEm(json.get("em").getAsString());
        JsonObject dataObject = json.get("data").getAsJsonObject();
        res.setDataJson(dataObject);
        if (dataObject.has("hasmore")) {
            // A hasmore value of 1 maps to true, and any other integer maps to false.
            res.setHasmore(dataObject.get("hasmore").getAsInt() == 1);
        }
    }

    /**
     * 用于子类获取各自字段数据
     *
     * @param res
     * @param data
     */
    protected void parseData(T res, JsonObject data) {
    }

}
