/*
 * Records a last record time per channel in a ContentFeachTime row that is looked up by channel
 * ID. The shared instance is created on first use and opens the app database named by
 * LiNewsAppMain.APP_NAME. Errors are logged, and a failed read returns null.
 */
package com.lordavio.linews.dao;

import com.lordavio.linews.LiNewsAppMain;
import com.lordavio.linews.model.ContentFeachTime;
import com.lordavio.log.LogUtil;
import com.lidroid.xutils.DbUtils;

import java.util.Date;

public class ContentFeachTimeDao {

	private static ContentFeachTimeDao instance = null;
	private DbUtils dbUtils = null;
	
	public ContentFeachTimeDao(DbUtils dbUtils) {
		try {
			this.dbUtils = dbUtils;
		} catch (Exception e) {
			LogUtil.e("ContentFeachTimeDao", "", e);
		}
	}
	
	public static ContentFeachTimeDao instance() {
		if(instance == null) {
			// The first call needs the LiNewsAppMain instance to exist already, since it supplies
			// the application context.
			DbUtils dbUtils = DbUtils.create(LiNewsAppMain.instance().getApplicationContext(), LiNewsAppMain.APP_NAME);
			instance = new ContentFeachTimeDao(dbUtils);
		}
		return instance;
	}
	
	public ContentFeachTime getById(String channelId) {
		ContentFeachTime contentFeachTime = null;
		try {
			// Null when no row exists for the channel or when the lookup fails.
			contentFeachTime = dbUtils.findById(ContentFeachTime.class, channelId);
		} catch (Exception e) {
			LogUtil.e("ContentFeachTimeDao", "", e);
		}
		return contentFeachTime;
	}
	
	public void saveOrUpdate(String channelId, Date lastRecordTime) {
		try {
			ContentFeachTime contentFeachTime = new ContentFeachTime(channelId, lastRecordTime);
			// Inserts the row, or overwrites the one already stored under the same key.
			dbUtils.saveOrUpdate(contentFeachTime);
		} catch (Exception e) {
			LogUtil.e("ContentFeachTimeDao", "", e);
		}
	}
}
