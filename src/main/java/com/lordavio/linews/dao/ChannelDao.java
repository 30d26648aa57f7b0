/*
 * Stores channels and treats every channel whose ID starts with a parent ID as lying under that
 * parent, matching with a "parentId%" LIKE pattern. Database errors are logged and swallowed.
 */
package com.lordavio.linews.dao;

import com.lordavio.linews.model.Channel;
import com.lordavio.log.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class ChannelDao {

	private DbUtils dbUtils;
	
	public ChannelDao(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}

	public void deleteByParentId(String parentId) {
		try {
			// The pattern also matches the parent's own ID, so the parent row is deleted too.
			List<Channel> list = dbUtils.findAll(Selector.from(Channel.class).where("id", "like", parentId + "%"));
			if(list != null && !list.isEmpty()) {
				dbUtils.deleteAll(list);
			}
		} catch (Exception e) {
			LogUtil.e("AccountDao", "", e);
		}
	}
	
	public List<Channel> getByParentId(String parentId) {
		List<Channel> list = null;
		try {
			Selector selector = Selector.from(Channel.class);
			selector.where("id", "like", parentId + "%");
			// Drops the parent itself from the prefix match; for parent "01" the result holds
			// "0101" and "0102" but not "01". It is null if the query fails.
			selector.and("id", "!=", parentId);
			selector.orderBy("sort_no");
			list = dbUtils.findAll(selector);
		} catch (Exception e) {
			LogUtil.e("AccountDao", "", e);
		}
		return list;
	}
	
	public void save(Channel channel) {
		try {
			Channel chan = dbUtils.findById(Channel.class, channel.getId());
			if(chan == null) {
				dbUtils.save(channel);
			}else {
				// For an existing channel only the title column is rewritten.
				dbUtils.update(channel, "title");
			}
		} catch (DbException e) {
			LogUtil.e("AccountDao", "", e);
		}
	}
}
