/*
 * Defines the greenDAO schema, version 1, for its one table, LOCAL_DATA. OpenHelper creates the
 * table when the database file is new. DevOpenHelper drops the table and creates it again when the
 * stored version differs. The DaoMaster constructor registers LocalDataDao, so every new
 * DaoSession gets that DAO's config. Callers get the helper from getInstance, open a writable
 * database and wrap it in a DaoMaster to make sessions.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库入口：建表并创建会话
 */
public class DaoMaster extends AbstractDaoMaster {
	/**
	 * Raising this makes existing databases run onUpgrade, which drops LOCAL_DATA along with all
	 * its rows.
	 */
	public static final int SCHEMA_VERSION = 1;

	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		LocalDataDao.createTable(db, ifNotExists);
	}

	public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
		LocalDataDao.dropTable(db, ifExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Passes false because a freshly created file cannot hold the table yet.
			createAllTables(db, false);
		}
	}

	/**
	 * 升级时删表重建；每个应用进程只共用一个实例
	 */
	public static class DevOpenHelper extends OpenHelper {
		private static DevOpenHelper instance;
		private final Context appContext;

		public DevOpenHelper(Context context, String name, CursorFactory factory) {
			super(context, name, factory);
			appContext = context.getApplicationContext();
		}

		public static synchronized DevOpenHelper getInstance(Context context, String name, CursorFactory factory) {
			// Builds a new helper when none exists or the application context has changed. While
			// one is cached, the name and factory of later calls are ignored.
			if (instance == null || instance.appContext != context.getApplicationContext()) {
				instance = new DevOpenHelper(context, name, factory);
			}
			return instance;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			dropAllTables(db, true);
			onCreate(db);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(LocalDataDao.class);
	}

	@Override
	public DaoSession newSession() {
		// Uses session scope, so entities loaded by key are cached for the life of that session.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	@Override
	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}
}
