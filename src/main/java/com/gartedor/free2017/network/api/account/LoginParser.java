/*
 * Parses login-type replies into a LoginResponse. newParsedBean supplies the LoginResponse, and
 * the BaseResponse parseData override casts it and passes it to the typed overload. That overload
 * fills the base fields, then reads the user and the optional new-user flag.
 */
package com.gartedor.free2017.network.api.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.util.Logger;

public class LoginParser extends ResponseParser
{
    protected LoginResponse createResponse()
    {
        return new LoginResponse();
    }

    public void parseData(LoginResponse resp, JsonObject json)
    {
        super.parseData(resp, json);

        // The user field must be present, because toString is called on the result straight after.
        User user = new Gson().fromJson(json.get("user"), User.class);
        Logger.d("TEST", "wei-----解析账号 " + user.toString());
        resp.setUser(user);

        // is_new is optional: 1 marks a new user, any other number gives false, and if it is
        // absent the default false stays.
        if(json.has("is_new"))
        {
            int is_new = json.get("is_new").getAsInt();
            resp.setNewUser(is_new == 1);
        }
    }

	@Override
	protected ParsedBean newParsedBean()
	{
		return createResponse();
	}

	@Override
	public void parseData(BaseResponse resp, JsonObject json)
	{
		// The cast holds because newParsedBean always builds a LoginResponse.
		parseData((LoginResponse)resp, json);
	}
}
