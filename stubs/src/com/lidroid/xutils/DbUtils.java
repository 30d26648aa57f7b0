// Stand-in for xUtils' DbUtils: a small working replacement written from its callers, over Android's SQLite.
// Models map to tables through db.table.TableInfo; every value goes in as a bind argument.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableInfo;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
	/** Keyed by the database file, so an app gets one instance per database name. */
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

	private final SQLiteDatabase db;
	/** Tables known to exist; none is ever dropped. */
	private final Set<String> tables = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Only deleteAll(List) reads this flag here, whereas xUtils, when it is set, also wraps each
	 * save, saveOrUpdate, update and delete in its own transaction.
	 */
	private volatile boolean allowTransaction = false;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils dbUtils = INSTANCES.get(path);
		if (dbUtils == null) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, dbUtils);
		}
		return dbUtils;
	}

	/** When true, deleteAll(List) runs in one transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		try {
			createTable(TableInfo.get(entityType));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Plain INSERT; a null auto-increment id is left to the database and then set on the entity. */
	public void save(Object entity) throws DbException {
		insert(entity, "INSERT");
	}

	/** Inserts, or replaces the row with the same id. */
	public void saveOrUpdate(Object entity) throws DbException {
		insert(entity, "INSERT OR REPLACE");
	}

	/** Updates the named columns (null names are skipped; none named means all) of the row with the entity's id. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		try {
			TableInfo t = TableInfo.get(entity.getClass());
			createTable(t);
			List<String> names = new ArrayList<String>();
			if (updateColumnNames != null) {
				for (String name : updateColumnNames) {
					if (name != null) {
						names.add(name);
					}
				}
			}
			if (names.isEmpty()) {
				names.addAll(t.columns.keySet());
				names.remove(t.idColumn);
			}
			StringBuilder sql = new StringBuilder("UPDATE ").append(TableInfo.quote(t.name)).append(" SET ");
			List<Object> args = new ArrayList<Object>();
			for (String name : names) {
				Field f = t.columns.get(name);
				// An unknown column name throws here, whereas xUtils updates only the table
				// columns whose names are listed and ignores the rest.
				if (f == null) {
					throw new DbException("no column " + name + " in " + t.name);
				}
				sql.append(args.isEmpty() ? "" : ", ").append(TableInfo.quote(name)).append(" = ?");
				args.add(t.value(entity, f));
			}
			sql.append(" WHERE ").append(TableInfo.quote(t.idColumn)).append(" = ?");
			// A null id binds NULL, so the UPDATE matches no row and changes nothing; xUtils
			// throws a DbException for a null id here, and also when deleting by a null id.
			args.add(t.value(entity, t.idField));
			execute(sql.toString(), args.toArray());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		TableInfo t = TableInfo.get(entity.getClass());
		deleteById(entity.getClass(), t.value(entity, t.idField));
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		boolean tx = allowTransaction;
		try {
			if (tx) {
				db.beginTransaction();
			}
			try {
				for (Object entity : entities) {
					delete(entity);
				}
				if (tx) {
					db.setTransactionSuccessful();
				}
			} finally {
				if (tx) {
					db.endTransaction();
				}
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		try {
			TableInfo t = TableInfo.get(entityType);
			if (tableExists(t)) {
				execute("DELETE FROM " + TableInfo.quote(t.name));
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteById(Class<?> entityType, Object id) throws DbException {
		try {
			TableInfo t = TableInfo.get(entityType);
			if (tableExists(t)) {
				execute("DELETE FROM " + TableInfo.quote(t.name) + " WHERE " + TableInfo.quote(t.idColumn) + " = ?", id);
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Null when the row or the table is missing. */
	public <T> T findById(Class<T> entityType, Object id) throws DbException {
		TableInfo t = TableInfo.get(entityType);
		List<T> list = query(t, new SqlInfo("SELECT * FROM " + TableInfo.quote(t.name) + " WHERE "
				+ TableInfo.quote(t.idColumn) + " = ? LIMIT 1", id));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** A new list, empty when nothing matches; null when the table does not exist. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(TableInfo.get(selector.getEntityType()), selector.toSqlInfo());
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** The caller owns the returned cursor. */
	public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
		try {
			return db.rawQuery(sqlInfo.getSql(), toStrings(sqlInfo.getBindArgs()));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void insert(Object entity, String verb) throws DbException {
		try {
			TableInfo t = TableInfo.get(entity.getClass());
			createTable(t);
			StringBuilder cols = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> args = new ArrayList<Object>();
			boolean autoId = false;
			for (Map.Entry<String, Field> e : t.columns.entrySet()) {
				Object value = t.value(entity, e.getValue());
				if (value == null && t.autoId && e.getValue() == t.idField) {
					autoId = true;
					continue;
				}
				cols.append(args.isEmpty() ? "" : ", ").append(TableInfo.quote(e.getKey()));
				marks.append(args.isEmpty() ? "?" : ", ?");
				args.add(value);
			}
			SQLiteStatement st = db.compileStatement(verb + " INTO " + TableInfo.quote(t.name) + " (" + cols
					+ ") VALUES (" + marks + ")");
			try {
				bind(st, args.toArray());
				long rowId = st.executeInsert();
				if (autoId && rowId != -1) {
					t.setAutoId(entity, rowId);
				}
			} finally {
				st.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(TableInfo t, SqlInfo sqlInfo) throws DbException {
		try {
			if (!tableExists(t)) {
				return null;
			}
			Cursor cursor = db.rawQuery(sqlInfo.getSql(), toStrings(sqlInfo.getBindArgs()));
			try {
				List<T> list = new ArrayList<T>();
				while (cursor.moveToNext()) {
					@SuppressWarnings("unchecked")
					T entity = (T) t.read(cursor);
					list.add(entity);
				}
				return list;
			} finally {
				cursor.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void createTable(TableInfo t) {
		if (tables.contains(t.name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(TableInfo.quote(t.name)).append(" (");
		boolean first = true;
		for (Map.Entry<String, Field> e : t.columns.entrySet()) {
			sql.append(first ? "" : ", ").append(TableInfo.quote(e.getKey())).append(' ')
					.append(TableInfo.sqlType(e.getValue()));
			if (e.getValue() == t.idField) {
				sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
			first = false;
		}
		db.execSQL(sql.append(')').toString());
		tables.add(t.name);
	}

	private boolean tableExists(TableInfo t) {
		if (tables.contains(t.name)) {
			return true;
		}
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { t.name });
		try {
			if (cursor.moveToFirst()) {
				tables.add(t.name);
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	private void execute(String sql, Object... args) {
		SQLiteStatement st = db.compileStatement(sql);
		try {
			bind(st, args);
			st.executeUpdateDelete();
		} finally {
			st.close();
		}
	}

	/** Dates are stored as millis and booleans as 1/0. */
	private static Object toDbValue(Object value) {
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1L : 0L;
		}
		return value;
	}

	private static void bind(SQLiteProgram program, Object[] args) {
		for (int i = 0; i < args.length; i++) {
			Object value = toDbValue(args[i]);
			if (value == null) {
				program.bindNull(i + 1);
			} else if (value instanceof Float || value instanceof Double) {
				program.bindDouble(i + 1, ((Number) value).doubleValue());
			} else if (value instanceof Number) {
				program.bindLong(i + 1, ((Number) value).longValue());
			} else {
				program.bindString(i + 1, value.toString());
			}
		}
	}

	/** Query arguments are bound as text; SQLite converts them to the compared column's type. */
	private static String[] toStrings(Object[] args) {
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			Object value = toDbValue(args[i]);
			strings[i] = value == null ? null : value.toString();
		}
		return strings;
	}
}
