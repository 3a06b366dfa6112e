/*
 * Wires one greenDAO session over a Database. The constructor takes each DAO's config from the
 * shared map, clones it and sets up its identity scope. It then builds UserDao, DuanziDao and
 * ChannelDao on those clones with this session and registers each under its entity class, so the
 * session's generic entity calls reach the right DAO. clear() empties the three identity scopes,
 * so later loads read rows again.
 */
package com.gartedor.free2017.data.model;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig duanziDaoConfig;
    private final DaoConfig channelDaoConfig;

    private final UserDao userDao;
    private final DuanziDao duanziDao;
    private final ChannelDao channelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for each of the three DAO classes; a missing one makes get
        // return null and clone throw. Working on a clone keeps the identity scope set here out of
        // the map's config.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        duanziDaoConfig = daoConfigMap.get(DuanziDao.class).clone();
        duanziDaoConfig.initIdentityScope(type);

        channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        channelDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        duanziDao = new DuanziDao(duanziDaoConfig, this);
        channelDao = new ChannelDao(channelDaoConfig, this);

        registerDao(User.class, userDao);
        registerDao(Duanzi.class, duanziDao);
        registerDao(Channel.class, channelDao);
    }

    public void clear() {
        userDaoConfig.clearIdentityScope();
        duanziDaoConfig.clearIdentityScope();
        channelDaoConfig.clearIdentityScope();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public DuanziDao getDuanziDao() {
        return duanziDao;
    }

    public ChannelDao getChannelDao() {
        return channelDao;
    }
}
