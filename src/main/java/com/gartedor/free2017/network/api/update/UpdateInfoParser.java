/*
 * Reads the optional "app_update" object from the reply data into UpdateResponse's updateInfo
 * field. The inherited data payload is left unset. As with the other parsers, newParsedBean
 * supplies the holder and parseData runs only on ec 200.
 */
package com.gartedor.free2017.network.api.update;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.tools.update.UpdateInfo;

/**
 * @Description 更新信息解析器
 *
 */

public class UpdateInfoParser extends ResponseParser {

    protected UpdateResponse newResponse() {
        return new UpdateResponse();
    }

    protected void parseUpdateInfo(UpdateResponse updateResponse, JsonObject json) {
        super.parseData(updateResponse, json);
        // Both the presence of the key and its object type are checked, so a missing, null or
        // string value leaves updateInfo null instead of throwing.
        if (json.has("app_update") && json.get("app_update").isJsonObject()) {
            UpdateInfo info = new Gson().fromJson(json.getAsJsonObject("app_update"), UpdateInfo.class);
            // Only a non-null result replaces the field.
            if (info != null) {
                updateResponse.setUpdateInfo(info);
            }
        }
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        parseUpdateInfo((UpdateResponse) response, data);
    }
}
