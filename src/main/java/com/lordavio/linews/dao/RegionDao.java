/*
 * Stores regions in a local table with lookup by ID, a full list ordered by ID, upsert, and
 * clearing of all rows. Errors are logged and swallowed. getById returns null when no row exists
 * or the lookup fails, while getAllRegion never returns null.
 */
package com.lordavio.linews.dao;

import com.lordavio.linews.model.Region;
import com.lordavio.log.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {
	private DbUtils dbUtils;
	
	public RegionDao(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}
	
	public Region getById(String id) {
		Region region = null;
		try {
			region = dbUtils.findById(Region.class, id);
		} catch (Exception e) {
			LogUtil.e("RegionDao", "", e);
		}
		return region;
	}
	
	public void deleteAllRegion() {
		try {
			// Rows are loaded and then deleted as a list; an empty table is left as it is.
			List<Region> list = dbUtils.findAll(Selector.from(Region.class));
			if(list != null && !list.isEmpty()) {
				dbUtils.deleteAll(list);
			}
		}catch(Exception e) {
			LogUtil.e("RegionDao", "", e);
		}
	}
	
	public List<Region> getAllRegion(){
		List<Region> list = null;
		try {
			Selector selector = Selector.from(Region.class);
			selector.orderBy("id");
			list = dbUtils.findAll(selector);
		}catch(Exception e) {
			LogUtil.e("RegionDao", "", e);
		}
		if(list == null)
			list = new ArrayList<>();
		return list;
	}
	
	public void save(Region region) {
		try {
			// Inserts the region or replaces the row with the same primary key.
			dbUtils.saveOrUpdate(region);
		} catch (DbException e) {
			LogUtil.e("RegionDao", "", e);
		}
	}
}
