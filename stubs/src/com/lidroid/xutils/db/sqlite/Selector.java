// Stand-in for xUtils' Selector: a small working replacement written from its callers. Builds a SELECT for
// DbUtils.findAll with every value as a bind argument.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class Selector {
	private final Class<?> entityType;
	private final StringBuilder where = new StringBuilder();
	private final StringBuilder orderBy = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	/** With no condition added, every row is selected. */
	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** Starts the condition anew, dropping any set before; and() adds to it. */
	public Selector where(String column, String op, Object value) {
		where.setLength(0);
		args.clear();
		return and(column, op, value);
	}

	public Selector and(String column, String op, Object value) {
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(TableInfo.quote(column)).append(' ').append(op).append(" ?");
		args.add(value);
		return this;
	}

	public Selector orderBy(String column) {
		return orderBy(column, false);
	}

	public Selector orderBy(String column, boolean desc) {
		orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(TableInfo.quote(column));
		if (desc) {
			orderBy.append(" DESC");
		}
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public SqlInfo toSqlInfo() {
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(TableInfo.quote(TableInfo.get(entityType).name));
		List<Object> all = new ArrayList<Object>(args);
		if (where.length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		sql.append(orderBy);
		if (limit >= 0 || offset > 0) {
			sql.append(" LIMIT ? OFFSET ?");
			all.add(limit);
			all.add(offset);
		}
		return new SqlInfo(sql.toString(), all.toArray());
	}
}
