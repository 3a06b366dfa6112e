/*
 * Builds the POST request for the channel list. ChannelListParser turns the reply into a
 * DataResponse holding a list of Channel, and the reply is passed to a handler built around the
 * caller's callback.
 */
package com.gartedor.free2017.network.api.channel;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.response.DataResponse;

import java.util.List;

/**
 * @Description 频道相关接口，如获取频道列表
 *
 */

public class ChannelApi extends ApiConstants {

    /**
     * 获取频道列表
     *
     * @return
     */
    public Request getChannelList(ApiCallback<DataResponse<List<Channel>>> callback) {
        ApiRequest request = new ApiRequest("channel", "qiqu");
        ApiResponseHandler.Builder<DataResponse<List<Channel>>> builder = new ApiResponseHandler.Builder<>();
        // The request has no parameters, and the second build argument is fixed at true. The
        // Request is returned so that the caller can keep or cancel it.
        return request.post(null, new ChannelListParser(), builder.build(callback, true));
    }
}
