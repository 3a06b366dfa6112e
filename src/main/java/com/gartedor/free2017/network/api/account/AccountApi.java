/*
 * Builds the account requests. Each public method fills a parameter map, picks a parser and posts
 * to an account action through ApiRequest, with a non-silent ApiResponseHandler wrapping the
 * caller's ApiCallback. Phone numbers and passwords pass through AppUtils encoding before they are
 * sent.
 */
package com.gartedor.free2017.network.api.account;

import android.text.TextUtils;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.network.ApiConstants;
import com.gartedor.free2017.network.ApiRequest;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.response.SingleResponseParser;
import com.gartedor.free2017.util.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi extends ApiConstants
{

    /**
     * 请求短信验证码
     */
    private Request requestSmsCode(String phone, int smsType, final ApiCallback callback)
    {
        // Shared by both SMS code requests: smsType is sent as a decimal string, and the reply is
        // parsed into an SmsCode by SmsCodeParser.
        ApiRequest apiRequest = new ApiRequest("account", "getsmscode");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ph", AppUtils.encodePhoneNo(phone));
        params.put("smstype", smsType+"");
        return apiRequest.post(params, new SmsCodeParser(), new ApiResponseHandler.Builder<>().build(callback));
    }

    /**
     * 请求注册短信验证码
     */
    public Request getRegSmsCode(String phone, final ApiCallback callback)
    {
        // Registration sends smsType 1.
        return requestSmsCode(phone, 1, callback);
    }

    /**
     * 请求校验用户短信验证码
     */
    public Request getCheckUserSmsCode(String phone, final ApiCallback callback)
    {
        // User verification sends smsType 2.
        return requestSmsCode(phone, 2, callback);
    }

    /**
     * 用户使用账号密码登录
     *
     * @param loginName 登录名
     * @param password  密码
     * @param callback  http-callback
     */
    public Request login(String loginName, String password, final ApiCallback callback)
    {
        HashMap<String, String> param = new HashMap<String, String>();
        // The login name goes in the v field without encoding; only the password is encoded.
        param.put("v", loginName);
        param.put("pwd", AppUtils.encodePwd(password));
        return new ApiRequest("account", "login").post(param, new LoginParser(), new ApiResponseHandler.Builder<>().build(callback));
    }

    /**
     * 绑定账号
     *
     * @param pt          平台
     * @param ptuid       平台用户Id
     * @param accessToken 平台 access_token
     */
    public Request bindAccount(String pt, String ptuid, String accessToken, final ApiCallback callback)
    {
        ApiRequest apiRequest = new ApiRequest("account", "bind");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pt", pt);
        param.put("ptuid", ptuid);
        param.put("access_token", accessToken);
        // Bind replies are parsed with LoginParser, as login replies are, so the callback receives
        // a LoginResponse.
        return apiRequest.post(param, new LoginParser(), new ApiResponseHandler.Builder<>().build(callback));
    }

    /**
     * 使用手机验证码进行注册
     */
    public Request registerByPhone(String phone, String code, String name, String password, boolean isMale, final ApiCallback callback)
    {
        // All registration fields travel as one JSON string in the v parameter, not as separate
        // form fields.
        JSONObject json = new JSONObject();
        try
        {
            json.put("name", name);
            // An empty or null password leaves pwd out entirely.
            if(!TextUtils.isEmpty(password))
            {
                json.put("pwd", AppUtils.encodePwd(password));
            }
            // gender is 1 when isMale is true and 0 otherwise.
            json.put("gender", isMale ? 1 : 0);
            json.put("ph", AppUtils.encodePhoneNo(phone));
            json.put("code", code);
        }
        catch(JSONException e)
        {
            // If a put fails, the request still goes out with whatever fields were added before
            // the failure.
            e.printStackTrace();
        }

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("v", json.toString());
        return new ApiRequest("account", "registerbyphone").post(param, new LoginParser(), new ApiResponseHandler.Builder<>().build(callback));
    }

    /**
     * 通过手机短信验证 设置密码
     */
    public Request setPwdByPhone(String phone, String smsCode, String pwd, final ApiCallback callback)
    {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("ph", AppUtils.encodePhoneNo(phone));
        param.put("code", smsCode);
        param.put("pwd", AppUtils.encodePwd(pwd));
        // This reply is parsed with SingleResponseParser, unlike the registration and login
        // replies.
        return new ApiRequest("account", "setpwdbyphone").post(param, new SingleResponseParser(), new ApiResponseHandler.Builder<>().build(callback));
    }

    /**
     * 用于第三方登录之后设置密码
     *
     * @param uid      uid 用户编号
     * @param password 密码
     */
    public Request setPwdForBindAccount(String uid, String password, final ApiCallback callback)
    {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("pwd", AppUtils.encodePwd(password));
        return new ApiRequest("account", "setpwdforbind").post(param, new SingleResponseParser(), new ApiResponseHandler.Builder<>().build(callback));
    }

}
