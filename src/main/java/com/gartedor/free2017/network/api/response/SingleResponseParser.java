/*
 * Parser that only fills the envelope fields into a SingleResponse. It has no data hook override.
 */
package com.gartedor.free2017.network.api.response;

import com.gartedor.lib.http.bean.ParsedBean;

/**
 * @Description 用于 SingleResponse 数据类的解析解析器
 *
 */

public class SingleResponseParser extends ResponseParser<SingleResponse> {

    protected SingleResponse newResponse() {
        return new SingleResponse();
    }

    @Override
    protected ParsedBean newParsedBean() {
        return newResponse();
    }
}
