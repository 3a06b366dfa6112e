/*
 * Turns each parsed API reply into a success or an error outcome, and shows toasts unless the
 * handler is silent. onResponse checks the code and the shape of the data. It calls
 * onSuccessCallback for good replies and sends every failure through handleError, which picks the
 * toast and then calls onErrorCallback. The nested Builder makes anonymous subclasses that pass
 * each outcome on to an ApiCallback.
 */
package com.gartedor.free2017.network.api;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.base.http.callback.ResponseHandler;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.util.ToastHelper;
import com.gartedor.qiqu.R;

import org.json.JSONObject;

public class ApiResponseHandler<T extends BaseResponse> extends ResponseHandler<T>
{
    private static final String TAG = ApiResponseHandler.class.getSimpleName();

    public ApiResponseHandler(boolean silent)
    {
        super(silent);
    }

    /**
     * Shared failure path: the code picks the toast text, and silent suppresses only the toast,
     * never the onErrorCallback at the end.
     */
    private void handleError(int ec, String em)
    {
        Logger.e(TAG, "请求出错 " + ec + ":" + em);

        if(ec == -9000)
        {
            //无网络情况下
        	if(!silent)
        		ToastHelper.getInstance().showError(R.string.error_invalid_network);
        }
        else if(ec == -9001)
        {
            //服务器错误
        	if(!silent)
        		ToastHelper.getInstance().showError(R.string.error_server_wrong);
        }
        else //其他错误
        {
        	if(!silent)
        	{
        		//没有返回正常的错误格式，那么就弹出默认的消息
        		boolean showError = true;
        		// For code 8888, em goes to onToastServerMsg, and the generic toast appears only
        		// if that returns false: em = {"msg":"x"} shows "x", while em = "oops" shows the
        		// default.
        		if(ec == 8888)
        		{
        			showError = !onToastServerMsg(em);
        		}
        		if(showError)
        			ToastHelper.getInstance().showError(R.string.error_request_failed);
        	}
        }

        onErrorCallback(ec, em);
    }

    @Override
    public void onNetworkNotAvailable()
    {
        handleError(-9000, "网络不可用");
    }

    @Override
    public void onResponse(T response)
    {
    	if(response == null)
    	{
    		Logger.e(TAG, "wei----onResponse NULL");
    		// A null response is reported with the server error code -9001.
    		onServerError();
    	}
    	else
    	{
    		int ec = response.getEc();
            JsonObject data = response.getDataJson();
            try
            {
                // Only code 200 counts as success, and then only when data is a JSON object or
                // JSON null; with 200 but missing data or an array, handleError runs with code
                // 200.
                if(ec != 200)
                {
                	// A failing code without a data body becomes a server error and the server's
                	// ec and em are dropped; with a body they are passed on unchanged.
                	if(data == null || data.isJsonNull())
                	{
                		onServerError();
                	}
                	else
                	{
                		handleError(response.getEc(), response.getEm());
                	}
                }
                else if(data != null && (data.isJsonObject() || data.isJsonNull()))
                {
                    onSuccessCallback(response);
                    if(! TextUtils.isEmpty(response.getEm()))
                    {
                        // This success toast is shown whenever em is non-empty, whatever silent
                        // says.
                        ToastHelper.getInstance().showSuccess(response.getEm());
                    }
                }
                else
                {
                	Logger.e(TAG, "请求错误，返回的data不是JsonObject或者不是 json-null");
                	handleError(response.getEc(), response.getEm());
                }
            }
            catch(Exception e)
            {
                // Any exception here, including one thrown by onSuccessCallback after it has
                // started, becomes an error outcome with the reply's own code.
                handleError(response.getEc(), response.getEm());
                e.printStackTrace();
            }
    	}
    }

    /**
     * 服务器数据解析错
     */
    @Override
    public void onServerError()
    {
        handleError(-9001, "");
    }
    
    /**
     * 当服务器返回的是非法数据格式的消息，会走这里
     * <b>这里一般是提示服务器返回的msg消息，如果format不正确，并无msg字段，那就会返回false，说明无法提示</b>
     */
    public boolean onToastServerMsg(String em)
    {
    	// Returns true once em parses as JSON with a msg key, even when msg is empty and nothing
    	// is shown; a parse failure or a missing key throws and gives false.
    	boolean retValue = true;
    	try
    	{
    		JSONObject obj = new JSONObject(em);
    		String msg = obj.getString("msg");
    		if(!TextUtils.isEmpty(msg))
    		{
    			ToastHelper.getInstance().showError(msg);
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		retValue = false;
    	}
    	return retValue;
    }

    public static class Builder<T extends BaseResponse>
    {
        public ApiResponseHandler<T> build(final ApiCallback callback)
        {
            return build(callback, false);
        }

        public ApiResponseHandler<T> build(final ApiCallback callback, boolean silent)
        {
            return new ApiResponseHandler<T>(silent)
            {
                // Each hook runs the inherited behaviour first and then forwards to the callback;
                // a null callback only skips the forwarding.
                @Override
                public void onErrorCallback(int ec, String em)
                {
                    super.onErrorCallback(ec, em);

                    if(callback != null)
                    {
                        callback.onError(ec, em);
                    }
                }

                @Override
                public void onExecuteRequestCallback(T data)
                {
                    super.onExecuteRequestCallback(data);

                    if(callback != null)
                    {
                        callback.onExecuteRequest(data);
                    }
                }

                @Override
                public void onSuccessCallback(T data)
                {
                    super.onSuccessCallback(data);

                    if(callback != null)
                    {
                        callback.onFinish(data);
                    }
                }
                
                @Override
                public boolean onToastServerMsg(String em)
                {
                	// If the callback says it handled em, the JSON msg parsing and the generic
                	// toast are both skipped.
                	if(callback != null && callback.onToastMsg(em))
                		return true;
                	
                	return super.onToastServerMsg(em);
                }
            };
        }
    }
}
