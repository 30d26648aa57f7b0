/*
 * Keeps the user's favorites in a local table, found by content ID alone or by channel and content
 * ID together. searchByChannelId pages through a channel and every channel whose ID starts with
 * it, newest first and ten per page, and reports the total count as well. An issyn value of "0"
 * marks rows that searchNoSynchronized returns. Errors are logged and swallowed. The list queries
 * may return null, while the paged query always returns a PageData.
 */
package com.lordavio.linews.dao;

import android.database.Cursor;

import com.lordavio.linews.model.Favorite;
import com.lordavio.linews.model.PageData;
import com.lordavio.log.LogUtil;
import com.lordavio.utils.StringUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

import java.util.Date;
import java.util.List;

public class FavoriteDao {

	private DbUtils dbUtils;
	
	public FavoriteDao(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}
	
	public Favorite get(String contentId) {
		Favorite favorite = null;
		try {
			Selector selector = Selector.from(Favorite.class);
			selector.where("contentId", "=", contentId);
			List<Favorite> favorites = dbUtils.findAll(selector);
			// When several rows share the content ID, only the first is returned.
			if(favorites != null && !favorites.isEmpty())
				favorite = favorites.get(0);
		} catch (Exception e) {
			LogUtil.e("FavoriteDao", "", e);
		}
		return favorite;
	}

	public Favorite get(String channelId, String contentId) {
		Favorite favorite = null;
		try {
			Selector selector = Selector.from(Favorite.class);
			selector.where("channelId", "=", channelId).and("contentId", "=", contentId);
			List<Favorite> favorites = dbUtils.findAll(selector);
			if(favorites != null && !favorites.isEmpty())
				favorite = favorites.get(0);
		} catch (Exception e) {
			LogUtil.e("FavoriteDao", "", e);
		}
		return favorite;
	}
	
	/**
	 * 查询未同步的收藏记录
	 */
	public List<Favorite> searchNoSynchronized() {
		List<Favorite> list = null;
		
		try {
			Selector selector = Selector.from(Favorite.class);
			selector.where("issyn", "=", "0");
			// Null if the query fails.
			list = dbUtils.findAll(selector);
		} catch (Exception e) {
			LogUtil.e("FavoriteDao", "", e);
		}
		return list;
	}
	
	/**
	 * 按照频道id(包括子频道)查询收藏(从大到小排列)
	 * @param channelId 频道id
	 * @param pageIndex 页索引
	 * @param lastTime (可为空)不为空时只查询晚于lastTime的记录
	 */
	public PageData searchByChannelId(String channelId, int pageIndex, Date lastTime) {
		PageData pagedata = new PageData();
		
		try {
			Selector selector = Selector.from(Favorite.class);
			// The prefix match includes child channels, so channel "01" also matches "0102".
			selector.where("channelId", "like", channelId + "%");
			if(lastTime != null) {
				selector.and("addTime", ">", lastTime.getTime());
			}
			// Sorted by addTime in descending order; with pageIndex 2, the first 20 rows are
			// skipped and rows 21 to 30 are taken.
			selector.orderBy("addTime", true).limit(10).offset(pageIndex * 10);
			List<Favorite> favorites = dbUtils.findAll(selector);
			
			// 总行数查询
			String sql = "select count(*) from favorite where channelId like ?";
			pagedata.setData(favorites);
			Cursor cursor = dbUtils.execQuery(new SqlInfo(sql, channelId + "%"));
			int totalCount = 0;
			if(cursor.moveToFirst()) {
				totalCount = cursor.getInt(0);
			}
			cursor.close();
			pagedata.setTotalCount(totalCount);
		} catch (Exception e) {
			LogUtil.e("FavoriteDao", "", e);
		}
		return pagedata;
	}

	public void remove(Favorite favorite) {
		try {
			Selector selector = Selector.from(Favorite.class);
			// Each condition is added only when its value is not blank, and every row that matches
			// is deleted.
			if(StringUtils.isNotBlank(favorite.getChannelId()))
				selector.where("channelId", "=", favorite.getChannelId());
			if(StringUtils.isNotBlank(favorite.getContentId()))
				selector.and("contentId", "=", favorite.getContentId());
			List<Favorite> list = dbUtils.findAll(selector);
			if(list != null && !list.isEmpty()) {
				dbUtils.deleteAll(list);
			}
		} catch (Exception e) {
			LogUtil.e("FavoriteDao", "", e);
		}
	}
	
	public void update(Favorite favorite) {
		try {
			// Inserts or overwrites by primary key, with no check on channel and content ID as
			// save makes.
			dbUtils.saveOrUpdate(favorite);
		} catch (Exception e) {
			LogUtil.e("FavoriteDao", "", e);
		}
	}
	
	public void save(Favorite favorite) {
		try {
			Selector selector = Selector.from(Favorite.class);
			if(StringUtils.isNotBlank(favorite.getChannelId()))
				selector.where("channelId", "=", favorite.getChannelId());
			if(StringUtils.isNotBlank(favorite.getContentId()))
				selector.and("contentId", "=", favorite.getContentId());
			List<Favorite> list = dbUtils.findAll(selector);
			// Inserts only when no row has the same channel and content ID, so saving twice leaves
			// one entry.
			if(list == null || list.isEmpty()) {
				dbUtils.save(favorite);
			}
		} catch (Exception e) {
			LogUtil.e("FavoriteDao", "", e);
		}
	}
}
