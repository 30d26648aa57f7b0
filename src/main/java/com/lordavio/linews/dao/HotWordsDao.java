/*
 * Stores search words with a searchRate counter, keyed by the hash code of the word text, and
 * lists them by that counter, highest first. A first save inserts the word with rate 0, and each
 * later save of the same word raises the stored rate by one. Errors are logged and swallowed.
 */
package com.lordavio.linews.dao;

import com.lordavio.linews.model.HotWords;
import com.lordavio.log.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class HotWordsDao {
	private DbUtils dbUtils;
	
	public HotWordsDao(DbUtils dbUtils) {
		this.dbUtils = dbUtils;
	}
	
	public void deleteAllHotWords() {
		try {
			dbUtils.deleteAll(HotWords.class);
		}catch(Exception e) {
			LogUtil.e("HotWordsDao", "", e);
		}
	}
	
	public void deleteWord(String word) {
		try {
			Selector selector = Selector.from(HotWords.class);
			// LIKE without wildcards matches the word itself, and SQLite compares ASCII letters
			// without regard to case; "%" or "_" inside the word act as wildcards.
			selector.where("word", "like", word);
			List<HotWords> list = dbUtils.findAll(selector);
			if(list != null && !list.isEmpty()) {
				dbUtils.deleteAll(list);
			}
		}catch(Exception e) {
			LogUtil.e("HotWordsDao", "", e);
		}
	}
	
	public List<HotWords> getAll() {
		List<HotWords> hotWordsList = new ArrayList<>();
		try {
			// The empty list from the start is returned only when the query throws.
			hotWordsList = dbUtils.findAll(Selector.from(HotWords.class).orderBy("searchRate", true));
		}catch(Exception e) {
			LogUtil.e("HotWordsDao", "", e);
		}
		return hotWordsList;
	}
	
	public void save(HotWords word) {
		try {
			// Equal words give equal IDs, which is how a repeat save finds the earlier row.
			word.setId(String.valueOf(word.getWord().hashCode()));
			HotWords wordInDb = dbUtils.findById(HotWords.class, word.getId());
			if(wordInDb == null) {
				// A first save stores rate 0, whatever rate the caller had set.
				word.setSearchRate(0);
				dbUtils.save(word);
			}else {
				// The loaded row is incremented and written, not the caller's object.
				wordInDb.setSearchRate(wordInDb.getSearchRate() + 1);
				String[] nameList = new String[7];
				nameList[0] = "searchRate";
				dbUtils.update(wordInDb, nameList);
			}
		} catch (DbException e) {
			LogUtil.e("HotWordsDao", "", e);
		}
	}
}
