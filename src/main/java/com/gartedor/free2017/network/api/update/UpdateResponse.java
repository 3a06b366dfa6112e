/*
 * Extends the raw DataResponse with a separate updateInfo field. UpdateInfoParser leaves the
 * inherited data null, so trackDataCount reports 1.
 */
package com.gartedor.free2017.network.api.update;

import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.tools.update.UpdateInfo;

/**
 * @Description Update 数据返回对象
 *
 */
public class UpdateResponse extends DataResponse {

    private UpdateInfo updateInfo;

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo info) {
        this.updateInfo = info;
    }

}
