/*
 * Keeps the channel list in its table: saveList replaces the whole table with a new list, getList
 * reads every row back, and getDefaultChannels parses a built-in list from fixed JSON.
 */
package com.gartedor.free2017.data.database.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gartedor.free2017.data.database.DatabaseManager;
import com.gartedor.free2017.util.Logger;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.data.model.ChannelDao;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道类别数据维护
 */
public class ChannelRepository extends BaseDao<ChannelDao, Channel> {

    @Override
    public ChannelDao getDao() {
        return DatabaseManager.getDaoSession().getChannelDao();
    }

    public List<Channel> getDefaultChannels() {
        List<Channel> defaultList;
        try {
            // Five built-in channels; if parsing fails, the method returns an empty list rather
            // than null.
            String data = "[{\"id\":\"chl_zuixin\",\"name\":\"最新\",\"type\":\"3\",\"ctype\":\"2\"},{\"id\":\"chl_gif\",\"name\":\"GIF\",\"type\":\"6\",\"ctype\":\"2\"},{\"id\":\"chl_shipin\",\"name\":\"视频\",\"type\":\"7\",\"ctype\":\"2\"},{\"id\":\"chl_tupian\",\"name\":\"图片\",\"type\":\"5\",\"ctype\":\"2\"},{\"id\":\"chl_duanzi\",\"name\":\"段子\",\"type\":\"4\",\"ctype\":\"2\"}]";
            Gson gson = new Gson();
            defaultList = gson.fromJson(data,
                    new TypeToken<List<Channel>>() {
                    }.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
            defaultList = new ArrayList<>();
        }

        return defaultList;
    }

    public List<Channel> getList() {
        long ms1 = System.currentTimeMillis();
        List<Channel> channels;
        QueryBuilder builder = dao.queryBuilder();
        // No ordering is set, so rows come back in whatever order the database gives.
        channels = builder.list();

        long ms2 = System.currentTimeMillis();
        long delta = ms2 - ms1;
        String split = "----sql--";
        // Logged at error level under the logTag inherited from BaseDao.
        Logger.e(logTag, split + "getChannelList: count is " + channels.size()
                + " time is " + delta);
        return channels;
    }

    @Override
    public boolean saveList(List<Channel> dataList) {
        boolean ok;
        long ms1 = System.currentTimeMillis();
        // 先删除
        dao.deleteAll();
        ok = super.saveList(dataList);
        long ms2 = System.currentTimeMillis();
        long delta = ms2 - ms1;
        String split = "----sql--";
        Logger.e(logTag, split + "saveList: count is "
                + (dataList == null ? 0 : dataList.size()) + " time is " + delta);
        return ok;
    }
}
