/*
 * Generic holder for a parsed payload of type T. trackDataCount reports how many items that
 * payload holds.
 */
package com.gartedor.free2017.network.api.response;

import java.util.Collection;
import java.util.Map;

public class DataResponse<T> extends BaseResponse {
    private T data = null;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public int trackDataCount() {
        // The count defaults to 1 for null or single-object data. A list of 5 gives 5, an empty
        // map gives 0, and an array of 3 gives 3.
        int dataCount = 1;
        if (data != null) {
            if (data instanceof Collection) {
                dataCount = ((Collection) data).size();
            } else if (data instanceof Map) {
                dataCount = ((Map) data).size();
            } else if (data instanceof Object[]) {
                Object[] os = (Object[]) data;
                dataCount = os.length;
            }
        }
        return dataCount;
    }
}
