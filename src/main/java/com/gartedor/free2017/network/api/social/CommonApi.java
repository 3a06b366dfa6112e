/*
 * Builds POST requests for the "common" endpoints: the upload token, comment list, shoucang list,
 * shoucang, comment posting and comment deletion. Each method assembles a string parameter map,
 * picks a parser that decides the shape of the parsed reply, and wraps the caller's callback with
 * ApiResponseHandler.Builder. All methods except getUploadToken and getCommentList read the login
 * user id from the UserManager singleton at call time, so they depend on its current state. Every
 * method returns the Volley Request.
 */
package com.gartedor.free2017.network.api.social;

import android.text.TextUtils;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.comment.CommentListParser;
import com.gartedor.free2017.network.api.comment.CommentParser;
import com.gartedor.free2017.network.api.duanzi.DuanziListParser;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.SingleResponseParser;
import com.gartedor.free2017.network.IntApiParser;
import com.gartedor.free2017.network.StringApiParser;
import com.gartedor.free2017.ui.listitem.impl.CommentItem;
import com.gartedor.maxad.model.BaseAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 通用的接口类
 *
 */

public class CommonApi extends ApiConstants {

    /**
     * 获取上传七牛所需的Token字符串
     *
     * @param callback
     * @return
     */
    public Request getUploadToken(String uid, int dataType, ApiCallback callback) {
        // Unlike the other calls, the uid here is supplied by the caller instead of being read
        // from UserManager.
        ApiRequest request = new ApiRequest("common", "uploadtoken");
        ApiResponseHandler.Builder builder = new ApiResponseHandler.Builder();

        Map<String, String> params = new HashMap<>();
        // The int data type is sent under "dt" as a decimal string. The other calls below do the
        // same.
        params.put("dt", "" + dataType);
        params.put("uid", uid);

        // StringApiParser handles the reply, and the second build argument is false, as it is in
        // delete.
        return request.post(params, new StringApiParser(), builder.build(callback, false));
    }

    /**
     * 获取评论列表
     *
     * @param did
     * @param page
     * @param dataType
     * @param callback
     * @return
     */
    public Request getCommentList(String did, int page, int dataType, ApiCallback callback) {
        // CommentListParser maps the data's "list" array into CommentItem objects, so the builder
        // is typed for a DataResponse of that list.
        ApiRequest request = new ApiRequest("common", "commlist");
        ApiResponseHandler.Builder<DataResponse<List<CommentItem>>> builder = new ApiResponseHandler.Builder<>();

        // The page number and data type are sent as decimal strings, e.g. page 2 becomes "2".
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("page", "" + page);
        params.put("dt", "" + dataType);

        // This uses the one-argument build, unlike the calls that pass an explicit boolean.
        return request.post(params, new CommentListParser(), builder.build(callback));
    }

    /**
     * 获取收藏列表
     *
     * @param page     页数
     * @param dataType
     * @return
     */
    public Request getShoucangList(int page, int dataType, ApiCallback callback) {
        // The shoucang list is paged. The page number comes from the caller, while the user id is
        // taken from the current login.
        ApiRequest request = new ApiRequest("common", "shoucanglist");
        ApiResponseHandler.Builder<DataResponse<List<BaseAd>>> builder = new ApiResponseHandler.Builder<>();

        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        // The value is whatever getLoginUserID returns at this moment. HashMap accepts it even if
        // it is null.
        params.put("uid", UserManager.getInstance().getLoginUserID());
        params.put("dt", "" + dataType);

        // DuanziListParser is reused here, with the builder typed for a DataResponse holding a
        // List of BaseAd.
        return request.post(params, new DuanziListParser(), builder.build(callback));
    }

    /**
     * 收藏
     *
     * @param did
     * @param dataType
     * @param callback
     * @return
     */
    public Request shoucang(String did, int dataType, ApiCallback callback) {
        ApiRequest request = new ApiRequest("common", "shoucang");
        ApiResponseHandler.Builder builder = new ApiResponseHandler.Builder();

        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("dt", "" + dataType);
        params.put("uid", UserManager.getInstance().getLoginUserID());

        // IntApiParser handles this reply.
        return request.post(params, new IntApiParser(), builder.build(callback));
    }

    /**
     * 发表评论
     *
     * @param did
     * @param cont
     * @param dataType
     * @param callback
     * @return
     */
    public Request comment(String did, String cont, String commentid, int dataType, ApiCallback callback) {
        ApiRequest request = new ApiRequest("common", "comment");
        ApiResponseHandler.Builder builder = new ApiResponseHandler.Builder();

        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("cont", cont);
        params.put("dt", "" + dataType);
        params.put("uid", UserManager.getInstance().getLoginUserID());
        // TextUtils.isEmpty is true for both null and "", so in those cases the "commentid" key is
        // left out of the request entirely.
        if (!TextUtils.isEmpty(commentid)) {
            params.put("commentid", commentid);
        }
        // CommentParser maps the returned data object into a single CommentItem.
        return request.post(params, new CommentParser(), builder.build(callback));
    }

    /**
     * 删除评论
     *
     * @param did
     * @param dataType
     * @param callback
     * @return
     */
    public Request delete(String did, int dataType, ApiCallback callback) {
        ApiRequest request = new ApiRequest("common", "delcomm");
        ApiResponseHandler.Builder builder = new ApiResponseHandler.Builder();

        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("dt", "" + dataType);
        params.put("uid", UserManager.getInstance().getLoginUserID());
        // SingleResponseParser reads only the envelope fields, so no payload is parsed from this
        // reply.
        return request.post(params, new SingleResponseParser(), builder.build(callback, false));
    }
}
