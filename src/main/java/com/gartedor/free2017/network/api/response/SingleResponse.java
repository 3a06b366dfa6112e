package com.gartedor.free2017.network.api.response;

/**
 * @Description App HTTP Single 响应数据类，此类表示当前数据只是一个单独的个体，没有列表数据
 *
 */

public class SingleResponse extends BaseResponse {

    @Override
    public int trackDataCount() {
        // Always 1, whatever "data" holds, since this response carries no list.
        return 1;
    }

}
