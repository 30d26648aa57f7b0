/*
 * Reads and writes Account rows through an xUtils DbUtils handle, matched by login ID for lookup
 * and deletion and by the account's ID for saving. Database errors are logged and swallowed, so
 * callers never see an exception. getByLoginId falls back to the anonymous account instead of
 * returning null.
 */
package com.lordavio.linews.dao;

import com.lordavio.linews.model.Account;
import com.lordavio.log.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class AccountDao {
	private DbUtils dbUtils;
	
	public AccountDao(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}

	public void deleteByLoginId(String loginId) {
		try {
			// Every row with this login ID is deleted, not just the first.
			List<Account> accountList = dbUtils.findAll(Selector.from(Account.class).where("loginId", "=", loginId));
			if(accountList != null && !accountList.isEmpty()) {
				dbUtils.deleteAll(accountList);
			}
		} catch (Exception e) {
			LogUtil.e("AccountDao", "", e);
		}
	}
	
	public Account getByLoginId(String loginId) {
		Account account = null;
		try {
			List<Account> accountList = dbUtils.findAll(Selector.from(Account.class).where("loginId", "=", loginId));
			if(accountList != null && !accountList.isEmpty()) {
				// If several rows share the login ID, the first one returned is used.
				account = accountList.get(0);
			}
		} catch (Exception e) {
			LogUtil.e("AccountDao", "", e);
		}
		if(account == null) {
			// Reached both when no row matches and when the query threw.
			account =Account.anonym();
		}
		return account;
	}
	
	public void save(Account account) {
		try {
			// For an existing ID only the listed columns are updated, and every other column keeps
			// its stored value.
			Account acc = dbUtils.findById(Account.class, account.getId());
			if(acc == null) {
				dbUtils.save(account);
			}else {
				String[] nameList = {"loginId", "passwd","name","email","mobilephone","headImg","gender"};
				dbUtils.update(account, nameList);
			}
		} catch (DbException e) {
			LogUtil.e("AccountDao", "", e);
		}
	}
}
