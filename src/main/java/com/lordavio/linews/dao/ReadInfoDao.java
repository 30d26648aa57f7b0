/*
 * Tracks which contents have been read. Content IDs are kept in a static in-memory map that is
 * filled from the database when the DAO is built, and hasRead checks only that map. logRead adds
 * an ID to both the map and the table. Construction also deletes rows more than 30 days old.
 */
package com.lordavio.linews.dao;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.model.ReadInfo;
import com.lordavio.log.LogUtil;
import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadInfoDao {

	private static ReadInfoDao instance = null;
	/**
	 * Static, so it is shared by every instance. Values are row IDs loaded from the table, or 0
	 * for entries added by logRead.
	 */
	private static Map<String, Integer> cache = new HashMap<>();
	private static Integer OVERDUE_DAY = 30;
	/**
	 * One day is 86,400,000 ms. The age check multiplies this by 30 to get 2,592,000,000, which is
	 * beyond int range but fits because the Long operand makes the product a long.
	 */
	private static Long MILLI_SECOND_ONE_DAY = 1000 * 3600 * 24L;
	private DbUtils dbUtils = null;
	
	public ReadInfoDao(DbUtils dbUtils) {
		try {
			this.dbUtils = dbUtils;
			List<ReadInfo> readInfos = dbUtils.findAll(ReadInfo.class);
			if(readInfos != null) {
				for(ReadInfo readInfo : readInfos) {
					// 过期清除，1个月的缓存
					if(readInfo.getReadTime() < System.currentTimeMillis() - OVERDUE_DAY * MILLI_SECOND_ONE_DAY) {
						dbUtils.delete(readInfo);
					}else {
						cache.put(readInfo.getContentId(), readInfo.getId());
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("ReadInfoDao", "", e);
		}
	}
	
	public static ReadInfoDao instance() {
		if(instance == null) {
			DbUtils dbUtils = DbUtils.create(LiNewsAppMain.instance().getApplicationContext(), LiNewsAppMain.APP_NAME);
			instance = new ReadInfoDao(dbUtils);
		}
		return instance;
	}
	
	public boolean hasRead(String contentId) {
		return cache.containsKey(contentId);
	}
	
	public void logRead(String contentId) {
		if(!hasRead(contentId)) {
			// The map is updated before the save, so a failed save still marks the content as read
			// in this process.
			cache.put(contentId, 0);
			try {
				ReadInfo readInfo = new ReadInfo(contentId);
				dbUtils.save(readInfo);
			} catch (Exception e) {
				LogUtil.e("ReadInfoDao", "", e);
			}
		}
	}
}
