/*
 * Turns a response body into a bean. The body must be a JSON object, newParsedBean supplies the
 * instance, and the subclass's parse fills it.
 */
package com.gartedor.lib.http.parser;

import com.gartedor.lib.http.bean.ParsedBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 把响应的文本解析成数据对象：newParsedBean() 创建对象，parse(bean, json) 填充它
 */
public abstract class Parser<T> {

    /**
     * 创建要填充的数据对象
     */
    protected abstract ParsedBean newParsedBean();

    /**
     * 用 json 填充 res
     */
    protected abstract void parse(T res, JsonObject json);

    /**
     * 解析响应文本；文本不是 JSON 对象时抛出异常
     */
    @SuppressWarnings("unchecked")
    public T parse(String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        // The cast is unchecked, so newParsedBean must return an instance of T, or the caller
        // fails when it uses the result.
        T bean = (T) newParsedBean();
        parse(bean, json);
        return bean;
    }
}
