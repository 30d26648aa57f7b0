/*
 * Fetches, upserts and deletes TerminalInfo rows addressed by a string ID through DbUtils. A
 * DbException is logged and swallowed, so a failure gives callers null from getById or leaves the
 * table unchanged.
 */
package com.lordavio.linews.dao;

import com.lordavio.linews.model.TerminalInfo;
import com.lordavio.log.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class TerminalInfoDao {

	private DbUtils dbUtils;
	
	public TerminalInfoDao(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}
	
	public void deleteById(String id) {
		try {
			dbUtils.deleteById(TerminalInfo.class, id);
		} catch (DbException e) {
			LogUtil.e("TerminalInfoDao", "", e);
		}
	}
	
	public TerminalInfo getById(String id) {
		TerminalInfo ti = null;
		try {
			// Null when no row has this ID.
			ti = dbUtils.findById(TerminalInfo.class, id);
		} catch (DbException e) {
			LogUtil.e("TerminalInfoDao", "", e);
		}
		return ti;
	}
	
	public void save(TerminalInfo terminalInfo) {
		try {
			// Inserts the row, or overwrites the one stored under the same ID.
			dbUtils.saveOrUpdate(terminalInfo);
		} catch (DbException e) {
			LogUtil.e("TerminalInfoDao", "", e);
		}
	}
}
