package com.gartedor.lib.http.bean;

/**
 * HTTP 解析结果的基类，每个响应对象都由 Parser 创建并填充
 */
public abstract class ParsedBean {

    /**
     * 返回的数据条数（列表的长度，或者 1）
     */
    public abstract int trackDataCount();
}
