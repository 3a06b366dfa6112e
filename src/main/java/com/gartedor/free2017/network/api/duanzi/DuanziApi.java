/*
 * Builds and sends the requests for the "duanzi" endpoints: each method creates an ApiRequest from
 * "duanzi" and an action string, fills a HashMap of string parameters, wraps the caller's
 * ApiCallback in an ApiResponseHandler and posts it, returning the Volley Request that post gives
 * back. The list-style actions (list, listbytopic, listbyuser, listbyvolume, search) read replies
 * with DuanziListParser, while like and post use SingleResponseParser. Numbers become strings by
 * concatenation. listbyuser and post read the user id from the UserManager singleton instead of
 * taking it as an argument.
 */
package com.gartedor.free2017.network.api.duanzi;

import android.text.TextUtils;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.response.SingleResponseParser;
import com.gartedor.free2017.util.Logger;

import java.util.HashMap;

import org.json.JSONArray;

public class DuanziApi extends ApiConstants {

    /**
     * 段子的接口
     */
    public Request like(String duanziId, ApiCallback callback) {
        ApiRequest request = new ApiRequest("duanzi", "like");

        HashMap<String, String> params = new HashMap<>();
        params.put("did", duanziId);

        // The second build argument is true when Logger.isDebug() is false and false in debug
        // mode; every other method here uses the one-argument build.
        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback, !Logger.isDebug());
        return request.post(params, new SingleResponseParser(), listener);
    }

    public Request list(String lastDuanziId, int page, ApiCallback callback) {
        ApiRequest request = new ApiRequest("duanzi", "list");

        HashMap<String, String> params = new HashMap<>();
        // lastDuanziId goes under "did" exactly as given, so a null id is stored as a null map
        // value; "" + page turns page 2 into "2".
        params.put("did", lastDuanziId);
        params.put("page", "" + page);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new DuanziListParser(), listener);
    }

    /**
     * 话题里面列表接口
     */
    public Request listbytopic(String lastDuanziId, int page, ApiCallback callback) {
        ApiRequest request = new ApiRequest("duanzi", "listbytopic");

        HashMap<String, String> params = new HashMap<>();
        params.put("did", lastDuanziId);
        params.put("page", "" + page);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new DuanziListParser(), listener);
    }

    /**
     * 用户发布的段子列表
     */
    public Request listbyuser(int page, ApiCallback callback) {
        ApiRequest request = new ApiRequest("duanzi", "listbyuser");

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        // The uid is read from the login state at call time, so this list follows whichever user
        // is logged in when the method runs.
        params.put("uid", UserManager.getInstance().getLoginUserID());

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new DuanziListParser(), listener);
    }

    /**
     * 人气
     */
    public Request listbyvolume(int page, ApiCallback callback) {
        ApiRequest request = new ApiRequest("duanzi", "listbyvolume");

        HashMap<String, String> params = new HashMap<>();
        params.put("did", "" + page);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new DuanziListParser(), listener);
    }


    /**
     * 发布段子
     *
     * @param tpcid    话题id
     * @param cont     内容
     * @param img      图片列表
     */
    public Request post(String tpcid, String cont, JSONArray img, ApiCallback callback) {

        ApiRequest request = new ApiRequest("duanzi", "post");

        HashMap<String, String> params = new HashMap<>();
        // tpcid is sent only when it is non-null and non-empty; an empty topic id leaves the key
        // out entirely rather than sending an empty string.
        if(!TextUtils.isEmpty(tpcid)){
            params.put("tpcid", tpcid);
        }
        params.put("cont", cont);
        // A non-null image array is sent as its compact JSON text in one parameter, so two entries
        // become ["a.jpg","b.jpg"]; a null array leaves "img" out.
        if(img != null)
            params.put("img", img.toString());
        params.put("uid", UserManager.getInstance().getLoginUserID());


        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new SingleResponseParser(), listener);
    }

    public Request search(int page, String key, ApiCallback callback){
        ApiRequest request = new ApiRequest("duanzi", "search");

        HashMap<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("v", key);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new DuanziListParser(), listener);
    }
}
