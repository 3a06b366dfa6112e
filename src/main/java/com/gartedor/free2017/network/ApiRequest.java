/*
 * Builds a Volley POST request for one API action, named by a ctrl and act pair fixed at
 * construction. post checks connectivity, joins the host with ctrl and act into the URL, and adds
 * the login user's id to the parameters. It then installs the response parser on the handler,
 * attaches client headers plus a request id and token, and sets the retry policy. The same handler
 * receives the no-network callback and parses the response, and the caller must queue the returned
 * request itself.
 */
package com.gartedor.free2017.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.app.JNIHelper;
import com.gartedor.free2017.app.config.ApiConfig;
import com.gartedor.free2017.app.user.UserManager;
import com.gartedor.free2017.data.model.User;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.response.SingleResponseParser;
import com.gartedor.free2017.util.AppUtils;
import com.gartedor.free2017.util.DisplayUtils;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.StringEncoder;
import com.gartedor.free2017.util.NetworkUtils;
import com.gartedor.lib.http.parser.Parser;
import com.gartedor.lib.net.request.HttpRequest;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class ApiRequest {

    private String ctrl;

    private String act;

    public ApiRequest(String ctrl, String act) {
        super();
        this.ctrl = ctrl;
        this.act = act;
    }

    /**
     * Returns null without a network, after calling onNetworkNotAvailable, so callers must check
     * for null. A non-null params map is changed in place, because the login user's id is added
     * under "fr". Throws InvalidParameterException when the token comes out empty. The request is
     * only built and returned here.
     */
    public Request post(Map<String, String> params,
                        Parser beanParser, ApiResponseHandler responseHandler) {
        if (NetworkUtils.isNetworkConnected() == false) {
            // 无网络连接
            responseHandler.onNetworkNotAvailable();
            return null;
        }
        String baseURL = ApiConfig.getAPIHost();
        // For example, ctrl "user" and act "info" give host + "user/info". No slash is inserted
        // between host and ctrl, so the host value needs its own trailing slash.
        String url = baseURL + ctrl + "/" + act;

        Map<String, String> requestParams = params;
        if (requestParams == null) {
            requestParams = new HashMap<String, String>();
        }
        // 把user id也当成请求参数传过去
        final User user = UserManager.getInstance().getLoginUser();
        if (user != null) {
            requestParams.put(ApiConstants.PARAM_FROM, "" + user.getId());
        }

        Logger.d("APIRequest", "请求的URL是 " + url);
        Logger.d("APIRequest", "请求的参数是 " + requestParams);

        HttpRequest httpRequest = new HttpRequest<>(url, requestParams, responseHandler);
        if (beanParser == null) {
            // With no parser given, the handler parses with a SingleResponseParser.
            responseHandler.setBeanParser(new SingleResponseParser());
        } else {
            responseHandler.setBeanParser(beanParser);
        }

        httpRequest.addHeader("ctrl", ctrl);
        httpRequest.addHeader("act", act);
        httpRequest.addHeader(ApiConstants.HEADER_CLIENT_MARKET, AppUtils.getMarketName());
        httpRequest.addHeader(ApiConstants.HEADER_CLIENT_OS,
                ApiConstants.OS_Android);
        httpRequest.addHeader(ApiConstants.HEADER_CLIENT_OS_VERSION,
                "" + Build.VERSION.SDK_INT);
        httpRequest.addHeader(ApiConstants.HEADER_REQUEST_DEVICEID,
                "" + AppUtils.getDeviceID());

        // When the app instance is null, the version, package and resolution headers are left out
        // and the request is still built.
        Context context = CoreApp.getInstance();
        if (context != null) {
            httpRequest.addHeader(ApiConstants.HEADER_CLIENT_VERSION,
                    "" + AppUtils.getVersionCode(context));
            httpRequest.addHeader(ApiConstants.HEADER_CLIENT_PACKAGE,
                    context.getPackageName());
            httpRequest.addHeader(ApiConstants.HEADER_CLIENT_SCREEN_RESOLUTION,
                    DisplayUtils.getScreenWidth(context) + ","
                            + DisplayUtils.getScreenHeight(context));
        }

        // 非法请求检验
        long requestId = JNIHelper.requestId(ctrl, act);
        // The token is derived from the request id, ctrl, act and a salt, so the reqid and tok
        // headers must be sent together.
        String token = createToken(requestId, ctrl, act);

        if (TextUtils.isEmpty(token)) {
            throw new InvalidParameterException("missing toke");
        }

        httpRequest.addHeader("reqid",
                "" + requestId);
        httpRequest.addHeader("tok", token);
        if (Logger.isDebug()) {
            // Volley's Request.getHeaders is declared to throw, which is why it is caught here.
            // This logging runs only in debug builds.
            try {
                Logger.d("APIRequest", "请求的Header 是 "
                        + httpRequest.getHeaders());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first timeout is 4000 ms, with up to 2 retries. With multiplier 1.0, Volley doubles
        // the timeout after each try, so the attempts wait 4000, 8000 and 16000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(4000, 2, 1.0f);
        httpRequest.setRetryPolicy(policy);


        return httpRequest;
    }

    // 生成请求token
    private String createToken(long requestId, String ctrl, String act) {
        // requestId * 10 + 1024 is added as a number before any string joining. For example,
        // requestId 5 gives "1074", followed by ctrl, the salt and act, and that whole string is
        // encoded.
        return StringEncoder.encode(requestId * 10 + 1024 + ctrl + JNIHelper.apisalt() + act);
    }
}
