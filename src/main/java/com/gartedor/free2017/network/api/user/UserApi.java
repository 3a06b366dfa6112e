/*
 * Sends user requests for profile info, qiandao and profile update, taking the uid from the caller
 * each time. Each posts a parameter map with a parser chosen per action: UserInfoParser for info,
 * IntApiParser for qiandao and SingleResponseParser for update.
 */
package com.gartedor.free2017.network.api.user;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.IntApiParser;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.response.SingleResponseParser;

import java.util.HashMap;

import org.json.JSONObject;

public class UserApi extends ApiConstants {
    /**
     * Only getUserInfo lets the caller pick the handler's second build argument; qiandao and
     * updateInfo always use the one-argument build.
     */
    public Request getUserInfo(String uid, boolean silent, ApiCallback callback) {
        ApiRequest request = new ApiRequest("user", "info");

        HashMap<String, String> params = new HashMap();
        params.put("uid", uid);

        // silent fills the same second build argument that DuanziApi.like sets from the debug flag.
        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback,silent);
        return request.post(params, new UserInfoParser(), listener);
    }

    public Request qiandao(String uid, ApiCallback callback) {
        ApiRequest request = new ApiRequest("user", "qiandao");

        HashMap<String, String> params = new HashMap();
        params.put("uid", uid);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        // qiandao sends nothing but the uid, so which user it applies to rests entirely on the
        // caller's argument.
        return request.post(params, new IntApiParser(), listener);
    }

    public Request updateInfo(String uid, JSONObject userInfo, ApiCallback callback) {

        ApiRequest request = new ApiRequest("user", "update");

        HashMap<String, String> params = new HashMap();
        params.put("uid", uid);
        // userInfo must not be null; the whole object goes as one compact JSON string under "v".
        params.put("v", userInfo.toString());

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new SingleResponseParser(), listener);
    }

}
