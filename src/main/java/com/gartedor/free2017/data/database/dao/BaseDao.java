/*
 * Generic base for the greenDAO repositories: the subclass supplies its DAO, and the insert,
 * list-save and update helpers do nothing and return false on null input.
 */
package com.gartedor.free2017.data.database.dao;

import com.gartedor.free2017.util.Logger;

import org.greenrobot.greendao.AbstractDao;

import java.util.List;

/**
 * 提供DAO 层的基础实现方法
 */
public abstract class BaseDao<T extends AbstractDao, D> {

    public static final long TRUE_VALUE = 1L;
    public static final long FALSE_VALUE = 0L;
    final static String logTag = BaseDao.class.getSimpleName();

    protected T dao;

    // 提供对应的Dao
    public abstract T getDao();


    /**
     * getDao runs from this constructor before subclass field initializers, so overrides must not
     * depend on subclass fields.
     */
    public BaseDao() {
        dao = getDao();
    }


    public boolean insertOrReplace(D data) {
        boolean ok = false;
        if (data != null && dao != null) {
            long id = dao.insertOrReplace(data);
            // insertOrReplace returns the row id, so any non-negative id counts as success.
            if (id >= 0) {
                ok = true;
            }
        }
        return ok;
    }

    public boolean saveList(List<D> dataList) {
        boolean ok = false;
        if (dao != null && (dataList != null) && !dataList.isEmpty()) {
            // Writes every row in one transaction, replacing rows that have the same key.
            dao.insertOrReplaceInTx(dataList);
            ok = true;
        }
        return ok;
    }

    public boolean update(D data) {
        boolean ok = false;
        if (dao != null && (data != null)) {
            long ms = System.currentTimeMillis();
            dao.update(data);
            long delta = (System.currentTimeMillis() - ms);
            Logger.d(logTag, "mira-----update 耗时 " + delta);
            ok = true;
        }
        return ok;
    }
}
