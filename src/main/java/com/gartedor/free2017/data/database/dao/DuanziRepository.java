/*
 * Reads and saves rows of the Duanzi table: listDuanzi returns at most 20 rows of one type, newest
 * Time first, and saveList inserts or replaces rows without clearing the table.
 */
package com.gartedor.free2017.data.database.dao;

import com.gartedor.free2017.data.database.DatabaseManager;
import com.gartedor.free2017.data.model.Duanzi;
import com.gartedor.free2017.data.model.DuanziDao;
import com.gartedor.free2017.util.Logger;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 段子数据维护
 */
public class DuanziRepository extends BaseDao<DuanziDao, Duanzi> {

    @Override
    public DuanziDao getDao() {
        return DatabaseManager.getDaoSession().getDuanziDao();
    }

    /**
     * 列出指定 type 的段子, 按照时间排序, 最多 20 条
     */
    public List<Duanzi> listDuanzi(int type) {
        long ms1 = System.currentTimeMillis();
        List<Duanzi> duanziList;
        QueryBuilder<Duanzi> builder = dao.queryBuilder();
        // The limit applies after the filter and the sort, so 25 rows of type 4 yield the 20 with
        // the largest Time.
        builder.limit(20);
        builder.where(DuanziDao.Properties.Type
                .eq(type));
        builder.orderDesc(DuanziDao.Properties.Time);
        duanziList = builder.list();

        long ms2 = System.currentTimeMillis();
        long delta = ms2 - ms1;
        String split = "----sql--";
        Logger.e(logTag, split + "listDuanzi: count is " + duanziList.size()
                + " time is " + delta);
        return duanziList;
    }

    @Override
    public boolean saveList(List<Duanzi> dataList) {
        // Unlike the channel repository, nothing is deleted first, so rows from earlier saves
        // remain.
        return super.saveList(dataList);
    }
}
