/*
 * Turns an SMS code reply into a DataResponse that carries an SmsCode. newParsedBean creates the
 * response, and parseData casts it and passes it to the typed overload.
 */
package com.gartedor.free2017.network.api.account;

import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;
import com.gartedor.free2017.ui.user.SmsCode;

public class SmsCodeParser extends ResponseParser
{
    protected DataResponse<SmsCode> createResponse()
    {
        return new DataResponse<SmsCode>();
    }

	@Override
	protected ParsedBean newParsedBean()
	{
		return createResponse();
	}

	@Override
	public void parseData(BaseResponse resp, JsonObject json)
	{
		// The cast holds because newParsedBean always builds a DataResponse.
		parseData((DataResponse<SmsCode>)resp, json);
	}
	
    public void parseData(DataResponse<SmsCode> resp, JsonObject json)
    {
        // Base fields are filled first, then v and expire are read; both must be present, because
        // a missing field makes get return null and the conversion throw.
        super.parseData(resp, json);

        String smscode = json.get("v").getAsString();
        long expire = json.get("expire").getAsLong();

        SmsCode code = new SmsCode(smscode, expire);
        resp.setData(code);
    }
}
