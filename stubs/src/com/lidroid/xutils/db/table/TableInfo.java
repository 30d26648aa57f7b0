// Stand-in for xUtils' table mapping: a small working replacement written from its callers. Maps a model
// class to its table (name, columns, id) and reads rows back into objects.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TableInfo {
	private static final Map<Class<?>, TableInfo> CACHE = new ConcurrentHashMap<Class<?>, TableInfo>();
	private static final Set<Class<?>> TYPES = new HashSet<Class<?>>(Arrays.<Class<?>>asList(String.class, Date.class,
			Boolean.class, boolean.class, Integer.class, int.class, Long.class, long.class, Short.class, short.class,
			Byte.class, byte.class, Float.class, float.class, Double.class, double.class));

	public final Class<?> type;
	public final String name;
	/** Column name to field, in declaration order; includes the id. */
	public final Map<String, Field> columns = new LinkedHashMap<String, Field>();
	public final String idColumn;
	public final Field idField;
	/** An Integer/Long id is assigned by the database when it is null. */
	public final boolean autoId;

	private TableInfo(Class<?> type) {
		this.type = type;
		Table table = type.getAnnotation(Table.class);
		name = table != null ? table.name() : type.getSimpleName();
		Field id = null;
		String idName = null;
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !TYPES.contains(f.getType())) {
					continue;
				}
				Column column = f.getAnnotation(Column.class);
				String col = column != null ? column.column() : f.getName();
				if (columns.containsKey(col)) {
					continue;
				}
				f.setAccessible(true);
				columns.put(col, f);
				if (f.isAnnotationPresent(Id.class) || (id == null && f.getName().equals("id"))) {
					id = f;
					idName = col;
				}
			}
		}
		if (id == null) {
			throw new IllegalArgumentException("no id field in " + type.getName());
		}
		idField = id;
		idColumn = idName;
		Class<?> t = id.getType();
		autoId = t == Integer.class || t == int.class || t == Long.class || t == long.class;
	}

	public static TableInfo get(Class<?> type) {
		TableInfo info = CACHE.get(type);
		if (info == null) {
			info = new TableInfo(type);
			CACHE.put(type, info);
		}
		return info;
	}

	public static String quote(String name) {
		return "`" + name + "`";
	}

	public static String sqlType(Field f) {
		Class<?> t = f.getType();
		if (t == String.class) {
			return "TEXT";
		}
		if (t == Float.class || t == float.class || t == Double.class || t == double.class) {
			return "REAL";
		}
		return "INTEGER";
	}

	public Object value(Object entity, Field f) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores a database-assigned row id into a null auto-increment id. */
	public void setAutoId(Object entity, long rowId) {
		try {
			Class<?> t = idField.getType();
			idField.set(entity, t == Long.class || t == long.class ? (Object) rowId : (Object) (int) rowId);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds one object from the cursor's current row; columns the row lacks keep their defaults. */
	public Object read(Cursor cursor) {
		try {
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Object entity = ctor.newInstance();
			for (Map.Entry<String, Field> e : columns.entrySet()) {
				int i = cursor.getColumnIndex(e.getKey());
				if (i < 0) {
					continue;
				}
				Field f = e.getValue();
				Object value = readValue(cursor, i, f.getType());
				if (value != null || !f.getType().isPrimitive()) {
					f.set(entity, value);
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object readValue(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) {
			return null;
		}
		if (t == String.class) {
			return c.getString(i);
		}
		if (t == Date.class) {
			return new Date(c.getLong(i));
		}
		if (t == Boolean.class || t == boolean.class) {
			return c.getLong(i) != 0;
		}
		if (t == Integer.class || t == int.class) {
			return c.getInt(i);
		}
		if (t == Long.class || t == long.class) {
			return c.getLong(i);
		}
		if (t == Short.class || t == short.class) {
			return c.getShort(i);
		}
		if (t == Byte.class || t == byte.class) {
			return (byte) c.getInt(i);
		}
		if (t == Float.class || t == float.class) {
			return c.getFloat(i);
		}
		return c.getDouble(i);
	}
}
