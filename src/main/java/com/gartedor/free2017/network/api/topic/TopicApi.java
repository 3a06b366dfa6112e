/*
 * Sends topic requests: info fetches one topic by id and parses it with TopicInfoParser, and list
 * fetches a page of topics and parses it with TopicListParser.
 */
package com.gartedor.free2017.network.api.topic;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;

import java.util.HashMap;

public class TopicApi extends ApiConstants {

    public TopicApi() {
    }

    // 获取话题详情
    public Request info(String topicId, ApiCallback callback) {
        ApiRequest request = new ApiRequest("topic", "info");

        HashMap<String, String> params = new HashMap<>();
        // topicId goes under "tpcid", the same key DuanziApi.post uses for a topic id.
        params.put("tpcid", topicId);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new TopicInfoParser(), listener);
    }


    // 获得话题列表
    public Request list(int page, boolean isPublish, ApiCallback callback) {
        ApiRequest request = new ApiRequest("topic", "list");

        HashMap<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // The flag travels as "1" or "0", so list(3, true, cb) sends page "3" and ispublish "1".
        params.put("ispublish", isPublish ? "1" : "0");

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new TopicListParser(), listener);
    }

}
