/*
 * Holds the DAOs of one session. The constructor clones the LocalDataDao config from the shared
 * map, gives the clone an identity scope of the requested type, then builds the DAO and registers
 * it for LocalData.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 数据库会话，提供各表的 DAO
 */
public class DaoSession extends AbstractDaoSession {

	private final LocalDataDao localDataDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Cloning keeps this session's identity scope out of the config map that every session
		// built from the same DaoMaster shares.
		DaoConfig localDataDaoConfig = daoConfigMap.get(LocalDataDao.class).clone();
		localDataDaoConfig.initIdentityScope(type);
		localDataDao = new LocalDataDao(localDataDaoConfig, this);
		registerDao(LocalData.class, localDataDao);
	}

	public LocalDataDao getLocalDataDao() {
		return localDataDao;
	}
}
