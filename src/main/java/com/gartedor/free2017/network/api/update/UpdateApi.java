/*
 * Builds the two "client" requests. checkupdate takes no parameters, and UpdateDataParser maps its
 * data into a DataResponse holding UpdateInfo. config sends a version, and UpdateInfoParser reads
 * its optional "app_update" object into an UpdateResponse.
 */
package com.gartedor.free2017.network.api.update;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.tools.update.UpdateInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 更新、配置等API
 *
 */

public class UpdateApi extends ApiConstants {

    /**
     * 检查是否有新版本可以升级
     *
     */
    public Request checkUpdate(ApiCallback callback,boolean silent) {
        ApiRequest request = new ApiRequest("client", "checkupdate");
        ApiResponseHandler.Builder<DataResponse<UpdateInfo>> builder = new ApiResponseHandler.Builder<>();
        // The caller's silent flag is forwarded as the second build argument, whereas updateConfig
        // always passes true.
        return request.post(null, new UpdateDataParser(), builder.build(callback,silent));
    }

    /**
     * 获取配置
     * @param callback
     * @return
     */
    public Request updateConfig(int version,ApiCallback callback){
        ApiRequest request = new ApiRequest("client", "config");
        ApiResponseHandler.Builder<UpdateResponse> builder = new ApiResponseHandler.Builder<>();
        Map<String, String> params = new HashMap<>();
        // The version is sent as a decimal string, so version 3 is sent as "3".
        params.put("v",version+"");

        return request.post(params, new UpdateInfoParser(), builder.build(callback, true));
    }
}
