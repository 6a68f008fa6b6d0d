/*
 * Maps LocalData to the LOCAL_DATA table, whose three columns come in a fixed order: _id, REQUEST,
 * RESULT. The Properties ordinals, the bind positions and the cursor offsets must all follow that
 * order. bindValues writes an entity for insert or update. readEntity builds a new entity from a
 * cursor row or refills an existing one. updateKeyAfterInsert writes the new row id back into the
 * entity.
 */
package com.jalneno.baijiacaifu.smartbook;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * LOCAL_DATA 表的 DAO
 */
public class LocalDataDao extends AbstractDao<LocalData, Long> {

	public static final String TABLENAME = "LOCAL_DATA";

	/**
	 * 表的列
	 */
	public static class Properties {
		/**
		 * Ordinal 0 is the primary-key column _id, which is why the key is read at the row's first
		 * offset.
		 */
		public final static Property ID = new Property(0, Long.class, "id", true, "_id");
		public final static Property REQUEST = new Property(1, String.class, "request", false, "REQUEST");
		public final static Property RESULT = new Property(2, String.class, "result", false, "RESULT");
	}

	public LocalDataDao(DaoConfig config) {
		super(config);
	}

	public LocalDataDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// _id is INTEGER PRIMARY KEY, so inserting with a null id lets SQLite assign the row id.
		db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_DATA\" (\"_id\" INTEGER PRIMARY KEY ,\"REQUEST\" TEXT,\"RESULT\" TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_DATA\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, LocalData entity) {
		// Bindings are cleared first because the statement is reused, so a null field stays
		// unbound and is stored as NULL.
		stmt.clearBindings();
		Long id = entity.getId();
		if (id != null) {
			// SQLite bind indexes start at 1, one above each property's ordinal.
			stmt.bindLong(1, id);
		}
		String request = entity.getRequest();
		if (request != null) {
			stmt.bindString(2, request);
		}
		String result = entity.getResult();
		if (result != null) {
			stmt.bindString(3, result);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getLong(offset);
	}

	@Override
	protected LocalData readEntity(Cursor cursor, int offset) {
		// offset is where this entity's columns start in the cursor, so the three columns are read
		// at offset, offset + 1 and offset + 2.
		return new LocalData(readKey(cursor, offset),
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected void readEntity(Cursor cursor, LocalData entity, int offset) {
		entity.setId(readKey(cursor, offset));
		entity.setRequest(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setResult(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
	}

	@Override
	protected Long updateKeyAfterInsert(LocalData entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	protected Long getKey(LocalData entity) {
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}
}
