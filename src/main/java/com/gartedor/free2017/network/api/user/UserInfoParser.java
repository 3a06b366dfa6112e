/*
 * Parses a user info reply by running the base parser's data step and then mapping the whole data
 * object onto User with a default Gson. The result is stored as the DataResponse's data.
 */
package com.gartedor.free2017.network.api.user;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;

public class UserInfoParser extends ResponseParser {

    protected DataResponse<User> newResponse() {
        return new DataResponse<User>();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }

    @Override
    protected void parseData(BaseResponse response, JsonObject data) {
        // The cast relies on the response having come from newParsedBean, which here creates a
        // DataResponse.
        parseUser((DataResponse) response, data);
    }

    protected void parseUser(DataResponse<User> response, JsonObject data) {
        super.parseData(response, data);
        Gson gson = new Gson();
        response.setData(gson.fromJson(data, User.class));
    }
}
