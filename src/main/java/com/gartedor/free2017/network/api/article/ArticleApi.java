/*
 * Builds article requests posted through ApiRequest, each with a handler that wraps the caller's
 * ApiCallback.
 */
package com.gartedor.free2017.network.api.article;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;

import java.util.HashMap;

public class ArticleApi extends ApiConstants
{
    /**
     * 请求文章列表
     *
     * @param callback http-callback
     */
    public Request list(int page, final ApiCallback callback)
    {
        ApiRequest req = new ApiRequest("article", "list");
        HashMap<String, String> params = new HashMap<String, String>();
        // The page is sent as a decimal string; list replies go through ArticleListParser, which
        // also decodes ads.
        params.put("page", page+"");
        return req.post(params, new ArticleListParser(), new ApiResponseHandler.Builder<>().build(callback));
    }
    
    /**
     * 文章内容
     *@param id 文章id
     * @param callback http-callback
     */
    public Request info(String id, final ApiCallback callback,boolean isView,boolean isHideToast)
    {
        ApiRequest req = new ApiRequest("article", "info");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("did", id);
        // isread=1 is added only when isView is true; otherwise the parameter is left out.
        if(isView)params.put("isread", "1");
        // isHideToast becomes the handler's silent flag, which suppresses error toasts but not the
        // error callback.
        return req.post(params, new ArticleInfoParser(), new ApiResponseHandler.Builder<>().build(callback,isHideToast));
    }

    

}
