/*
 * Sends the two feedback requests: one reads a user's feedback list from a point in time onward,
 * and one posts a new entry, each as a parameter map posted with its own parser. The list reply
 * goes through FeedbackListParser, and the posted entry comes back through FeedbackItemParser.
 */
package com.gartedor.free2017.network.api.feedback;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;

import java.util.HashMap;

public class FeedbackApi extends ApiConstants {

    /**
     * 获得最新的反馈列表
     * @param uid   用户id
     * @param sinceTime 从某个时间点开始
     */
    public Request getFeedbackList(String uid, long sinceTime, ApiCallback callback) {

        ApiRequest request = new ApiRequest("feedback", "list");

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // sinceTime is sent as its decimal text under "mt", so 1500000000000 becomes
        // "1500000000000".
        params.put("mt", "" + sinceTime);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new FeedbackListParser(), listener);
    }

    public Request publishFeedback(String uid, String cont, int t, ApiCallback callback) {

        ApiRequest request = new ApiRequest("feedback", "post");

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        // t is a caller-chosen int sent as text; no range is checked before sending.
        params.put("t", "" + t);
        params.put("cont", cont);

        ApiResponseHandler listener = new ApiResponseHandler.Builder<>().build(callback);
        return request.post(params, new FeedbackItemParser(), listener);
    }
}
