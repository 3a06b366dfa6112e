/*
 * Holds the envelope fields common to every reply: the error code, the error message, a hasmore
 * flag and the raw "data" object. ResponseParser.parseBaseData fills them, and parse reads the
 * code to decide whether subclass parsing runs.
 */
package com.gartedor.free2017.network.api.response;

import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;

/**
 *
 * App http数据层响应基类，定义了所有返回数据都必须具备的4个字段
 *
 */

public abstract class BaseResponse extends ParsedBean {

    private int errorCode;
    private String errorMessage;
    /**
     * This stays false when the data object has no "hasmore" key.
     */
    private boolean hasMore;

    /**
     * The data object is kept so that parse can hand it to the subclass parseData hook.
     */
    private JsonObject dataJson;

    public JsonObject getDataJson() {
        return dataJson;
    }

    public int getEc() {
        return errorCode;
    }

    public String getEm() {
        return errorMessage;
    }

    public boolean hasmore() {
        return hasMore;
    }

    public void setDataJson(JsonObject dataJson) {
        this.dataJson = dataJson;
    }

    public void setEc(int error) {
        this.errorCode = error;
    }

    public void setEm(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHasmore(boolean hasMore) {
        this.hasMore = hasMore;
    }

}
